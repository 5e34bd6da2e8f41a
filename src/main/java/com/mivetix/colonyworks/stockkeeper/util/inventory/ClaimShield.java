package com.mivetix.colonyworks.stockkeeper.util.inventory;

import com.mivetix.colonyworks.stockkeeper.util.ItemMatch;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

/**
 * Physical-vs-claimed reconciliation built from a {@link ClaimsView}, queried per rack slot:
 * {@link #shielded(BlockPos, ItemStack)} takes the claimed portion and caps it at the slot's
 * physical count.
 *
 * <p>The claimed amount per (rack, item) is an aggregate budget, so it is consumed across the
 * slots queried on this instance rather than granted again for each slot.
 */
public final class ClaimShield {
    private final ClaimsView claims;
    private record ShieldKey(BlockPos rack, ItemMatch.ItemStackKey item) {}
    /**
     * Budgets are scoped to this instance. A new ClaimShield starts every budget afresh from the
     * claims view.
     */
    private final Map<ShieldKey, Long> remainingByRackItem = new HashMap<>();

    public ClaimShield(ClaimsView claims) {
        this.claims = claims;
    }

    /**
     * Count of {@code inSlot} to shield: {@code min(remaining claimed budget, slot count)}.
     * Consumes from the per-(rack, item) budget so later slots only see what remains.
     */
    public int shielded(BlockPos rack, ItemStack inSlot) {
        ItemMatch.ItemStackKey key = new ItemMatch.ItemStackKey(inSlot);
        ShieldKey mapKey = new ShieldKey(rack, key);
        // The claim is read once per (rack, item) and then only decremented. A claim of 10 over
        // slots of 6 and 8 shields 6, then 4, then 0 for any later slot.
        long remaining = remainingByRackItem.computeIfAbsent(mapKey,
                k -> claims.claimed(rack, key));
        // The cast cannot overflow, because the min is at most the int slot count.
        int shielded = (int) Math.min(remaining, inSlot.getCount());
        remainingByRackItem.put(mapKey, remaining - shielded);
        return shielded;
    }
}
