/*
 * Records block positions placed by players as packed ints in an array on each chunk's persistent
 * data container, so the record is saved with the chunk. markPlaced appends a position if absent,
 * markBroken filters it out, and isPlayerPlaced scans for it; each does a linear pass over that
 * chunk's array and needs the same packing to match.
 */
package bravitec.phalanxed;

import java.util.Arrays;

import org.bukkit.Chunk;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

public final class PlayerPlacedLogTracker {
    private final NamespacedKey key;

    public PlayerPlacedLogTracker(JavaPlugin plugin) {
        this.key = new NamespacedKey(plugin, "placed_logs");
    }

    public void markPlaced(Block block) {
        Chunk chunk = block.getChunk();
        PersistentDataContainer pdc = chunk.getPersistentDataContainer();
        int packed = packBlock(block);

        int[] existing = pdc.get(this.key, PersistentDataType.INTEGER_ARRAY);
        if (existing == null) {
            pdc.set(this.key, PersistentDataType.INTEGER_ARRAY, new int[]{packed});
        } else {
            // The duplicate check keeps one entry per position, so a single markBroken clears it.
            for (int i : existing) {
                if (i == packed) return;
            }
            int[] newArr = Arrays.copyOf(existing, existing.length + 1);
            newArr[existing.length] = packed;
            pdc.set(this.key, PersistentDataType.INTEGER_ARRAY, newArr);
        }
    }

    public void markBroken(Block block) {
        Chunk chunk = block.getChunk();
        PersistentDataContainer pdc = chunk.getPersistentDataContainer();
        int packed = packBlock(block);

        int[] existing = pdc.get(this.key, PersistentDataType.INTEGER_ARRAY);
        if (existing == null) return;

        // Removing the key once the array is empty leaves no empty tag on the chunk; if nothing
        // was filtered out, the chunk is not rewritten.
        int[] newArr = Arrays.stream(existing).filter(i -> i != packed).toArray();
        if (newArr.length == 0) {
            pdc.remove(this.key);
        } else if (newArr.length < existing.length) {
            pdc.set(this.key, PersistentDataType.INTEGER_ARRAY, newArr);
        }
    }

    public boolean isPlayerPlaced(Block block) {
        Chunk chunk = block.getChunk();
        PersistentDataContainer pdc = chunk.getPersistentDataContainer();

        int[] existing = pdc.get(this.key, PersistentDataType.INTEGER_ARRAY);
        if (existing == null) return false;

        int packed = packBlock(block);
        for (int i : existing) {
            if (i == packed) return true;
        }
        return false;
    }

    // Packs chunk-local X (4 bits), Z (4 bits), and Y (offset by 64 so y=-64 maps to 0) into a single integer
    private int packBlock(Block block) {
        int x = block.getX() & 15;
        int z = block.getZ() & 15;
        int y = block.getY() + 64;
        // Example: x=-3, y=70, z=18 gives x=13, z=2, y=134, so 13 | 32 | 34304 = 34349. Only
        // positions within one chunk need to differ, since each chunk holds its own array.
        return x | (z << 4) | (y << 8);
    }
}
