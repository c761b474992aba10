// Stand-in for the game server's API: the player's inventory; slot 0 is the main hand.
package org.bukkit.inventory;

import org.bukkit.Material;

public final class PlayerInventory extends Inventory {
    public PlayerInventory() {
        super(null, 36, "Inventory");
    }

    /** The live stack: changes to it are changes to what the player holds. */
    public ItemStack getItemInMainHand() {
        if (getItem(0) == null) setItem(0, new ItemStack(Material.AIR));
        return getItem(0);
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(0, item);
    }
}
