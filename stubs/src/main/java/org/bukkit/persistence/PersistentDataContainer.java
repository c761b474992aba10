// Stand-in for the game server's API: keyed data stored with a chunk.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public final class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new HashMap<>();

    public <C> C get(NamespacedKey key, PersistentDataType<C> type) {
        return type.cast(values.get(key));
    }

    public <C> void set(NamespacedKey key, PersistentDataType<C> type, C value) {
        values.put(key, value);
    }

    public void remove(NamespacedKey key) {
        values.remove(key);
    }
}
