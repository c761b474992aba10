package bravitec.phalanxed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

/**
 * A stored choice, here replant off, still applies after a restart. A player with no stored choice
 * follows the config: with animated-logs false the whole tree is gone right after the break, and
 * toggling then turns animation on.
 */
class PlayerSettingsServiceTest extends PluginTest {

    @Test
    void aChoiceSurvivesARestart() throws Exception {
        player.performCommand("/et_replant off");
        restartServer();

        player.breakBlock(tree(0, 0, 5, Material.OAK_LOG, Material.OAK_LEAVES));
        server.tick(200);
        assertEquals(Material.AIR, at(0, 64, 0).getType());
    }

    @Test
    void aPlayerWithNoChoiceGetsTheConfigValue() {
        plugin.getConfig().set("animated-logs", false);
        player.breakBlock(tree(0, 0, 5, Material.OAK_LOG, Material.OAK_LEAVES));
        assertEquals(0, count(Material.OAK_LOG));

        player.performCommand("/et_animation");
        assertTrue(said("chat §aTimber animation is now §a§lON§a."));
    }
}
