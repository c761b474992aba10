// Stand-in for the game server's API: leaf data, whose distance to a log is worked out when read.
package org.bukkit.block.data.type;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

import org.bukkit.Tag;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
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
        Map<Block, Integer> depth = new HashMap<>(Map.of(block, 1));
        Queue<Block> queue = new ArrayDeque<>(depth.keySet());
        while (!queue.isEmpty()) {
            Block current = queue.poll();
            int d = depth.get(current);
            for (BlockFace face : BlockFace.values()) {
                Block n = current.getRelative(face);
                if (Tag.LOGS.isTagged(n.getType())) return d;
                if (d < 6 && Tag.LEAVES.isTagged(n.getType()) && depth.putIfAbsent(n, d + 1) == null) queue.add(n);
            }
        }
        return 7;
    }
}
