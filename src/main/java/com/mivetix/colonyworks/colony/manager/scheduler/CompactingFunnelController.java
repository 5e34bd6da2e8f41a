package com.mivetix.colonyworks.colony.manager.scheduler;

import com.mivetix.colonyworks.ColonyWorks;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.logistics.funnel.BeltFunnelBlock;
import com.simibubi.create.content.logistics.funnel.FunnelBlockEntity;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.filtering.FilteringBehaviour;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Programs the brass belt funnels feeding a compacting press so they pass
 * exactly a set amount of the reagent, via the funnel's
 * {@link FilteringBehaviour} filter and count.
 */
public final class CompactingFunnelController {
    private CompactingFunnelController() {}

    public static boolean setAmount(Level level, BlockPos funnelPos, Item inputItem, int count) {
        var be = level.getBlockEntity(funnelPos);
        if (!(be instanceof SmartBlockEntity sbe)) return false;
        FilteringBehaviour filtering = sbe.getBehaviour(FilteringBehaviour.TYPE);
        // Only funnels whose filter shows a count can be given an exact amount.
        if (filtering == null || !filtering.isCountVisible()) return false;
        // A null item clears the filter. ok reflects only setFilter; upTo and count are written
        // even when the filter is rejected.
        boolean ok = filtering.setFilter(inputItem == null ? ItemStack.EMPTY : new ItemStack(inputItem));
        filtering.upTo = false; // "exactly": take the full amount
        filtering.count = count;
        // Marks the block entity changed and sends its data so the new filter and count reach
        // clients.
        sbe.notifyUpdate();
        return ok;
    }

    /**
     * The brass belt funnels in {@code region}, skipping any funnel whose served
     * block (behind its facing) is tagged {@link ColonyWorks#TRACE_TERMINALS}.
     */
    public static List<BlockPos> findFunnels(Level level, BoundingBox region) {
        List<BlockPos> funnels = new ArrayList<>();
        if (region == null) return funnels;
        // Scans every block of the region with both corners included, so cost grows with the
        // region's volume.
        for (BlockPos p : BlockPos.betweenClosed(region.minX(), region.minY(), region.minZ(),
                region.maxX(), region.maxY(), region.maxZ())) {
            BlockState state = level.getBlockState(p);
            if (!(state.getBlock() instanceof BeltFunnelBlock)
                    || !AllBlocks.BRASS_BELT_FUNNEL.has(state)
                    || !(level.getBlockEntity(p) instanceof FunnelBlockEntity)) continue;
            Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
            // The served block is one step against the funnel's facing.
            BlockPos served = p.relative(facing.getOpposite());
            if (level.getBlockState(served).is(ColonyWorks.TRACE_TERMINALS)) continue;
            // betweenClosed yields a reused mutable position, so each kept position is copied.
            funnels.add(p.immutable());
        }
        return funnels;
    }
}
