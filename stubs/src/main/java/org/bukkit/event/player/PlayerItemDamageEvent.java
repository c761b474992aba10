// Stand-in for the game server's API: a player's item is about to take damage.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public final class PlayerItemDamageEvent extends Event {
    private final Player player;
    private final int damage;

    public PlayerItemDamageEvent(Player player, ItemStack item, int damage) {
        this.player = player;
        this.damage = damage;
    }

    public Player getPlayer() { return player; }
    public int getDamage() { return damage; }
}
