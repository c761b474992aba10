/*
 * Holds the mutable leaf-decay state, keyed by player id or by string block keys: which leaf
 * breaks are scheduled and by whom, their pending tasks, one wave timer per player, per-key tick
 * maps, the last sound tick and counts of saplings owed. The mark, register and unregister methods
 * keep the three scheduled-break collections in step and cancel any task they replace. The
 * accessors hand out the live collections, so callers edit this state directly.
 */
package bravitec.phalanxed;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public final class LeafDecayState {
    private final Set<String> scheduledLeafBreaks = new HashSet<>();
    private final Map<String, BukkitTask> scheduledLeafBreakTasks = new HashMap<>();
    private final Map<String, UUID> scheduledLeafBreakOwner = new HashMap<>();

    private final Map<UUID, BukkitTask> activeWaveTimers = new HashMap<>();

    private final Set<UUID> pluginLeafDecayContext = new HashSet<>();
    private final Map<String, Long> authorizedLeafDecayUntilTick = new HashMap<>();
    private final Map<String, Long> unsupportedLeafSinceTick = new HashMap<>();

    private final Map<UUID, Map<Material, Integer>> saplingDebt = new HashMap<>();
    private long lastLeafSoundTick = -999L;

    public Set<String> scheduledLeafBreaks() { return scheduledLeafBreaks; }
    public Set<UUID> pluginLeafDecayContext() { return pluginLeafDecayContext; }
    public Map<String, Long> authorizedLeafDecayUntilTick() { return authorizedLeafDecayUntilTick; }
    public Map<String, Long> unsupportedLeafSinceTick() { return unsupportedLeafSinceTick; }

    public long lastLeafSoundTick() { return lastLeafSoundTick; }
    public void setLastLeafSoundTick(long tick) { this.lastLeafSoundTick = tick; }

    public boolean isPluginLeafDecayContext(Player player) {
        return player != null && pluginLeafDecayContext.contains(player.getUniqueId());
    }

    /** Cancels all wave/leaf tasks and clears logical state owned by this player. */
    public void cancelAllFor(UUID playerId) {
        if (playerId == null) return;

        BukkitTask wave = this.activeWaveTimers.remove(playerId);
        if (wave != null) wave.cancel();

        // Remove state AND cancel running individual leaf tasks
        Iterator<Map.Entry<String, UUID>> it = scheduledLeafBreakOwner.entrySet().iterator();
        // Walks the owner map because it alone records who owns each key; removing through the
        // iterator avoids a ConcurrentModificationException while the other two collections are
        // cleaned by key.
        while (it.hasNext()) {
            Map.Entry<String, UUID> e = it.next();
            if (!playerId.equals(e.getValue())) continue;
            String key = e.getKey();

            BukkitTask t = this.scheduledLeafBreakTasks.remove(key);
            if (t != null) t.cancel();

            this.scheduledLeafBreaks.remove(key);
            it.remove();
        }
    }

    public void registerWaveTimer(UUID playerId, BukkitTask task) {
        if (playerId == null || task == null) return;
        // A new timer for the same player replaces and cancels the old one, so each player has at
        // most one registered wave timer; registering the same task again cancels nothing.
        BukkitTask prev = this.activeWaveTimers.put(playerId, task);
        if (prev != null && prev != task) prev.cancel();
    }

    public void unregisterWaveTimer(UUID playerId, BukkitTask task) {
        if (playerId == null || task == null) return;
        // Removes only when the stored task is this one, so an old task finishing late cannot drop
        // a newer timer that replaced it.
        BukkitTask cur = this.activeWaveTimers.get(playerId);
        if (cur == task) this.activeWaveTimers.remove(playerId);
    }

    public boolean markLeafBreakScheduled(UUID playerId, String key) {
        if (playerId == null || key == null) return false;
        UUID owner = this.scheduledLeafBreakOwner.get(key);
        // Another player's claim on the key is revoked first: its task is cancelled and its marks
        // cleared. Returns false when this player already holds the key, so a duplicate is not
        // scheduled twice.
        if (owner != null && !owner.equals(playerId)) {
            BukkitTask prev = this.scheduledLeafBreakTasks.remove(key);
            if (prev != null) prev.cancel();
            this.scheduledLeafBreaks.remove(key);
            this.scheduledLeafBreakOwner.remove(key);
        }
        boolean added = this.scheduledLeafBreaks.add(key);
        if (added) this.scheduledLeafBreakOwner.put(key, playerId);
        return added;
    }

    public void registerLeafBreakTask(UUID playerId, String key, BukkitTask task) {
        if (playerId == null || key == null || task == null) return;
        // Also records ownership, so a task registered without an earlier markLeafBreakScheduled
        // still belongs to this player for cancelAllFor.
        this.scheduledLeafBreakOwner.put(key, playerId);
        BukkitTask prev = this.scheduledLeafBreakTasks.put(key, task);
        if (prev != null && prev != task) prev.cancel();
    }

    public void unregisterLeafBreakTask(UUID playerId, String key) {
        if (key == null) return;
        UUID owner = this.scheduledLeafBreakOwner.get(key);
        // A different known owner means the key was taken over, so the old task's cleanup leaves
        // the new entry alone; a null playerId skips this check.
        if (playerId != null && owner != null && !owner.equals(playerId)) return;
        this.scheduledLeafBreakTasks.remove(key);
    }

    public void unmarkLeafBreakScheduled(UUID playerId, String key) {
        if (key == null) return;
        UUID owner = this.scheduledLeafBreakOwner.get(key);
        if (playerId != null && owner != null && !owner.equals(playerId)) return;
        this.scheduledLeafBreaks.remove(key);
        this.scheduledLeafBreakOwner.remove(key);
        // Unlike cancelAllFor, this drops the key from all three collections without cancelling
        // the task.
        this.scheduledLeafBreakTasks.remove(key);
    }

    // ── Sapling Debt Methods ──
    public void addSaplingDebt(UUID playerId, Material sapling, int amount) {
        // Debts add up per player and sapling type; adding 2 then 3 oak gives 5.
        saplingDebt.computeIfAbsent(playerId, k -> new HashMap<>()).merge(sapling, amount, Integer::sum);
    }

    public boolean consumeSaplingDebt(UUID playerId, Material sapling) {
        Map<Material, Integer> debts = saplingDebt.get(playerId);
        if (debts == null) return false;
        int current = debts.getOrDefault(sapling, 0);
        if (current > 0) {
            // Each matching drop uses one unit; at zero, drops are left alone, and the entry stays
            // at 0 rather than being removed.
            debts.put(sapling, current - 1);
            return true;
        }
        return false;
    }
}
