package com.mivetix.colonyworks.stockkeeper.manager;

import com.mivetix.colonyworks.stockkeeper.util.ItemMatch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The ledger of staging hops in flight: stock dispatched toward a depot's stage network
 * whose arrival has not yet been recorded. A leg is drained by arrivals on the matching
 * stage frequency, or removed once it is older than a TTL.
 */
public final class ExportHopLedger {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExportHopLedger.class);

    private static final String TAG_ITEM = "item";
    private static final String TAG_COUNT = "count";
    private static final String TAG_FREQ = "freq";
    private static final String TAG_OPENED = "opened";

    private static final class Entry {
        final ItemMatch.ItemStackKey key;
        int count;
        /** Stage network frequency the hop travels on. */
        final UUID stageFreq;
        final long openedTick;

        Entry(final ItemMatch.ItemStackKey key, final int count, final UUID stageFreq,
              final long openedTick) {
            this.key = key;
            this.count = count;
            this.stageFreq = stageFreq;
            this.openedTick = openedTick;
        }
    }

    /**
     * A list, so several hops for the same item and frequency stay separate, each with its own
     * open tick and its own expiry.
     */
    private final List<Entry> entries = new ArrayList<>();

    /** Opens a leg — one per dispatched staging hop. */
    public void open(final ItemMatch.ItemStackKey key, final int count, final UUID stageFreq,
                     final long tick) {
        // Non-positive counts are ignored and never become legs.
        if (count <= 0) return;
        entries.add(new Entry(key, count, stageFreq, tick));
        LOGGER.debug("{} Hop opened: {} x{} in transit to stage {}",
            "[Ordering]", key.toStack().getHoverName().getString(), count, stageFreq);
    }

    /** Units of {@code key} in flight across all legs. */
    public int inHopOf(final ItemMatch.ItemStackKey key) {
        int n = 0;
        // Sums across every stage frequency.
        for (final Entry e : entries) if (e.key.equals(key)) n += e.count;
        return n;
    }

    /** Drains up to {@code count} units of {@code key} from legs on {@code stageFreq}, in
     *  insertion order, removing emptied legs. Returns the units drained. */
    public int drainExact(final UUID stageFreq, final ItemMatch.ItemStackKey key, final int count) {
        int remaining = count;
        final Iterator<Entry> it = entries.iterator();
        // Example: legs of 5 and 8 with a drain of 7 remove the first leg, leave the second at 6,
        // and return 7.
        while (remaining > 0 && it.hasNext()) {
            final Entry e = it.next();
            if (!e.stageFreq.equals(stageFreq) || !e.key.equals(key)) continue;
            final int take = Math.min(e.count, remaining);
            e.count -= take;
            remaining -= take;
            LOGGER.debug("{} Hop drained: {} x{} arrival unpacked at stage {}",
                "[Ordering]", key.toStack().getHoverName().getString(), take, stageFreq);
            if (e.count <= 0) it.remove();
        }
        // Can be less than count when the legs fall short; the surplus arrival is not recorded
        // anywhere.
        return count - remaining;
    }

    /** Removes legs older than {@code ttlTicks} (presumed lost). Returns true if anything
     *  expired. */
    public boolean expireOverdue(final long tick, final int ttlTicks) {
        boolean changed = false;
        for (final Iterator<Entry> it = entries.iterator(); it.hasNext(); ) {
            final Entry e = it.next();
            // Strictly older: a leg opened at tick 100 with a TTL of 200 is kept at 300 and
            // removed at 301.
            if (tick - e.openedTick <= ttlTicks) continue;
            it.remove();
            changed = true;
            LOGGER.info("{} Hop EXPIRED: {} x{} presumed lost in transit — deficit reopens",
                "[Ordering]", e.key.toStack().getHoverName().getString(), e.count);
        }
        return changed;
    }


    public ListTag toNbt(final HolderLookup.Provider lookup) {
        final ListTag list = new ListTag();
        for (final Entry e : entries) {
            final CompoundTag t = new CompoundTag();
            t.put(TAG_ITEM, e.key.toStack().save(lookup));
            t.putInt(TAG_COUNT, e.count);
            t.putUUID(TAG_FREQ, e.stageFreq);
            t.putLong(TAG_OPENED, e.openedTick);
            list.add(t);
        }
        return list;
    }

    public void readNbt(final HolderLookup.Provider lookup, final ListTag list) {
        // Replaces the current legs instead of appending to them.
        entries.clear();
        for (int i = 0; i < list.size(); i++) {
            final CompoundTag t = list.getCompound(i);
            final ItemStack stack = ItemStack.parseOptional(lookup, t.getCompound(TAG_ITEM));
            final int count = t.getInt(TAG_COUNT);
            // Skipping tags with no frequency keeps stageFreq non-null, which drainExact relies on
            // when it compares frequencies.
            if (stack.isEmpty() || count <= 0 || !t.hasUUID(TAG_FREQ)) continue;
            // A missing opened tag reads as 0, so that leg expires on the first check after the
            // TTL.
            entries.add(new Entry(new ItemMatch.ItemStackKey(stack), count, t.getUUID(TAG_FREQ),
                t.getLong(TAG_OPENED)));
        }
    }
}
