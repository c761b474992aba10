// Stand-in for the game server's API: a position in a world; two blocks at the same place are equal.
package org.bukkit.block;

import java.util.Objects;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Leaves;

public final class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }

    public Material getType() {
        return world.getType(this);
    }

    public void setType(Material type) {
        world.setType(this, type, false);
    }

    public Block getRelative(BlockFace face) {
        return getRelative(face.getModX(), face.getModY(), face.getModZ());
    }

    public Block getRelative(int dx, int dy, int dz) {
        return new Block(world, x + dx, y + dy, z + dz);
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public Chunk getChunk() {
        return world.getChunkAt(x >> 4, z >> 4);
    }

    /**
     * One biome for the whole world whatever the position, unlike Bukkit, where the biome depends
     * on where the block is.
     */
    public Biome getBiome() {
        return world.getBiome();
    }

    public BlockData getBlockData() {
        Material type = getType();
        return Tag.LEAVES.isTagged(type) ? new Leaves(this, world.isPersistent(this)) : new BlockData(type);
    }

    public BlockState getState() {
        return new BlockState(this, getType(), world.isPersistent(this));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Block b && b.world == world && b.x == x && b.y == y && b.z == z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world, x, y, z);
    }

    @Override
    public String toString() {
        return x + " " + y + " " + z;
    }
}
