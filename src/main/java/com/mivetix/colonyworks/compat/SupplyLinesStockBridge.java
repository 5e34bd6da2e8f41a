package com.mivetix.colonyworks.compat;

import com.minecolonies.api.colony.IColony;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Collections;
import java.util.Set;

import net.minecraft.world.item.Item;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reflective bridge to SupplyLines' {@code StockAdvertisementApi}. The class is probed and the
 * method handle bound once in {@link #isAvailable()}; when SupplyLines is absent or the bind fails,
 * {@link #advertisedLocalStock} returns an empty set.
 */
public final class SupplyLinesStockBridge {

    private static final Logger LOGGER = LoggerFactory.getLogger(SupplyLinesStockBridge.class);

    private static final String API_CLASS = "com.mivetix.supplylines.api.StockAdvertisementApi";

    // null = not yet probed; TRUE/FALSE = cached result.
    private static volatile Boolean available;

    // The bound method handle. Written inside the init guard before `available`
    // is set, so any thread that observes `available==true` also observes it
    // assigned (happens-before via the volatile write).
    private static MethodHandle mhGetAdvertisedLocalStock;

    private SupplyLinesStockBridge() {
    }

    /**
     * Probe once whether SupplyLines is present and its API binds; cache the result.
     */
    public static boolean isAvailable() {
        // Lock-free fast path: a single volatile read, so every call after the first probe returns
        // here.
        Boolean cached = available;
        if (cached != null) {
            return cached;
        }
        synchronized (SupplyLinesStockBridge.class) {
            // Re-check under the lock, since another thread may have finished the probe while this
            // one waited.
            if (available != null) {
                return available;
            }
            boolean ok;
            try {
                Class<?> apiCls = Class.forName(API_CLASS);
                // publicLookup only reaches public members of public classes. Anything else fails
                // into the Throwable branch below.
                MethodHandles.Lookup l = MethodHandles.publicLookup();
                // The static method must match exactly (IColony, long) returning Set. Any mismatch
                // throws and is caught below.
                mhGetAdvertisedLocalStock = l.findStatic(apiCls, "getAdvertisedLocalStock",
                        MethodType.methodType(Set.class, IColony.class, long.class));
                ok = true;
            } catch (ClassNotFoundException e) {
                LOGGER.info("[ColonyWorks] SupplyLines not present — stock advertisement disabled");
                ok = false;
            } catch (Throwable t) {
                // Present-but-incompatible SupplyLines: never crash ColonyWorks, never half-init.
                LOGGER.warn("[ColonyWorks] SupplyLines present but StockAdvertisementApi link failed — disabling stock advertisement", t);
                ok = false;
            }
            // Cached either way: a failed probe is never retried for the life of the JVM.
            available = ok;
            return ok;
        }
    }

    /**
     * The items SupplyLines advertises as the colony's local stock, for the given minimum count.
     *
     * @param colony    the colony to query (null → empty)
     * @param minCount  the item-count threshold passed to SupplyLines
     * @return the advertised item set; empty when SupplyLines is unavailable, the call throws or
     *         returns null, or {@code colony} is null
     */
    public static Set<Item> advertisedLocalStock(IColony colony, long minCount) {
        if (!isAvailable() || colony == null) {
            return Collections.emptySet();
        }
        try {
            // invoke, not invokeExact, adapts argument and return types. The element type of the
            // returned set is never checked.
            Set<Item> r = (Set<Item>) mhGetAdvertisedLocalStock.invoke(colony, minCount);
            return r != null ? r : Collections.emptySet();
        } catch (Throwable t) {
            // Any failure inside the call becomes an empty set on that call only, and it is not
            // logged.
            return Collections.emptySet();
        }
    }
}
