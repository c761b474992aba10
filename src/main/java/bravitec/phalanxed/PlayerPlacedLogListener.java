package bravitec.phalanxed;

import org.bukkit.Tag;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;

/**
 * Marks the logs players place and clears the mark when such a log breaks. Both run at MONITOR,
 * so TimberListener (HIGHEST) still sees a placed start log as placed.
 */
public final class PlayerPlacedLogListener implements Listener {
    private final PlayerPlacedLogTracker tracker;

    public PlayerPlacedLogListener(PlayerPlacedLogTracker tracker) {
        this.tracker = tracker;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        if (Tag.LOGS.isTagged(event.getBlockPlaced().getType())) {
            tracker.markPlaced(event.getBlockPlaced());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        if (Tag.LOGS.isTagged(event.getBlock().getType())) {
            tracker.markBroken(event.getBlock());
        }
    }
}
