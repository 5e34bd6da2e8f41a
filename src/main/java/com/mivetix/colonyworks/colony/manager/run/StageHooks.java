package com.mivetix.colonyworks.colony.manager.run;

import com.mivetix.colonyworks.colony.manager.recipe.RecipeBom;
import com.mivetix.colonyworks.colony.manager.scheduler.CompactingFunnelController;
import com.mivetix.colonyworks.colony.manager.scheduler.CrafterRequestController;
import com.mivetix.colonyworks.colony.manager.scheduler.SawFilterController;
import com.mivetix.colonyworks.colony.manager.topology.RigTopology;
import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.slf4j.Logger;

/**
 * Optional per-stage controller. A controller that drives real hardware (a saw's
 * filter, a compacting funnel's amount, a stock ticker's package request) overrides
 * {@link #onAttemptStage} or {@link #onAttemptStageFire}; stages without hardware
 * use {@link #NOOP}.
 */
public interface StageHooks {
    Logger LOGGER = LogUtils.getLogger();
    /** Per-reagent item cap for a single mixer package order. */
    int ALLOY_MAX_ITEMS_PER_REAGENT = 64;

    /** World references a controller needs to drive its block. */
    record Ctx(
            Level level,
            RigTopology topology,
            RecipeBom bom,
            /** Per-rig cache: stage anchor → resolved stock ticker position. */
            Map<BlockPos, BlockPos> tickerCache,
            /** Per-rig cache: stage anchor → resolved funnels. */
            Map<BlockPos, List<BlockPos>> funnelCache) {
    }

    /**
     * Program the stage's real hardware for an attempt. Returns false to fail the
     * attempt (e.g. no saw / no filter in the rig).
     */
    default boolean onAttemptStage(Ctx ctx, RigTopology.Stage stage, Run run) {
        return true;
    }

    /**
     * Issue this stage's craft orders for the run, up to {@code remainingCrafts}.
     * Returns how many crafts were actually accepted this call. Only the mixer and
     * crafter stages fire orders; the default returns 0.
     */
    default int onAttemptStageFire(Ctx ctx, RigTopology.Stage stage, Run run, int remainingCrafts) {
        return 0;
    }

    // ---- Stateless singletons ----

    StageHooks NOOP = new StageHooks() {
    };

    /** Sawing: set every saw's filter in the rig to the run's output. */
    StageHooks SAW = new StageHooks() {
        @Override
        public boolean onAttemptStage(Ctx ctx, RigTopology.Stage stage, Run run) {
            // A null region means the topology has no machine region for this anchor, so the
            // attempt fails instead of programming nothing.
            BoundingBox region = ctx.topology().regionFor(stage.machinePos());
            if (region == null) return false;
            List<BlockPos> saws = SawFilterController.findSaws(ctx.level(), region);
            if (saws.isEmpty()) return false;
            // Only the first output is used as the filter, so the run must have at least one
            // output or get(0) throws.
            Item filterOutput = run.outputs().get(0).item();
            for (BlockPos saw : saws) {
                // The loop stops at the first saw that rejects the filter, and saws earlier in the
                // list keep the new filter.
                if (!SawFilterController.setFilter(ctx.level(), saw, filterOutput)) return false;
            }
            return true;
        }
    };

    /**
     * Compacting: program the funnels feeding the press to pass exactly
     * {@code countPerAttempt} of the input. The per-rig funnel list is cached on first use.
     */
    StageHooks COMPACTING = new StageHooks() {
        @Override
        public boolean onAttemptStage(Ctx ctx, RigTopology.Stage stage, Run run) {
            // Only the first input is programmed, so the run must have at least one input.
            Run.Input reagent = run.inputs().get(0);
            List<BlockPos> funnels = ctx.funnelCache().get(stage.machinePos());
            // An empty list is never cached, so a cache miss always rescans. A cached list is
            // reused without rescanning, so a funnel removed later makes setAmount return false
            // and fails every attempt.
            if (funnels == null || funnels.isEmpty()) {
                // When regionFor returns null, findFunnels returns an empty list and the attempt
                // fails.
                funnels = CompactingFunnelController.findFunnels(ctx.level(), ctx.topology().regionFor(stage.machinePos()));
                if (funnels.isEmpty()) return false;
                ctx.funnelCache().put(stage.machinePos(), funnels);
            }
            for (BlockPos fp : funnels) {
                // The loop stops at the first funnel that refuses, and funnels earlier in the list
                // keep the new amount.
                if (!CompactingFunnelController.setAmount(ctx.level(), fp, reagent.item(), reagent.countPerAttempt())) {
                    return false;
                }
            }
            LOGGER.debug("[ColonyWorks] compacting@{}: {} funnels set to {} \u00d7{}",
                    stage.machinePos().toShortString(), funnels.size(), reagent.item(), reagent.countPerAttempt());
            return true;
        }
    };

    /**
     * Mixer (alloying): issue a package request for sets of the alloy recipe through
     * the anchored stock ticker, capped at {@link #ALLOY_MAX_ITEMS_PER_REAGENT} per
     * reagent and at most 16 recipe sets per call. Returns the crafts actually ordered
     * (0 if the stock network can't cover a single set).
     */
    StageHooks MIXER = new StageHooks() {
        // With 40 crafts remaining, one call orders at most 16 and leaves the rest for later
        // calls.
        static final int SEGMENT_CRAFTS = 16; // bounds the package size regardless of target

        @Override
        public int onAttemptStageFire(Ctx ctx, RigTopology.Stage stage, Run run, int remainingCrafts) {
            BlockPos anchor = stage.machinePos();
            // A cached ticker position is not rechecked here. If the ticker is gone, tryFireMixing
            // finds no ticker entity there and returns 0.
            BlockPos tickerPos = ctx.tickerCache().get(anchor);
            if (tickerPos == null) {
                tickerPos = CrafterRequestController.findStockTicker(ctx.level(), ctx.topology().regionFor(anchor));
                if (tickerPos == null) return 0;
                ctx.tickerCache().put(anchor, tickerPos);
            }
            // The recipe is looked up by the run's first output item. If the bom has no recipe for
            // it, nothing is ordered.
            RecipeBom.RecipeNode node = ctx.bom().recipeFor(run.outputs().get(0).item());
            if (node == null) return 0;
            return CrafterRequestController.tryFireMixing(ctx.level(), tickerPos, node,
                    ALLOY_MAX_ITEMS_PER_REAGENT, Math.min(SEGMENT_CRAFTS, remainingCrafts));
        }
    };

    /**
     * Crafter: issue a crafting package request for the run's recipe through the
     * anchored stock ticker, lazily resolving and caching the ticker position on first
     * fire. The recipe is looked up by id; only {@link CraftingRecipe}s have a crafter
     * pattern. Returns the crafts actually ordered (0 on failure).
     */
    StageHooks CRAFTER = new StageHooks() {
        @Override
        public int onAttemptStageFire(Ctx ctx, RigTopology.Stage stage, Run run, int remainingCrafts) {
            BlockPos anchor = stage.machinePos();
            BlockPos tickerPos = ctx.tickerCache().get(anchor);
            if (tickerPos == null) {
                tickerPos = CrafterRequestController.findStockTicker(ctx.level(), ctx.topology().regionFor(anchor));
                if (tickerPos == null) return 0;
                ctx.tickerCache().put(anchor, tickerPos);
            }
            RecipeBom.RecipeNode node = ctx.bom().recipeFor(run.outputs().get(0).item());
            if (node == null) return 0;
            // A missing id and a non-crafting recipe both fall through to 0.
            if (ctx.level().getRecipeManager().byKey(node.recipeId()).map(RecipeHolder::value)
                    .orElse(null) instanceof CraftingRecipe cr) {
                // Unlike MIXER, there is no segment cap here. tryFire clamps remainingCrafts only
                // to the full sets in stock.
                return CrafterRequestController.tryFire(ctx.level(), tickerPos, cr, remainingCrafts);
            }
            return 0; // not a crafting recipe
        }
    };
}
