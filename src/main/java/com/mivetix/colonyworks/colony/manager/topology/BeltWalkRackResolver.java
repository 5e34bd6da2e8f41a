/*
 * Finds a processing stage's input and output racks by walking exact block positions around a
 * machine in one of three fixed layouts: funnels beside the machine, a belt under it, or a basin
 * two blocks below it. resolve picks one recognizer by the seed's idiom. Each recognizer probes
 * nearby funnels, belts and chutes with short bounded walks and keeps the first rack found for
 * each role. Funnels whose direction cannot be decided are logged into an instance-wide list that
 * persists across calls and are counted as output. A stage is built only when at least one role is
 * filled.
 */
package com.mivetix.colonyworks.colony.manager.topology;

import com.simibubi.create.content.fluids.drain.ItemDrainBlock;
import com.simibubi.create.content.kinetics.belt.BeltBlock;
import com.simibubi.create.content.logistics.chute.AbstractChuteBlock;
import com.simibubi.create.content.logistics.depot.DepotBlock;
import com.simibubi.create.content.logistics.funnel.BeltFunnelBlock;
import com.simibubi.create.content.processing.basin.BasinBlock;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/// [RackResolver] implementing exact-position topology walks for the three preset idioms.
public final class BeltWalkRackResolver implements RackResolver {
    private static final Logger LOGGER = LoggerFactory.getLogger(BeltWalkRackResolver.class);
    /**
     * Gets one "funnel@… terminal@…" entry per undecidable funnel from the direct-insert and
     * inline-belt recognizers. Entries build up across every resolve call on this instance.
     */
    private final List<String> indeterminateTerminals = new ArrayList<>();
    /**
     * Number of belt segments a walk steps past its starting belt. A funnel over the 4th segment
     * away is still reached; one over the 5th is not.
     */
    private static final int BELT_WALK_CAP = 4;
    /**
     * Limits both the depth searched for a belt under an inline machine (1 to 4 blocks) and the
     * number of steps a chute column is followed.
     */
    private static final int INLINE_COLUMN_CAP = 4;

    @Override
    public @Nullable RigTopology.Stage resolve(Level level, StageSource.StageSeed s) {
        Block machineBlock = s.machineBlock();
        BlockPos mpos = s.anchor();
        // The switch expression must cover every idiom constant, so adding an idiom needs a new
        // case here. Only DIRECT_INSERT fixes the terminal test inside its recognizer; the other
        // two receive it as an argument.
        return switch (s.idiom()) {
            case DIRECT_INSERT -> recognizeDirectInsert(level, machineBlock, mpos, s.drive());
            case INLINE_BELT -> recognizeInlineBelt(level, machineBlock, mpos, TopologyTerminals::isStageTerminal, s.drive());
            case BASIN -> recognizeBasin(level, machineBlock, mpos, TopologyTerminals::isStageTerminal, s.drive());
        };
    }

    @Override
    public List<BlockPos> resolveCourierRacks(Level level, FootprintSource fp, Set<BlockPos> stageBoundRacks) {
        // Courier racks do not depend on the idiom; the footprint scan and the exclusion of
        // stage-bound racks live in TopologyTerminals.
        return TopologyTerminals.collectCourierRacks(level, fp, stageBoundRacks);
    }

    // ── DIRECT_INSERT: stage-header funnel → belt → 2-funnel chain → rack ──

    private @Nullable RigTopology.Stage recognizeDirectInsert(Level level, Block machineBlock, BlockPos mpos, RigTopology.Drive drive) {
        BlockPos input = null;
        BlockPos output = null;

        // Each horizontal side of the machine may carry one header funnel, so a machine can yield
        // both an input and an output chain.
        for (Direction f : Direction.Plane.HORIZONTAL) {
            BlockPos adjPos = mpos.relative(f);
            BlockState adjState = level.getBlockState(adjPos);
            if (!(adjState.getBlock() instanceof BeltFunnelBlock)) continue;
            Direction funnelFacing = adjState.getValue(BlockStateProperties.HORIZONTAL_FACING);
            // Accepts only funnels whose back rests on the machine, so they face outward along f.
            // Example: a funnel east of the machine must face east, since east of the machine's
            // position stepped west gives the machine back.
            if (!adjPos.relative(funnelFacing.getOpposite()).equals(mpos)) continue;

            // The chain walk runs in direction f, the same way the funnel faces, along the belt
            // beneath the header funnel.
            ChainResult chain = walkToRackVia2FunnelChain(level, adjPos, f, TopologyTerminals::isStageTerminal);
            if (chain == null) continue;

            // The rack funnel is classified against the flow of the belt under the header funnel,
            // not the belt under the rack funnel itself.
            Direction flow = TopologyTerminals.beltFlowDirection(level, adjPos.below());
            BlockState rackFunnel = level.getBlockState(chain.rackFunnel());
            Boolean asInput = TopologyTerminals.isInputFunnel(rackFunnel, flow);
            // A null from isInputFunnel means the direction is undecidable. It is recorded for
            // reporting and then handled as output, so the stage still resolves.
            if (asInput == null) {
                indeterminateTerminals.add("funnel@" + chain.rackFunnel().toShortString() + " terminal@" + chain.rack().toShortString());
                asInput = false;
            }
            if (asInput) {
                if (input == null) input = chain.rack();
            } else {
                if (output == null) output = chain.rack();
            }
        }

        // Either role may stay null. The stage is dropped only when no chain on any side reached a
        // terminal.
        if (input == null && output == null) return null;
        return new RigTopology.Stage(machineBlock, mpos, RigTopology.Idiom.DIRECT_INSERT, input, output, drive);
    }

    /**
     * Pairs the terminal with the funnel mounted on it, so callers can read that funnel's facing
     * and shape to classify the terminal.
     */
    private record ChainResult(BlockPos rack, BlockPos rackFunnel) {}

    private @Nullable ChainResult walkToRackVia2FunnelChain(BlockGetter level, BlockPos funnelPos,
                                                              Direction awayFromMachine, Predicate<BlockState> isTerminal) {
        BlockPos beltBelow = funnelPos.below();
        // Without transport under the header funnel there is no chain to follow.
        if (!TopologyTerminals.isTransport(level.getBlockState(beltBelow))) return null;
        BlockPos cursor = beltBelow;
        // The starting belt is not checked for a rack funnel, because its funnel is the header
        // funnel. Example: start belt at x=0 walking east checks x=1 to 4 and stops early at the
        // first non-transport block.
        for (int i = 0; i < BELT_WALK_CAP; i++) {
            cursor = cursor.relative(awayFromMachine);
            if (!TopologyTerminals.isTransport(level.getBlockState(cursor))) return null;
            BlockPos funnelAbove = cursor.above();
            BlockState fState = level.getBlockState(funnelAbove);
            if (fState.getBlock() instanceof BeltFunnelBlock) {
                Direction f = fState.getValue(BlockStateProperties.HORIZONTAL_FACING);
                // The rack candidate is the block behind the funnel. Example: a funnel at (5,65,3)
                // facing north tests (5,65,4).
                BlockPos rackCandidate = funnelAbove.relative(f.getOpposite());
                if (isTerminal.test(level.getBlockState(rackCandidate))) {
                    return new ChainResult(rackCandidate, funnelAbove);
                }
            }
        }
        return null;
    }

    // ── INLINE_BELT: column walk → belt → side funnel + chute idioms ──

    @Nullable
    RigTopology.Stage recognizeInlineBelt(BlockGetter level, Block machineBlock, BlockPos mpos,
                                           Predicate<BlockState> isTerminal, RigTopology.Drive drive) {
        BlockPos beltOp = null;
        // Only a true BeltBlock counts here, not any transport. The nearest one below wins, so a
        // belt at dy=2 hides another at dy=4.
        for (int dy = 1; dy <= INLINE_COLUMN_CAP; dy++) {
            BlockPos p = mpos.below(dy);
            if (level.getBlockState(p).getBlock() instanceof BeltBlock) { beltOp = p; break; }
        }
        if (beltOp == null) {
            LOGGER.debug("[ColonyWorks]   inline-belt {}: NO belt found in column under {}", mpos.toShortString(), mpos);
            return null;
        }
        LOGGER.debug("[ColonyWorks]   inline-belt {}: beltOp={}", mpos.toShortString(), beltOp.toShortString());

        // One flow value, read from the belt under the machine, classifies the funnels found in
        // all four directions.
        Direction flow = TopologyTerminals.beltFlowDirection(level, beltOp);
        LOGGER.debug("[ColonyWorks]   inline-belt {}: belt flow={}", mpos.toShortString(), flow);
        BlockPos input = null;
        BlockPos output = null;

        // Walk each side direction: side-funnel idiom.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            // All four directions are walked, both with and against the belt's flow, and each may
            // contribute the first input or output.
            ChainResult found = walkInlineBelt(level, beltOp, d, isTerminal);
            LOGGER.debug("[ColonyWorks]     walk dir={} → rack={}", d, found == null ? "null" : found.rack().toShortString());
            if (found == null) continue;
            // The rack is classified by the funnel mounted on it, found on the same walk.
            BlockPos rack = found.rack();
            BlockPos funnelPos = found.rackFunnel();
            BlockState fState = level.getBlockState(funnelPos);
            // Facing and shape are read only for the debug line; classification comes from
            // isInputFunnel.
            Direction f = fState.getValue(BlockStateProperties.HORIZONTAL_FACING);
            BeltFunnelBlock.Shape shape = fState.getValue(BeltFunnelBlock.SHAPE);
            Boolean asInput = TopologyTerminals.isInputFunnel(fState, flow);
            if (asInput == null) {
                indeterminateTerminals.add("funnel@" + funnelPos.toShortString() + " terminal@" + rack.toShortString());
                asInput = false;
            }
            LOGGER.debug("[ColonyWorks]     funnel@{}: facing={} shape={} → {}", funnelPos.toShortString(), f, shape, asInput ? "INPUT" : "OUTPUT");
            if (asInput) {
                if (input == null) input = rack;
            } else {
                if (output == null) output = rack;
            }
        }

        // Chute idiom fallback: only if still unresolved.
        if (input == null) for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos terminal = walkInlineChuteInput(level, beltOp, d, isTerminal);
            if (terminal != null) {
                LOGGER.debug("[ColonyWorks]     chute-input dir={} → terminal={}", d, terminal.toShortString());
                input = terminal;
                break;
            }
        }
        if (output == null) for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos terminal = walkInlineChuteOutput(level, beltOp, d, isTerminal);
            if (terminal != null) {
                LOGGER.debug("[ColonyWorks]     chute-output dir={} → terminal={}", d, terminal.toShortString());
                output = terminal;
                break;
            }
        }
        if (input == null && output == null) return null;
        return new RigTopology.Stage(machineBlock, mpos, RigTopology.Idiom.INLINE_BELT, input, output, drive);
    }

    /**
     * Same stepping rule as walkToRackVia2FunnelChain, but it starts at the operating belt itself
     * and logs every step with block registry ids for tracing.
     */
    private @Nullable ChainResult walkInlineBelt(BlockGetter level, BlockPos beltOp, Direction d,
                                                 Predicate<BlockState> isTerminal) {
        BlockPos cursor = beltOp;
        for (int i = 0; i < BELT_WALK_CAP; i++) {
            cursor = cursor.relative(d);
            BlockState below = level.getBlockState(cursor);
            if (!TopologyTerminals.isTransport(below)) {
                LOGGER.debug("[ColonyWorks]       walk@{}: not-transport ({})", cursor.toShortString(), below.getBlock().builtInRegistryHolder().key().location());
                return null;
            }
            BlockPos funnelAbove = cursor.above();
            BlockState fState = level.getBlockState(funnelAbove);
            if (fState.getBlock() instanceof BeltFunnelBlock) {
                Direction f = fState.getValue(BlockStateProperties.HORIZONTAL_FACING);
                BlockPos rackCandidate = funnelAbove.relative(f.getOpposite());
                BlockState rackState = level.getBlockState(rackCandidate);
                LOGGER.debug("[ColonyWorks]       walk@{}: funnel@{} facing={} → check rack@{} ({})", cursor.toShortString(), funnelAbove.toShortString(), f, rackCandidate.toShortString(), rackState.getBlock().builtInRegistryHolder().key().location());
                if (isTerminal.test(rackState)) return new ChainResult(rackCandidate, funnelAbove);
            }
        }
        return null;
    }

    /**
     * Looks for a chute resting on a belt segment and follows its column upward to a terminal. A
     * dead-end chute does not stop the walk, because later segments are still tried.
     */
    private @Nullable BlockPos walkInlineChuteInput(BlockGetter level, BlockPos beltOp, Direction d,
                                                       Predicate<BlockState> isTerminal) {
        BlockPos cursor = beltOp;
        for (int i = 0; i < BELT_WALK_CAP; i++) {
            cursor = cursor.relative(d);
            if (!TopologyTerminals.isTransport(level.getBlockState(cursor))) return null;
            BlockPos chute = cursor.above();
            if (level.getBlockState(chute).getBlock() instanceof AbstractChuteBlock) {
                BlockPos terminal = chuteColumnTerminal(level, chute, Direction.UP, isTerminal);
                if (terminal != null) return terminal;
            }
        }
        return null;
    }

    /**
     * Mirror of the input walk: the chute hangs below a belt segment and its column is followed
     * downward.
     */
    private @Nullable BlockPos walkInlineChuteOutput(BlockGetter level, BlockPos beltOp, Direction d,
                                                        Predicate<BlockState> isTerminal) {
        BlockPos cursor = beltOp;
        for (int i = 0; i < BELT_WALK_CAP; i++) {
            cursor = cursor.relative(d);
            if (!TopologyTerminals.isTransport(level.getBlockState(cursor))) return null;
            BlockPos chute = cursor.below();
            if (level.getBlockState(chute).getBlock() instanceof AbstractChuteBlock) {
                BlockPos terminal = chuteColumnTerminal(level, chute, Direction.DOWN, isTerminal);
                if (terminal != null) return terminal;
            }
        }
        return null;
    }

    /**
     * Skips consecutive chutes and tests only the first non-chute block. Example: chutes at y=70,
     * 71 and 72 with a rack at 73 return the rack on the third step. A column with more than three
     * chutes past the first exhausts the cap and returns null.
     */
    static @Nullable BlockPos chuteColumnTerminal(BlockGetter level, BlockPos firstChute, Direction towards,
                                                    Predicate<BlockState> isTerminal) {
        BlockPos cursor = firstChute;
        for (int i = 0; i < INLINE_COLUMN_CAP; i++) {
            BlockPos next = cursor.relative(towards);
            BlockState nextState = level.getBlockState(next);
            if (nextState.getBlock() instanceof AbstractChuteBlock) {
                cursor = next;
                continue;
            }
            return isTerminal.test(nextState) ? next : null;
        }
        return null;
    }

    // ── BASIN: scan 2 below → 4-side funnel + drain/depot + chute fallback ──

    @Nullable RigTopology.Stage recognizeBasin(BlockGetter level, Block machineBlock, BlockPos mpos,
                                                  Predicate<BlockState> isTerminal, RigTopology.Drive drive) {
        // The basin must sit exactly two blocks below the machine, for example machine at y=66 and
        // basin at y=64. Otherwise no basin stage exists.
        BlockPos basinPos = mpos.below(2);
        if (!(level.getBlockState(basinPos).getBlock() instanceof BasinBlock)) return null;

        BlockPos input = null;
        BlockPos output = null;

        // On each side, a funnel backed by the basin is an input candidate. Any other funnel
        // counts toward output only when a drain or depot sits beneath it.
        for (Direction f : Direction.Plane.HORIZONTAL) {
            BlockPos adjPos = basinPos.relative(f);
            BlockState adjState = level.getBlockState(adjPos);

            if (!(adjState.getBlock() instanceof BeltFunnelBlock)) continue;
            Direction funnelFacing = adjState.getValue(BlockStateProperties.HORIZONTAL_FACING);
            if (adjPos.relative(funnelFacing.getOpposite()).equals(basinPos)) {
                ChainResult chain = walkToRackVia2FunnelChain(level, adjPos, f, isTerminal);
                // Once an input is set, later sides still run this walk, but their result is
                // ignored.
                if (chain != null && input == null) input = chain.rack();
                continue;
            }

            // The output terminal is the block behind this funnel. Example: a funnel east of the
            // basin facing north checks the block south of the funnel.
            Block catchBlock = level.getBlockState(adjPos.below()).getBlock();
            if (catchBlock instanceof ItemDrainBlock || catchBlock instanceof DepotBlock) {
                BlockPos rackCandidate = adjPos.relative(funnelFacing.getOpposite());
                if (isTerminal.test(level.getBlockState(rackCandidate)) && output == null) {
                    output = rackCandidate;
                }
            }
        }

        // Chute fallback: only if no direct-funnel input found.
        if (input == null) {
            // Re-scans the same basin-backed funnels and requires transport under them. The chute
            // walk then starts from that belt toward f, so the funnel's own belt segment is not
            // itself checked for a chute.
            for (Direction f : Direction.Plane.HORIZONTAL) {
                BlockPos adjPos = basinPos.relative(f);
                BlockState adjState = level.getBlockState(adjPos);
                if (!(adjState.getBlock() instanceof BeltFunnelBlock)) continue;
                Direction funnelFacing = adjState.getValue(BlockStateProperties.HORIZONTAL_FACING);
                if (!adjPos.relative(funnelFacing.getOpposite()).equals(basinPos)) continue;
                if (!TopologyTerminals.isTransport(level.getBlockState(adjPos.below()))) continue;
                BlockPos terminal = walkInlineChuteInput(level, adjPos.below(), f, isTerminal);
                if (terminal != null) {
                    LOGGER.debug("[ColonyWorks]     basin chute-input dir={} → terminal={}", f, terminal.toShortString());
                    input = terminal;
                    break;
                }
            }
        }

        // Output can come only from the drain or depot branch; chutes never supply a basin output
        // here.
        if (input == null && output == null) return null;
        return new RigTopology.Stage(machineBlock, mpos, RigTopology.Idiom.BASIN, input, output, drive);
    }

    @Override
    public List<String> getIndeterminateTerminals() {
        // Returns an unmodifiable snapshot. Later resolve calls keep appending to the instance
        // list, so it reflects everything recorded so far.
        return List.copyOf(indeterminateTerminals);
    }
}
