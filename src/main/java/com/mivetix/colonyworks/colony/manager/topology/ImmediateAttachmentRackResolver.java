package com.mivetix.colonyworks.colony.manager.topology;

import com.simibubi.create.content.logistics.chute.AbstractChuteBlock;
import com.simibubi.create.content.logistics.chute.ChuteBlockEntity;
import com.simibubi.create.content.logistics.funnel.AbstractFunnelBlock;
import com.simibubi.create.content.logistics.funnel.BeltFunnelBlock;
import com.simibubi.create.content.logistics.funnel.FunnelBlock;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;
import com.simibubi.create.content.processing.basin.BasinBlock;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/// [RackResolver] that scans the seed's region for stage terminals and classifies each one
/// from the attachments directly adjacent to it (belt funnels, wall funnels, linked packagers,
/// a chute below). Transport is not walked beyond the immediate attachment.
///
/// For BASIN seeds without a holding block, the first basin found in the region becomes the
/// holding block.
public final class ImmediateAttachmentRackResolver implements RackResolver {

    private static final Logger LOGGER = LoggerFactory.getLogger(ImmediateAttachmentRackResolver.class);

    /**
     * Accumulates across every resolve call on this instance.
     */
    private final List<String> indeterminateTerminals = new ArrayList<>();

    @Override
    public @Nullable RigTopology.Stage resolve(Level level, StageSource.StageSeed s) {
        BoundingBox region = s.region();
        BlockPos input = null;
        BlockPos output = null;

        BlockPos holdingBlock = s.holdingBlock();

        // One mutable cursor serves the whole scan. Anything kept must be copied with immutable()
        // first, or it would move with the cursor.
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Bounds are inclusive. Scan order is x, then y, then z, and the first terminal found per
        // role wins.
        for (int x = region.minX(); x <= region.maxX(); x++) {
            for (int y = region.minY(); y <= region.maxY(); y++) {
                for (int z = region.minZ(); z <= region.maxZ(); z++) {
                    cursor.set(x, y, z);
                    BlockState state = level.getBlockState(cursor);

                    // Only the first basin in scan order is adopted, and it is skipped as a
                    // terminal; later basins are checked like any other block.
                    if (holdingBlock == null
                            && s.idiom() == RigTopology.Idiom.BASIN
                            && state.getBlock() instanceof BasinBlock) {
                        holdingBlock = cursor.immutable();
                        continue;
                    }

                    if (!TopologyTerminals.isStageTerminal(state)) continue;

                    Boolean asInput = classifyTerminal(level, cursor);
                    // A terminal that nothing classifies is dropped, not defaulted to OUTPUT.
                    if (asInput == null) continue;

                    BlockPos terminal = cursor.immutable();
                    if (asInput) {
                        if (input == null) input = terminal;
                    } else {
                        if (output == null) output = terminal;
                    }
                }
            }
        }

        if (input == null && output == null) return null;

        // This form carries the holding block and machine block id through to the stage.
        return new RigTopology.Stage(
                s.machineBlock(), s.anchor(), s.idiom(), input, output,
                holdingBlock, s.machineBlockId(), s.drive()
        );
    }

    /// Classifies one terminal as INPUT/OUTPUT from the attachments directly adjacent to it, or
    /// `null` if nothing confirms a direction:
    /// - Belt funnel facing away from the terminal over transport: decided by
    ///   [TopologyTerminals#isInputFunnel] against the belt's flow; undecidable cases are recorded
    ///   as indeterminate and treated as OUTPUT.
    /// - Wall funnel facing away from the terminal: `extracting` = INPUT, otherwise OUTPUT.
    /// - Linked packager: OUTPUT if a frogport sits above it, otherwise INPUT.
    /// - Otherwise, a chute directly below (see [#classifyChuteBelow]).
    private @Nullable Boolean classifyTerminal(Level level, BlockPos terminal) {
        // Direction.values() order is down, up, north, south, west, east. The first neighbour that
        // qualifies decides and the rest are ignored. A belt funnel's facing is horizontal, so it
        // can only match on the four sides.
        for (Direction d : Direction.values()) {
            BlockPos nb = terminal.relative(d);
            BlockState nbState = level.getBlockState(nb);

            if (nbState.getBlock() instanceof BeltFunnelBlock) {
                // Facing equal to d means the funnel's back is the terminal.
                if (nbState.getValue(BlockStateProperties.HORIZONTAL_FACING) != d) continue;
                if (!TopologyTerminals.isTransport(level.getBlockState(nb.below()))) continue;
                Direction flow = TopologyTerminals.beltFlowDirection(level, nb.below());
                Boolean asInput = TopologyTerminals.isInputFunnel(nbState, flow);
                if (asInput == null) {
                    indeterminateTerminals.add("funnel@" + nb.toShortString() + " terminal@" + terminal.toShortString());
                    asInput = false;
                }
                LOGGER.debug("[ColonyWorks]   terminal@{}: belt funnel@{} → {}",
                        terminal.toShortString(), nb.toShortString(),
                        asInput ? "INPUT" : "OUTPUT");
                return asInput;
            } else if (nbState.getBlock() instanceof FunnelBlock) {
                // Wall funnels can face vertically, so this can also match above and below.
                if (AbstractFunnelBlock.getFunnelFacing(nbState) != d) continue;
                boolean asInput = nbState.getValue(FunnelBlock.EXTRACTING);
                LOGGER.debug("[ColonyWorks]   terminal@{}: wall funnel@{} extracting={} → {}",
                        terminal.toShortString(), nb.toShortString(), asInput,
                        asInput ? "INPUT" : "OUTPUT");
                return asInput;
            } else if (TopologyTerminals.isLinkedPackager(nbState, d)) {
                // A linked packager with a frogport above it sends by chain: OUTPUT.
                boolean frogportAbove = level.getBlockEntity(nb.above()) instanceof FrogportBlockEntity;
                if (frogportAbove) {
                    LOGGER.debug("[ColonyWorks]   terminal@{}: linked packager@{} w/ frogport above → OUTPUT (chain send)",
                            terminal.toShortString(), nb.toShortString());
                    return false;
                }

                LOGGER.debug("[ColonyWorks]   terminal@{}: linked packager@{} → INPUT", terminal.toShortString(), nb.toShortString());

                return true;
            }
        }
        // Reached only when no neighbour decided the terminal.
        Boolean asChute = classifyChuteBelow(level, terminal);
        if (asChute != null) return asChute;
        return null;
    }

    /// Chute directly below the terminal: negative item motion = INPUT, otherwise OUTPUT.
    /// Returns `null` if there is no chute or no chute block entity.
    private @Nullable Boolean classifyChuteBelow(Level level, BlockPos terminal) {
        BlockPos below = terminal.below();
        if (!(level.getBlockState(below).getBlock() instanceof AbstractChuteBlock)) return null;

        if (level.getBlockEntity(below) instanceof ChuteBlockEntity chute) {
            boolean asInput = chute.getItemMotion() < 0;
            LOGGER.debug("[ColonyWorks]   terminal@{}: chute@{} motion={} → {}",
                    terminal.toShortString(), below.toShortString(), chute.getItemMotion(),
                    asInput ? "INPUT" : "OUTPUT");
            return asInput;
        }
        return null;
    }

    @Override
    public List<BlockPos> resolveCourierRacks(Level level, FootprintSource fp, Set<BlockPos> stageBoundRacks) {
        return TopologyTerminals.collectCourierRacks(level, fp, stageBoundRacks);
    }

    @Override
    public List<String> getIndeterminateTerminals() {
        return List.copyOf(indeterminateTerminals);
    }
}
