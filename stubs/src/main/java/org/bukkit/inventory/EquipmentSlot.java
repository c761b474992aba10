// Stand-in for the game server's API: the hand an item is used with.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND
}
