/*
 * Base class for the plug-in tests. Each test gets a new server in its own temporary folder, with
 * the plug-in loaded and one player holding an iron axe. Helpers build blocks and trees and read
 * drops, output lines and axe wear.
 */
package bravitec.phalanxed;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server in a fresh folder and loads the plug-in through its plugin.yml, with
 * the player holding an iron axe.
 */
abstract class PluginTest {
    @TempDir
    File dir;
    Server server;
    EfficientTimber plugin;
    Player player;
    World world;

    @BeforeEach
    void startServer() throws Exception {
        // Console output is discarded here, and said() searches server.getLines() instead.
        server = new Server(dir, "Alex", new PrintStream(OutputStream.nullOutputStream()));
        plugin = (EfficientTimber) server.loadPlugin(getClass().getClassLoader());
        player = server.getPlayer();
        world = server.getWorld();
        player.getInventory().setItemInMainHand(new ItemStack(Material.IRON_AXE));
    }

    void restartServer() throws Exception {
        // Stopping first makes the plug-in write players.yml. The new server reuses the same
        // folder, so saved choices carry over.
        server.stop();
        startServer();
    }

    Block at(int x, int y, int z) {
        return world.getBlockAt(x, y, z);
    }

    void fill(int x1, int y1, int z1, int x2, int y2, int z2, Material type) {
        for (int x = x1; x <= x2; x++)
            for (int y = y1; y <= y2; y++)
                for (int z = z1; z <= z2; z++) at(x, y, z).setType(type);
    }

    /** A column of logs from y 64 on dirt with leaves around its top two blocks; returns the bottom log. */
    Block tree(int x, int z, int height, Material log, Material leaves) {
        at(x, 63, z).setType(Material.DIRT);
        // Leaves cover 5 x 5 x 3 blocks over the top of the column. The logs are set afterwards,
        // so they replace the two leaves at the column's top two heights once height is at least
        // 2.
        fill(x - 2, 62 + height, z - 2, x + 2, 64 + height, z + 2, leaves);
        fill(x, 64, z, x, 63 + height, z, log);
        return at(x, 64, z);
    }

    int count(Material type) {
        return world.count(type);
    }

    long drops(Material type) {
        // Counts drop entries, not item amounts.
        return world.getDrops().stream().filter(d -> d.getItemStack().getType() == type).count();
    }

    boolean said(String text) {
        return server.getLines().stream().anyMatch(line -> line.contains(text));
    }

    int axeDamage() {
        return ((Damageable) player.getInventory().getItemInMainHand().getItemMeta()).getDamage();
    }
}
