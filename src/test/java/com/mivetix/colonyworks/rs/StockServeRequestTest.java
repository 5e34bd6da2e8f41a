/*
 * Builds test colonies with a Cobble Generator hut, a stocked rack and an assigned operator, and a
 * second hut that places cobblestone Stack requests. Other request-system tests call both helpers
 * as static methods. The first test expects the generator's own resolver to take a 40-cobblestone
 * request and answer it with one Delivery from its rack to the requesting hut, claimed at the
 * rack. The second test checks that Reagent Works fills its minimum stock on the first level-1
 * upgrade, and that a repeat upgrade doesn't bring back an entry that was removed.
 */
package com.mivetix.colonyworks.rs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivetix.colonyworks.InHost;
import com.mivetix.colonyworks.colony.buildings.BuildingCobbleGenerator;
import com.mivetix.colonyworks.colony.buildings.BuildingReagentWorks;
import com.mivetix.colonyworks.colony.rs.location.RackLocation;
import com.mivetix.colonyworks.registry.ModBlocks;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.request.RequestState;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;
import com.minecolonies.api.colony.requestsystem.requestable.deliveryman.Delivery;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.api.crafting.ItemStorage;
import com.minecolonies.api.tileentities.AbstractTileEntityRack;
import com.minecolonies.core.MineColonies;
import com.minecolonies.core.colony.CitizenData;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.minecolonies.core.colony.buildings.modules.MinimumStockModule;
import com.minecolonies.core.colony.buildings.modules.WorkerBuildingModule;
import com.minecolonies.core.colony.requestsystem.management.manager.StandardRequestManager;
import com.minecolonies.core.entity.citizen.EntityCitizen;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** Stock-serving huts: a Cobble Generator's own Stack resolver answers colony requests from its racks; Reagent Works seeds MinStock once. */
@ExtendWith(InHost.class)
class StockServeRequestTest {

    /** A colony at {@code x} with a Cobble Generator whose rack holds {@code cobble} cobblestone and a Cobble Operator at work. */
    static BuildingCobbleGenerator cobbleGenerator(final int x, final int cobble) {
        final ServerLevel level = InHost.host().server().overworld();
        // Each caller passes its own x at z 500, so the colonies don't overlap.
        final BlockPos hut = new BlockPos(x, 64, 500);
        final IColony colony = IColonyManager.getInstance().createColony(level, hut, null, "rs" + x, "default");
        level.setBlock(hut, ModBlocks.COBBLE_GENERATOR_HUT.get().defaultBlockState(), Block.UPDATE_ALL);
        final BuildingCobbleGenerator building = (BuildingCobbleGenerator) colony.getServerBuildingManager().getBuilding(hut);
        // The corners span a 7 × 3 × 7 box around the hut, and the rack two blocks east lies
        // inside it.
        building.setCorners(hut.offset(-3, 0, -3), hut.offset(3, 2, 3));
        final BlockPos rackPos = hut.offset(2, 0, 0);
        level.setBlock(rackPos, MineColonies.RACK.get().defaultBlockState(), Block.UPDATE_ALL);
        final AbstractTileEntityRack rack = (AbstractTileEntityRack) level.getBlockEntity(rackPos);
        // Fills 64 per slot until the total is covered: 700 gives ten full slots and one of 60, 64
        // gives one slot, and 0 leaves the rack empty.
        for (int slot = 0; cobble > slot * 64; slot++) {
            rack.getInventory().setStackInSlot(slot, new ItemStack(Items.COBBLESTONE, Math.min(64, cobble - slot * 64)));
        }
        // The cast to CitizenManager gives access to createAndRegisterCivilianData.
        final CitizenData operator = ((com.minecolonies.core.colony.managers.CitizenManager) colony.getCitizenManager())
                .createAndRegisterCivilianData();
        // The operator gets a citizen entity in this level before it is assigned to the hut's
        // worker module.
        operator.setEntity(new EntityCitizen(new EntityType<>("citizen"), level));
        building.getFirstModuleOccurance(WorkerBuildingModule.class).assignCitizen(operator);
        // 40 server ticks run before the building is returned, so callers start with the hut and
        // its worker already processed.
        InHost.tick(40);
        return building;
    }

    /** A second hut of the colony that asks for {@code count} cobblestone. */
    static IToken<?> requestCobble(final BuildingCobbleGenerator generator, final int count) {
        final ServerLevel level = InHost.host().server().overworld();
        // The requester sits ten blocks east of the generator and is placed only if no building is
        // there yet, so repeat calls in one colony reuse it.
        final BlockPos pos = generator.getPosition().offset(10, 0, 0);
        if (generator.getColony().getServerBuildingManager().getBuilding(pos) == null) {
            level.setBlock(pos, ModBlocks.REAGENT_WORKS_HUT.get().defaultBlockState(), Block.UPDATE_ALL);
        }
        final AbstractBuilding requester = (AbstractBuilding) generator.getColony().getServerBuildingManager().getBuilding(pos);
        // Count and minimum are both count, so only the full amount satisfies the request.
        return requester.createRequest(new Stack(new ItemStack(Items.COBBLESTONE), count, count), false);
    }

    @Test
    void cobbleOperatorServesStackRequestWithDeliveriesFromItsRack() {
        final BuildingCobbleGenerator generator = cobbleGenerator(20100, 64);
        final StandardRequestManager rm = (StandardRequestManager) generator.getColony().getRequestManager();
        final IToken<?> token = requestCobble(generator, 40);

        // The resolver the manager chose has the id that the generator's accounting holds.
        assertEquals(generator.accounting().resolverId(), rm.getResolverForRequest(token).getId().getIdentifier());
        final IRequest<?> request = rm.getRequestForToken(token);
        // 40 fits in the 64 on the rack, so one follow-up delivery is expected and the parent
        // waits on it.
        assertEquals(RequestState.FOLLOWUP_IN_PROGRESS, request.getState());
        final List<IToken<?>> children = List.copyOf(request.getChildren());
        assertEquals(1, children.size());
        final Delivery delivery = assertInstanceOf(Delivery.class, rm.getRequestForToken(children.get(0)).getRequest());
        final RackLocation from = assertInstanceOf(RackLocation.class, delivery.getStart());
        assertEquals(generator.getRackPositions().get(0), from.getInDimensionLocation());
        assertEquals(40, delivery.getStack().getCount());
        // The delivery goes to the requesting hut ten blocks east.
        assertEquals(generator.getPosition().offset(10, 0, 0), delivery.getTarget().getInDimensionLocation());
        // The whole 40 is claimed at the rack that the delivery starts from.
        assertEquals(40, generator.accounting().claimedAt(from.getInDimensionLocation()).get(Items.COBBLESTONE));
    }

    @Test
    void reagentWorksSeedsMinimumStockOnlyOnce() {
        final ServerLevel level = InHost.host().server().overworld();
        // A separate x keeps this colony apart from the generator colonies.
        final BlockPos hut = new BlockPos(20900, 64, 500);
        final IColony colony = IColonyManager.getInstance().createColony(level, hut, null, "rs-reagent", "default");
        level.setBlock(hut, ModBlocks.REAGENT_WORKS_HUT.get().defaultBlockState(), Block.UPDATE_ALL);
        final BuildingReagentWorks works = (BuildingReagentWorks) colony.getServerBuildingManager().getBuilding(hut);
        final MinimumStockModule minStock = works.getFirstModuleOccurance(MinimumStockModule.class);

        // The first upgrade to level 1 seeds four entries, cobblestone at 9.
        works.onUpgradeComplete(null, 1);
        assertEquals(9, minStock.getMinimumStock().get(new ItemStorage(new ItemStack(Items.COBBLESTONE))));
        assertEquals(4, minStock.getMinimumStock().size());
        // Cobblestone is removed by hand before a second level-1 upgrade.
        minStock.removeMinimumStock(new ItemStack(Items.COBBLESTONE));
        works.onUpgradeComplete(null, 1);
        // The repeat upgrade doesn't add cobblestone back, while the other seeded entries, such as
        // blaze rod, stay.
        assertTrue(!minStock.isStocked(new ItemStack(Items.COBBLESTONE)));
        assertNotNull(minStock.getMinimumStock().get(new ItemStorage(new ItemStack(Items.BLAZE_ROD))));
    }
}
