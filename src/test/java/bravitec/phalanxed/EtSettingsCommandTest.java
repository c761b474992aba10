/*
 * Drives the four commands as the player and loads players.yml from disk after each one, so every
 * check sees what was saved, not what is held in memory. Choices are stored under
 * players.<uuid>.<key>. The sound command stores a boolean that "default" removes, while animation
 * and replant either toggle or take a word.
 */
package bravitec.phalanxed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class EtSettingsCommandTest extends PluginTest {

    YamlConfiguration players() {
        return YamlConfiguration.loadConfiguration(new File(dir, "plugins/EfficientTimber/players.yml"));
    }

    String path(String key) {
        return "players." + player.getUniqueId() + "." + key;
    }

    @Test
    void soundBubbleIsStoredAndDefaultRemovesTheChoice() {
        player.performCommand("/et_sound bubble");
        assertTrue(players().getBoolean(path("bubble-sounds")));
        assertTrue(said("chat §aLeaf decay sound set to §fbubble/pop§a."));

        player.performCommand("/et_sound default");
        assertFalse(players().contains(path("bubble-sounds")));
        assertTrue(said("chat §aLeaf decay sound reset to default."));
    }

    @Test
    void soundWithoutAWordPrintsTheUsageAndAnUnknownWordDoesNothing() {
        player.performCommand("/et_sound");
        assertEquals("chat §cUse: /et_sound <bubble|default> or /et_settings", server.getLines().get(server.getLines().size() - 1));

        int lines = server.getLines().size();
        // An unknown word neither replies nor saves: the output line count and the file stay as
        // they were.
        player.performCommand("/et_sound loud");
        assertEquals(lines, server.getLines().size());
        assertFalse(players().contains(path("bubble-sounds")));
    }

    @Test
    void animationAndReplantFlipWithoutAWordAndTakeOnOrAnyOtherWordAsOff() {
        // With no word the command flips the current value, which starts on, so the first reply is
        // OFF.
        player.performCommand("/et_animation");
        assertTrue(said("chat §aTimber animation is now §c§lOFF§a."));
        player.performCommand("/et_animation on");
        assertTrue(said("chat §aTimber animation is now §a§lON§a."));
        assertTrue(players().getBoolean(path("animated-logs")));

        // Any word but on, here yes, is taken as off. Passing true as the default to getBoolean
        // shows that false was really stored, not that the key is missing.
        player.performCommand("/et_replant yes");
        assertTrue(said("chat §aAuto-replant is now §c§lOFF§a."));
        assertFalse(players().getBoolean(path("auto-replant"), true));
    }

    @Test
    void aCommandFromTheConsoleIsIgnored() {
        List<String> replies = new ArrayList<>();
        // replies::add makes a sender that only collects messages. Each command still reports
        // itself handled, yet replies nothing and writes no players section.
        for (String command : List.of("et_sound bubble", "et_animation off", "et_replant", "et_settings")) {
            assertTrue(server.dispatchCommand(replies::add, command));
        }
        assertEquals(List.of(), replies);
        assertFalse(players().contains("players"));
    }
}
