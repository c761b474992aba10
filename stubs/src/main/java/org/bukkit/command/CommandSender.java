// Stand-in for the game server's API: whoever sends a command.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
}
