// Stand-in for the game server's API: an RGB colour, the tint of leaf particles.
package org.bukkit;

public record Color(int red, int green, int blue) {
    public static Color fromRGB(int red, int green, int blue) {
        return new Color(red, green, blue);
    }

    @Override
    public String toString() {
        return red + "," + green + "," + blue;
    }
}
