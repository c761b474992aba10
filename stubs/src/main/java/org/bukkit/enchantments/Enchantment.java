// Stand-in for the game server's API: the one enchantment the plug-in reads.
package org.bukkit.enchantments;

public enum Enchantment {
    UNBREAKING
}
