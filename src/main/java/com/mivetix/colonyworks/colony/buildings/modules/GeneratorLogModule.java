package com.mivetix.colonyworks.colony.buildings.modules;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.modules.AbstractBuildingModule;
import com.minecolonies.api.colony.buildings.modules.IPersistentModule;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

/**
 * Per-generator production log: a rolling uptime window plus cumulative fuel throughput.
 *
 * <p><b>Memory model.</b> The uptime window is a compact bitset — one bit per sample, packed into
 * {@code long[ceil(WINDOW_SAMPLES/64)]} (3600 samples = 57 longs, ~456 bytes) — not one byte per
 * sample. The bitset stays server-side: what the View reads ({@link #serializeToView}) is only the
 * derived summary (uptime %, sample count, fuel delivered, ticks since last delivery).
 *
 * <p>NBT keys are prefixed {@code generator}.
 */
public class GeneratorLogModule extends AbstractBuildingModule implements IPersistentModule {

    /** Sampled once per second. */
    public static final int SAMPLE_INTERVAL_TICKS = 20;
    /** Rolling window: 3600 one-second samples. */
    public static final int WINDOW_SAMPLES = 3600;
    /**
     * Rounds up to whole longs: (3600 + 63) / 64 = 57 words, or 3648 bits, with the top 48 bits of
     * the last word never used.
     */
    private static final int WINDOW_WORDS = (WINDOW_SAMPLES + Long.SIZE - 1) / Long.SIZE;
    /** Sentinel: this generator has never accepted a fuel item. */
    public static final long NEVER_FED = -1L;

    private static final String TAG_UPTIME_WINDOW = "generatorUptimeWindow";
    private static final String TAG_UPTIME_INDEX = "generatorUptimeIndex";
    private static final String TAG_UPTIME_COUNT = "generatorUptimeCount";
    private static final String TAG_FUEL_DELIVERED = "generatorFuelDelivered";
    private static final String TAG_LAST_FED = "generatorLastFedTick";

    /** Bit i%64 of word i/64 = sample i. 1 = the generator was producing. */
    private long[] window = new long[WINDOW_WORDS];
    /** Next sample to overwrite; also the oldest sample once the window is full. */
    private int writeIndex = 0;
    private int sampleCount = 0;

    /** Total fuel items this generator has accepted. */
    private long fuelDelivered = 0L;
    /** Game time of the last accepted fuel item, or {@link #NEVER_FED}. */
    private long lastFedTick = NEVER_FED;

    /**
     * Last uptime percent that marked the module dirty. Not persisted: it only turns a per-second
     * sample into a state change when the rounded percent moves.
     */
    private int lastPushedPercent = -1;

    /** Record one sample: whether the generator produced this period. */
    public void recordProductionSample(final boolean producing) {
        // writeIndex is never negative, so & 63 is % 64 and >>> 6 is / 64; for example, sample 130
        // is bit 2 of word 2.
        final int bit = writeIndex & 63;
        final int word = writeIndex >>> 6;
        final long mask = 1L << bit;
        if (producing) {
            window[word] |= mask;
        } else {
            // Clearing is required because the slot may still hold a sample from the previous lap
            // of the ring.
            window[word] &= ~mask;
        }
        // After sample 3599 the index wraps to 0 and overwrites the oldest sample.
        writeIndex = (writeIndex + 1) % WINDOW_SAMPLES;
        // Saturates at WINDOW_SAMPLES: it counts filled slots, not samples ever recorded.
        if (sampleCount < WINDOW_SAMPLES) sampleCount++;

        // Samples arrive every second; only a rounded-percent change marks the module dirty.
        final int percent = getUptimePercent();
        // lastPushedPercent starts at -1, so the first sample after construction or load always
        // marks dirty.
        if (percent != lastPushedPercent) {
            lastPushedPercent = percent;
            markDirty();
        }
    }

    /** Record an accepted fuel delivery of {@code items} at {@code gameTime}. */
    public void recordFuelDelivered(final int items, final long gameTime) {
        // Zero or negative counts are ignored and leave lastFedTick unchanged.
        if (items <= 0) return;
        fuelDelivered += items;
        lastFedTick = gameTime;
        markDirty();
    }

    public int getSampleCount() {
        return sampleCount;
    }

    public long getFuelDelivered() {
        return fuelDelivered;
    }

    public long getLastFedTick() {
        return lastFedTick;
    }

    /** Percentage of sampled uptime that was producing, 0-100; 0 with no samples. */
    public int getUptimePercent() {
        if (sampleCount <= 0) return 0;
        // Widened to long before multiplying, and the division floors; for example, 2699 producing
        // of 3600 gives 74.
        return (int) ((long) producingSamples() * 100L / sampleCount);
    }

    /** Count of producing samples among the stored samples (partial last word masked to sampleCount). */
    private int producingSamples() {
        int total = 0;
        // Until the ring first wraps, samples fill indices 0..sampleCount-1. Once it is full, 3600
        // = 56 full words plus 16 bits of word 56, so counting the first sampleCount bits is
        // always exact.
        final int fullWords = sampleCount >>> 6;
        for (int i = 0; i < fullWords; i++) {
            total += Long.bitCount(window[i]);
        }
        final int remainder = sampleCount & 63;
        if (remainder > 0) {
            // The mask keeps the low remainder bits (remainder 16 gives 0xFFFF), which excludes
            // the unused high bits.
            total += Long.bitCount(window[fullWords] & ((1L << remainder) - 1L));
        }
        return total;
    }

    // --- view ---

    @Override
    public void serializeToView(@NotNull RegistryFriendlyByteBuf buf) {
        // The view must read int, int, long, long in this order.
        buf.writeInt(getUptimePercent());
        buf.writeInt(sampleCount);
        buf.writeLong(fuelDelivered);
        buf.writeLong(ticksSinceLastFed());
    }

    /** Ticks since the last fuel item, {@link #NEVER_FED} when never fed, 0 when no level is available. */
    private long ticksSinceLastFed() {
        if (lastFedTick == NEVER_FED) return NEVER_FED;
        final IColony colony = building == null ? null : building.getColony();
        final Level level = colony == null ? null : colony.getWorld();
        // Without a colony or level, the age is reported as 0, not NEVER_FED.
        if (level == null) return 0L;
        // Clamped so a game time behind the stored tick never gives a negative age.
        return Math.max(0L, level.getGameTime() - lastFedTick);
    }

    // --- persistence ---

    @Override
    public void deserializeNBT(@NotNull HolderLookup.Provider provider, @NotNull CompoundTag compound) {
        final long[] saved = compound.getLongArray(TAG_UPTIME_WINDOW);
        // A missing tag reads as an empty array; any length other than WINDOW_WORDS resets to an
        // all-clear window instead of risking out-of-range indexing.
        window = saved.length == WINDOW_WORDS ? saved.clone() : new long[WINDOW_WORDS];
        // floorMod maps negative or oversized saved indices into 0..3599.
        writeIndex = Math.floorMod(compound.getInt(TAG_UPTIME_INDEX), WINDOW_SAMPLES);
        // Clamped to 0..3600 so producingSamples never reads past the window.
        sampleCount = Math.clamp(compound.getInt(TAG_UPTIME_COUNT), 0, WINDOW_SAMPLES);
        fuelDelivered = compound.getLong(TAG_FUEL_DELIVERED);
        // A missing key must mean never fed; getLong alone would read it as tick 0.
        lastFedTick = compound.contains(TAG_LAST_FED) ? compound.getLong(TAG_LAST_FED) : NEVER_FED;
        // Reset so the next sample re-marks dirty with the loaded state.
        lastPushedPercent = -1;
    }

    @Override
    public void serializeNBT(@NotNull HolderLookup.Provider provider, @NotNull CompoundTag compound) {
        compound.putLongArray(TAG_UPTIME_WINDOW, window);
        compound.putInt(TAG_UPTIME_INDEX, writeIndex);
        compound.putInt(TAG_UPTIME_COUNT, sampleCount);
        compound.putLong(TAG_FUEL_DELIVERED, fuelDelivered);
        compound.putLong(TAG_LAST_FED, lastFedTick);
    }
}
