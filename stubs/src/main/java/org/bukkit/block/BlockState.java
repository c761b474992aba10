// Stand-in for the game server's API: a snapshot of a block that can be written back.
package org.bukkit.block;

import org.bukkit.Material;

public final class BlockState {
    private final Block block;
    private final Material type;
    private final boolean persistent;

    BlockState(Block block, Material type, boolean persistent) {
        this.block = block;
        this.type = type;
        this.persistent = persistent;
    }

    public boolean update(boolean force, boolean applyPhysics) {
        block.getWorld().setType(block, type, persistent);
        return true;
    }
}
