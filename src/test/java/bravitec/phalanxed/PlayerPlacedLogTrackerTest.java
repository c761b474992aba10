/*
 * Places a log into a standing column, then checks three things: the mark stored in the chunk,
 * that felling stops below the placed log, and that breaking the placed log clears the mark.
 */
package bravitec.phalanxed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

class PlayerPlacedLogTrackerTest extends PluginTest {

    @Test
    void aPlacedLogIsMarkedInItsChunkNeverFelledAndUnmarkedWhenBroken() {
        tree(0, 0, 4, Material.OAK_LOG, Material.OAK_LEAVES);
        player.placeBlock(at(0, 66, 0), Material.OAK_LOG);
        PersistentDataContainer chunkData = at(0, 66, 0).getChunk().getPersistentDataContainer();
        NamespacedKey key = new NamespacedKey(plugin, "placed_logs");
        // For block (0, 66, 0) the one stored entry is (66 + 64) << 8 = 33280.
        assertArrayEquals(new int[] {(66 + 64) << 8}, chunkData.get(key, PersistentDataType.INTEGER_ARRAY));

        player.breakBlock(at(0, 64, 0));
        server.tick(10);
        // Of the logs at y 64 to 67, felling takes 64 and 65 and stops at the placed log, so the
        // logs at 66 and 67 remain.
        assertEquals(2, count(Material.OAK_LOG));

        player.breakBlock(at(0, 66, 0));
        server.tick(10);
        assertEquals(Material.OAK_LOG, at(0, 67, 0).getType());
        // Breaking the only marked log removes the key entirely rather than leaving an empty array
        // behind.
        assertNull(chunkData.get(key, PersistentDataType.INTEGER_ARRAY));
    }
}
