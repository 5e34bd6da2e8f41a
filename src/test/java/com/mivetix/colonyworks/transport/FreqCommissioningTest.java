/*
 * Checks that finished construction work rewrites preset Create terminal settings into values
 * derived from the colony, hut position and slot. Tests build terminals with fixed settings, post
 * a construction event through the MineColonies event bus, and compare the link frequency and port
 * filter with what the retuner's derive methods return. The second test also shows that an upgrade
 * leaves the frequency alone while a repair re-derives it, and that a repair rebinds a lava
 * source's pit.
 */
package com.mivetix.colonyworks.transport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.minecolonies.api.IMinecoloniesAPI;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.workorders.WorkOrderType;
import com.minecolonies.api.eventbus.events.colony.buildings.BuildingConstructionModEvent;
import com.mivetix.colonyworks.InHost;
import com.mivetix.colonyworks.colony.buildings.BuildingLavaSource;
import com.mivetix.colonyworks.colony.transport.ChainTerminalRetuner;
import com.mivetix.colonyworks.colony.transport.ChainTerminals;
import com.mivetix.colonyworks.compat.FreqRetuner;
import com.mivetix.colonyworks.registry.ModBlocks;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** Finished construction retunes baked Create frequencies and the receive address; repair re-commissions and re-binds. */
@ExtendWith(InHost.class)
class FreqCommissioningTest {

    /**
     * Fixed frequencies written into the send links before construction finishes.
     */
    private static final UUID BAKED_SEND = UUID.fromString("f0fd277b-1bfb-4e78-97d2-88a1813093d1");
    private static final UUID BAKED_FOUNDRY = UUID.fromString("8c237ee6-d006-4210-a7d4-bf75184c5309");

    /**
     * Posts the event a finished work order of the given type fires; the event gets the type
     * through a supplier.
     */
    private static void finish(final IBuilding building, final WorkOrderType type) {
        IMinecoloniesAPI.getInstance().getEventBus().post(new BuildingConstructionModEvent(building, () -> type));
    }

    @Test
    void constructionRetunesBakedTerminals() {
        final ChainScene s = new ChainScene(51_200);
        final var hut = s.hut(ModBlocks.LAVA_SOURCE_HUT.get(), 0);
        final var link = s.sendTerminal(hut, BAKED_SEND);
        final var other = s.hut(ModBlocks.LAVA_SOURCE_HUT.get(), 12);
        // Starts the port on the preset receive address so the retune has something to replace.
        final var port = s.receivePort(other, ChainTerminalRetuner.BAKED_RECEIVE_ADDRESS);

        finish(hut, WorkOrderType.BUILD);
        finish(other, WorkOrderType.BUILD);
        // The dimension id string is one input to each derivation, along with the colony id, hut
        // position and slot name.
        final String dim = s.level.dimension().location().toString();
        assertEquals(ChainTerminalRetuner.deriveNetworkId(dim, s.colony.getID(), hut.getPosition(), ChainTerminalRetuner.SLOT_SEND),
                link.behaviour.freqId);
        assertEquals(ChainTerminals.receiveAddress(other), port.addressFilter);
    }

    @Test
    void repairRecommissionsAndRebinds() {
        final ChainScene s = new ChainScene(51_600);
        final var cobble = s.hut(ModBlocks.COBBLE_GENERATOR_HUT.get(), 0);
        final var link = s.sendTerminal(cobble, BAKED_FOUNDRY);
        finish(cobble, WorkOrderType.UPGRADE);
        // An UPGRADE finish leaves the frequency as it was.
        assertEquals(BAKED_FOUNDRY, link.behaviour.freqId);
        // A REPAIR finish re-derives the frequency under the brass_foundry_a slot.
        finish(cobble, WorkOrderType.REPAIR);
        final String dim = s.level.dimension().location().toString();
        assertEquals(FreqRetuner.derive(dim, s.colony.getID(), cobble.getPosition(), "brass_foundry_a"), link.behaviour.freqId);

        // Fourteen east of the center lies inside the lava hut's corners, which run from 12 to 20.
        final BlockPos pit = s.center.offset(14, 0, 0);
        s.level.setBlock(pit, ModBlocks.LAVA_SOURCE_MARKER.get().defaultBlockState(), 3);
        // Built before its corners were known, the pit is bound to the hut block alone.
        final var lava = (BuildingLavaSource) s.hut(ModBlocks.LAVA_SOURCE_HUT.get(), 12);
        lava.serverTick(s.level, true);
        // Before repair the tick leaves the marker in place.
        assertTrue(s.level.getBlockState(pit).is(ModBlocks.LAVA_SOURCE_MARKER.get()));
        finish(lava, WorkOrderType.REPAIR);
        lava.serverTick(s.level, true);
        // After the repair event the same tick turns the marker into lava.
        assertTrue(s.level.getBlockState(pit).is(Blocks.LAVA));
    }
}
