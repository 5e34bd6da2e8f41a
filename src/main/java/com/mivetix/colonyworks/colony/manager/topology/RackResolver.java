/*
 * Turns seeds into stages and finds the courier racks. RigTopology.scan calls resolve once per
 * seed, then resolveCourierRacks with the racks the stages bound, then getIndeterminateTerminals.
 */
package com.mivetix.colonyworks.colony.manager.topology;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public interface RackResolver {

    /**
     * A null result marks the seed as unrecognized in the scan.
     */
    @Nullable
    RigTopology.Stage resolve(Level level, StageSource.StageSeed seed);

    List<BlockPos> resolveCourierRacks(Level level, FootprintSource footprint,
                                       Set<BlockPos> stageBoundRacks);

    default List<String> getIndeterminateTerminals() {
        return List.of();
    }
}
