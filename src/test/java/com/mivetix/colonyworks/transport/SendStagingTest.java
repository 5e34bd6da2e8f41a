/*
 * Checks that with the chainOut property on, a held chain delivery from a separate stock rack is
 * staged through the generator's send rack and delivered. The generator hut gets a send terminal
 * and a second rack holding 16 cobblestone; the target gets a receive port; a Cobble Operator with
 * an entity is assigned to the generator. After the request, the router for the colony must report
 * accumulation for that hut and item, and after 600 ticks all 16 must have left the stock, passed
 * through the send rack and arrived at the target.
 */
package com.mivetix.colonyworks.transport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.minecolonies.api.colony.requestsystem.request.RequestState;
import com.minecolonies.api.colony.requestsystem.requestable.deliveryman.Delivery;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.core.MineColonies;
import com.minecolonies.core.colony.CitizenData;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.minecolonies.core.colony.buildings.modules.WorkerBuildingModule;
import com.minecolonies.core.colony.managers.CitizenManager;
import com.minecolonies.core.colony.requestsystem.locations.StaticLocation;
import com.minecolonies.core.entity.citizen.EntityCitizen;
import com.mivetix.colonyworks.InHost;
import com.mivetix.colonyworks.colony.transport.ChainTerminals;
import com.mivetix.colonyworks.colony.transport.DeliveryRouterManager;
import com.mivetix.colonyworks.registry.ModBlocks;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** With chainOut on, a Cobble Operator stages rack stock into the send inventory for a held chain delivery. */
@ExtendWith(InHost.class)
class SendStagingTest {

    @Test
    void cobbleOperatorStagesRackStockForHeldDelivery() {
        // As a user runs it: -Dcw.transport.chainOut=true, read when the host loads the ledger.
        System.setProperty("cw.transport.chainOut", "true");
        // The scene is built after the property is set, since the existing note says it is read
        // when the host loads the ledger.
        final ChainScene s = new ChainScene(110_400);
        s.research();
        // The courier is registered but never finishes a request, so a completed request here
        // comes from the chain.
        s.courier();
        final AbstractBuilding gen = s.hut(ModBlocks.COBBLE_GENERATOR_HUT.get(), 0);
        final AbstractBuilding target = s.hut(ModBlocks.LAVA_SOURCE_HUT.get(), 12);
        s.sendTerminal(gen, UUID.randomUUID());
        s.receivePort(target, ChainTerminals.receiveAddress(target));
        // Six east and south of the hut, inside its corners and apart from the send rack at three
        // and three.
        final BlockPos stockPos = gen.getPosition().offset(6, 0, 6);
        s.level.setBlock(stockPos, MineColonies.RACK.get().defaultBlockState(), 3);
        final IItemHandler stock = s.level.getCapability(Capabilities.ItemHandler.BLOCK, stockPos, null);
        stock.insertItem(0, new ItemStack(Items.COBBLESTONE, 16), false);
        final CitizenData operator = ((CitizenManager) s.colony.getCitizenManager()).createAndRegisterCivilianData();
        // The citizen gets an entity before assignment, so the operator has a body in the level.
        operator.setEntity(new EntityCitizen(new EntityType<>("citizen"), s.level));
        gen.getFirstModuleOccurance(WorkerBuildingModule.class).assignCitizen(operator);
        InHost.tick(100);

        final IToken<?> held = target.createRequest(new Delivery(new StaticLocation(stockPos, s.level.dimension()),
                target.getLocation(), new ItemStack(Items.COBBLESTONE, 16), 0), false);
        InHost.tick(20);
        // After 20 ticks the router is expected to report accumulation for this hut and
        // cobblestone.
        assertTrue(DeliveryRouterManager.getOrCreate(s.colony).isAccumulating(gen.getID(), Items.COBBLESTONE));

        // After 600 more ticks the stock rack is expected to be empty and the request completed.
        InHost.tick(600);
        assertTrue(stock.getStackInSlot(0).isEmpty());
        assertEquals(RequestState.COMPLETED, s.requests().getRequestForToken(held).getState());
        assertEquals(16, s.rack(target).getStackInSlot(0).getCount());
        // The generator's own rack ends empty, so the 16 did not stay in the send rack.
        assertTrue(s.rack(gen).getStackInSlot(0).isEmpty());
    }
}
