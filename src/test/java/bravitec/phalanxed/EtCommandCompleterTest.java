/*
 * Runs tab completion through the server for each command. The capital D still finds "default"
 * because the typed word is lowercased. et_settings offers nothing, and a second argument gets no
 * suggestions.
 */
package bravitec.phalanxed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class EtCommandCompleterTest extends PluginTest {

    @Test
    void offersEachCommandsWordsFilteredByWhatIsTyped() {
        assertEquals(List.of("bubble", "default"), server.tabComplete(player, "/et_sound "));
        assertEquals(List.of("default"), server.tabComplete(player, "/et_sound D"));
        assertEquals(List.of("on", "off"), server.tabComplete(player, "/et_animation o"));
        assertEquals(List.of("off"), server.tabComplete(player, "/et_replant of"));
        assertEquals(List.of(), server.tabComplete(player, "/et_settings "));
        assertEquals(List.of(), server.tabComplete(player, "/et_replant on "));
    }
}
