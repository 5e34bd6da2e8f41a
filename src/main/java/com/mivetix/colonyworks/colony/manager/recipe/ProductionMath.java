package com.mivetix.colonyworks.colony.manager.recipe;

/**
 * Production math: how many craft attempts are needed to collect a
 * quantity when each attempt yields a fixed or a chance-based amount.
 */
public final class ProductionMath {
    private ProductionMath() {}

    /** Required confidence that the run delivers the requested quantity. */
    public static final double CONFIDENCE = 0.99;

    /** Up to this count the binomial tail is summed exactly; above it the
     *  normal approximation is used. */
    private static final int EXACT_COUNT_LIMIT = 64;

    /**
     * Craft attempts needed to collect {@code count} items: plain division
     * when each craft yields at least one, otherwise the fewest attempts
     * that deliver with {@link #CONFIDENCE} probability.
     */
    public static int craftsNeeded(int count, double yieldPerCraft) {
        if (count <= 0) return 0;
        // A yield of one or more is deterministic. For example, a count of 10 at yield 3 gives
        // ceil(3.33) = 4 crafts.
        if (yieldPerCraft >= 1.0) {
            return (int) Math.ceil(count / yieldPerCraft);
        }
        // A zero or negative yield is floored to a tiny positive chance so that count / p stays
        // finite.
        double p = Math.max(yieldPerCraft, 1e-9);
        return attemptsForConfidence(count, p, CONFIDENCE);
    }

    /**
     * Smallest n with P(Binomial(n, p) >= count) >= confidence, starting at
     * the linear estimate ceil(count / p): bisect below it when it already
     * suffices, otherwise grow geometrically and bisect the last step.
     */
    static int attemptsForConfidence(int count, double p, double confidence) {
        // Fewer than count attempts can never deliver. For example, count 10 at p 0.5 starts at
        // 20.
        int lo = Math.max(count, (int) Math.ceil(count / p));
        int hi = lo;
        if (pAtLeast(count, hi, p) >= confidence) {
            lo = count;
            while (lo < hi) {                       // bisect down to the first feasible n
                // The unsigned shift halves lo + hi without overflowing int.
                int mid = (lo + hi) >>> 1;
                if (pAtLeast(count, mid, p) >= confidence) hi = mid; else lo = mid + 1;
            }
            return lo;
        }
        // Each failing hi pushes lo past it, and hi grows by a quarter (at least 1), capped at the
        // int range, which is returned if it still falls short. The bisection then searches only
        // the last step.
        while (pAtLeast(count, hi, p) < confidence) {
            if (hi == Integer.MAX_VALUE) return hi;
            lo = hi + 1;
            hi += Math.max(1, Math.min(hi >>> 2, Integer.MAX_VALUE - hi));
        }
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            if (pAtLeast(count, mid, p) >= confidence) hi = mid; else lo = mid + 1;
        }
        return lo;
    }

    /**
     * P(Binomial(n, p) >= count): exact for small counts, continuity-corrected
     * normal approximation for large ones.
     */
    static double pAtLeast(int count, int n, double p) {
        if (count <= 0) return 1.0;
        if (n < count) return 0.0;                  // cannot collect count from fewer attempts
        double q = 1.0 - p;
        // Sums P(S = k) for k from 0 to count-1. Each term is the previous one times (n-k)/(k+1)
        // times p/q. With a count of 1 the loop is skipped and the result is 1 - q^n.
        if (count <= EXACT_COUNT_LIMIT) {           // exact: 1 - P(S <= count-1) by term recurrence
            double term = Math.pow(q, n);
            double below = term;
            for (int k = 0; k < count - 1; k++) {
                term *= ((double) (n - k) / (k + 1)) * (p / q);
                below += term;
            }
            return 1.0 - below;
        }
        // P(S >= count) = P(S > count-1), continuity-corrected normal
        double z = (n * p - (count - 0.5)) / Math.sqrt(n * p * q);
        return phi(z);
    }

    /** Standard normal CDF through a polynomial approximation of erf. */
    private static double phi(double z) {
        // Evaluates erf at |z|/√2; the sign of z is restored by symmetry in the return.
        double t = 1.0 / (1.0 + 0.3275911 * Math.abs(z) / Math.sqrt(2.0));
        double y = 1.0 - (((((1.061405429 * t - 1.453152027) * t)
            + 1.421413741) * t - 0.284496736) * t + 0.254829592)
            * t * Math.exp(-(z * z) / 2.0);
        return z >= 0 ? 0.5 * (1.0 + y) : 0.5 * (1.0 - y);
    }
}
