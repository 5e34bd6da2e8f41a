/*
 * Drives a Cobble Generator's rack-backed resolver through the colony request manager, reusing the
 * colony and requester helpers from StockServeRequestTest. The first test stocks the rack with 700
 * cobblestone and places a 600 order. It expects the order to be split into delivery children
 * whose counts are all claimed at the rack, a second order larger than the unclaimed rest to stay
 * reported, and a completed chunk to give up its claim. The second test has the generator ask
 * itself for stock and expects the request to be completed directly, with no deliveries or claims.
 */
package com.mivetix.colonyworks.rs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivetix.colonyworks.InHost;
import com.mivetix.colonyworks.colony.buildings.BuildingCobbleGenerator;
import com.mivetix.colonyworks.colony.rs.util.DeliveryPlanning;
import com.mivetix.colonyworks.colony.rs.util.RackPicker;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.request.RequestState;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;
import com.minecolonies.api.colony.requestsystem.requestable.deliveryman.Delivery;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.core.colony.requestsystem.management.manager.StandardRequestManager;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** Rack picks honour delivery claims, deliveries are chunked per rack, and a hut's own request is credited in place. */
@ExtendWith(InHost.class)
class RackDeliveryRulesTest {

    @Test
    void claimedRackStockIsNotPromisedTwiceAndBigOrdersAreChunked() {
        // 700 cobblestone fills ten slots of 64 and an eleventh with 60, all in the hut's single
        // rack.
        final BuildingCobbleGenerator generator = StockServeRequestTest.cobbleGenerator(22100, 700);
        final StandardRequestManager rm = (StandardRequestManager) generator.getColony().getRequestManager();
        final BlockPos rack = generator.getRackPositions().get(0);

        final IRequest<?> big = rm.getRequestForToken(StockServeRequestTest.requestCobble(generator, 600));
        final List<IToken<?>> chunks = List.copyOf(big.getChildren());
        // Each child token is looked up and its Delivery stack count read, in the order the
        // children are stored; 576 is nine stacks of 64 and 24 is the rest of 600.
        final List<Integer> counts = chunks.stream().map(t -> ((Delivery) rm.getRequestForToken(t).getRequest()).getStack().getCount()).toList();
        assertEquals(List.of(576, 24), counts);
        // Both chunks leave from the same rack, so their claims add up there: 576 + 24 = 600.
        assertEquals(600, generator.accounting().claimedAt(rack).get(Items.COBBLESTONE));

        // 100 left unclaimed: a request for 200 is not taken (the hut produces nothing).
        final IRequest<?> second = rm.getRequestForToken(StockServeRequestTest.requestCobble(generator, 200));
        // Only 700 − 600 = 100 cobblestone is unclaimed, which is less than 200.
        assertEquals(RequestState.REPORTED, second.getState());
        // Without a resolver id no claims apply (and the null id must not break the lookup).
        final List<DeliveryPlanning.Pick> unclaimed = RackPicker.pickFromRacks(generator.getColony().getWorld(),
                generator.getColony(), generator.getRackPositions(), new Stack(new ItemStack(Items.COBBLESTONE), 200, 200));
        // With the claims ignored, the rack's full 700 is available, so the picks cover the whole
        // 200.
        assertEquals(200, unclaimed.stream().mapToInt(p -> p.count).sum());

        // A finished delivery frees its claim.
        rm.updateRequestState(chunks.get(0), RequestState.COMPLETED);
        // Completing the 576 chunk leaves only the 24 chunk claimed: 600 − 576 = 24.
        assertEquals(24, generator.accounting().claimedAt(rack).get(Items.COBBLESTONE));
    }

    @Test
    void ownHutRequestIsCreditedInPlaceWithoutDelivery() {
        // 64 cobblestone fits in one slot and is enough for the 30 asked below.
        final BuildingCobbleGenerator generator = StockServeRequestTest.cobbleGenerator(22900, 64);
        final StandardRequestManager rm = (StandardRequestManager) generator.getColony().getRequestManager();
        // The generator is both the requester and the building whose rack holds the stock.
        final IToken<?> token = generator.createRequest(new Stack(new ItemStack(Items.COBBLESTONE), 30, 30), false);
        final IRequest<?> request = rm.getRequestForToken(token);

        assertEquals(RequestState.COMPLETED, request.getState());
        assertTrue(request.getChildren().isEmpty());
        // The credited delivery records the full 30 asked for.
        assertEquals(30, request.getDeliveries().get(0).getCount());
        // Nothing is claimed because nothing has to leave the rack.
        assertTrue(generator.accounting().claimedAt(generator.getRackPositions().get(0)).isEmpty());
    }
}
