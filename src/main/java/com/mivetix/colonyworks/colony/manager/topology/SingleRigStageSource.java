/*
 * Supplies one seed that covers a whole rig as a single stage. The seed uses the rig id as its
 * machine block id, has no machine block, uses the DIRECT_INSERT idiom and is worker-managed over
 * the given region. It is not module-driven.
 */
package com.mivetix.colonyworks.colony.manager.topology;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public final class SingleRigStageSource implements StageSource {
    private final String rigId;
    private final BlockPos anchor;
    private final BoundingBox region;

    public SingleRigStageSource(String rigId, BlockPos anchor, BoundingBox region) {
        this.rigId = rigId;
        this.anchor = anchor;
        this.region = region;
    }

    @Override
    public List<StageSeed> seeds(Level level) {
        // A null region yields no seeds, so the scan finds no stages.
        if (region == null) return List.of();
        return List.of(new StageSeed(null, rigId,
                RigTopology.Idiom.DIRECT_INSERT, anchor, null, region, RigTopology.Drive.WORKER_MANAGED));
    }

    @Override
    public Set<String> machineBlockIds(Level level) {
        // Still reports the rig id when the region is null and seeds returns empty.
        return Set.of(rigId);
    }

    @Override
    public boolean isModuleDriven() {
        return false;
    }
}
