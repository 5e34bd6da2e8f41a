/*
 * Plans the courier moves that turn a request for some count of an item into work on the rig's
 * stages. Each decompose call resets the per-call results and holds the budget in batchBudget. It
 * then credits stock of the requested item already on hand and walks the recipe tree depth-first
 * from that item. Along the way it draws on stock, asks the colony for SOURCE items, feeds
 * run-managed stages and schedules stage-to-stage moves. Orders for set-staged stages collect
 * during the walk and are charged all-or-nothing afterward. The last* getters and the two
 * listeners report the asks, committed runs and busy-stage flag of the most recent call.
 */
package com.mivetix.colonyworks.colony.manager.demand;

import com.mivetix.colonyworks.colony.ledger.ClaimLedger;
import com.mivetix.colonyworks.colony.ledger.LedgerSnapshot;
import com.mivetix.colonyworks.colony.manager.recipe.ProductionMath;
import com.mivetix.colonyworks.colony.manager.recipe.RecipeBom;
import com.mivetix.colonyworks.colony.manager.run.Run;
import com.mivetix.colonyworks.colony.manager.topology.RigTopology;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Per-call state lives in fields: asks, orders, committed runs, run-managed stages, the busy flag
 * and the budget. So one instance plans one decomposition at a time, and each call overwrites the
 * previous call's results.
 */
public final class DemandDecomposer {

    private static final Logger LOGGER = LoggerFactory.getLogger(DemandDecomposer.class);

    private final RecipeBom recipeBom;
    private final RigTopology topology;
    /**
     * Courier position: the from end of every ORDER_STAGE, RUN_FEED and courier-stock move, and
     * the destination of basin clears.
     */
    private final BlockPos courierFallback;

    /**
     * Called from walk once for each produced item whose recipe gets expanded, naming the machine
     * position of the stage chosen to make it; never called when the parent is null.
     */
    @FunctionalInterface
    public interface ProductionListener {
        void onProductionPlanned(Object parent, Item item, BlockPos stagePos);
    }

    /**
     * Null means no production notifications are sent.
     */
    private ProductionListener productionListener;

    public void setProductionListener(ProductionListener l) {
        this.productionListener = l;
    }

    public DemandDecomposer(RecipeBom recipeBom, RigTopology topology, BlockPos courierFallback) {
        this.recipeBom = recipeBom;
        this.topology = topology;
        this.courierFallback = courierFallback;
        // activeRunAt defaults to never-busy until setRunHost wires the real lookup.
    }

    /**
     * Consulted before each run feed and before charging each set-staged order; a non-null Run
     * skips that stage and sets planBlockedByBusyStage.
     */
    private Function<BlockPos, Run> activeRunAt = p -> null;

    /**
     * Called at most once per decomposition, when on-hand stock or the caller's earmark covers
     * part of the requested item; the quantity includes the earmarked part.
     */
    @FunctionalInterface
    public interface SinkCreditListener {

        void onSinkCredit(Object parent, Item item, int quantity);
    }

    private SinkCreditListener sinkCreditListener;

    public void setSinkCreditListener(SinkCreditListener l) { this.sinkCreditListener = l; }

    /** Wires the busy-stage lookup: the active run at a machine position, or null. */
    public void setRunHost(Function<BlockPos, Run> activeRunAt) {
        this.activeRunAt = activeRunAt;
    }

    /** machine positions of RUN-driven stages that aren't set-staged; rebuilt for each decomposition.
     *  These stages are fed by run batches instead of colony orders. */
    private final Set<BlockPos> runManagedStages = new HashSet<>();

    /**
     * attempts counts the crafts the delivered inputs cover: runSize divided by the per-craft
     * input count for a run feed, or the smallest full-set count for an order.
     */
    public record CommittedRun(RigTopology.Stage stage, Item output, int attempts) {}

    /**
     * Filled by planRunFeed during the walk and by the order arm after it; cleared at the start of
     * each decomposition.
     */
    private final List<CommittedRun> committedRuns = new ArrayList<>();

    /**
     * Set when a run feed or an order is skipped because its stage has an active run; reset per
     * decomposition.
     */
    private boolean planBlockedByBusyStage;

    /**
     * Partial-carry timeout given to stage-to-stage moves whose recipe yields less than one item
     * per craft, and to every batched piece of a move that had any nonzero timeout.
     */
    private static final long PROMISE_QUIET_TICKS = 600L;

    /** budget of the decomposition in progress; null outside a decompose call. */
    private LedgerSnapshot.Budget batchBudget;

    /**
     * Returns an immutable copy, so the caller's list isn't emptied when the next decomposition
     * clears committedRuns.
     */
    public List<CommittedRun> lastCommittedRuns() { return List.copyOf(committedRuns); }

    public boolean lastPlanBlockedByBusyStage() { return planBlockedByBusyStage; }

    /** SOURCE shortfalls collected during the last decomposition, for the colony to deliver. */
    private final Map<Item, Integer> colonyAsks = new HashMap<>();

    /**
     * Largest count in one batched move; enqueueBatched splits bigger moves into pieces of this
     * size.
     */
    private static final int STAGE_BATCH_CAP = 256;

    /**
     * One order per stage machine position and distinct output, so two outputs made at the same
     * stage become two separately charged orders.
     */
    private record OrderKey(BlockPos stagePos, Item output) {}

    /** one stage's accumulated need (per distinct output) for a colony-set order; see orderStageNeeds. */
    private static final class OrderNeed {

        final RigTopology.Stage stage;
        final Item output;
        /**
         * Total count of each input item needed by this order, summed across every walk visit for
         * the same key.
         */
        final Map<Item, Integer> needs = new HashMap<>();

        /**
         * Per-craft count of each input in the consumer recipe; the last visit's value is kept,
         * and the order arm uses it to split needs into attempts.
         */
        final Map<Item, Integer> perCraft = new HashMap<>();
        OrderNeed(RigTopology.Stage stage, Item output) { this.stage = stage; this.output = output; }
    }

    /** orders accumulated during a walk, keyed by (stage, distinct output). Each order is budget-charged
     *  once, as a complete set, after the walk finishes. */
    private final Map<OrderKey, OrderNeed> orderStageNeeds = new HashMap<>();

    /**
     * Returns the live map, not a copy; the next decomposition clears it, so it must be read
     * before calling again.
     */
    public Map<Item, Integer> lastColonyAsks() { return colonyAsks; }

    /**
     * Plans against empty courier and in-flight stock with no parent and no earmark; with a null
     * parent the production listener is never called.
     */
    public MoveQueue decompose(Item item, int count, Level level) {
        return decompose(item, count, level, new HashMap<>(), new HashMap<>(), null, 0);
    }

    public MoveQueue decompose(Item item, int count, Level level,
                               Map<Item, Integer> courierStock,
                               Map<BlockPos, Map<Item, Integer>> inflightByLoc,
                               Object parent) {
        return decompose(item, count, level, courierStock, inflightByLoc, parent, 0);
    }

    /**
     * Wraps the two stock maps into a Budget that the rest of the call charges claims against.
     */
    public MoveQueue decompose(Item item, int count, Level level,
                               Map<Item, Integer> courierStock,
                               Map<BlockPos, Map<Item, Integer>> inflightByLoc,
                               Object parent, int parentEarmark) {
        return decompose(item, count, level, new LedgerSnapshot.Budget(courierStock, inflightByLoc),
            parent, parentEarmark);
    }

    /** Every other overload funnels here. */
    public MoveQueue decompose(Item item, int count, Level level,
                               LedgerSnapshot.Budget budget,
                               Object parent, int parentEarmark) {
        Map<Item, Integer> courierStock = budget.courierStock();
        Map<BlockPos, Map<Item, Integer>> inflightByLoc = budget.inflightByLoc();
        // Stored in a field so planRunFeed and walk can charge claims without passing the budget
        // down; the finally block nulls it even if the walk throws.
        this.batchBudget = budget;
        // Every per-call output is reset so the getters describe only this decomposition.
        colonyAsks.clear();
        orderStageNeeds.clear();
        committedRuns.clear();
        planBlockedByBusyStage = false;
        try {
            return decomposeInner(item, count, level, courierStock, inflightByLoc, parent, parentEarmark);
        } finally {
            batchBudget = null;
        }
    }

    /**
     * Credits on-hand units of the requested item, walks the recipe tree from it, then charges the
     * collected set-staged orders. The courier and in-flight maps are debited in place as stock is
     * planned.
     */
    private MoveQueue decomposeInner(Item item, int count, Level level,
                               Map<Item, Integer> courierStock,
                               Map<BlockPos, Map<Item, Integer>> inflightByLoc,
                               Object parent, int parentEarmark) {
        MoveQueue queue = new MoveQueue();
        // Nothing to plan for a non-positive count or an empty recipe book; this returns before
        // runManagedStages is rebuilt.
        if (count <= 0 || !recipeBom.hasRecipes()) return queue;

        // RUN-driven stages that aren't set-staged are run-managed for this batch.
        runManagedStages.clear();
        for (RigTopology.Stage s : topology.getStages()) {
            // A RUN stage that is also set-staged stays on the order path instead.
            if (s.drive() == RigTopology.Drive.RUN && !topology.isSetStaged(s)) runManagedStages.add(s.machinePos());
        }

        // Pool courier stock and in-flight stock into one remaining-per-item view.
        Map<Item, Integer> courierRemaining = courierStock;
        // Aliases, not copies: the debits below and in walk change the budget's own maps, while
        // remaining is a separate pooled copy.
        Map<BlockPos, Map<Item, Integer>> inflightRemaining = inflightByLoc;
        Map<Item, Integer> remaining = new HashMap<>(courierRemaining);
        inflightRemaining.forEach((loc, items) -> items.forEach(
                (i, n) -> remaining.merge(i, n, Integer::sum)));

        // Output racks of every stage, where finished units of the requested item may already sit.
        Set<BlockPos> outputRacks = new HashSet<>();
        for (RigTopology.Stage s : topology.getStages()) {
            if (s.outputRack() != null) outputRacks.add(s.outputRack());
        }

        // Credit the requested item already on hand (courier plus stage output racks) and the caller's
        // own earmark against the target.
        int sinkInCourier = courierRemaining.getOrDefault(item, 0);
        int sinkAtOutputs = 0;
        for (BlockPos loc : outputRacks) {
            Map<Item, Integer> locItems = inflightRemaining.get(loc);
            if (locItems != null) sinkAtOutputs += locItems.getOrDefault(item, 0);
        }
        int onHandTarget = sinkInCourier + sinkAtOutputs;
        // Worked example: count 10, courier 3, output racks 2, earmark 4 gives onHandTarget 5,
        // credit min(9, 10) = 9, reducedCount 1 and heldCredit 5; the courier drops to 0 and 2
        // units come off the racks. With count 3 and earmark 4, credit is 3 and heldCredit 0, so
        // no stock is touched.
        int credit = Math.min(onHandTarget + parentEarmark, count);
        if (credit > 0) {
            int reducedCount = count - credit;
            int heldCredit = Math.max(0, credit - parentEarmark); // the part drawn from free stock
            // 1) net the credited units out of the pooled view
            remaining.merge(item, -heldCredit, Integer::sum);
            // 2) debit them from the courier first, then from the output racks
            int fromCourier = Math.min(sinkInCourier, heldCredit);
            if (fromCourier > 0) courierRemaining.put(item, sinkInCourier - fromCourier);
            int fromOutputs = heldCredit - fromCourier;
            // Racks are drained in set iteration order; fromOutputs never exceeds the rack total
            // counted above, because heldCredit is at most courier plus rack stock.
            for (BlockPos loc : outputRacks) {
                if (fromOutputs <= 0) break;
                Map<Item, Integer> locItems = inflightRemaining.get(loc);
                if (locItems == null) continue;
                int here = locItems.getOrDefault(item, 0);
                if (here <= 0) continue;
                int took = Math.min(here, fromOutputs);
                locItems.put(item, here - took);
                fromOutputs -= took;
            }
            // The listener receives the full credit, earmarked part included, once per
            // decomposition.
            if (sinkCreditListener != null) {
                sinkCreditListener.onSinkCredit(parent, item, credit);
            }
            LOGGER.debug("[ColonyWorks] DemandDecomposer: SINK {} on-hand ×{} (free {} + own-earmark {}); reducing decomp target {} → {}",
                item, credit, heldCredit, parentEarmark, count, reducedCount);
            // From here on the walk plans only the uncovered remainder.
            count = reducedCount;
            if (count <= 0) {
                LOGGER.debug("[ColonyWorks] DemandDecomposer: nothing to produce — SINK fully covered on hand");
                return queue;
            }
        }

        LOGGER.debug("[ColonyWorks] DemandDecomposer: decompose {} ×{} (courier={}, in-flight={})",
            item, count, courierStock, inflightByLoc);

        Set<Item> recipeWalked = new HashSet<>();
        // Timestamp stamped on every move; 0 when no level is given.
        long nowTick = level != null ? level.getGameTime() : 0L;
        // craft counts planned over the whole recipe tree, given what is already available
        Map<Item, Integer> plannedCrafts = recipeBom.expansionCraftsFor(item, count, remaining);
        // The top call has no consumer stage, so it skips the stock draw and order logic and goes
        // straight to expanding the requested item's recipe; a SOURCE request returns without
        // moves.
        walk(item, count, null, queue, recipeWalked, nowTick, remaining, courierRemaining,
            inflightRemaining, parent, null, 0, plannedCrafts);

        // Charge each accumulated order as a complete set: all inputs or none.
        for (OrderNeed o : orderStageNeeds.values()) {
            // a stage with an active run is skipped and the plan reports it as blocked
            if (activeRunAt.apply(o.stage.machinePos()) != null) {
                // The order's needs stay uncharged, and no ORDER_STAGE moves or committed run are
                // recorded for it.
                planBlockedByBusyStage = true;
                continue;
            }
            // Charges every input of the order in one call, so a set is never partly claimed.
            Map<Item, ClaimLedger.Claim> claims =
                batchBudget.chargeExactSet(o.needs, parent);
            // null when the full set can't be charged
            if (claims == null) {
                StringJoiner shortfall = new StringJoiner(", ");
                for (var e : o.needs.entrySet()) {
                    // Miss is measured against free budget after the refusal, and inputs with
                    // enough free stock aren't listed. Only SOURCE inputs become asks; produced
                    // inputs are left to the production the walk planned.
                    int miss = e.getValue() - batchBudget.free(e.getKey());
                    if (miss > 0) {
                        shortfall.add(e.getKey() + " short " + miss
                            + (recipeBom.isSource(e.getKey()) ? " (asked)" : " (producing)"));
                        if (recipeBom.isSource(e.getKey())) {
                            // SOURCE shortfalls become colony asks
                            colonyAsks.merge(e.getKey(), miss, Integer::sum);
                        }
                    }
                }
                LOGGER.debug("[ColonyWorks]   ! ORDER SET REFUSED {} @ stage[{}]{}: {}",
                    o.output, o.stage.machineBlockId(), o.stage.machinePos().toShortString(), shortfall);
                continue;
            }
            // One ORDER_STAGE move per input, each carrying its own claim from the set and the
            // order's output with that input's per-craft count (1 if none was recorded).
            for (var e : o.needs.entrySet()) {
                queue.enqueue(new MoveQueue.Move(MoveQueue.Kind.ORDER_STAGE, courierFallback,
                    o.stage.inputRack(), e.getKey(), e.getValue(), MoveQueue.Priority.MED,
                    nowTick, 0L, parent, claims.get(e.getKey()))
                    .withProduced(o.output, o.perCraft.getOrDefault(e.getKey(), 1)));
                LOGGER.debug("[ColonyWorks]   + ORDER_STAGE {} ×{}: courier → stage[{}]{} (atomic set)",
                    e.getKey(), e.getValue(), o.stage.machineBlockId(),
                    o.stage.inputRack().toShortString());
            }
            // attempts = sets delivered: the smallest need ÷ per-craft count over the order's inputs, at least 1
            int attempts = -1;
            // Example: needs {A: 8, B: 4} with per-craft {A: 2, B: 1} gives 4 and 4, so 4
            // attempts. If B needed only 3, the mismatch is logged and 3 is used. Needs below one
            // craft give 0, which is raised to 1 below.
            for (var e : o.needs.entrySet()) {
                int att = e.getValue() / Math.max(1, o.perCraft.getOrDefault(e.getKey(), 1));
                if (attempts == -1) { attempts = att; continue; }
                if (attempts != att) {
                    LOGGER.warn("[ColonyWorks] order set attempts mismatch for {} @ stage[{}]: {} vs {} — using min",
                        o.output, o.stage.machineBlockId(), attempts, att);
                    attempts = Math.min(attempts, att);
                }
            }
            committedRuns.add(new CommittedRun(o.stage, o.output,
                Math.max(1, attempts)));
        }
        LOGGER.debug("[ColonyWorks] DemandDecomposer: {} ×{} → {} moves enqueued",
            item, count, queue.size());
        return queue;
    }

    /** partial-carry timeout: none when a craft yields at least one item, else the quiet period. */
    private static long timeoutFor(int count, double yieldPerCraft) {
        // Example: a yield of 0.5 per craft gives the quiet period, while a yield of 1.0 or more
        // gives 0 (no timeout); count doesn't affect the result.
        if (yieldPerCraft >= 1.0) return 0L;
        return PROMISE_QUIET_TICKS;
    }

    /** Splits a move into pieces of at most STAGE_BATCH_CAP items. */
    private static void enqueueBatched(MoveQueue queue, MoveQueue.Move m) {
        // Example: 600 items become pieces of 256, 256 and 88. Every piece keeps the original
        // kind, ends, item, priority, tick, parent, produced info and claim object. A move at or
        // under the cap is enqueued unchanged, timeout included.
        int remaining = m.count();
        if (remaining <= STAGE_BATCH_CAP) { queue.enqueue(m); return; }
        for (int n = remaining; n > 0; n -= Math.min(n, STAGE_BATCH_CAP)) {
            int batch = Math.min(n, STAGE_BATCH_CAP);
            // a nonzero timeout becomes the quiet period in each piece; 0 stays 0
            long timeout = m.partialCarryTimeoutTicks() > 0L ? PROMISE_QUIET_TICKS : 0L;
            queue.enqueue(new MoveQueue.Move(m.kind(), m.from(), m.to(), m.item(), batch, m.priority(),
                m.enqueuedAtTick(), timeout, m.parent(),
                m.producedOutput(), m.producedInputCount(), m.claim()));
        }
    }

    private static String shortPos(BlockPos p) {
        return p == null ? "null" : p.toShortString();
    }

    /** Feeds one run batch of {@code item} into a run-managed stage; returns the amount fed. */
    private int planRunFeed(RigTopology.Stage stage, Item item, int totalNeed, MoveQueue queue, long nowTick,
                            Object parent, Item consumerOutput, int consumerInputCount) {
        // Plans at most one batch per call; the caller subtracts the returned amount and handles
        // the rest itself. A busy stage feeds nothing and flags the plan as blocked.
        if (activeRunAt.apply(stage.machinePos()) != null) {
            planBlockedByBusyStage = true;
            return 0;
        }
        // encased fans take a much larger batch per run
        int cap = "create:encased_fan".equals(stage.machineBlockId()) ? 1536 : 64;
        // Example for a fan: need 2000 gives runSize 1536, and with 300 free on hand it shrinks to
        // 256. With 40 on hand there is no whole stack, so runSize stays 1536 and the feed waits
        // unless the budget can charge all of it. For other machines runSize is at most 64, so the
        // shrink never applies.
        int runSize = Math.min(totalNeed, cap);
        int onHand = batchBudget.free(item);
        // with at least one stack on hand, shrink the run to whole stacks of what's there
        if (onHand < runSize && onHand >= 64) runSize = Math.min(runSize, onHand / 64 * 64);
        // All-or-nothing charge of the full batch; null means the feed waits for a later pass.
        ClaimLedger.Claim feedClaim = batchBudget.chargeExact(item, runSize, parent);
        if (feedClaim == null) {
            LOGGER.debug("[ColonyWorks]   ~ RUN_FEED waiting on full batch: {} ×{} on hand of {} for stage[{}]{}",
                item, onHand, runSize, stage.machineBlockId(), stage.inputRack().toShortString());
            return 0;
        }
        queue.enqueue(new MoveQueue.Move(MoveQueue.Kind.RUN_FEED, courierFallback, stage.inputRack(), item,
            runSize, MoveQueue.Priority.HIGH, nowTick, 0L, parent, feedClaim)
            .withProduced(consumerOutput, consumerInputCount));
        // attempts is the whole crafts the batch covers, e.g. 256 items at 4 per craft gives 64.
        committedRuns.add(new CommittedRun(stage, consumerOutput, runSize / Math.max(1, consumerInputCount)));
        LOGGER.debug("[ColonyWorks]   + RUN_FEED {} ×{}: courier → stage[{}]{}",
            item, runSize, stage.machineBlockId(), stage.inputRack().toShortString());
        return runSize;
    }

    /**
     * Recursive step for one item needed by consumerStage (null at the top). It first covers the
     * need from stock routed to that stage, then records an ask, an order or an upstream move for
     * what is left. Finally it expands the item's recipe once, recursing into each ingredient with
     * the producer stage as the new consumer. remaining, courierRemaining and inflightRemaining
     * are shared across the whole recursion and debited as stock is planned.
     */
    private void walk(Item item, int count, RigTopology.Stage consumerStage,
                      MoveQueue queue, Set<Item> recipeWalked,
                      long nowTick, Map<Item, Integer> remaining,
                      Map<Item, Integer> courierRemaining,
                      Map<BlockPos, Map<Item, Integer>> inflightRemaining,
                      Object parent, Item consumerOutput, int consumerInputCount,
                      Map<Item, Integer> plannedCrafts) {
        if (count <= 0) return;

        if (consumerStage != null) {
            // Without an input rack nothing can be routed here, so the whole branch is dropped,
            // recipe expansion included; markUnresolvedRackWarned decides between a warning and a
            // debug line.
            if (consumerStage.inputRack() == null) {
                if (topology.markUnresolvedRackWarned(consumerStage.machinePos())) {
                    LOGGER.warn("[ColonyWorks] DemandDecomposer: consumer stage [{}]{} has no resolved input rack (topology scan returned input=?); cannot route {} ×{} — skipping branch (further passes at DEBUG until re-scan)",
                        consumerStage.machineBlockId(), shortPos(consumerStage.machinePos()), item, count);
                } else {
                    LOGGER.debug("[ColonyWorks] DemandDecomposer: consumer stage [{}]{} has no resolved input rack; skipping branch for {} ×{}",
                        consumerStage.machineBlockId(), shortPos(consumerStage.machinePos()), item, count);
                }
                return;
            }

            // Run-managed stage: feed a run batch, credit courier stock, then ask the colony for SOURCE leftovers.
            if (runManagedStages.contains(consumerStage.machinePos())) {
                int fed = planRunFeed(consumerStage, item, count, queue, nowTick, parent, consumerOutput,
                    consumerInputCount);
                count -= fed;
                // Courier stock left after the feed is credited by lowering courierRemaining only;
                // no move is enqueued and the pooled remaining map isn't changed.
                int onHand = courierRemaining.getOrDefault(item, 0);
                int credited = Math.min(onHand, count);
                if (credited > 0) { courierRemaining.put(item, onHand - credited); count -= credited; }
                // What is still needed either becomes an ask (SOURCE) or falls through to recipe
                // expansion; the ask, order and move block below excludes run-managed stages.
                if (count <= 0) return;
                // non-SOURCE leftovers fall through to production below
                if (recipeBom.isSource(item)) { // a colony-feedable leaf: just ASK the colony
                    colonyAsks.merge(item, count, Integer::sum);
                    LOGGER.debug("[ColonyWorks]   ? ASK {} ×{} (run-managed leftover — colony delivers)", item, count);
                    return;
                }
            } else {
            // Pooled stock decides whether to draw at all. need caps the draw at what exists, and
            // only taken, not need, is removed from remaining below.
            int avail = remaining.getOrDefault(item, 0);
            if (avail > 0) {
                int need = Math.min(avail, count);
                // Draw on stock already available: first what sits at the consumer, then leftovers
                // elsewhere, then the courier.
                int taken = 0;
                // Stock already in the consumer's input rack is counted with no move.
                int localTaken = takeFromLocation(inflightRemaining, consumerStage.inputRack(), item, need - taken);
                if (localTaken > 0) {
                    taken += localTaken;
                    LOGGER.debug("[ColonyWorks]   * in-flight-at-consumer deduct {} ×{}: already at [{}]{} (no move needed; rig will consume)",
                        item, localTaken, consumerStage.machineBlockId(), consumerStage.inputRack().toShortString());
                }
                if (consumerStage.idiom() == RigTopology.Idiom.BASIN
                    && consumerStage.holdingBlock() != null) {
                    // items already held in the consumer's basin
                    int basinHeld = takeFromLocation(inflightRemaining, consumerStage.holdingBlock(),
                        item, need - taken);
                    if (basinHeld > 0) {
                        if (topology.isModuleDriven()) {
                            // module-driven rigs craft from the basin directly: count the held items as taken
                            taken += basinHeld;
                            LOGGER.debug("[ColonyWorks]   * in-basin-at-consumer deduct {} ×{}: already at [{}]{} (no move needed; rig will craft)",
                                item, basinHeld, consumerStage.machineBlockId(),
                                consumerStage.holdingBlock().toShortString());
                        } else {
                            // otherwise clear the basin's items back to the courier for redelivery
                            MoveQueue.Move clear = new MoveQueue.Move(
                                MoveQueue.Kind.CLEAR_BASIN_TO_COURIER, consumerStage.holdingBlock(),
                                courierFallback, item, basinHeld, MoveQueue.Priority.HIGH,
                                nowTick, 0L, parent,
                                batchBudget.stageClaim(item, basinHeld, parent,
                                    consumerStage.holdingBlock()));
                            queue.enqueue(clear);
                            // basinHeld isn't added to taken; adding it to courierRemaining lets
                            // the courier draw below send the same units back to the input rack of
                            // a consumer that isn't set-staged.
                            courierRemaining.merge(item, basinHeld, Integer::sum);
                            LOGGER.debug("[ColonyWorks]   + CLEAR_BASIN basin partial {} ×{}: [{}]{} → courier{} (will redeliver from courier)",
                                item, basinHeld, consumerStage.machineBlockId(),
                                consumerStage.holdingBlock().toShortString(),
                                courierFallback.toShortString());
                        }
                    }
                }
                // A consumer that isn't set-staged recycles leftovers sitting at other locations.
                if (!topology.isSetStaged(consumerStage)) {
                    // Skips the consumer's own rack and basin, already counted above. Every other
                    // location, output racks included, can give leftovers, taken in map iteration
                    // order until need is met.
                    for (var e : inflightRemaining.entrySet()) {
                        if (taken >= need) break;
                        BlockPos from = e.getKey();
                        if (from.equals(consumerStage.inputRack())) continue;
                        if (consumerStage.idiom() == RigTopology.Idiom.BASIN
                            && from.equals(consumerStage.holdingBlock())) continue;
                        // takeFrom debits the location map, so a later branch won't count the same
                        // units again.
                        int got = takeFrom(e.getValue(), item, need - taken);
                        if (got > 0) {
                            MoveQueue.Move m = new MoveQueue.Move(
                                MoveQueue.Kind.MOVE_STAGE_TO_STAGE, from,
                                consumerStage.inputRack(), item, got,
                                MoveQueue.Priority.LOW, nowTick, 0L, parent,
                                batchBudget.stageClaim(item, got, parent, from))
                                .withProduced(consumerOutput, consumerInputCount);
                            enqueueBatched(queue, m);
                            taken += got;
                            LOGGER.debug("[ColonyWorks]   + MOVE_STAGE→STAGE (recycle leftover) {} ×{}: {} → stage[{}]{}",
                                item, got, from.toShortString(), consumerStage.machineBlockId(),
                                consumerStage.inputRack().toShortString());
                        }
                    }
                }
                if (taken < need && !topology.isSetStaged(consumerStage)) { // set-staged needs go through the order arm
                    // Courier top-up covers what local and recycled stock didn't; a refused charge
                    // leaves taken short, and the rest falls to production or an ask below.
                    int courierAvail = courierRemaining.getOrDefault(item, 0);
                    int fromCourier = Math.min(need - taken, courierAvail);
                    if (fromCourier > 0) {
                        // a single charge against present courier stock
                        ClaimLedger.Claim topUp =
                            batchBudget.chargeExact(item, fromCourier, parent);
                        if (topUp == null) {
                            LOGGER.warn("[ColonyWorks] [CW-B4] Tier-3 refusal for present stock: {} ×{} (budget free {}) — skipping draw",
                                item, fromCourier, batchBudget.free(item));
                        } else {
                            MoveQueue.Move m = new MoveQueue.Move(
                                MoveQueue.Kind.MOVE_SOURCE_TO_INPUT_RACK, courierFallback,
                                consumerStage.inputRack(), item, fromCourier,
                                MoveQueue.Priority.MED, nowTick, 0L, parent, topUp)
                                .withProduced(consumerOutput, consumerInputCount);
                            queue.enqueue(m);
                            taken += fromCourier;
                            LOGGER.debug("[ColonyWorks]   + MOVE_FROM_COURIER_STOCK {} ×{}: courier{} → stage[{}]{} (courier had {})",
                                item, fromCourier, courierFallback.toShortString(),
                                consumerStage.machineBlockId(),
                                consumerStage.inputRack().toShortString(), courierAvail);
                        }
                    }
                }
                // Example: avail 10, count 6, with 2 in the rack and 4 from the courier, gives
                // need 6, taken 6, remaining 4 and count 0, so the walk returns.
                remaining.put(item, avail - taken);
                count -= taken;
                if (count <= 0) return;
            }
            }
        }

        boolean isSource = recipeBom.isSource(item);
        if (consumerStage != null && !runManagedStages.contains(consumerStage.machinePos())) { // run-managed stages take no colony order
            // A SOURCE input reaching a set-staged consumer isn't asked for directly; the order
            // arm asks for its shortfall if the set is refused.
            if (topology.isSetStaged(consumerStage)) {
                // Set-staged consumer: accumulate the need into its (stage, output) order; the order is
                // charged and delivered all-or-nothing after the walk.
                OrderNeed o = orderStageNeeds.computeIfAbsent(
                    new OrderKey(consumerStage.machinePos(), consumerOutput),
                    k -> new OrderNeed(consumerStage, consumerOutput));
                // needs sums every visit for this (stage, output); the full count is charged later
                // even when courier stock covers part of the production below.
                o.needs.merge(item, count, Integer::sum);
                o.perCraft.put(item, consumerInputCount);
                LOGGER.debug("[ColonyWorks]   ~ ORDER need {} ×{} for stage[{}]{} (set-charged by the order arm)",
                    item, count, consumerStage.machineBlockId(),
                    consumerStage.inputRack().toShortString());
                // courier stock not already set aside for other orders covers part of the need
                int ordered = 0;
                for (OrderNeed other : orderStageNeeds.values()) ordered += other.needs.getOrDefault(item, 0);
                // Example: 10 on the courier, earlier orders need 6 of this item and this visit
                // adds 8. So ordered is 14, ordered − count is 6, and fromCourier is min(10 − 6,
                // 8) = 4; only the other 4 go on to production. courierRemaining itself isn't
                // debited here.
                int fromCourier = Math.max(0,
                    Math.min(courierRemaining.getOrDefault(item, 0) - (ordered - count), count));
                count -= fromCourier;
                // Fully covered by unreserved courier stock, so no production is planned.
                if (count <= 0) return;
            } else if (isSource) {
                // SOURCE ingredient: record it as a colony ask
                colonyAsks.merge(item, count, Integer::sum);
                LOGGER.debug("[ColonyWorks]   ? ASK {} ×{} for stage[{}]{} (colony delivers; Tier 3 plans it on arrival)",
                    item, count, consumerStage.machineBlockId(),
                    consumerStage.inputRack().toShortString());
            } else {
                // Not SOURCE and not set-staged: pull the whole remaining count from the upstream
                // producer's output rack, then still expand the recipe below so the upstream stage
                // is planned to make it.
                RecipeBom.RecipeNode upstream = recipeBom.recipeFor(item);
                if (upstream != null) {
                    // stageForNode doesn't spread saw and compacting recipes the way
                    // pickProducerStage does, so for those machines it can name a different stage
                    // than the one expansion picks.
                    RigTopology.Stage upstreamStage = stageForNode(upstream);
                    if (upstreamStage != null && upstreamStage.outputRack() != null) {
                        long timeout = timeoutFor(count, upstream.yieldPerCraft());
                        MoveQueue.Move m = new MoveQueue.Move(
                            MoveQueue.Kind.MOVE_STAGE_TO_STAGE,
                            upstreamStage.outputRack(),
                            consumerStage.inputRack(),
                            item, count, MoveQueue.Priority.LOW, nowTick, timeout, parent,
                            batchBudget.stageClaim(item, count, parent,
                                upstreamStage.outputRack()))
                            .withProduced(consumerOutput, consumerInputCount);
                        // Split into pieces of at most STAGE_BATCH_CAP, keeping the yield-based
                        // timeout.
                        enqueueBatched(queue, m);
                        LOGGER.debug("[ColonyWorks]   + MOVE_STAGE→STAGE {} ×{} (≤{}/batch): [{}]{} → [{}]{} (yield={}, timeout={}t)",
                            item, count, STAGE_BATCH_CAP,
                            upstreamStage.machineBlockId(), upstreamStage.outputRack().toShortString(),
                            consumerStage.machineBlockId(), consumerStage.inputRack().toShortString(),
                            upstream.yieldPerCraft(), timeout);
                    } else if (upstreamStage != null) {
                        // Without an output rack no move is queued; the recipe is still expanded
                        // below.
                        if (topology.markUnresolvedRackWarned(upstreamStage.machinePos())) {
                            LOGGER.warn("[ColonyWorks] DemandDecomposer: upstream stage [{}]{} for {} has no resolved output rack — skipping stage→stage recycle, falling back to production (further passes at DEBUG until re-scan)",
                                upstreamStage.machineBlockId(), shortPos(upstreamStage.machinePos()), item);
                        } else {
                            LOGGER.debug("[ColonyWorks] DemandDecomposer: upstream stage [{}]{} for {} has no resolved output rack; falling back to production",
                                upstreamStage.machineBlockId(), shortPos(upstreamStage.machinePos()), item);
                        }
                    }
                }
            }
        }

        // SOURCE items are never expanded; the colony delivers them.
        if (isSource) return;

        // Expand each produced item's recipe only once per decomposition.
        if (!recipeWalked.add(item)) return;

        // A second visit to the same item from another branch still drew stock and queued moves
        // above. It relies on the first visit's craft count, which takes the tree-wide plan into
        // account.
        RecipeBom.RecipeNode node = recipeBom.recipeFor(item);
        // No recipe and not SOURCE: only the top-level request is warned about, and deeper misses
        // end quietly.
        if (node == null) {
            if (consumerStage == null) {
                LOGGER.warn("[ColonyWorks] DemandDecomposer: top-level SINK {} has no recipe and isn't a SOURCE — request unfulfillable", item);
            }
            return;
        }

        RigTopology.Stage producerStage = pickProducerStage(node, item);
        if (producerStage == null) {
            LOGGER.warn("[ColonyWorks] DemandDecomposer: BoM names machine {} for {} but no stage in topology",
                node.machineBlockId(), item);
            return;
        }

        // crafts: the larger of the local need and the tree-wide planned count
        int localCrafts = ProductionMath.craftsNeeded(count, node.yieldPerCraft());
        Integer treeCrafts = plannedCrafts.get(item);
        // Example: if the local need works out to 3 crafts but the tree-wide plan says 5, then 5
        // crafts are planned, covering uses from branches visited later.
        int crafts = treeCrafts == null ? localCrafts : Math.max(localCrafts, treeCrafts);
        LOGGER.debug("[ColonyWorks]   walk {} ×{} via [{}] (yield={}, crafts={} [local={}, tree={}]), ingredients={}",
            item, count, node.machineBlockId(), node.yieldPerCraft(), crafts, localCrafts, treeCrafts, node.ingredients());

        // tell the listener which stage will produce this item
        if (productionListener != null && parent != null) {
            productionListener.onProductionPlanned(parent, item, producerStage.machinePos());
        }

        for (RecipeBom.RecipeNode.IngredientSlot slot : node.ingredients()) {
            // Example: 2 per craft over 5 crafts asks the ingredient walk for 10, with 2 passed on
            // as the consumer's per-craft input count.
            int ingredientCount = slot.count() * crafts;
            walk(slot.item(), ingredientCount, producerStage, queue, recipeWalked, nowTick,
                remaining, courierRemaining, inflightRemaining, parent, item, slot.count(),
                plannedCrafts);
        }
    }

    /** taught bay wins; saws and compacting presses spread across their stages by item id;
     *  otherwise the stage for (machine, recipeType). */
    private RigTopology.Stage pickProducerStage(RecipeBom.RecipeNode node, Item item) {
        // A taught bay is used only when the topology has a stage at that position; otherwise
        // selection falls through.
        if (node.taughtBay() != null) {
            RigTopology.Stage bay = topology.stageAt(node.taughtBay());
            if (bay != null) return bay;
        }
        if ("create:mechanical_saw".equals(node.machineBlockId())) {
            return spreadAcrossStages(node, item);
        }
        if ("create:mechanical_press".equals(node.machineBlockId())
            && "create:compacting".equals(node.recipeTypeId())) {
            return spreadAcrossStages(node, item);
        }
        return topology.stageFor(node.machineBlockId(), node.recipeTypeId());
    }

    /** taught bay if present, else the stage for (machine, recipeType). */
    private RigTopology.Stage stageForNode(RecipeBom.RecipeNode node) {
        if (node.taughtBay() != null) {
            RigTopology.Stage bay = topology.stageAt(node.taughtBay());
            if (bay != null) return bay;
        }
        return topology.stageFor(node.machineBlockId(), node.recipeTypeId());
    }

    /** decrement {@code item} from one location's map by up to {@code want}; returns the amount taken. */
    private static int takeFrom(Map<Item, Integer> locItems, Item item, int want) {
        // Drained entries are removed rather than left at 0; a null map or a non-positive want
        // takes nothing.
        if (locItems == null || want <= 0) return 0;
        int have = locItems.getOrDefault(item, 0);
        if (have <= 0) return 0;
        int got = Math.min(have, want);
        int left = have - got;
        if (left > 0) locItems.put(item, left); else locItems.remove(item);
        return got;
    }

    private static int takeFromLocation(Map<BlockPos, Map<Item, Integer>> byLoc, BlockPos loc, Item item, int want) {
        // A null location takes nothing.
        if (loc == null || want <= 0) return 0;
        return takeFrom(byLoc.get(loc), item, want);
    }

    /**
     * Picks one of the matching stages by the item's registry id, so the same item keeps going to
     * the same stage while the list is unchanged. Example: id 37 over 3 stages gives 37 mod 3 = 1,
     * the second stage; floorMod keeps the index in range even for a negative id. No matching
     * stage gives null.
     */
    private RigTopology.Stage spreadAcrossStages(RecipeBom.RecipeNode node, Item item) {
        List<RigTopology.Stage> stages = topology.stagesFor(node.machineBlockId(), node.recipeTypeId());
        if (stages.isEmpty()) return null;
        int idx = Math.floorMod(BuiltInRegistries.ITEM.getId(item), stages.size());
        return stages.get(idx);
    }
}
