/*
 * Removes saplings, including mangrove propagules, from the drops of a block break while that
 * player is in the plugin's leaf-decay context, as long as sapling debt of that type remains.
 * Running at HIGHEST lets it edit the drop list after most other listeners.
 */
package bravitec.phalanxed;

import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.entity.Item;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockDropItemEvent;

public final class SaplingDropListener implements Listener {
    private final LeafDecayState state;

    public SaplingDropListener(LeafDecayState state) {
        this.state = state;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockDropItem(BlockDropItemEvent event) {
        if (!state.isPluginLeafDecayContext(event.getPlayer())) return;

        var iterator = event.getItems().iterator();
        while (iterator.hasNext()) {
            Item item = iterator.next();
            if (Tag.SAPLINGS.isTagged(item.getItemStack().getType()) || item.getItemStack().getType() == Material.MANGROVE_PROPAGULE) {
                // Each removed item entity uses one unit of debt whatever its stack size; with a
                // debt of 1 and two sapling items, only the first is removed.
                if (state.consumeSaplingDebt(event.getPlayer().getUniqueId(), item.getItemStack().getType())) {
                    iterator.remove();
                }
            }
        }
    }
}
