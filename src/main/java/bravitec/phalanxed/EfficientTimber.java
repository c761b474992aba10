/*
 * Plugin entry point: on enable it builds one instance of each service and state holder, hands
 * them to the event listeners and command handlers, and on disable flushes player settings to
 * disk. The same BlockBreakExecutor and LeafDecayState objects go to several listeners and
 * services, so a mark set through one is seen by the others. All four commands share a single
 * executor and tab completer.
 */
package bravitec.phalanxed;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class EfficientTimber extends JavaPlugin {
    private PlayerSettingsService playerSettings;
    private TreeDecaySessionService treeSessions;
    private BlockBreakExecutor breakExecutor;
    private LeafDecayState leafState;
    private PlayerPlacedLogTracker placedTracker;

    private TimberCutService timberCut;
    private LeafDecayService leafDecay;

    @Override
    public void onEnable() {
        // Runs before the services are built so the getConfig defaults read by
        // PlayerSettingsService come from the bundled config.yml when the server has none yet.
        saveDefaultConfig();

        this.playerSettings = new PlayerSettingsService(this);
        this.treeSessions = new TreeDecaySessionService();
        this.breakExecutor = new BlockBreakExecutor();
        this.leafState = new LeafDecayState();
        this.placedTracker = new PlayerPlacedLogTracker(this);

        this.timberCut = new TimberCutService(this, breakExecutor, playerSettings, leafState, placedTracker);
        this.leafDecay = new LeafDecayService(this, breakExecutor, playerSettings, leafState);

        getServer().getPluginManager().registerEvents(new TimberListener(
                this,
                timberCut,
                leafDecay,
                treeSessions,
                breakExecutor,
                leafState
        ), this);
        getServer().getPluginManager().registerEvents(new ToolDurabilityListener(breakExecutor), this);
        getServer().getPluginManager().registerEvents(new SaplingDropListener(leafState), this);
        getServer().getPluginManager().registerEvents(new SettingsGUIListener(this, playerSettings), this);
        getServer().getPluginManager().registerEvents(new PlayerPlacedLogListener(placedTracker), this);

        EtSettingsCommand commandExecutor = new EtSettingsCommand(playerSettings);
        EtCommandCompleter tabCompleter = new EtCommandCompleter();

        String[] commands = {"et_sound", "et_animation", "et_replant", "et_settings"};
        for (String cmdName : commands) {
            // getCommand returns null for a name not declared in the plugin description, so that
            // command is skipped rather than failing the whole enable.
            PluginCommand cmd = getCommand(cmdName);
            if (cmd != null) {
                cmd.setExecutor(commandExecutor);
                cmd.setTabCompleter(tabCompleter);
            }
        }

        getLogger().info("EfficientTimber enabled!");
    }

    @Override
    public void onDisable() {
        // playerSettings is still null if onEnable stopped before building it; every shown setter
        // already saves, so this is a final flush.
        if (playerSettings != null) {
            playerSettings.save();
        }
    }

    public LeafDecayState getLeafState() {
        return leafState;
    }
}
