/*
 * Tests Workshop production through a rig built per case at its own x coordinate. `run(ticks,
 * flag)` advances the host, and the flag is true while the test lets the millstone mill. The cases
 * cover an alloy request fed and drained by the Operator, and in-world crafting of casings. They
 * also cover an ingot split that waits for a warehouse to hold an ingot, and the run gauge's state
 * sequence, including a stall that raises the `run_stall` interaction.
 */
package com.mivetix.colonyworks.production;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivetix.colonyworks.InHost;
import com.mivetix.colonyworks.colony.jobs.JobOperator;
import com.mivetix.colonyworks.colony.manager.run.Run;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.request.RequestState;
import com.minecolonies.core.MineColonies;
import com.minecolonies.core.colony.CitizenData;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.simibubi.create.AllItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** Workshop production: the Operator feeds the rig for a colony request and drains it, and crafts as the Workshop's crafter; the run gauge tracks the run. */
@ExtendWith(InHost.class)
class WorkshopProductionTest {

    @Test
    void operatorFeedsTheRigAndDrainsItForAColonyRequest() {
        final WorkshopRig rig = new WorkshopRig(30100, 16);
        rig.run(60, false);
        final IRequest<?> request = rig.requestAlloy(4);
        rig.run(400, true);
        assertEquals(4, rig.count(rig.courier, AllItems.ANDESITE_ALLOY.get()));
        assertEquals(12, rig.count(rig.courier, Items.ANDESITE));
        assertEquals(0, rig.count(rig.output, AllItems.ANDESITE_ALLOY.get()));
        assertEquals(RequestState.FOLLOWUP_IN_PROGRESS, request.getState());
    }

    @Test
    void operatorCraftsCasingsInTheWorldAndSplitsAnIngotOnceTheWarehouseHoldsOne() {
        final WorkshopRig rig = new WorkshopRig(31900, 16);
        // Level 2 is set before the stock rack is filled and before the casing request is made.
        rig.workshop.setBuildingLevel(2);
        final BlockPos stock = rig.rack(rig.workshop, rig.workshop.getPosition().offset(4, 0, -4), new ItemStack(AllItems.ANDESITE_ALLOY.get(), 5),
                new ItemStack(Items.STRIPPED_OAK_LOG, 5), new ItemStack(Items.IRON_INGOT));
        rig.run(60, false);

        final IRequest<?> casings = rig.request(AllItems.ANDESITE_CASING.get(), 3);
        rig.run(400, false);
        assertEquals(3, delivered(casings, AllItems.ANDESITE_CASING.get()));
        assertEquals(RequestState.FOLLOWUP_IN_PROGRESS, casings.getState());
        // Three casings used three alloy and three stripped logs from the stock of five each,
        // leaving two of each.
        assertEquals(2, rig.count(stock, AllItems.ANDESITE_ALLOY.get()));
        assertEquals(2, rig.count(stock, Items.STRIPPED_OAK_LOG));
        final CitizenData operator = (CitizenData) rig.workshop.getAllAssignedCitizen().iterator().next();
        assertTrue(((JobOperator) operator.getJob()).getWorkerAI().getFakePlayer().getMainHandItem().isEmpty(), "the alloy was applied in the world");

        final IRequest<?> nuggets = rig.request(Items.IRON_NUGGET, 9);
        rig.run(100, false);
        // With no warehouse yet holding an ingot, the nugget request ends up `REPORTED` after 100
        // ticks.
        assertEquals(RequestState.REPORTED, nuggets.getState());
        final BlockPos warehouse = rig.workshop.getPosition().offset(-12, 0, 0);
        rig.level.setBlock(warehouse, MineColonies.BLOCK_HUT_WAREHOUSE.get().defaultBlockState(), Block.UPDATE_ALL);
        rig.rack((AbstractBuilding) rig.workshop.getColony().getServerBuildingManager().getBuilding(warehouse), warehouse.offset(0, 0, 2),
                new ItemStack(Items.IRON_INGOT));
        rig.run(200, false);
        // Once the warehouse rack holds an ingot, all nine nuggets are delivered within 200 ticks.
        assertEquals(9, delivered(nuggets, Items.IRON_NUGGET));
        assertEquals(0, rig.count(stock, Items.IRON_INGOT));
    }

    private static int delivered(final IRequest<?> request, final Item item) {
        return request.getDeliveries().stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    @Test
    void runGaugeCompletesARunAndReportsAStall() {
        final WorkshopRig full = new WorkshopRig(30700, 16);
        full.run(60, false);
        full.requestAlloy(4);
        // With milling never stopped, the run passes through feeding, running and complete, in
        // that order, and reaches no other state.
        assertEquals(List.of(Run.State.FEEDING, Run.State.RUNNING, Run.State.COMPLETE), states(full, 400, Integer.MAX_VALUE));

        final WorkshopRig stalled = new WorkshopRig(31300, 16);
        stalled.run(60, false);
        stalled.requestAlloy(4);
        // Stopping the millstone after two items leaves the run unfinished, so within 600 ticks it
        // must reach `STALLED`.
        assertTrue(states(stalled, 600, 2).contains(Run.State.STALLED));
        final CitizenData operator = (CitizenData) stalled.workshop.getAllAssignedCitizen().iterator().next();
        assertTrue(operator.getInteractions().stream().anyMatch(i -> i.getInquiry().getContents() instanceof TranslatableContents t
                && t.getKey().equals("com.colonyworks.interaction.run_stall")));
    }

    /** Distinct successive states of the millstone's run over {@code ticks} ticks or up to a stall, the millstone stopping after {@code milled} items. */
    private static List<Run.State> states(final WorkshopRig rig, final int ticks, final int milled) {
        final List<Run.State> seen = new ArrayList<>();
        int made = 0;
        // The loop ends early once a stall is recorded, so a stalled run is never ticked further.
        for (int i = 0; i < ticks && !seen.contains(Run.State.STALLED); i++) {
            final int before = rig.count(rig.input, Items.ANDESITE);
            rig.run(1, made < milled);
            // Milled items are read as the fall in input andesite over one tick. `Math.max` drops
            // ticks where the Operator's feeding raised the count.
            made += Math.max(0, before - rig.count(rig.input, Items.ANDESITE));
            final Run run = rig.workshop.activeRun(rig.millstone);
            // Records a state only when it differs from the last one seen. Ticks with no active
            // run add nothing.
            if (run != null && (seen.isEmpty() || seen.get(seen.size() - 1) != run.state())) {
                seen.add(run.state());
            }
        }
        return seen;
    }
}
