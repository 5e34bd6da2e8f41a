package com.mivetix.colonyworks.transport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.minecolonies.api.colony.requestsystem.request.RequestState;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.mivetix.colonyworks.InHost;
import com.mivetix.colonyworks.colony.ledger.MaterialsLedger;
import com.mivetix.colonyworks.colony.rs.resolver.TransportDeliveryResolver;
import com.mivetix.colonyworks.colony.transport.ChainTerminals;
import com.mivetix.colonyworks.colony.transport.DeliveryRouterManager;
import com.mivetix.colonyworks.registry.ModBlocks;

import java.util.UUID;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** D2: with chainOut on, a delivery whose send network is short is held (earmarked) and ships once stock arrives. */
@ExtendWith(InHost.class)
class HeldDeliveryTest {

    @Test
    void shortDeliveryIsHeldUntilStockArrives() {
        // -Dcw.transport.chainOut is read once, when MaterialsLedger loads; the switch is its static field.
        final boolean was = MaterialsLedger.CHAIN_OUT_BIN;
        MaterialsLedger.CHAIN_OUT_BIN = true;
        try {
            final ChainScene s = new ChainScene(52_400);
            s.research();
            s.courier();
            final var source = s.hut(ModBlocks.LAVA_SOURCE_HUT.get(), 0);
            final var target = s.hut(ModBlocks.LAVA_SOURCE_HUT.get(), 12);
            s.sendTerminal(source, UUID.randomUUID());
            s.receivePort(target, ChainTerminals.receiveAddress(target));
            InHost.tick(100);

            final IToken<?> held = s.deliver(source, target, new ItemStack(Items.COBBLESTONE, 16));
            InHost.tick(100);
            assertInstanceOf(TransportDeliveryResolver.class, s.requests().getResolverForRequest(held));
            assertTrue(DeliveryRouterManager.getOrCreate(s.colony).isAccumulating(source.getID(), Items.COBBLESTONE));

            s.rack(source).insertItem(0, new ItemStack(Items.COBBLESTONE, 16), false);
            InHost.tick(200);
            assertEquals(RequestState.COMPLETED, s.requests().getRequestForToken(held).getState());
            assertEquals(16, s.rack(target).getStackInSlot(0).getCount());
        } finally {
            MaterialsLedger.CHAIN_OUT_BIN = was;
        }
    }
}
