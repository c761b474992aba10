// Stand-in for the game server's API: the owner of an inventory, if any.
package org.bukkit.inventory;

public interface InventoryHolder {
}
