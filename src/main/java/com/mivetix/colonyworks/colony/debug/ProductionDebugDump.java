/*
 * Writes a sectioned INFO-level log dump of one specialised production building: a header, the
 * recipe graph, topology and stages, move queue and scheduler timers, live transit claims, crafter
 * tasks resolved through the request manager, chain diagnostics, stock claims and awaiting
 * productions, framed by matching start and end lines. dumpToLog is the only public entry point;
 * it fetches the building's parts once and hands each to a private section writer that prints a
 * placeholder line when its part is null. Small helpers turn items into registry ids, positions
 * into short strings and collections into bracketed text. safe and safeChain catch exceptions from
 * the display-name, break-gate and chain-diagnostic accessors and substitute placeholder text. No
 * state is kept between calls.
 */
package com.mivetix.colonyworks.colony.debug;

import com.mivetix.colonyworks.colony.ai.AIOperator;
import com.mivetix.colonyworks.colony.buildings.AbstractSpecializedProductionBuilding;
import com.mivetix.colonyworks.colony.manager.demand.MoveQueue;
import com.mivetix.colonyworks.colony.manager.recipe.RecipeBom;
import com.mivetix.colonyworks.colony.manager.scheduler.PipelineScheduler;
import com.mivetix.colonyworks.colony.manager.topology.RigTopology;
import com.mivetix.colonyworks.colony.rs.resolver.AbstractColonyWorksResolver;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.requestsystem.manager.IRequestManager;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.core.colony.buildings.modules.WorkerBuildingModule;
import com.minecolonies.core.colony.jobs.AbstractJobCrafter;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;

/**
 * Single-pane debug dump for one
 * {@link AbstractSpecializedProductionBuilding}: recipe graph (BoM), topology,
 * move queue, scheduler state, transit and stock claims, chain-delivery
 * diagnostics and crafter tasks — formatted into readable log entries.
 *
 * <p>Pure formatter: everything is read through the building's accessors
 * ({@link AbstractSpecializedProductionBuilding#getRecipeManager()},
 * {@link AbstractSpecializedProductionBuilding#getTopology()},
 * {@link AbstractSpecializedProductionBuilding#getMoveQueue()},
 * {@link AbstractSpecializedProductionBuilding#getProductionManager()},
 * {@link AbstractSpecializedProductionBuilding#transitClaimSnapshot()} and the other snapshots).
 */
public final class ProductionDebugDump {

    /**
     * Static-only utility, so the constructor is private and never called.
     */
    private ProductionDebugDump() {
    }

    /**
     * Logs a single readable dump of one specialised-production building's
     * state at INFO level. Does nothing for a {@code null} building or logger;
     * missing parts (no BoM, topology, queue or scheduler) are labelled.
     *
     * @param building the building to inspect.
     * @param log      logger to print to.
     */
    public static void dumpToLog(AbstractSpecializedProductionBuilding building, org.slf4j.Logger log) {
        // A null building or logger returns before any line is written, so no half-framed dump
        // appears.
        if (building == null || log == null) {
            return;
        }
        // The display name goes through safe, so an exception or a null name prints as ? in both
        // the start and end lines.
        String name = safe(building::getBuildingDisplayName);
        BlockPos pos = building.getPosition();

        // Each part is fetched once and reused by the header and the section writers; any of them
        // may be null, and each consumer checks for that itself.
        RecipeBom bom = building.getRecipeManager();
        RigTopology topo = building.getTopology();
        MoveQueue queue = building.getMoveQueue();
        PipelineScheduler scheduler = building.getProductionManager();

        log.info("[ColonyWorks] ===== DUMP {} @ {} =====", name, shortPos(pos));

        // Header line: identifying info about the building itself.
        log.info("[ColonyWorks]   building: class={} level={} canResolveRequests={} hasRecipes={} topologyScanned={}",
                building.getClass().getSimpleName(),
                building.getBuildingLevel(),
                building.canResolveRequests(),
                bom != null && bom.hasRecipes(),
                topo != null && topo.isScanned());

        // Sections print in this fixed order, and each writer handles a null part by logging a
        // marker instead of returning early from dumpToLog.
        dumpRecipeGraph(bom, log);
        dumpTopology(topo, log);
        dumpQueueAndScheduler(queue, scheduler, log);

        // Live transit claims.
        List<String> transitClaims = building.transitClaimSnapshot();
        // The count line is printed before the entries, so an empty snapshot still shows as
        // liveClaims=0 with nothing under it.
        log.info("[ColonyWorks]     liveClaims={} (the transit authority)", transitClaims.size());
        for (String s : transitClaims) {
            log.info("[ColonyWorks]       {}", s);
        }

        dumpMcCrafterTasks(building, log);

        // Chain-delivery diagnostics, then stock claims.
        log.info("[ColonyWorks]   --- chain delivery ---");
        // safeChain turns an exception into one error line, so the stock claims and awaiting
        // sections after it still print.
        for (String s : safeChain(building)) {
            log.info("[ColonyWorks]     {}", s);
        }
        List<String> claims = building.claimSnapshot();
        log.info("[ColonyWorks]   stockClaims={} (DELIVERY per-half + FULFILLMENT earmarks)", claims.size());
        for (String s : claims) {
            log.info("[ColonyWorks]     {}", s);
        }
        // Productions the building is still waiting on: target, needed count, phase and parent.
        List<AbstractColonyWorksResolver.ProductionState> awaiting = building.awaitingProductionSnapshot();
        log.info("[ColonyWorks]   awaitingProduction={} (feeds hasPendingProduction alongside queueSize)",
                awaiting.size());
        for (AbstractColonyWorksResolver.ProductionState ps : awaiting) {
            // ps.target().getItem() goes through itemId, which prints null for a null item instead
            // of failing on the registry lookup.
            log.info("[ColonyWorks]     {} x{} phase={} parent={}",
                    itemId(ps.target().getItem()), ps.needed(), ps.phase(), ps.parent());
        }

        // The end line repeats name and position so it can be paired with its start line when
        // dumps from several buildings interleave in the log.
        log.info("[ColonyWorks] ===== END DUMP {} @ {} =====", name, shortPos(pos));
    }

    /**
     * Section: MineColonies crafter tasks. For each assigned citizen with a crafter job,
     * lists its {@code assignedTasks} and {@code taskQueue}. Each task is looked up in the
     * colony's request manager; an unresolved token shows as {@code DANGLING}, and its
     * children print as {@code displayName=state}.
     */
    private static void dumpMcCrafterTasks(AbstractSpecializedProductionBuilding building, org.slf4j.Logger log) {
        log.info("[ColonyWorks]   --- MC crafter tasks (assigned=claimed/awaiting children; queue=ready to craft) ---");
        // Without a colony the manager stays null, and dumpTaskList then reports every token as
        // DANGLING instead of failing.
        IRequestManager manager = building.getColony() == null ? null : building.getColony().getRequestManager();
        boolean anyCrafter = false;
        // Walks every worker module and each of its assigned citizens; null citizens and
        // non-crafter jobs are skipped, and anyCrafter records whether at least one crafter was
        // printed.
        for (WorkerBuildingModule module : building.getModulesByType(WorkerBuildingModule.class)) {
            for (ICitizenData citizen : module.getAssignedCitizen()) {
                if (citizen == null || !(citizen.getJob() instanceof AbstractJobCrafter<?, ?> crafter)) {
                    continue;
                }
                anyCrafter = true;
                log.info("[ColonyWorks]     citizen='{}' job={}",
                        citizen.getName(), citizen.getJob().getJobRegistryEntry().getKey().getPath());
                // Break-gate diagnostic of the worker AI, when it is an AIOperator.
                if ((Object) crafter.getWorkerAI() instanceof AIOperator op) {
                    log.info("[ColonyWorks]       breakGate: {}", safe(op::debugBreakGate));
                }
                // Assigned tasks from the data store and the ready queue are both resolved against
                // the same manager, so a token in either list shows the same state.
                dumpTaskList("assignedTasks", crafter.getAssignedTasksFromDataStore(), manager, log);
                dumpTaskList("taskQueue", crafter.getTaskQueue(), manager, log);
            }
        }
        // The placeholder appears only when no module had a citizen with a crafter job, so the
        // section is never left blank.
        if (!anyCrafter) {
            log.info("[ColonyWorks]     (no assigned citizen with a crafter job)");
        }
    }

    /**
     * A null or empty token list prints a single (empty) line for its label; otherwise a count
     * line is followed by one line per token, showing the request's short display string, its
     * state and its children as name=state pairs.
     */
    private static void dumpTaskList(String label, List<IToken<?>> tokens,
            IRequestManager manager, org.slf4j.Logger log) {
        if (tokens == null || tokens.isEmpty()) {
            log.info("[ColonyWorks]       {}: (empty)", label);
            return;
        }
        log.info("[ColonyWorks]       {}: {} task(s)", label, tokens.size());
        for (IToken<?> token : tokens) {
            IRequest<?> request = null;
            // A null manager, a null result or any exception all leave request null, so one
            // unresolvable token is marked DANGLING and the loop moves on to the next.
            try {
                request = manager == null ? null : manager.getRequestForToken(token);
            } catch (Exception ignored) {
                // manager couldn't resolve it — render as DANGLING below.
            }
            if (request == null) {
                log.info("[ColonyWorks]         {} -> DANGLING (manager has no request for this token)", token);
                continue;
            }
            // Children with their own states.
            StringBuilder kids = new StringBuilder();
            // Children are walked in the order their collection gives; a resolved child and an
            // unresolved one would join as name=state, ?=DANGLING.
            Iterator<IToken<?>> iterator = request.getChildren().iterator();
            while (iterator.hasNext()) {
                IToken<?> childToken = iterator.next();
                IRequest<?> child = null;
                try {
                    // manager cannot be null here, because a null manager already made request
                    // null and skipped this token.
                    child = manager.getRequestForToken(childToken);
                } catch (Exception ignored) {
                    // dangling child
                }
                // The builder's length serves as the first-entry flag, so the separator goes
                // before every child except the first.
                if (kids.length() > 0) {
                    kids.append(", ");
                }
                if (child == null) {
                    kids.append("?=DANGLING");
                } else {
                    kids.append(child.getShortDisplayString().getString())
                            .append('=').append(child.getState());
                }
            }
            // An empty builder means the request had no children and prints none instead of empty
            // brackets.
            log.info("[ColonyWorks]         '{}' state={} children[{}]",
                    request.getShortDisplayString().getString(), request.getState(),
                    kids.length() == 0 ? "none" : kids);
        }
    }

    /**
     * Prints the four set sizes, then sinks and sources, then invalid items only when there are
     * any, then each producible item with its picked recipe node and ingredient slots; an item
     * with no picked node gets a marker line and no slots.
     */
    private static void dumpRecipeGraph(RecipeBom bom, org.slf4j.Logger log) {
        log.info("[ColonyWorks]   --- recipe graph (BoM) ---");
        if (bom == null) {
            log.info("[ColonyWorks]     <null RecipeBom>");
            return;
        }
        Set<Item> producible = bom.getProducibleItems();
        Set<Item> sources = bom.sources();
        Set<Item> declaredSinks = bom.getDeclaredSinks();
        Set<Item> invalid = bom.getInvalidItems();
        log.info("[ColonyWorks]     counts: producible={} sources={} declaredSinks={} invalid={}",
                producible.size(), sources.size(), declaredSinks.size(), invalid.size());
        log.info("[ColonyWorks]     declaredSinks: {}", itemIds(declaredSinks));
        log.info("[ColonyWorks]     sources:       {}", itemIds(sources));
        if (!invalid.isEmpty()) {
            log.info("[ColonyWorks]     INVALID (no path to source): {}", itemIds(invalid));
        }
        log.info("[ColonyWorks]     producible recipes:");
        for (Item item : producible) {
            RecipeBom.RecipeNode node = bom.recipeFor(item);
            if (node == null) {
                log.info("[ColonyWorks]       {} -> <no picked recipe>", itemId(item));
                continue;
            }
            log.info("[ColonyWorks]       {} <- recipe={} machine={} recipeType={} yield={}",
                    itemId(item),
                    node.recipeId(),
                    node.machineBlockId(),
                    node.recipeTypeId(),
                    node.yieldPerCraft());
            // Each slot prints its count before its candidate ids, e.g. a slot with count 2 and
            // two candidates prints as 2x [id1, id2].
            for (RecipeBom.RecipeNode.IngredientSlot slot : node.ingredients()) {
                log.info("[ColonyWorks]           {}x {}", slot.count(), itemIds(slot.candidates()));
            }
        }
    }

    /**
     * Prints the scanned flag and the stage and courier-rack counts, the rack positions, then one
     * line per stage; a null topology prints a marker and nothing else.
     */
    private static void dumpTopology(RigTopology topo, org.slf4j.Logger log) {
        log.info("[ColonyWorks]   --- topology + stages ---");
        if (topo == null) {
            log.info("[ColonyWorks]     <null RigTopology>");
            return;
        }
        List<BlockPos> couriers = topo.getCourierRacks();
        List<RigTopology.Stage> stages = topo.getStages();
        log.info("[ColonyWorks]     scanned={} stages={} courierRacks={}",
                topo.isScanned(),
                stages.size(),
                couriers.size());
        log.info("[ColonyWorks]     courierRacks: {}", shortPosList(couriers));
        // Stage positions go through shortPos, so a stage missing a rack or holding block prints
        // null for that field instead of failing.
        for (RigTopology.Stage s : stages) {
            log.info("[ColonyWorks]       stage idiom={} machine={} pos={} input={} output={} holding={}",
                    s.idiom(),
                    s.machineBlockId(),
                    shortPos(s.machinePos()),
                    shortPos(s.inputRack()),
                    shortPos(s.outputRack()),
                    shortPos(s.holdingBlock()));
        }
    }

    /**
     * The queue and scheduler parts are independent: a null queue prints its marker and still
     * falls through to the scheduler part, while a null scheduler ends the method after its
     * marker.
     */
    private static void dumpQueueAndScheduler(MoveQueue queue,
                                               PipelineScheduler scheduler,
                                               org.slf4j.Logger log) {
        log.info("[ColonyWorks]   --- move queue + scheduler ---");
        if (queue == null) {
            log.info("[ColonyWorks]     <null MoveQueue>");
        } else {
            List<MoveQueue.Move> moves = queue.snapshot();
            log.info("[ColonyWorks]     queueSize={}", queue.size());
            for (MoveQueue.Move m : moves) {
                log.info("[ColonyWorks]       {} {}x {} {} -> {} (prio={} enqAt={} partialTimeout={} parent={})",
                        m.kind(),
                        m.count(),
                        itemId(m.item()),
                        shortPos(m.from()),
                        shortPos(m.to()),
                        m.priority(),
                        m.enqueuedAtTick(),
                        m.partialCarryTimeoutTicks(),
                        m.parent());
            }
        }

        if (scheduler == null) {
            log.info("[ColonyWorks]     <null PipelineScheduler>");
            return;
        }
        // Each timer entry prints its long value labelled lastProgressTick together with the
        // move's kind, count, item and from/to positions, matching the route fields shown in the
        // queue lines.
        Map<MoveQueue.Move, Long> timers = scheduler.promiseTimerSnapshot();
        log.info("[ColonyWorks]     promiseTimers={}", timers.size());
        for (Map.Entry<MoveQueue.Move, Long> e : timers.entrySet()) {
            MoveQueue.Move m = e.getKey();
            log.info("[ColonyWorks]       lastProgressTick={} for {} {}x {} {} -> {}",
                    e.getValue(),
                    m.kind(),
                    m.count(),
                    itemId(m.item()),
                    shortPos(m.from()),
                    shortPos(m.to()));
        }
        List<String> inFlight = scheduler.inFlightCarrySnapshot();
        log.info("[ColonyWorks]     inFlightCarries={}", inFlight.size());
        for (String s : inFlight) {
            log.info("[ColonyWorks]       {}", s);
        }
        List<String> owed = scheduler.expectationSnapshot();
        log.info("[ColonyWorks]     productionExpectations={}", owed.size());
        for (String s : owed) {
            log.info("[ColonyWorks]       {}", s);
        }
    }

    /** Chain diagnostic lines; soft-fail so one broken line can't blank the dump. */
    private static List<String> safeChain(AbstractSpecializedProductionBuilding building) {
        // Any exception becomes a one-element list holding the exception's toString, so the
        // caller's loop prints exactly one error line.
        try {
            return building.chainDiagnosticSnapshot();
        } catch (Exception e) {
            return List.of("<chain diagnostic threw: " + e + ">");
        }
    }

    private static String itemId(Item item) {
        // A null item prints as the literal null; otherwise the item's key in
        // BuiltInRegistries.ITEM is printed in namespace:path form.
        if (item == null) {
            return "null";
        }
        return BuiltInRegistries.ITEM.getKey(item).toString();
    }

    /**
     * Null or empty gives []; otherwise ids are comma-separated in the collection's iteration
     * order, e.g. two items give [id1, id2].
     */
    private static String itemIds(Collection<Item> items) {
        if (items == null || items.isEmpty()) {
            return "[]";
        }
        StringBuilder sb = new StringBuilder("[");
        boolean first = true;
        for (Item item : items) {
            if (!first) {
                sb.append(", ");
            }
            sb.append(itemId(item));
            first = false;
        }
        return sb.append(']').toString();
    }

    private static String shortPos(BlockPos pos) {
        // toShortString prints the three coordinates comma-separated, e.g. 1, 64, -3; a null
        // position prints null.
        return pos == null ? "null" : pos.toShortString();
    }

    /**
     * Same bracketed format as itemIds, using indexes so the separator goes before every position
     * except the first; null entries inside the list print as null through shortPos.
     */
    private static String shortPosList(List<BlockPos> positions) {
        if (positions == null || positions.isEmpty()) {
            return "[]";
        }
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < positions.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(shortPos(positions.get(i)));
        }
        return sb.append(']').toString();
    }

    /**
     * A null result and any exception both collapse to ?, so callers always receive a printable
     * string.
     */
    private static String safe(Supplier<String> supplier) {
        try {
            String s = supplier.get();
            return s == null ? "?" : s;
        } catch (Exception e) {
            return "?";
        }
    }
}
