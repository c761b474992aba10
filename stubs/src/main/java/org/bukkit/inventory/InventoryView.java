// Stand-in for the game server's API: an inventory as a player has it open, above the player's own.
package org.bukkit.inventory;

import org.bukkit.entity.Player;

public final class InventoryView {
    private final Player player;
    private final Inventory top;

    public InventoryView(Player player, Inventory top) {
        this.player = player;
        this.top = top;
    }

    public Player getPlayer() { return player; }
    public Inventory getTopInventory() { return top; }
    public Inventory getBottomInventory() { return player.getInventory(); }
    public String getTitle() { return top.getTitle(); }
}
