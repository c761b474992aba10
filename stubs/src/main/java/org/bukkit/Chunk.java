// Stand-in for the game server's API: a 16x16 column of the world with its own persistent data.
package org.bukkit;

import org.bukkit.persistence.PersistentDataContainer;

public final class Chunk {
    private final PersistentDataContainer data = new PersistentDataContainer();

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }
}
