// Stand-in for the game's server itself: one world, one player, a tick scheduler, events, commands
// and plug-ins loaded through their plugin.yml. It prints and records what the player would see.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public final class Server {
    private static final class Task implements BukkitTask {
        private final Runnable runnable;
        private final long period;
        private long nextTick;
        private boolean cancelled;

        private Task(Runnable runnable, long nextTick, long period) {
            this.runnable = runnable;
            this.nextTick = nextTick;
            this.period = period;
        }

        @Override public void cancel() { cancelled = true; }
        @Override public boolean isCancelled() { return cancelled; }
    }

    private final File pluginsFolder;
    private final PrintStream out;
    private final List<String> lines = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final List<Task> tasks = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final World world = new World(this);
    private final Player player;
    private int currentTick;

    /** A server whose plug-ins keep their data under folder/plugins, with one player of that name. */
    public Server(File folder, String playerName, PrintStream out) {
        this.pluginsFolder = new File(folder, "plugins");
        this.out = out;
        this.player = new Player(this, playerName);
        Bukkit.setServer(this);
    }

    public World getWorld() { return world; }
    public Player getPlayer() { return player; }
    public PluginManager getPluginManager() { return pluginManager; }
    public int getCurrentTick() { return currentTick; }
    public PluginCommand getCommand(String name) { return commands.get(name); }

    /** Everything printed so far: chat, sounds, particles, menus and log lines. */
    public List<String> getLines() { return lines; }

    public void say(String line) {
        lines.add(line);
        out.println(line);
    }

    public JavaPlugin loadPlugin(File jar) throws Exception {
        return loadPlugin(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
    }

    /** Reads plugin.yml from the loader, builds the main class and enables it. */
    public JavaPlugin loadPlugin(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        plugin.init(this, name, new File(pluginsFolder, name));
        if (description.get("commands") instanceof Map<?, ?> declared) {
            for (Object command : declared.keySet()) commands.put((String) command, new PluginCommand((String) command, plugin));
        }
        plugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    public void stop() {
        plugins.forEach(JavaPlugin::onDisable);
        plugins.clear();
    }

    public BukkitTask schedule(Runnable runnable, long delay, long period) {
        Task task = new Task(runnable, currentTick + Math.max(1L, delay), period);
        tasks.add(task);
        return task;
    }

    /** Advances the server by the given number of ticks, running what falls due in the order scheduled. */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            currentTick++;
            for (Task task : List.copyOf(tasks)) {
                if (task.cancelled || task.nextTick > currentTick) continue;
                if (task.period > 0) task.nextTick += task.period; else task.cancelled = true;
                task.runnable.run();
            }
            tasks.removeIf(Task::isCancelled);
        }
    }

    /** Runs "/name args" as the sender typed it. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ");
        PluginCommand command = commands.get(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return false;
        }
        return command.getExecutor() != null
                && command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The words offered for "/name partial", the last word being the one typed so far. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = commands.get(words[0]);
        if (command == null || command.getTabCompleter() == null || words.length < 2) return List.of();
        return command.getTabCompleter().onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
}
