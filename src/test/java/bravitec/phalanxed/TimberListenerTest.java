/*
 * Checks when breaking a log fells the tree, and how breaking a leaf acts inside and outside a
 * felling session.
 */
package bravitec.phalanxed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class TimberListenerTest extends PluginTest {

    @Test
    void breakingTheBottomLogFellsTheWholeTreeAndDropsEveryLog() {
        Block start = tree(0, 0, 5, Material.OAK_LOG, Material.OAK_LEAVES);

        assertTrue(player.breakBlock(start));
        server.tick(10);

        assertEquals(0, count(Material.OAK_LOG));
        // Every log of the five-log tree ends up as a drop: the player's own and the four the
        // plug-in broke.
        assertEquals(5, drops(Material.OAK_LOG));
    }

    @Test
    void eachRefusalLeavesTheRestOfTheTreeStanding() {
        plugin.getConfig().set("allowed-trees", List.of("SPRUCE_LOG"));
        player.breakBlock(tree(0, 0, 4, Material.OAK_LOG, Material.OAK_LEAVES));
        plugin.getConfig().set("allowed-trees", List.of("OAK_LOG"));

        player.getInventory().setItemInMainHand(new ItemStack(Material.AIR));
        player.breakBlock(tree(10, 0, 4, Material.OAK_LOG, Material.OAK_LEAVES));
        player.getInventory().setItemInMainHand(new ItemStack(Material.IRON_AXE));

        player.setSneaking(true);
        player.breakBlock(tree(20, 0, 4, Material.OAK_LOG, Material.OAK_LEAVES));
        player.setSneaking(false);

        fill(30, 64, 0, 30, 67, 0, Material.OAK_LOG);
        player.breakBlock(at(30, 64, 0));

        Block placed = tree(40, 0, 4, Material.OAK_LOG, Material.OAK_LEAVES);
        player.placeBlock(placed, Material.OAK_LOG);
        player.breakBlock(placed);

        server.tick(20);
        // Each refusal still lets the player's own log break, so each of the five four-log trees
        // keeps three logs: 5 x 3 = 15. The refusals are: oak not in allowed-trees, an empty hand,
        // sneaking, a column without leaves, and a start log the player placed.
        assertEquals(15, count(Material.OAK_LOG));
    }

    @Test
    void leafBreakClearsFloatingLeavesOnlyWithinASession() {
        fill(20, 70, 0, 22, 70, 2, Material.OAK_LEAVES);
        player.breakBlock(at(20, 70, 0));
        server.tick(20);
        // Outside a session a leaf break is an ordinary break, so only that one of the nine leaves
        // goes.
        assertEquals(8, count(Material.OAK_LEAVES));

        player.breakBlock(tree(0, 0, 4, Material.OAK_LOG, Material.OAK_LEAVES));
        server.tick(200);
        player.breakBlock(at(21, 70, 1));
        server.tick(40);
        // Inside the session the leaf break clears the other floating leaves too. With the tree's
        // leaves also gone, the world count is zero.
        assertEquals(0, count(Material.OAK_LEAVES));
    }

    @Test
    void withoutFloatingCleanupALeafBreakInASessionBreaksNothingMore() {
        plugin.getConfig().set("break-floating-leaves", false);
        fill(20, 70, 0, 22, 70, 2, Material.OAK_LEAVES);
        player.breakBlock(tree(0, 0, 4, Material.OAK_LOG, Material.OAK_LEAVES));
        server.tick(10);

        player.breakBlock(at(20, 70, 0));
        server.tick(40);
        // Eight is the nine floating leaves less the one broken, so with cleanup off nothing more
        // went.
        assertEquals(8, count(Material.OAK_LEAVES));
    }
}
