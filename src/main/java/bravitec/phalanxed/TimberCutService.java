/*
 * Decides which logs of a tree a player's break should take, and breaks them. cutTree rejects
 * non-logs and player-placed logs, then chooses a straight upward scan or a bounded flood fill
 * based on wood type and tree shape. It requires leaves touching the result and may prepare a
 * sapling replant, then hands the set to executeCut, which breaks every log except the start block
 * either at once or in a growing sphere over ticks. The returned set and last log let the caller
 * charge axe damage through applyAxeDamage and drive leaf handling. placedTracker is consulted
 * while collecting and is told of each break.
 */
package bravitec.phalanxed;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.Tag;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

public final class TimberCutService {

    /**
     * Logs chosen by a cut, including the start block, and the last log added while collecting
     * them; the set is empty and the last log null when no cut happens.
     */
    public record TimberCutResult(Set<Block> brokenLogs, Block lastBrokenLog) {
    }

    private final EfficientTimber plugin;
    private final BlockBreakExecutor breakExecutor;
    private final PlayerSettingsService settings;
    private final LeafDecayState leafState;
    private final PlayerPlacedLogTracker placedTracker;

    /**
     * Wood types that always go through the flood fill instead of the straight upward scan.
     */
    private final Set<Material> complexLogs = Set.of(
        Material.ACACIA_LOG, Material.CHERRY_LOG, Material.MANGROVE_LOG,
        Material.PALE_OAK_LOG, Material.DARK_OAK_LOG
    );

    public TimberCutService(EfficientTimber plugin, BlockBreakExecutor breakExecutor, PlayerSettingsService settings, LeafDecayState leafState, PlayerPlacedLogTracker placedTracker) {
        this.plugin = plugin;
        this.breakExecutor = breakExecutor;
        this.settings = settings;
        this.leafState = leafState;
        this.placedTracker = placedTracker;
    }

    /**
     * Returns the chosen logs without breaking the start block itself; the other logs are broken
     * by executeCut, possibly over later ticks. An empty result with a null last log means nothing
     * beyond the player's own break happens.
     */
    public TimberCutResult cutTree(Block startBlock, Player player, boolean isAzalea) {
        Set<Block> brokenLogs = new HashSet<>();
        // One-element array so the collecting helpers can report the last log they added; it keeps
        // startBlock if they add nothing else.
        Block[] lastBrokenHolder = {startBlock};
        Material type = startBlock.getType();

        if (!Tag.LOGS.isTagged(type)) {
            return new TimberCutResult(brokenLogs, null);
        }

        if (placedTracker.isPlayerPlaced(startBlock)) {
            return new TimberCutResult(brokenLogs, null);
        }

        // Oak goes to the flood fill only when isBigOak finds branches and leaves; azalea trees
        // are flagged by the caller and are always flood filled.
        boolean isComplexOak = type == Material.OAK_LOG && !isAzalea && isBigOak(startBlock);
        boolean isJungle = isJungleTree(startBlock);

        if (isAzalea || complexLogs.contains(type) || isComplexOak || isJungle) {
            cutComplex(startBlock, player, brokenLogs, lastBrokenHolder);
        } else {
            cutVertical(startBlock, player, brokenLogs, lastBrokenHolder);
        }

        // A log set with no leaves beside any of its logs is not treated as a tree; nothing has
        // been broken yet, so returning empty here cancels the whole cut.
        if (!hasAttachedLeaves(brokenLogs)) {
            return new TimberCutResult(new HashSet<>(), null);
        }

        Runnable replanterTask = null;
        if (settings.isReplantEnabled(player)) {
            Material sapling = getSaplingForLog(type, isAzalea);
            // Replanting needs a known sapling and at least three logs.
            if (sapling != null && brokenLogs.size() >= 3) {
                // The lowest Y among the logs marks the trunk base, and every log at that Y counts
                // as a base log.
                int minY = startBlock.getY();
                for (Block b : brokenLogs) {
                    if (b.getY() < minY) minY = b.getY();
                }

                List<Block> baseLogs = new ArrayList<>();
                for (Block b : brokenLogs) {
                    if (b.getY() == minY) baseLogs.add(b);
                }

                // Every base log must stand on one of the soils accepted by isValidSoil, or no
                // sapling is planted.
                boolean validSoil = true;
                for (Block b : baseLogs) {
                    if (!isValidSoil(b.getRelative(BlockFace.DOWN).getType())) {
                        validSoil = false;
                        break;
                    }
                }

                if (validSoil) {
                    boolean is2x2 = false;
                    Block topLeft = baseLogs.get(0);

                    // Four base logs form a 2x2 trunk only if all fit in the square that starts at
                    // their smallest X and Z. For example, (10,64,20), (11,64,20), (10,64,21) and
                    // (11,64,21) give minX 10, minZ 20, four matches and the corner (10,64,20).
                    // Because the logs are distinct blocks on one Y, four matches means the square
                    // is full.
                    if (baseLogs.size() == 4) {
                        int minX = baseLogs.get(0).getX(), minZ = baseLogs.get(0).getZ();
                        for (Block b : baseLogs) {
                            if (b.getX() < minX) minX = b.getX();
                            if (b.getZ() < minZ) minZ = b.getZ();
                        }
                        int match = 0;
                        for (Block b : baseLogs) {
                            if ((b.getX() == minX || b.getX() == minX + 1) && (b.getZ() == minZ || b.getZ() == minZ + 1)) {
                                match++;
                            }
                        }
                        if (match == 4) {
                            is2x2 = true;
                            topLeft = startBlock.getWorld().getBlockAt(minX, minY, minZ);
                        }
                    }

                    if (is2x2) {
                        Block finalTopLeft = topLeft;
                        // The debt is recorded now, before the task plants anything, with one
                        // sapling for each cell of the square.
                        leafState.addSaplingDebt(player.getUniqueId(), sapling, 4);
                        replanterTask = () -> {
                            for (int x = 0; x <= 1; x++) {
                                for (int z = 0; z <= 1; z++) {
                                    placeSaplingSafely(finalTopLeft.getRelative(x, 0, z), sapling, player);
                                }
                            }
                            finalTopLeft.getWorld().playSound(finalTopLeft.getLocation(), Sound.BLOCK_GRASS_PLACE, 1.0f, 1.0f);
                        };
                    } else if (baseLogs.size() == 1) {
                        Block singleBase = baseLogs.get(0);
                        leafState.addSaplingDebt(player.getUniqueId(), sapling, 1);
                        replanterTask = () -> {
                            placeSaplingSafely(singleBase, sapling, player);
                            singleBase.getWorld().playSound(singleBase.getLocation(), Sound.BLOCK_GRASS_PLACE, 1.0f, 1.0f);
                        };
                    }
                }
            }
        }

        executeCut(brokenLogs, startBlock, player, replanterTask);

        return new TimberCutResult(brokenLogs, lastBrokenHolder[0]);
    }

    /**
     * Breaks every log except startBlock, then runs onComplete. With nothing to animate it runs
     * two ticks later; when animated it runs in the same tick as the last break.
     */
    private void executeCut(Set<Block> logs, Block startBlock, Player player, Runnable onComplete) {
        Set<Block> toBreak = new HashSet<>(logs);
        toBreak.remove(startBlock); // El bloque inicial lo rompe el propio evento del jugador

        if (toBreak.isEmpty()) {
            if (onComplete != null) {
                new BukkitRunnable() { public void run() { onComplete.run(); } }.runTaskLater(plugin, 2L);
            }
            return;
        }

        // Without animation, all logs break within this call and each is reported to
        // placedTracker.
        if (!settings.isAnimationEnabled(player)) {
            for (Block b : toBreak) {
                breakExecutor.breakBlockSecurely(b, player);
                placedTracker.markBroken(b);
            }
            if (onComplete != null) {
                new BukkitRunnable() { public void run() { onComplete.run(); } }.runTaskLater(plugin, 2L);
            }
            return;
        }

        // Sorting by squared distance from the start block's centre lets the timer stop at the
        // first log outside the current radius.
        List<Block> sorted = new ArrayList<>(toBreak);
        double cx = startBlock.getX() + 0.5, cy = startBlock.getY() + 0.5, cz = startBlock.getZ() + 0.5;
        sorted.sort(Comparator.comparingDouble(b -> {
            double dx = b.getX() + 0.5 - cx, dy = b.getY() + 0.5 - cy, dz = b.getZ() + 0.5 - cz;
            return dx * dx + dy * dy + dz * dz;
        }));

        // The break radius grows by this many blocks per tick. Tick 1 reaches 1.25, so face
        // neighbours at distance 1 break. Tick 2 reaches 2.5, which covers a diagonal at about
        // 1.41 and a log two above at 2.
        double speed = 1.25;

        new BukkitRunnable() {
            int index = 0;
            long tick = 1L;

            @Override
            public void run() {
                double radius = tick * speed;
                double radiusSq = radius * radius;

                // Breaks, in sorted order, every log now inside the sphere; several logs can go in
                // one tick.
                while (index < sorted.size()) {
                    Block b = sorted.get(index);
                    double dx = b.getX() + 0.5 - cx, dy = b.getY() + 0.5 - cy, dz = b.getZ() + 0.5 - cz;
                    if ((dx * dx + dy * dy + dz * dz) <= radiusSq) {
                        breakExecutor.breakBlockSecurely(b, player);
                        placedTracker.markBroken(b);
                        index++;
                    } else {
                        break;
                    }
                }

                tick++;
                // The task cancels itself once the last log is broken, so it repeats every tick
                // until then.
                if (index >= sorted.size()) {
                    cancel();
                    if (onComplete != null) onComplete.run();
                }
            }
        }.runTaskTimer(plugin, 1L, 1L);
    }

    /**
     * Collects startBlock and each block straight above it of the same material. It stops at a
     * different block, at a player-placed log, or after max-blocks logs (default 1000).
     */
    private void cutVertical(Block startBlock, Player player, Set<Block> brokenLogs, Block[] lastBrokenHolder) {
        int max = plugin.getConfig().getInt("max-blocks", 1000);
        brokenLogs.add(startBlock);
        lastBrokenHolder[0] = startBlock;

        Block current = startBlock.getRelative(BlockFace.UP);
        while (current.getType() == startBlock.getType()
                && brokenLogs.size() < max
                && !placedTracker.isPlayerPlaced(current)) {
            brokenLogs.add(current);
            lastBrokenHolder[0] = current;
            current = current.getRelative(BlockFace.UP);
        }
    }

    /**
     * Breadth-first search from startBlock over blocks of the same material, limited by
     * max-blocks; addSafeNeighbors restricts which blocks may enter the queue.
     */
    private void cutComplex(Block startBlock, Player player, Set<Block> brokenLogs, Block[] lastBrokenHolder) {
        Material targetType = startBlock.getType();
        int max = plugin.getConfig().getInt("max-blocks", 1000);
        Queue<Block> toCheck = new ArrayDeque<>();

        brokenLogs.add(startBlock);
        lastBrokenHolder[0] = startBlock;
        addSafeNeighbors(startBlock, startBlock, toCheck, brokenLogs, targetType);

        while (!toCheck.isEmpty() && brokenLogs.size() < max) {
            Block current = toCheck.poll();

            // A block can be queued more than once before it is visited, so duplicates and blocks
            // whose type has changed are skipped here.
            if (brokenLogs.contains(current) || current.getType() != targetType) continue;
            if (placedTracker.isPlayerPlaced(current)) continue;

            brokenLogs.add(current);
            lastBrokenHolder[0] = current;
            addSafeNeighbors(startBlock, current, toCheck, brokenLogs, targetType);
        }
    }

    /**
     * Queues same-material neighbours in a cube around currentBlock. The radius is 1, or 2 for oak
     * more than three blocks above the trunk base. Only blocks at or above the start block's Y and
     * within 5 blocks of it on X and Z qualify; for example, a start at X 100 admits X 95 to 105.
     */
    private void addSafeNeighbors(Block startBlock, Block currentBlock, Queue<Block> queue, Set<Block> visited, Material target) {
        int originX = startBlock.getX();
        int originZ = startBlock.getZ();
        // The base is found by walking down from startBlock, so it lies below the start when the
        // cut begins mid-trunk.
        int baseY = findTrueBaseY(startBlock);
        int relativeY = currentBlock.getY() - baseY;

        int radius = 1;
        if (target == Material.OAK_LOG && relativeY > 3) {
            radius = 2; // Radio mayor en la copa del roble para alcanzar sus ramas
        }

        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    if (x == 0 && y == 0 && z == 0) continue;

                    Block neighbor = currentBlock.getRelative(x, y, z);

                    // Escudo Protector: Prohibido romper algo que no sea MADERA o que esté más abajo de tu corte inicial
                    if (neighbor.getY() >= startBlock.getY() && Math.abs(neighbor.getX() - originX) <= 5 && Math.abs(neighbor.getZ() - originZ) <= 5) {
                        if (!visited.contains(neighbor) && neighbor.getType() == target) {
                            queue.add(neighbor);
                        }
                    }
                }
            }
        }
    }

    /**
     * Charges the held item for the extra logs only. The charge is reduced by Unbreaking but never
     * drops below 1, and the item is replaced with air once damage would reach its maximum.
     */
    public void applyAxeDamage(Player player, ItemStack hand, int blocksBroken) {
        // MATEMÁTICA DE DURABILIDAD:
        // El bloque inicial ya lo rompe el jugador de forma normal; se descuenta ese -1 para que lo que reste sean SOLO los troncos extra.
        if (blocksBroken <= 1) return;

        if (hand == null || hand.getType().isAir()) return;

        ItemMeta meta = hand.getItemMeta();
        if (meta instanceof Damageable damageable) {
            int currentDamage = damageable.getDamage();
            int maxDurability = hand.getType().getMaxDurability();

            int addedDamage = blocksBroken - 1;

            if (hand.containsEnchantment(Enchantment.UNBREAKING)) {
                int level = hand.getEnchantmentLevel(Enchantment.UNBREAKING);
                // Example: 9 logs give 8 extra, and Unbreaking III divides by 4 for 2 damage. With
                // 2 logs and Unbreaking III, 1 / 4 truncates to 0 and is then raised to 1.
                addedDamage = (int) (addedDamage / (level + 1.0));
            }

            if (addedDamage < 1) addedDamage = 1;

            int newDamage = currentDamage + addedDamage;

            // Reaching max durability removes the item from the main hand and plays the break
            // sound instead of writing the damage.
            if (newDamage >= maxDurability) {
                player.getInventory().setItemInMainHand(new ItemStack(Material.AIR));
                player.playSound(player.getLocation(), Sound.ENTITY_ITEM_BREAK, 1.0f, 1.0f);
            } else {
                damageable.setDamage(newDamage);
                hand.setItemMeta(meta);
            }
        }
    }

    /**
     * Walks down while the block below has startBlock's material and returns the lowest such Y.
     */
    private int findTrueBaseY(Block startBlock) {
        Block current = startBlock;
        while (current.getRelative(BlockFace.DOWN).getType() == startBlock.getType()) {
            current = current.getRelative(BlockFace.DOWN);
        }
        return current.getY();
    }

    /**
     * Flood fills oak logs from startBlock, visiting at most 150, and reports a big oak as soon as
     * it has seen both a log off the start column and oak leaves within the search cube. The
     * radius widens from 1 to 2 above three blocks over the base. Logs must lie within 5 blocks of
     * the start on X and Z, while leaves count at any offset inside the cube.
     */
    private boolean isBigOak(Block startBlock) {
        if (startBlock.getType() != Material.OAK_LOG) return false;

        int originX = startBlock.getX();
        int originZ = startBlock.getZ();
        int baseY = findTrueBaseY(startBlock);

        Set<Block> visited = new HashSet<>();
        Queue<Block> queue = new ArrayDeque<>();
        visited.add(startBlock);
        queue.add(startBlock);

        int safetyLimit = 150;
        boolean hasBranches = false;
        boolean hasLeaves = false;

        while (!queue.isEmpty() && visited.size() < safetyLimit) {
            Block current = queue.poll();

            if (current.getX() != originX || current.getZ() != originZ) hasBranches = true;

            int relativeY = current.getY() - baseY;
            int radius = relativeY <= 3 ? 1 : 2;

            for (int x = -radius; x <= radius; x++) {
                for (int y = -radius; y <= radius; y++) {
                    for (int z = -radius; z <= radius; z++) {
                        if (x == 0 && y == 0 && z == 0) continue;
                        Block neighbor = current.getRelative(x, y, z);

                        if (neighbor.getType() == Material.OAK_LEAVES) {
                            hasLeaves = true;
                        } else if (Math.abs(neighbor.getX() - originX) <= 5 && Math.abs(neighbor.getZ() - originZ) <= 5) {
                            if (neighbor.getType() == Material.OAK_LOG && visited.add(neighbor)) {
                                queue.add(neighbor);
                            }
                        }
                    }
                }
            }
            // Checked after each node, so the search can end early.
            if (hasBranches && hasLeaves) return true;
        }

        return false;
    }

    /**
     * Climbs the jungle-log column from startBlock, up to 40 blocks. It returns true on finding
     * jungle leaves in the 3x3 area at any level it visits or one level above.
     */
    private boolean isJungleTree(Block startBlock) {
        if (startBlock.getType() != Material.JUNGLE_LOG) return false;

        int maxScan = 40;
        int scanned = 0;
        Block current = startBlock;

        while (current.getType() == Material.JUNGLE_LOG && scanned < maxScan) {
            for (int x = -1; x <= 1; x++) {
                for (int y = 0; y <= 1; y++) {
                    for (int z = -1; z <= 1; z++) {
                        if (current.getRelative(x, y, z).getType() == Material.JUNGLE_LEAVES) {
                            return true;
                        }
                    }
                }
            }
            current = current.getRelative(BlockFace.UP);
            scanned++;
        }
        return false;
    }

    /**
     * Azalea overrides the log type; any log not listed yields null, which disables replanting.
     */
    private Material getSaplingForLog(Material logType, boolean isAzalea) {
        if (isAzalea) return Material.AZALEA;
        return switch (logType) {
            case OAK_LOG -> Material.OAK_SAPLING;
            case SPRUCE_LOG -> Material.SPRUCE_SAPLING;
            case BIRCH_LOG -> Material.BIRCH_SAPLING;
            case JUNGLE_LOG -> Material.JUNGLE_SAPLING;
            case ACACIA_LOG -> Material.ACACIA_SAPLING;
            case DARK_OAK_LOG -> Material.DARK_OAK_SAPLING;
            case PALE_OAK_LOG -> Material.PALE_OAK_SAPLING;
            case MANGROVE_LOG -> Material.MANGROVE_PROPAGULE;
            case CHERRY_LOG -> Material.CHERRY_SAPLING;
            default -> null;
        };
    }

    private boolean isValidSoil(Material m) {
        return m == Material.DIRT || m == Material.GRASS_BLOCK || m == Material.PODZOL || m == Material.COARSE_DIRT || m == Material.MYCELIUM || m == Material.ROOTED_DIRT || m == Material.MUD || m == Material.MUDDY_MANGROVE_ROOTS;
    }

    /**
     * Plants the sapling first, then fires a BlockPlaceEvent for the player so other listeners can
     * refuse it. On cancellation, the saved state is forced back without physics updates.
     */
    private void placeSaplingSafely(Block block, Material saplingType, Player player) {
        BlockState previousState = block.getState();
        block.setType(saplingType);
        BlockPlaceEvent event = new BlockPlaceEvent(block, previousState, block.getRelative(BlockFace.DOWN), new ItemStack(saplingType), player, true, EquipmentSlot.HAND);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) previousState.update(true, false);
    }

    /**
     * True when any log has a block tagged as leaves among its 26 surrounding blocks.
     */
    private boolean hasAttachedLeaves(Set<Block> logs) {
        for (Block log : logs) {
            for (int x = -1; x <= 1; x++) {
                for (int y = -1; y <= 1; y++) {
                    for (int z = -1; z <= 1; z++) {
                        if (x == 0 && y == 0 && z == 0) continue;
                        if (Tag.LEAVES.isTagged(log.getRelative(x, y, z).getType())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
