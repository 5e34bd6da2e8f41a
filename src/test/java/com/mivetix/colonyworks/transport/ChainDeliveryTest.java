/*
 * Checks how the colony's chain resolver handles deliveries once chain logistics research is
 * applied, using huts built by ChainScene. Each test first builds huts with send and receive
 * terminals, then ticks the host 100 times before making any requests. Tests then ask the request
 * manager which resolver owns each token and inspect the racks. The courier is registered in the
 * same request manager, so a delivery the chain refuses or hands back ends up with it. Terminal
 * layout decides the outcome: which hut has a send link, which has a receive port with an address,
 * and whether the target's packager is still there.
 */
package com.mivetix.colonyworks.transport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.minecolonies.api.colony.requestsystem.request.RequestState;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.core.colony.requestsystem.locations.StaticLocation;
import com.mivetix.colonyworks.InHost;
import com.mivetix.colonyworks.api.ChainTransportApi;
import com.mivetix.colonyworks.colony.rs.resolver.TransportDeliveryResolver;
import com.mivetix.colonyworks.colony.transport.ChainTerminals;
import com.mivetix.colonyworks.registry.ModBlocks;

import java.util.UUID;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.items.IItemHandler;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** The colony's chain resolver ships deliveries over Create logistics, credits them on unwrap, hands back the rest. */
@ExtendWith(InHost.class)
class ChainDeliveryTest {

    /**
     * Adds up the item counts of every slot, so the total does not depend on which slot a rack or
     * packager filled; an empty handler gives 0.
     */
    private static int count(final IItemHandler inv) {
        int n = 0;
        for (int i = 0; i < inv.getSlots(); i++) {
            n += inv.getStackInSlot(i).getCount();
        }
        return n;
    }

    @Test
    void shipsByChainAndResolvesOnUnwrap() {
        final ChainScene s = new ChainScene(50_000);
        s.research();
        final ChainScene.Courier courier = s.courier();
        final var source = s.hut(ModBlocks.LAVA_SOURCE_HUT.get(), 0);
        final var target = s.hut(ModBlocks.LAVA_SOURCE_HUT.get(), 12);
        final var bare = s.hut(ModBlocks.LAVA_SOURCE_HUT.get(), 24);
        // Only the source gets a send link; the target's frogport is filtered to its own receive
        // address, while bare gets the rack, packager and frogport with no address.
        s.sendTerminal(source, UUID.randomUUID());
        s.rack(source).insertItem(0, new ItemStack(Items.COBBLESTONE, 64), false);
        s.receivePort(target, ChainTerminals.receiveAddress(target));
        s.packagerStack(bare);
        // The listener is registered before any shipment, so a fire during the later ticks is
        // counted.
        final var shipment = s.milestone("chain_shipment");
        InHost.tick(100);

        final IToken<?> shipped = s.deliver(source, target, new ItemStack(Items.COBBLESTONE, 16));
        assertInstanceOf(TransportDeliveryResolver.class, s.requests().getResolverForRequest(shipped));
        // 64 - 16 = 48: the shipped 16 leave the source rack as soon as the chain resolver takes
        // the request, before any further tick.
        assertEquals(48, count(s.rack(source)));
        final IToken<?> walked = s.deliver(source, bare, new ItemStack(Items.COBBLESTONE, 16));
        // The same stack sent to bare is not taken by the chain resolver, so it falls to the
        // courier.
        assertSame(courier, s.requests().getResolverForRequest(walked));

        InHost.tick(100);
        assertEquals(16, count(s.rack(target)));
        // The request is completed only after the host ticks and the 16 items reach the target
        // rack.
        assertEquals(RequestState.COMPLETED, s.requests().getRequestForToken(shipped).getState());
        assertTrue(s.fired(shipment));
    }

    @Test
    void apiAnswersWhetherTheChainWillCarry() {
        final ChainScene s = new ChainScene(50_800);
        s.research();
        final var source = s.hut(ModBlocks.LAVA_SOURCE_HUT.get(), 0);
        final var target = s.hut(ModBlocks.LAVA_SOURCE_HUT.get(), 12);
        final var bare = s.hut(ModBlocks.LAVA_SOURCE_HUT.get(), 24);
        s.sendTerminal(source, UUID.randomUUID());
        s.receivePort(target, ChainTerminals.receiveAddress(target));
        s.packagerStack(bare);
        InHost.tick(100);
        final var from = new StaticLocation(s.rackPos(source), s.level.dimension());
        final ItemStack stack = new ItemStack(Items.COBBLESTONE, 8);
        // The source location is the source rack's position, matching what deliver() builds; only
        // the destination differs between the two calls.
        assertTrue(ChainTransportApi.willChainCarry(s.colony, from, target.getLocation(), stack));
        assertFalse(ChainTransportApi.willChainCarry(s.colony, from, bare.getLocation(), stack));
    }

    @Test
    void handsBackAShipmentPastItsDeadline() {
        final ChainScene s = new ChainScene(50_400);
        s.research();
        final ChainScene.Courier courier = s.courier();
        final var source = s.hut(ModBlocks.LAVA_SOURCE_HUT.get(), 0);
        final var target = s.hut(ModBlocks.LAVA_SOURCE_HUT.get(), 12);
        s.sendTerminal(source, UUID.randomUUID());
        s.rack(source).insertItem(0, new ItemStack(Items.COBBLESTONE, 64), false);
        s.receivePort(target, ChainTerminals.receiveAddress(target));
        // The block above the target rack is the packager placed by packagerStack, so the target
        // keeps its frogport but has nothing to unpack into the rack.
        s.level.removeBlock(s.rackPos(target).above(), false);
        InHost.tick(100);

        final IToken<?> lost = s.deliver(source, target, new ItemStack(Items.COBBLESTONE, 16));
        assertInstanceOf(TransportDeliveryResolver.class, s.requests().getResolverForRequest(lost));
        InHost.tick(100);
        // After 100 more ticks with no packager at the target, the chain resolver still holds the
        // request rather than handing it back.
        assertInstanceOf(TransportDeliveryResolver.class, s.requests().getResolverForRequest(lost));
        // Moves the game clock 36,000 ticks ahead, far enough that the test expects the shipment's
        // deadline to have passed, so the request is handed to the courier.
        s.level.setGameTime(s.level.getGameTime() + 36_000);
        InHost.tick(100);
        assertSame(courier, s.requests().getResolverForRequest(lost));
    }
}
