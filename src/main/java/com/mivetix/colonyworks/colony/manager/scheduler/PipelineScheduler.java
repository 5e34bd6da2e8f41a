package com.mivetix.colonyworks.colony.manager.scheduler;

import com.mivetix.colonyworks.colony.ledger.ClaimLedger;
import com.mivetix.colonyworks.colony.manager.CarryTask;
import com.mivetix.colonyworks.colony.manager.demand.MoveQueue;
import com.mivetix.colonyworks.colony.manager.recipe.RecipeBom;
import com.mivetix.colonyworks.colony.manager.run.Run;
import com.mivetix.colonyworks.colony.manager.topology.RigTopology;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.requestsystem.token.IToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The production hut's carry scheduler. It turns the hut's {@link MoveQueue} moves into
 * {@link CarryTask}s for the carry worker (HIGH before MED before LOW), fills idle turns with the
 * {@link SendBlockStager}'s staging carries, and tracks every carry it hands out until it lands or
 * aborts. It is the one caller of the {@link ClaimLedger} pick/drop/abort transitions, and it keeps
 * the promise timers of waiting moves and the outputs expected from fed stages, which keep a
 * parent's plan alive while work is still owed.
 */
public final class PipelineScheduler {

    private static final Logger LOGGER = LoggerFactory.getLogger(PipelineScheduler.class);

    /**
     * Quiet period of a promise: a queued move whose source has not grown for this long is no
     * longer live. Same value as the DemandDecomposer's partial-carry quiet period.
     */
    private static final long PROMISE_QUIET_TICKS = 600L;
    /** A fed stage whose expected output has not grown for this long is no longer expected to produce. */
    private static final long EXPECTATION_QUIET_TICKS = 600L;

    private final RigTopology topology;
    private final RecipeBom recipeBom;
    private final MoveQueue queue;
    /** True while the hut has no pending production; only then are send-block partials flushed. */
    private final BooleanSupplier idle;

    /** Until setRunHost is called, no stage has a Run. */
    private Function<BlockPos, Run> runHost = p -> null;
    /** Wired by the hut right after construction, before any carry is handed out. */
    private ClaimLedger claimLedger;
    private SendBlockStager stager = new SendBlockStager(StagingHost.NONE);

    /** One carry handed out and not yet landed or aborted. */
    private static final class InFlight {
        final CarryTask task;
        /** The move the task was cut from; null for run drains and staging carries. */
        @Nullable final MoveQueue.Move move;
        @Nullable final Object parent;
        final long issuedTick;
        int picked;

        InFlight(CarryTask task, @Nullable MoveQueue.Move move, @Nullable Object parent, long now) {
            this.task = task;
            this.move = move;
            this.parent = parent;
            this.issuedTick = now;
        }
    }

    /** A queued move waiting for its source: the last tick its source grew, and what it held then. */
    private static final class PromiseTimer {
        long lastProgressTick;
        int lastAvailable;

        PromiseTimer(long lastProgressTick, int lastAvailable) {
            this.lastProgressTick = lastProgressTick;
            this.lastAvailable = lastAvailable;
        }
    }

    /** Output a fed stage owes a parent, watched at the stage's output rack. */
    private static final class Expectation {
        final Object parent;
        final Item item;
        final BlockPos outputRack;
        long lastCount;
        long expiresAt;

        Expectation(Object parent, Item item, BlockPos outputRack, long lastCount, long expiresAt) {
            this.parent = parent;
            this.item = item;
            this.outputRack = outputRack;
            this.lastCount = lastCount;
            this.expiresAt = expiresAt;
        }
    }

    private final List<InFlight> inFlight = new ArrayList<>();
    private final Map<MoveQueue.Move, PromiseTimer> promiseTimers = new LinkedHashMap<>();
    private final List<Expectation> expectations = new ArrayList<>();

    public PipelineScheduler(RigTopology topology, RecipeBom recipeBom, MoveQueue queue, BooleanSupplier idle) {
        this.topology = topology;
        this.recipeBom = recipeBom;
        this.queue = queue;
        this.idle = idle;
    }

    /** Wires the live Run lookup per stage machine position (read only). */
    public void setRunHost(Function<BlockPos, Run> runHost) {
        this.runHost = runHost;
    }

    /** Wires the claim ledger the hut shares with its materials ledger. */
    public void setClaimLedger(ClaimLedger claimLedger) {
        this.claimLedger = claimLedger;
    }

    /** Rebuilds the send-block stager around {@code host}. */
    public void setStagingHost(StagingHost host) {
        this.stager = new SendBlockStager(host);
    }

    // ---------------------------------------------------------------------------------------------
    // Scheduling

    /**
     * The next carry for the worker: the first queued move (HIGH, then MED, then LOW, oldest first)
     * whose source can give something now; else a send-block top-up; else, while the hut is idle, a
     * send-block flush. Moves that cannot run yet stay queued under their promise timers.
     */
    public Optional<CarryTask> scheduleNextTask(Level level) {
        final long now = level.getGameTime();
        // Drain the queue in poll order and put back all but the chosen move in that same order,
        // so FIFO within a priority survives the pass (MoveQueue can only remove by polling).
        final List<MoveQueue.Move> moves = new ArrayList<>(queue.size());
        for (Optional<MoveQueue.Move> m = queue.poll(); m.isPresent(); m = queue.poll()) {
            moves.add(m.get());
        }

        CarryTask chosen = null;
        MoveQueue.Move chosenMove = null;
        final List<MoveQueue.Move> keep = new ArrayList<>(moves.size());
        for (MoveQueue.Move m : moves) {
            if (chosen != null) {
                keep.add(m);
                continue;
            }
            if (!claimOpen(m.claim())) {
                // A released or discharged claim no longer authorises the movement (its parent was
                // finished or purged while the move sat here).
                promiseTimers.remove(m);
                continue;
            }
            if (m.kind() == MoveQueue.Kind.RUN_FEED && stageRunAt(m.to()) == null) {
                // The feed's Run is gone, so beginRunFeed would refuse the batch at the machine:
                // drop the move and free its stock instead of walking it there.
                LOGGER.debug("[ColonyWorks] PipelineScheduler dropped RUN_FEED {} ×{} → {}: no Run at the stage",
                        m.item(), m.count(), m.to().toShortString());
                claimLedger.onAbort(m.claim(), false);
                promiseTimers.remove(m);
                continue;
            }
            final CarryTask task = taskFor(level, m, now);
            if (task == null) {
                keep.add(m);
                continue;
            }
            chosen = task;
            chosenMove = m;
        }
        for (MoveQueue.Move m : keep) {
            queue.enqueue(m);
        }
        if (chosen != null) {
            promiseTimers.remove(chosenMove);
            inFlight.add(new InFlight(chosen, chosenMove, chosenMove.parent(), now));
            LOGGER.debug("[ColonyWorks] PipelineScheduler issued {} {} ×{}: {} → {} (move {} ×{}, prio {})",
                    chosen.kind(), chosen.item(), chosen.maxCount(), chosen.from().toShortString(),
                    chosen.to().toShortString(), chosenMove.kind(), chosenMove.count(), chosenMove.priority());
            return Optional.of(chosen);
        }

        // A sink a fed stage owes sits at its output rack: drain it to a courier rack (a stage with
        // a live Run is drained by its Run instead).
        for (Expectation e : expectations) {
            final int n = countInRack(level, e.outputRack, e.item);
            if (n <= 0 || !recipeBom.getDeclaredSinks().contains(e.item)) continue;
            final boolean runDrained = topology.getStages().stream()
                    .anyMatch(s -> e.outputRack.equals(s.outputRack()) && runHost.apply(s.machinePos()) != null);
            final ItemStack stack = new ItemStack(e.item, n);
            final BlockPos to = stager.redirectDrainDest(level, e.item, stack, true)
                    .orElseGet(() -> pickCourierWithSpace(level, topology.getCourierRacks(), stack));
            if (runDrained || to == null) continue;
            final CarryTask drain = new CarryTask(e.outputRack, to, e.item, n, CarryTask.Kind.DRAIN_OUTPUT);
            inFlight.add(new InFlight(drain, null, e.parent, now));
            return Optional.of(drain);
        }

        // Nothing in the queue can move now: the worker's turn goes to staging, as the stock-serve
        // huts do it (a due top-up first, then a flush).
        Optional<CarryTask> staging = stager.nextTopUp(level);
        // Flushing hands send-block partials back to the racks; while production is pending more
        // of that output may still arrive, so it waits for the idle gate.
        if (staging.isEmpty() && idle.getAsBoolean()) {
            staging = stager.nextFlush(level);
        }
        staging.ifPresent(t -> inFlight.add(new InFlight(t, null, null, now)));
        return staging;
    }

    /**
     * The carry for {@code m} now, or null while it must wait. Also records the move's promise
     * progress.
     */
    @Nullable
    private CarryTask taskFor(Level level, MoveQueue.Move m, long now) {
        final CarryTask.Kind kind = taskKind(m.kind());
        BlockPos from = m.from();
        int available;
        if (m.kind().drawsCourierPool()) {
            // Courier-pool moves are planned from the first courier rack, but their claim is on
            // the pooled stock of all courier racks: pick the rack that holds the most.
            from = richestCourierRack(level, m.from(), m.item(), m.count());
            available = kind == CarryTask.Kind.FEED_RUN
                    // The driver tops a run batch up from the other courier racks.
                    ? courierPoolCount(level, m.item())
                    : countInRack(level, from, m.item());
        } else {
            available = countInRack(level, from, m.item());
        }
        final PromiseTimer timer = observePromise(m, available, now);
        if (available <= 0) return null;

        int count = Math.min(available, m.count());
        if (count < m.count()) {
            // A run batch is fed all or nothing.
            if (kind == CarryTask.Kind.FEED_RUN) return null;
            // A fractional-yield source gets its quiet period to fill up before a part is carried;
            // a zero timeout carries what is there at once.
            if (m.partialCarryTimeoutTicks() > 0L && now - timer.lastProgressTick < m.partialCarryTimeoutTicks()) {
                return null;
            }
        }
        if (kind == CarryTask.Kind.FEED_RUN) {
            // The Run must still be taking batches: a RUNNING (previous batch) stage waits.
            final Run run = stageRunAt(m.to());
            if (run == null || run.state() != Run.State.FEEDING) return null;
            count = m.count();
        }
        BlockPos to = m.to();
        if (m.kind() == MoveQueue.Kind.DRAIN_OUTPUT_TO_COURIER) {
            // A sink drain goes straight into an accumulating send block when it has room.
            to = stager.redirectDrainDest(level, m.item(), new ItemStack(m.item(), count),
                    recipeBom.getDeclaredSinks().contains(m.item())).orElse(to);
        }
        return new CarryTask(from, to, m.item(), count, kind);
    }

    private static CarryTask.Kind taskKind(MoveQueue.Kind kind) {
        return switch (kind) {
            case MOVE_SOURCE_TO_INPUT_RACK, ORDER_STAGE -> CarryTask.Kind.FEED_INPUT;
            case MOVE_STAGE_TO_STAGE -> CarryTask.Kind.MOVE_INTERMEDIATE;
            case DRAIN_OUTPUT_TO_COURIER, CLEAR_BASIN_TO_COURIER -> CarryTask.Kind.DRAIN_OUTPUT;
            case RUN_FEED -> CarryTask.Kind.FEED_RUN;
        };
    }

    /** Updates the move's timer: growth of its source counts as progress. */
    private PromiseTimer observePromise(MoveQueue.Move m, int available, long now) {
        // A move seen for the first time starts its window at its enqueue tick.
        final PromiseTimer timer = promiseTimers.computeIfAbsent(m,
                k -> new PromiseTimer(k.enqueuedAtTick(), available));
        if (available > timer.lastAvailable) {
            timer.lastProgressTick = now;
        }
        timer.lastAvailable = available;
        return timer;
    }

    /** {@code preferred} when it holds all {@code want}, else the courier rack holding the most. */
    private BlockPos richestCourierRack(Level level, BlockPos preferred, Item item, int want) {
        BlockPos best = preferred;
        int bestCount = countInRack(level, preferred, item);
        if (bestCount >= want) return preferred;
        for (BlockPos rack : topology.getCourierRacks()) {
            final int n = countInRack(level, rack, item);
            if (n > bestCount) {
                best = rack;
                bestCount = n;
            }
        }
        return best;
    }

    private int courierPoolCount(Level level, Item item) {
        int total = 0;
        for (BlockPos rack : topology.getCourierRacks()) {
            total += countInRack(level, rack, item);
        }
        return total;
    }

    /** The live Run of the stage fed through {@code inputRack}, else null. */
    @Nullable
    private Run stageRunAt(BlockPos inputRack) {
        final RigTopology.Stage stage = stageByInput(inputRack);
        return stage == null ? null : runHost.apply(stage.machinePos());
    }

    @Nullable
    private RigTopology.Stage stageByInput(BlockPos inputRack) {
        for (RigTopology.Stage stage : topology.getStages()) {
            if (inputRack.equals(stage.inputRack())) return stage;
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------------
    // Carry callbacks (from the worker's CarryDriver through ProductionCarryContext)

    /** A run-drain carry the hut handed out itself: tracked in flight for its Run's parent. */
    public void registerDrain(CarryTask task, @Nullable Object parent, long gameTime) {
        inFlight.add(new InFlight(task, null, parent, gameTime));
    }

    /**
     * Items left a rack for a carry. Nothing to record here: the claim moves in
     * {@link #notePicked}, and racks are re-read each time they are planned from.
     */
    public void noteRackPick(Level level, BlockPos from, Item item, int count) {
    }

    /** The worker took {@code picked} for {@code task}: the move's claim is now carried. */
    public void notePicked(CarryTask task, int picked) {
        final InFlight f = find(task);
        if (f == null) return;
        f.picked += picked;
        if (f.move != null) {
            claimLedger.onPick(f.move.claim(), picked);
        }
    }

    /**
     * {@code task} landed: its claim is discharged by what was picked, the part of the move left
     * behind goes back to the queue, and a feed leaves an expectation on its stage's output.
     */
    public void noteTaskComplete(Level level, CarryTask task) {
        final InFlight f = find(task);
        if (f == null) return;
        inFlight.remove(f);
        final MoveQueue.Move m = f.move;
        if (m == null) return;
        final long now = level.getGameTime();
        claimLedger.onDrop(m.claim(), f.picked);
        final int left = m.count() - f.picked;
        if (left > 0 && m.kind() != MoveQueue.Kind.RUN_FEED && claimOpen(m.claim())) {
            // The rest stays promised under the same claim; the landed part counts as progress.
            final MoveQueue.Move rest = new MoveQueue.Move(m.kind(), m.from(), m.to(), m.item(), left,
                    m.priority(), m.enqueuedAtTick(), m.partialCarryTimeoutTicks(), m.parent(),
                    m.producedOutput(), m.producedInputCount(), m.claim());
            queue.enqueue(rest);
            promiseTimers.put(rest, new PromiseTimer(now, 0));
        }
        if (task.kind() != CarryTask.Kind.DRAIN_OUTPUT && m.producedOutput() != null && m.parent() != null) {
            expect(level, m.parent(), m.producedOutput(), task.to(), now);
        }
    }

    /** A stage fed at {@code inputRack} owes {@code output}: watch its output rack. */
    private void expect(Level level, Object parent, Item output, BlockPos inputRack, long now) {
        final RigTopology.Stage stage = stageByInput(inputRack);
        if (stage == null || stage.outputRack() == null) return;
        for (Expectation e : expectations) {
            if (e.parent.equals(parent) && e.item == output && e.outputRack.equals(stage.outputRack())) {
                e.expiresAt = now + EXPECTATION_QUIET_TICKS;
                return;
            }
        }
        expectations.add(new Expectation(parent, output, stage.outputRack(),
                countInRack(level, stage.outputRack(), output), now + EXPECTATION_QUIET_TICKS));
    }

    /** A deposit may complete a staged chain order: the stager tells the delivery router. */
    public void notifyChainDeposit(Level level, CarryTask task, @Nullable IColony colony) {
        stager.onCarryComplete(level, task, colony);
    }

    /**
     * {@code task} was given up. A retryable move goes back to the queue with its claim re-opened;
     * otherwise its claim is released.
     */
    public void noteTaskAborted(CarryTask task, boolean retryable) {
        final InFlight f = find(task);
        if (f == null) return;
        // Any aborted run feed tears its Run down (ProductionCarryContext), so there is nothing left to
        // retry it into.
        abort(f, retryable && (f.move == null || f.move.kind() != MoveQueue.Kind.RUN_FEED));
    }

    /** Ends an in-flight carry unlanded: re-queues its move under a re-opened claim, or releases it. */
    private void abort(InFlight f, boolean requeue) {
        inFlight.remove(f);
        final MoveQueue.Move m = f.move;
        if (m == null) return;
        // A claim already closed (parent finished meanwhile) must not bring its move back.
        final boolean again = requeue && claimOpen(m.claim());
        claimLedger.onAbort(m.claim(), again);
        if (again) {
            queue.enqueue(m);
        }
        LOGGER.debug("[ColonyWorks] PipelineScheduler carry aborted {} {} ×{} → {} ({})",
                m.kind(), m.item(), m.count(), m.to().toShortString(), again ? "re-queued" : "released");
    }

    private static boolean claimOpen(ClaimLedger.Claim claim) {
        return claim.state() == ClaimLedger.State.PLANNED || claim.state() == ClaimLedger.State.CARRIED;
    }

    /** The in-flight entry of {@code task}; the worker hands back the very task it was given. */
    @Nullable
    private InFlight find(CarryTask task) {
        for (InFlight f : inFlight) {
            if (f.task == task) return f;
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------------
    // Hut tick and plan-liveness queries

    /** Ages the expected outputs: each stays live while its output rack keeps growing. */
    public void observeExpectations(Level level) {
        final long now = level.getGameTime();
        for (Iterator<Expectation> it = expectations.iterator(); it.hasNext(); ) {
            final Expectation e = it.next();
            final long count = countInRack(level, e.outputRack, e.item);
            if (count > e.lastCount) {
                e.expiresAt = now + EXPECTATION_QUIET_TICKS;
            }
            // A drained rack lowers the mark, so the next output counts as growth again.
            e.lastCount = count;
            if (now >= e.expiresAt) {
                it.remove();
            }
        }
    }

    /** True while any carry is out. */
    public boolean hasInFlightCarries() {
        return !inFlight.isEmpty();
    }

    /** True while a carry cut from a {@code kind} move is headed to {@code to}. */
    public boolean hasInFlightCarryTo(BlockPos to, MoveQueue.Kind kind) {
        for (InFlight f : inFlight) {
            if (f.move != null && f.move.kind() == kind && to.equals(f.task.to())) return true;
        }
        return false;
    }

    /** True while a carry for {@code parent} is out. */
    public boolean hasInFlightCarryFor(IToken<?> parent) {
        for (InFlight f : inFlight) {
            if (Objects.equals(f.parent, parent)) return true;
        }
        return false;
    }

    /**
     * True if a move of {@code parent} in {@code moves} can run now, or its source grew within its
     * promise window.
     */
    public boolean hasLiveQueuedMoveFor(MoveQueue moves, IToken<?> parent, Level level) {
        final long now = level.getGameTime();
        for (MoveQueue.Move m : moves.snapshot()) {
            if (!Objects.equals(m.parent(), parent)) continue;
            if (taskFor(level, m, now) != null) return true;
            final PromiseTimer timer = promiseTimers.get(m);
            final long window = Math.max(m.partialCarryTimeoutTicks(), PROMISE_QUIET_TICKS);
            if (timer != null && now - timer.lastProgressTick < window) return true;
        }
        return false;
    }

    /** True while a stage fed for {@code parent} is still expected to produce at {@code now}. */
    public boolean hasLiveExpectationFor(IToken<?> parent, long now) {
        for (Expectation e : expectations) {
            if (e.parent.equals(parent) && now < e.expiresAt) return true;
        }
        return false;
    }

    /** Drops the promise timers of {@code parent}'s moves. */
    public void clearPromiseTimersFor(IToken<?> parent) {
        promiseTimers.keySet().removeIf(m -> Objects.equals(m.parent(), parent));
    }

    /** Drops every promise timer. */
    public void clearPromiseTimers() {
        promiseTimers.clear();
    }

    // ---------------------------------------------------------------------------------------------
    // Debug views

    /** Each timed move with the tick its source last grew. */
    public Map<MoveQueue.Move, Long> promiseTimerSnapshot() {
        final Map<MoveQueue.Move, Long> out = new LinkedHashMap<>();
        promiseTimers.forEach((m, t) -> out.put(m, t.lastProgressTick));
        return out;
    }

    public List<String> inFlightCarrySnapshot() {
        final List<String> out = new ArrayList<>(inFlight.size());
        for (InFlight f : inFlight) {
            out.add(f.task.kind() + " " + itemId(f.task.item()) + " ×" + f.task.maxCount()
                    + " " + f.task.from().toShortString() + " -> " + f.task.to().toShortString()
                    + " picked=" + f.picked
                    + " move=" + (f.move == null ? "-" : f.move.kind())
                    + " parent=" + f.parent + " since=" + f.issuedTick);
        }
        return out;
    }

    public List<String> expectationSnapshot() {
        final List<String> out = new ArrayList<>(expectations.size());
        for (Expectation e : expectations) {
            out.add(itemId(e.item) + " at " + e.outputRack.toShortString() + " seen=" + e.lastCount
                    + " expires=" + e.expiresAt + " parent=" + e.parent);
        }
        return out;
    }

    private static String itemId(Item item) {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(item));
    }

    // ---------------------------------------------------------------------------------------------
    // Rack helpers (shared with SendBlockStager)

    /**
     * The block's unsided item handler, or null. Unsided like the carry worker's own pick and drop,
     * so a check made here matches what the worker can do.
     */
    @Nullable
    public static IItemHandler handlerAt(Level level, BlockPos pos) {
        return level.getCapability(Capabilities.ItemHandler.BLOCK, pos, (Direction) null);
    }

    /**
     * How many of {@code probe}'s item {@code handler} can still take: an empty slot that accepts it
     * adds its limit, a slot holding the same item and components adds its free space, each capped
     * at the max stack size. Same rule as the carry worker's drop check.
     */
    public static int freeCapacityFor(IItemHandler handler, ItemStack probe) {
        int capacity = 0;
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            final ItemStack inSlot = handler.getStackInSlot(slot);
            final int slotLimit = Math.min(handler.getSlotLimit(slot), probe.getMaxStackSize());
            if (inSlot.isEmpty()) {
                if (handler.isItemValid(slot, probe)) capacity += slotLimit;
            } else if (ItemStack.isSameItemSameComponents(inSlot, probe)) {
                capacity += Math.max(0, slotLimit - inSlot.getCount());
            }
        }
        return capacity;
    }

    /** How many of {@code item} the block at {@code pos} holds over all slots; 0 without a handler. */
    public static int countInRack(Level level, BlockPos pos, Item item) {
        final IItemHandler handler = handlerAt(level, pos);
        if (handler == null) return 0;
        int total = 0;
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            final ItemStack inSlot = handler.getStackInSlot(slot);
            if (!inSlot.isEmpty() && inSlot.getItem() == item) total += inSlot.getCount();
        }
        return total;
    }

    /**
     * The first rack that takes all of {@code stack}, else the first with any room for it, else
     * null.
     */
    @Nullable
    public static BlockPos pickCourierWithSpace(Level level, List<BlockPos> racks, ItemStack stack) {
        BlockPos partial = null;
        for (BlockPos rack : racks) {
            final IItemHandler handler = handlerAt(level, rack);
            if (handler == null) continue;
            final int free = freeCapacityFor(handler, stack);
            if (free >= stack.getCount()) return rack;
            if (free > 0 && partial == null) partial = rack;
        }
        return partial;
    }
}
