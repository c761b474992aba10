/*
 * Clears the leaves left hanging after a set of logs is broken for a player, breaking them in an
 * expanding wave and then sweeping the area for leftovers. smartLeafDecay floods the leaves around
 * the broken logs and splits them into those still linked to a standing log and those that are
 * not. The cut-off leaves go to a timed wave that releases each leaf by its distance from seed
 * leaves beside the broken logs. Every break goes through scheduleBreakGeometricAtDelay or
 * checkIfFloatingRecursive, and both refuse any leaf without a live entry in the authorization map
 * in state, so each path first grants tick-limited authorization to the leaves it means to touch.
 * Later pulses and sweeps re-check nearby leaves, and each break authorizes and scans its
 * neighbors so decay spreads outward; per-player tasks are recorded in LeafDecayState, and each
 * new call first runs cancelAllFor for that player.
 */
package bravitec.phalanxed;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.Tag;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Leaves;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public final class LeafDecayService {

    /**
     * Source of config values and the plugin under which every task here is scheduled.
     */
    private final EfficientTimber plugin;
    /**
     * Performs the actual block break; breakLeafWithoutDurability is its only caller in this
     * class.
     */
    private final BlockBreakExecutor breakExecutor;
    /**
     * Consulted only for the per-player choice of leaf sound.
     */
    private final PlayerSettingsService settings;
    /**
     * Holds what outlives a single call: the tick-limited authorization map keyed by blockKey, the
     * unsupported-since map, scheduled-break marks and tasks, wave timers per player, the last
     * sound tick and the ids of players currently inside a plugin leaf break.
     */
    private final LeafDecayState state;

    /**
     * Face-adjacent offsets only, so every flood fill and support test here ignores diagonal
     * contact; two leaves touching only at an edge or corner are not connected.
     */
    private static final BlockFace[] NEIGHBORS = {
            BlockFace.UP, BlockFace.DOWN,
            BlockFace.NORTH, BlockFace.SOUTH,
            BlockFace.EAST, BlockFace.WEST
    };

    public LeafDecayService(EfficientTimber plugin, BlockBreakExecutor breakExecutor, PlayerSettingsService settings, LeafDecayState state) {
        this.plugin = plugin;
        this.breakExecutor = breakExecutor;
        this.settings = settings;
        this.state = state;
    }

    /**
     * Returns at once; the scan and all scheduling run later in a main-thread task from runTask.
     * preferredWaveOriginLog may be null, in which case an element of brokenBlocks is the center,
     * and choppedLogType only switches mangrove-specific sizes and timings.
     */
    public void smartLeafDecay(Set<Block> brokenBlocks, Block preferredWaveOriginLog, Player player, Material choppedLogType) {
        new BukkitRunnable() {
            @Override
            public void run() {
                // Checked inside the task, so a null or empty set or a null player still schedules
                // the task but it does nothing.
                if (brokenBlocks == null || brokenBlocks.isEmpty() || player == null) return;

                // Runs cancelAllFor for this player before any new wave or break task is
                // registered for it below.
                state.cancelAllFor(player.getUniqueId());

                Block centerBlock = preferredWaveOriginLog;
                if (centerBlock == null) {
                    // Falls back to whichever broken block the set's iterator yields first; the
                    // null check after it covers a set holding null.
                    centerBlock = brokenBlocks.iterator().next();
                }
                if (centerBlock == null) return;
                
                Set<Block> leafCluster = new HashSet<>();
                Queue<Block> scanQueue = new ArrayDeque<>();

                int baseMaxDist = plugin.getConfig().getInt("max-decay-distance", 10);
                // Mangroves get a radius of at least 14: config 10 gives 14, config 20 stays 20.
                int maxDist = (choppedLogType == Material.MANGROVE_LOG) ? Math.max(baseMaxDist, 14) : baseMaxDist;
                // Squared once so the per-block tests compare against distanceSquared without a
                // square root; 14 gives 196.
                int maxDistSq = maxDist * maxDist;

                // Cap on cluster size for the flood fill below, larger for mangroves since their
                // seed cylinder adds many leaves up front.
                int safetyLimit = (choppedLogType == Material.MANGROVE_LOG) ? 3500 : 1800;

                // Seeds the flood with leaves face-adjacent to any broken block, in range of the
                // center and not persistent; persistent leaves, which vanilla never decays, are
                // excluded at every stage here.
                for (Block block : brokenBlocks) {
                    for (BlockFace face : NEIGHBORS) {
                        Block b = block.getRelative(face);
                        if (!Tag.LEAVES.isTagged(b.getType())) continue;
                        if (b.getLocation().distanceSquared(centerBlock.getLocation()) > maxDistSq) continue;
                        if (b.getBlockData() instanceof Leaves l && l.isPersistent()) continue;
                        // add returns false for a leaf already reached from another log, so each
                        // leaf is queued once.
                        if (leafCluster.add(b)) scanQueue.add(b);
                    }
                }

                if (choppedLogType == Material.MANGROVE_LOG) {
                    // Adds a vertical cylinder of leaves above the center to the seeds, reaching
                    // mangrove canopy that does not touch the broken logs.
                    seedMangroveCylinder(centerBlock, leafCluster, scanQueue, maxDistSq);
                }

                // Breadth-first fill through face-adjacent leaves. The size limit is tested only
                // before each poll, so the cluster can pass it by the neighbors added in the last
                // step, and leaves still queued at that point are not expanded.
                while (!scanQueue.isEmpty() && leafCluster.size() < safetyLimit) {
                    Block leaf = scanQueue.poll();
                    for (BlockFace face : NEIGHBORS) {
                        Block n = leaf.getRelative(face);
                        if (!Tag.LEAVES.isTagged(n.getType())) continue;
                        if (leafCluster.contains(n)) continue;
                        // Same filters as the seeding step plus a membership check, since a leaf
                        // can be reached here from several directions.
                        if (n.getLocation().distanceSquared(centerBlock.getLocation()) > maxDistSq) continue;
                        if (n.getBlockData() instanceof Leaves l && l.isPersistent()) continue;
                        leafCluster.add(n);
                        scanQueue.add(n);
                    }
                }

                if (!leafCluster.isEmpty()) {
                    // Authorizes every clustered leaf for 267 ticks at once, so
                    // checkIfFloatingRecursive calls from pulses and sweeps can act on them even
                    // when they are not picked for the wave.
                    authorizeLeaves(leafCluster, 267L);
                }

                // No leaves in reach: only the timed vicinity sweeps are scheduled.
                if (leafCluster.isEmpty()) {
                    scheduleVicinityCleanupPulses(centerBlock, player, choppedLogType);
                    return;
                }

                Set<Block> supportedLeaves = new HashSet<>();
                Queue<Block> supportedQueue = new ArrayDeque<>();

                // Marks each cluster leaf that touches a log not in brokenBlocks as supported;
                // these start a second flood.
                for (Block leaf : leafCluster) {
                    if (touchesRemainingLog(leaf, brokenBlocks)) {
                        supportedLeaves.add(leaf);
                        supportedQueue.add(leaf);
                    }
                }

                // Spreads support through cluster leaves only, so a leaf counts as supported when
                // a face-connected path of cluster leaves links it to a remaining log, for example
                // a branch joining the chopped tree to a neighboring trunk.
                while (!supportedQueue.isEmpty()) {
                    Block current = supportedQueue.poll();
                    for (BlockFace face : NEIGHBORS) {
                        Block n = current.getRelative(face);
                        if (leafCluster.contains(n) && supportedLeaves.add(n)) {
                            supportedQueue.add(n);
                        }
                    }
                }

                // Leaves cut off from every remaining log; these are the main wave candidates.
                Set<Block> unsupportedLeaves = new HashSet<>(leafCluster);
                unsupportedLeaves.removeAll(supportedLeaves);

                // Most common leaf type or types near the broken logs; an empty result turns off
                // the type filter in every check that takes it.
                Set<Material> targetLeafTypes = inferTargetLeafTypes(brokenBlocks);

                // Leaves in a small box on and above each broken log, used in place of the flood
                // result when it marks nothing as unsupported.
                Set<Block> guaranteedLocal = collectGuaranteedLocalLeaves(brokenBlocks, centerBlock, targetLeafTypes, maxDistSq);
                Set<Block> finalWaveCandidates = new HashSet<>();
                List<Block> tailLeaves = new ArrayList<>();
                double farthest = -1.0;

                // When nothing is unsupported the local box is the source; otherwise the local
                // leaves are merged into unsupportedLeaves itself, since source is that same set.
                Set<Block> source = unsupportedLeaves.isEmpty() ? guaranteedLocal : unsupportedLeaves;
                if (source.isEmpty()) {
                    scheduleVicinityCleanupPulses(centerBlock, player, choppedLogType);
                    return;
                }
                if (!unsupportedLeaves.isEmpty()) {
                    source.addAll(guaranteedLocal);
                }

                // Keeps leaves of the target type with no remaining log within 4 blocks, so leaves
                // near a standing trunk are spared even when they came from the local box.
                for (Block leaf : source) {
                    if (!targetLeafTypes.isEmpty() && !targetLeafTypes.contains(leaf.getType())) continue;
                    if (isNearAnyRemainingLog(leaf, brokenBlocks, 4)) continue;
                    if (leaf.getBlockData() instanceof Leaves l && l.isPersistent()) continue;
                    finalWaveCandidates.add(leaf);
                }

                // Every candidate was filtered out; only the pulses are scheduled.
                if (finalWaveCandidates.isEmpty()) {
                    scheduleVicinityCleanupPulses(centerBlock, player, choppedLogType);
                    return;
                }

                // tailLeaves keeps the leaves within 1.25 blocks of the largest distance seen so
                // far, and a new maximum restarts it: distances 3.0, 5.0, 4.0 in iteration order
                // give [3.0], then [5.0], then [5.0, 4.0] since 4.0 ≥ 3.75.
                for (Block leaf : finalWaveCandidates) {
                    double d = leaf.getLocation().distance(centerBlock.getLocation());
                    if (d > farthest) {
                        farthest = d;
                        tailLeaves.clear();
                        tailLeaves.add(leaf);
                    } else if (d >= farthest - 1.25) {
                        tailLeaves.add(leaf);
                    }
                }

                // The wave starts after a fixed capture delay; tailLeaves feeds the sweep that
                // follows it.
                scheduleDelayedWaveStart(
                        brokenBlocks,
                        preferredWaveOriginLog,
                        finalWaveCandidates,
                        targetLeafTypes,
                        centerBlock,
                        player,
                        choppedLogType,
                        tailLeaves
                );
                // Pulses are scheduled in every path, including this one, and run on their own
                // timetable alongside the wave.
                scheduleVicinityCleanupPulses(centerBlock, player, choppedLogType);
            }
        }.runTask(plugin);
    }

    /**
     * On the next tick, checks the 3×3×3 block around center, center included, and hands each
     * authorized leaf to checkIfFloatingRecursive. Each break there calls this again on the broken
     * leaf, so decay spreads one ring at a time while neighbors hold authorization.
     */
    public void runCleanupScan(Block center, Player player) {
        new BukkitRunnable() {
            @Override
            public void run() {
                for (int x = -1; x <= 1; x++) {
                    for (int y = -1; y <= 1; y++) {
                        for (int z = -1; z <= 1; z++) {
                            Block neighbor = center.getRelative(x, y, z);
                            if (!Tag.LEAVES.isTagged(neighbor.getType())) continue;
                            if (!isLeafDecayAuthorized(neighbor)) continue;
                            checkIfFloatingRecursive(neighbor, player);
                        }
                    }
                }
            }
        }.runTask(plugin);
    }

    /**
     * Grants authorization to every leaf within a sphere of the given radius. With radius 2, rSq
     * is 4: offset (2,0,0) at 4 and (1,1,1) at 3 are in, (2,1,0) at 5 is out.
     */
    public void authorizeLeafNeighborhood(Block center, int radius, long ttlTicks) {
        if (center == null) return;
        int rSq = radius * radius;
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    if (x * x + y * y + z * z > rSq) continue;
                    final Block b = center.getRelative(x, y, z);
                    if (Tag.LEAVES.isTagged(b.getType())) {
                        authorizeLeaf(b, ttlTicks);
                    }
                }
            }
        }
    }

    /**
     * Decides one leaf's fate and may reschedule itself. A face-adjacent log keeps the leaf and
     * ends checking; a face-adjacent non-persistent leaf with distance under 7 makes it re-check
     * next tick; with neither, the leaf is broken after 2 ticks if it still lacks support then.
     * Distance 7 is vanilla's value for no log in range, so a neighbor below 7 still claims a link
     * to a log.
     */
    private void checkIfFloatingRecursive(Block leaf, Player player) {
        if (!isLeafDecayAuthorized(leaf)) return;
        if (!(leaf.getBlockData() instanceof Leaves data)) return;
        if (data.isPersistent()) return;

        boolean adjacentLogSupport = false;
        boolean adjacentLeafClaimsSupport = false;

        // The loop stops at the first log, which settles the result; a leaf claim seen before it
        // is then ignored.
        for (BlockFace face : NEIGHBORS) {
            Block n = leaf.getRelative(face);
            if (Tag.LOGS.isTagged(n.getType())) {
                adjacentLogSupport = true;
                break;
            }
            if (Tag.LEAVES.isTagged(n.getType())
                    && n.getBlockData() instanceof Leaves nData
                    && !nData.isPersistent()
                    && nData.getDistance() < 7) {
                adjacentLeafClaimsSupport = true;
            }
        }

        if (adjacentLogSupport) {
            clearUnsupportedTimer(leaf);
            return;
        }

        // The leaf is re-examined each tick until the claim disappears or its authorization
        // expires; that expiry is what ends the loop for a leaf that stays attached through other
        // leaves.
        if (adjacentLeafClaimsSupport) {
            clearUnsupportedTimer(leaf);
            new BukkitRunnable() {
                @Override
                public void run() {
                    if (!Tag.LEAVES.isTagged(leaf.getType())) return;
                    if (!isLeafDecayAuthorized(leaf)) return;
                    checkIfFloatingRecursive(leaf, player);
                }
            }.runTaskLater(plugin, 1L);
            return;
        }

        // Waits 2 ticks and re-checks everything, since neighbors may have changed;
        // hasImmediateSupport repeats the log and leaf-distance test.
        new BukkitRunnable() {
            @Override
            public void run() {
                if (!Tag.LEAVES.isTagged(leaf.getType())) return;
                if (leaf.getBlockData() instanceof Leaves d && d.isPersistent()) return;
                if (!isLeafDecayAuthorized(leaf)) return;
                if (hasImmediateSupport(leaf)) {
                    clearUnsupportedTimer(leaf);
                    return;
                }
                // Type and data are taken before the break because the block changes once broken,
                // and the particles need the leaf's look.
                final Material leafTypeForParticles = leaf.getType();
                final BlockData particleData = leaf.getBlockData();
                if (breakLeafWithoutDurability(leaf, player)) {
                    clearUnsupportedTimer(leaf);
                    // A successful break authorizes the leaves around it and scans them, which is
                    // how decay cascades through a floating clump.
                    authorizeLeafNeighborhood(leaf, 2, LeafDecayConstants.LEAF_DECAY_AUTH_NEIGHBOR_TTL_TICKS);
                    spawnLeafBreakParticles(leaf, leafTypeForParticles, particleData);
                    playLeafDecaySound(leaf, player, 0.15f, 1.1f);
                    runCleanupScan(leaf, player);
                }
            }
        }.runTaskLater(plugin, 2L);
    }

    /**
     * Authorizes the candidates now; after DELAYED_WAVE_SEED_CAPTURE_TICKS it picks seed leaves
     * and starts the wave, and once the wave's estimated length plus 4 ticks has passed it runs
     * the tail sweep and a vicinity sweep.
     */
    private void scheduleDelayedWaveStart(
            Set<Block> brokenBlocks,
            Block preferredWaveOriginLog,
            Set<Block> finalWaveCandidates,
            Set<Material> targetLeafTypes,
            Block centerBlock,
            Player player,
            Material choppedLogType,
            List<Block> tailLeaves
    ) {
        // Nothing to decay: no authorization and no timers are set up.
        if (finalWaveCandidates == null || finalWaveCandidates.isEmpty()) return;

        authorizeLeaves(finalWaveCandidates, 267L);

        new BukkitRunnable() {
            @Override
            public void run() {
                // Refreshed when the wave starts; authorizeLeaf keeps the later of two expiries,
                // so this can only lengthen the grant.
                authorizeLeaves(finalWaveCandidates, 260L);
                // Seeds are candidates face-adjacent to a broken log; if there are none, leaves
                // around the preferred log or center are used with supported seeds allowed. An
                // empty seed set makes the wave measure from the center block.
                Set<Block> waveSeeds = collectWaveSeedsFromTouchingLeaves(brokenBlocks, finalWaveCandidates, targetLeafTypes);
                if (waveSeeds.isEmpty()) {
                    waveSeeds = collectWaveSeedsFromPreferredLog(
                            preferredWaveOriginLog != null ? preferredWaveOriginLog : centerBlock,
                            finalWaveCandidates,
                            targetLeafTypes,
                            true
                    );
                }
                long waveDuration = runSphericalWaveDecayMultiOrigin(
                        finalWaveCandidates,
                        waveSeeds,
                        centerBlock,
                        player,
                        choppedLogType
                );
                // The returned estimate already has 3 spare ticks and 4 more are added here,
                // leaving a margin past the last release and its random micro-delay of up to 4
                // ticks.
                long cleanupDelay = waveDuration + 4L;
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        scheduleSmoothPostPropagationCleanup(
                                tailLeaves,
                                centerBlock,
                                player,
                                choppedLogType,
                                targetLeafTypes,
                                brokenBlocks
                        );
                        // Mangroves sweep a radius of 8, others 6.
                        runVicinityCleanup(centerBlock, player, (choppedLogType == Material.MANGROVE_LOG ? 8 : 6));
                    }
                }.runTaskLater(plugin, cleanupDelay);
            }
        }.runTaskLater(plugin, LeafDecayConstants.DELAYED_WAVE_SEED_CAPTURE_TICKS);
    }

    /**
     * Seeds from the candidate leaves face-adjacent to one log. With allowSupportedSeeds false a
     * leaf touching any log is skipped; the only call here passes true.
     */
    private Set<Block> collectWaveSeedsFromPreferredLog(Block preferredLog, Set<Block> candidateLeaves, Set<Material> targetLeafTypes, boolean allowSupportedSeeds) {
        Set<Block> seeds = new HashSet<>();
        if (preferredLog == null || candidateLeaves == null || candidateLeaves.isEmpty()) return seeds;
        for (BlockFace face : NEIGHBORS) {
            Block b = preferredLog.getRelative(face);
            if (!candidateLeaves.contains(b)) continue;
            if (!Tag.LEAVES.isTagged(b.getType())) continue;
            if (!targetLeafTypes.isEmpty() && !targetLeafTypes.contains(b.getType())) continue;
            if (b.getBlockData() instanceof Leaves l && l.isPersistent()) continue;
            if (!allowSupportedSeeds && hasImmediateLogSupport(b)) continue;
            seeds.add(b);
        }
        return seeds;
    }

    /**
     * Seeds from every candidate leaf face-adjacent to any broken log; a leaf touching several
     * logs is kept once by the set.
     */
    private Set<Block> collectWaveSeedsFromTouchingLeaves(Set<Block> brokenLogs, Set<Block> candidateLeaves, Set<Material> targetLeafTypes) {
        Set<Block> seeds = new HashSet<>();
        if (brokenLogs == null || brokenLogs.isEmpty() || candidateLeaves == null || candidateLeaves.isEmpty()) return seeds;
        for (Block log : brokenLogs) {
            for (BlockFace face : NEIGHBORS) {
                Block b = log.getRelative(face);
                if (!candidateLeaves.contains(b)) continue;
                if (!Tag.LEAVES.isTagged(b.getType())) continue;
                if (!targetLeafTypes.isEmpty() && !targetLeafTypes.contains(b.getType())) continue;
                if (b.getBlockData() instanceof Leaves l && l.isPersistent()) continue;
                seeds.add(b);
            }
        }
        return seeds;
    }

    /**
     * Starts a per-tick timer that releases leaves in order of straight-line distance from the
     * nearest seed leaf, or from the center block when there are no seeds, with the release radius
     * growing by speed blocks each tick. Returns an estimate of the wave's length in ticks for the
     * caller's follow-up timing.
     */
    private long runSphericalWaveDecayMultiOrigin(
            Set<Block> leaves,
            Set<Block> seedLeaves,
            Block centerBlock,
            Player player,
            Material choppedLogType
    ) {
        // Returning 0 makes the caller's cleanup run after 4 ticks.
        if (leaves == null || leaves.isEmpty()) return 0L;

        // Blocks of radius growth per tick.
        final double speed = (choppedLogType == Material.MANGROVE_LOG) ? 0.35 : 0.25;
        final boolean useSeedSpheres = (seedLeaves != null && !seedLeaves.isEmpty());

        // Pre-compute seed block centers for multi-origin distance.
        final List<double[]> seedCenters = new ArrayList<>();
        if (useSeedSpheres) {
            for (Block s : seedLeaves) {
                // Block centers, each axis plus 0.5, so a seed's own distance is 0 and it is
                // released on the first run.
                seedCenters.add(new double[] { s.getX() + 0.5, s.getY() + 0.5, s.getZ() + 0.5 });
            }
        }
        final double cx = centerBlock.getX() + 0.5;
        final double cy = centerBlock.getY() + 0.5;
        final double cz = centerBlock.getZ() + 0.5;

        // Build wave entries: block + distance to nearest seed sphere center.
        class WaveLeafHit {
            final Block block;
            /**
             * Distance from this leaf's center to the closest seed center, or to the center block
             * without seeds; the sort key.
             */
            final double minDistToSeed;
            WaveLeafHit(Block b, double d) { block = b; minDistToSeed = d; }
        }

        List<WaveLeafHit> sorted = new ArrayList<>(leaves.size());
        double maxDist = 0.0;
        for (Block leaf : leaves) {
            double lx = leaf.getX() + 0.5;
            double ly = leaf.getY() + 0.5;
            double lz = leaf.getZ() + 0.5;
            // Starts at MAX_VALUE so the first seed always wins the comparison.
            double bestDist = Double.MAX_VALUE;
            if (useSeedSpheres) {
                for (double[] s : seedCenters) {
                    double dx = lx - s[0], dy = ly - s[1], dz = lz - s[2];
                    double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    if (d < bestDist) bestDist = d;
                }
            } else {
                double dx = lx - cx, dy = ly - cy, dz = lz - cz;
                bestDist = Math.sqrt(dx * dx + dy * dy + dz * dz);
            }
            sorted.add(new WaveLeafHit(leaf, bestDist));
            if (bestDist > maxDist) maxDist = bestDist;
        }

        // Ascending order lets the timer release leaves with one moving index instead of
        // rescanning the list.
        sorted.sort(Comparator.comparingDouble(w -> w.minDistToSeed));

        final UUID pid = player.getUniqueId();

        // One-element array so the anonymous runnable can reach its own task handle, which exists
        // only after runTaskTimer returns.
        final BukkitTask[] holder = new BukkitTask[1];
        holder[0] = new BukkitRunnable() {
            private final Random rng = new Random();
            // Next entry of sorted not yet released.
            private int index = 0;
            // Completed runs; the radius is tick × speed.
            private long tick = 0;

            @Override
            public void run() {
                // Example at speed 0.25: a leaf at 2.3 is skipped at tick 9 (radius 2.25) and
                // released at tick 10 (radius 2.5).
                double radius = tick * speed;
                while (index < sorted.size()) {
                    WaveLeafHit hit = sorted.get(index);
                    if (hit.minDistToSeed > radius) break;

                    // 0 to 4 extra ticks per leaf, so leaves crossing the front in the same tick
                    // do not all break together.
                    long microDelay = rng.nextInt(5);
                    scheduleBreakGeometricAtDelay(hit.block, player, microDelay);
                    index++;
                }
                tick++;
                // The timer stops only after every entry is released; the null check covers a run
                // before holder was filled.
                if (index >= sorted.size()) {
                    cancel();
                    if (holder[0] != null) {
                        state.unregisterWaveTimer(pid, holder[0]);
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
        // Recorded per player in state; the timer unregisters it when it finishes.
        state.registerWaveTimer(pid, holder[0]);
        // Ticks to reach the farthest leaf plus 3, at least 1. Example: farthest 5.0 at speed 0.25
        // gives 20 + 3 = 23; at speed 0.35, ceil(14.29) = 15 gives 18.
        return Math.max(1L, (long) Math.ceil(maxDist / speed) + 3L);
    }

    /**
     * Schedules one leaf to be broken after delay ticks, at most once per player and block at a
     * time.
     */
    private void scheduleBreakGeometricAtDelay(Block leaf, Player player, long delay) {
        if (leaf == null || player == null) return;
        final UUID pid = player.getUniqueId();
        final String key = blockKey(leaf);
        // A false result means a break for this key is already marked for this player, so the call
        // is dropped.
        if (!state.markLeafBreakScheduled(pid, key)) return;

        // A persistent leaf releases the mark just taken, leaving the key free for a later call.
        if (leaf.getBlockData() instanceof Leaves data && data.isPersistent()) {
            state.unmarkLeafBreakScheduled(pid, key);
            return;
        }
        // Authorization lasts the wait plus LEAF_DECAY_AUTH_TTL_TICKS so it is still live when the
        // task runs.
        authorizeLeaf(leaf, delay + LeafDecayConstants.LEAF_DECAY_AUTH_TTL_TICKS);

        BukkitTask task = new BukkitRunnable() {
            @Override
            public void run() {
                try {
                    // Conditions are re-checked at run time because the block may have been
                    // broken, replaced or made persistent during the wait.
                    if (!Tag.LEAVES.isTagged(leaf.getType())) return;
                    if (leaf.getBlockData() instanceof Leaves d && d.isPersistent()) return;
                    if (!isLeafDecayAuthorized(leaf)) return;
                    // Only a face-adjacent log spares the leaf here; unlike
                    // checkIfFloatingRecursive, a neighbor leaf's distance does not.
                    if (hasImmediateLogSupport(leaf)) {
                        clearUnsupportedTimer(leaf);
                        return;
                    }
                    // Taken before the break, since the block changes once broken and the
                    // particles need the leaf's look.
                    final Material leafTypeForParticles = leaf.getType();
                    final BlockData particleData = leaf.getBlockData();
                    if (breakLeafWithoutDurability(leaf, player)) {
                        clearUnsupportedTimer(leaf);
                        authorizeLeafNeighborhood(leaf, 2, LeafDecayConstants.LEAF_DECAY_AUTH_NEIGHBOR_TTL_TICKS);
                        spawnLeafBreakParticles(leaf, leafTypeForParticles, particleData);
                        playLeafDecaySound(leaf, player, 0.15f, 1.1f);
                        runCleanupScan(leaf, player);
                    }
                } finally {
                    // Runs on every exit, early returns included, so the key can be scheduled
                    // again and the task record is removed.
                    state.unregisterLeafBreakTask(pid, key);
                    state.unmarkLeafBreakScheduled(pid, key);
                }
            }
        }.runTaskLater(plugin, delay);
        state.registerLeafBreakTask(pid, key, task);
    }

    /**
     * Returns the executor's result; false also for null input or a block that is no longer
     * leaves.
     */
    private boolean breakLeafWithoutDurability(Block block, Player player) {
        if (block == null || player == null) return false;
        if (!Tag.LEAVES.isTagged(block.getType())) return false;
        if (block.getType().isAir()) return false;

        final UUID uuid = player.getUniqueId();
        // The player's id is in pluginLeafDecayContext only for the length of the break call, and
        // finally removes it even if the break throws.
        state.pluginLeafDecayContext().add(uuid);
        try {
            return breakExecutor.breakBlockSecurely(block, player);
        } finally {
            state.pluginLeafDecayContext().remove(uuid);
        }
    }

    /**
     * Schedules three sweeps timed from an estimate of when the ripple ends; nothing happens when
     * break-floating-leaves is false.
     */
    private void scheduleVicinityCleanupPulses(Block centerBlock, Player player, Material choppedLogType) {
        if (!plugin.getConfig().getBoolean("break-floating-leaves", true)) return;

        // Mangroves use 14 here regardless of config.
        double maxDist = (choppedLogType == Material.MANGROVE_LOG)
            ? 14
            : plugin.getConfig().getInt("max-decay-distance", 10);
        double multiplier = (choppedLogType == Material.MANGROVE_LOG) ? 3.4 : 3.8;
        // Example with config 10 for other logs: 10 × 3.8 = 38, plus 10 is 48, so pulses run at
        // 48, 68 and 93. Mangrove: 14 × 3.4 = 47.6, cast to 47, plus 10 is 57, so 57, 77 and 102.
        // The floor of 20 matters only for small distances.
        long estimatedRippleEnd = Math.max(20L, (long) (maxDist * multiplier) + 10L);

        long[] pulses = { estimatedRippleEnd, estimatedRippleEnd + 20L, estimatedRippleEnd + 45L };
        for (long pulseDelay : pulses) {
            new BukkitRunnable() {
                @Override
                public void run() {
                    // Each pulse sweeps a cube around the center; mangroves also sweep a tall
                    // cylinder.
                    int radius = (choppedLogType == Material.MANGROVE_LOG) ? 8 : 6;
                    runVicinityCleanup(centerBlock, player, radius);
                    if (choppedLogType == Material.MANGROVE_LOG) {
                        runMangroveCylinderCleanup(centerBlock, player);
                    }
                }
            }.runTaskLater(plugin, pulseDelay);
        }
    }

    /**
     * After the wave, searches a cube of radius 8 around each tail leaf for leaves of the target
     * type that are far from standing logs and lack immediate support, and schedules each for a
     * break. Delays are half the geometric delay, so nearer leaves fall first.
     */
    private void scheduleSmoothPostPropagationCleanup(
            Collection<Block> endpoints,
            Block centerBlock,
            Player player,
            Material choppedLogType,
            Set<Material> targetLeafTypes,
            Set<Block> brokenLogs
    ) {
        // Gated by break-floating-leaves, like the pulses.
        if (!plugin.getConfig().getBoolean("break-floating-leaves", true)) return;
        if (endpoints == null || endpoints.isEmpty()) return;

        Set<Block> candidates = new HashSet<>();
        Set<String> seen = new HashSet<>();
        // A 17-block cube per endpoint, 4913 blocks each.
        int radius = 8;

        for (Block ep : endpoints) {
            if (ep == null) continue;
            for (int x = -radius; x <= radius; x++) {
                for (int y = -radius; y <= radius; y++) {
                    for (int z = -radius; z <= radius; z++) {
                        Block b = ep.getRelative(x, y, z);
                        if (!Tag.LEAVES.isTagged(b.getType())) continue;
                        if (!targetLeafTypes.isEmpty() && !targetLeafTypes.contains(b.getType())) continue;
                        if (b.getBlockData() instanceof Leaves l && l.isPersistent()) continue;
                        if (isNearAnyRemainingLog(b, brokenLogs, 4)) continue;
                        // Keys dedupe leaves reached from several endpoints; the key is stored
                        // before the support test, so a supported leaf is tested only once too.
                        if (!seen.add(blockKey(b))) continue;
                        if (hasImmediateSupport(b)) continue;
                        candidates.add(b);
                    }
                }
            }
        }

        for (Block leaf : candidates) {
            // Example, non-mangrove, 6 blocks from the center: 6 × 3.8 = 22.8, cast to 22, plus
            // jitter 0 or 1, halved to 11; the floor of 1 covers leaves next to the center.
            long delay = getGeometricDelayTicks(leaf, centerBlock, choppedLogType) / 2L;
            scheduleBreakGeometricAtDelay(leaf, player, Math.max(1L, delay));
        }
    }

    /**
     * Delay grows with distance from the center, measured between block corners, with multiplier
     * 3.4 for mangroves and 3.8 otherwise, plus 0 or 1 tick of jitter, never below 1.
     */
    private long getGeometricDelayTicks(Block leaf, Block centerBlock, Material choppedLogType) {
        double geoDist = leaf.getLocation().distance(centerBlock.getLocation());
        double multiplier = (choppedLogType == Material.MANGROVE_LOG) ? 3.4 : 3.8;
        // The upper bound of nextLong is exclusive, so the jitter is 0 or 1.
        long jitter = ThreadLocalRandom.current().nextLong(0, 2);
        return Math.max(1L, (long) (geoDist * multiplier) + jitter);
    }

    /**
     * Sends every leaf in a cube of side 2·radius+1 to checkIfFloatingRecursive, which ignores
     * leaves without authorization; radius 6 covers 2197 blocks.
     */
    private void runVicinityCleanup(Block center, Player player, int radius) {
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    Block b = center.getRelative(x, y, z);
                    if (!Tag.LEAVES.isTagged(b.getType())) continue;
                    checkIfFloatingRecursive(b, player);
                }
            }
        }
    }

    /**
     * Same sweep over a vertical cylinder of radius 5 from 2 below to 22 above the center, 25
     * layers, reaching canopy leaves the cube misses.
     */
    private void runMangroveCylinderCleanup(Block center, Player player) {
        int radius = 5;
        int yUp = 22;
        int yDown = 2;
        int rSq = radius * radius;
        for (int y = -yDown; y <= yUp; y++) {
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    if (x * x + z * z > rSq) continue;
                    Block b = center.getRelative(x, y, z);
                    if (!Tag.LEAVES.isTagged(b.getType())) continue;
                    checkIfFloatingRecursive(b, player);
                }
            }
        }
    }

    /**
     * Adds leaves in a cylinder of radius 4, from 2 below to 18 above the center, to the flood
     * seeds. The distance cap still applies, so with maxDist 14 a leaf straight above at height 15
     * (225 > 196) is left out.
     */
    private void seedMangroveCylinder(Block centerBlock, Set<Block> leafCluster, Queue<Block> scanQueue, int maxDistSq) {
        int radius = 4;
        int yUp = 18;
        int yDown = 2;
        int rSq = radius * radius;
        for (int y = -yDown; y <= yUp; y++) {
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    if (x * x + z * z > rSq) continue;
                    Block b = centerBlock.getRelative(x, y, z);
                    if (!Tag.LEAVES.isTagged(b.getType())) continue;
                    if (b.getLocation().distanceSquared(centerBlock.getLocation()) > maxDistSq) continue;
                    if (b.getBlockData() instanceof Leaves l && l.isPersistent()) continue;
                    if (leafCluster.add(b)) {
                        scanQueue.add(b);
                    }
                }
            }
        }
    }

    /**
     * True when any face-adjacent block is a log, whether or not that log is among the broken
     * blocks.
     */
    private boolean hasImmediateLogSupport(Block leaf) {
        for (BlockFace face : NEIGHBORS) {
            Block n = leaf.getRelative(face);
            if (Tag.LOGS.isTagged(n.getType())) return true;
        }
        return false;
    }

    /**
     * Support from an adjacent log or from an adjacent non-persistent leaf with distance below 7,
     * the same test checkIfFloatingRecursive runs inline.
     */
    private boolean hasImmediateSupport(Block leaf) {
        for (BlockFace face : NEIGHBORS) {
            Block n = leaf.getRelative(face);
            if (Tag.LOGS.isTagged(n.getType())) return true;
            if (Tag.LEAVES.isTagged(n.getType())
                    && n.getBlockData() instanceof Leaves nData
                    && !nData.isPersistent()
                    && nData.getDistance() < 7) return true;
        }
        return false;
    }

    /**
     * Drops every authorization whose expiry tick has passed; it runs before each grant and
     * lookup.
     */
    private void pruneExpiredLeafDecayAuth() {
        final long now = Bukkit.getCurrentTick();
        state.authorizedLeafDecayUntilTick().entrySet().removeIf(e -> e.getValue() < now);
    }

    /**
     * Grants or extends one leaf's authorization to the current tick plus ttlTicks, with a TTL of
     * at least 1. A later existing expiry is kept: with an expiry at 500, now at 300 and ttl 100,
     * 400 is not written.
     */
    private void authorizeLeaf(Block block, long ttlTicks) {
        if (block == null) return;
        if (!Tag.LEAVES.isTagged(block.getType())) return;
        pruneExpiredLeafDecayAuth();
        final long until = Bukkit.getCurrentTick() + Math.max(1L, ttlTicks);
        final String key = blockKey(block);
        Long prev = state.authorizedLeafDecayUntilTick().get(key);
        if (prev == null || prev < until) {
            state.authorizedLeafDecayUntilTick().put(key, until);
        }
    }

    /**
     * Prunes once up front, then authorizes each leaf; non-leaf blocks in the collection are
     * skipped by authorizeLeaf.
     */
    private void authorizeLeaves(Collection<Block> leaves, long ttlTicks) {
        if (leaves == null || leaves.isEmpty()) return;
        pruneExpiredLeafDecayAuth();
        for (Block b : leaves) {
            authorizeLeaf(b, ttlTicks);
        }
    }

    /**
     * A leaf is authorized while its key maps to an expiry at or after the current tick; a
     * non-leaf block never is.
     */
    private boolean isLeafDecayAuthorized(Block leaf) {
        if (leaf == null) return false;
        if (!Tag.LEAVES.isTagged(leaf.getType())) return false;
        pruneExpiredLeafDecayAuth();
        Long until = state.authorizedLeafDecayUntilTick().get(blockKey(leaf));
        return until != null && until >= Bukkit.getCurrentTick();
    }

    /**
     * Removes the leaf's entry from unsupportedLeafSinceTick, if any.
     */
    private void clearUnsupportedTimer(Block leaf) {
        if (leaf == null) return;
        state.unsupportedLeafSinceTick().remove(blockKey(leaf));
    }

    /**
     * Leaves of the target type in a box 5 wide and 4 high starting at each broken log's level, y
     * 0 to 3, within the decay radius of the center and not persistent.
     */
    private Set<Block> collectGuaranteedLocalLeaves(Set<Block> brokenLogs, Block centerBlock, Set<Material> targetLeafTypes, int maxDistSq) {
        Set<Block> local = new HashSet<>();
        for (Block log : brokenLogs) {
            for (int x = -2; x <= 2; x++) {
                for (int y = 0; y <= 3; y++) {
                    for (int z = -2; z <= 2; z++) {
                        Block b = log.getRelative(x, y, z);
                        if (!Tag.LEAVES.isTagged(b.getType())) continue;
                        if (!targetLeafTypes.isEmpty() && !targetLeafTypes.contains(b.getType())) continue;
                        if (b.getLocation().distanceSquared(centerBlock.getLocation()) > maxDistSq) continue;
                        if (b.getBlockData() instanceof Leaves l && l.isPersistent()) continue;
                        local.add(b);
                    }
                }
            }
        }
        return local;
    }

    /**
     * True when a log not in brokenLogs lies within a sphere of the given radius around the leaf.
     * With radius 4, rSq is 16: offset (2,2,2) at 12 counts, (3,3,0) at 18 does not.
     */
    private boolean isNearAnyRemainingLog(Block leaf, Set<Block> brokenLogs, int radius) {
        int rSq = radius * radius;
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    if (x * x + y * y + z * z > rSq) continue;
                    Block n = leaf.getRelative(x, y, z);
                    if (Tag.LOGS.isTagged(n.getType()) && !brokenLogs.contains(n)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Face-adjacent form of that test: a neighbor log that is not among the broken blocks.
     */
    private boolean touchesRemainingLog(Block leaf, Set<Block> brokenBlocks) {
        for (BlockFace face : NEIGHBORS) {
            Block n = leaf.getRelative(face);
            if (Tag.LOGS.isTagged(n.getType()) && !brokenBlocks.contains(n)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts non-persistent leaves by type in a box from 1 below to 3 above each broken log, 2 out
     * on x and z. Overlapping boxes count a leaf once per log, so leaves near many logs weigh
     * more. Returns every type tied for the top count, so oak 12, birch 12, spruce 3 gives oak and
     * birch; no leaves gives an empty set.
     */
    private Set<Material> inferTargetLeafTypes(Set<Block> brokenLogs) {
        Map<Material, Integer> counts = new HashMap<>();
        for (Block log : brokenLogs) {
            for (int x = -2; x <= 2; x++) {
                for (int y = -1; y <= 3; y++) {
                    for (int z = -2; z <= 2; z++) {
                        Block b = log.getRelative(x, y, z);
                        if (!Tag.LEAVES.isTagged(b.getType())) continue;
                        if (b.getBlockData() instanceof Leaves l && l.isPersistent()) continue;
                        counts.merge(b.getType(), 1, Integer::sum);
                    }
                }
            }
        }
        if (counts.isEmpty()) return Collections.emptySet();

        // counts is non-empty here, so max is the top count.
        int max = counts.values().stream().max(Integer::compareTo).orElse(0);
        Set<Material> result = new HashSet<>();
        for (Map.Entry<Material, Integer> e : counts.entrySet()) {
            if (e.getValue() >= max) {
                result.add(e.getKey());
            }
        }
        return result;
    }

    /**
     * Maps a log material, stripped or not, to its single leaf type; any other material, oak logs
     * included, gives an empty set.
     */
    private Set<Material> leafTypesForChoppedLog(Material logType) {
        if (logType == null) return Collections.emptySet();
        return switch (logType) {
            case SPRUCE_LOG, STRIPPED_SPRUCE_LOG -> Set.of(Material.SPRUCE_LEAVES);
            case BIRCH_LOG, STRIPPED_BIRCH_LOG -> Set.of(Material.BIRCH_LEAVES);
            case JUNGLE_LOG, STRIPPED_JUNGLE_LOG -> Set.of(Material.JUNGLE_LEAVES);
            case ACACIA_LOG, STRIPPED_ACACIA_LOG -> Set.of(Material.ACACIA_LEAVES);
            case DARK_OAK_LOG, STRIPPED_DARK_OAK_LOG -> Set.of(Material.DARK_OAK_LEAVES);
            case PALE_OAK_LOG, STRIPPED_PALE_OAK_LOG -> Set.of(Material.PALE_OAK_LEAVES);
            case CHERRY_LOG, STRIPPED_CHERRY_LOG -> Set.of(Material.CHERRY_LEAVES);
            case MANGROVE_LOG, STRIPPED_MANGROVE_LOG -> Set.of(Material.MANGROVE_LEAVES);
            default -> Collections.emptySet();
        };
    }

    /**
     * Setting leaf-break-particles to false turns off both bursts.
     */
    private void spawnLeafBreakParticles(Block leaf, Material leafType, BlockData particleData) {
        if (!plugin.getConfig().getBoolean("leaf-break-particles", true)) return;

        World world = leaf.getWorld();
        Location loc = leaf.getLocation().add(0.5, 0.5, 0.5);
        try {
            // Cherry leaves get their own particle; other types get tinted leaf particles colored
            // by type and biome.
            if (leafType == Material.CHERRY_LEAVES) {
                world.spawnParticle(Particle.CHERRY_LEAVES, loc, 4, 0.30, 0.25, 0.30, 0.0);
            } else {
                Color tint = getTintedLeavesColor(leaf, leafType);
                world.spawnParticle(Particle.TINTED_LEAVES, loc, 6, 0.30, 0.25, 0.30, 0.01, tint);
            }
        } catch (Throwable ignored) {}
        // Each burst has its own try, so a failure in one does not stop the other, and any error
        // from particles is swallowed so the caller's sound and cleanup still run.
        try {
            world.spawnParticle(Particle.BLOCK, loc, 2, 0.12, 0.12, 0.12, 0.01, particleData);
        } catch (Throwable ignored) {}
    }

    /**
     * Biome-independent color per leaf type with a shared default for other types; also the
     * fallback for every biome table.
     */
    private Color getTintedLeavesColor(Material leafType) {
        return switch (leafType) {
            case OAK_LEAVES -> Color.fromRGB(120, 181, 50);
            case SPRUCE_LEAVES -> Color.fromRGB(97, 153, 97);
            case BIRCH_LEAVES -> Color.fromRGB(128, 167, 85);
            case JUNGLE_LEAVES -> Color.fromRGB(64, 161, 34);
            case ACACIA_LEAVES -> Color.fromRGB(159, 171, 63);
            case DARK_OAK_LEAVES -> Color.fromRGB(59, 97, 31);
            case PALE_OAK_LEAVES -> Color.fromRGB(190, 195, 195);
            case MANGROVE_LEAVES -> Color.fromRGB(87, 118, 78);
            case AZALEA_LEAVES -> Color.fromRGB(110, 170, 92);
            case FLOWERING_AZALEA_LEAVES -> Color.fromRGB(124, 176, 104);
            default -> Color.fromRGB(88, 152, 58);
        };
    }

    /**
     * Picks a color by biome family, tested in order savanna, swamp or mangrove, jungle or bamboo,
     * cold, dry; the first family whose name fragment appears in the biome key wins, otherwise the
     * final table applies. Types missing from a table fall back to the material-only colors.
     */
    private Color getTintedLeavesColor(Block leafBlock, Material leafType) {
        if (leafBlock == null) return getTintedLeavesColor(leafType);
        // Spruce and Birch use fixed colors regardless of biome.
        if (leafType == Material.SPRUCE_LEAVES) return Color.fromRGB(97, 153, 97);
        if (leafType == Material.BIRCH_LEAVES) return Color.fromRGB(128, 167, 85);
        Biome biome = leafBlock.getBiome();
        // The path part of the biome key, uppercased with Locale.ROOT so the fragment tests match
        // whatever the server locale.
        String b = biome.getKey().getKey().toUpperCase(Locale.ROOT);

        // Savanna family tint.
        if (b.contains("SAVANNA")) {
            return switch (leafType) {
                case OAK_LEAVES -> Color.fromRGB(173, 166, 55);
                case JUNGLE_LEAVES -> Color.fromRGB(135, 175, 70);
                case ACACIA_LEAVES -> Color.fromRGB(175, 190, 75);
                case DARK_OAK_LEAVES -> Color.fromRGB(115, 150, 60);
                case MANGROVE_LEAVES -> Color.fromRGB(120, 150, 85);
                case AZALEA_LEAVES -> Color.fromRGB(150, 185, 95);
                case FLOWERING_AZALEA_LEAVES -> Color.fromRGB(160, 190, 105);
                default -> getTintedLeavesColor(leafType);
            };
        }

        // Swamp/mangrove swamp tint.
        if (b.contains("SWAMP") || b.contains("MANGROVE")) {
            return switch (leafType) {
                case OAK_LEAVES -> Color.fromRGB(80, 150, 65);
                case JUNGLE_LEAVES -> Color.fromRGB(70, 150, 70);
                case ACACIA_LEAVES -> Color.fromRGB(95, 130, 75);
                case DARK_OAK_LEAVES -> Color.fromRGB(55, 95, 55);
                case MANGROVE_LEAVES -> Color.fromRGB(85, 120, 75);
                case AZALEA_LEAVES -> Color.fromRGB(95, 145, 85);
                case FLOWERING_AZALEA_LEAVES -> Color.fromRGB(105, 150, 95);
                default -> getTintedLeavesColor(leafType);
            };
        }

        // Jungle/bamboo tint.
        if (b.contains("JUNGLE") || b.contains("BAMBOO")) {
            return switch (leafType) {
                case OAK_LEAVES -> Color.fromRGB(85, 200, 45);
                case JUNGLE_LEAVES -> Color.fromRGB(60, 200, 40);
                case ACACIA_LEAVES -> Color.fromRGB(105, 175, 65);
                case DARK_OAK_LEAVES -> Color.fromRGB(60, 120, 35);
                case MANGROVE_LEAVES -> Color.fromRGB(85, 135, 70);
                case AZALEA_LEAVES -> Color.fromRGB(110, 180, 95);
                case FLOWERING_AZALEA_LEAVES -> Color.fromRGB(120, 185, 105);
                default -> getTintedLeavesColor(leafType);
            };
        }

        // Cold biome tint.
        if (b.contains("TAIGA") || b.contains("GROVE") || b.contains("SNOWY") || b.contains("FROZEN")) {
            return switch (leafType) {
                case OAK_LEAVES -> Color.fromRGB(90, 150, 65);
                case JUNGLE_LEAVES -> Color.fromRGB(75, 145, 55);
                case ACACIA_LEAVES -> Color.fromRGB(115, 155, 75);
                case DARK_OAK_LEAVES -> Color.fromRGB(70, 105, 55);
                case MANGROVE_LEAVES -> Color.fromRGB(90, 120, 85);
                case AZALEA_LEAVES -> Color.fromRGB(105, 160, 95);
                case FLOWERING_AZALEA_LEAVES -> Color.fromRGB(115, 165, 105);
                default -> getTintedLeavesColor(leafType);
            };
        }

        // Desert/badlands-like dry biome tint.
        if (b.contains("DESERT") || b.contains("BADLANDS") || b.contains("ERODED_BADLANDS") || b.contains("MESA")) {
            return switch (leafType) {
                case OAK_LEAVES -> Color.fromRGB(185, 195, 95);
                case JUNGLE_LEAVES -> Color.fromRGB(155, 185, 85);
                case ACACIA_LEAVES -> Color.fromRGB(190, 200, 100);
                case DARK_OAK_LEAVES -> Color.fromRGB(135, 160, 75);
                case MANGROVE_LEAVES -> Color.fromRGB(140, 160, 95);
                case AZALEA_LEAVES -> Color.fromRGB(170, 195, 110);
                case FLOWERING_AZALEA_LEAVES -> Color.fromRGB(175, 200, 120);
                default -> getTintedLeavesColor(leafType);
            };
        }

        // No biome family matched.
        return switch (leafType) {
            case OAK_LEAVES -> Color.fromRGB(120, 181, 50);
            case JUNGLE_LEAVES -> Color.fromRGB(64, 161, 34);
            case ACACIA_LEAVES -> Color.fromRGB(159, 171, 63);
            case DARK_OAK_LEAVES -> Color.fromRGB(59, 97, 31);
            case MANGROVE_LEAVES -> Color.fromRGB(87, 118, 78);
            case AZALEA_LEAVES -> Color.fromRGB(110, 170, 92);
            case FLOWERING_AZALEA_LEAVES -> Color.fromRGB(124, 176, 104);
            default -> getTintedLeavesColor(leafType);
        };
    }

    /**
     * World UID plus coordinates, so the same position in two worlds gives different keys; every
     * map and mark in state uses this key.
     */
    private String blockKey(Block b) {
        return b.getWorld().getUID() + ":" + b.getX() + ":" + b.getY() + ":" + b.getZ();
    }

    /**
     * Plays one quiet leaf sound at the block, skipped if a sound already played this tick: two
     * leaves breaking in tick 100 give one sound, since the second sees 100 − 100 < 1. The
     * last-sound tick lives in state, not per player.
     */
    private void playLeafDecaySound(Block block, Player player, float volume, float pitch) {
        boolean bubble = settings.isBubbleSoundEnabled(player);
        long now = Bukkit.getCurrentTick();
        if (now - state.lastLeafSoundTick() < 1L) return;
        state.setLastLeafSoundTick(now);

        // The player's bubble setting swaps the leaf-break sound for the item pickup sound.
        Sound sound = bubble ? Sound.ENTITY_ITEM_PICKUP : Sound.BLOCK_CHERRY_LEAVES_BREAK;
        block.getWorld().playSound(block.getLocation(), sound, SoundCategory.BLOCKS, volume, pitch);
    }
}
