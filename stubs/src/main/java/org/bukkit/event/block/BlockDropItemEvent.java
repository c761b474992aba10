// Stand-in for the game server's API: the items a broken block drops; those left in the list land.
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public final class BlockDropItemEvent extends Event {
    private final Player player;
    private final List<Item> items;

    public BlockDropItemEvent(Block block, Player player, List<Item> items) {
        this.player = player;
        this.items = items;
    }

    public Player getPlayer() { return player; }
    public List<Item> getItems() { return items; }
}
