// Stand-in for the game server's API: a click on a slot of an open inventory view; slots past the
// top inventory are the player's own, from slot 0 on.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public final class InventoryClickEvent extends Event {
    private final InventoryView view;
    private final int slot;

    public InventoryClickEvent(InventoryView view, int slot) {
        this.view = view;
        this.slot = slot;
    }

    public InventoryView getView() { return view; }
    public HumanEntity getWhoClicked() { return view.getPlayer(); }

    public Inventory getClickedInventory() {
        return slot < view.getTopInventory().getSize() ? view.getTopInventory() : view.getBottomInventory();
    }

    /** The slot within the clicked inventory. */
    public int getSlot() {
        return slot < view.getTopInventory().getSize() ? slot : slot - view.getTopInventory().getSize();
    }

    public ItemStack getCurrentItem() {
        return getClickedInventory().getItem(getSlot());
    }
}
