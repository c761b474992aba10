/*
 * Breaks a block through the player's own break while marking both the block and the player's id
 * in two sets, so code that calls isProcessing or isDurabilitySuppressed during the break can tell
 * it came from the plugin.
 */
package bravitec.phalanxed;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public final class BlockBreakExecutor {
    private final Set<Block> processingBlocks = new HashSet<>();
    private final Set<UUID> suppressDurabilityForPluginBreak = new HashSet<>();

    public boolean isProcessing(Block block) {
        return this.processingBlocks.contains(block);
    }

    public boolean isDurabilitySuppressed(UUID playerId) {
        return this.suppressDurabilityForPluginBreak.contains(playerId);
    }

    public boolean breakBlockSecurely(Block block, Player player) {
        // Null input or an air block returns false before anything is marked.
        if (block == null || player == null || block.getType().isAir()) {
            return false;
        }
        UUID uuid = player.getUniqueId();
        this.processingBlocks.add(block);
        this.suppressDurabilityForPluginBreak.add(uuid);
        try {
            return player.breakBlock(block);
        } finally {
            // The finally clears both marks even when breakBlock throws, so a later ordinary break
            // is not mistaken for a plugin break.
            this.suppressDurabilityForPluginBreak.remove(uuid);
            this.processingBlocks.remove(block);
        }
    }
}
