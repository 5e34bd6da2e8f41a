package com.mivetix.colonyworks.colony.manager.run;

import net.minecraft.util.Mth;

/**
 * Paced-work duration resolvers: one pure function per machine-driven
 * work kind. The base is the recipe's duration; each machine drains it
 * at a rate derived from its rotation speed.
 */
public final class DurationResolvers {
    private DurationResolvers() {}

    // --- sawing --- drain/tick = clamp(|rpm| / 24, 1, 128).
    private static final int SAW_EJECT_TICKS = 20;
    private static final int SAW_STACK_DIVISOR = 5;      // items per duration unit of a stack
    private static final float SAW_DRAIN_RPM_DIVISOR = 24f;
    private static final float SAW_DRAIN_MIN = 1f, SAW_DRAIN_MAX = 128f;
    private static final int SAW_DEFAULT_DURATION = 50;

    /** One stack's processing: the recipe's duration scaled by the
     *  stack size, over the cutting drain, plus an eject margin. */
    public static int sawStackTicks(int recipeDuration, int stackCount, float rpm) {
        // A non-positive recipe duration falls back to the default of 50.
        int duration = recipeDuration > 0 ? recipeDuration : SAW_DEFAULT_DURATION;
        float drain = Mth.clamp(Math.abs(rpm) / SAW_DRAIN_RPM_DIVISOR, SAW_DRAIN_MIN, SAW_DRAIN_MAX);
        // Integer division makes stacks of fewer than 5 items count as one unit. For example,
        // duration 50, 64 items and 96 rpm give drain 4 and 12 units (600), so 150 + 20 = 170
        // ticks.
        int units = duration * Math.max(1, stackCount / SAW_STACK_DIVISOR);
        return (int) Math.ceil(units / drain) + SAW_EJECT_TICKS;
    }

    /** Steady-state pace: one full 64-item stack per cycle, regardless of
     *  the attempt count. */
    public static int sawPaceTicks(int recipeDuration, int attempts, float rpm) {
        return sawStackTicks(recipeDuration, 64, rpm);
    }

    /** Bound for the whole run: one stack's time per 64 attempts, at
     *  least one stack. */
    public static int sawRunBoundTicks(int recipeDuration, int attempts, float rpm) {
        // Rounds up to whole stacks, so 130 attempts count as 3 stacks. A single stack's time uses
        // at most 64 items.
        int stacks = (attempts + 63) / 64;
        return sawStackTicks(recipeDuration, Math.min(attempts, 64), rpm)
            * Math.max(1, stacks);
    }

    // --- milling --- drain/tick = clamp(|rpm| / 16, 1, 512).
    private static final float MILL_DRAIN_RPM_DIVISOR = 16f;
    private static final float MILL_DRAIN_MIN = 1f, MILL_DRAIN_MAX = 512f;
    private static final int MILL_DEFAULT_DURATION = 100;

    /** One item's grind: the recipe's duration over the drain. */
    public static int millItemTicks(int recipeDuration, float rpm) {
        int duration = recipeDuration > 0 ? recipeDuration : MILL_DEFAULT_DURATION;
        float drain = Mth.clamp(Math.abs(rpm) / MILL_DRAIN_RPM_DIVISOR,
            MILL_DRAIN_MIN, MILL_DRAIN_MAX);
        // For example, duration 100 at 64 rpm gives drain 4, so 25 ticks. At 0 rpm the drain
        // clamps to 1, giving 100 ticks.
        return (int) Math.ceil(duration / drain);
    }

    /** Steady-state pace: the serial pace factor times one item's grind. */
    public static int millPaceTicks(int recipeDuration, float rpm) {
        return SERIAL_PACE_FACTOR * millItemTicks(recipeDuration, rpm);
    }

    // --- pressing --- tick speed interpolates between 1 and 60 over
    // 0-512 rpm; one cycle covers 240 units.
    private static final int PRESS_CYCLE_UNITS = 240;
    private static final float PRESS_SPEED_RPM_RANGE = 512f;
    private static final float PRESS_TICK_SPEED_MIN = 1f;
    private static final float PRESS_TICK_SPEED_MAX = 60f;
    private static final int PRESS_MARGIN_TICKS = 20;
    /** Headroom multiplier on the computed cycle time. */
    private static final float PRESS_PACE_HEADROOM = 1.2f;

    /** Pressing pace: one cycle under headroom plus a fixed margin. */
    public static int pressPaceTicks(float rpm) {
        // At 0 rpm the speed is 1, so 240 × 1.2 + 20 = 308 ticks. At 512 rpm or more it is 60, so
        // ceil(4.8) + 20 = 25 ticks.
        float speed = Mth.lerp(Mth.clamp(Math.abs(rpm) / PRESS_SPEED_RPM_RANGE, 0f, 1f),
            PRESS_TICK_SPEED_MIN, PRESS_TICK_SPEED_MAX);
        return (int) Math.ceil((PRESS_CYCLE_UNITS / speed) * PRESS_PACE_HEADROOM)
            + PRESS_MARGIN_TICKS;
    }

    // --- crushing --- speed = |rpm| / 50, rate = 4 * speed / log2(64),
    // clamped to [0.25, 20].
    private static final float CRUSH_RPM_TO_SPEED = 50F;
    private static final float CRUSH_SPEED_FACTOR = 4F;
    private static final float CRUSH_RATE_MIN = 0.25F;
    private static final float CRUSH_RATE_MAX = 20F;
    private static final int CRUSH_DEFAULT_DURATION = 100;
    private static final int CRUSH_MARGIN_TICKS = 20;
    private static final float CRUSH_PACE_HEADROOM = 1.2f;

    /** Multiplier from one item's time to the steady-state pace of
     *  serially processed machines. */
    private static final int SERIAL_PACE_FACTOR = 2;

    // --- grindstone ---
    private static final int GRIND_DEFAULT_DURATION = 50;
    private static final int GRIND_OUTPUT_TICKS = 20;

    /** Quiet ticks after which a serial run counts as settled. */
    public static final long SERIAL_QUIET_TICKS = 600L;

    /** Fixed pace of one fan batch. */
    public static final int FAN_BATCH_TICKS = 2400;

    /** One work item's processing: the recipe's duration plus margin. */
    public static int grindItemTicks(int recipeDuration) {
        int duration = recipeDuration > 0 ? recipeDuration : GRIND_DEFAULT_DURATION;
        // For example, the default duration of 50 gives 70 ticks per item, and the pace is 140.
        return duration + GRIND_OUTPUT_TICKS;
    }

    /** Steady-state pace: the serial pace factor times one item's time. */
    public static int grindPaceTicks(int recipeDuration) {
        return SERIAL_PACE_FACTOR * grindItemTicks(recipeDuration);
    }

    /** Crushing pace: the recipe duration over the crushing rate, under
     *  headroom, plus a fixed margin. */
    public static int crushPaceTicks(int recipeDuration, float rpm) {
        int duration = recipeDuration > 0 ? recipeDuration : CRUSH_DEFAULT_DURATION;
        float crushingSpeed = Math.abs(rpm) / CRUSH_RPM_TO_SPEED;
        float log2Stack = (float) (Math.log(64.0) / Math.log(2.0));   // log2(64) = 6
        // For example, 150 rpm gives speed 3 and rate 2, so duration 100 takes 60 + 20 = 80 ticks.
        // At 0 rpm the rate floors at 0.25, giving 500 ticks.
        float rate = Mth.clamp(CRUSH_SPEED_FACTOR * crushingSpeed / log2Stack, CRUSH_RATE_MIN, CRUSH_RATE_MAX);
        return (int) Math.ceil((duration / rate) * CRUSH_PACE_HEADROOM) + CRUSH_MARGIN_TICKS;
    }

    /** Fan pace: flat, independent of speed and recipe. */
    public static int fanPaceTicks() {
        return FAN_BATCH_TICKS;
    }
}
