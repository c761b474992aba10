// Stand-in for the game server's API: leaf data, whose distance to a log is worked out when read.
package org.bukkit.block.data.type;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;

public class Leaves extends BlockData {
    private final Block block;
    private final boolean persistent;

    public Leaves(Block block, boolean persistent) {
        super(block.getType());
        this.block = block;
        this.persistent = persistent;
    }

    public boolean isPersistent() {
        return persistent;
    }

    /** 1 beside a log, else one more than the nearest leaf neighbour's, 7 when no log is in reach. */
    public int getDistance() {
        return block.getWorld().getLeafDistance(block);
    }
}
