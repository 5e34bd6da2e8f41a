/*
 * Round-trips request-system objects through StandardFactoryController's tag serialization and
 * compares the two sides. It takes a real rack Delivery child of a cobblestone request and expects
 * its start location to come back equal. It also expects the requester to come back as a
 * StackResolver with the same id, courier intake, anchor and location. It then builds a
 * DeliverStack request through the request manager, gives it a child and a delivery, and expects
 * it back as a DeliverStackRequest with the same id, state, requestable, children, delivery count
 * and requester.
 */
package com.mivetix.colonyworks.rs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.mivetix.colonyworks.InHost;
import com.mivetix.colonyworks.colony.buildings.BuildingCobbleGenerator;
import com.mivetix.colonyworks.colony.rs.request.DeliverStackRequest;
import com.mivetix.colonyworks.colony.rs.requestable.DeliverStack;
import com.mivetix.colonyworks.colony.rs.resolver.StackResolver;
import com.minecolonies.api.colony.requestsystem.StandardFactoryController;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.requestable.deliveryman.Delivery;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.core.colony.requestsystem.management.manager.StandardRequestManager;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** The request-system factories registered at common setup save and restore the mod's requests, locations and resolvers. */
@ExtendWith(InHost.class)
class RequestFactoriesTest {

    /**
     * Serializes and deserializes with the server's registry access; the unchecked cast assumes
     * the object comes back as the same type it went in as.
     */
    @SuppressWarnings("unchecked")
    private static <T> T roundTrip(final T object) {
        final HolderLookup.Provider provider = InHost.host().server().registryAccess();
        final StandardFactoryController controller = StandardFactoryController.getInstance();
        return (T) controller.deserializeTag(provider, controller.serializeTag(provider, object));
    }

    @Test
    void savedRequestLocationAndResolverComeBackEqual() {
        final BuildingCobbleGenerator generator = StockServeRequestTest.cobbleGenerator(21100, 64);
        final StandardRequestManager rm = (StandardRequestManager) generator.getColony().getRequestManager();
        // 20 cobblestone from a 64-stock rack makes one delivery child, so the first child is the
        // only one.
        final IToken<?> parent = StockServeRequestTest.requestCobble(generator, 20);
        final IRequest<?> delivery = rm.getRequestForToken(rm.getRequestForToken(parent).getChildren().iterator().next());

        // A rack Delivery follow-up: its start (RackLocation) and requester (the hut's StackResolver, with its intake).
        final IRequest<?> savedDelivery = roundTrip(delivery);
        final Delivery before = (Delivery) delivery.getRequest();
        final Delivery after = (Delivery) savedDelivery.getRequest();
        assertEquals(before.getStart(), after.getStart());
        final StackResolver resolver = (StackResolver) delivery.getRequester();
        // The requester must come back as a StackResolver, not just some requester with the same
        // id.
        final StackResolver restored = assertInstanceOf(StackResolver.class, savedDelivery.getRequester());
        assertEquals(resolver.getId(), restored.getId());
        assertEquals(resolver.getCourierIntake(), restored.getCourierIntake());
        assertEquals(resolver.getBuildingAnchor(), restored.getBuildingAnchor());
        assertEquals(resolver.getLocation(), restored.getLocation());

        // The mod's own requestable, made through the requestable→request mapping.
        final IRequest<?> request = rm.getRequestForToken(rm.createRequest(resolver, new DeliverStack(new ItemStack(Items.COBBLESTONE), 200, 100)));
        // A child and a 150 delivery are added so the saved form also has to carry children and
        // deliveries.
        request.addChild(delivery.getId());
        request.addDelivery(new ItemStack(Items.COBBLESTONE, 150));
        final DeliverStackRequest saved = assertInstanceOf(DeliverStackRequest.class, roundTrip(request));
        assertEquals(request.getId(), saved.getId());
        assertEquals(request.getState(), saved.getState());
        assertEquals(request.getRequest(), saved.getRequest());
        // Children are compared as lists, so their order has to survive the round trip as well.
        assertEquals(List.copyOf(request.getChildren()), List.copyOf(saved.getChildren()));
        assertEquals(150, saved.getDeliveries().get(0).getCount());
        // The restored requester is matched on id only.
        assertEquals(resolver.getId(), saved.getRequester().getId());
    }
}
