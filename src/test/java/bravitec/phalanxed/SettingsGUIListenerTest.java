/*
 * Opens the /et_settings menu, a nine-slot inventory with sound, animation and replant items at
 * slots 2, 4 and 6. A click on one of them flips that setting and plays a click sound to the
 * player. The menu is reopened a tick later showing the new value, while clicks elsewhere change
 * nothing.
 */
package bravitec.phalanxed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class SettingsGUIListenerTest extends PluginTest {

    @Test
    void theMenuShowsEachSettingAndAClickFlipsItAndReopensTheMenu() {
        player.performCommand("/et_settings");
        Inventory menu = player.getOpenInventory().getTopInventory();
        assertEquals("§8EfficientTimber Settings", player.getOpenInventory().getTitle());
        assertEquals(9, menu.getSize());
        ItemStack sound = menu.getItem(2);
        assertEquals(Material.NOTE_BLOCK, sound.getType());
        assertEquals("§aLeaf Sounds", sound.getItemMeta().getDisplayName());
        assertEquals(List.of("§7Currently: §fDefault", "", "§eClick to toggle!"), sound.getItemMeta().getLore());
        assertEquals(Material.IRON_AXE, menu.getItem(4).getType());
        assertEquals(Material.OAK_SAPLING, menu.getItem(6).getType());

        player.click(4);

        // The clicked item is still in the menu, so the click did not take it out.
        assertNotNull(menu.getItem(4));
        assertTrue(said("sound UI_BUTTON_CLICK to Alex"));
        server.tick(1);
        Inventory reopened = player.getOpenInventory().getTopInventory();
        // Animation starts on, so after one click the reopened menu reports OFF.
        assertEquals("§7Currently: §cOFF", reopened.getItem(4).getItemMeta().getLore().get(0));
    }

    @Test
    void aClickOutsideTheThreeItemsOrOnThePlayersOwnItemsIsCancelledAndChangesNothing() {
        player.performCommand("/et_settings");
        InventoryView view = player.getOpenInventory();
        view.getTopInventory().setItem(0, new ItemStack(Material.DIRT));
        int lines = server.getLines().size();

        player.click(0);
        // Slot 9 lies past the nine menu slots, in the player's own inventory.
        player.click(9);
        server.tick(1);

        assertEquals(Material.IRON_AXE, player.getInventory().getItemInMainHand().getType());
        assertEquals(Material.DIRT, view.getTopInventory().getItem(0).getType());
        // The same view is still open, which shows that no reopen followed these clicks.
        assertSame(view, player.getOpenInventory());
        assertEquals(lines, server.getLines().size());
    }
}
