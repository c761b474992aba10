// Stand-in for the game server's API: the log, leaf and sapling groups over the stand-in's materials.
package org.bukkit;

import java.util.function.Predicate;

public final class Tag {
    public static final Tag LOGS = new Tag(m -> m.name().endsWith("_LOG"));
    public static final Tag LEAVES = new Tag(m -> m.name().endsWith("_LEAVES"));
    public static final Tag SAPLINGS = new Tag(m -> m.name().endsWith("_SAPLING") || m.name().endsWith("AZALEA"));

    private final Predicate<Material> members;

    private Tag(Predicate<Material> members) {
        this.members = members;
    }

    public boolean isTagged(Material material) {
        return members.test(material);
    }
}
