/*
 * Holds the scanned layout of a rig: resolved stages, their regions and capability sets, courier
 * racks and diagnostic lists. scan first clears all state, then takes seeds from a StageSource and
 * resolves each one through a RackResolver. It records per-stage data keyed by machine position,
 * and finally asks the resolver for courier racks, excluding racks already bound to stages. The
 * lookup methods read that state, so they return empty or null results until a scan has completed
 * and isScanned is true. The chain send port and the unresolved-rack warnings are also reset by
 * every scan.
 */
package com.mivetix.colonyworks.colony.manager.topology;

import com.mivetix.colonyworks.colony.manager.MachineManager;
import com.mivetix.colonyworks.colony.manager.recipe.RecipeBom;
import com.mivetix.colonyworks.colony.transport.ChainTerminals;
import com.simibubi.create.content.logistics.stockTicker.StockTickerBlockEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RigTopology {
    private static final Logger LOGGER = LoggerFactory.getLogger(RigTopology.class);

    /** How the chain moves items into/out of this stage's machine. */
    public enum Idiom { DIRECT_INSERT, INLINE_BELT, BASIN }

    /** Who physically drives the stage's machine during a craft window. */
    public enum Drive { RUN, WORKER_MANAGED }

    public record Stage(Block machineBlock, BlockPos machinePos, Idiom idiom,
                        BlockPos inputRack, BlockPos outputRack,
                        BlockPos holdingBlock, String machineBlockId, Drive drive) {
        /**
         * Shorter constructor for callers that have a real block. A basin stage gets the block two
         * below the machine as its holding block, and the id becomes the block's registry name in
         * namespace:path form. A null machineBlock fails here.
         */
        public Stage(Block machineBlock, BlockPos machinePos, Idiom idiom,
                     BlockPos inputRack, BlockPos outputRack, Drive drive) {
            this(machineBlock, machinePos, idiom, inputRack, outputRack,
                    idiom == Idiom.BASIN ? machinePos.below(2) : null,
                    machineBlock.builtInRegistryHolder().key().location().toString(), drive);
        }
    }

    /**
     * Stages in seed order, which is the order that stageFor and inputRackFor scan them.
     */
    private final List<Stage> stages = new ArrayList<>();
    private final List<BlockPos> courierRacks = new ArrayList<>();
    /**
     * Input and output racks of the resolved stages, handed to resolveCourierRacks so those racks
     * are not counted as courier racks.
     */
    private final Set<BlockPos> stageBoundRacks = new HashSet<>();
    private final List<String> unrecognizedStages = new ArrayList<>();
    private final List<String> indeterminateTerminals = new ArrayList<>();
    /**
     * Keyed by machine position, so a later stage at the same position replaces an earlier one's
     * entry.
     */
    private final Map<BlockPos, Set<String>> stageCapabilities = new HashMap<>();
    private final Map<BlockPos, BoundingBox> stageRegions = new HashMap<>();
    /**
     * Stage positions that have already been warned about an unresolved rack, so each one is
     * warned only once per scan.
     */
    private final Set<BlockPos> unresolvedRackWarned = new HashSet<>();
    /**
     * Set to true only after a full scan including courier racks. It stays false when scan returns
     * early on null input.
     */
    private boolean scanned = false;
    private boolean moduleDriven = false;
    /** Stages whose own region contains a Stock Ticker. Runtime-only. */
    private final Set<BlockPos> stockTickerStages = new HashSet<>();

    public boolean hasStockTicker(BlockPos machinePos) { return stockTickerStages.contains(machinePos); }

    /** Set mode: in a module-driven rig, a stage whose own region has a Stock Ticker, or is a basin. */
    public boolean isSetStaged(Stage stage) {
        // Example: a BASIN stage with no ticker counts as set-staged when the rig is
        // module-driven. The same stage from a scanned (non-module) source never does, because
        // moduleDriven is false.
        return moduleDriven && (hasStockTicker(stage.machinePos()) || stage.idiom() == Idiom.BASIN);
    }

    /**
     * Checks every block entity in the inclusive box, so the cost grows with volume: a 5x5x5
     * region means 125 lookups. A single-block region checks only the machine itself.
     */
    private static boolean hasTickerIn(Level level, BoundingBox region) {
        if (region == null) return false;
        for (BlockPos p : BlockPos.betweenClosed(region.minX(), region.minY(), region.minZ(),
                region.maxX(), region.maxY(), region.maxZ())) {
            if (level.getBlockEntity(p) instanceof StockTickerBlockEntity) return true;
        }
        return false;
    }

    /** The chain's send terminal, or null if none is set. */
    @Nullable
    private ChainTerminals.SendTerminal chainSendPort = null;

    /**
     * Run this before any lookup. A repeated call fully replaces the previous result.
     */
    public void scan(Level level, StageSource stageSource, RackResolver rackResolver,
                     FootprintSource footprint, Function<StageSource.StageSeed, Set<String>> capabilityResolver) {
        // All state is reset up front, so a scan that returns early leaves empty results and
        // scanned false rather than stale data.
        stages.clear();
        courierRacks.clear();
        stageBoundRacks.clear();
        stageCapabilities.clear();
        stageRegions.clear();
        unrecognizedStages.clear();
        indeterminateTerminals.clear();
        unresolvedRackWarned.clear();
        stockTickerStages.clear();
        chainSendPort = null;
        scanned = false;
        moduleDriven = false;

        // A null capabilityResolver is allowed and simply leaves every stage without capabilities.
        if (level == null || stageSource == null || rackResolver == null || footprint == null) return;

        moduleDriven = stageSource.isModuleDriven();

        for (StageSource.StageSeed seed : stageSource.seeds(level)) {
            Stage stage = rackResolver.resolve(level, seed);
            if (stage != null) {
                stages.add(stage);
                if (capabilityResolver != null) {
                    // If two stages share a machine position, the second one's capabilities
                    // overwrite the first's.
                    stageCapabilities.put(stage.machinePos(), capabilityResolver.apply(seed));
                }
                // The region comes from the seed rather than the stage and may be null; regionFor
                // then returns null.
                stageRegions.put(stage.machinePos(), seed.region());
                if (hasTickerIn(level, seed.region())) stockTickerStages.add(stage.machinePos());
                // Input and output racks are gathered here so courier rack resolution, which runs
                // after this loop, can skip them.
                if (stage.inputRack() != null) stageBoundRacks.add(stage.inputRack());
                if (stage.outputRack() != null) stageBoundRacks.add(stage.outputRack());
            } else {
                LOGGER.debug("[ColonyWorks]   UNRECOGNIZED stage: {} at {} (idiom={})",
                        seed.machineBlockId(), seed.anchor().toShortString(), seed.idiom());
                // Recorded as, for example, "create:millstone@10, 64, -3 (idiom=DIRECT_INSERT)".
                unrecognizedStages.add(seed.machineBlockId() + "@" + seed.anchor().toShortString()
                        + " (idiom=" + seed.idiom() + ")");
            }
        }

        // This must run after the loop, because it needs the complete set of stage-bound racks.
        courierRacks.addAll(rackResolver.resolveCourierRacks(level, footprint, stageBoundRacks));
        indeterminateTerminals.addAll(rackResolver.getIndeterminateTerminals());

        scanned = true;
        LOGGER.debug("[ColonyWorks] RigTopology scan: {} stages, {} courier racks{}",
                stages.size(), courierRacks.size(),
                indeterminateTerminals.isEmpty() ? "" : ", " + indeterminateTerminals.size() + " INDETERMINATE terminals");
        for (Stage s : stages) {
            LOGGER.debug("[ColonyWorks]   stage {} {} at {}: input={} output={} caps={}",
                    s.idiom(), s.machineBlockId(), s.machinePos().toShortString(),
                    s.inputRack() == null ? "?" : s.inputRack().toShortString(),
                    s.outputRack() == null ? "?" : s.outputRack().toShortString(),
                    stageCapabilities.getOrDefault(s.machinePos(), Collections.emptySet()));
        }
    }

    /**
     * Null input clears all state, including scanned. Otherwise it scans the manager's detected
     * machines with a belt-walk resolver, uses the machine bounds as the footprint and assigns
     * empty capabilities. Because of that, capability-aware lookups fall back to the first
     * matching block.
     */
    public void scan(Level level, MachineManager machineManager) {
        if (level == null || machineManager == null) {
            stages.clear(); courierRacks.clear(); stageBoundRacks.clear();
            stageCapabilities.clear(); stageRegions.clear(); moduleDriven = false;
            unrecognizedStages.clear(); indeterminateTerminals.clear();
            unresolvedRackWarned.clear(); stockTickerStages.clear(); chainSendPort = null; scanned = false;
            return;
        }
        scan(level, new ScannedStageSource(machineManager), new BeltWalkRackResolver(),
                machineManager::forEachBoundsBlock, s -> Collections.emptySet());
    }

    public boolean isScanned() { return scanned; }

    /** First call per stage returns true so the caller logs once; later calls return false. */
    public boolean markUnresolvedRackWarned(BlockPos stagePos) { return unresolvedRackWarned.add(stagePos); }

    public boolean isModuleDriven() { return moduleDriven; }

    /**
     * The getters return read-only views of the live lists, so their contents change when the next
     * scan runs.
     */
    public List<Stage> getStages() { return Collections.unmodifiableList(stages); }

    /** Seeds that could not be resolved into a stage, as "id@pos (idiom=...)". */
    public List<String> getUnrecognizedStages() { return Collections.unmodifiableList(unrecognizedStages); }

    public List<String> getIndeterminateTerminals() { return Collections.unmodifiableList(indeterminateTerminals); }

    public List<BlockPos> getCourierRacks() { return Collections.unmodifiableList(courierRacks); }

    public Optional<ChainTerminals.SendTerminal> getChainSendPort() {
        return Optional.ofNullable(chainSendPort);
    }

    public void setChainSendPort(@Nullable ChainTerminals.SendTerminal port) {
        this.chainSendPort = port;
    }

    @Nullable
    public Stage stageFor(String machineBlockId) { return stageFor(machineBlockId, null); }

    /** The stage at exactly {@code machinePos}. Null if none. */
    @Nullable
    public Stage stageAt(BlockPos machinePos) {
        // Linear search that returns the first stage at that exact position.
        for (Stage s : stages) if (s.machinePos().equals(machinePos)) return s;
        return null;
    }

    @Nullable
    public Stage stageFor(String machineBlockId, @Nullable String recipeTypeId) {
        // Prefers the first stage whose capabilities contain recipeTypeId; otherwise it returns
        // the first stage with the block id. Example: presses A {pressing} and B {compacting} in
        // that order: "compacting" returns B, and "unknown" returns A.
        Stage fallback = null;
        for (Stage s : stages) {
            if (!s.machineBlockId().equals(machineBlockId)) continue;
            if (recipeTypeId != null) {
                Set<String> caps = stageCapabilities.get(s.machinePos());
                if (caps != null && caps.contains(recipeTypeId)) return s;
            }
            if (fallback == null) fallback = s;
        }
        return fallback;
    }

    /**
     * Every stage of this machine block, narrowed to those whose capability set contains
     * {@code recipeTypeId}. When {@code recipeTypeId} is null or no stage matches, all of
     * the block's stages are returned.
     */
    public List<Stage> stagesFor(String machineBlockId, @Nullable String recipeTypeId) {
        // Both lists keep scan order. blockOnly is returned when recipeTypeId is null, because
        // withCap then stays empty.
        List<Stage> withCap = new ArrayList<>();
        List<Stage> blockOnly = new ArrayList<>();
        for (Stage s : stages) {
            if (!s.machineBlockId().equals(machineBlockId)) continue;
            blockOnly.add(s);
            if (recipeTypeId != null) {
                Set<String> caps = stageCapabilities.get(s.machinePos());
                if (caps != null && caps.contains(recipeTypeId)) withCap.add(s);
            }
        }
        return !withCap.isEmpty() ? withCap : blockOnly;
    }

    /** Stage region, null if none recorded. */
    @Nullable
    public BoundingBox regionFor(BlockPos machinePos) { return stageRegions.get(machinePos); }

    public Set<String> capabilitiesFor(BlockPos machinePos) {
        // Returns the stored set itself, or an immutable empty set for unknown positions.
        return stageCapabilities.getOrDefault(machinePos, Collections.emptySet());
    }

    @Nullable
    public BlockPos inputRackFor(Item item, RecipeBom bom) {
        for (Stage s : stages) {
            for (Item sink : bom.getProducibleItems()) {
                RecipeBom.RecipeNode node = bom.recipeFor(sink);
                if (node == null || !node.machineBlockId().equals(s.machineBlockId())) continue;
                for (RecipeBom.RecipeNode.IngredientSlot slot : node.ingredients()) {
                    if (slot.item() == item) return s.inputRack();
                }
            }
        }
        return null;
    }
}
