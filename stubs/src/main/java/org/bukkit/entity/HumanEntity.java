// Stand-in for the game server's API: a human, the one who clicks in an inventory.
package org.bukkit.entity;

public interface HumanEntity {
    String getName();
}
