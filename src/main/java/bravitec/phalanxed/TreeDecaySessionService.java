/*
 * Tracks which players have a tree session, which lasts a fixed number of ticks after its last
 * refresh. Both public methods drop expired sessions before acting on a non-null player.
 */
package bravitec.phalanxed;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class TreeDecaySessionService {

    private final Set<UUID> activePlayers = new HashSet<>();
    private final Map<UUID, Long> activeUntilTick = new HashMap<>();

    private void prune() {
        long now = Bukkit.getCurrentTick();

        Iterator<Map.Entry<UUID, Long>> it = activeUntilTick.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Long> entry = it.next();
            // An entry stays active through its expiry tick and is removed only once the current
            // tick has passed it.
            if (entry.getValue() < now) {
                activePlayers.remove(entry.getKey());
                it.remove();
            }
        }
    }

    public void beginOrRefresh(Player player) {
        if (player == null) return;

        prune();

        UUID id = player.getUniqueId();

        activePlayers.add(id);
        activeUntilTick.put(id, Bukkit.getCurrentTick() + LeafDecayConstants.TREE_DECAY_SESSION_TTL_TICKS);
    }

    public boolean hasActive(Player player) {
        if (player == null) return false;

        prune();

        return activePlayers.contains(player.getUniqueId());
    }
}
