// Stand-in for the game server's API: the sound categories the plug-in names.
package org.bukkit;

public enum SoundCategory {
    MASTER, BLOCKS
}
