/*
 * Static helpers that the rack resolvers use to classify blocks around a rig. They identify racks,
 * transport blocks, stage terminals and linked packagers, and work out which way belt funnels and
 * belts move items. collectCourierRacks picks courier racks from the footprint and relies on the
 * stage-bound rack set built during RigTopology.scan.
 */
package com.mivetix.colonyworks.colony.manager.topology;

import com.mivetix.colonyworks.ColonyWorks;
import com.minecolonies.api.blocks.AbstractBlockMinecoloniesRack;
import com.simibubi.create.content.fluids.drain.ItemDrainBlock;
import com.simibubi.create.content.kinetics.belt.BeltBlock;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.logistics.depot.DepotBlock;
import com.simibubi.create.content.logistics.funnel.BeltFunnelBlock;
import com.simibubi.create.content.logistics.packager.PackagerBlock;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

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

final class TopologyTerminals {
    private static final Logger LOGGER = LoggerFactory.getLogger(TopologyTerminals.class);

    private TopologyTerminals() {}

    /**
     * Keeps racks in footprint visit order. Each kept rack is not bound to a stage, not already
     * collected and has no belt funnel on any face. The duplicate check is a linear list search.
     */
    static List<BlockPos> collectCourierRacks(Level level, FootprintSource footprint,
                                              Set<BlockPos> stageBoundRacks) {
        List<BlockPos> courierRacks = new ArrayList<>();
        footprint.forEach(pos -> {
            BlockState state = level.getBlockState(pos);
            if (!isCourierRack(state)) return;
            // Stores an immutable copy, so the list stays valid even if the footprint reuses one
            // mutable position while iterating.
            BlockPos imm = pos.immutable();
            if (stageBoundRacks.contains(imm) || courierRacks.contains(imm)) return;
            // A funnel beside an unbound rack suggests it belongs to a stage that failed to
            // resolve, so it is logged and left out rather than used as a courier rack.
            if (hasAnyAdjacentFunnel(level, imm)) {
                LOGGER.info("[ColonyWorks]   orphan courier rack@{}: " +
                        "adjacent funnel but no stage binding (excluded)", imm.toShortString());
                return;
            }
            courierRacks.add(imm);
        });
        return courierRacks;
    }

    /** {@code true}=input (pushing), {@code false}=output (pulling); retracted/extended funnels
     *  are an input when facing the belt flow, null when the flow is unknown. */
    @Nullable
    static Boolean isInputFunnel(BlockState funnel, @Nullable Direction beltFlow) {
        // Example: a RETRACTED funnel facing north beside a belt flowing north is an input (true);
        // with the belt flowing south it is an output (false); with the belt idle the answer is
        // null.
        BeltFunnelBlock.Shape shape = funnel.getValue(BeltFunnelBlock.SHAPE);
        Direction facing = funnel.getValue(BlockStateProperties.HORIZONTAL_FACING);
        return switch (shape) {
            case PUSHING -> true;
            case PULLING -> false;
            case RETRACTED, EXTENDED -> beltFlow == null ? null : facing == beltFlow;
        };
    }

    /** null when the belt is idle or there is no belt block entity at {@code beltPos}. */
    @Nullable
    static Direction beltFlowDirection(BlockGetter level, BlockPos beltPos) {
        if (level.getBlockEntity(beltPos) instanceof BeltBlockEntity belt) {
            // A stopped belt is reported as having unknown flow rather than its nominal facing.
            if (belt.getSpeed() == 0f) return null;
            return belt.getMovementFacing();
        }
        return null;
    }

    /** Belts, item drains and depots. */
    static boolean isTransport(BlockState state) {
        Block b = state.getBlock();
        return b instanceof BeltBlock
            || b instanceof ItemDrainBlock
            || b instanceof DepotBlock;
    }

    static boolean isStageTerminal(BlockState state) {
        // Membership is decided by the block tag, not by block class.
        return state.is(ColonyWorks.TRACE_TERMINALS);
    }

    static boolean isCourierRack(BlockState state) {
        return state.getBlock() instanceof AbstractBlockMinecoloniesRack;
    }

    /** True for a linked packager whose {@code FACING} equals {@code fromTerminal}. */
    static boolean isLinkedPackager(BlockState state, Direction fromTerminal) {
        if (!(state.getBlock() instanceof PackagerBlock)) return false;
        // The hasProperty checks avoid an exception on packager states that lack the property.
        if (!state.hasProperty(PackagerBlock.LINKED) || !state.getValue(PackagerBlock.LINKED)) return false;
        return state.hasProperty(BlockStateProperties.FACING)
                && state.getValue(BlockStateProperties.FACING) == fromTerminal;
    }

    /** Any belt funnel on any of the 6 faces. */
    static boolean hasAnyAdjacentFunnel(Level level, BlockPos rackPos) {
        // Checks all six faces, including above and below the rack.
        for (Direction d : Direction.values()) {
            if (level.getBlockState(rackPos.relative(d)).getBlock() instanceof BeltFunnelBlock) {
                return true;
            }
        }
        return false;
    }
}
