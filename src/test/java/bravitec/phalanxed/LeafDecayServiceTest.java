/*
 * Fells trees with the player's axe and ticks the server to check leaf decay. Leaves break
 * gradually over many ticks rather than all at once. Leaves of another standing tree and a leaf
 * the player placed survive. Leaves the wave missed are swept later unless break-floating-leaves
 * is false. Particles and sound vary with leaf type, biome and the player's sound choice.
 */
package bravitec.phalanxed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.block.Biome;
import org.junit.jupiter.api.Test;

class LeafDecayServiceTest extends PluginTest {

    @Test
    void theTreesLeavesBreakInASpreadingWaveWithParticlesAndSound() {
        player.breakBlock(tree(0, 0, 5, Material.OAK_LOG, Material.OAK_LEAVES));
        // After 14 ticks some but not all of the 73 leaves remain. tree() fills 5 x 5 x 3 = 75
        // blocks with leaves, and its top two logs replace two of them.
        server.tick(14);
        int left = count(Material.OAK_LEAVES);
        assertTrue(left > 0 && left < 73, "left " + left);

        server.tick(200);
        assertEquals(0, count(Material.OAK_LEAVES));
        // Block (2, 67, 2), a corner leaf of the five-log tree, is reported at its centre, 2.5
        // 67.5 2.5.
        assertTrue(said("particle TINTED_LEAVES at 2.5 67.5 2.5 count 6 data 120,181,50"));
        assertTrue(said("particle BLOCK at 2.5 67.5 2.5 count 2 data OAK_LEAVES"));
        assertTrue(said("sound BLOCK_CHERRY_LEAVES_BREAK at"));
    }

    @Test
    void leavesOfAnotherStandingTreeAndPersistentLeavesStay() {
        tree(0, 0, 5, Material.OAK_LOG, Material.OAK_LEAVES);
        tree(5, 0, 5, Material.OAK_LOG, Material.OAK_LEAVES);
        // Replaces the existing corner leaf with one the player places, which is the leaf this
        // test expects to stay.
        player.placeBlock(at(-2, 69, -2), Material.OAK_LEAVES);

        player.breakBlock(at(0, 64, 0));
        server.tick(300);

        assertEquals(Material.AIR, at(-2, 67, 0).getType());
        assertEquals(Material.OAK_LEAVES, at(-2, 69, -2).getType());
        int standing = 0;
        for (int x = 3; x <= 7; x++)
            for (int y = 67; y <= 69; y++)
                for (int z = -2; z <= 2; z++) if (at(x, y, z).getType() == Material.OAK_LEAVES) standing++;
        // The second tree's leaves span x 3 to 7, touching but not overlapping the first tree's -2
        // to 2, and all 73 of them must remain.
        assertEquals(5 * 5 * 3 - 2, standing);
    }

    /** A three-log tree whose seven leaves all lie within 4 blocks of a lone log, so no wave takes them. */
    void smallTreeBesideALog(int x) {
        at(x, 63, 0).setType(Material.DIRT);
        fill(x - 1, 66, 0, x + 1, 66, 0, Material.OAK_LEAVES);
        fill(x, 66, -1, x, 67, 1, Material.OAK_LEAVES);
        // The two leaf fills share (x, 66, 0), so together they make eight leaves. The column's
        // top log then replaces that shared block, leaving the seven leaves the test counts.
        fill(x, 64, 0, x, 66, 0, Material.OAK_LOG);
        at(x + 3, 66, 0).setType(Material.OAK_LOG);
        player.breakBlock(at(x, 64, 0));
    }

    @Test
    void cleanupPulsesBreakTheLeavesTheWaveLeftUnlessTurnedOff() {
        smallTreeBesideALog(0);
        server.tick(200);
        assertEquals(0, count(Material.OAK_LEAVES));

        plugin.getConfig().set("break-floating-leaves", false);
        smallTreeBesideALog(20);
        server.tick(200);
        // count is world-wide and the first tree left no leaves, so these 7 are all of the second
        // tree's leaves.
        assertEquals(7, count(Material.OAK_LEAVES));
    }

    @Test
    void particlesFollowLeafTypeAndBiomeAndTheSoundFollowsThePlayersChoice() {
        world.setBiome(new Biome("savanna"));
        player.breakBlock(tree(0, 0, 5, Material.OAK_LOG, Material.OAK_LEAVES));
        player.breakBlock(tree(20, 0, 5, Material.CHERRY_LOG, Material.CHERRY_LEAVES));
        server.tick(200);
        assertTrue(said("data 173,166,55"));
        assertFalse(said("data 120,181,50"));
        assertTrue(said("particle CHERRY_LEAVES"));
        assertFalse(said("sound ENTITY_ITEM_PICKUP"));

        player.performCommand("/et_sound bubble");
        player.breakBlock(tree(40, 0, 5, Material.OAK_LOG, Material.OAK_LEAVES));
        server.tick(200);
        assertTrue(said("sound ENTITY_ITEM_PICKUP at"));
    }
}
