// Stand-in for the game server's API: the kinds of value persistent data holds.
package org.bukkit.persistence;

public final class PersistentDataType<C> {
    public static final PersistentDataType<int[]> INTEGER_ARRAY = new PersistentDataType<>(int[].class);

    private final Class<C> type;

    private PersistentDataType(Class<C> type) {
        this.type = type;
    }

    C cast(Object value) {
        return type.cast(value);
    }
}
