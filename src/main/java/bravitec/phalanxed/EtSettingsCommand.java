/*
 * Handles the four settings commands for players only: et_settings opens a nine-slot menu of
 * current values, and et_sound, et_animation and et_replant change one per-player setting in
 * PlayerSettingsService and echo the result in chat. With no argument, the animation and replant
 * commands toggle while the sound command prints usage; with an argument, the first word is read
 * case-insensitively. openSettingsGUI is static so SettingsGUIListener can rebuild the same menu
 * after a click.
 */
package bravitec.phalanxed;

import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class EtSettingsCommand implements CommandExecutor {
    private final PlayerSettingsService settings;

    public EtSettingsCommand(PlayerSettingsService settings) {
        this.settings = settings;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and command-block senders get no reply; returning true also keeps Bukkit from
        // printing the usage text.
        if (!(sender instanceof Player player)) return true;

        // Dispatch uses the registered command name, not the typed label, so aliases reach the
        // same branch.
        String cmd = command.getName().toLowerCase(Locale.ROOT);
        if (cmd.equals("et_settings")) {
            openSettingsGUI(player, settings);
            return true;
        }

        if (args.length == 0) {
            switch (cmd) {
                case "et_sound" -> player.sendMessage("§cUse: /et_sound <bubble|default> or /et_settings");
                case "et_animation" -> {
                    settings.toggleAnimation(player);
                    player.sendMessage("§aTimber animation is now " + (settings.isAnimationEnabled(player) ? "§a§lON" : "§c§lOFF") + "§a.");
                }
                case "et_replant" -> {
                    settings.toggleReplant(player);
                    player.sendMessage("§aAuto-replant is now " + (settings.isReplantEnabled(player) ? "§a§lON" : "§c§lOFF") + "§a.");
                }
            }
            return true;
        }

        String mode = args[0].toLowerCase(Locale.ROOT);
        switch (cmd) {
            case "et_sound" -> {
                // Any word other than bubble or default changes nothing and sends no message.
                if (mode.equals("bubble")) {
                    settings.setBubbleSoundEnabled(player, true);
                    player.sendMessage("§aLeaf decay sound set to §fbubble/pop§a.");
                } else if (mode.equals("default")) {
                    settings.clearBubbleOverride(player);
                    player.sendMessage("§aLeaf decay sound reset to default.");
                }
            }
            case "et_animation" -> {
                // Only true or on enable the feature; every other word, such as off, yes or a
                // typo, turns it off.
                boolean enable = mode.equals("true") || mode.equals("on");
                settings.setAnimationEnabled(player, enable);
                player.sendMessage("§aTimber animation is now " + (enable ? "§a§lON" : "§c§lOFF") + "§a.");
            }
            case "et_replant" -> {
                boolean enable = mode.equals("true") || mode.equals("on");
                settings.setReplantEnabled(player, enable);
                player.sendMessage("§aAuto-replant is now " + (enable ? "§a§lON" : "§c§lOFF") + "§a.");
            }
        }
        return true;
    }

    public static void openSettingsGUI(Player player, PlayerSettingsService settings) {
        // The title is what SettingsGUIListener matches to recognise this menu, so the two strings
        // must stay identical. Slots 2, 4 and 6 hold one item per setting, and the listener tells
        // them apart by material alone.
        Inventory gui = Bukkit.createInventory(null, 9, "§8EfficientTimber Settings");

        gui.setItem(2, createItem(Material.NOTE_BLOCK, "§aLeaf Sounds",
                settings.isBubbleSoundEnabled(player) ? "§fBubble" : "§fDefault"));
        gui.setItem(4, createItem(Material.IRON_AXE, "§aTimber Animation",
                settings.isAnimationEnabled(player) ? "§aON" : "§cOFF"));
        gui.setItem(6, createItem(Material.OAK_SAPLING, "§aAuto-Replant",
                settings.isReplantEnabled(player) ? "§aON" : "§cOFF"));

        player.openInventory(gui);
    }

    private static ItemStack createItem(Material mat, String name, String status) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        // getItemMeta can be null for a material without meta; the item is then returned with no
        // name or lore.
        if (meta != null) {
            meta.setDisplayName(name);
            meta.setLore(List.of("§7Currently: " + status, "", "§eClick to toggle!"));
            item.setItemMeta(meta);
        }
        return item;
    }
}
