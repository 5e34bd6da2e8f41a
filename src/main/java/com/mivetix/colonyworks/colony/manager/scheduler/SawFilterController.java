package com.mivetix.colonyworks.colony.manager.scheduler;

import com.simibubi.create.content.kinetics.saw.SawBlockEntity;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.filtering.FilteringBehaviour;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Programs Create's {@link SawBlockEntity} through its {@link FilteringBehaviour}
 * and reads saw speed in a rig region.
 */
public final class SawFilterController {
    private SawFilterController() {}

    /** Sets the saw's filter to {@code output}; false if it has no filtering behaviour. */
    public static boolean setFilter(Level level, BlockPos sawPos, Item output) {
        var be = level.getBlockEntity(sawPos);
        if (!(be instanceof SmartBlockEntity sbe)) return false;
        FilteringBehaviour filtering = sbe.getBehaviour(FilteringBehaviour.TYPE);
        if (filtering == null) return false;
        // Only the filter item is set, with no count. The result is setFilter's own answer.
        return filtering.setFilter(new ItemStack(output));
    }

    /** The speed of the first saw in {@code region}, or 0. */
    public static float sawSpeed(Level level, BoundingBox region) {
        if (region == null) return 0f;
        List<BlockPos> saws = findSaws(level, region);
        if (saws.isEmpty()) return 0f;
        var be = level.getBlockEntity(saws.get(0));
        // Only the first saw in scan order is read, and other saws' speeds are ignored.
        return be instanceof SawBlockEntity saw ? saw.getSpeed() : 0f;
    }

    /** Every saw in {@code region}. */
    public static List<BlockPos> findSaws(Level level, BoundingBox region) {
        List<BlockPos> saws = new ArrayList<>();
        if (region == null) return saws;
        // Positions come in betweenClosed order, which decides which saw sawSpeed reads first.
        for (BlockPos p : BlockPos.betweenClosed(region.minX(), region.minY(), region.minZ(),
                region.maxX(), region.maxY(), region.maxZ())) {
            if (level.getBlockEntity(p) instanceof SawBlockEntity) {
                // betweenClosed reuses one mutable position, so each match is copied before it is
                // stored.
                saws.add(p.immutable());
            }
        }
        return saws;
    }

}
