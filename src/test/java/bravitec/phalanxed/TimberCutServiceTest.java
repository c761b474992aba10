/*
 * Covers the shape of the cut and what follows it. A spruce loses only its column, while oak,
 * jungle and azalea trees are flood-filled through their side logs. Both max-blocks and a placed
 * log stop the cut. Animated felling breaks logs one tick at a time. The axe wears for each extra
 * log, scaled down by Unbreaking, and replanting puts saplings on the base when the conditions
 * allow.
 */
package bravitec.phalanxed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.junit.jupiter.api.Test;

class TimberCutServiceTest extends PluginTest {

    @Test
    void columnTakesNoSideLogsAndStopsAtAPlacedLogAndAtMaxBlocks() {
        tree(0, 0, 5, Material.SPRUCE_LOG, Material.SPRUCE_LEAVES);
        at(1, 65, 0).setType(Material.SPRUCE_LOG);
        player.placeBlock(at(0, 67, 0), Material.SPRUCE_LOG);
        // Breaking y 64 takes logs 64 to 66 and stops at the placed log at 67. That leaves three
        // spruce logs: the placed log, the log at 68 and the side log.
        player.breakBlock(at(0, 64, 0));

        plugin.getConfig().set("max-blocks", 3);
        player.breakBlock(tree(10, 0, 4, Material.BIRCH_LOG, Material.BIRCH_LEAVES));
        server.tick(10);

        assertEquals(Material.SPRUCE_LOG, at(1, 65, 0).getType());
        assertEquals(3, count(Material.SPRUCE_LOG));
        assertEquals(Material.AIR, at(0, 66, 0).getType());
        // With max-blocks 3, three of the four birch logs break, the player's own among them, and
        // one stays.
        assertEquals(1, count(Material.BIRCH_LOG));
    }

    @Test
    void floodFillStaysAboveTheStartAndWithinFiveBlocksOfItsColumn() {
        fill(0, 63, 0, 0, 66, 0, Material.ACACIA_LOG);
        // Builds a branch off the column's top: x 1 at y 67, then x 2 to 6 at y 68.
        for (int x = 1; x <= 6; x++) at(x, 66 + Math.min(x, 2), 0).setType(Material.ACACIA_LOG);
        at(-1, 66, 0).setType(Material.ACACIA_LEAVES);

        player.breakBlock(at(0, 64, 0));
        server.tick(20);

        assertEquals(Material.ACACIA_LOG, at(0, 63, 0).getType());
        assertEquals(Material.ACACIA_LOG, at(6, 68, 0).getType());
        // Only two logs survive: the log at y 63, below the start, and the one at x 6, six blocks
        // from the column.
        assertEquals(2, count(Material.ACACIA_LOG));
    }

    @Test
    void bigOakJungleAndAzaleaAreFilledThroughTheirBranches() {
        tree(0, 0, 6, Material.OAK_LOG, Material.OAK_LEAVES);
        at(1, 70, 0).setType(Material.OAK_LOG);
        tree(20, 0, 5, Material.JUNGLE_LOG, Material.JUNGLE_LEAVES);
        at(21, 66, 1).setType(Material.JUNGLE_LOG);
        tree(40, 0, 4, Material.OAK_LOG, Material.AZALEA_LEAVES);
        at(40, 63, 0).setType(Material.ROOTED_DIRT);
        // Each of these trees has a log off its column, unlike the spruce side log that stayed in
        // the first test, and all of them must go. The azalea-leaved tree on rooted dirt is
        // replanted with an azalea.
        at(41, 66, 1).setType(Material.OAK_LOG);

        player.breakBlock(at(0, 64, 0));
        player.breakBlock(at(20, 64, 0));
        player.breakBlock(at(40, 64, 0));
        server.tick(20);

        assertEquals(0, count(Material.OAK_LOG));
        assertEquals(0, count(Material.JUNGLE_LOG));
        assertEquals(Material.AZALEA, at(40, 64, 0).getType());
    }

    @Test
    void animationBreaksLogsOutwardTickByTickAndOffBreaksAllAtOnce() {
        player.breakBlock(tree(0, 0, 6, Material.OAK_LOG, Material.OAK_LEAVES));
        // A six-log tree: the player's break removes one log at once, then one more breaks on each
        // tick.
        assertEquals(5, count(Material.OAK_LOG));
        server.tick(1);
        assertEquals(4, count(Material.OAK_LOG));
        server.tick(1);
        assertEquals(3, count(Material.OAK_LOG));

        player.performCommand("/et_animation off");
        player.breakBlock(tree(10, 0, 6, Material.BIRCH_LOG, Material.BIRCH_LEAVES));
        assertEquals(0, count(Material.BIRCH_LOG));
    }

    @Test
    void axeWearsForTheExtraLogsButNotForThePluginsOwnBreaks() {
        player.breakBlock(tree(0, 0, 5, Material.OAK_LOG, Material.OAK_LEAVES));
        server.tick(200);

        // Five points: one for the player's break and one for each of the four logs the plug-in
        // cut. The leaves that decay during the 200 ticks add nothing.
        assertEquals(5, axeDamage());
    }

    @Test
    void unbreakingDividesTheWearDownToAtLeastOne() {
        player.getInventory().getItemInMainHand().addUnsafeEnchantment(Enchantment.UNBREAKING, 3);
        player.breakBlock(tree(0, 0, 10, Material.OAK_LOG, Material.OAK_LEAVES));
        server.tick(20);
        // With Unbreaking III, the nine extra logs of a ten-log tree give 9 / 4 = 2 points, plus
        // one for the player's break.
        assertEquals(2 + 1, axeDamage());

        player.breakBlock(tree(10, 0, 2, Material.OAK_LOG, Material.OAK_LEAVES));
        server.tick(20);
        // A two-log tree has one extra log: 1 / 4 rounds down to 0 and is raised to the minimum of
        // 1, plus one for the player's break.
        assertEquals(3 + 1 + 1, axeDamage());
    }

    @Test
    void axeReachingMaxDurabilityIsRemovedWithTheBreakSound() {
        ItemStack axe = new ItemStack(Material.GOLDEN_AXE);
        Damageable meta = (Damageable) axe.getItemMeta();
        meta.setDamage(28);
        axe.setItemMeta(meta);
        player.getInventory().setItemInMainHand(axe);

        // 28 plus the five points this five-log tree costs reaches the golden axe's maximum, so
        // the axe is gone before any tick.
        player.breakBlock(tree(0, 0, 5, Material.OAK_LOG, Material.OAK_LEAVES));

        assertEquals(Material.AIR, player.getInventory().getItemInMainHand().getType());
        assertTrue(said("sound ENTITY_ITEM_BREAK"));
    }

    @Test
    void replantsTheSaplingAtTheBaseAndWithholdsThatManySaplingDrops() {
        player.breakBlock(tree(0, 0, 5, Material.OAK_LOG, Material.OAK_LEAVES));
        server.tick(200);

        assertEquals(Material.OAK_SAPLING, at(0, 64, 0).getType());
        assertTrue(said("sound BLOCK_GRASS_PLACE at 0.0 64.0 0.0"));
        // Each of the 73 leaves yields one sapling drop here, and one is withheld for the sapling
        // planted at the base.
        assertEquals(5 * 5 * 3 - 2 - 1, drops(Material.OAK_SAPLING));
    }

    @Test
    void replantIsRefusedOnStoneAndBelowThreeLogs() {
        tree(0, 0, 5, Material.OAK_LOG, Material.OAK_LEAVES);
        at(0, 63, 0).setType(Material.STONE);
        player.breakBlock(at(0, 64, 0));
        player.breakBlock(tree(10, 0, 2, Material.OAK_LOG, Material.OAK_LEAVES));
        server.tick(200);

        assertEquals(Material.AIR, at(0, 64, 0).getType());
        assertEquals(Material.AIR, at(10, 64, 0).getType());
        // Neither base is replanted, so both trees' sapling drops come through in full. The
        // two-log tree also has 73 leaves, because its leaf box spans y 64 to 66 and its two logs
        // replace two of them.
        assertEquals(2 * (5 * 5 * 3 - 2), drops(Material.OAK_SAPLING));
    }

    @Test
    void twoByTwoBaseGetsFourSaplings() {
        for (int x = 0; x <= 1; x++)
            for (int z = 0; z <= 1; z++) tree(x, z, 5, Material.DARK_OAK_LOG, Material.DARK_OAK_LEAVES);
        player.breakBlock(at(0, 64, 0));
        server.tick(200);

        assertEquals(4, count(Material.DARK_OAK_SAPLING));
    }

    @Test
    void cancelledSaplingPlacementIsUndone() {
        // Registers a listener that cancels every place event, so the replant must remove its
        // sapling again rather than leave it.
        server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onPlace(BlockPlaceEvent event) {
                event.setCancelled(true);
            }
        }, plugin);
        player.breakBlock(tree(0, 0, 5, Material.OAK_LOG, Material.OAK_LEAVES));
        server.tick(200);

        assertNotEquals(Material.OAK_SAPLING, at(0, 64, 0).getType());
        assertEquals(0, count(Material.OAK_SAPLING));
    }
}
