/*
 * Tick lengths for the leaf-decay code; at 20 ticks per second, 240 ticks is 12 seconds and 300
 * ticks is 15 seconds.
 */
package bravitec.phalanxed;

public final class LeafDecayConstants {
    public static final long LEAF_DECAY_AUTH_TTL_TICKS = 240L;
    public static final long LEAF_DECAY_AUTH_NEIGHBOR_TTL_TICKS = 80L;
    public static final long UNSUPPORTED_LEAF_GRACE_TICKS = 20L;
    public static final long TREE_DECAY_SESSION_TTL_TICKS = 300L;
    public static final long DELAYED_WAVE_SEED_CAPTURE_TICKS = 7L;

    private LeafDecayConstants() {}
}
