// Stand-in for the game server's API: a scheduled task; once cancelled it never runs again.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();

    boolean isCancelled();
}
