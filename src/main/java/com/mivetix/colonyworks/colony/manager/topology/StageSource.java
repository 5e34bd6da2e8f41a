/*
 * Defines where RigTopology.scan gets its candidate stages. Seeds each describe one machine,
 * machineBlockIds lists the ids the source covers, and isModuleDriven switches on set-staged
 * handling.
 */
package com.mivetix.colonyworks.colony.manager.topology;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.jetbrains.annotations.Nullable;

public interface StageSource {

    /**
     * machineBlock is null when no registered block backs the id; holdingBlock is set only for
     * basin stages.
     */
    record StageSeed(@Nullable Block machineBlock, String machineBlockId, RigTopology.Idiom idiom,
                     BlockPos anchor, @Nullable BlockPos holdingBlock, BoundingBox region,
                     RigTopology.Drive drive) { }

    List<StageSeed> seeds(Level level);

    Set<String> machineBlockIds(Level level);

    default boolean isModuleDriven() {
        return false;
    }
}
