package com.mivetix.colonyworks.colony.ledger;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Diagnostic probe comparing the per-source-item amounts a sizer orders for a parent request
 * against the amounts the chain walker plans to pull for the same parent.
 *
 * <p>{@link #recordSizerOrder} stores the sizer's order per parent; {@link #compareWalkerSource}
 * diffs the walker's plan against it and logs every divergent item. When {@code ENABLED} is false
 * every recording and comparison is a no-op.</p>
 */
public final class SizeParityProbe {

    /** Set to {@code true} to start logging. {@code -Dcw.ledger.sizeParity=true}. Default off. */
    public static volatile boolean ENABLED = Boolean.parseBoolean(System.getProperty("cw.ledger.sizeParity", "false"));

    private static final Logger LOGGER = LoggerFactory.getLogger(SizeParityProbe.class);

    /**
     * Maximum number of parents kept. Recording the 1025th distinct parent evicts the least
     * recently accessed one.
     */
    private static final int CAP = 1024;

    /** parent &rarr; sizer per-source-item order. Bounded LRU; evicted entries only drop diagnostics. */
    private static final Map<Object, Map<Item, Integer>> SIZER = Collections.synchronizedMap(new LinkedHashMap<>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Object, Map<Item, Integer>> e) {
            // The map is access-ordered (third constructor argument true), so a get in
            // compareWalkerSource also marks a parent as recent. Eviction runs right after the put
            // that pushes size past CAP.
            return size() > CAP;
        }
    });

    private SizeParityProbe() {
    }

    /** Record what the sizer orders for this parent (per SOURCE item). */
    public static void recordSizerOrder(Object parent, Map<Item, Integer> sourceBom) {
        if (!ENABLED || parent == null || sourceBom == null) return;
        // Copied so later changes to the caller's map cannot alter the recorded order. Map.copyOf
        // throws on null keys or values.
        SIZER.put(parent, Map.copyOf(sourceBom));
    }

    /**
     * Diff the walker's plan against the sizer's order for this parent, logging every divergent
     * item. No-op if the sizer never recorded this parent.
     */
    public static void compareWalkerSource(Object parent, Map<Item, Integer> walkerSource) {
        if (!ENABLED || parent == null || walkerSource == null) return;
        Map<Item, Integer> sized = SIZER.get(parent);
        if (sized == null) return;
        // Union of both key sets: an item on only one side counts as 0 on the other and is still
        // reported.
        Set<Item> keys = new HashSet<>(walkerSource.keySet());
        keys.addAll(sized.keySet());
        for (Item k : keys) {
            int w = walkerSource.getOrDefault(k, 0);
            int s = sized.getOrDefault(k, 0);
            // For example, sizer 8 and walker 12 logs an under-order of 4. Equal counts log
            // nothing.
            if (w > s) {
                LOGGER.warn("[CW-SIZE-PARITY] DIVERGE (under-order) parent={} item={} sizer-order={} walker-plan={} (colony delivers {} fewer than the rig plans to pull)",
                        parent, BuiltInRegistries.ITEM.getKey(k), s, w, w - s);
            } else if (s > w) {
                LOGGER.warn("[CW-SIZE-PARITY] DIVERGE (walker under-plan) parent={} item={} sizer-order={} walker-plan={} (rig plans to pull {} fewer than the sizer ordered)",
                        parent, BuiltInRegistries.ITEM.getKey(k), s, w, s - w);
            }
        }
    }

    /** Drop a parent's recorded state. */
    public static void forget(Object parent) {
        if (parent == null) return;
        SIZER.remove(parent);
    }
}
