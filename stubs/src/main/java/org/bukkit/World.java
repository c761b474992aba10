// Stand-in for the game server's API: one world of blocks in memory, all AIR until set.
package org.bukkit;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Item;

public final class World {
    private final Server server;
    /**
     * A fresh random UUID for each server run, unlike Bukkit, where a world's UID is kept in its
     * folder and stays the same across restarts.
     */
    private final UUID uid = UUID.randomUUID();
    private final Map<Block, Material> types = new HashMap<>();
    private final Set<Block> persistentLeaves = new HashSet<>();
    private final Map<List<Integer>, Chunk> chunks = new HashMap<>();
    private final List<Item> drops = new ArrayList<>();
    private final Map<Block, Integer> leafDistances = new HashMap<>();
    private Biome biome = new Biome("plains");

    World(Server server) {
        this.server = server;
    }

    public UUID getUID() {
        return uid;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Material getType(Block block) {
        return types.getOrDefault(block, Material.AIR);
    }

    /** Sets a block; persistent only counts for leaves and is cleared by any later change. */
    public void setType(Block block, Material type, boolean persistent) {
        leafDistances.clear();
        if (type.isAir()) types.remove(block); else types.put(block, type);
        if (persistent && Tag.LEAVES.isTagged(type)) persistentLeaves.add(block); else persistentLeaves.remove(block);
    }

    public boolean isPersistent(Block block) {
        return persistentLeaves.contains(block);
    }

    /** Worked out as the game keeps it, and remembered until a block changes. */
    public int getLeafDistance(Block leaf) {
        Integer known = leafDistances.get(leaf);
        if (known != null) return known;
        Map<Block, Integer> depth = new HashMap<>(Map.of(leaf, 1));
        Queue<Block> queue = new ArrayDeque<>(depth.keySet());
        int distance = 7;
        while (!queue.isEmpty() && distance == 7) {
            Block current = queue.poll();
            int d = depth.get(current);
            for (BlockFace face : BlockFace.values()) {
                Block n = current.getRelative(face);
                if (Tag.LOGS.isTagged(n.getType())) distance = Math.min(distance, d);
                if (d < 6 && Tag.LEAVES.isTagged(n.getType()) && depth.putIfAbsent(n, d + 1) == null) queue.add(n);
            }
        }
        leafDistances.put(leaf, distance);
        return distance;
    }

    public int count(Material type) {
        return (int) types.values().stream().filter(t -> t == type).count();
    }

    public Chunk getChunkAt(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(List.of(chunkX, chunkZ), k -> new Chunk());
    }

    public Biome getBiome() {
        return biome;
    }

    public void setBiome(Biome biome) {
        this.biome = biome;
    }

    /** The item entities lying on the ground. */
    public List<Item> getDrops() {
        return drops;
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        playSound(location, sound, SoundCategory.MASTER, volume, pitch);
    }

    public void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch) {
        server.say("sound " + sound + " at " + location + " volume " + volume + " pitch " + pitch);
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra, null);
    }

    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data) {
        server.say("particle " + particle + " at " + location + " count " + count + (data == null ? "" : " data " + data));
    }
}
