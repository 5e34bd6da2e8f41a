/*
 * Builds stage seeds from the machines a MachineManager has detected, keeping only supported
 * processing machines and classifying how items reach each one. Each seed's region is just the
 * machine's own block, so the ticker check in RigTopology looks at that block only. Basin stages
 * record the block two below as their holding block and are worker-managed; every other stage is
 * RUN. The source uses the default non-module-driven mode.
 */
package com.mivetix.colonyworks.colony.manager.topology;

import com.mivetix.colonyworks.colony.manager.MachineManager;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.fan.EncasedFanBlock;
import com.simibubi.create.content.kinetics.millstone.MillstoneBlock;
import com.simibubi.create.content.kinetics.mixer.MechanicalMixerBlock;
import com.simibubi.create.content.kinetics.press.MechanicalPressBlock;
import com.simibubi.create.content.processing.basin.BasinBlock;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public final class ScannedStageSource implements StageSource {
    private final MachineManager machineManager;

    public ScannedStageSource(MachineManager machineManager) {
        this.machineManager = machineManager;
    }

    @Override
    public List<StageSeed> seeds(Level level) {
        List<StageSeed> seeds = new ArrayList<>();
        // Detected blocks that are not supported machines are skipped and produce no seed.
        for (MachineManager.MachineInfo m : machineManager.getDetectedMachines()) {
            Block block = m.state().getBlock();
            if (!isMachineBlock(block)) {
                continue;
            }
            RigTopology.Idiom idiom = classifyIdiom(level, block, m.pos());
            BlockPos pos = m.pos();
            // The holding block two below matches the offset used by the Stage convenience
            // constructor and by classifyIdiom's basin check.
            seeds.add(new StageSeed(block, m.blockId(), idiom, pos,
                    idiom == RigTopology.Idiom.BASIN ? pos.below(2) : null,
                    BoundingBox.fromCorners(pos, pos),
                    idiom == RigTopology.Idiom.BASIN ? RigTopology.Drive.WORKER_MANAGED : RigTopology.Drive.RUN));
        }
        return seeds;
    }

    @Override
    public Set<String> machineBlockIds(Level level) {
        Set<String> machineTypes = new HashSet<>();
        // Unlike seeds, this is not filtered by isMachineBlock, so it can include ids that never
        // become stages.
        for (MachineManager.MachineInfo m : machineManager.getDetectedMachines()) machineTypes.add(m.blockId());
        return machineTypes;
    }

    /**
     * Millstones, presses, mixers, encased fans and crushing wheels; any other block is skipped.
     */
    static boolean isMachineBlock(Block b) {
        return b instanceof MillstoneBlock
                || b instanceof MechanicalPressBlock
                || b instanceof MechanicalMixerBlock
                || b instanceof EncasedFanBlock
                || b == AllBlocks.CRUSHING_WHEEL.get();
    }

    /**
     * A mixer is always BASIN. A press is BASIN only when a basin sits two blocks below it; for
     * example, a press at y=70 with a basin at y=68 is BASIN, otherwise INLINE_BELT. An encased
     * fan is always INLINE_BELT.
     */
    static RigTopology.Idiom classifyIdiom(Level level, Block machineBlock, BlockPos mpos) {
        if (machineBlock instanceof MechanicalMixerBlock) {
            return RigTopology.Idiom.BASIN;
        }
        if (machineBlock instanceof MechanicalPressBlock) {
            Block two = level.getBlockState(mpos.below(2)).getBlock();
            return two instanceof BasinBlock ? RigTopology.Idiom.BASIN : RigTopology.Idiom.INLINE_BELT;
        }
        if (machineBlock instanceof EncasedFanBlock) {
            return RigTopology.Idiom.INLINE_BELT;
        }
        // Millstone, crushing wheel and any other machine take items directly.
        return RigTopology.Idiom.DIRECT_INSERT;
    }
}
