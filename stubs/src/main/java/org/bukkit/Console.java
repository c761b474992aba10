// Stand-in for the game's client: starts the stand-in server with a plug-in jar and plays its one
// player from standard input, one action a line, until "stop" or the end of input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.data.type.Leaves;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class Console {
    private Console() {
    }

    /** Arguments: the plug-in jar, then optionally the player's name. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), args.length > 1 ? args[1] : "Player", System.out);
        server.loadPlugin(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                if (!line.isBlank()) run(server, line.stripLeading());
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
        }
        server.stop();
    }

    private static void run(Server server, String line) {
        World world = server.getWorld();
        Player player = server.getPlayer();
        String[] w = line.split("\\s+");
        if (line.startsWith("/")) {
            player.performCommand(line);
            return;
        }
        switch (w[0]) {
            case "set" -> world.setType(at(world, w, 1), Material.valueOf(w[4]), w.length > 5 && w[5].equals("persistent"));
            case "fill" -> {
                for (int x = Math.min(i(w[1]), i(w[4])); x <= Math.max(i(w[1]), i(w[4])); x++)
                    for (int y = Math.min(i(w[2]), i(w[5])); y <= Math.max(i(w[2]), i(w[5])); y++)
                        for (int z = Math.min(i(w[3]), i(w[6])); z <= Math.max(i(w[3]), i(w[6])); z++)
                            world.getBlockAt(x, y, z).setType(Material.valueOf(w[7]));
            }
            case "hold" -> {
                ItemStack item = new ItemStack(Material.valueOf(w[1]));
                if (w.length > 3 && w[2].equals("unbreaking")) item.addUnsafeEnchantment(Enchantment.UNBREAKING, i(w[3]));
                player.getInventory().setItemInMainHand(item);
            }
            case "sneak" -> player.setSneaking(w[1].equals("on"));
            case "break" -> System.out.println(player.breakBlock(at(world, w, 1)) ? "broken" : "not broken");
            case "place" -> System.out.println(player.placeBlock(at(world, w, 1), Material.valueOf(w[4])) ? "placed" : "not placed");
            case "tick" -> server.tick(i(w[1]));
            case "tab" -> System.out.println(server.tabComplete(player, line.substring(4)));
            case "click" -> player.click(i(w[1]));
            case "biome" -> world.setBiome(new Biome(w[1]));
            case "block" -> {
                Block block = at(world, w, 1);
                System.out.println(block.getType() + (block.getBlockData() instanceof Leaves l
                        ? " persistent " + l.isPersistent() + " distance " + l.getDistance() : ""));
            }
            case "count" -> System.out.println(world.count(Material.valueOf(w[1])));
            case "drops" -> {
                Map<Material, Long> drops = world.getDrops().stream().collect(
                        Collectors.groupingBy(item -> item.getItemStack().getType(), TreeMap::new, Collectors.counting()));
                System.out.println(drops);
            }
            case "hand" -> System.out.println(player.getInventory().getItemInMainHand());
            default -> System.out.println("unknown: " + w[0] + " (set fill hold sneak break place tick /cmd tab click biome block count drops hand stop)");
        }
    }

    private static Block at(World world, String[] w, int from) {
        return world.getBlockAt(i(w[from]), i(w[from + 1]), i(w[from + 2]));
    }

    private static int i(String number) {
        return Integer.parseInt(number);
    }
}
