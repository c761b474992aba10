// Stand-in for the game server's API: the one player, who breaks and places blocks, holds an item and clicks menus.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.Tag;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.command.CommandSender;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDropItemEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerItemDamageEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.Damageable;

public class Player implements HumanEntity, CommandSender {
    private final Server server;
    private final String name;
    private final UUID uuid;
    private final PlayerInventory inventory = new PlayerInventory();
    private boolean sneaking;
    private InventoryView openView;

    /** The UUID comes from the name, so the same name is the same player after a restart. */
    public Player(Server server, String name) {
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getName() { return name; }
    public UUID getUniqueId() { return uuid; }
    public PlayerInventory getInventory() { return inventory; }
    public boolean isSneaking() { return sneaking; }
    public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }
    public InventoryView getOpenInventory() { return openView; }

    public Location getLocation() {
        // A fixed spot, wherever the player has acted.
        return new Location(server.getWorld(), 0.5, 64, 0.5);
    }

    @Override
    public void sendMessage(String message) {
        server.say("chat " + message);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.say("sound " + sound + " to " + name + " volume " + volume + " pitch " + pitch);
    }

    /** Breaks the block as this player would: event, tool wear, drops, then air. */
    public boolean breakBlock(Block block) {
        if (block.getType().isAir()) return false;
        BlockBreakEvent event = new BlockBreakEvent(block, this);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;

        ItemStack tool = inventory.getItemInMainHand();
        if (tool.getType().getMaxDurability() > 0) {
            // Wear is always one, with no Unbreaking roll as the game makes before this event.
            PlayerItemDamageEvent damage = new PlayerItemDamageEvent(this, tool, 1);
            server.getPluginManager().callEvent(damage);
            if (!damage.isCancelled() && tool.getItemMeta() instanceof Damageable meta) {
                meta.setDamage(meta.getDamage() + damage.getDamage());
                if (meta.getDamage() >= tool.getType().getMaxDurability()) {
                    inventory.setItemInMainHand(null);
                    playSound(getLocation(), Sound.ENTITY_ITEM_BREAK, 1.0f, 1.0f);
                } else {
                    tool.setItemMeta(meta);
                }
            }
        }

        // Always exactly one item: the block itself, or for leaves the matching sapling or
        // propagule, whereas the game's loot depends on tool and chance and leaves usually drop
        // nothing.
        List<Item> items = new ArrayList<>(List.of(new Item(new ItemStack(dropOf(block.getType())))));
        BlockDropItemEvent drops = new BlockDropItemEvent(block, this, items);
        server.getPluginManager().callEvent(drops);
        if (!drops.isCancelled()) server.getWorld().getDrops().addAll(items);
        block.setType(Material.AIR);
        return true;
    }

    /** Places the block as this player; leaves placed so are persistent. Undone if the event is cancelled. */
    public boolean placeBlock(Block block, Material type) {
        BlockState previous = block.getState();
        server.getWorld().setType(block, type, true);
        BlockPlaceEvent event = new BlockPlaceEvent(block, previous, block.getRelative(BlockFace.DOWN), new ItemStack(type), this, true, EquipmentSlot.HAND);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) previous.update(true, false);
        return !event.isCancelled();
    }

    public InventoryView openInventory(Inventory inventory) {
        openView = new InventoryView(this, inventory);
        server.say("menu " + inventory.getTitle());
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) != null) server.say("  slot " + slot + ": " + inventory.getItem(slot));
        }
        return openView;
    }

    /** Clicks a slot of the open view, the player's own slots following the top's; unless the click is cancelled, the item is taken out. */
    public void click(int slot) {
        if (openView == null) return;
        InventoryView view = openView;
        InventoryClickEvent event = new InventoryClickEvent(view, slot);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) event.getClickedInventory().setItem(event.getSlot(), null);
    }

    public boolean performCommand(String line) {
        return server.dispatchCommand(this, line);
    }

    private static Material dropOf(Material type) {
        if (!Tag.LEAVES.isTagged(type)) return type;
        if (type == Material.MANGROVE_LEAVES) return Material.MANGROVE_PROPAGULE;
        String kind = type.name().substring(0, type.name().length() - "_LEAVES".length());
        return kind.endsWith("AZALEA") ? Material.valueOf(kind) : Material.valueOf(kind + "_SAPLING");
    }
}
