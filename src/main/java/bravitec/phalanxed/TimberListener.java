/*
 * Reacts at highest priority to each player block break that is not already cancelled. A log break
 * must pass tree, tool and sneak checks from config; it then gets its cut from TimberCutService,
 * charges axe damage, and hands the logs to leaf decay while opening a tree session. A leaf break
 * only triggers leaf cleanup while that player's session from TreeDecaySessionService is active.
 */
package bravitec.phalanxed;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;

public final class TimberListener implements Listener {

    private final EfficientTimber plugin;
    private final TimberCutService timberCut;
    private final LeafDecayService leafDecay;
    private final TreeDecaySessionService treeSessions;
    private final BlockBreakExecutor breakExecutor;
    private final LeafDecayState leafState;

    public TimberListener(EfficientTimber plugin, TimberCutService timberCut, LeafDecayService leafDecay, TreeDecaySessionService treeSessions, BlockBreakExecutor breakExecutor, LeafDecayState leafState) {
        this.plugin = plugin;
        this.timberCut = timberCut;
        this.leafDecay = leafDecay;
        this.treeSessions = treeSessions;
        this.breakExecutor = breakExecutor;
        this.leafState = leafState;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        Block startBlock = event.getBlock();
        // Breaks that breakExecutor reports as processing for this block are ignored, so its own
        // breaks do not start another cut.
        if (breakExecutor.isProcessing(startBlock)) return;

        Player player = event.getPlayer();
        Material type = startBlock.getType();

        if (Tag.LOGS.isTagged(type)) {
            List<String> allowedTrees = plugin.getConfig().getStringList("allowed-trees");
            // The tree and tool lists hold Material names and are compared with the exact enum
            // name.
            if (!allowedTrees.contains(type.name())) return;

            ItemStack hand = player.getInventory().getItemInMainHand();
            List<String> allowedTools = plugin.getConfig().getStringList("allowed-tools");
            if (!allowedTools.contains(hand.getType().name())) return;

            // With sneak-enabled on (the default), sneaking skips the tree cut and leaves a normal
            // break.
            if (plugin.getConfig().getBoolean("sneak-enabled", true) && player.isSneaking()) return;

            // An oak log on rooted dirt is treated as an azalea tree.
            boolean isAzalea = (type == Material.OAK_LOG && startBlock.getRelative(BlockFace.DOWN).getType() == Material.ROOTED_DIRT);

            TimberCutService.TimberCutResult cut = timberCut.cutTree(startBlock, player, isAzalea);

            // EL HACHA SE DAÑA POR LOS TRONCOS
            if (plugin.getConfig().getBoolean("axe-damage", true)) {
                // A result of zero or one log adds no damage in applyAxeDamage.
                timberCut.applyAxeDamage(player, hand, cut.brokenLogs().size());
            }

            if (!cut.brokenLogs().isEmpty()) {
                treeSessions.beginOrRefresh(player);
                // Falls back to the start block when the cut reports no last log.
                leafDecay.smartLeafDecay(cut.brokenLogs(), cut.lastBrokenLog() != null ? cut.lastBrokenLog() : startBlock, player, type);
            }
            return;
        }

        if (Tag.LEAVES.isTagged(type)) {
            if (!plugin.getConfig().getBoolean("break-floating-leaves", true)) return;
            // Leaf breaks made during the plugin's own leaf decay for this player are ignored.
            if (leafState.isPluginLeafDecayContext(player)) return;

            if (!treeSessions.hasActive(player)) return;
            // Refreshing keeps the session alive for as long as the player keeps breaking leaves.
            treeSessions.beginOrRefresh(player);
            leafDecay.authorizeLeafNeighborhood(startBlock, 2, LeafDecayConstants.LEAF_DECAY_AUTH_NEIGHBOR_TTL_TICKS);
            leafDecay.runCleanupScan(startBlock, player);
        }
    }
}
