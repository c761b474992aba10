// Stand-in for the game server's API: the particles the plug-in spawns.
package org.bukkit;

public enum Particle {
    CHERRY_LEAVES, TINTED_LEAVES, BLOCK
}
