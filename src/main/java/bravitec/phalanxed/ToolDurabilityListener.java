/*
 * Cancels item damage for a player while breakExecutor reports durability suppression for their
 * UUID, so those breaks cost the tool nothing.
 */
package bravitec.phalanxed;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemDamageEvent;

public final class ToolDurabilityListener implements Listener {

    private final BlockBreakExecutor breakExecutor;

    public ToolDurabilityListener(BlockBreakExecutor breakExecutor) {
        this.breakExecutor = breakExecutor;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPlayerItemDamage(PlayerItemDamageEvent event) {
        if (breakExecutor.isDurabilitySuppressed(event.getPlayer().getUniqueId())) {
            event.setCancelled(true);
        }
    }
}
