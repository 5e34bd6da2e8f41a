package com.mivetix.colonyworks.colony.pollution;

/**
 * Pure, dependency-free pollution math.
 *
 * <p><b>Model — local only:</b> each emitter radiates a strength through a linear falloff over
 * {@code REACH} blocks. A citizen's exposure is the tempered, clamped sum of the contributions it
 * sees; the exposure maps to a happiness factor between {@code MIN_FACTOR} and 1.0.
 */
public final class PollutionMath {

    private PollutionMath() {}

    /** Block distance over which an emitter's influence falls to zero (linear). */
    public static final double REACH = 32.0;

    /** Tempering exponent applied to the summed contributions. */
    public static final double STACK_EXPONENT = 1.5;

    /** Happiness factor floor at full exposure. */
    public static final double MIN_FACTOR = 0.4;

    /** Happiness modifier weight. */
    public static final double WEIGHT = 3.0;

    /** Citizens with exposure ≥ this spawn an air-quality complaint interaction. */
    public static final double COMPLAINT_THRESHOLD = 0.5;

    /** Local contribution of one source of {@code strength} at {@code dist} blocks (0 past REACH). */
    public static double contribution(double strength, double dist) {
        // Non-positive strength, or distance of REACH or more, contributes nothing.
        if (strength <= 0 || dist >= REACH) return 0;
        // Linear falloff: strength 1.0 gives 0.75 at 8 blocks and 0.5 at 16.
        return strength * (1.0 - dist / REACH);
    }

    /**
     * Exposure in [0,1] from a citizen's summed local contributions, tempered by
     * {@code sum^STACK_EXPONENT} and clamped; 0 for a clean citizen.
     */
    public static double exposure(double summedContributions) {
        if (summedContributions <= 0) return 0;
        // Sums below 1 are damped and sums of 1 or more saturate. A sum of 0.5 gives about 0.354,
        // and reaching COMPLAINT_THRESHOLD 0.5 needs a sum of about 0.63.
        return Math.min(1.0, Math.pow(summedContributions, STACK_EXPONENT));
    }

    /**
     * Happiness multiplier in [MIN_FACTOR, 1.0] from {@code exposure} (clamped). 1.0 = no effect;
     * falls toward {@code MIN_FACTOR} at full exposure.
     */
    public static double factor(double exposure) {
        if (exposure <= 0) return 1.0;
        double e = Math.min(1.0, exposure);
        // Linear between 1.0 and MIN_FACTOR: exposure 0.5 gives 1 - 0.6*0.5 = 0.7, and full
        // exposure gives 0.4.
        double f = 1.0 - (1.0 - MIN_FACTOR) * e;
        return Math.max(MIN_FACTOR, Math.min(1.0, f));
    }
}
