package bravitec.phalanxed;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

public final class SettingsGUIListener implements Listener {
    private final PlayerSettingsService settings;

    public SettingsGUIListener(PlayerSettingsService settings) {
        this.settings = settings;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // The menu is recognised by title, which must match openSettingsGUI exactly. Every click
        // in that view is cancelled, so items cannot be taken out.
        if (!event.getView().getTitle().equals("§8EfficientTimber Settings")) return;
        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (event.getCurrentItem() == null) return;

        Material type = event.getCurrentItem().getType();

        // Each case matches a material that openSettingsGUI places in the menu.
        switch (type) {
            case NOTE_BLOCK -> {
                boolean currentlyBubble = settings.isBubbleSoundEnabled(player);
                boolean newState = !currentlyBubble;
                settings.setBubbleSoundEnabled(player, newState);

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
            // Clicks on any other item return before the menu is reopened.
            default -> { return; }
        }

        // Reopening rebuilds the items so their "Currently" lines show the new values.
        EtSettingsCommand.openSettingsGUI(player, settings);
    }
}
