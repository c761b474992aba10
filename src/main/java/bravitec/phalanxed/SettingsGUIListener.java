/*
 * Turns clicks in the settings menu into setting changes: it recognises the menu by title, cancels
 * every click in it so no item can be taken, maps the clicked item's material to one toggle with a
 * sound cue, then reopens the menu to show the new state.
 */
package bravitec.phalanxed;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

public final class SettingsGUIListener implements Listener {
    private final Plugin plugin;
    private final PlayerSettingsService settings;

    public SettingsGUIListener(Plugin plugin, PlayerSettingsService settings) {
        this.plugin = plugin;
        this.settings = settings;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!event.getView().getTitle().equals("§8EfficientTimber Settings")) return;
        // Cancelling before the slot checks also blocks clicks and shift-moves in the player's own
        // inventory while the menu is open.
        event.setCancelled(true);
        // Only the menu's own slots toggle; the player's inventory below holds the same materials.
        if (!event.getView().getTopInventory().equals(event.getClickedInventory())) return;

        if (!(event.getWhoClicked() instanceof Player player)) return;
        // Empty slots give null or air; air falls to the default branch below.
        if (event.getCurrentItem() == null) return;

        Material type = event.getCurrentItem().getType();

        switch (type) {
            case NOTE_BLOCK -> {
                boolean newState = !settings.isBubbleSoundEnabled(player);
                settings.setBubbleSoundEnabled(player, newState);

                // The sound follows the new state: pickup when bubble is turned on, cherry leaves
                // breaking when it reverts to default.
                if (newState) {
                    player.playSound(player.getLocation(), Sound.ENTITY_ITEM_PICKUP, 1.0f, 1.0f);
                } else {
                    player.playSound(player.getLocation(), Sound.BLOCK_CHERRY_LEAVES_BREAK, 1.0f, 1.0f);
                }
            }
            case IRON_AXE -> {
                settings.toggleAnimation(player);
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
            }
            case OAK_SAPLING -> {
                settings.toggleReplant(player);
                player.playSound(player.getLocation(), Sound.ITEM_CROP_PLANT, 1.0f, 1.0f);
            }
            // Other materials return here so the menu is not reopened.
            default -> { return; }
        }

        // Reopening rebuilds the items so their "Currently" lines show the new values. It waits for
        // the next tick, since a click handler must not open an inventory itself.
        new BukkitRunnable() { public void run() { EtSettingsCommand.openSettingsGUI(player, settings); } }.runTask(plugin);
    }
}
