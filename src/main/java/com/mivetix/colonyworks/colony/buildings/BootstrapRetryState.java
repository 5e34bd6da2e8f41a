package com.mivetix.colonyworks.colony.buildings;

/**
 * Retry policy for a building's bootstrap scan. Pure logic, so it can be
 * tested without a colony.
 *
 * <p>Rules encoded here:
 * <ul>
 *   <li>The first scan may run immediately.</li>
 *   <li>A degraded scan is retried after {@code retryIntervalTicks} while
 *       attempts remain; after the last permitted scan the cycle ends, which
 *       bounds the retries.</li>
 *   <li>A degraded scan accepted earlier is remembered by fingerprint, so only
 *       the same recipe set matches it again — see {@link #matchesAcceptedDegraded}.</li>
 * </ul>
 */
public final class BootstrapRetryState {

    private final int maxAttempts;
    private final int retryIntervalTicks;

    /** Bootstrap scans recorded in the current cycle. */
    private int attempts = 0;
    /** Game tick the next re-scan becomes eligible. 0 = eligible immediately. */
    private long nextAttemptAtTick = 0L;
    /**
     * Fingerprint of the degraded scan accepted via {@link #noteAcceptedDegraded}.
     * {@code null} = no degraded scan has been accepted, or a clean scan cleared it.
     */
    private String acceptedDegradedFingerprint = null;

    public BootstrapRetryState(int maxAttempts, int retryIntervalTicks) {
        this.maxAttempts = maxAttempts;
        this.retryIntervalTicks = retryIntervalTicks;
    }

    /** True if the bootstrap scan may run at this game time. */
    public boolean readyForAttempt(long gameTime) {
        // Before any recorded scan, the game time does not matter.
        if (attempts == 0) return true;   // first attempt runs immediately
        return gameTime >= nextAttemptAtTick;
    }

    /** True if the next attempt is a retry of a prior scan rather than the initial one. */
    public boolean isRetryScan() {
        return attempts > 0;
    }

    /**
     * Record a completed scan. Returns {@code true} if a retry has been
     * scheduled; {@code false} once the cycle ends (clean scan or attempts
     * exhausted).
     *
     * @param degraded  {@code true} when the scan was not clean.
     */
    public boolean recordAttempt(boolean degraded, long gameTime) {
        attempts++;
        // Example with maxAttempts 3 and interval 100: degraded at tick 0 schedules tick 100, and
        // degraded at 100 schedules 200. A third degraded scan reaches 3 and ends the cycle. With
        // maxAttempts 1 or less, a scan is never retried.
        if (degraded && attempts < maxAttempts) {
            nextAttemptAtTick = gameTime + retryIntervalTicks;
            return true;
        }
        // A clean scan (or exhausted retries) ends the cycle. A clean scan also
        // clears any accepted fingerprint.
        if (!degraded) acceptedDegradedFingerprint = null;
        // After reset, readyForAttempt is true again straight away, so a new cycle may start on
        // the next call.
        reset();
        return false;
    }

    /** Clear the attempt state. Schedules an immediate first attempt. */
    public void reset() {
        attempts = 0;
        nextAttemptAtTick = 0L;
    }

    /** Record that a degraded scan was accepted under this fingerprint. */
    public void noteAcceptedDegraded(String fingerprint) {
        acceptedDegradedFingerprint = fingerprint;
    }

    /**
     * True iff a degraded scan was accepted and its fingerprint equals
     * {@code fingerprint}.
     */
    public boolean matchesAcceptedDegraded(String fingerprint) {
        // A null fingerprint never matches, even when nothing was accepted.
        return fingerprint != null && fingerprint.equals(acceptedDegradedFingerprint);
    }

    /** True if a degraded scan has been accepted. */
    public boolean hasAcceptedDegraded() {
        return acceptedDegradedFingerprint != null;
    }

    /** Scans recorded in the current cycle (for diagnostics). */
    public int attempts() {
        return attempts;
    }
}
