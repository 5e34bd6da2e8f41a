package com.mivetix.colonyworks.production;

import com.mivetix.colonyworks.InHost;
import com.mivetix.colonyworks.colony.buildings.BuildingWorkshop;
import com.mivetix.colonyworks.registry.ModBlocks;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.minecolonies.api.tileentities.AbstractTileEntityRack;
import com.minecolonies.core.MineColonies;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;
import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.content.logistics.funnel.BeltFunnelBlock;
import com.simibubi.create.content.processing.recipe.HeatCondition;
import com.simibubi.create.content.processing.recipe.ProcessingOutput;
import com.simibubi.create.content.processing.recipe.ProcessingRecipe;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

/**
 * Test-side setup for the production area (band 3): a level-1 Workshop in a colony of its own, with a millstone rig
 * (input barrel → belt → millstone → belt → output barrel), a courier rack holding andesite, an Operator at work,
 * and a milling recipe andesite → andesite alloy in the world's recipes. {@link #millstoneTick} plays the millstone.
 */
final class WorkshopRig {
    final ServerLevel level = InHost.host().server().overworld();
    final BuildingWorkshop workshop;
    final BlockPos millstone;
    final BlockPos input;
    final BlockPos output;
    final BlockPos courier;

    WorkshopRig(final int x, final int andesite) {
        addMillingRecipe();
        final BlockPos hut = new BlockPos(x, 64, 30100);
        final IColony colony = IColonyManager.getInstance().createColony(level, hut, null, "production " + x, "default");
        level.setBlock(hut, ModBlocks.WORKSHOP_HUT.get().defaultBlockState(), Block.UPDATE_ALL);
        workshop = (BuildingWorkshop) colony.getServerBuildingManager().getBuilding(hut);
        workshop.setCorners(hut.offset(-8, -2, -8), hut.offset(8, 6, 8));
        workshop.setBuildingLevel(1);
        millstone = hut.offset(4, 1, 0);
        level.setBlock(millstone, AllBlocks.MILLSTONE.get().defaultBlockState(), Block.UPDATE_ALL);
        input = chain(Direction.EAST, BeltFunnelBlock.Shape.PUSHING);
        output = chain(Direction.WEST, BeltFunnelBlock.Shape.PULLING);
        courier = hut.offset(-4, 0, -4);
        level.setBlock(courier, MineColonies.RACK.get().defaultBlockState(), Block.UPDATE_ALL);
        ((AbstractTileEntityRack) level.getBlockEntity(courier)).getInventory().setStackInSlot(0, new ItemStack(Items.ANDESITE, andesite));
        com.mivetix.colonyworks.power.PowerSite.hire(workshop);
    }

    /** Funnel on the millstone's {@code side}, two belt segments, a funnel of {@code shape} on a barrel; returns the barrel. */
    private BlockPos chain(final Direction side, final BeltFunnelBlock.Shape shape) {
        final BlockPos onMachine = millstone.relative(side);
        level.setBlock(onMachine, AllBlocks.ANDESITE_BELT_FUNNEL.get().defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, side), Block.UPDATE_ALL);
        level.setBlock(onMachine.below(), AllBlocks.BELT.get().defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(onMachine.relative(side).below(), AllBlocks.BELT.get().defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(onMachine.relative(side), AllBlocks.ANDESITE_BELT_FUNNEL.get().defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, side.getOpposite()).setValue(BeltFunnelBlock.SHAPE, shape), Block.UPDATE_ALL);
        final BlockPos barrel = onMachine.relative(side, 2);
        level.setBlock(barrel, Blocks.BARREL.defaultBlockState(), Block.UPDATE_ALL);
        return barrel;
    }

    private void addMillingRecipe() {
        final ResourceLocation id = ResourceLocation.fromNamespaceAndPath("colonyworks_test", "milling/andesite_alloy");
        if (level.getRecipeManager().byKey(id).isPresent()) {
            return;
        }
        final List<RecipeHolder<?>> all = new ArrayList<>(level.getRecipeManager().getRecipes());
        all.add(new RecipeHolder<>(id, new ProcessingRecipe<>(AllRecipeTypes.MILLING.getType(),
                NonNullList.of(Ingredient.EMPTY, Ingredient.of(Items.ANDESITE)), List.of(),
                List.of(new ProcessingOutput(new ItemStack(AllItems.ANDESITE_ALLOY.get()), 1f)), 100, HeatCondition.NONE)));
        level.getRecipeManager().replaceRecipes(all);
    }

    IItemHandler handler(final BlockPos pos) {
        return level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
    }

    int count(final BlockPos pos, final Item item) {
        final IItemHandler h = handler(pos);
        int n = 0;
        for (int s = 0; s < h.getSlots(); s++) {
            n += h.getStackInSlot(s).is(item) ? h.getStackInSlot(s).getCount() : 0;
        }
        return n;
    }

    /** The millstone's work for one tick: one andesite from the input barrel becomes one alloy in the output barrel. */
    void millstoneTick() {
        final IItemHandler in = handler(input);
        for (int s = 0; s < in.getSlots(); s++) {
            if (in.getStackInSlot(s).is(Items.ANDESITE)) {
                in.extractItem(s, 1, false);
                ItemHandlerHelper.insertItemStacked(handler(output), new ItemStack(AllItems.ANDESITE_ALLOY.get()), false);
                return;
            }
        }
    }

    /** A second hut of the colony asks for {@code count} andesite alloy; returns the request. */
    IRequest<?> requestAlloy(final int count) {
        return request(AllItems.ANDESITE_ALLOY.get(), count);
    }

    /** A second hut of the colony asks for {@code count} of {@code item}; returns the request. */
    IRequest<?> request(final Item item, final int count) {
        final BlockPos other = workshop.getPosition().offset(12, 0, 0);
        if (level.getBlockState(other).isAir()) {
            level.setBlock(other, ModBlocks.REAGENT_WORKS_HUT.get().defaultBlockState(), Block.UPDATE_ALL);
        }
        final AbstractBuilding requester = (AbstractBuilding) workshop.getColony().getServerBuildingManager().getBuilding(other);
        final IToken<?> token = requester.createRequest(new Stack(new ItemStack(item), count, count), false);
        return workshop.getColony().getRequestManager().getRequestForToken(token);
    }

    /** A rack at {@code pos} holding {@code stacks}, registered as a container of {@code building}. */
    BlockPos rack(final AbstractBuilding building, final BlockPos pos, final ItemStack... stacks) {
        level.setBlock(pos, MineColonies.RACK.get().defaultBlockState(), Block.UPDATE_ALL);
        for (int slot = 0; slot < stacks.length; slot++) {
            ((AbstractTileEntityRack) level.getBlockEntity(pos)).getInventory().setStackInSlot(slot, stacks[slot]);
        }
        building.registerBlockPosition(level.getBlockState(pos), pos, level);
        return pos;
    }

    /** Runs the server {@code ticks} ticks with the millstone working when {@code milling}. */
    void run(final int ticks, final boolean milling) {
        for (int i = 0; i < ticks; i++) {
            if (milling) {
                millstoneTick();
            }
            InHost.tick(1);
        }
    }
}
