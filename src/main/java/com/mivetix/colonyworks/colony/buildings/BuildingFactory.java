package com.mivetix.colonyworks.colony.buildings;

import com.mivetix.colonyworks.colony.api.IItemSupplierBuilding;
import com.mivetix.colonyworks.colony.buildings.blocks.BlockHutModule;
import com.mivetix.colonyworks.colony.interaction.ChainKitRole;
import com.mivetix.colonyworks.colony.manager.recipe.RecipeBom;
import com.mivetix.colonyworks.colony.manager.topology.FootprintSource;
import com.mivetix.colonyworks.colony.manager.topology.ImmediateAttachmentRackResolver;
import com.mivetix.colonyworks.colony.manager.topology.ModuleStageSource;
import com.mivetix.colonyworks.colony.manager.topology.RigTopology;
import com.mivetix.colonyworks.colony.rs.api.ResolverPriorities;
import com.mivetix.colonyworks.util.ResearchEffects;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Tuple;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory — a production hub that owns modules. Each producer module
 * contributes its taught recipes and its own topology stage; the factory
 * collects them into one recipe graph and one topology plan.
 *
 * @see RecipeBom
 * @see ModuleStageSource
 * @see RigTopology
 */
public class BuildingFactory extends AbstractSpecializedProductionBuilding implements IItemSupplierBuilding, ChainKitRole {

    private static final Logger LOGGER = LoggerFactory.getLogger(BuildingFactory.class);
    private static final String TAG_MODULES = "modules";
    private static final String TAG_MODULE_ENTRY_POS = "pos";

    // ---- Item Chain hybrid role helpers ----

    @Override
    public boolean expectsChainSend() { return true; }

    @Override
    public boolean expectsChainReceive() { return true; }

    /**
     * Module footprints are excluded from chain-kit placement. Reuses the
     * same regions the send port excludes, so the two stay in sync.
     */
    @Override
    public Collection<BoundingBox> chainKitExcludeRegions() {
        return chainSendPortExcludeRegions();
    }

    /**
     * Positions of the modules registered to this factory.
     */
    private final List<BlockPos> modulePositions = new ArrayList<>();
    /**
     * Null until the first production tick stores a baseline signature, so that first tick never
     * invalidates the bootstrap.
     */
    @Nullable private Set<String> lastModuleSignature = null;

    public BuildingFactory(IColony c, BlockPos p) {
        super(c, p);
    }

    @Override
    public Set<Item> getSuppliedItems() {
        return getProducibleItems();
    }

    @Override
    public @NotNull String getSchematicName() {
        return "factory_hut";
    }

    @Override
    public String getBuildingDisplayName() {
        return "Factory";
    }

    @Override
    public int getResolverPriority() {
        return ResolverPriorities.FACTORY;
    }

    // ---- Module lifecycle ----

    @Override
    public void registerBlockPosition(@NotNull BlockState block, @NotNull BlockPos pos, @NotNull Level world) {
        super.registerBlockPosition(block, pos, world);
        // Only module hut blocks whose building at that position resolves to a BuildingModule are
        // linked; any other block goes only to the superclass.
        if (block.getBlock() instanceof BlockHutModule) {
            IBuilding b = getColony().getServerBuildingManager().getBuilding(pos);
            if (b instanceof BuildingModule module) {
                // The parent link is set on every registration, even for a position already known,
                // so a module that registers again is re-pointed at this factory.
                module.setParentFactory(getPosition());
                // Guards against duplicates when the same module block is registered more than
                // once.
                if (!modulePositions.contains(pos)) {
                    modulePositions.add(pos);
                    LOGGER.debug("[ColonyWorks] Factory at {} registered module at {}",
                            getPosition().toShortString(), pos.toShortString());
                }
            }
        }
    }

    /**
     * Maximum number of modules: one more than the building level.
     */
    public int getMaxModules() {
        // Level 0 allows 1 module; level 3 allows 4.
        return getBuildingLevel() + 1;
    }

    /**
     * Called by a module when its structure is (re)built. Restarts the
     * bootstrap phase so it runs against the changed topology.
     */
    public void onModuleStructureComplete(@NotNull BlockPos modulePos) {
        LOGGER.debug("[ColonyWorks] Factory at {} notified of module (re)build at {} — invalidating bootstrap",
                getPosition().toShortString(), modulePos.toShortString());
        invalidateBootstrap();
    }

    /**
     * Called by a module when its taught recipes change.
     *
     * @param newOutput The item the module now produces, or null if
     *                  there is none.
     */
    public void onModuleRecipesChanged(@NotNull BlockPos modulePos, @Nullable Item newOutput) {
        LOGGER.debug("[ColonyWorks] Factory at {} notified of taught-recipe change at {} (new output: {}) — invalidating bootstrap",
                getPosition().toShortString(), modulePos.toShortString(),
                newOutput != null ? newOutput : "none");
        // The bootstrap is invalidated even when the module no longer produces anything; a
        // re-offer is queued only for a non-null output.
        invalidateBootstrap();
        if (newOutput != null) {
            queueRequestReoffer(newOutput);
        }
    }

    /**
     * Maximum level is gated on {@link ResearchEffects#BLOCKHUT_FACTORY}:
     * strength 1 unlocks level 2, strength 2 unlocks level 3.
     */
    @Override
    public int getMaxBuildingLevel() {
        // Thresholds are inclusive: strength 1.5 gives level 2, and anything below 1.0 gives level
        // 1.
        double s = ResearchEffects.strength(getColony(), ResearchEffects.BLOCKHUT_FACTORY);
        if (s >= 2.0) return 3;
        if (s >= 1.0) return 2;
        return 1;
    }

    public List<BlockPos> getModulePositions() {
        // Read-only view over the live list, so it reflects later registrations and reloads.
        return Collections.unmodifiableList(modulePositions);
    }

    public int getModuleCount() {
        // Counts registered positions, including any whose building no longer resolves to a
        // module.
        return modulePositions.size();
    }

    // ---- AbstractSpecializedProductionBuilding implementation ----

    /**
     * Assemble the taught recipe list from the assigned recipes of every
     * producer module and build the recipe graph from it.
     */
    @Override
    protected void rebuildRecipeGraph(Level level,
                                      Map<String, Set<String>> machineCaps,
                                      Set<Item> treeRoots) {
        List<RecipeBom.TaughtRecipe> taught = new ArrayList<>();

        for (BlockPos pos : modulePositions) {
            BuildingModule m = resolveModule(pos);
            // Re-link modules whose parent pointer doesn't point at this factory.
            if (m != null && !this.getPosition().equals(m.getParentFactory())) {
                LOGGER.debug("[ColonyWorks] Factory at {} re-linking module at {} (parentFactory was {})",
                        this.getPosition().toShortString(), pos.toShortString(), m.getParentFactory());
                m.setParentFactory(this.getPosition());
            }
            // Also skips positions that no longer resolve, since isProducerModule rejects null.
            if (!isProducerModule(m)) continue;
            BuildingModule.ModuleType type = m.getModuleType();
            String machineId = type.getCreateMachineId();

            for (BuildingModule.Assigned a : m.getAssignedRecipes()) {
                // Each recipe keeps its module position, so one machine id taught in two modules
                // gives two distinct entries.
                taught.add(new RecipeBom.TaughtRecipe(
                        a.recipe(), machineId, a.inputs(), a.output(), pos));
            }
        }

        // With no producer modules the graph is built from an empty list.
        recipeManager.buildFromRecipes(level, taught);
    }

    /**
     * Each built producer module contributes a {@link ModuleStageSource.Decl},
     * in {@link #modulePositions} order.
     */
    @Override
    protected TopologyPlan planTopology(Level level) {
        List<ModuleStageSource.Decl> decls = new ArrayList<>();
        Set<String> machineTypes = new HashSet<>();

        for (BlockPos pos : modulePositions) {
            BuildingModule m = resolveModule(pos);
            if (!isProducerModule(m)) continue;
            BuildingModule.ModuleType type = m.getModuleType();
            String machineId = type.getCreateMachineId();
            // The machine type is recorded before the corner check, so an unbuilt producer module
            // still declares its machine type.
            machineTypes.add(machineId);

            // Skip unbuilt modules: without corners there is no region to scan.
            Tuple<BlockPos, BlockPos> c = m.getCorners();
            if (c == null || c.getA() == null || c.getB() == null) {
                LOGGER.debug("[ColonyWorks] Factory at {} module {} ({}) has no corners yet — skipping stage",
                        getPosition().toShortString(), pos.toShortString(), type.getId());
                continue;
            }

            // fromCorners takes the per-axis min and max, so the two corners may come in either
            // order.
            BoundingBox region = BoundingBox.fromCorners(c.getA(), c.getB());
            // Machine-set modules run on their own; every other kind is worker-managed.
            RigTopology.Drive drive =
                    type.getModuleKind() == BuildingModule.ModuleKind.MACHINE_SET
                            ? RigTopology.Drive.RUN
                            : RigTopology.Drive.WORKER_MANAGED;
            decls.add(new ModuleStageSource.Decl(
                    machineId, type.getTopologyIdiom(), pos, region, drive));
        }

        // Footprint = every block inside the hut's scan bounds (empty if none).
        BoundingBox bounds = computeScanBounds();
        // The footprint is re-walked on every call; both bounds are inclusive, so minX 0 to maxX 4
        // visits 5 columns. betweenClosed reuses one mutable position, so a visitor that keeps
        // positions must copy them.
        FootprintSource footprint =
                bounds == null
                        ? visitor -> {}
                        : visitor -> BlockPos.betweenClosed(
                                bounds.minX(), bounds.minY(), bounds.minZ(),
                                bounds.maxX(), bounds.maxY(), bounds.maxZ())
                                .forEach(visitor);

        return new TopologyPlan(machineTypes,
                new ModuleStageSource(decls),
                new ImmediateAttachmentRackResolver(),
                footprint);
    }

    /**
     * The footprint of every module that has corners is excluded from
     * the send-port region.
     */
    @Override
    @NotNull
    protected Collection<BoundingBox> chainSendPortExcludeRegions() {
        // Unlike the stage plan, any resolved module counts here, producer or not; only modules
        // without corners are left out.
        List<BoundingBox> out = new ArrayList<>();
        for (BlockPos pos : modulePositions) {
            BuildingModule m = resolveModule(pos);
            if (m == null) continue;
            Tuple<BlockPos, BlockPos> c = m.getCorners();
            if (c == null || c.getA() == null || c.getB() == null) continue;
            out.add(BoundingBox.fromCorners(c.getA(), c.getB()));
        }
        return out;
    }

    /**
     * Detect runtime module reconfiguration and invalidate the bootstrap
     * phase when it happens.
     */
    @Override
    protected void onBeforeProductionTick(Level level, boolean workerActive) {
        // Recomputed on every production tick, so its cost grows with the number of registered
        // modules.
        Set<String> sig = computeModuleSignature();
        if (lastModuleSignature == null) {
            // First observation — don't treat as a change.
            lastModuleSignature = sig;
        } else if (!sig.equals(lastModuleSignature)) {
            LOGGER.debug("[ColonyWorks] Factory at {} module config changed {} → {} (invalidating bootstrap)",
                    getPosition().toShortString(), lastModuleSignature, sig);
            lastModuleSignature = sig;
            invalidateBootstrap();
        }
    }

    /**
     * Per-module signature, collected only from producer modules. Format:
     * {@code "pos:typeId:L<level>"}, so a changed position, module type or
     * level all count as a change.
     */
    private Set<String> computeModuleSignature() {
        // A set, so reordering modulePositions alone is not a change. Example entry: "1, 64,
        // 2:<typeId>:L2".
        Set<String> sig = new HashSet<>();
        for (BlockPos pos : modulePositions) {
            BuildingModule m = resolveModule(pos);
            // Adding or removing a non-producer module leaves the signature unchanged and does not
            // invalidate the bootstrap.
            if (!isProducerModule(m)) continue;
            BuildingModule.ModuleType type = m.getModuleType();
            sig.add(pos.toShortString()
                    + ":" + type.getId()
                    + ":L" + m.getBuildingLevel());
        }
        return sig;
    }

    /**
     * Registers the configured recipe of every sequenced-assembly module
     * as a sequenced-assembly target.
     */
    @Override
    protected void onAfterGraphRebuild(Level level) {
        for (BlockPos pos : modulePositions) {
            BuildingModule m = resolveModule(pos);
            // This selects by module kind alone, not by isProducerModule, so any
            // sequenced-assembly module with a configured recipe is registered.
            if (m == null
                    || m.getModuleKind()
                            != BuildingModule.ModuleKind.SEQUENCED_ASSEMBLY) continue;
            ResourceLocation recipeRL = m.getConfiguredRecipe();
            // A sequenced-assembly module with no configured recipe contributes no target.
            if (recipeRL == null) continue;
            recipeManager.addSequencedAssemblyTarget(
                    level, recipeRL, m.getModuleType().getCreateMachineId());
        }
    }

    // ---- Helpers ----

    private @Nullable BuildingModule resolveModule(BlockPos pos) {
        IBuilding b = getColony().getServerBuildingManager().getBuilding(pos);
        // Null when no building is at the position or it is another kind of building.
        return (b instanceof BuildingModule m) ? m : null;
    }

    private static boolean isProducerModule(@Nullable BuildingModule m) {
        if (m == null) return false;
        // A producer module has a type with both a machine id and a topology idiom.
        BuildingModule.ModuleType type = m.getModuleType();
        return type != null
                && type.getCreateMachineId() != null
                && type.getTopologyIdiom() != null;
    }

    // ---- Persistence ----

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag compound) {
        super.deserializeNBT(provider, compound);
        // Cleared first so that reloading into an existing instance does not duplicate positions.
        modulePositions.clear();
        // A missing or differently typed list gives an empty list and no modules.
        ListTag list = compound.getList(TAG_MODULES, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            // Entries without a readable position are dropped silently.
            NbtUtils.readBlockPos(list.getCompound(i), TAG_MODULE_ENTRY_POS)
                    .ifPresent(modulePositions::add);
        }
    }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        CompoundTag compound = super.serializeNBT(provider);
        ListTag list = new ListTag();
        for (BlockPos p : modulePositions) {
            CompoundTag entry = new CompoundTag();
            entry.put(TAG_MODULE_ENTRY_POS, NbtUtils.writeBlockPos(p));
            list.add(entry);
        }
        compound.put(TAG_MODULES, list);
        return compound;
    }

    @Override
    public void onDestroyed() {
        // Destroy the owned modules along with the factory.
        Level world = getColony().getWorld();
        // Without a world the modules are left alone, but the superclass teardown still runs.
        if (world != null) {
            for (BlockPos pos : modulePositions) {
                IBuilding module = getColony().getServerBuildingManager().getBuilding(pos);
                if (module != null) module.destroy();
            }
        }
        // The owned modules are destroyed before the factory's own teardown.
        super.onDestroyed();
    }
}
