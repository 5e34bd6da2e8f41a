/*
 * Checks RequestAccounting as a standalone ledger, plus one colony request manager for phase
 * changes and reloading. It covers the lookup of a ledger by its resolver id, delivery claims per
 * rack and item, fulfillment earmarks pooled across owners, and the phase transitions. Those
 * transitions set deadlines, keep or drop per-request state and free a cancelled parent's age. The
 * last test saves the awaiting-production pool, loads it into a fresh ledger and expects only the
 * parents the request manager still knows to come back, with their fields intact.
 */
package com.mivetix.colonyworks.rs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivetix.colonyworks.InHost;
import com.mivetix.colonyworks.colony.buildings.BuildingCobbleGenerator;
import com.mivetix.colonyworks.colony.rs.RequestAccounting;
import com.mivetix.colonyworks.colony.rs.resolver.AbstractColonyWorksResolver.BomState;
import com.mivetix.colonyworks.colony.rs.resolver.AbstractColonyWorksResolver.ProductionState;
import com.mivetix.colonyworks.colony.rs.resolver.AbstractColonyWorksResolver.RequestPhase;
import com.minecolonies.api.colony.requestsystem.manager.IRequestManager;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.api.colony.requestsystem.token.StandardToken;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** The per-hut request ledger: registry by resolver id, claims and earmarks, phases, deadlines and freed ages, saved pool. */
@ExtendWith(InHost.class)
class RequestAccountingTest {

    /**
     * The deadline starts at Long.MAX_VALUE, so any finite deadline seen later must come from a
     * transition; target and count are both 32 cobblestone.
     */
    private static ProductionState decomposing(final IToken<?> parent, final long created) {
        return new ProductionState(parent, UUID.randomUUID(), new ItemStack(Items.COBBLESTONE, 32), 32, created,
                Long.MAX_VALUE, RequestPhase.DECOMPOSING);
    }

    @Test
    void registryClaimsAndEarmarks() {
        final UUID first = UUID.randomUUID();
        final UUID second = UUID.randomUUID();
        final RequestAccounting acct = new RequestAccounting();
        acct.register(first);
        acct.register(second);
        // A null id finds no ledger. Once the same ledger registers a second id, the first one no
        // longer finds it.
        assertNull(RequestAccounting.byResolver(null));
        assertNull(RequestAccounting.byResolver(first));
        assertSame(acct, RequestAccounting.byResolver(second));

        final BlockPos rack = new BlockPos(23000, 64, 500);
        final IToken<?> d1 = new StandardToken();
        final IToken<?> d2 = new StandardToken();
        acct.recordDelivery(d1, rack, Items.COBBLESTONE, 10);
        // A mutable copy of the position adds to the same entry as the immutable one, because
        // claims are keyed by position value: 10 + 5 = 15.
        acct.recordDelivery(d2, rack.mutable(), Items.COBBLESTONE, 5);
        // Writing into the map that claimedAt returns leaves the recorded claims as they were; the
        // next call still reports 15.
        acct.claimedAt(rack).put(Items.COBBLESTONE, 0);
        assertEquals(15, acct.claimedAt(rack).get(Items.COBBLESTONE));
        acct.releaseClaims(d1);
        // Releasing d1 removes its 10 and leaves d2's 5.
        assertEquals(5, acct.claimedAt(rack).get(Items.COBBLESTONE));

        final IToken<?> ownerA = new StandardToken();
        final IToken<?> ownerB = new StandardToken();
        acct.setFulfillment(ownerA, Items.COBBLESTONE, 7);
        acct.setFulfillment(ownerB, Items.COBBLESTONE, 3);
        // A null owner sums every earmark (7 + 3 = 10); naming ownerA leaves its own 7 out, giving
        // 3.
        assertEquals(10, acct.reservedPooled(Items.COBBLESTONE, null));
        assertEquals(3, acct.reservedPooled(Items.COBBLESTONE, ownerA));
        // A FAILED transition drops the owner's earmarks, and it works here even though no request
        // manager is passed.
        acct.transition(null, ownerA, RequestPhase.FAILED);
        assertEquals(0, acct.reservedFor(ownerA, Items.COBBLESTONE));
        assertEquals(3, acct.reservedPooled(Items.COBBLESTONE, null));
    }

    @Test
    void phasesSetDeadlinesKeepOrDropStateAndFreeAges() {
        final BuildingCobbleGenerator generator = StockServeRequestTest.cobbleGenerator(23500, 64);
        final IRequestManager rm = generator.getColony().getRequestManager();
        final RequestAccounting acct = new RequestAccounting();
        final IToken<?> resolved = new StandardToken();
        final IToken<?> cancelled = new StandardToken();
        // Both parents wait in DECOMPOSING with creation times 100 and 50; only resolved also has
        // a pending bill of materials.
        acct.putAwaiting(resolved, decomposing(resolved, 100));
        acct.putAwaiting(cancelled, decomposing(cancelled, 50));
        acct.putPending(resolved, new BomState(resolved, UUID.randomUUID(), new HashSet<>(), 100));

        final long now = generator.getColony().getWorld().getGameTime();
        // Entering AWAITING_PRODUCTION sets the deadline to the current game time + 36000 and
        // clears the pending bill.
        acct.transition(rm, resolved, RequestPhase.AWAITING_PRODUCTION);
        assertEquals(now + 36000, acct.getAwaiting(resolved).deadlineGameTime());
        assertNull(acct.getPending(resolved));
        InHost.tick(5);
        // Five ticks later the same transition keeps the first deadline, not now + 5 + 36000.
        acct.transition(rm, resolved, RequestPhase.AWAITING_PRODUCTION);
        assertEquals(now + 36000, acct.getAwaiting(resolved).deadlineGameTime());

        for (final IToken<?> t : List.of(resolved, cancelled)) {
            // Each parent gets an empty reservation and 8 shipped, so the next two transitions can
            // be told apart by what they keep.
            acct.putReserved(t, List.of());
            acct.addShipped(t, 8);
        }
        // RESOLVED keeps the shipped count and the reservation, while CANCELLED drops both. Either
        // way the parent leaves the awaiting pool.
        acct.transition(rm, resolved, RequestPhase.RESOLVED);
        acct.transition(rm, cancelled, RequestPhase.CANCELLED);
        assertTrue(acct.awaitingIsEmpty());
        assertEquals(8, acct.shipped(resolved));
        assertEquals(List.of(), acct.removeReserved(resolved));
        assertEquals(0, acct.shipped(cancelled));
        assertNull(acct.removeReserved(cancelled));
        // The cancelled parent's age goes to the next order of the same item, once.
        assertEquals(50, acct.inheritFreedAge(Items.COBBLESTONE, now + 10, Set.of()));
        // The freed age of 50 was used up by the previous call, so this one falls back to the time
        // it is given.
        assertEquals(now + 10, acct.inheritFreedAge(Items.COBBLESTONE, now + 10, Set.of()));
    }

    @Test
    void savedAwaitingPoolRestoresOnlyLiveParents() {
        final BuildingCobbleGenerator generator = StockServeRequestTest.cobbleGenerator(24100, 64);
        final IRequestManager rm = generator.getColony().getRequestManager();
        // live is a real 500-cobblestone request known to the manager; gone is a fresh token the
        // manager has never seen.
        final IToken<?> live = StockServeRequestTest.requestCobble(generator, 500);
        final IToken<?> gone = new StandardToken();
        final RequestAccounting acct = new RequestAccounting();
        acct.putAwaiting(live, decomposing(live, 70));
        acct.putAwaiting(gone, decomposing(gone, 80));
        // Only live gets an AWAITING_PRODUCTION phase and a deadline before the pool is saved.
        acct.transition(rm, live, RequestPhase.AWAITING_PRODUCTION);

        final RequestAccounting loaded = new RequestAccounting();
        final var provider = InHost.host().server().registryAccess();
        loaded.reconcileAwaiting(acct.saveAwaiting(provider), rm, provider, 0);
        // gone is dropped on reconcile, so one entry remains.
        assertEquals(1, loaded.awaitingProduction().size());
        final ProductionState restored = loaded.getAwaiting(live);
        // The restored entry matches the saved one field for field: 32 target, the same deadline,
        // the same phase and creation time 70.
        assertEquals(32, restored.target().getCount());
        assertEquals(acct.getAwaiting(live).deadlineGameTime(), restored.deadlineGameTime());
        assertEquals(RequestPhase.AWAITING_PRODUCTION, restored.phase());
        assertEquals(70, restored.createdGameTime());
    }
}
