// Stand-in for the game server's API: a point in a world.
package org.bukkit;

public record Location(World world, double x, double y, double z) {
    /**
     * Returns a new point, where Bukkit's add changes the location itself.
     */
    public Location add(double dx, double dy, double dz) {
        return new Location(world, x + dx, y + dy, z + dz);
    }

    public double distanceSquared(Location other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distance(Location other) {
        return Math.sqrt(distanceSquared(other));
    }

    @Override
    public String toString() {
        return x + " " + y + " " + z;
    }
}
