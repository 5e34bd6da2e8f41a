package com.mivetix.colonyworks.colony.ledger;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;

import org.slf4j.Logger;

/**
 * Shadow-run parity harness: compares a legacy computation against a ledger-derived
 * computation and logs every divergence.
 */
public final class ParityHarness {

    private ParityHarness() {}

    /** Per-item comparison; returns the number of divergent items. */
    public static int compareItemMap(Logger log, String label, UUID rid, Map<Item, Integer> legacy, Map<Item, Integer> ledger) {
        int diverged = 0;
        // Union of both key sets, so an item present on only one side is still compared.
        Set<Item> keys = new HashSet<>(legacy.keySet());
        keys.addAll(ledger.keySet());
        for (Item it : keys) {
            // A missing item counts as 0, so an absent entry and an explicit 0 never diverge. For
            // example, legacy {A=3} and ledger {} gives one divergence, logged as legacy=3
            // ledger=0.
            int a = legacy.getOrDefault(it, 0);
            int b = ledger.getOrDefault(it, 0);
            if (a != b) {
                diverged++;
                log.warn("[CW-PARITY] {} DIVERGE item={} legacy={} ledger={} (rid={})",
                        label, BuiltInRegistries.ITEM.getKey(it), a, b, rid);
            }
        }
        return diverged;
    }

    /** Scalar comparison; returns 1 when divergent. */
    public static int compareScalar(Logger log, String label, UUID rid, long legacy, long ledger) {
        // Returns a count rather than a boolean, so results can be summed alongside
        // compareItemMap.
        if (legacy != ledger) {
            log.warn("[CW-PARITY] {} DIVERGE legacy={} ledger={} (rid={})", label, legacy, ledger, rid);
            return 1;
        }
        return 0;
    }
}
