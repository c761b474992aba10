// Stand-in for the game server's API: an item with its meta (a copy per read) and enchantments.
package org.bukkit.inventory;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

public final class ItemStack {
    private final Material type;
    private final Map<Enchantment, Integer> enchantments = new EnumMap<>(Enchantment.class);
    private ItemMeta meta;

    public ItemStack(Material type) {
        this.type = type;
        this.meta = type.isAir() ? null : type.getMaxDurability() > 0 ? new Damageable() : new ItemMeta();
    }

    public Material getType() {
        return type;
    }

    public ItemMeta getItemMeta() {
        return meta == null ? null : meta.clone();
    }

    /**
     * Every meta is accepted and true is always returned here, unlike Bukkit, which returns false
     * when the meta does not suit the item's type.
     */
    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        return true;
    }

    public void addUnsafeEnchantment(Enchantment enchantment, int level) {
        enchantments.put(enchantment, level);
    }

    public boolean containsEnchantment(Enchantment enchantment) {
        return enchantments.containsKey(enchantment);
    }

    public int getEnchantmentLevel(Enchantment enchantment) {
        return enchantments.getOrDefault(enchantment, 0);
    }

    @Override
    public String toString() {
        String name = meta == null || meta.getDisplayName() == null ? "" : " " + meta.getDisplayName() + " " + meta.getLore();
        String damage = meta instanceof Damageable d ? " damage " + d.getDamage() + "/" + type.getMaxDurability() : "";
        return type + name + damage + (enchantments.isEmpty() ? "" : " " + enchantments);
    }
}
