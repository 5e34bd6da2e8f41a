package com.mivetix.colonyworks.colony.transport;

import com.minecolonies.api.colony.requestsystem.token.IToken;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Ledger of parent requests whose chain packages have been delivered. Keyed by the parent
 * request token, it maps to the quantity that was delivered.
 *
 * <p>An entry exists only while a positive quantity is recorded; {@link #consume} removes it,
 * returning the stored amount (or 0 if absent). The map is bounded and insertion-ordered: once
 * the bound is exceeded, the oldest entry is evicted.
 */
public final class ChainDeliveredMarks {

    /** Maximum number of marks kept before the oldest is evicted. */
    private static final int CAP = 256;

    /**
     * Access order is false, so entries stay in insertion order and merge on an existing key does
     * not move it. A mark that keeps being topped up is still evicted by its first insertion.
     */
    private static final Map<IToken<?>, Integer> marks = new LinkedHashMap<>(16, 0.75f, false) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<IToken<?>, Integer> eldest) {
            // The map runs this after every insertion, so it never holds more than 256 entries.
            // The 257th distinct parent drops the oldest mark.
            return size() > CAP;
        }
    };

    private ChainDeliveredMarks() {}

    /**
     * Record (or augment) the delivered quantity for {@code parent}. A second delivery for the
     * same parent adds to the existing mark. Null parents and non-positive quantities are ignored.
     */
    public static synchronized void mark(IToken<?> parent, int quantity) {
        if (parent == null || quantity <= 0) return;
        marks.merge(parent, quantity, Integer::sum);
    }

    /**
     * Remove the mark for {@code parent} and return its stored quantity (0 when no mark was
     * present).
     */
    public static synchronized int consume(IToken<?> parent) {
        // Removing the entry means a mark is read only once. A second consume for the same parent
        // returns 0.
        Integer q = marks.remove(parent);
        return q == null ? 0 : q;
    }
}
