package com.mivetix.colonyworks.colony.buildings;

import com.mivetix.colonyworks.ColonyWorks;
import com.mivetix.colonyworks.colony.buildings.modules.GeneratorLogModule;
import com.mivetix.colonyworks.colony.manager.MachineManager;
import com.mivetix.colonyworks.registry.ModBuildingModules;
import com.mivetix.colonyworks.util.ResearchEffects;
import com.ldtteam.structurize.storage.StructurePackMeta;
import com.ldtteam.structurize.storage.StructurePacks;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.tileentities.AbstractTileEntityColonyBuilding;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.util.Tuple;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generator hut linked to a parent power plant. Stores its generator type.
 *
 * <p><b>Shared blueprint:</b> all generator types point at the same
 * placeholder blueprint ({@value #SHARED_BLUEPRINT_PATH}).
 */
public class BuildingGenerator extends AbstractBuilding {

    private static final Logger LOGGER = LoggerFactory.getLogger(BuildingGenerator.class);
    /**
     * TAG_TYPE holds the enum constant name, not getId(), so renaming a constant makes saved
     * generators load as UNKNOWN.
     */
    private static final String TAG_PARENT = "parentPowerPlant";
    private static final String TAG_TYPE = "generatorType";
    private static final String CW_PACK = "ColonyWorks";

    public enum GeneratorType {
        /**
         * The empty id never maps back: fromId returns null for it, not UNKNOWN.
         */
        UNKNOWN(""),
        WATER_WHEEL("water_wheel"),
        WINDMILL("windmill"),
        FURNACE_ENGINE("furnace_engine"),
        STEAM_ENGINE("steam_engine");

        private final String id;
        GeneratorType(String id) { this.id = id; }
        public String getId() { return id; }
        public String getTranslationKey() {
            // Built from the constant name, e.g. WATER_WHEEL gives
            // "com.colonyworks.gui.generator.type.water_wheel".
            return "com.colonyworks.gui.generator.type." + name().toLowerCase();
        }
        /**
         * Translation key for the description of this generator type.
         */
        public String getDescriptionTranslationKey() {
            // E.g. WINDMILL gives "com.colonyworks.gui.generator.type.windmill.desc".
            return "com.colonyworks.gui.generator.type." + name().toLowerCase() + ".desc";
        }
        /**
         * Blueprint for this type. Every concrete type shares the same
         * placeholder blueprint; {@code UNKNOWN} has none.
         */
        public String getBlueprintPath() {
            // The empty path for UNKNOWN is what ensureBlueprintPath treats as missing.
            if (this == UNKNOWN) return "";
            return SHARED_BLUEPRINT_PATH;
        }

        /** Inverse of {@link #getId()} — {@code null} when the string doesn't map. */
        @Nullable
        public static GeneratorType fromId(String id) {
            // Null and empty both give null, never UNKNOWN.
            if (id == null || id.isEmpty()) return null;
            for (GeneratorType t : values()) {
                if (t.id.equals(id)) return t;
            }
            return null;
        }
    }

    @Nullable private BlockPos parent = null;
    @NotNull private GeneratorType type = GeneratorType.UNKNOWN;
    private final MachineManager machineManager;

    public BuildingGenerator(final IColony colony, final BlockPos pos) {
        super(colony, pos);
        // Bounds are passed as a supplier, so each scan uses the corners as they are at scan time.
        this.machineManager = new MachineManager(pos, colony, this::computeScanBounds);
    }

    @Override
    public @NotNull String getSchematicName() { return "generator_hut"; }

    @Override
    public String getBuildingDisplayName() { return "Generator"; }

    @Override
    public int getMaxBuildingLevel() { return 3; }

    /**
     * Generators cannot be deconstructed on their own.
     */
    public boolean canDeconstruct() {
        // Always false, whatever the level or configuration.
        return false;
    }

    /**
     * Upgrades are blocked while the research gate rejects them; otherwise
     * the blueprint path is repaired before the upgrade is requested.
     */
    @Override
    public void requestUpgrade(Player player, BlockPos builder) {
        // When the gate has sent its message, the upgrade stops here and the path is not repaired.
        if (ResearchEffects.sentUpgradeGateMessage(this, player)) return;
        ensureBlueprintPath();
        super.requestUpgrade(player, builder);
    }

    /**
     * Restores the shared blueprint path when the stored one is empty or
     * has no folder, so the build request has a valid blueprint.
     */
    private void ensureBlueprintPath() {
        String p = getBlueprintPath();
        // Any path containing a folder separator is kept as is; a bare file name with no folder is
        // replaced.
        if (p != null && !p.isBlank() && p.contains("/")) return;
        // Without a tile entity nothing is repaired, not even the stored path.
        if (getTileEntity() == null) return;
        setBlueprintPath(SHARED_BLUEPRINT_PATH);
        pinStructurePack();
        AbstractTileEntityColonyBuilding te = getTileEntity();
        if (te != null) te.setRotationMirror(null);
        markDirty();
        LOGGER.info("[ColonyWorks] Generator at {} self-healed empty "
                        + "blueprint path -> {} (pack={})",
                getPosition().toShortString(), SHARED_BLUEPRINT_PATH,
                getStructurePack());
    }

    // --- Parent link ---

    public void setParent(@NotNull BlockPos pos) { this.parent = pos; }

    @NotNull
    public BlockPos getParent() {
        // Never null: BlockPos.ZERO is returned while no parent has been set.
        return parent != null ? parent : BlockPos.ZERO;
    }

    // --- Generator type ---

    @NotNull
    public GeneratorType getType() { return type; }

    /**
     * Only UNKNOWN counts as unconfigured.
     */
    public boolean isConfigured() { return type != GeneratorType.UNKNOWN; }

    /**
     * Store the type and point the blueprint path at the type's blueprint.
     */
    public void setGeneratorType(@NotNull GeneratorType newType) {
        this.type = newType;
        // Setting UNKNOWN clears the blueprint path to the empty string.
        setBlueprintPath(newType.getBlueprintPath());
        // Make the tile entity use the ColonyWorks structure pack.
        pinStructurePack();
        AbstractTileEntityColonyBuilding te = getTileEntity();
        if (te != null) te.setRotationMirror(null);
        markDirty();
        LOGGER.info("[ColonyWorks] Generator at {} configured as {} (path={}, pack={})",
                getPosition().toShortString(), newType.name(), newType.getBlueprintPath(), getStructurePack());
    }

    /**
     * Pins the tile entity's structure pack to the ColonyWorks pack when
     * that pack is available.
     */
    private void pinStructurePack() {
        AbstractTileEntityColonyBuilding te = getTileEntity();
        if (te == null) return;
        StructurePackMeta pack = StructurePacks.getStructurePack(CW_PACK);
        // If the pack is not available, the tile entity keeps its current pack.
        if (pack != null) te.setStructurePack(pack);
    }

    /**
     * Always reports {@link #CW_PACK} as the structure pack.
     */
    public String getStructurePack() { return CW_PACK; }

    /**
     * SU this generator contributes, scaled by the parent plant's level.
     * Returns 0 when unbuilt.
     */
    public int getSuContribution(int parentLevel) {
        // An unbuilt hut gives 0; once built, only the parent's level affects the amount, not this
        // hut's level.
        if (getBuildingLevel() < 1) return 0;
        return BuildingPowerPlant.suPerSocket(parentLevel);
    }

    /**
     * Hut footprint as the scan region for machine detection. Null when
     * corners aren't available yet.
     */
    @Nullable
    private BoundingBox computeScanBounds() {
        Tuple<BlockPos, BlockPos> corners = getCorners();
        if (corners == null || corners.getA() == null || corners.getB() == null) return null;
        return BoundingBox
                .fromCorners(corners.getA(), corners.getB());
    }

    // --- Fuel storage ---
    //
    // Fuel barrels are the blocks inside the hut footprint that match
    // ColonyWorks.TRACE_TERMINALS. They are rescanned whenever the
    // building level changes.

    /** Cached fuel-barrel positions from the last scan. */
    private List<BlockPos> fuelBarrelPositions = Collections.emptyList();
    /**
     * -1 matches no building level, so the first call always scans.
     */
    private int lastBarrelScanLevel = -1;

    /** Fuel-barrel positions, rescanned when the building level changed. */
    @NotNull
    public List<BlockPos> getFuelBarrelPositions(@NotNull Level level) {
        // The cache key is only the building level: blocks placed or removed without a level
        // change stay unseen.
        if (lastBarrelScanLevel != getBuildingLevel()) {
            rescanFuelBarrels(level);
            lastBarrelScanLevel = getBuildingLevel();
        }
        return fuelBarrelPositions;
    }

    /**
     * Scan the hut footprint for blocks matching
     * {@link ColonyWorks#TRACE_TERMINALS}. Empty when there are no bounds
     * or the hut is unbuilt.
     */
    private void rescanFuelBarrels(Level level) {
        BoundingBox bounds = computeScanBounds();
        // An unbuilt hut gets an empty list, and since the level is still cached, it is not
        // rescanned until the level changes.
        if (bounds == null || getBuildingLevel() < 1) {
            fuelBarrelPositions = Collections.emptyList();
            return;
        }
        List<BlockPos> found = new ArrayList<>();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = bounds.minX(); x <= bounds.maxX(); x++) {
            for (int y = bounds.minY(); y <= bounds.maxY(); y++) {
                for (int z = bounds.minZ(); z <= bounds.maxZ(); z++) {
                    cursor.set(x, y, z);
                    BlockState state =
                            level.getBlockState(cursor);
                    if (!state.is(ColonyWorks.TRACE_TERMINALS)) continue;
                    // The cursor is reused for every block, so each match must be copied.
                    found.add(cursor.immutable());
                }
            }
        }
        // Stored as an immutable copy, so callers cannot change the cache.
        fuelBarrelPositions = List.copyOf(found);
    }

    /**
     * Refreshes the detected machine positions when the last scan is stale.
     */
    public void scanMachinesIfDue(@NotNull Level level) {
        // 1200 ticks is one minute at 20 ticks per second.
        machineManager.scanIfStale(level, getBuildingLevel(), BURNER_RESCAN_TICKS);
    }

    /** Positions of detected blaze burners. */
    public List<BlockPos> getBurnerPositions() {
        List<BlockPos> burners = new ArrayList<>();
        for (MachineManager.MachineInfo machine : machineManager.getDetectedMachines()) {
            // Burners are matched by block id string, so this depends on the id MachineManager
            // reports.
            if (BURNER_BLOCK_ID.equals(machine.blockId())) {
                burners.add(machine.pos());
            }
        }
        return burners;
    }

    /**
     * Whether the generator is currently producing power.
     *
     * <p>With blaze burners: any burner at a lit heat level.
     * <p>Without: any detected machine with non-zero
     * {@link KineticBlockEntity#getSpeed()}.
     */
    public boolean isProducing(@NotNull Level level) {
        List<BlockPos> burners = getBurnerPositions();
        // When burners exist, only their heat decides; kinetic speed is not checked.
        if (!burners.isEmpty()) {
            for (BlockPos burner : burners) {
                if (isLit(level.getBlockState(burner))) return true;
            }
            return false;
        }
        for (BlockPos pos : machineManager.getMachinePositions()) {
            if (level.getBlockEntity(pos)
                    instanceof KineticBlockEntity ke && ke.getSpeed() != 0.0f) {
                return true;
            }
        }
        return false;
    }

    /** Lit = a heat level other than NONE or SMOULDERING. */
    private static boolean isLit(BlockState state) {
        BlazeBurnerBlock.HeatLevel heat = state
                .getOptionalValue(BlazeBurnerBlock.HEAT_LEVEL).orElse(null);
        return heat != null
                && heat != BlazeBurnerBlock.HeatLevel.NONE
                && heat != BlazeBurnerBlock.HeatLevel.SMOULDERING;
    }

    // --- Module-backed log helpers ---

    /** Log module of this hut, or null if it has none. */
    @Nullable
    public GeneratorLogModule getLog() {
        return getModule(ModBuildingModules.GENERATOR_LOG);
    }

    // --- Persistence ---

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag compound) {
        super.deserializeNBT(provider, compound);
        // Missing tags leave the current values in place, not the defaults.
        if (compound.contains(TAG_PARENT)) {
            parent = NbtUtils.readBlockPos(compound, TAG_PARENT).orElse(null);
        }
        if (compound.contains(TAG_TYPE)) {
            try {
                // An unrecognised stored name falls back to UNKNOWN instead of failing the load.
                type = GeneratorType.valueOf(compound.getString(TAG_TYPE));
            } catch (IllegalArgumentException ignored) {
                type = GeneratorType.UNKNOWN;
            }
        }
        // The pack is re-pinned on every load, whether or not the type was present.
        pinStructurePack();
    }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        CompoundTag compound = super.serializeNBT(provider);
        if (parent != null) {
            compound.put(TAG_PARENT, NbtUtils.writeBlockPos(parent));
        }
        // The type is always written, UNKNOWN included.
        compound.putString(TAG_TYPE, type.name());
        return compound;
    }

    private static final String BURNER_BLOCK_ID = "create:blaze_burner";
    private static final int BURNER_RESCAN_TICKS = 1200;

    // All generator types currently use the shared placeholder blueprint.
    private static final String SHARED_BLUEPRINT_PATH =
            "power/generator_hut1.blueprint";
}
