package com.mivetix.colonyworks.colony.manager.scheduler;

import com.mivetix.colonyworks.ColonyWorks;
import com.mivetix.colonyworks.colony.manager.recipe.AlloyLanes;
import com.mivetix.colonyworks.colony.manager.recipe.BasinGroup;
import com.simibubi.create.content.kinetics.mixer.MechanicalMixerBlock;
import com.simibubi.create.content.processing.basin.BasinBlock;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.filtering.FilteringBehaviour;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Alloy module lane control: sets the lane funnels' Create {@link FilteringBehaviour}
 * filters ({@code upTo=false}) and discovers the module's basin groups from block state.
 */
public final class AlloyFunnelController {

    private static final Logger LOGGER = LoggerFactory.getLogger(AlloyFunnelController.class);

    private AlloyFunnelController() {
    }

    /** Set/clear one lane funnel's filter; {@code false} when the spot is not a funnel with a
     *  visible count filter, or when the filter was not accepted. */
    public static boolean setLane(Level level, BlockPos funnelPos, @Nullable Item item, int count) {
        if (!(level.getBlockEntity(funnelPos) instanceof SmartBlockEntity sbe)) return false;
        FilteringBehaviour filtering = sbe.getBehaviour(FilteringBehaviour.TYPE);
        if (filtering == null || !filtering.isCountVisible()) return false;
        // A null item clears the filter by setting an empty stack.
        boolean ok = filtering.setFilter(item == null ? ItemStack.EMPTY : new ItemStack(item));
        // upTo and count are applied even when setFilter returned false. The result only reports
        // acceptance.
        filtering.upTo = false;
        filtering.count = count;
        // Pushes the changed filter state out from the block entity.
        sbe.notifyUpdate();
        return ok;
    }

    /** Discover this module's alloy groups. All basins share one resolved output barrel;
     *  empty when the region is missing, has no basin or lane funnel, or the module is
     *  misbuilt (logged). */
    public static List<BasinGroup> findGroups(Level level, @Nullable BoundingBox region, BlockPos anchor,
                                              @Nullable BlockPos inputBarrel) {
        if (region == null) return List.of();
        AlloyLanes.Grid grid = new LevelGrid(level);
        List<BlockPos> basins = new ArrayList<>();
        List<BlockPos> laneFunnels = new ArrayList<>();
        // Scans every block in the inclusive region box. The iterator reuses one mutable position,
        // so stored positions must be made immutable.
        for (BlockPos p : BlockPos.betweenClosed(region.minX(), region.minY(), region.minZ(),
                region.maxX(), region.maxY(), region.maxZ())) {
            // Basins are tested first, so a block is collected as at most one kind.
            if (level.getBlockState(p).getBlock() instanceof BasinBlock) {
                basins.add(p.immutable());
            } else if (AlloyLanes.isLaneFunnel(grid, p)) {
                laneFunnels.add(p.immutable());
            }
        }
        if (basins.isEmpty() || laneFunnels.isEmpty()) return List.of();
        // The shared output path must resolve, and the lane contract
        // (laneCount % basinCount == 0) must hold.
        BlockPos sharedOutput = AlloyLanes.resolveOutputBarrel(grid, basins).orElse(null);
        if (sharedOutput == null) {
            LOGGER.warn("[ColonyWorks] alloy module@{}: misbuilt — no collection output path " +
                    "(basin → item_drain → belt → take-off funnel → barrel) resolvable; module inert",
                    anchor.toShortString());
            return List.of();
        }
        // Insertion-ordered, so the maps follow the region scan order of the basins.
        Map<BlockPos, BlockPos> basinMixer = new LinkedHashMap<>();
        Map<BlockPos, BlockPos> basinOutput = new LinkedHashMap<>();
        for (BlockPos basin : basins) {
            // The mixer may be null here. The group is still built, and validateGroups reports the
            // missing mixer.
            basinMixer.put(basin, findMixer(level, region, basin));
            basinOutput.put(basin, sharedOutput);
        }
        // Empty when the lanes cannot be split evenly. For example, 6 funnels across 3 basins
        // partition, but 5 across 2 do not.
        Optional<List<BasinGroup>> groups =
                AlloyLanes.partition(laneFunnels, basins, basinMixer, basinOutput, anchor);
        if (groups.isEmpty()) {
            LOGGER.warn("[ColonyWorks] alloy module@{}: misbuilt — {} lane funnel(s) not evenly divisible " +
                    "across {} basin(s) (ordered-channel contract requires laneCount % basinCount == 0)",
                    anchor.toShortString(), laneFunnels.size(), basins.size());
            return List.of();
        }
        return groups.get();
    }

    /** Reason the groups are unusable (no group, or a basin without a mixer); empty when valid. */
    public static Optional<String> validateGroups(List<BasinGroup> groups) {
        if (groups.isEmpty()) {
            return Optional.of("alloy module has no resolvable basin group");
        }
        for (BasinGroup g : groups) {
            if (g.mixer() == null) {
                return Optional.of("alloy basin@" + g.basin().toShortString() + " has no mixer");
            }
        }
        return Optional.empty();
    }

    /** Clears the filter of every brass-belt funnel in the region that is not one of the
     *  given lane funnels. */
    public static void clearInfeedFilters(Level level, @Nullable BoundingBox region,
                                          Set<BlockPos> laneFunnels) {
        if (region == null) return;
        AlloyLanes.Grid grid = new LevelGrid(level);
        for (BlockPos p : BlockPos.betweenClosed(region.minX(), region.minY(), region.minZ(),
                region.maxX(), region.maxY(), region.maxZ())) {
            // Lane funnels keep their filters. contains works with the mutable scan position
            // because BlockPos equality compares coordinates.
            if (laneFunnels.contains(p)) continue;
            // Clears both the item and the count.
            if (AlloyLanes.isBrassBeltFunnel(grid, p)) setLane(level, p.immutable(), null, 0);
        }
    }

    /** The mechanical mixer two blocks above the basin, else the nearest mixer in the region
     *  above the basin; {@code null} when there is none. */
    private static @Nullable BlockPos findMixer(Level level, BoundingBox region, BlockPos basin) {
        // Fast path for the usual layout, with the mixer two blocks above the basin.
        BlockPos over = basin.above(2);
        if (level.getBlockState(over).getBlock() instanceof MechanicalMixerBlock) {
            return over;
        }
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (BlockPos p : BlockPos.betweenClosed(region.minX(), region.minY(), region.minZ(),
                region.maxX(), region.maxY(), region.maxZ())) {
            if (!(level.getBlockState(p).getBlock() instanceof MechanicalMixerBlock)) continue;
            // Only mixers strictly higher than the basin qualify.
            if (p.getY() <= basin.getY()) continue;
            double d = p.distSqr(basin);
            // Strict comparison, so on a distance tie the first mixer in scan order wins.
            if (d < bestDist) {
                bestDist = d;
                best = p.immutable();
            }
        }
        return best;
    }

    /** Level-backed {@link AlloyLanes.Grid}. */
    private record LevelGrid(Level level) implements AlloyLanes.Grid {
        @Override
        public String nameAt(BlockPos p) {
            // The block's registry id string, for example "minecraft:stone".
            return BuiltInRegistries.BLOCK.getKey(level.getBlockState(p).getBlock()).toString();
        }

        @Override
        public @Nullable String facingAt(BlockPos p) {
            BlockState state = level.getBlockState(p);
            // Null for blocks without a horizontal facing property.
            return state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                    ? state.getValue(BlockStateProperties.HORIZONTAL_FACING).getName()
                    : null;
        }

        @Override
        public boolean terminalAt(BlockPos p) {
            // True when the block is in the TRACE_TERMINALS tag.
            return level.getBlockState(p).is(ColonyWorks.TRACE_TERMINALS);
        }
    }
}
