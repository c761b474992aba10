// Stand-in for the game server's API: a player placed a block.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public final class BlockPlaceEvent extends Event {
    private final Block placed;
    private final Player player;

    /**
     * Discards the other arguments, which Bukkit's event exposes.
     */
    public BlockPlaceEvent(Block placed, BlockState replaced, Block against, ItemStack item, Player player, boolean canBuild, EquipmentSlot hand) {
        this.placed = placed;
        this.player = player;
    }

    public Block getBlockPlaced() { return placed; }
    public Player getPlayer() { return player; }
}
