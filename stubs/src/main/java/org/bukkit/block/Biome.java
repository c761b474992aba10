// Stand-in for the game server's API: a biome, known by its lower-case name.
package org.bukkit.block;

import java.util.Locale;

import org.bukkit.NamespacedKey;

public final class Biome {
    private final NamespacedKey key;

    public Biome(String name) {
        this.key = NamespacedKey.minecraft(name.toLowerCase(Locale.ROOT));
    }

    public NamespacedKey getKey() {
        return key;
    }
}
