/*
 * Keeps a cached list of positions inside a scan box and, on each server-side tick call, turns
 * every loaded one that is no longer a lava source into a lava source. The list is built lazily by
 * a full walk of the box on the first tick after construction, invalidateCache or disabling. It is
 * saved to NBT so a reload restores it without walking the box again. setScanBounds alone leaves
 * the cached list in place, so a new box is only walked after the cache is dropped.
 */
package com.mivetix.colonyworks.colony.manager;

import com.mivetix.colonyworks.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/**
 * Keeps lava sources inside a building's scan bounds filled. Positions are cached after first
 * discovery and refilled with lava whenever they stop being a lava source. Unloaded positions
 * are skipped.
 *
 * <p>Discovers two kinds of positions:
 * <ul>
 *   <li>{@link Blocks#LAVA} — pre-placed lava source blocks</li>
 *   <li>{@link ModBlocks#LAVA_SOURCE_MARKER} — marker blocks that get filled with lava.</li>
 * </ul>
 */
public class LavaPitManager {

    private final BlockPos buildingAnchor;
    /**
     * Replaceable through setScanBounds; while null, tick does nothing.
     */
    private BoundingBox scanBounds;
    /** null = never scanned / invalidated */
    private List<BlockPos> managedPositions;
    private boolean enabled = true;

    public LavaPitManager(BlockPos buildingAnchor, BoundingBox scanBounds) {
        this.buildingAnchor = buildingAnchor;
        this.scanBounds = scanBounds;
    }

    public void setScanBounds(BoundingBox bounds) {
        this.scanBounds = bounds;
    }

    /** When false, tick() is a no-op and managedPositions is cleared. */
    public void setEnabled(boolean value) {
        this.enabled = value;
        if (!value) {
            this.managedPositions = null;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void invalidateCache() {
        this.managedPositions = null;
    }

    public BlockPos getAnchor() {
        return buildingAnchor;
    }

    public void tick(Level level) {
        // Only server-side worlds are edited; a disabled manager, missing level or null bounds
        // returns before any scan.
        if (!enabled || level == null || level.isClientSide() || scanBounds == null) return;

        // Discovery runs once per cache lifetime; an empty result is a non-null empty list, so a
        // box with no lava is not rescanned every tick.
        if (managedPositions == null) {
            managedPositions = discover(level);
        }

        for (BlockPos pos : managedPositions) {
            // Unloaded positions are left for a later tick rather than edited.
            if (!level.isLoaded(pos)) continue;
            if (!isLavaSource(level, pos)) {
                // Flag 3 combines neighbour updates with sending the change to clients.
                level.setBlock(pos, Blocks.LAVA.defaultBlockState(), 3);
            }
        }
    }

    private List<BlockPos> discover(Level level) {
        List<BlockPos> found = new ArrayList<>();
        BlockPos min = new BlockPos(scanBounds.minX(), scanBounds.minY(), scanBounds.minZ());
        BlockPos max = new BlockPos(scanBounds.maxX(), scanBounds.maxY(), scanBounds.maxZ());
        // betweenClosed reuses one mutable position, so each kept entry is copied with
        // immutable(); positions unloaded during this walk are never added, even once they load,
        // until the cache is dropped.
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            if (!level.isLoaded(pos)) continue;
            BlockState state = level.getBlockState(pos);
            if (state.is(ModBlocks.LAVA_SOURCE_MARKER.get())) {
                found.add(pos.immutable());
            } else if (isLavaSource(level, pos)) {
                found.add(pos.immutable());
            }
        }
        return found;
    }

    /**
     * Both checks are needed: flowing lava is lava but not a source, so tick replaces it with a
     * source block.
     */
    private static boolean isLavaSource(Level level, BlockPos pos) {
        FluidState fluid = level.getFluidState(pos);
        return fluid.is(Fluids.LAVA) && fluid.isSource();
    }

    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("enabled", enabled);
        // Positions are stored as packed longs; hasCache false tells load to leave the list null
        // so the next tick rediscovers.
        if (managedPositions != null) {
            ListTag list = new ListTag();
            for (BlockPos pos : managedPositions) {
                list.add(LongTag.valueOf(pos.asLong()));
            }
            tag.put("positions", list);
            tag.putBoolean("hasCache", true);
        } else {
            tag.putBoolean("hasCache", false);
        }
        return tag;
    }

    public void deserializeNBT(CompoundTag tag) {
        if (tag == null) return;
        // A missing enabled key keeps the current value instead of resetting it.
        if (tag.contains("enabled")) {
            this.enabled = tag.getBoolean("enabled");
        }
        // The cache is restored only when the flag and the list are both present; otherwise it is
        // cleared and the next tick rescans.
        if (tag.getBoolean("hasCache") && tag.contains("positions")) {
            ListTag list = tag.getList("positions", Tag.TAG_LONG);
            List<BlockPos> restored = new ArrayList<>(list.size());
            for (int i = 0; i < list.size(); i++) {
                long packed = ((LongTag) list.get(i)).getAsLong();
                restored.add(BlockPos.of(packed));
            }
            this.managedPositions = restored;
        } else {
            this.managedPositions = null;
        }
    }
}
