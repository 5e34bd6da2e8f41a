/*
 * Finds machine blocks for a building by walking every position of its bounding box plus a fixed
 * cuboid around each registered child anchor, matching each block's registry id against a fixed
 * set. scanIfDue, scanIfStale and forceScan differ only in when they call rescan, which rebuilds
 * the position and info lists in discovery order and records whether the set of positions moved.
 * hasMachinesChanged hands that flag to one caller, and isInBounds and forEachBoundsBlock reuse
 * the bounds and child anchors from the last rescan.
 */
package com.mivetix.colonyworks.colony.manager;

import com.minecolonies.api.colony.IColony;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MachineManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(MachineManager.class);

    /**
     * Child cuboid size: 5 blocks each way horizontally, 3 below and 8 above the anchor, so 11 ×
     * 12 × 11 = 1452 positions per child.
     */
    public static final int MODULE_SCAN_RADIUS = 5;
    public static final int MODULE_SCAN_DOWN = 3;
    public static final int MODULE_SCAN_UP = 8;

    /**
     * Matched against the full namespace:path id string; besides processing blocks it includes
     * kinetic sources, fluid parts, depots and the vanilla furnace, so each of these counts as a
     * machine here.
     */
    private static final Set<String> DETECTABLE_MACHINES = Set.of(
            "create:millstone",
            "create:crushing_wheel",
            "create:mechanical_press",
            "create:mechanical_saw",
            "create:encased_fan",
            "create:mechanical_mixer",
            "create:spout",
            "create:blaze_burner",
            "create:mechanical_crafter",
            "create:deployer",
            "create:mechanical_arm",
            // Kinetic sources
            "create:steam_engine",
            "create:large_water_wheel",
            "create:water_wheel",
            // Fluid infrastructure
            "create:fluid_tank",
            "create:item_drain",
            "create:depot",
            "minecraft:furnace",
            // Create Enchantment Industry
            "create_enchantment_industry:mechanical_grindstone",
            "create_enchantment_industry:grindstone_drain"
    );

    private final BlockPos buildingPos;
    private final IColony colony;
    private final Supplier<BoundingBox> boundsSupplier;
    /**
     * Kept parallel with detectedMachines: same length and order, cleared and filled together in
     * rescan.
     */
    private final List<BlockPos> machinePositions = new ArrayList<>();
    private final List<MachineInfo> detectedMachines = new ArrayList<>();
    /** Anchors of child buildings whose surrounding cuboid is scanned as well
     *  (see {@link #scanChildBuilding} and {@link #forEachBoundsBlock}). */
    private final Set<BlockPos> childBuildingPositions = new HashSet<>();
    /**
     * Long.MIN_VALUE marks never scanned; scanIfDue and scanIfStale test it directly.
     */
    private long lastScanTick = Long.MIN_VALUE;
    private int lastScanLevel = -1;
    private boolean machinesChanged = false;
    /**
     * Bounds captured at the last rescan, null if the supplier returned null; isInBounds and
     * forEachBoundsBlock read this rather than the supplier.
     */
    private BoundingBox lastBounds;

    public MachineManager(BlockPos buildingPos, IColony colony, Supplier<BoundingBox> boundsSupplier) {
        this.buildingPos = buildingPos;
        this.colony = colony;
        this.boundsSupplier = boundsSupplier;
    }

    public void scanIfDue(Level level, int buildingLevel) {
        // Time plays no part here: once scanned, only a change of building level triggers another
        // scan.
        if (buildingLevel == lastScanLevel && lastScanTick != Long.MIN_VALUE) {
            return;
        }
        lastScanTick = level.getGameTime();
        lastScanLevel = buildingLevel;
        rescan(level);
    }

    public void scanIfStale(Level level, int buildingLevel, int maxAgeTicks) {
        boolean levelChanged = buildingLevel != lastScanLevel;
        boolean neverScanned = lastScanTick == Long.MIN_VALUE;
        // Before the first scan, subtracting Long.MIN_VALUE overflows to a negative age, so
        // expired is false then; neverScanned covers that case.
        boolean expired = (level.getGameTime() - lastScanTick) >= maxAgeTicks;

        if (levelChanged || neverScanned || expired) {
            lastScanTick = level.getGameTime();
            lastScanLevel = buildingLevel;
            rescan(level);
        }
    }

    /** Rescans now, ignoring the {@link #lastScanLevel} cache. */
    public void forceScan(Level level) {
        // lastScanLevel is left unchanged, so a later scanIfDue or scanIfStale with a new level
        // still rescans.
        lastScanTick = level.getGameTime();
        rescan(level);
    }

    /** Register an additional scan region centered on a child building anchor and rescan if it is new. */
    public void scanChildBuilding(Level level, BlockPos childPos) {
        // Set.add returns false for an anchor already registered, so repeats cause no rescan;
        // anchors are never removed in this class.
        if (childBuildingPositions.add(childPos)) {
            forceScan(level);
        }
    }

    private void rescan(Level level) {
        // The previous positions are copied before clearing so the change check below has
        // something to compare against.
        List<BlockPos> oldPositions = new ArrayList<>(machinePositions);
        machinePositions.clear();
        detectedMachines.clear();

        // Bounds are fetched again on each rescan so a resized building is picked up; children are
        // still scanned when bounds are null.
        lastBounds = boundsSupplier.get();
        if (lastBounds != null) {
            scanArea(level, lastBounds);
        } else {
            LOGGER.warn("[ColonyWorks] MachineManager at {}: no bounds available, skipping scan", buildingPos.toShortString());
        }
        for (BlockPos childPos : childBuildingPositions) {
            scanChildArea(level, childPos);
        }

        // Compared as sets, so the same positions found in a different order do not count as a
        // change, while one added or removed machine does.
        machinesChanged = !Set.copyOf(machinePositions).equals(Set.copyOf(oldPositions));
        if (machinesChanged) {
            LOGGER.debug("[ColonyWorks] Machine scan at {}: bounds={} found {} machines",
                buildingPos.toShortString(), lastBounds, machinePositions.size());
        }
    }

    private void scanArea(Level level, BoundingBox bounds) {
        BlockPos.MutableBlockPos scanPos = new BlockPos.MutableBlockPos();
        for (int bx = bounds.minX(); bx <= bounds.maxX(); bx++) {
            for (int by = bounds.minY(); by <= bounds.maxY(); by++) {
                for (int bz = bounds.minZ(); bz <= bounds.maxZ(); bz++) {
                    scanPos.set(bx, by, bz);
                    BlockState state = level.getBlockState(scanPos);
                    String blockId = blockId(state);
                    if (DETECTABLE_MACHINES.contains(blockId)) {
                        BlockPos machinePos = scanPos.immutable();
                        if (!machinePositions.contains(machinePos)) {
                            machinePositions.add(machinePos);
                            detectedMachines.add(new MachineInfo(blockId, machinePos, state));
                        }
                    }
                }
            }
        }
    }

    /** Scan a small cuboid around a child building anchor for the same machine IDs;
     *  positions already found are skipped. */
    private void scanChildArea(Level level, BlockPos childPos) {
        BlockPos.MutableBlockPos scanPos = new BlockPos.MutableBlockPos();
        for (int dx = -MODULE_SCAN_RADIUS; dx <= MODULE_SCAN_RADIUS; dx++) {
            for (int dy = -MODULE_SCAN_DOWN; dy <= MODULE_SCAN_UP; dy++) {
                for (int dz = -MODULE_SCAN_RADIUS; dz <= MODULE_SCAN_RADIUS; dz++) {
                    scanPos.set(childPos.getX() + dx, childPos.getY() + dy, childPos.getZ() + dz);
                    BlockState state = level.getBlockState(scanPos);
                    String blockId = blockId(state);
                    if (DETECTABLE_MACHINES.contains(blockId)) {
                        BlockPos machinePos = scanPos.immutable();
                        // Child cuboids can overlap the building bounds or each other; this list
                        // check keeps each position once, recorded with the id and state from the
                        // first pass that reached it.
                        if (!machinePositions.contains(machinePos)) {
                            machinePositions.add(machinePos);
                            detectedMachines.add(new MachineInfo(blockId, machinePos, state));
                        }
                    }
                }
            }
        }
    }

    private String blockId(BlockState state) {
        // Reads the block's key in the built-in registry, giving a string such as create:millstone
        // for comparison with the set.
        return state.getBlock().builtInRegistryHolder().key().location().toString();
    }

    public List<BlockPos> getMachinePositions() {
        // Read-only view of the live list, not a copy, so it reflects the next rescan.
        return Collections.unmodifiableList(machinePositions);
    }

    public List<MachineInfo> getDetectedMachines() {
        return Collections.unmodifiableList(detectedMachines);
    }

    public boolean hasMachinesChanged() {
        // Read-and-clear: a second call after the same rescan returns false.
        boolean changed = machinesChanged;
        machinesChanged = false;
        return changed;
    }

    public boolean isInBounds(BlockPos pos) {
        // Mirrors the scanned regions: bounds are inclusive, and for a child at y 64 a position
        // with dy from -3 (y 61) to +8 (y 72) and both horizontal offsets within 5 is inside,
        // while y 60 is not.
        if (lastBounds != null && lastBounds.isInside(pos)) return true;
        for (BlockPos child : childBuildingPositions) {
            int dx = pos.getX() - child.getX();
            int dy = pos.getY() - child.getY();
            int dz = pos.getZ() - child.getZ();
            if (Math.abs(dx) <= MODULE_SCAN_RADIUS && Math.abs(dz) <= MODULE_SCAN_RADIUS
                    && dy >= -MODULE_SCAN_DOWN && dy <= MODULE_SCAN_UP) return true;
        }
        return false;
    }

    /**
     * Visit every position in the last bounds and in each child anchor's cuboid.
     * Mutable shared cursor — visitor MUST copy via {@code .immutable()} before retaining.
     */
    public void forEachBoundsBlock(java.util.function.Consumer<BlockPos> visitor) {
        // One mutable cursor is reused for every call; positions inside both the bounds and a
        // child cuboid, or inside two overlapping cuboids, are visited once per region, unlike
        // rescan which drops duplicates.
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        if (lastBounds != null) {
            for (int x = lastBounds.minX(); x <= lastBounds.maxX(); x++)
                for (int y = lastBounds.minY(); y <= lastBounds.maxY(); y++)
                    for (int z = lastBounds.minZ(); z <= lastBounds.maxZ(); z++) {
                        p.set(x, y, z);
                        visitor.accept(p);
                    }
        }
        for (BlockPos child : childBuildingPositions) {
            for (int dx = -MODULE_SCAN_RADIUS; dx <= MODULE_SCAN_RADIUS; dx++)
                for (int dy = -MODULE_SCAN_DOWN; dy <= MODULE_SCAN_UP; dy++)
                    for (int dz = -MODULE_SCAN_RADIUS; dz <= MODULE_SCAN_RADIUS; dz++) {
                        p.set(child.getX() + dx, child.getY() + dy, child.getZ() + dz);
                        visitor.accept(p);
                    }
        }
    }

    public record MachineInfo(String blockId, BlockPos pos, BlockState state) {}
}
