package com.mivetix.colonyworks.stockkeeper.manager;

import com.mivetix.colonyworks.stockkeeper.util.ItemMatch;
import com.minecolonies.api.colony.requestsystem.token.IToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * NBT-persisted ledger of incoming supply orders (see {@link IncomingOrder}).
 * Entries are recorded explicitly and leave the ledger when their items arrive,
 * when their linked request completes, or when they expire.
 */
public final class StandingOrderLedger {

    /** How a standing order came to exist. */
    public enum Kind {
        RESTOCK,
        SPECULATIVE,
        CONTRACT
    }

    /** One standing order line. Quantity decrements as supply arrives. */
    public static final class Entry implements IncomingOrder {
        private final ItemStack item;
        private int quantity;
        private final long placedTick;
        public final Kind kind;
        @Nullable public final UUID sourceNetworkId;
        @Nullable public final UUID contractId;
        /** The open request for this line's items; its completion removes the entry. Not persisted. */
        @Nullable public transient IToken<?> forRequestId;

        public Entry(final ItemStack item,
                     final int quantity,
                     final long placedTick,
                     final Kind kind,
                     @Nullable final UUID sourceNetworkId,
                     @Nullable final UUID contractId) {
            // The stored copy is forced to a count of 1, so key() compares items regardless of
            // stack size. The promised amount lives only in quantity.
            this.item = item.copyWithCount(1);
            this.quantity = quantity;
            this.placedTick = placedTick;
            this.kind = kind;
            this.sourceNetworkId = sourceNetworkId;
            this.contractId = contractId;
        }

        @Override
        public ItemStack getItem() {
            return item;
        }

        @Override
        public int getQuantity() {
            return quantity;
        }

        @Override
        public long getPlacedTick() {
            return placedTick;
        }

        ItemMatch.ItemStackKey key() {
            return new ItemMatch.ItemStackKey(item);
        }
    }

    private final List<Entry> entries = new ArrayList<>();

    // -- queries ---------------------------------------------------------

    /** Units of this item still promised (0 when none). */
    public int outstanding(final ItemMatch.ItemStackKey key) {
        int total = 0;
        for (final Entry entry : entries) {
            if (entry.key().equals(key)) total += entry.quantity;
        }
        return total;
    }

    /** Whether this contract is already on the ledger. */
    public boolean hasContract(final UUID contractId) {
        for (final Entry entry : entries) {
            // contractId must be non-null. Entries without a contract never match.
            if (contractId.equals(entry.contractId)) return true;
        }
        return false;
    }

    // -- transitions -----------------------------------------------------

    public void record(final Entry entry) {
        entries.add(entry);
    }

    /**
     * Deliveries landed: same-item entries decrement FIFO until the quantity is
     * exhausted. Returns the entries that were fully covered and removed.
     */
    public List<Entry> drainArrival(final ItemMatch.ItemStackKey key, long quantityArrived) {
        List<Entry> closed = null;
        final Iterator<Entry> it = entries.iterator();
        // Entries are visited in insertion order, so older same-item lines are covered first. The
        // loop stops as soon as the arrival is used up.
        while (it.hasNext() && quantityArrived > 0) {
            final Entry entry = it.next();
            if (!entry.key().equals(key)) continue;
            if (quantityArrived >= entry.quantity) {
                quantityArrived -= entry.quantity;
                it.remove();
                if (closed == null) closed = new ArrayList<>();
                closed.add(entry);
            } else {
                // The cast cannot overflow because this branch runs only when the arrival is
                // smaller than an int quantity. For example, lines of 5 and 8 with 7 arriving
                // remove the first line and leave the second at 6.
                entry.quantity -= (int) quantityArrived;
                quantityArrived = 0;
            }
        }
        // When nothing was closed, the returned list is immutable.
        return closed == null ? List.of() : closed;
    }

    /**
     * A request closed: removes and returns the ledger entry linked to it, or
     * null when no entry is linked to that request.
     */
    @Nullable
    public Entry onRequestCompleted(final IToken<?> requestId) {
        for (final Entry entry : entries) {
            if (requestId.equals(entry.forRequestId)) {
                // Returning right after the removal keeps the for-each from advancing over a
                // modified list. Only the first linked entry is removed. Entry does not override
                // equals, so this removes that exact instance.
                entries.remove(entry);
                return entry;
            }
        }
        return null;
    }

    /**
     * Removes and returns every entry placed at least {@code promiseTicks} ago.
     * {@code promiseTicks} 0 expires every entry; a negative value disables expiry.
     */
    public List<Entry> releaseExpired(final long now, final long promiseTicks) {
        if (promiseTicks < 0) return List.of();
        List<Entry> expired = null;
        final Iterator<Entry> it = entries.iterator();
        while (it.hasNext()) {
            final Entry entry = it.next();
            // For example, with now 1000, placed 400 and promiseTicks 600, the difference of 600
            // meets the limit and the entry expires.
            if (now - entry.placedTick >= promiseTicks) {
                it.remove();
                if (expired == null) expired = new ArrayList<>();
                expired.add(entry);
            }
        }
        return expired == null ? List.of() : expired;
    }

    /** Earliest placement tick across all entries, or {@link Long#MAX_VALUE} when empty. */
    public long oldestPlacedTick() {
        long min = Long.MAX_VALUE;
        // Long.MAX_VALUE stays as the result when there are no entries.
        for (final Entry entry : entries) min = Math.min(min, entry.placedTick);
        return min;
    }

    // -- read paths ------------------------------------------------------

    public List<Entry> entries() {
        // This is a live read-only view, so it reflects later record and removal calls.
        return Collections.unmodifiableList(entries);
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    // -- persistence -----------------------------------------------------

    private static final String TAG_ITEM = "item";
    private static final String TAG_QTY = "qty";
    private static final String TAG_PLACED = "placed";
    private static final String TAG_LEGACY_ETA = "eta"; // read-only fallback for older saves
    private static final String TAG_KIND = "kind";
    private static final String TAG_SOURCE = "src";
    private static final String TAG_CONTRACT = "contract";

    public ListTag toNbt(final HolderLookup.Provider provider) {
        final ListTag list = new ListTag();
        for (final Entry entry : entries) {
            final CompoundTag row = new CompoundTag();
            row.put(TAG_ITEM, entry.item.save(provider));
            row.putInt(TAG_QTY, entry.quantity);
            row.putLong(TAG_PLACED, entry.placedTick);
            row.putString(TAG_KIND, entry.kind.name());
            // Null ids are left out of the row, and readNbt restores them as null through hasUUID.
            if (entry.sourceNetworkId != null) row.putUUID(TAG_SOURCE, entry.sourceNetworkId);
            if (entry.contractId != null) row.putUUID(TAG_CONTRACT, entry.contractId);
            list.add(row);
        }
        return list;
    }

    public void readNbt(final HolderLookup.Provider provider, final ListTag list) {
        // Loading replaces the current contents rather than merging with them.
        entries.clear();
        for (int i = 0; i < list.size(); i++) {
            final CompoundTag row = list.getCompound(i);
            final ItemStack item = ItemStack.parseOptional(provider, row.getCompound(TAG_ITEM));
            // Rows whose item fails to parse or is empty are dropped.
            if (item.isEmpty()) continue;
            final Kind kind;
            try {
                kind = Kind.valueOf(row.getString(TAG_KIND));
            } catch (final IllegalArgumentException bad) {
                // Rows with a missing or unrecognised kind name are dropped, not defaulted.
                continue;
            }
            // Saves without a placement tick fall back to the older ETA value.
            final long placed = row.contains(TAG_PLACED) ? row.getLong(TAG_PLACED)
                    : row.getLong(TAG_LEGACY_ETA);
            // forRequestId is not saved, so it is null on every loaded entry. Such entries can
            // only leave through arrival or expiry.
            entries.add(new Entry(
                    item,
                    row.getInt(TAG_QTY),
                    placed,
                    kind,
                    row.hasUUID(TAG_SOURCE) ? row.getUUID(TAG_SOURCE) : null,
                    row.hasUUID(TAG_CONTRACT) ? row.getUUID(TAG_CONTRACT) : null));
        }
    }
}
