package com.mivetix.colonyworks.compat;

import com.mivetix.colonyworks.registry.ModBlocks;
import com.ldtteam.structurize.placement.IPlacementContext;
import com.ldtteam.structurize.placement.handlers.placement.IPlacementHandler;

import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Tuple;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Placement handler for {@link ModBlocks#LAVA_SOURCE_MARKER} blocks.
 *
 * <p>The marker is placed as-is, costs no items, and a world cell holding either the
 * marker or a lava source block counts as matching the blueprint.
 */
public class LavaSourceMarkerPlacementHandler implements IPlacementHandler {

    @Override
    public boolean canHandle(@NotNull Level world,
                             @NotNull BlockPos pos,
                             @NotNull BlockState blockState) {
        // Only the marker block state is claimed; every other state is left to other handlers.
        return blockState.is(ModBlocks.LAVA_SOURCE_MARKER.get());
    }

    @NotNull
    @Override
    public List<ItemStack> getRequiredItems(@NotNull Level world,
                                            @NotNull BlockPos pos,
                                            @NotNull BlockState blockState,
                                            @Nullable CompoundTag tileEntityData,
                                            @NotNull IPlacementContext placementContext) {
        // The builder never pays for the marker.
        return Collections.emptyList();
    }

    @Override
    public IPlacementHandler.@NotNull ActionProcessingResult handle(@NotNull Level world,
                                                                    @NotNull BlockPos pos,
                                                                    @NotNull BlockState blockState,
                                                                    @Nullable CompoundTag tileEntityData,
                                                                    @NotNull IPlacementContext placementContext) {
        // Flag 3 both notifies neighbours and sends the change to clients. The blueprint state is
        // placed unchanged.
        world.setBlock(pos, blockState, 3);
        // Success is reported unconditionally; the result of setBlock is not checked.
        return IPlacementHandler.ActionProcessingResult.SUCCESS;
    }

    @Override
    public boolean doesWorldStateMatchBlueprintState(@NotNull BlockState worldState,
                                                     @NotNull BlockState blueprintState,
                                                     @Nullable Tuple<BlockEntity, CompoundTag> blockEntityMeta,
                                                     @NotNull IPlacementContext placementContext) {
        // Treat an already placed marker as matching; otherwise Structurize would flag
        // it as a material requirement on the next pass.
        if (worldState.is(ModBlocks.LAVA_SOURCE_MARKER.get())) {
            return true;
        }

        // A lava source block in the world also satisfies the marker.
        FluidState fstate = worldState.getFluidState();
        // Only a lava source counts. Flowing lava does not satisfy the marker, so the builder
        // would still act on that cell.
        if (fstate.is(Fluids.LAVA) && fstate.isSource()) {
            return true;
        }
        return false;
    }
}
