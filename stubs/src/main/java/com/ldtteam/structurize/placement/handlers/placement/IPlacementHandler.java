// Stand-in for Structurize (com.ldtteam.structurize.placement.handlers.placement.IPlacementHandler): plain replacement for the stand-in host; only what the mod calls.
package com.ldtteam.structurize.placement.handlers.placement;

import com.ldtteam.structurize.placement.IPlacementContext;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Tuple;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

/** Places one kind of blueprint block; {@link PlacementHandlers} asks the handlers in order. */
public interface IPlacementHandler {
    boolean canHandle(Level world, BlockPos pos, BlockState blockState);

    ActionProcessingResult handle(Level world, BlockPos pos, BlockState blockState,
                                  @Nullable CompoundTag tileEntityData, IPlacementContext placementContext);

    List<ItemStack> getRequiredItems(Level world, BlockPos pos, BlockState blockState,
                                     @Nullable CompoundTag tileEntityData, IPlacementContext placementContext);

    /** Whether the block in the world already counts as the blueprint's block (by default: the same state). */
    default boolean doesWorldStateMatchBlueprintState(final BlockState worldState, final BlockState blueprintState,
                                                      @Nullable final Tuple<BlockEntity, CompoundTag> blockEntityData,
                                                      final IPlacementContext placementContext) {
        return worldState.equals(blueprintState);
    }

    enum ActionProcessingResult {
        PASS,
        DENY,
        SUCCESS
    }
}
