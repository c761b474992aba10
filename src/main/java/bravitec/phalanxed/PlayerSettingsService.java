/*
 * Stores per-player overrides for bubble sounds, log animation and auto-replant in players.yml
 * under players.<uuid>, falling back to config.yml when a player has no entry. Each getter checks
 * whether the player's key exists and otherwise returns the server-wide value with its own
 * default; each setter writes the value and saves the whole file at once. The YAML is loaded once
 * in the constructor and kept in memory, so edits to the file while the server runs are not read
 * back.
 */
package bravitec.phalanxed;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class PlayerSettingsService {
    private final JavaPlugin plugin;
    private final File playersFile;
    private final FileConfiguration playersConfig;

    public PlayerSettingsService(JavaPlugin plugin) {
        this.plugin = plugin;
        // The folder and an empty file are created up front so the first save has somewhere to
        // write; a failed create is only logged and construction continues.
        if (!plugin.getDataFolder().exists()) {
            plugin.getDataFolder().mkdirs();
        }
        this.playersFile = new File(plugin.getDataFolder(), "players.yml");
        if (!playersFile.exists()) {
            try {
                playersFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Could not create players.yml!");
                e.printStackTrace();
            }
        }
        this.playersConfig = YamlConfiguration.loadConfiguration(playersFile);
    }

    public void save() {
        try {
            playersConfig.save(playersFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save players.yml!");
            e.printStackTrace();
        }
    }

    public boolean isBubbleSoundEnabled(Player player) {
        String path = "players." + player.getUniqueId() + ".bubble-sounds";
        // contains, not getBoolean, tells an explicit false apart from no entry, which getBoolean
        // would also report as false.
        if (!playersConfig.contains(path)) {
            return plugin.getConfig().getBoolean("bubble-sounds", false);
        }
        return playersConfig.getBoolean(path);
    }

    public void setBubbleSoundEnabled(Player player, boolean enabled) {
        String base = "players." + player.getUniqueId();
        // Only this setter stores the player's name next to the value.
        playersConfig.set(base + ".name", player.getName());
        playersConfig.set(base + ".bubble-sounds", enabled);
        save();
    }

    public void clearBubbleOverride(Player player) {
        String base = "players." + player.getUniqueId();
        // Setting null deletes the key, so isBubbleSoundEnabled falls back to the server default
        // again.
        playersConfig.set(base + ".bubble-sounds", null);
        save();
    }

    public boolean hasBubbleOverride(Player player) {
        String path = "players." + player.getUniqueId() + ".bubble-sounds";
        return playersConfig.contains(path);
    }

    /**
     * Returns false when no override exists; hasBubbleOverride tells that case apart.
     */
    public boolean getBubbleOverride(Player player) {
        String path = "players." + player.getUniqueId() + ".bubble-sounds";
        return playersConfig.getBoolean(path);
    }

    public boolean isAnimationEnabled(Player player) {
        String path = "players." + player.getUniqueId() + ".animated-logs";
        if (!playersConfig.contains(path)) {
            return plugin.getConfig().getBoolean("animated-logs", true);
        }
        return playersConfig.getBoolean(path);
    }

    public void setAnimationEnabled(Player player, boolean enabled) {
        String base = "players." + player.getUniqueId();
        playersConfig.set(base + ".animated-logs", enabled);
        save();
    }

    public void toggleAnimation(Player player) {
        // Toggles from the effective value, so a player with no entry and a server default of true
        // ends up with an explicit false.
        setAnimationEnabled(player, !isAnimationEnabled(player));
    }

    public boolean isReplantEnabled(Player player) {
        String path = "players." + player.getUniqueId() + ".auto-replant";
        if (!playersConfig.contains(path)) {
            return plugin.getConfig().getBoolean("auto-replant", true);
        }
        return playersConfig.getBoolean(path);
    }

    public void setReplantEnabled(Player player, boolean enabled) {
        String base = "players." + player.getUniqueId();
        playersConfig.set(base + ".auto-replant", enabled);
        save();
    }

    public void toggleReplant(Player player) {
        setReplantEnabled(player, !isReplantEnabled(player));
    }
}
