// Stand-in for the game server's API: a task run on the server's ticks.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    /** Runs on the next tick. */
    public BukkitTask runTask(Plugin plugin) {
        return runTaskLater(plugin, 1L);
    }

    /** Runs once, delay ticks from now (at least one). */
    public BukkitTask runTaskLater(Plugin plugin, long delay) {
        return task = Bukkit.getServer().schedule(this, delay, 0L);
    }

    /** Runs delay ticks from now (at least one), then every period ticks until cancelled. */
    public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        return task = Bukkit.getServer().schedule(this, delay, Math.max(1L, period));
    }

    public void cancel() {
        if (task != null) task.cancel();
    }
}
