// Stand-in for the game server's API: the player's inventory, here only the main hand.
package org.bukkit.inventory;

import org.bukkit.Material;

public final class PlayerInventory {
    private ItemStack mainHand = new ItemStack(Material.AIR);

    /** The live stack: changes to it are changes to what the player holds. */
    public ItemStack getItemInMainHand() {
        return mainHand;
    }

    public void setItemInMainHand(ItemStack item) {
        this.mainHand = item == null ? new ItemStack(Material.AIR) : item;
    }
}
