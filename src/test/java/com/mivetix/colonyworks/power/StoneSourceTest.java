/*
 * Checks that a Veridium Source hut offers the flattened-rig recipe for veridium from level 3
 * onwards and then runs a colony request through it. The rig is built from two barrel terminals,
 * an input whose funnel extracts and an output whose funnel inserts, plus a courier rack of 40
 * cobblestone. The test itself plays the machine: whenever the input holds 16 cobblestone, it
 * removes them and puts one veridium in the output. The final state shows the worker carried 32
 * cobblestone in and both veridium back to the courier rack.
 */
package com.mivetix.colonyworks.power;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivetix.colonyworks.InHost;
import com.mivetix.colonyworks.colony.buildings.BuildingVeridiumSource;
import com.mivetix.colonyworks.colony.manager.recipe.RecipeBom;
import com.mivetix.colonyworks.registry.ModBlocks;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.requestsystem.request.RequestState;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.api.tileentities.AbstractTileEntityRack;
import com.minecolonies.core.MineColonies;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.logistics.funnel.FunnelBlock;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** A stone-source hut worked by a Stone Compactor plans the flattened rig from level 3 on and runs a request on it. */
@ExtendWith(InHost.class)
class StoneSourceTest {

    @Test
    void levelThreeHutRunsAVeridiumRequestOnTheFlattenedRig() {
        final BlockPos hutPos = new BlockPos(45000, 64, 44000);
        final IColony colony = PowerSite.colony(hutPos);
        final BuildingVeridiumSource hut = PowerSite.hut(colony, ModBlocks.VERIDIUM_SOURCE_HUT.get(), hutPos);
        hut.setCorners(hutPos.offset(-3, -2, -3), hutPos.offset(3, 2, 3));
        // Starts at level 2 so the recipe can be checked both before and after the level-3
        // upgrade.
        hut.onUpgradeComplete(null, 2);
        PowerSite.hire(hut);
        final ServerLevel level = PowerSite.level();
        // The rig: input and output barrels with wall funnels, and a courier rack holding cobblestone.
        final BlockPos input = terminal(level, hutPos.offset(2, 0, 0), Direction.EAST, true);
        // The output terminal's funnel faces south and does not extract, so it can push items into
        // that barrel.
        final BlockPos output = terminal(level, hutPos.offset(0, 0, 2), Direction.SOUTH, false);
        final BlockPos courier = hutPos.offset(-2, 0, -2);
        level.setBlock(courier, MineColonies.RACK.get().defaultBlockState(), Block.UPDATE_ALL);
        ((AbstractTileEntityRack) level.getBlockEntity(courier)).getInventory().setStackInSlot(0, new ItemStack(Items.COBBLESTONE, 40));
        // An unknown id resolves to air in the item registry. Asserting against air checks that
        // Create registers veridium.
        final Item veridium = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("create", "veridium"));
        assertNotEquals(Items.AIR, veridium);

        InHost.tick(25);
        final RecipeBom.RecipeNode below = hut.getRecipeManager().recipeFor(veridium);
        // Below level 3 the hut either has no veridium recipe or one on a machine other than the
        // flattened rig.
        assertTrue(below == null || !below.machineBlockId().equals("colonyworks:flattened_rig"));

        hut.onUpgradeComplete(null, 3);
        InHost.tick(25);
        final RecipeBom.RecipeNode node = hut.getRecipeManager().recipeFor(veridium);
        assertNotNull(node);
        assertEquals("colonyworks:flattened_rig", node.machineBlockId());
        // One ingredient slot taking 16 cobblestone, which matches what the loop below removes per
        // craft.
        assertEquals(List.of(new RecipeBom.RecipeNode.IngredientSlot(List.of(Items.COBBLESTONE), 16)), node.ingredients());
        assertEquals(1.0, node.yieldPerCraft());
        assertTrue(hut.getProducibleItems().contains(veridium));

        // A colony request for veridium: the Stone Compactor feeds the rig from the courier rack, the test plays the
        // rig (16 cobblestone → 1 veridium), and he drains the output to the courier rack.
        final BlockPos other = hutPos.offset(12, 0, 0);
        // A second hut in the same colony makes the request, so the veridium hut fills it as a
        // producer.
        level.setBlock(other, ModBlocks.REAGENT_WORKS_HUT.get().defaultBlockState(), Block.UPDATE_ALL);
        final IToken<?> token = ((AbstractBuilding) colony.getServerBuildingManager().getBuilding(other))
                .createRequest(new Stack(new ItemStack(veridium), 2, 2), false);
        // Each of the 400 ticks first plays the rig, then advances the host one tick.
        for (int i = 0; i < 400; i++) {
            final IItemHandler in = handler(level, input);
            if (count(in, Items.COBBLESTONE) >= 16) {
                // Walks the input slots, subtracting what each extraction yields until 16 are
                // gone. Once `left` reaches 0 the remaining calls extract nothing.
                for (int s = 0, left = 16; s < in.getSlots(); s++) {
                    left -= in.extractItem(s, left, false).getCount();
                }
                // `insertItemStacked` merges the single veridium into an existing stack or the
                // first free slot of the output barrel.
                ItemHandlerHelper.insertItemStacked(handler(level, output), new ItemStack(veridium), false);
            }
            InHost.tick(1);
        }
        // `FOLLOWUP_IN_PROGRESS` shows the request's delivery went through.
        assertEquals(RequestState.FOLLOWUP_IN_PROGRESS, colony.getRequestManager().getRequestForToken(token).getState());
        assertEquals(2, count(handler(level, courier), veridium));
        // Two crafts at 16 each took 32 of the 40 cobblestone, leaving 8 on the courier rack.
        assertEquals(8, count(handler(level, courier), Items.COBBLESTONE));
        assertEquals(0, count(handler(level, input), Items.COBBLESTONE) + count(handler(level, output), veridium));
    }

    /** A barrel with a wall funnel on its far side: extracting for the rig's input, inserting for its output. */
    private static BlockPos terminal(final ServerLevel level, final BlockPos barrel, final Direction away, final boolean input) {
        // The funnel goes on the barrel's far side, facing away from it. `EXTRACTING` is true only
        // for the input terminal.
        level.setBlock(barrel, Blocks.BARREL.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(barrel.relative(away), AllBlocks.ANDESITE_FUNNEL.get().defaultBlockState()
                .setValue(BlockStateProperties.FACING, away).setValue(FunnelBlock.EXTRACTING, input), Block.UPDATE_ALL);
        return barrel;
    }

    private static IItemHandler handler(final ServerLevel level, final BlockPos pos) {
        return level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
    }

    /**
     * Sums the counts of `item` across every slot, so split stacks are counted whole.
     */
    private static int count(final IItemHandler h, final Item item) {
        int n = 0;
        for (int s = 0; s < h.getSlots(); s++) {
            n += h.getStackInSlot(s).is(item) ? h.getStackInSlot(s).getCount() : 0;
        }
        return n;
    }
}
