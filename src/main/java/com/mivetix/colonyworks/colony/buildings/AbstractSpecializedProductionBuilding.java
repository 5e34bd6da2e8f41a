/*
 * Drives a scanned machine rig on behalf of a colony hut: it bootstraps by scanning the hut's
 * bounds, builds a recipe graph from the declared sinks and the items the colony can supply, and
 * turns awaiting colony requests into queued moves plus one Run per machine stage. Three entry
 * points share the state: serverTick bootstraps, rebuilds the ledger, decomposes and polls with
 * replanning; onColonyTick only rebuilds the ledger and polls; the static runGaugeServerTick
 * advances every Run by comparing output-container counts against a per-stage baseline. One
 * ClaimLedger is shared by the materials ledger and the scheduler. Runs and their companion maps
 * are keyed by stage machine position and are dropped together by clearRun. Runs, baselines, run
 * parents, the accounting pools and the MinStock seeded set are persisted, and the awaiting pool
 * is re-hydrated only once a request manager exists.
 */
package com.mivetix.colonyworks.colony.buildings;

import com.mivetix.colonyworks.colony.api.IItemSupplierBuilding;
import com.mivetix.colonyworks.colony.buildings.modules.SplitLadder;
import com.mivetix.colonyworks.colony.interaction.RunBlockedAlert;
import com.mivetix.colonyworks.colony.interaction.RunStallAlert;
import com.mivetix.colonyworks.colony.ledger.ClaimLedger;
import com.mivetix.colonyworks.colony.ledger.LedgerSnapshot;
import com.mivetix.colonyworks.colony.ledger.MaterialsLedger;
import com.mivetix.colonyworks.colony.manager.CarryTask;
import com.mivetix.colonyworks.colony.manager.MachineManager;
import com.mivetix.colonyworks.colony.manager.RequestHandler;
import com.mivetix.colonyworks.colony.manager.SkillManager;
import com.mivetix.colonyworks.colony.manager.demand.DemandDecomposer;
import com.mivetix.colonyworks.colony.manager.demand.MoveQueue;
import com.mivetix.colonyworks.colony.manager.recipe.MachineCapabilities;
import com.mivetix.colonyworks.colony.manager.recipe.RecipeBom;
import com.mivetix.colonyworks.colony.manager.run.DurationResolvers;
import com.mivetix.colonyworks.colony.manager.run.Run;
import com.mivetix.colonyworks.colony.manager.run.StageHooks;
import com.mivetix.colonyworks.colony.manager.scheduler.PipelineScheduler;
import com.mivetix.colonyworks.colony.manager.scheduler.SawFilterController;
import com.mivetix.colonyworks.colony.manager.scheduler.StagingHost;
import com.mivetix.colonyworks.colony.manager.topology.BeltWalkRackResolver;
import com.mivetix.colonyworks.colony.manager.topology.FootprintSource;
import com.mivetix.colonyworks.colony.manager.topology.RackResolver;
import com.mivetix.colonyworks.colony.manager.topology.RigTopology;
import com.mivetix.colonyworks.colony.manager.topology.ScannedStageSource;
import com.mivetix.colonyworks.colony.manager.topology.StageSource;
import com.mivetix.colonyworks.colony.rs.RequestAccounting;
import com.mivetix.colonyworks.colony.rs.api.IColonyResolverHost;
import com.mivetix.colonyworks.colony.rs.resolver.AbstractColonyWorksResolver;
import com.mivetix.colonyworks.colony.rs.resolver.StackResolver;
import com.mivetix.colonyworks.colony.rs.util.DeliveryPlanning;
import com.mivetix.colonyworks.colony.rs.util.RackPicker;
import com.mivetix.colonyworks.colony.supplier.SinkDefinitions;
import com.mivetix.colonyworks.colony.supplier.SupplierDefinitions;
import com.mivetix.colonyworks.colony.transport.ChainTerminals;
import com.mivetix.colonyworks.colony.transport.DeliveryRouter;
import com.mivetix.colonyworks.colony.transport.DeliveryRouterManager;
import com.mivetix.colonyworks.stockkeeper.buildings.BuildingStockKeeper;
import com.mivetix.colonyworks.util.ResearchEffects;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.interactionhandling.ChatPriority;
import com.minecolonies.api.colony.requestsystem.StandardFactoryController;
import com.minecolonies.api.colony.requestsystem.manager.IRequestManager;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.request.RequestState;
import com.minecolonies.api.colony.requestsystem.requestable.IDeliverable;
import com.minecolonies.api.colony.requestsystem.requestable.IRequestable;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;
import com.minecolonies.api.colony.requestsystem.requestable.deliveryman.Delivery;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.api.crafting.IRecipeStorage;
import com.minecolonies.api.entity.citizen.Skill;
import com.minecolonies.api.util.WorldUtil;
import com.minecolonies.core.colony.CitizenData;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.minecolonies.core.colony.buildings.modules.AbstractCraftingBuildingModule;
import com.minecolonies.core.colony.buildings.modules.MinimumStockModule;
import com.minecolonies.core.colony.buildings.modules.WorkerBuildingModule;
import com.minecolonies.core.colony.interactionhandling.SimpleNotificationInteraction;
import com.minecolonies.core.colony.interactionhandling.StandardInteraction;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.logistics.packager.InventorySummary;
import com.simibubi.create.content.logistics.packagerLink.LogisticsManager;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;
import com.simibubi.create.content.processing.recipe.ProcessingRecipe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Tuple;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for specialized production huts that drive a Create rig: scans the rig,
 * builds a recipe graph for the declared sinks, decomposes colony requests into
 * moves and tracks one {@link Run} per stage until its outputs are collected.
 */
public abstract class AbstractSpecializedProductionBuilding extends AbstractBuilding implements IColonyResolverHost {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractSpecializedProductionBuilding.class);

    /** Per-source MinStock floor seeded into the hut's minimum stock module. */
    private static final int DEFAULT_MIN_STOCK_PER_SOURCE = 2;

    /**
     * The collaborators are final and built once in the constructor, so every reference wired
     * between them there (ledger, run host, staging host) keeps pointing at the same instances for
     * the building's lifetime.
     */
    protected final MachineManager     machineManager;
    protected final RecipeBom    recipeManager;
    protected final RigTopology     topology;
    protected final RequestHandler       requestHandler;
    protected final MoveQueue          moveQueue;
    protected final PipelineScheduler      scheduler;
    protected final MaterialsLedger    materialsLedger;
    /**
     * Created lazily by initSkillManager on a worker tick once a WorkerBuildingModule is found;
     * until then it stays null and getSkillManager returns null.
     */
    @Nullable private SkillManager skillManager;

    @Override
    public abstract String getBuildingDisplayName();

    /**
     * Wires the collaborators in dependency order: the request handler must exist before the
     * materials ledger that reads its resolver id, and the ledger and scheduler both receive
     * claimLedger, which is already set here because instance field initializers run right after
     * super(...) even though the field is declared further down.
     */
    protected AbstractSpecializedProductionBuilding(final IColony colony, final BlockPos pos) {
        super(colony, pos);
        // Domain services
        this.machineManager = new MachineManager(pos, colony, this::computeScanBounds);
        this.recipeManager  = new RecipeBom();
        this.topology      = new RigTopology();
        this.moveQueue      = new MoveQueue();
        // The lambda reads resolverIdentitySeed at call time, so a seed restored later by
        // deserializeNBT is the one the handler sees, not the random one assigned at construction.
        this.requestHandler = new RequestHandler(colony, pos, () -> this.resolverIdentitySeed);
        // The method reference is evaluated on each use, so the ledger follows the stack resolver
        // id even after the handler re-registers under a new id.
        this.materialsLedger = new MaterialsLedger(requestHandler::getStackResolverId);
        // Attach the shared claim ledger.
        materialsLedger.setClaimLedger(claimLedger);
        // The supplier gives the scheduler a gate that is true only while hasPendingProduction is
        // false, i.e. with no queued moves and an empty awaiting pool.
        this.scheduler      = new PipelineScheduler(topology, recipeManager, moveQueue,
                () -> !hasPendingProduction());
        // The scheduler reads the live Run per stage via this host (lookup-only).
        scheduler.setRunHost(this::activeRun);
        // The scheduler owns the carry claims against the same ledger.
        scheduler.setClaimLedger(claimLedger);
        // The staging host exposes rig and colony facts the scheduler needs without giving it the
        // building: the chain send block, the courier racks, the producible items and per-item
        // chain accumulation from the colony-wide router keyed by this building's id.
        this.scheduler.setStagingHost(new StagingHost() {
            @Override public Optional<BlockPos> sendBlock() {
                return topology.getChainSendPort().map(ChainTerminals.SendTerminal::sourceInventory);
            }
            @Override public List<BlockPos> stockRacks() {
                return topology.getCourierRacks();
            }
            @Override public Collection<Item> stageableItems() {
                return getProducibleItems();
            }
            // Returns null when the building has no colony yet; the router entry is otherwise
            // created on first use by getOrCreate.
            @Override public DeliveryRouter.ChainAccumulation accumulation(final Item item) {
                var c = getColony();
                return c == null ? null
                        : DeliveryRouterManager.getOrCreate(c)
                                .accumulationFor(AbstractSpecializedProductionBuilding.this.getID(), item);
            }
            // With no colony this reports no recent accumulation, so staging logic sees the item
            // as idle.
            @Override public boolean recentlyAccumulating(final Item item, final long now, final long graceTicks) {
                var c = getColony();
                return c != null && DeliveryRouterManager.getOrCreate(c)
                        .accumulatedWithin(AbstractSpecializedProductionBuilding.this.getID(), item, now, graceTicks);
            }
        });
    }

    /**
     * True while this building has in-flight production work — queued moves
     * or parents still awaiting production. The scheduler gate.
     */
    public boolean hasPendingProduction() {
        // Goes through accounting(), so asking this question may also re-key the accounting to a
        // new resolver id.
        return !moveQueue.isEmpty()
                || !accounting().awaitingIsEmpty();
    }

    /**
     * Single owner of the request accounting. Re-keyed when the stack resolver's
     * UUID changes.
     */
    private final RequestAccounting accounting = new RequestAccounting();

    @Override
    public RequestAccounting accounting() {
        var rid = requestHandler.getStackResolverId();
        // Re-registers only when a non-null id differs from the current one; a null id leaves the
        // existing registration untouched, so every caller of accounting() gets an object keyed to
        // the latest known resolver.
        if (rid != null && !rid.equals(accounting.resolverId())) {
            accounting.register(rid);
        }
        return accounting;
    }

    /** The live Run at {@code stagePos}, else null. */
    @Nullable
    public Run activeRun(final BlockPos stagePos) {
        return activeRuns.get(stagePos);
    }

    /** One Run per machine (stage), keyed by the stage's machine position. Persisted. */
    private static final String NBT_RUNS = "colonyworks:runs";
    /**
     * Companion maps runParents, runBaselines, runLastCollected, runLastGrowthTick,
     * runExhaustedSince and orderedCrafts use the same stage key and are all dropped by clearRun.
     */
    private final Map<BlockPos, Run> activeRuns = new HashMap<>();

    /** The owning request token of each stage's active Run ({@link #putRun}). */
    private final Map<BlockPos, Object> runParents = new HashMap<>();

    /** The shared claim ledger handed to the materials ledger and the scheduler. */
    private final ClaimLedger claimLedger = new ClaimLedger();

    /** Stages whose Run was restored from NBT and has not been re-bound this session. */
    private final Set<BlockPos> reloadedRuns = new HashSet<>();

    /** The claim ledger's human-readable state for debug output. */
    public List<String> transitClaimSnapshot() {
        return claimLedger.snapshot();
    }

    /** Register a Run at {@code stagePos}; marks dirty so it is persisted. */
    public void putRun(final BlockPos stagePos, final Run run, final Object parent) {
        // Replaces any Run already at this stage; the stage's baseline and stall-tracking entries
        // are left as they were, so only clearRun resets them.
        activeRuns.put(stagePos, run);
        // A null parent leaves any earlier parent mapping for this stage in place.
        if (parent != null) {
            runParents.put(stagePos, parent);
        }
        // Born this session: not a reload orphan.
        reloadedRuns.remove(stagePos);
        markDirty();
    }

    /** Drop the Run at {@code stagePos} and all its tracking state. */
    public void clearRun(final BlockPos stagePos) {
        // Every per-stage map is cleared so a later Run at the same machine starts with no
        // baseline, no growth history and no fired ticker orders.
        activeRuns.remove(stagePos);
        runParents.remove(stagePos);
        runBaselines.remove(stagePos);
        runLastCollected.remove(stagePos);
        runLastGrowthTick.remove(stagePos);
        runExhaustedSince.remove(stagePos);
        orderedCrafts.remove(stagePos);
        // Parent-block marks are re-derived by the next decompose.
        stageBlockedParents.clear();
        markDirty();
    }

    /**
     * Parents whose last decompose was blocked by a busy stage
     * ({@link DemandDecomposer#lastPlanBlockedByBusyStage}); they are not replanned
     * while marked.
     */
    private final Set<Object> stageBlockedParents = new HashSet<>();

    /** The stage whose staging input rack is {@code inputPos}, else null. */
    private @Nullable RigTopology.Stage stageByInput(final BlockPos inputPos) {
        // Linear scan over the topology's stages; the first stage whose input rack equals the
        // position wins, and a position belonging to no stage yields null.
        for (var stage : topology.getStages()) {
            if (inputPos.equals(stage.inputRack())) {
                return stage;
            }
        }
        return null;
    }

    /**
     * Bind a matched feed to its stage's FEEDING {@link Run}. Returns whether the
     * feed may proceed: false when there is no FEEDING Run, no region for the
     * stage, or the stage hook refuses the attempt.
     */
    public boolean beginRunFeedAt(final Level level, final BlockPos inputPos) {
        final RigTopology.Stage stage = stageByInput(inputPos);
        if (stage == null) return false;
        // Only a FEEDING Run is bound; a Run in any other state or no Run at all returns false,
        // which blocks the feed.
        final Run run = activeRuns.get(stage.machinePos());
        if (run != null && run.state() == Run.State.FEEDING) {
            final var region = topology.regionFor(stage.machinePos());
            if (region == null) {
                return false;
            }
            // The stage hook chosen by machine id may refuse, in which case no baseline is
            // recorded and the feed is refused.
            if (!hooksFor(stage).onAttemptStage(hookCtx(level), stage, run)) {
                return false;
            }
            // Baseline read at feed time: outputs already in the container are not attributed to this Run.
            runBaselines.put(stage.machinePos(),
                    readContainerCounts(level, stage.outputRack()));
            markDirty();
            return true;
        }
        return false;
    }

    /** Drop the Run at the stage whose staging input rack is {@code inputPos}. */
    public void clearRunByInput(final BlockPos inputPos) {
        final RigTopology.Stage stage = stageByInput(inputPos);
        if (stage != null) clearRun(stage.machinePos());
    }

    /** Move the Run at the stage fed through {@code inputPos} to RUNNING. */
    public void markRunRunning(final Level level, final BlockPos inputPos) {
        final RigTopology.Stage stage = stageByInput(inputPos);
        if (stage == null) return;
        // computeIfPresent makes this a no-op when the stage has no Run; the building is still
        // marked dirty.
        activeRuns.computeIfPresent(stage.machinePos(), (pos, r) -> r.withState(Run.State.RUNNING));
        markDirty();
    }

    /** Per-stage last output-collected count — for stall detection. */
    private final Map<BlockPos, Long> runLastCollected = new HashMap<>();
    /** Game tick of each run's last output growth. */
    private final Map<BlockPos, Long> runLastGrowthTick = new HashMap<>();
    /** Game tick since which each run's consumed input has been fully drained. */
    private final Map<BlockPos, Long> runExhaustedSince = new HashMap<>();

    /** Output-container baseline keyed by stage machine position. */
    private final Map<BlockPos, Map<Item, Long>> runBaselines = new HashMap<>();

    /** Attempts this run has already fired to its stage's stock ticker. */
    private final Map<BlockPos, Integer> orderedCrafts = new HashMap<>();

    /** Run gauge period in server ticks. */
    private static final int RUN_GAUGE_PERIOD = 20;

    /** The stage whose machine is at {@code machinePos}, else null. */
    private @Nullable RigTopology.Stage stageByMachine(final BlockPos machinePos) {
        for (var stage : topology.getStages()) {
            if (machinePos.equals(stage.machinePos())) {
                return stage;
            }
        }
        return null;
    }

    /**
     * Ticks every colony's active {@link Run}s once per {@link #RUN_GAUGE_PERIOD},
     * independently of the worker-driven {@link #serverTick}.
     */
    private static long runGaugeCounter = 0L;

    public static void runGaugeServerTick() {
        // The counter is pre-incremented, so calls 1 to 19 return and the 20th, 40th and so on run
        // the gauge.
        if ((++runGaugeCounter % RUN_GAUGE_PERIOD) != 0L) return;
        // Walks every colony known to the colony manager; worlds that are missing or client-side
        // are skipped, so Runs are advanced only on the server.
        for (IColony colony : IColonyManager.getInstance().getAllColonies()) {
            Level level = colony.getWorld();
            if (level == null || level.isClientSide()) continue;
            for (IBuilding b : colony.getServerBuildingManager().getBuildings().values()) {
                // Buildings with no active Runs are skipped before tickRuns is called.
                if (b instanceof AbstractSpecializedProductionBuilding production
                        && !production.activeRuns.isEmpty()) {
                    production.tickRuns(level);
                }
            }
        }
    }

    /**
     * Advances each Run: FEEDING → RUNNING once staged, RUNNING → COMPLETE /
     * STALLED / BLOCKED by the collected output against the pace window, and
     * tears down COMPLETE/STALLED runs once their output container is drained.
     */
    private void tickRuns(final Level level) {
        if (activeRuns.isEmpty()) return;
        final long now = level.getGameTime();
        // Iterate a snapshot: the loop mutates activeRuns.
        for (var entry : new ArrayList<>(activeRuns.entrySet())) {
            final BlockPos stagePos = entry.getKey();
            final Run run = entry.getValue();
            // A Run whose machine is no longer a scanned stage is skipped and left as is, so it is
            // neither advanced nor torn down until the stage reappears or the Run is cleared
            // elsewhere.
            final RigTopology.Stage stage = stageByMachine(stagePos);
            if (stage == null) continue;
            // COMPLETE/STALLED runs are torn down once their output container is empty.
            if (run.state() == Run.State.COMPLETE || run.state() == Run.State.STALLED) {
                // A position with no item handler reads as an empty map, so such a COMPLETE or
                // STALLED Run is torn down on the next gauge.
                Map<Item, Long> outCounts = readContainerCounts(level, stage.outputRack());
                if (outCounts.isEmpty()) {
                    LOGGER.info("[ColonyWorks] {} at {} run {} drained — torn down ({})",
                            this.getClass().getSimpleName(), this.getPosition().toShortString(),
                            stagePos.toShortString(), run.state());
                    clearRun(stagePos);
                    RunStallAlert.cleared(this);
                }
                continue;
            }
            if (run.state() == Run.State.FEEDING) {
                // A reloaded FEEDING run lost its staging; tear it down.
                if (reloadedRuns.remove(stagePos)) {
                    LOGGER.info("[ColonyWorks] {} at {} FEEDING run {} torn down (reloaded, staging lost)",
                            this.getClass().getSimpleName(), this.getPosition().toShortString(), stagePos.toShortString());
                    clearRun(stagePos);
                    continue;
                }
                // Wait until the stage is staged and no ORDER_STAGE is queued or in flight.
                if (!topology.isSetStaged(stage) || hasQueuedOrderStageTo(stage.inputRack())
                        || scheduler.hasInFlightCarryTo(
                                stage.inputRack(), MoveQueue.Kind.ORDER_STAGE)) {
                    continue;
                }
                // Heat is checked before any baseline or ticker order, so a stage without a hot
                // enough burner goes BLOCKED instead of firing orders.
                if (run.heatRequirement() != Run.HeatRequirement.NONE
                        && !burnerSatisfies(level, stagePos, run.heatRequirement())) {
                    transitionRun(stagePos, run, Run.State.BLOCKED,
                            "heat " + run.heatRequirement() + " unmet at the burner");
                    continue;
                }
                // computeIfAbsent keeps the baseline recorded at feed time by beginRunFeedAt; only
                // a Run without one gets a baseline read now.
                runBaselines.computeIfAbsent(stagePos,
                        p -> readContainerCounts(level, stage.outputRack()));
                if (topology.hasStockTicker(stagePos)) {
                    // Fire the remaining ordered crafts, then RUNNING once all are ordered.
                    final int ordered = orderedCrafts.getOrDefault(stagePos, 0);
                    final int fired = hooksFor(stage).onAttemptStageFire(
                            hookCtx(level), stage, run, run.attempts() - ordered);
                    if (fired > 0) orderedCrafts.put(stagePos, ordered + fired);
                    // Uses at least rather than equal, so firing more than the remaining attempts
                    // still moves the Run to RUNNING.
                    if (orderedCrafts.getOrDefault(stagePos, 0) >= run.attempts()) {
                        transitionRun(stagePos, run, Run.State.RUNNING,
                                "orders fired ×" + run.attempts());
                    }
                } else {
                    // Without a stock ticker the rig processes on its own, so a staged stage goes
                    // straight to RUNNING.
                    transitionRun(stagePos, run, Run.State.RUNNING, "staged — the rig crafts");
                }
                continue;
            }
            // Only RUNNING and BLOCKED Runs reach the progress checks below; any other state is
            // skipped here.
            if (run.state() != Run.State.RUNNING && run.state() != Run.State.BLOCKED) continue;

            // A running heat-requiring Run whose burner dropped below the floor blocks.
            if (run.state() == Run.State.RUNNING
                    && run.heatRequirement() != Run.HeatRequirement.NONE
                    && !burnerSatisfies(level, stagePos, run.heatRequirement())) {
                transitionRun(stagePos, run, Run.State.BLOCKED,
                        "heat " + run.heatRequirement() + " lost at the burner");
                continue;
            }

            // Collected output = current container counts above the baseline.
            final Map<Item, Long> current = readContainerCounts(level, stage.outputRack());
            final Map<Item, Long> baseline =
                    runBaselines.getOrDefault(stagePos, Map.of());
            // Clamped at zero, so an output that has fallen below its baseline counts as 0;
            // example: baseline 5, current 3 gives 0, current 9 gives 4.
            final Run.CollectedCount collected = item -> Math.max(0L,
                    current.getOrDefault(item, 0L) - baseline.getOrDefault(item, 0L));
            long collectedTotal = 0;
            // Only items listed as the Run's outputs are summed, so other items in the output
            // container do not count as progress.
            for (var out : run.outputs()) collectedTotal += collected.of(out.item());

            // A BLOCKED run resumes once output appears and its burner, if it needs heat, meets the
            // requirement again. A heat-blocked stage whose ticker orders were never all fired goes
            // back to FEEDING as soon as the heat is back, to fire them.
            if (run.state() == Run.State.BLOCKED) {
                final boolean heatMet = run.heatRequirement() == Run.HeatRequirement.NONE
                        || burnerSatisfies(level, stagePos, run.heatRequirement());
                // Orders are owed only for a heat-requiring stage with a ticker whose ordered
                // count is still below the Run's attempts.
                final boolean ordersOwed = run.heatRequirement() != Run.HeatRequirement.NONE
                        && topology.hasStockTicker(stagePos)
                        && orderedCrafts.getOrDefault(stagePos, 0) < run.attempts();
                // Resuming resets the stall window to now, so a Run coming out of BLOCKED gets a
                // full pace window before it can stall.
                if (heatMet && (collectedTotal > 0 || ordersOwed)) {
                    runLastCollected.put(stagePos, collectedTotal);
                    runLastGrowthTick.put(stagePos, now);
                    // Going back to FEEDING lets the FEEDING branch fire the remaining ticker
                    // orders on the next gauge before the Run becomes RUNNING again.
                    transitionRun(stagePos, run, ordersOwed ? Run.State.FEEDING : Run.State.RUNNING,
                            "progress resumed (collected " + collectedTotal + ")");
                    RunBlockedAlert.cleared(this);
                }
                // A BLOCKED Run that does not resume stays BLOCKED and is rechecked every gauge;
                // it never reaches the stall logic.
                continue;
            }
            // Track output growth for the stall window.
            final Long prevBanked = runLastCollected.get(stagePos);
            // The first gauge after a Run starts or reloads has no banked value, so it records the
            // current total and starts the stall window at this tick.
            if (prevBanked == null || collectedTotal > prevBanked) {
                runLastCollected.put(stagePos, collectedTotal);
                runLastGrowthTick.put(stagePos, now);
            }

            final int inputRemaining = consumedInputRemaining(level, stage.inputRack(), run);
            // First tick the consumed input reads fully drained.
            if (inputRemaining == 0) {
                // putIfAbsent keeps the earliest tick the input read empty; any refill removes the
                // mark so the residual window restarts when the input drains again.
                runExhaustedSince.putIfAbsent(stagePos, now);
            } else {
                runExhaustedSince.remove(stagePos);
            }
            // Pace window per machine type.
            final String machineId = stage.machineBlockId();
            final int pace;
            // The pace window comes from the machine's block id; most resolvers use the recipe's
            // duration parameter and the machine's kinetic speed, while set-staged stages of other
            // machines get a fixed 600 ticks and anything else is paced by the saw speed in its
            // region.
            if ("create:encased_fan".equals(machineId)) {
                pace = DurationResolvers.fanPaceTicks();
            } else if ("create:millstone".equals(machineId)) {
                pace = DurationResolvers.millPaceTicks(run.recipeDurationParam(),
                        machineSpeed(level, stagePos));
            } else if ("create:crushing_wheel".equals(machineId)) {
                pace = DurationResolvers.crushPaceTicks(run.recipeDurationParam(),
                        machineSpeed(level, stagePos));
            } else if ("create:mechanical_press".equals(machineId)) {
                pace = DurationResolvers.pressPaceTicks(machineSpeed(level, stagePos));
            } else if ("create_enchantment_industry:mechanical_grindstone".equals(machineId)) {
                pace = DurationResolvers.grindPaceTicks(run.recipeDurationParam());
            } else if (topology.isSetStaged(stage)) {
                pace = 600;
            } else {
                final float rpm = SawFilterController.sawSpeed(level, topology.regionFor(stagePos));
                pace = DurationResolvers.sawPaceTicks(run.recipeDurationParam(), run.attempts(), rpm);
            }
            final Long exhaustedSince = runExhaustedSince.get(stagePos);
            // True once the consumed input has read empty for at least one pace window; example:
            // drained at tick 1000 with pace 200, this becomes true from tick 1200.
            final boolean residualElapsed = exhaustedSince != null && now - exhaustedSince >= pace;

            // Completion is decided by the Run from the collected counts, the input still waiting
            // and the residual window.
            if (run.isComplete(collected, inputRemaining, residualElapsed)) {
                transitionRun(stagePos, run, Run.State.COMPLETE, "collected " + collectedTotal);
                continue;
            }
            // Stall: the pace window elapsed since the last output growth while work is still owed.
            final Long lastGrowth = runLastGrowthTick.get(stagePos);
            // Example: last growth at tick 1000, now 1220 and pace 200 gives 220, which reaches
            // the window and stalls the Run if work is still outstanding.
            final long sinceGrowth = lastGrowth == null ? 0 : now - lastGrowth;
            // Work is outstanding when some attempts are not yet matched by collected output, or,
            // for a vanish-style Run, while consumed input still sits at the rack.
            final boolean workOutstanding = run.unaccountedAttempts(collected) > 0
                    || (run.isVanish() && inputRemaining > 0);
            if (sinceGrowth >= pace && workOutstanding) {
                // With nothing collected at all the rig is treated as not running: a restored Run
                // is dropped silently, and a Run born this session goes BLOCKED rather than
                // STALLED.
                if (collectedTotal == 0) {
                    // A reloaded run with zero progress is torn down silently.
                    if (reloadedRuns.remove(stagePos)) {
                        final Object parent = runParents.get(stagePos);
                        LOGGER.info("[ColonyWorks] {} at {} ghost run {} torn down (reloaded, zero progress)",
                                this.getClass().getSimpleName(), this.getPosition().toShortString(),
                                stagePos.toShortString());
                        clearRun(stagePos);
                        continue;
                    }
                    transitionRun(stagePos, run, Run.State.BLOCKED,
                            "zero progress after " + sinceGrowth + "t (pace " + pace
                                    + "t), rig not running");
                    continue;
                }
                // Annotate the stall when the output container is physically full.
                final String cause = outputContainerFull(level, stage.outputRack())
                        ? "output container full — " : "";
                // STALLED sends the Run into the drain branch on later gauges, so its collected
                // output is carried away and the Run torn down once the container is empty.
                transitionRun(stagePos, run, Run.State.STALLED, cause + "no output growth for "
                        + sinceGrowth + "t (pace " + pace + "t), unaccounted "
                        + run.unaccountedAttempts(collected) + ", input remaining " + inputRemaining);
                // Reads the input rack now, after the transition, so the deficit subtracts what is
                // physically still waiting to be processed.
                reorderStallDeficit(run, collected, readContainerCounts(level, stage.inputRack()));
            }
        }
    }

    /** Re-order the consumed-input shortfall of a stalled run (owed attempts × per-attempt
     *  count, minus what still sits at the input). */
    private void reorderStallDeficit(final Run run,
                                     final Run.CollectedCount collected,
                                     final Map<Item, Long> atInput) {
        // Only a run with a witness output re-orders.
        if (run.witnessOutput().isEmpty()) return;
        // Nothing is re-ordered when all attempts are accounted for by collected output.
        final long unaccounted = run.unaccountedAttempts(collected);
        if (unaccounted <= 0) return;
        for (var in : run.inputs()) {
            // Inputs with any consumption other than CONSUMED are left out, since they are not
            // used up by the attempts.
            if (in.consumption() != Run.Consumption.CONSUMED) continue;
            // Example: 3 unaccounted attempts at 2 per attempt, with 1 of this item left at the
            // input, re-orders 5. The product is narrowed to int.
            final int deficit = (int) (unaccounted * in.countPerAttempt() - atInput.getOrDefault(in.item(), 0L));
            if (deficit > 0) {
                // Because a STALLED Run never returns to this branch, each stall raises these
                // colony requests only once.
                createRequest(new Stack(new ItemStack(in.item()), deficit, 1), false);
                LOGGER.info("[ColonyWorks] {} at {} stall deficit re-ordered: {} ×{}",
                        this.getClass().getSimpleName(), this.getPosition().toShortString(),
                        BuiltInRegistries.ITEM.getKey(in.item()), deficit);
            }
        }
    }

    /** Persist a Run state change, log it and raise the STALLED/BLOCKED alerts. */
    private void transitionRun(final BlockPos stagePos, final Run run, final Run.State next,
            final String detail) {
        // Replacing the map entry keeps the Run's companion maps, so baselines, growth history and
        // ordered crafts carry over across the state change.
        activeRuns.put(stagePos, run.withState(next));   // Run is immutable → re-put the new state
        markDirty();
        LOGGER.info("[ColonyWorks] {} at {} run {} -> {} ({})",
                this.getClass().getSimpleName(), this.getPosition().toShortString(),
                stagePos.toShortString(), next, detail);
        // STALLED and BLOCKED raise their alerts on every such transition; other states raise none
        // here.
        if (next == Run.State.STALLED) RunStallAlert.report(this, stagePos, detail);
        if (next == Run.State.BLOCKED) RunBlockedAlert.report(this, stagePos);
    }

    /**
     * Next drain carry for a COMPLETE or STALLED Run: moves one item type from the
     * stage's output rack to the first courier rack.
     */
    public Optional<CarryTask> nextRunDrainTask(final Level level) {
        // Scans in HashMap order, so which draining stage is served first is not fixed; each call
        // registers a new drain with the scheduler.
        if (activeRuns.isEmpty()) return Optional.empty();
        final List<BlockPos> couriers = topology.getCourierRacks();
        if (couriers.isEmpty()) return Optional.empty();
        for (var entry : activeRuns.entrySet()) {
            final Run run = entry.getValue();
            if ((run.state() != Run.State.COMPLETE) && (run.state() != Run.State.STALLED)) continue;
            final RigTopology.Stage stage = stageByMachine(entry.getKey());
            if (stage == null) continue;
            final Map<Item, Long> counts = readContainerCounts(level, stage.outputRack());
            for (var c : counts.entrySet()) {
                // Only the first item with a positive count is returned per call, so a container
                // with several outputs needs one call per item type.
                if (c.getValue() > 0) {
                    // The carry always targets the first courier rack; the count is capped at
                    // Integer.MAX_VALUE before narrowing to int.
                    final var task = new CarryTask(stage.outputRack(), couriers.get(0),
                            c.getKey(), (int) Math.min(Integer.MAX_VALUE, c.getValue()),
                            CarryTask.Kind.DRAIN_OUTPUT);
                    // The drain is registered under the stage's parent token, which is null when
                    // the Run was put without one.
                    scheduler.registerDrain(task, runParents.get(entry.getKey()), level.getGameTime());
                    return Optional.of(task);
                }
            }
        }
        return Optional.empty();
    }

    /** Total of a Run's CONSUMED inputs still sitting at the stage's input rack. */
    private static int consumedInputRemaining(final Level level,
            final BlockPos inputPos, final Run run) {
        final Map<Item, Long> counts = readContainerCounts(level, inputPos);
        // Example: CONSUMED inputs A and B with 3 and 2 at the rack give 5; each long count is
        // narrowed to int by the compound assignment.
        int remaining = 0;
        for (var in : run.inputs()) {
            if (in.consumption() == Run.Consumption.CONSUMED) {
                remaining += counts.getOrDefault(in.item(), 0L);
            }
        }
        return remaining;
    }

    /** The StageHooks for a stage, chosen by its machine block id. */
    private static StageHooks hooksFor(final RigTopology.Stage stage) {
        // An unlisted machine id gets NOOP; a press counts as compacting only over a basin idiom.
        return switch (stage.machineBlockId()) {
            case "create:mechanical_saw" -> StageHooks.SAW;
            case "create:mechanical_press" ->
                    // A press over a basin compacts; otherwise no hook.
                    stage.idiom() == RigTopology.Idiom.BASIN ? StageHooks.COMPACTING
                            : StageHooks.NOOP;
            case "create:mechanical_mixer" -> StageHooks.MIXER;
            case "create:mechanical_crafter" -> StageHooks.CRAFTER;
            default -> StageHooks.NOOP;
        };
    }

    /** Per-stage caches handed to the stage hooks (ticker target, funnel destinations). */
    private final Map<BlockPos, BlockPos> tickerCache = new HashMap<>();
    private final Map<BlockPos, List<BlockPos>> funnelCache = new HashMap<>();

    /**
     * A new context is built per call, but it carries the building's own cache maps, so ticker and
     * funnel lookups persist across calls and stages.
     */
    private StageHooks.Ctx hookCtx(final Level level) {
        return new StageHooks.Ctx(level, topology, recipeManager,
                tickerCache, funnelCache);
    }

    /** Builds a Run for a committed plan: consumed inputs, the processing recipe's
     *  outputs, duration and heat, and crafting remainders as incidentals. */
    private Run buildRun(final Level level,
            final DemandDecomposer.CommittedRun c) {
        // A null node means the BoM has no recipe for the output; the Run then has no inputs, one
        // output of count 1, duration 0 and no heat requirement.
        final var node = recipeManager.recipeFor(c.output());
        final List<Run.Input> inputs = new ArrayList<>();
        final List<Item> incidentals = new ArrayList<>();
        if (node != null) {
            for (var slot : node.ingredients()) {
                inputs.add(new Run.Input(slot.item(), slot.count(), Run.Consumption.CONSUMED));
                // Crafting remainders are listed as incidentals, so items returned by the recipe
                // are known to the Run without being counted as outputs.
                var remainder = new ItemStack(slot.item()).getCraftingRemainingItem();
                if (!remainder.isEmpty()) incidentals.add(remainder.getItem());
            }
        }
        // Default output: the BoM edge yield, used when the recipe has no rollable results.
        List<Run.Output> outputs = List.of(new Run.Output(c.output(),
                node == null ? 1 : Math.max(1, (int) Math.round(node.yieldPerCraft())), 1f));
        int duration = 0;
        Run.HeatRequirement heat = Run.HeatRequirement.NONE;
        if (node != null) {
            var holder = level.getRecipeManager().byKey(node.recipeId());
            // Only a Create ProcessingRecipe replaces the default output, duration and heat; any
            // other recipe type or a missing id keeps the defaults.
            if (holder.isPresent() && holder.get().value() instanceof ProcessingRecipe<?, ?> pr) {
                final List<Run.Output> real = new ArrayList<>();
                for (var result : pr.getRollableResults()) {
                    real.add(new Run.Output(result.getStack().getItem(),
                            result.getStack().getCount(), result.getChance()));
                }
                // An empty rollable-result list keeps the BoM default output, so the Run always
                // has at least one output.
                if (!real.isEmpty()) outputs = real;
                duration = pr.getProcessingDuration();
                // HEATED and SUPERHEATED map directly; every other heat level requires no burner.
                heat = switch (pr.getRequiredHeat()) {
                    case HEATED -> Run.HeatRequirement.HEATED;
                    case SUPERHEATED -> Run.HeatRequirement.SUPERHEATED;
                    default -> Run.HeatRequirement.NONE;
                };
            }
        }
        // Every Run is started in SERIAL batch mode with the committed attempt count, and the
        // incidentals are copied into an unmodifiable list.
        return Run.start(inputs, outputs, List.copyOf(incidentals), c.attempts(),
                duration, Run.BatchMode.SERIAL, heat);
    }

    /** Runs the stage hook's attempt gate for the Run fed through {@code inputPos};
     *  true when there is no stage or no Run. */
    public boolean configureStageFeed(final Level level, final BlockPos inputPos) {
        // Unlike beginRunFeedAt this neither checks the Run's state nor records a baseline, and it
        // lets the feed through when there is no stage or no Run.
        final RigTopology.Stage stage = stageByInput(inputPos);
        if (stage == null) return true;
        final Run run = activeRuns.get(stage.machinePos());
        if (run == null) return true;
        return hooksFor(stage).onAttemptStage(hookCtx(level), stage, run);
    }

    /** Is an ORDER_STAGE move to this input rack still queued? */
    private boolean hasQueuedOrderStageTo(final BlockPos inputRack) {
        // Scans the queue's snapshot, so only moves still waiting count; carries already picked up
        // are checked separately through the scheduler.
        for (MoveQueue.Move m : moveQueue.snapshot()) {
            if (m.kind() == MoveQueue.Kind.ORDER_STAGE && inputRack.equals(m.to())) {
                return true;
            }
        }
        return false;
    }

    /** Whether the hottest blaze burner in the stage's region meets the heat requirement. */
    private boolean burnerSatisfies(final Level level,
            final BlockPos stagePos, final Run.HeatRequirement req) {
        // A stage with no region cannot show a burner and so never satisfies a heat requirement.
        final var region = topology.regionFor(stagePos);
        if (region == null) return false;
        BlazeBurnerBlock.HeatLevel best = BlazeBurnerBlock.HeatLevel.NONE;
        // Every block in the region's inclusive box is inspected, so the cost grows with the
        // region's volume.
        for (BlockPos p : BlockPos.betweenClosed(region.minX(), region.minY(), region.minZ(),
                region.maxX(), region.maxY(), region.maxZ())) {
            var state = level.getBlockState(p);
            if (state.getBlock() instanceof BlazeBurnerBlock) {
                var h = BlazeBurnerBlock.getHeatLevelOf(state);
                // The hottest burner by enum ordinal wins, so one sufficient burner anywhere in
                // the region is enough.
                if (h.ordinal() > best.ordinal()) best = h;
            }
        }
        // SUPERHEATED needs a burner at SEETHING or above, and HEATED needs KINDLED or above.
        return best.isAtLeast(req == Run.HeatRequirement.SUPERHEATED
                ? BlazeBurnerBlock.HeatLevel.SEETHING
                : BlazeBurnerBlock.HeatLevel.KINDLED);
    }

    /** The machine's kinetic speed, or 0 when it has no kinetic block entity. */
    private static float machineSpeed(final Level level, final BlockPos machinePos) {
        // Pattern matching on the block entity returns 0 for an empty position or a non-kinetic
        // block.
        return level.getBlockEntity(machinePos) instanceof KineticBlockEntity kin
                ? kin.getSpeed() : 0f;
    }

    /** Whether every slot of the container holds a stack. False for a block without
     *  an item handler or without slots. */
    private static boolean outputContainerFull(final Level level, final BlockPos pos) {
        IItemHandler handler = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
        if (handler == null) return false;
        // Full means no slot is empty, not that each stack is at its maximum size; any empty slot
        // returns false immediately.
        for (int s = 0; s < handler.getSlots(); s++) {
            if (handler.getStackInSlot(s).isEmpty()) return false;
        }
        // Reached only when no slot was empty; a handler with zero slots is reported as not full.
        return handler.getSlots() > 0;
    }

    /** Per-item stack counts in a container. */
    private static Map<Item, Long> readContainerCounts(final Level level,
            final BlockPos pos) {
        // Counts are merged by item alone, so stacks that differ only in components add up;
        // example: slots of 64 and 10 of the same item give 74. The returned map is new and
        // mutable.
        Map<Item, Long> counts = new HashMap<>();
        IItemHandler handler = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
        if (handler == null) return counts;
        for (int s = 0; s < handler.getSlots(); s++) {
            ItemStack inSlot = handler.getStackInSlot(s);
            if (!inSlot.isEmpty()) counts.merge(inSlot.getItem(), (long) inSlot.getCount(), Long::sum);
        }
        return counts;
    }

    // Per-building persisted seed for the stack resolver's identity, so the
    // resolver id stays the same across reloads.
    private static final String NBT_RESOLVER_IDENTITY_SEED = "colonyworks:resolver_identity_seed";
    /**
     * A new building gets a random seed; deserializeNBT overwrites it with the saved one so the
     * resolver id is stable across reloads.
     */
    private String resolverIdentitySeed = UUID.randomUUID().toString();

    // The awaiting pool is stashed raw on load and re-hydrated by serverTick once
    // a colony and request manager are available.
    private static final String NBT_RS_STATE = "colonyworks:rs_state";
    private static final String NBT_MINSTOCK_SEEDED = "colonyworks:minstock_seeded";

    /** The awaiting slice read from NBT, pending reconciliation. */
    private ListTag stashedAwaiting = null;
    /**
     * Starts true; deserializeNBT sets it false only when a non-empty awaiting slice was stashed.
     */
    private boolean rsReconciled = true;   // true unless a stashed slice awaits re-hydration

    /** Parents already decomposed (so serverTick doesn't re-enqueue) — in-memory only. */
    private final Set<IToken<?>> decomposedParents = new HashSet<>();

    /** True once the rig has been scanned; gates request resolution. */
    private boolean bootstrapped = false;

    /** True once MinStock seeding ran for the current bootstrap. */
    private boolean minStockSeeded = false;
    /** Items already seeded into MinStock (persisted, so removals by the player stick). */
    private final Set<Item> minStockSeededItems = new HashSet<>();

    @Override
    public CompoundTag serializeNBT(@NotNull final HolderLookup.Provider provider) {
        final CompoundTag tag = super.serializeNBT(provider);
        tag.putString(NBT_RESOLVER_IDENTITY_SEED, resolverIdentitySeed);
        // While a stashed slice has not been re-hydrated, the stash itself is written back, so a
        // save before the request manager is live does not lose the awaiting pool.
        final ListTag awaiting = rsReconciled ? accounting().saveAwaiting(provider)
                : stashedAwaiting != null ? stashedAwaiting : new ListTag();
        // Shipped entries are saved with the colony's request manager, or with null when the
        // building has no colony.
        final ListTag shipped = accounting()
                .saveShipped(provider, getColony() == null ? null : getColony().getRequestManager());
        // The request-state tag is omitted when both lists are empty, and deserializeNBT then
        // leaves the accounting untouched.
        if (!awaiting.isEmpty() || !shipped.isEmpty()) {
            final CompoundTag rs = new CompoundTag();
            rs.put("awaiting", awaiting);
            rs.put("shipped", shipped);
            tag.put(NBT_RS_STATE, rs);
        }
        final ListTag seededList = new ListTag();
        // Seeded items are stored by registry id so the set survives reloads and player removals
        // from MinStock stay removed.
        for (Item item : minStockSeededItems) {
            seededList.add(StringTag.valueOf(BuiltInRegistries.ITEM.getKey(item).toString()));
        }
        tag.put(NBT_MINSTOCK_SEEDED, seededList);
        final ListTag runsList = new ListTag();
        // Each Run is saved with its stage position packed as a long, its own tag, its output
        // baseline and, when it is a request token, its parent.
        for (var entry : activeRuns.entrySet()) {
            final CompoundTag runTag = new CompoundTag();
            runTag.putLong("stage", entry.getKey().asLong());
            runTag.put("run", entry.getValue().toNbt());
            final ListTag baseline = new ListTag();
            for (var b : runBaselines.getOrDefault(entry.getKey(), Map.of()).entrySet()) {
                final CompoundTag bt = new CompoundTag();
                bt.putString("item", BuiltInRegistries.ITEM.getKey(b.getKey()).toString());
                bt.putLong("count", b.getValue());
                baseline.add(bt);
            }
            runTag.put("baseline", baseline);
            // Parents that are not IToken instances are not written, so such a Run reloads without
            // a parent.
            if (runParents.get(entry.getKey()) instanceof IToken<?> token) {
                runTag.put("parent", StandardFactoryController.getInstance().serializeTag(provider, token));
            }
            runsList.add(runTag);
        }
        tag.put(NBT_RUNS, runsList);
        return tag;
    }

    @Override
    public void deserializeNBT(@NotNull final HolderLookup.Provider provider, @NotNull final CompoundTag tag) {
        super.deserializeNBT(provider, tag);
        // A missing seed key keeps the current seed.
        if (tag.contains(NBT_RESOLVER_IDENTITY_SEED)) {
            resolverIdentitySeed = tag.getString(NBT_RESOLVER_IDENTITY_SEED);
        }
        minStockSeededItems.clear();
        for (Tag t : tag.getList(NBT_MINSTOCK_SEEDED, Tag.TAG_STRING)) {
            minStockSeededItems.add(BuiltInRegistries.ITEM.get(ResourceLocation.parse(t.getAsString())));
        }
        // Runs, baselines and parents are rebuilt from the tag alone, so entries from before the
        // load do not survive.
        activeRuns.clear();
        runBaselines.clear();
        runParents.clear();
        for (Tag t : tag.getList(NBT_RUNS, Tag.TAG_COMPOUND)) {
            final CompoundTag runTag = (CompoundTag) t;
            final BlockPos stagePos = BlockPos.of(runTag.getLong("stage"));
            Run loaded = Run.fromNbt(runTag.getCompound("run"));
            // FEEDING runs lost their staging on unload and are not restored.
            if (loaded.state() == Run.State.FEEDING) {
                continue;
            }
            // A BLOCKED Run is restored as RUNNING, so the gauge re-evaluates its heat and
            // progress and blocks it again only if the cause still holds.
            if (loaded.state() == Run.State.BLOCKED) {
                loaded = loaded.withState(Run.State.RUNNING);
            }
            activeRuns.put(stagePos, loaded);
            // The reload mark lets tickRuns drop a restored Run that shows zero progress or
            // returns to FEEDING.
            reloadedRuns.add(stagePos);
            final Map<Item, Long> baseline = new HashMap<>();
            for (Tag bt : runTag.getList("baseline", Tag.TAG_COMPOUND)) {
                final CompoundTag b = (CompoundTag) bt;
                baseline.put(BuiltInRegistries.ITEM.get(ResourceLocation.parse(b.getString("item"))),
                        b.getLong("count"));
            }
            runBaselines.put(stagePos, baseline);
            if (runTag.contains("parent")) {
                runParents.put(stagePos,
                        StandardFactoryController.getInstance().deserializeTag(provider, runTag.getCompound("parent")));
            }
        }
        if (tag.contains(NBT_RS_STATE)) {
            final CompoundTag rs = tag.getCompound(NBT_RS_STATE);
            accounting().restoreShippedList(rs.getList("shipped", Tag.TAG_COMPOUND), provider);
            final ListTag awaiting = rs.getList("awaiting", Tag.TAG_COMPOUND);
            if (!awaiting.isEmpty()) {
                // The awaiting list is only stashed because the request manager may not exist yet;
                // serverTick re-hydrates it later.
                stashedAwaiting = awaiting;
                rsReconciled = false;
            }
        }
    }

    /** The items this hut produces: data-defined sinks, else {@link #getTargetItemIds()}. */
    protected Set<Item> declaredSinks() {
        // Data-defined sinks for the building type and level take precedence; the legacy id list
        // is used only when data defines none.
        final Set<Item> fromData = SinkDefinitions.sinksFor(getBuildingType().getRegistryName(), getBuildingLevel());
        if (!fromData.isEmpty()) {
            return fromData;
        }
        final Set<ResourceLocation> ids = getTargetItemIds();
        if (ids.isEmpty()) {
            return Collections.emptySet();
        }
        final Set<Item> items = new HashSet<>(ids.size());
        for (ResourceLocation id : ids) {
            final Item item = BuiltInRegistries.ITEM.get(id);
            // Ids that resolve to nothing or to air are skipped with a warning, so a bad id
            // shrinks the sink set instead of adding air.
            if (item != null && item != Items.AIR) {
                items.add(item);
                continue;
            }
            LOGGER.warn("[ColonyWorks] {} target item {} not found", this.getClass().getSimpleName(), id);
        }
        return items;
    }

    @Deprecated
    protected Set<ResourceLocation> getTargetItemIds() {
        // Default is no legacy targets, so without data sinks the hut declares nothing to produce.
        return Collections.emptySet();
    }

    /**
     * Override point called on every serverTick before the production steps, with whether the
     * worker is active.
     */
    protected void onBeforeProductionTick(final Level level, final boolean workerActive) {}

    @Override
    public void requestUpgrade(final Player player, final BlockPos builder) {
        // A research gate may refuse the upgrade after messaging the player; only otherwise is the
        // normal upgrade requested.
        if (ResearchEffects.sentUpgradeGateMessage(this, player)) {
            return;
        }
        super.requestUpgrade(player, builder);
    }

    /**
     * Override point called after each recipe-graph rebuild, at bootstrap and on source or
     * capability changes.
     */
    protected void onAfterGraphRebuild(final Level level) {}

    @Deprecated
    protected final void invalidateTargetsCache() {
        // Kept as an alias: it fully invalidates the bootstrap, not just a target cache.
        invalidateBootstrap();
    }

    /** Who failed the last scan attempts and when to retry: at most five attempts,
     *  100 ticks apart, before a degraded scan is accepted. */
    private static final int BOOTSTRAP_RETRY_INTERVAL_TICKS = 100;
    private static final int BOOTSTRAP_MAX_SCAN_ATTEMPTS = 5;
    private final BootstrapRetryState bootstrapRetry =
            new BootstrapRetryState(BOOTSTRAP_MAX_SCAN_ATTEMPTS, BOOTSTRAP_RETRY_INTERVAL_TICKS);

    /** True once a bootstrap this session completed without degradation (not persisted). */
    private boolean sessionBootstrapSucceeded = false;

    /** Requestable inputs already warned about as unused — warn once per item. */
    private final Set<Item> warnedStaleRequestableInputs = new HashSet<>();

    public void serverTick(final Level level, final boolean workerActive) {
        if (level == null || level.isClientSide()) return;
        // Before bootstrap the tick tries to bootstrap; afterwards it watches supplier and
        // machine-capability changes instead.
        if (!bootstrapped) {
            attemptBootstrap(level);
        } else {
            // Rebuild the recipe graph when the colony's suppliers change.
            Set<Item> currentSources = discoverColonySuppliers();
            // Set equality compares contents, so only a real change in supplied items triggers a
            // graph rebuild.
            boolean sourcesChanged = !currentSources.equals(cachedDeclaredSources);
            // Periodically re-resolve machine capabilities; a change rescans the topology.
            boolean capsChanged = false;
            // The cooldown starts at 0, so the first bootstrapped tick rechecks; after that
            // capabilities are re-resolved every 40 calls while a plan is cached.
            if (--capRecheckCooldown <= 0 && cachedPlan != null) {
                capRecheckCooldown = CAP_RECHECK_INTERVAL;
                var recheckSeeds = cachedPlan.stageSource().seeds(level);
                var currentCaps = MachineCapabilities.resolve(level, recheckSeeds);
                // Fluid-capable machine ids are refreshed on every recheck, even when capabilities
                // are unchanged.
                cachedFluidMachines = MachineCapabilities.fluidCapableMachineIds(level, recheckSeeds);
                if (!currentCaps.equals(cachedMachineCaps)) {
                    LOGGER.info("[ColonyWorks] {} at {} machine capabilities changed (rebuild): {} → {}",
                            this.getClass().getSimpleName(), this.getPosition().toShortString(),
                            cachedMachineCaps, currentCaps);
                    cachedMachineCaps = currentCaps;
                    capsChanged = true;
                    // Only a capability change rescans the topology; a supplier change alone
                    // rebuilds the graph against the existing topology.
                    topology.scan(level, cachedPlan.stageSource(),
                            cachedPlan.rackResolver(), cachedPlan.footprint(),
                            seed -> MachineCapabilities.resolveSeed(level, seed));
                }
                // Re-detect the chain SEND port on the same cadence.
                rescanChainSendPort(level);
            }
            if (sourcesChanged) {
                Set<Item> added = new HashSet<>(currentSources);
                added.removeAll(cachedDeclaredSources);
                Set<Item> removed = new HashSet<>(cachedDeclaredSources);
                removed.removeAll(currentSources);
                LOGGER.debug("[ColonyWorks] {} colony suppliers changed (recipe-graph rebuild): +{} -{} ({} total)",
                        this.getClass().getSimpleName(), added, removed, currentSources.size());
            }
            if (sourcesChanged || capsChanged) {
                rebuildRecipeGraphForSources(level, currentSources);
            }
        }
        onBeforeProductionTick(level, workerActive);
        // MinStock seeding and the skill manager are set up only while a worker is active.
        if (workerActive) {
            initSkillManager();
            if (bootstrapped) ensureMinStockTargetsRegistered();
        }
        // Called every tick, so the request-system registration follows a changed world or
        // resolver.
        requestHandler.ensureRSRegistered(level, this);
        // Re-hydrate the persisted awaiting pool the first tick the request manager is live.
        if (!rsReconciled && stashedAwaiting != null
                && getColony() != null && getColony().getRequestManager() != null) {
            accounting().reconcileAwaiting(stashedAwaiting,
                    getColony().getRequestManager(), level.registryAccess(),
                    getColony().getWorld().getGameTime());
            stashedAwaiting = null;
            rsReconciled = true;
        }

        // The ledger is rebuilt before decomposition so the new plans see current stock; polling
        // runs last with replanning enabled.
        rebuildLedger(level, level.getGameTime());
        decomposeNewRequests(level);
        scheduler.observeExpectations(level);
        pollAwaitingProduction(true);

        // Log readiness transitions at DEBUG.
        boolean readyNow = canResolveRequests();
        if (this.lastReadyState == null || this.lastReadyState != readyNow) {
            LOGGER.debug("[ColonyWorks] {} at {} canResolveRequests: {} → {} (bom={}, topology={}, stages={})",
                    this.getClass().getSimpleName(), this.getPosition().toShortString(),
                    this.lastReadyState, readyNow,
                    recipeManager.hasRecipes(), this.topology.isScanned(),
                    this.topology.getStages().size());
            this.lastReadyState = readyNow;
        }

        // Runs after polling so re-offers see this tick's graph and readiness.
        fireRequestReofferIfReady();
    }

    /** Last-known {@link #canResolveRequests} value; null until the first tick. */
    private Boolean lastReadyState = null;

    /** Throttle for {@link #pollAwaitingProduction}'s summary log, packed as
     *  awaitingCount << 32 | movesCount. */
    private long lastHeartbeatSummary = Long.MIN_VALUE;

    /** Last stock count logged per awaiting parent. */
    private final Map<IToken<?>, Integer> lastLoggedStock = new HashMap<>();

    /** Outputs whose open colony requests should be re-offered, with their remaining TTL in ticks. */
    private final Map<Item, Integer> pendingReofferOutputs = new HashMap<>();
    private static final int REOFFER_TTL_TICKS = 600;

    protected final void queueRequestReoffer(@NotNull final Item output) {
        // Queuing an output again resets its TTL to the full 600.
        pendingReofferOutputs.put(output, REOFFER_TTL_TICKS);
    }

    /** Re-offers open colony requests for queued outputs once they are producible;
     *  entries that stay unproducible expire after {@link #REOFFER_TTL_TICKS}. */
    private void fireRequestReofferIfReady() {
        if (pendingReofferOutputs.isEmpty()) {
            return;
        }
        // While the building cannot resolve requests the TTLs are not counted down, so entries
        // wait out a pending bootstrap.
        if (!canResolveRequests()) {
            return;
        }
        final Set<Item> producible = getProducibleItems();
        final List<ItemStack> ready = new ArrayList<>();
        final Iterator<Map.Entry<Item, Integer>> it = pendingReofferOutputs.entrySet().iterator();
        while (it.hasNext()) {
            final Map.Entry<Item, Integer> entry = it.next();
            if (producible.contains(entry.getKey())) {
                ready.add(new ItemStack(entry.getKey()));
                it.remove();
                continue;
            }
            // Example: an entry starts at 600 and loses 1 per call while unproducible; once it
            // reads 1 it is dropped with a warning instead of being decremented.
            if (entry.getValue() <= 1) {
                LOGGER.warn("[ColonyWorks] {} at {} dropping request re-offer for {}: still not producible after {} ticks (recipe gated out of the graph?)",
                        this.getClass().getSimpleName(), this.getPosition().toShortString(),
                        entry.getKey(), REOFFER_TTL_TICKS);
                it.remove();
                continue;
            }
            entry.setValue(entry.getValue() - 1);
        }
        if (ready.isEmpty()) {
            return;
        }
        LOGGER.info("[ColonyWorks] {} at {} re-offering open colony requests for {} after taught-recipe rebuild",
                this.getClass().getSimpleName(), this.getPosition().toShortString(),
                ready.stream().map(s -> s.getItem().toString()).toList());
        // Asks the request manager to revisit open requests whose deliverable matches any ready
        // output, so they can be offered to this building again.
        getColony().getRequestManager().onColonyUpdate(request -> {
            final IRequestable requestable = request.getRequest();
            return requestable instanceof IDeliverable deliverable && ready.stream().anyMatch(deliverable::matches);
        });
    }

    /**
     * Bundles what a scan needs: the machine block ids seen, where stages come from, how racks are
     * found and the footprint to walk.
     */
    protected record TopologyPlan(Set<String> machineTypes, StageSource stageSource, RackResolver rackResolver,
            FootprintSource footprint) {}

    protected TopologyPlan planTopology(final Level level) {
        // The machine scan runs only when due for this building level; subclasses may override the
        // whole plan.
        machineManager.scanIfDue(level, getBuildingLevel());
        final ScannedStageSource source = new ScannedStageSource(machineManager);
        return new TopologyPlan(source.machineBlockIds(level), source, new BeltWalkRackResolver(),
                machineManager::forEachBoundsBlock);
    }

    protected void rebuildRecipeGraph(final Level level, final Map<String, Set<String>> machineCaps,
            final Set<Item> sources) {
        // The declared sinks, resolved capabilities, supplied items and the type's requestable
        // inputs together decide which recipes enter the graph.
        recipeManager.build(level, declaredSinks(), machineCaps, sources,
                SupplierDefinitions.requestableInputsFor(getBuildingType().getRegistryName()));
    }

    /**
     * Bootstrap on the retry cadence. A degraded or indeterminate scan is retried
     * up to {@link #BOOTSTRAP_MAX_SCAN_ATTEMPTS} times before it is accepted; a
     * degraded scan matching the previously accepted fingerprint is accepted at once.
     */
    private void attemptBootstrap(final Level level) {
        if (!scanChunksLoaded(level)) {
            return;
        }
        final long now = level.getGameTime();
        if (!bootstrapRetry.readyForAttempt(now)) {
            return;
        }
        // Retries force a full machine scan, while the first attempt uses the manager's cached
        // scan when it is not due.
        if (bootstrapRetry.isRetryScan()) {
            machineManager.forceScan(level);
        }
        // bootstrap sets bootstrapped to true; the checks below may reset it to hold the building
        // in the retry cycle.
        bootstrap(level);
        final boolean firstSession = !sessionBootstrapSucceeded;
        final boolean degraded = isBootstrapScanDegraded();
        final boolean indeterminate = !topology.getIndeterminateTerminals().isEmpty();
        // Indeterminate terminals are always retried; a degraded scan is retried only until one
        // bootstrap of this session has succeeded cleanly.
        final boolean rejectWorthy = indeterminate || firstSession && degraded;
        // A scan with the same fingerprint as an already accepted degraded scan is accepted at
        // once and the retry counter reset.
        if (rejectWorthy && bootstrapRetry.matchesAcceptedDegraded(degradedScanFingerprint())) {
            bootstrapRetry.reset();
            LOGGER.debug("[ColonyWorks] {} at {} re-accepting previously-accepted degraded bootstrap (fingerprint unchanged) — skipping the rescan cycle",
                    this.getClass().getSimpleName(), this.getPosition().toShortString());
            return;
        }
        // While attempts remain the result is rejected: bootstrapped and MinStock seeding are
        // reset and the next attempt waits 100 ticks.
        if (bootstrapRetry.recordAttempt(rejectWorthy, now)) {
            bootstrapped = false;
            minStockSeeded = false;
            LOGGER.info("[ColonyWorks] {} at {} bootstrap scan {} (attempt {}/{}): unrecognized={} invalidSinks={} indeterminate={} — holding not-bootstrapped, rescanning in {} ticks",
                    this.getClass().getSimpleName(), this.getPosition().toShortString(),
                    indeterminate ? "INDETERMINATE" : "DEGRADED", bootstrapRetry.attempts(),
                    BOOTSTRAP_MAX_SCAN_ATTEMPTS, topology.getUnrecognizedStages(), recipeManager.getInvalidItems(),
                    topology.getIndeterminateTerminals(), BOOTSTRAP_RETRY_INTERVAL_TICKS);
            return;
        }
        // After the last allowed attempt the degraded or indeterminate scan is accepted and its
        // fingerprint kept for later re-acceptance.
        if (rejectWorthy) {
            bootstrapRetry.noteAcceptedDegraded(degradedScanFingerprint());
            LOGGER.warn("[ColonyWorks] {} at {} accepting {} bootstrap after {} scan attempts: unrecognized stages {} / invalid sinks {} / indeterminate terminals {} — inspect the rig at those positions; the hut serves only what the accepted BoM supports until its next re-bootstrap",
                    this.getClass().getSimpleName(), this.getPosition().toShortString(),
                    indeterminate ? "INDETERMINATE" : "DEGRADED", BOOTSTRAP_MAX_SCAN_ATTEMPTS,
                    topology.getUnrecognizedStages(), recipeManager.getInvalidItems(),
                    topology.getIndeterminateTerminals());
            // Only an indeterminate scan notifies the workers; a merely degraded one is logged.
            if (indeterminate) {
                announceIndeterminateScan();
            }
        } else if (firstSession) {
            sessionBootstrapSucceeded = true;
        }
    }

    private void announceOrderFailed(final ItemStack target) {
        // Each assigned citizen that is a CitizenData gets a blocking notification; other citizen
        // data types are skipped.
        for (ICitizenData citizen : getAllAssignedCitizen()) {
            if (citizen instanceof CitizenData data) {
                data.triggerInteraction(new SimpleNotificationInteraction(
                        Component.translatable("com.colonyworks.interaction.order_failed",
                                Component.translatable(target.getItem().getDescriptionId())),
                        ChatPriority.BLOCKING));
            }
        }
    }

    private void announceIndeterminateScan() {
        // Names the first indeterminate terminal, or a question mark when the list is empty.
        final String firstFunnel = topology.getIndeterminateTerminals().isEmpty() ? "?"
                : topology.getIndeterminateTerminals().get(0);
        for (ICitizenData citizen : getAllAssignedCitizen()) {
            if (citizen instanceof CitizenData data) {
                data.triggerInteraction(new StandardInteraction(
                        Component.translatable("com.colonyworks.interaction.belt_indeterminate", firstFunnel),
                        Component.translatable("com.colonyworks.interaction.belt_indeterminate"),
                        ChatPriority.BLOCKING));
            }
        }
    }

    /** Whether every chunk overlapping the scan bounds is loaded. */
    private boolean scanChunksLoaded(final Level level) {
        final BoundingBox bounds = computeScanBounds();
        // With no corners there is nothing to wait for, so the scan is treated as loaded.
        if (bounds == null) {
            return true;
        }
        // Shifting right by 4 divides by 16 with floor rounding, so negative coordinates map
        // correctly; example: x = -1 lies in chunk -1 and x = 31 in chunk 1.
        final int minCx = bounds.minX() >> 4;
        final int maxCx = bounds.maxX() >> 4;
        final int minCz = bounds.minZ() >> 4;
        final int maxCz = bounds.maxZ() >> 4;
        for (int cx = minCx; cx <= maxCx; cx++) {
            for (int cz = minCz; cz <= maxCz; cz++) {
                if (!WorldUtil.isChunkLoaded(level, cx, cz)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean isBootstrapScanDegraded() {
        if (!topology.getUnrecognizedStages().isEmpty()) {
            return true;
        }
        // Invalid sink items count as degradation only when stages exist, so an empty rig is not
        // reported as degraded.
        return !topology.getStages().isEmpty() && !recipeManager.getInvalidItems().isEmpty();
    }

    /** A stable description of the scan's degradations, used to recognize an already-accepted scan. */
    private String degradedScanFingerprint() {
        // Each list is sorted so the same degradations give the same fingerprint regardless of
        // discovery order.
        final List<String> unrecognized = new ArrayList<>(topology.getUnrecognizedStages());
        Collections.sort(unrecognized);
        final List<String> invalidSinks = recipeManager.getInvalidItems().stream()
                .map(item -> BuiltInRegistries.ITEM.getKey(item).toString()).sorted().toList();
        final List<String> indeterminate = new ArrayList<>(topology.getIndeterminateTerminals());
        Collections.sort(indeterminate);
        return unrecognized + "|" + topology.getStages().size() + "|" + invalidSinks + "|" + indeterminate;
    }

    private void bootstrap(final Level level) {
        // The graph is built before the topology scan, from capabilities resolved on the plan's
        // stage seeds.
        final TopologyPlan plan = planTopology(level);
        cachedPlan = plan;
        final Set<Item> currentSources = discoverColonySuppliers();
        cachedDeclaredSources = currentSources;
        final List<StageSource.StageSeed> seeds = plan.stageSource().seeds(level);
        cachedMachineCaps = MachineCapabilities.resolve(level, seeds);
        cachedFluidMachines = MachineCapabilities.fluidCapableMachineIds(level, seeds);
        rebuildRecipeGraph(level, cachedMachineCaps, currentSources);
        maybeWarnStaleRequestableInputs();
        onAfterGraphRebuild(level);
        topology.scan(level, plan.stageSource(), plan.rackResolver(), plan.footprint(),
                seed -> MachineCapabilities.resolveSeed(level, seed));
        rescanChainSendPort(level);
        // Set last, so a failure earlier in the method leaves the building unbootstrapped.
        bootstrapped = true;
        LOGGER.info("[ColonyWorks] {} at {} bootstrapped: machines={} stages={} sources={} allowedFromColony={}",
                this.getClass().getSimpleName(), this.getPosition().toShortString(),
                plan.machineTypes().size(), topology.getStages().size(),
                recipeManager.sources().size(), currentSources.size());
    }

    private void rescanChainSendPort(final Level level) {
        final ChainTerminals.SendTerminal prev = topology.getChainSendPort().orElse(null);
        final ChainTerminals.SendTerminal found = ChainTerminals.findSendTerminal(this,
                chainSendPortExcludeRegions()).orElse(null);
        topology.setChainSendPort(found);
        // A change means presence flipped or the source inventory moved; a port that differs only
        // in frequency or frogport is stored without a log line.
        final boolean changed = (prev == null) != (found == null)
                || prev != null && found != null && !prev.sourceInventory().equals(found.sourceInventory());
        if (!changed) {
            return;
        }
        if (found != null) {
            LOGGER.debug("[ColonyWorks] {} at {} chain SEND port detected: source block {} (freq {}, frogport {})",
                    this.getClass().getSimpleName(), this.getPosition().toShortString(),
                    found.sourceInventory().toShortString(), found.freqId(), found.frogportPos().toShortString());
        } else {
            LOGGER.debug("[ColonyWorks] {} at {} chain SEND port cleared (none detected)",
                    this.getClass().getSimpleName(), this.getPosition().toShortString());
        }
    }

    @NotNull
    protected Collection<BoundingBox> chainSendPortExcludeRegions() {
        return List.of();
    }

    private void rebuildRecipeGraphForSources(final Level level, final Set<Item> currentSources) {
        // Reuses the capabilities cached at bootstrap or the last recheck and does not rescan the
        // topology.
        cachedDeclaredSources = currentSources;
        rebuildRecipeGraph(level, cachedMachineCaps, currentSources);
        maybeWarnStaleRequestableInputs();
        onAfterGraphRebuild(level);
    }

    private void maybeWarnStaleRequestableInputs() {
        final Set<Item> declared = SupplierDefinitions.requestableInputsFor(getBuildingType().getRegistryName());
        // Skipped while any sink is invalid, since an incomplete graph would make every input look
        // unused.
        if (declared.isEmpty() || !recipeManager.getInvalidItems().isEmpty()) {
            return;
        }
        final Set<Item> used = recipeManager.ingredientItems();
        for (Item input : declared) {
            // An input is stale only when no picked recipe uses it and it is not itself produced;
            // the add on the warned set limits the warning to once per item.
            if (!used.contains(input) && recipeManager.recipeFor(input) == null
                    && warnedStaleRequestableInputs.add(input)) {
                LOGGER.warn("[ColonyWorks] {} at {}: declared requestable_input {} is referenced by no picked recipe among its declared sinks — stale declaration, remove it",
                        this.getClass().getSimpleName(), this.getPosition().toShortString(),
                        BuiltInRegistries.ITEM.getKey(input));
            }
        }
    }

    /** Items the colony can supply: supplier buildings, stock keeper stock, this hut's own
     *  crafter outputs (minus sinks and split outputs) and declared requestable inputs. */
    private Set<Item> discoverColonySuppliers() {
        if (getColony() == null) {
            return Collections.emptySet();
        }
        final Set<Item> sources = new HashSet<>();
        try {
            // Every other building that supplies items contributes them; an exception while
            // walking buildings skips only this part.
            for (IBuilding b : getColony().getServerBuildingManager().getBuildings().values()) {
                if (b == this || !(b instanceof IItemSupplierBuilding sup)) {
                    continue;
                }
                sources.addAll(sup.getSuppliedItems());
            }
        } catch (Exception e) {
            LOGGER.debug("[ColonyWorks] supplier discovery skipped: {}", e.getMessage());
        }
        // Stock keepers count only items they advertise above the minimum of 8.
        sources.addAll(BuildingStockKeeper.advertisedLocalStock(getColony(), SUPPLY_LINES_MIN_ADVERTISE_COUNT));
        final Set<Item> crafterOutputs = ownCrafterOutputs();
        // The hut's own sinks and split outputs are removed so its products do not count as
        // sources for itself.
        crafterOutputs.removeAll(declaredSinks());
        crafterOutputs.removeAll(SplitLadder.splitOutputItems());
        sources.addAll(crafterOutputs);
        sources.addAll(SupplierDefinitions.requestableInputsFor(getBuildingType().getRegistryName()));
        return sources;
    }

    private Set<Item> ownCrafterOutputs() {
        final Set<Item> out = new HashSet<>();
        // Collects the primary output of every recipe taught to this hut's crafting modules;
        // recipes with no storage or an empty output are skipped.
        for (AbstractCraftingBuildingModule module : getModulesByType(AbstractCraftingBuildingModule.class)) {
            for (IToken<?> token : module.getRecipes()) {
                final IRecipeStorage storage = IColonyManager.getInstance().getRecipeManager().getRecipes()
                        .get(token);
                if (storage != null && !storage.getPrimaryOutput().isEmpty()) {
                    out.add(storage.getPrimaryOutput().getItem());
                }
            }
        }
        return out;
    }

    private Set<Item> cachedDeclaredSources = Collections.emptySet();
    private Map<String, Set<String>> cachedMachineCaps = Collections.emptyMap();
    /**
     * Protected, so subclasses can read which machine ids handle fluids; refreshed at bootstrap
     * and every capability recheck.
     */
    protected Set<String> cachedFluidMachines = Collections.emptySet();
    private TopologyPlan cachedPlan = null;
    /**
     * Counted in serverTick calls, not game ticks.
     */
    private static final int CAP_RECHECK_INTERVAL = 40;
    private int capRecheckCooldown = 0;
    private static final long SUPPLY_LINES_MIN_ADVERTISE_COUNT = 8L;

    @Override
    public LedgerSnapshot currentLedgerSnapshot() {
        return materialsLedger.currentSnapshot();
    }

    public List<String> claimSnapshot() {
        return accounting().debugClaimLines();
    }

    public List<AbstractColonyWorksResolver.ProductionState> awaitingProductionSnapshot() {
        return accounting().awaitingProduction();
    }

    /** Debug lines describing the chain SEND/RECEIVE terminals and network counts. */
    public List<String> chainDiagnosticSnapshot() {
        final List<String> out = new ArrayList<>();
        out.add("CHAIN_OUT_BIN=" + MaterialsLedger.CHAIN_OUT_BIN);
        // The scheduler's port and a fresh transport lookup are both shown, so a mismatch between
        // them is visible.
        final ChainTerminals.SendTerminal schedPort = topology == null ? null
                : topology.getChainSendPort().orElse(null);
        final ChainTerminals.SendTerminal txPort = ChainTerminals.findSendTerminal(this).orElse(null);
        out.add("SEND port (scheduler):     " + describeSend(schedPort));
        out.add("SEND terminal (transport): " + describeSend(txPort) + sendMatchNote(schedPort, txPort));
        final BlockPos recvFrog = ChainTerminals.receiveFrogPos(this).orElse(null);
        out.add("RECEIVE frog: " + (recvFrog == null ? "none (no frog named receiveAddress in bounds)"
                : "frogport=" + recvFrog.toShortString()));
        // The scheduler's port is preferred; with neither port present no network is queried.
        final ChainTerminals.SendTerminal port = schedPort != null ? schedPort : txPort;
        if (port == null) {
            out.add("network: <no send port — this building ships nothing via chain>");
            return out;
        }
        InventorySummary summary = null;
        try {
            // A failing network query is recorded as a line and the remaining output still
            // printed.
            summary = LogisticsManager.getSummaryOfNetwork(port.freqId(), true);
        } catch (Exception e) {
            out.add("network(" + port.freqId() + "): <query failed: " + e + ">");
        }
        if (summary != null) {
            out.add("network(" + port.freqId() + "): contributingLinks=" + summary.contributingLinks + " totalCount="
                    + summary.getTotalCount());
        }
        final Level level = getColony() == null ? null : getColony().getWorld();
        final BlockPos sendBlock = port.sourceInventory();
        // The chunk is checked first so the capability lookup is not made at an unloaded position.
        final boolean loaded = level != null && level.isLoaded(sendBlock);
        final IItemHandler sendHandler = loaded
                ? level.getCapability(Capabilities.ItemHandler.BLOCK, sendBlock, null) : null;
        out.add("send block " + sendBlock.toShortString() + ": " + (!loaded ? "<chunk not loaded>"
                : sendHandler == null ? "<no item handler>" : "slots=" + sendHandler.getSlots()));
        for (Item item : getProducibleItems()) {
            // -1 marks an unknown count and is printed as a question mark.
            final int network = summary == null ? -1 : summary.getCountOf(new ItemStack(item));
            final int physical = sendHandler == null ? -1 : countInHandler(sendHandler, item);
            final int chainOut = materialsLedger == null ? 0 : materialsLedger.chainOutOnHand(item);
            // Items with nothing on the network, at the send block or in the chain-out bin are
            // left out.
            if (network <= 0 && physical <= 0 && chainOut <= 0) {
                continue;
            }
            out.add("  " + BuiltInRegistries.ITEM.getKey(item) + " network="
                    + (network < 0 ? "?" : String.valueOf(network)) + " sendBlock="
                    + (physical < 0 ? "?" : String.valueOf(physical)) + " chainOut=" + chainOut);
        }
        return out;
    }

    private static String describeSend(final ChainTerminals.SendTerminal t) {
        return t == null ? "none"
                : "source=" + t.sourceInventory().toShortString() + " freq=" + t.freqId() + " frogport="
                + t.frogportPos().toShortString();
    }

    /**
     * Empty when neither side has a port; otherwise reports whether both sides agree on the source
     * inventory.
     */
    private static String sendMatchNote(final ChainTerminals.SendTerminal sched, final ChainTerminals.SendTerminal tx) {
        if (sched == null && tx == null) {
            return "";
        }
        if (sched != null && tx != null) {
            return sched.sourceInventory().equals(tx.sourceInventory()) ? "  [matches scheduler]"
                    : "  [MISMATCH vs scheduler]";
        }
        return "  [MISMATCH: one side null]";
    }

    /**
     * Counts by item only, ignoring components.
     */
    private static int countInHandler(final IItemHandler handler, final Item item) {
        int total = 0;
        for (int i = 0; i < handler.getSlots(); i++) {
            final ItemStack s = handler.getStackInSlot(i);
            if (!s.isEmpty() && s.getItem() == item) {
                total += s.getCount();
            }
        }
        return total;
    }

    private LedgerSnapshot forceRefreshSnapshot(final Level level) {
        return forceRefreshSnapshot(level, false);
    }

    /** The current ledger snapshot, rebuilt when stale, keyed to another resolver, or forced. */
    private LedgerSnapshot forceRefreshSnapshot(final Level level, final boolean forceRebuild) {
        // A snapshot counts as fresh only when it belongs to the current resolver and its own
        // freshness test passes; a null resolver id always forces a rebuild.
        final long nowTick = level.getGameTime();
        final UUID rid = requestHandler.getStackResolverId();
        final LedgerSnapshot snap = materialsLedger.currentSnapshot();
        final boolean fresh = rid != null && snap.resolverId().equals(rid) && snap.isFresh(nowTick);
        if (fresh && !forceRebuild) {
            return snap;
        }
        try {
            materialsLedger.rebuild(level, topology, nowTick);
        } catch (Exception e) {
            LOGGER.warn("[ColonyWorks] {} forced ledger rebuild threw — reading last-good snapshot: {}",
                    this.getClass().getSimpleName(), e.toString());
        }
        return materialsLedger.currentSnapshot();
    }

    private void rebuildLedger(final Level level, final long nowTick) {
        // Only rebuild while production is pending or carries are in flight.
        if (!hasPendingProduction() && !scheduler.hasInFlightCarries()) {
            return;
        }
        // A rebuild failure keeps the last-good ledger instead of breaking the tick.
        try {
            materialsLedger.rebuild(level, topology, nowTick);
        } catch (Exception e) {
            LOGGER.warn("[ColonyWorks] {} materials-ledger rebuild threw — keeping last-good ledger state: {}",
                    this.getClass().getSimpleName(), e.toString());
        }
    }

    /** Decomposes each not-yet-decomposed awaiting parent into moves and Runs, and
     *  asks the colony for missing sources. */
    private void decomposeNewRequests(final Level level) {
        // Decomposition needs a bootstrapped building, a non-empty graph, a scanned topology with
        // stages and at least one courier rack.
        if (!bootstrapped) {
            return;
        }
        if (!recipeManager.hasRecipes()) {
            return;
        }
        if (!topology.isScanned() || topology.getStages().isEmpty()) {
            return;
        }
        final List<AbstractColonyWorksResolver.ProductionState> awaiting = accounting().awaitingProduction();
        if (awaiting.isEmpty()) {
            return;
        }
        final List<BlockPos> couriers = topology.getCourierRacks();
        if (couriers.isEmpty()) {
            return;
        }
        final BlockPos courierFallback = couriers.get(0);
        // One decomposer is built per pass and reused for every parent, with the first courier
        // rack as fallback destination.
        final DemandDecomposer decomp = new DemandDecomposer(recipeManager, topology, courierFallback);
        decomp.setRunHost(this::activeRun);
        final Set<Item> awaitingTargets = new HashSet<>();
        for (AbstractColonyWorksResolver.ProductionState ps : awaiting) {
            awaitingTargets.add(ps.target().getItem());
        }
        final LedgerSnapshot batchSnap = forceRefreshSnapshot(level);
        // The budget is built once and the same object is handed to every parent in this pass,
        // with the awaiting targets passed in when it is built.
        final LedgerSnapshot.Budget budget = batchSnap.toBudget(awaitingTargets, claimLedger);
        final IRequestManager manager = getColony() != null ? getColony().getRequestManager() : null;
        final StackResolver resolver = requestHandler.getStackResolver();
        for (AbstractColonyWorksResolver.ProductionState ps : awaiting) {
            // add returns false for a parent already decomposed, so each parent is planned once
            // until its local state is dropped.
            if (!decomposedParents.add(ps.parent())) {
                continue;
            }
            try {
                // The parent's own earmark is passed so stock already reserved for it is not
                // treated as missing.
                final int ownEarmark = accounting().reservedFor(ps.parent(), ps.target().getItem());
                final MoveQueue produced = decomp.decompose(ps.target().getItem(), ps.needed(), level, budget,
                        ps.parent(), ownEarmark);
                // Marked parents are skipped by replanIfConsumed until clearRun or
                // finishParentLocally clears the mark.
                if (decomp.lastPlanBlockedByBusyStage()) {
                    stageBlockedParents.add(ps.parent());
                }
                final int producedMoves = produced.size();
                // The produced moves are drained into the building's queue in the order the
                // decomposer yields them.
                while (!produced.isEmpty()) {
                    produced.poll().ifPresent(moveQueue::enqueue);
                }
                for (DemandDecomposer.CommittedRun c : decomp.lastCommittedRuns()) {
                    // Each committed run is put at its stage under this parent, replacing any Run
                    // already there.
                    putRun(c.stage().machinePos(), buildRun(level, c), ps.parent());
                    LOGGER.info("[ColonyWorks] {} at {} run born FEEDING at admission: {} ×{} at stage[{}]{}",
                            this.getClass().getSimpleName(), this.getPosition().toShortString(),
                            c.output(), c.attempts(), c.stage().machineBlockId(),
                            c.stage().machinePos().toShortString());
                }
                LOGGER.debug("[ColonyWorks] {} decomposed {} × {} into {} moves (queue size now {})",
                        this.getClass().getSimpleName(), ps.needed(),
                        BuiltInRegistries.ITEM.getKey(ps.target().getItem()), producedMoves,
                        moveQueue.size());
                if (manager != null && resolver != null) {
                    final Map<Item, Integer> asks = new HashMap<>(decomp.lastColonyAsks());
                    if (!asks.isEmpty()) {
                        // Subtract what source children already in flight will bring.
                        resolver.inFlightSourceCredit(manager, ps.parent())
                                .forEach((item, n) -> asks.computeIfPresent(item, (k, v) -> v - n));
                        // Example: an ask of 10 with 6 already in flight leaves 4; with 12 in
                        // flight it becomes -2 and is removed, so nothing is minted.
                        asks.values().removeIf(v -> v <= 0);
                        if (!asks.isEmpty()) {
                            resolver.mintSourceChildren(manager, ps.parent(), asks);
                        }
                    }
                    // Only when nothing is asked and the colony owes the parent nothing does it
                    // move to AWAITING_PRODUCTION, where its deadline applies.
                    if (asks.isEmpty() && !RequestAccounting.colonyOwes(manager, ps.parent())) {
                        accounting().transition(manager, ps.parent(),
                                AbstractColonyWorksResolver.RequestPhase.AWAITING_PRODUCTION);
                    }
                }
            } catch (Exception e) {
                // Removing the parent lets the next pass retry the decomposition.
                decomposedParents.remove(ps.parent());
                LOGGER.warn("[ColonyWorks] {} decompose failed for {} ({}): {}",
                        this.getClass().getSimpleName(), ps.parent(),
                        BuiltInRegistries.ITEM.getKey(ps.target().getItem()), e.toString());
            }
        }
    }

    /** Drops all local state for a terminated parent; returns the number of queued moves dropped. */
    private int finishParentLocally(final IToken<?> parent) {
        // Drops the decomposition mark, queued moves, promise timers, claims, Runs and the
        // busy-stage mark, so the parent leaves no local trace.
        decomposedParents.remove(parent);
        final int dropped = moveQueue.removeByParent(parent);
        scheduler.clearPromiseTimersFor(parent);
        claimLedger.purgeByOwner(parent);
        // Iterates a copy because clearRun removes entries from runParents.
        for (Map.Entry<BlockPos, Object> e : new ArrayList<>(runParents.entrySet())) {
            if (Objects.equals(e.getValue(), parent)) {
                LOGGER.info("[ColonyWorks] {} at {} run {} torn down (parent terminated)",
                        this.getClass().getSimpleName(), this.getPosition().toShortString(),
                        e.getKey().toShortString());
                clearRun(e.getKey());
            }
        }
        stageBlockedParents.remove(parent);
        return dropped;
    }

    @Override
    public void onColonyTick(@NotNull final IColony colony) {
        // The colony tick only rebuilds the ledger and polls; it never decomposes or replans, and
        // does nothing before bootstrap.
        super.onColonyTick(colony);
        final Level level = colony.getWorld();
        if (level == null || level.isClientSide()) {
            return;
        }
        if (!bootstrapped) {
            return;
        }
        rebuildLedger(level, level.getGameTime());
        pollAwaitingProduction(false);
    }

    /**
     * Checks each awaiting parent against the courier-rack stock: resolves it once
     * enough is on hand, fails it past its deadline, and otherwise (worker-driven
     * only) replans it once its plan is consumed.
     */
    private void pollAwaitingProduction(final boolean workerDriven) {
        if (getColony() == null) {
            return;
        }
        final IRequestManager rm = getColony().getRequestManager();
        if (rm == null) {
            return;
        }
        final List<AbstractColonyWorksResolver.ProductionState> awaiting = accounting().awaitingProduction();
        // Parents still marked as decomposed but no longer awaiting have their moves, timers and
        // claims dropped here.
        if (!decomposedParents.isEmpty()) {
            final Set<IToken<?>> awaitingTokens = new HashSet<>(awaiting.size());
            for (AbstractColonyWorksResolver.ProductionState ps : awaiting) {
                awaitingTokens.add(ps.parent());
            }
            final Set<IToken<?>> orphaned = new HashSet<>(decomposedParents);
            orphaned.removeAll(awaitingTokens);
            if (!orphaned.isEmpty()) {
                decomposedParents.removeAll(orphaned);
                int dropped = 0;
                for (IToken<?> tok : orphaned) {
                    dropped += moveQueue.removeByParent(tok);
                    scheduler.clearPromiseTimersFor(tok);
                    accounting().releaseClaims(tok);
                    claimLedger.purgeByOwner(tok);
                }
                LOGGER.warn("[ColonyWorks] {} ORPHAN BACKSTOP fired for {} parent(s) (dropped {} queued moves) — post-Phase-2 this should be rare; a terminal path bypassed transition()/finishParentLocally",
                        this.getClass().getSimpleName(), orphaned.size(), dropped);
            }
        }
        if (awaiting.isEmpty()) {
            lastLoggedStock.clear();
        } else {
            final long summary = (long) awaiting.size() << 32 | moveQueue.size() & 0xffffffffL;
            if (summary != lastHeartbeatSummary) {
                lastHeartbeatSummary = summary;
                LOGGER.debug("[ColonyWorks] {} at {} pollAwaitingProduction: {} parent(s) awaiting, {} moves queued",
                        this.getClass().getSimpleName(), this.getPosition().toShortString(),
                        awaiting.size(), moveQueue.size());
            }
        }
        final Set<IToken<?>> awaitingNow = new HashSet<>();
        for (AbstractColonyWorksResolver.ProductionState ps : awaiting) {
            awaitingNow.add(ps.parent());
        }
        // Keeps the stock log map limited to parents still awaiting.
        lastLoggedStock.keySet().retainAll(awaitingNow);
        final long nowTime = getColony().getWorld().getGameTime();
        // Oldest first.
        if (awaiting.size() > 1) {
            // Sorts the list returned by the accounting in place, oldest first with ties broken by
            // the token's text, so allocation and resolution are in a stable order.
            awaiting.sort(Comparator.comparingLong(AbstractColonyWorksResolver.ProductionState::createdGameTime)
                    .thenComparing(p -> p.parent().toString()));
        }
        allocateFulfillmentFifo(awaiting);
        // Shared across parents of the same item, so chain-out stock credited to one parent is not
        // credited again to the next.
        final Map<Item, Integer> chainOutLeft = new HashMap<>();
        for (AbstractColonyWorksResolver.ProductionState ps : awaiting) {
            final IRequest<?> req;
            try {
                req = rm.getRequestForToken(ps.parent());
            } catch (IllegalArgumentException e) {
                accounting().transition(rm, ps.parent(), AbstractColonyWorksResolver.RequestPhase.CANCELLED);
                finishParentLocally(ps.parent());
                continue;
            }
            if (req == null) {
                accounting().transition(rm, ps.parent(), AbstractColonyWorksResolver.RequestPhase.CANCELLED);
                finishParentLocally(ps.parent());
                continue;
            }
            // Only Stack requests are checked against rack stock; other requestables stay awaiting
            // untouched.
            if (!(req.getRequest() instanceof Stack stackReq)) {
                continue;
            }
            final List<DeliveryPlanning.Pick> picks = RackPicker.pickFromRacks(getColony().getWorld(), getColony(),
                    topology.getCourierRacks(), stackReq, requestHandler.getStackResolverId(), ps.parent());
            final int total = picks.stream().mapToInt(p -> p.count).sum();
            // The stock line is logged only when the count for a parent changes.
            final Integer prevStock = lastLoggedStock.put(ps.parent(), total);
            if (prevStock == null || prevStock != total) {
                LOGGER.debug("[ColonyWorks]   parent={} target={} stock={}/{} ({} left){}",
                        ps.parent(), BuiltInRegistries.ITEM.getKey(ps.target().getItem()),
                        total, ps.needed(), deadlineLeft(ps, nowTime),
                        total >= ps.needed() ? " (will resolve now)" : "");
            }
            // Items already shipped out through the chain count toward the stock.
            final Item chainItem = ps.target().getItem();
            int chainCredit = 0;
            if (MaterialsLedger.CHAIN_OUT_BIN) {
                final int chainAvail = chainOutLeft.computeIfAbsent(chainItem, materialsLedger::chainOutOnHand);
                // Example: need 10 with 6 on the racks and 7 in the chain-out bin credits 4 and
                // leaves 3 for the next parent of that item.
                chainCredit = Math.min(chainAvail, Math.max(0, ps.needed() - total));
                chainOutLeft.put(chainItem, chainAvail - chainCredit);
            }
            final int effectiveStock = total + chainCredit;
            // Resolution is recorded in the accounting and local state dropped before the request
            // manager is told, so a failing update still leaves the parent finished locally.
            if (effectiveStock >= ps.needed()) {
                accounting().transition(rm, ps.parent(), AbstractColonyWorksResolver.RequestPhase.RESOLVED);
                final int dropped = finishParentLocally(ps.parent());
                try {
                    rm.updateRequestState(ps.parent(), RequestState.RESOLVED);
                    LOGGER.debug("[ColonyWorks] {} resolved parent {} (target={}, stock={}/{}, dropped {} queued moves)",
                            this.getClass().getSimpleName(), ps.parent(),
                            BuiltInRegistries.ITEM.getKey(ps.target().getItem()), effectiveStock,
                            ps.needed(), dropped);
                } catch (Exception e) {
                    LOGGER.warn("[ColonyWorks] Failed to resolve {}: {}", ps.parent(), e.getMessage());
                }
                continue;
            }
            // The deadline applies only in the AWAITING_PRODUCTION phase, so parents still waiting
            // on the colony do not time out here.
            if (ps.phase() == AbstractColonyWorksResolver.RequestPhase.AWAITING_PRODUCTION
                    && nowTime > ps.deadlineGameTime()) {
                accounting().transition(rm, ps.parent(), AbstractColonyWorksResolver.RequestPhase.FAILED);
                final int dropped = finishParentLocally(ps.parent());
                try {
                    rm.updateRequestState(ps.parent(), RequestState.FAILED);
                    LOGGER.info("[ColonyWorks] {} FAILED parent {} (production window {}s expired, order age {}s, dropped {} queued moves)",
                            this.getClass().getSimpleName(), ps.parent(),
                            (nowTime - (ps.deadlineGameTime() - AbstractColonyWorksResolver.DEFAULT_TIMEOUT_TICKS)) / 20L,
                            (nowTime - ps.createdGameTime()) / 20L, dropped);
                } catch (Exception e) {
                    LOGGER.warn("[ColonyWorks] Failed to FAIL {}: {}", ps.parent(), e.getMessage());
                }
                announceOrderFailed(ps.target());
                continue;
            }
            // Replanning happens only on worker-driven polls.
            if (workerDriven) {
                replanIfConsumed(ps, nowTime);
            }
        }
    }

    private static String deadlineLeft(final AbstractColonyWorksResolver.ProductionState ps, final long nowTime) {
        // Long.MAX_VALUE means no deadline and prints n/a; otherwise whole seconds left, never
        // negative.
        return ps.deadlineGameTime() == Long.MAX_VALUE ? "n/a"
                : Math.max(0L, (ps.deadlineGameTime() - nowTime) / 20L) + "s";
    }

    /** Splits the producible stock among awaiting parents in FIFO order. */
    private void allocateFulfillmentFifo(final List<AbstractColonyWorksResolver.ProductionState> fifoSortedAwaiting) {
        final UUID rid = requestHandler.getStackResolverId();
        if (rid == null) {
            return;
        }
        final Level level = getColony() == null ? null : getColony().getWorld();
        if (level == null) {
            return;
        }
        final Map<Item, Integer> remainder = new HashMap<>();
        // A forced rebuild gives the allocation a current view of producible stock.
        final LedgerSnapshot allocSnap = forceRefreshSnapshot(level, true);
        for (AbstractColonyWorksResolver.ProductionState ps : fifoSortedAwaiting) {
            final Item item = ps.target().getItem();
            final int avail = remainder.computeIfAbsent(item, allocSnap::producibleCombined);
            // Example: 10 producible and parents needing 6 then 8 get 6 and 4; a negative
            // availability is treated as 0.
            final int give = Math.min(ps.needed(), Math.max(0, avail));
            remainder.put(item, avail - give);
            accounting().setFulfillment(ps.parent(), item, give);
        }
    }

    /** Drops a decomposed parent's local plan once no live work remains for it, so
     *  the next pass re-decomposes it. */
    private void replanIfConsumed(final AbstractColonyWorksResolver.ProductionState ps, final long nowTime) {
        final IToken<?> parent = ps.parent();
        // Only a parent that was decomposed can have a consumed plan.
        if (!decomposedParents.contains(parent)) {
            return;
        }
        final IRequestManager rm = getColony() != null ? getColony().getRequestManager() : null;
        // A parent the colony still owes items to keeps its plan.
        if (rm != null && RequestAccounting.colonyOwes(rm, parent)) {
            return;
        }
        final Level level = getColony() != null ? getColony().getWorld() : null;
        // Without a world only the raw count of queued moves is checked instead of the scheduler's
        // liveness test.
        final boolean hasLiveWork = level != null ? scheduler.hasLiveQueuedMoveFor(moveQueue, parent, level)
                : moveQueue.countByParent(parent) > 0;
        if (hasLiveWork) {
            return;
        }
        if (scheduler.hasInFlightCarryFor(parent)) {
            return;
        }
        // A Run still tied to the parent counts as live work.
        if (runParents.containsValue(parent)) {
            return;
        }
        if (scheduler.hasLiveExpectationFor(parent, nowTime)) {
            return;
        }
        if (stageBlockedParents.contains(parent)) {
            return;
        }
        // Dropping local state lets the next decompose pass re-plan the parent from current stock.
        final int dropped = finishParentLocally(parent);
        LOGGER.debug("[ColonyWorks] {} at {} fold replan: parent {} (target={}) plan consumed — re-deriving next pass (dropped {} stale moves)",
                this.getClass().getSimpleName(), this.getPosition().toShortString(), parent,
                BuiltInRegistries.ITEM.getKey(ps.target().getItem()), dropped);
    }

    @Override
    public void onDestroyed() {
        final IRequestManager rm = getColony() != null ? getColony().getRequestManager() : null;
        // Each awaiting parent is cancelled and finished locally; the request manager passed may
        // be null when there is no colony.
        for (AbstractColonyWorksResolver.ProductionState ps : accounting().awaitingProduction()) {
            accounting().transition(rm, ps.parent(), AbstractColonyWorksResolver.RequestPhase.CANCELLED);
            finishParentLocally(ps.parent());
        }
        // Remaining claims are released after the loop, so claims not tied to an awaiting parent
        // go too.
        accounting().releaseAllClaims();
        final Level world = getColony() != null ? getColony().getWorld() : null;
        // Request-system registration is removed only when a world is available.
        if (world != null) {
            requestHandler.unregisterRS(world);
        }
        super.onDestroyed();
    }

    @Override
    public void onRequestedRequestCancelled(@NotNull final IRequestManager manager, @NotNull final IRequest<?> request) {
        // Deliveries without a requesting citizen are ignored.
        if (request.getRequest() instanceof Delivery && getCitizenForRequest(request.getId()).isEmpty()) {
            return;
        }
        super.onRequestedRequestCancelled(manager, request);
    }

    @Override
    public Set<Item> getProducibleItems() {
        return recipeManager.getProducibleItems();
    }

    @Override
    public List<BlockPos> getRackPositions() {
        return topology.getCourierRacks();
    }

    @Override
    public BlockPos getResolverAnchor() {
        return getPosition();
    }

    /** The courier rack closest to the hut, or the hut position when there is none. */
    @Override
    public BlockPos getInboundDeliveryPos() {
        final List<BlockPos> couriers = topology.getCourierRacks();
        if (couriers.isEmpty()) {
            return getPosition();
        }
        final BlockPos anchor = getPosition();
        BlockPos closest = couriers.get(0);
        // Compares squared distances, so no square root is needed; on ties the earlier rack in the
        // list is kept.
        double bestDistSq = closest.distSqr(anchor);
        for (int i = 1; i < couriers.size(); i++) {
            final BlockPos c = couriers.get(i);
            final double d = c.distSqr(anchor);
            if (d < bestDistSq) {
                bestDistSq = d;
                closest = c;
            }
        }
        return closest;
    }

    @Override
    public long getStockLevel(@NotNull final ItemStack stack) {
        final Level level = getColony() != null ? getColony().getWorld() : null;
        if (level == null || level.isClientSide()) {
            return 0L;
        }
        long total = 0L;
        for (BlockPos rackPos : topology.getCourierRacks()) {
            // A rack without a block entity or without an item handler is skipped.
            final BlockEntity be = level.getBlockEntity(rackPos);
            if (be == null) {
                continue;
            }
            final IItemHandler handler = level.getCapability(Capabilities.ItemHandler.BLOCK, rackPos, null);
            if (handler == null) {
                continue;
            }
            for (int slot = 0; slot < handler.getSlots(); slot++) {
                final ItemStack inSlot = handler.getStackInSlot(slot);
                // Matches both item and components, unlike the item-only counts used by the Run
                // gauge.
                if (!inSlot.isEmpty() && ItemStack.isSameItemSameComponents(inSlot, stack)) {
                    total += inSlot.getCount();
                }
            }
        }
        return total;
    }

    @Override
    public boolean canResolveRequests() {
        // Does not require stages, unlike decomposeNewRequests, so a ready building may still
        // produce no plans.
        return bootstrapped && recipeManager.hasRecipes() && topology.isScanned();
    }

    @Override
    public void awardWorkerSkillXP(final double xp) {
        if (xp <= 0.0) {
            return;
        }
        try {
            final WorkerBuildingModule module = getFirstModuleOccurance(WorkerBuildingModule.class);
            if (module == null) {
                return;
            }
            final List<ICitizenData> citizens = module.getAssignedCitizen();
            if (citizens.isEmpty()) {
                return;
            }
            // Only the first assigned citizen receives the XP, and only in Dexterity.
            final ICitizenData citizen = citizens.get(0);
            if (citizen == null || citizen.getCitizenSkillHandler() == null) {
                return;
            }
            citizen.getCitizenSkillHandler().addXpToSkill(Skill.Dexterity, xp, citizen);
        } catch (Exception e) {
            LOGGER.debug("[ColonyWorks] Skipped XP grant ({}): {}", this.getClass().getSimpleName(),
                    e.getMessage());
        }
    }

    @Override
    public RecipeBom getRecipeManager() {
        return recipeManager;
    }

    public final void requestRigRescan(final String playerName) {
        LOGGER.info("[ColonyWorks] {} at {} rig re-scan requested by {} — invalidating bootstrap",
                this.getClass().getSimpleName(), this.getPosition().toShortString(), playerName);
        invalidateBootstrap();
    }

    public final boolean isRigDegradedAccepted() {
        // True once a degraded or indeterminate scan has been accepted and its fingerprint not yet
        // reset.
        return bootstrapRetry.hasAcceptedDegraded();
    }

    /** Forces a fresh bootstrap and drops all derived planning state. */
    protected final void invalidateBootstrap() {
        // Active Runs and request accounting are kept; only bootstrap flags, plans, queued moves,
        // promise timers and derived ledger data are dropped.
        bootstrapped = false;
        minStockSeeded = false;
        warnedStaleRequestableInputs.clear();
        bootstrapRetry.reset();
        decomposedParents.clear();
        moveQueue.clear();
        scheduler.clearPromiseTimers();
        materialsLedger.invalidateDerived();
        // Publishing the empty snapshot means readers see no stock until the next ledger rebuild.
        materialsLedger.publish(LedgerSnapshot.EMPTY);
    }

    /** Seeds each recipe source not yet seeded into the minimum stock module. */
    private void ensureMinStockTargetsRegistered() {
        // Runs once per bootstrap; with no sources or no MinStock module it returns without
        // setting the flag, so it is retried on the next worker tick.
        if (minStockSeeded) {
            return;
        }
        final Set<Item> sources = recipeManager.sources();
        if (sources.isEmpty()) {
            return;
        }
        final MinimumStockModule module;
        try {
            module = getFirstModuleOccurance(MinimumStockModule.class);
        } catch (Exception e) {
            return;
        }
        if (module == null) {
            return;
        }
        int seeded = 0;
        for (Item src : sources) {
            // Items seeded before are skipped even if a player has since removed them from the
            // module.
            if (minStockSeededItems.contains(src)) {
                continue;
            }
            // An item already stocked is left at its existing level but still marked seeded.
            if (!module.isStocked(new ItemStack(src))) {
                module.addMinimumStock(new ItemStack(src), DEFAULT_MIN_STOCK_PER_SOURCE);
                seeded++;
            }
            minStockSeededItems.add(src);
        }
        if (seeded > 0) {
            markDirty();
        }
        LOGGER.debug("[ColonyWorks] {} seeded MinStock with {} SOURCE(s) at {} stack(s) each",
                this.getClass().getSimpleName(), seeded, DEFAULT_MIN_STOCK_PER_SOURCE);
        minStockSeeded = true;
    }

    private void initSkillManager() {
        // Built once; a missing module leaves it null and the next worker tick tries again.
        if (skillManager != null) {
            return;
        }
        try {
            final WorkerBuildingModule module = getFirstModuleOccurance(WorkerBuildingModule.class);
            if (module != null) {
                skillManager = new SkillManager(module);
            }
        } catch (Exception e) {
            // Module not available yet; retried on the next worker tick.
        }
    }

    protected BoundingBox computeScanBounds() {
        final Tuple<BlockPos, BlockPos> corners = getCorners();
        // Null when either corner is unknown, which scanChunksLoaded treats as nothing to wait
        // for.
        if (corners != null && corners.getA() != null && corners.getB() != null) {
            return BoundingBox.fromCorners(corners.getA(), corners.getB());
        }
        return null;
    }

    public MachineManager getMachineManager() {
        return machineManager;
    }

    public RigTopology getTopology() {
        return topology;
    }

    /**
     * Returns the pipeline scheduler.
     */
    public PipelineScheduler getProductionManager() {
        return scheduler;
    }

    public SkillManager getSkillManager() {
        return skillManager;
    }

    public MoveQueue getMoveQueue() {
        return moveQueue;
    }

    /**
     * Returns the same topology object as getTopology.
     */
    public RigTopology getIOGraph() {
        return topology;
    }

    /**
     * Always 0 for these huts.
     */
    public int getPickUpPriority() {
        return 0;
    }
}
