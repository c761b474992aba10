/*
 * Checks what enabling and disabling the plug-in leave behind: the bundled config.yml copied byte
 * for byte, a players.yml, five listeners, and four commands that share one executor and one tab
 * completer. The last step shows that disabling writes players.yml, because the file is deleted
 * first and must be back after server.stop.
 */
package bravitec.phalanxed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.command.PluginCommand;
import org.junit.jupiter.api.Test;

class EfficientTimberTest extends PluginTest {

    @Test
    void enableWritesTheFilesAndWiresListenersAndCommandsAndDisableSavesPlayers() throws Exception {
        File folder = new File(dir, "plugins/EfficientTimber");
        try (InputStream defaults = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            assertEquals(new String(defaults.readAllBytes()), Files.readString(new File(folder, "config.yml").toPath()));
        }
        File players = new File(folder, "players.yml");
        assertTrue(players.isFile());
        // This counts every listener the server holds, so adding or removing a listener anywhere
        // in the plug-in changes the expected number.
        assertEquals(5, server.getPluginManager().getListeners().size());
        for (String name : List.of("et_sound", "et_animation", "et_replant", "et_settings")) {
            PluginCommand command = server.getCommand(name);
            assertInstanceOf(EtSettingsCommand.class, command.getExecutor());
            assertInstanceOf(EtCommandCompleter.class, command.getTabCompleter());
        }
        assertTrue(said("[EfficientTimber] EfficientTimber enabled!"));

        assertTrue(players.delete());
        server.stop();
        assertTrue(players.isFile());
    }
}
