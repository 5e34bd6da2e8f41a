/*
 * Checks the Structurize placement handlers chosen for three of the mod's blocks. Each case pastes
 * a state through `paste`, which asks `PlacementHandlers` for the first handler that claims the
 * state and runs it in the overworld. It then reads back the placed block and asks that handler
 * what the placement costs. The lava-source marker is placed as itself at no cost and is satisfied
 * by lava. Ballast becomes a `BALLAST_NOISE` block that varies by position and costs that block's
 * item. Topsoil is kept or swapped for `GRAVEL_NOISE` according to `grassKeepRate`, and grass
 * above it is placed and charged only over kept topsoil.
 */
package com.mivetix.colonyworks.power;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ldtteam.structurize.placement.IPlacementContext;
import com.ldtteam.structurize.placement.handlers.placement.IPlacementHandler;
import com.ldtteam.structurize.placement.handlers.placement.PlacementHandlers;
import com.mivetix.colonyworks.InHost;
import com.mivetix.colonyworks.colony.blueprint.GravelNoisePlacementHandler;
import com.mivetix.colonyworks.compat.LavaSourceMarkerPlacementHandler;
import com.mivetix.colonyworks.config.CwConfig;
import com.mivetix.colonyworks.registry.ModBlocks;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** The Structurize placement handlers the mod adds: lava-source marker and ground noise. */
@ExtendWith(InHost.class)
class GroundPlacementTest {

    /**
     * Shared by every paste and handler query in this class: fancy placement is on and
     * `getCenterPos` returns null.
     */
    private static final IPlacementContext CONTEXT = new IPlacementContext() {
        @Override
        public boolean fancyPlacement() {
            return true;
        }

        @Override
        public BlockPos getCenterPos() {
            return null;
        }
    };

    /** Places {@code state} at {@code pos} as a builder's paste does: the first handler that claims it. */
    private static IPlacementHandler paste(final ServerLevel level, final BlockPos pos, final BlockState state) {
        // `getHandler` picks the handler for this exact state and position, and `handle` places it
        // with its fourth argument passed as null. The handler is then returned rather than the
        // placed state, so callers can ask it for costs and matching.
        final IPlacementHandler handler = PlacementHandlers.getHandler(level, pos, state);
        handler.handle(level, pos, state, null, CONTEXT);
        return handler;
    }

    @Test
    void lavaMarkerIsPlacedFreeAndSatisfiedByLava() {
        final ServerLevel level = InHost.host().server().overworld();
        final BlockPos pos = new BlockPos(40010, 70, 40010);
        final BlockState marker = ModBlocks.LAVA_SOURCE_MARKER.get().defaultBlockState();
        final IPlacementHandler handler = paste(level, pos, marker);
        assertTrue(handler instanceof LavaSourceMarkerPlacementHandler);
        assertEquals(marker, level.getBlockState(pos));
        // An empty list means the marker costs the builder nothing, even though the marker block
        // itself now stands in the world.
        assertTrue(handler.getRequiredItems(level, pos, marker, null, CONTEXT).isEmpty());
        // The marker counts as built once lava stands in its cell. Any other block, such as
        // gravel, leaves the blueprint unsatisfied.
        assertTrue(handler.doesWorldStateMatchBlueprintState(Blocks.LAVA.defaultBlockState(), marker, null, CONTEXT));
        assertFalse(handler.doesWorldStateMatchBlueprintState(Blocks.GRAVEL.defaultBlockState(), marker, null, CONTEXT));
    }

    @Test
    void gravelNoiseCellBuildsAsAPoolMemberAndAsksForIt() {
        final ServerLevel level = InHost.host().server().overworld();
        final Set<Block> built = new HashSet<>();
        // Sixteen neighbouring cells along x, from 40020 to 40035, so the position-dependent pick
        // has room to vary.
        for (int i = 0; i < 16; i++) {
            final BlockPos pos = new BlockPos(40020 + i, 70, 40020);
            final BlockState ballast = ModBlocks.BALLAST.get().defaultBlockState();
            final IPlacementHandler handler = paste(level, pos, ballast);
            assertTrue(handler instanceof GravelNoisePlacementHandler);
            final BlockState placed = level.getBlockState(pos);
            assertTrue(placed.is(GravelNoisePlacementHandler.BALLAST_NOISE), placed.toString());
            final List<ItemStack> cost = handler.getRequiredItems(level, pos, ballast, null, CONTEXT);
            // The cost follows the block actually chosen, not the ballast in the blueprint: one
            // stack, of the placed block's item.
            assertEquals(1, cost.size());
            assertEquals(placed.getBlock().asItem(), cost.get(0).getItem());
            built.add(placed.getBlock());
        }
        // Collecting the placed blocks in a set and requiring more than one distinct block shows
        // the pick is not the same for every cell.
        assertTrue(built.size() > 1, "the pick varies by position");
    }

    @Test
    void topsoilIsKeptAtGrassKeepRate() {
        final ServerLevel level = InHost.host().server().overworld();
        final BlockState topsoil = ModBlocks.TOPSOIL.get().defaultBlockState();
        // Keeps the configured rate so the `finally` block can put it back whatever an assertion
        // does.
        final double rate = CwConfig.SERVER.grassKeepRate.get();
        try {
            // At 0.0 no topsoil is kept, so the cell must hold a block tagged `GRAVEL_NOISE`.
            CwConfig.SERVER.grassKeepRate.set(0.0);
            final BlockPos never = new BlockPos(40040, 70, 40040);
            paste(level, never, topsoil);
            assertTrue(level.getBlockState(never).is(GravelNoisePlacementHandler.GRAVEL_NOISE));
            // At 1.0 every topsoil cell stays exactly the blueprint state.
            CwConfig.SERVER.grassKeepRate.set(1.0);
            final BlockPos always = new BlockPos(40041, 70, 40040);
            paste(level, always, topsoil);
            assertEquals(topsoil, level.getBlockState(always));
            // At 0.5, about 100 of 200 cells should keep topsoil. The check below accepts 61 to
            // 139 so that a fair split passes without pinning an exact count.
            CwConfig.SERVER.grassKeepRate.set(0.5);
            int kept = 0;
            for (int i = 0; i < 200; i++) {
                final BlockPos pos = new BlockPos(40050 + i, 70, 40050);
                paste(level, pos, topsoil);
                kept += level.getBlockState(pos).equals(topsoil) ? 1 : 0;
            }
            assertTrue(kept > 60 && kept < 140, "kept " + kept + " of 200");
            // Grass over each cell stands where the topsoil below was kept and asks for one short grass.
            final BlockState grass = Blocks.SHORT_GRASS.defaultBlockState();
            int grassed = 0;
            for (int i = 0; i < 200; i++) {
                // y 71 is directly above each cell of the previous loop, so each grass paste sits
                // on a known result.
                final BlockPos pos = new BlockPos(40050 + i, 71, 40050);
                // Read before pasting, because the grass paste does not change the cell below but
                // the test must know what it stood on.
                final boolean onTopsoil = level.getBlockState(pos.below()).equals(topsoil);
                final List<ItemStack> cost = paste(level, pos, grass).getRequiredItems(level, pos, grass, null, CONTEXT);
                assertEquals(onTopsoil, level.getBlockState(pos).equals(grass), pos.toShortString());
                // Kept topsoil costs exactly one short grass item. Over gravel noise the grass is
                // not placed and costs nothing.
                assertEquals(onTopsoil ? List.of(Items.SHORT_GRASS) : List.of(), cost.stream().map(ItemStack::getItem).toList());
                grassed += onTopsoil ? 1 : 0;
            }
            // Every kept cell, and no other, gained grass, so the two counts agree.
            assertEquals(kept, grassed);
        } finally {
            // Restores the saved rate so later tests see the configured value.
            CwConfig.SERVER.grassKeepRate.set(rate);
        }
    }
}
