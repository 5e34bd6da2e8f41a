package com.mivetix.colonyworks.colony.manager.demand;

import com.mivetix.colonyworks.colony.ledger.ClaimLedger;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;

/**
 * Per-building queue of work units: input-staging trips, intermediate-stage
 * advances, and downstream output drains. Priority split lets high-priority
 * items jump the queue.
 *
 * <p>The queue is plain data — no MC API calls — so it's testable in isolation.
 */
public final class MoveQueue {

    /** Move priority. HIGH preempts MED preempts LOW. */
    public enum Priority { HIGH, MED, LOW }

    /** Which claim pool a move's claim must be drawn from: the courier pool or the stage pool. */
    public enum Kind {
        /** Source → an input rack; draws from the courier pool. */
        MOVE_SOURCE_TO_INPUT_RACK(true),
        /** Stage-to-stage move; draws from the stage pool. */
        MOVE_STAGE_TO_STAGE(false),
        /** Stage output drain; draws from the stage pool. */
        DRAIN_OUTPUT_TO_COURIER(false),
        /** Basin clearing; draws from the stage pool. */
        CLEAR_BASIN_TO_COURIER(false),
        /** One feed tick of a running machine; draws from the courier pool. */
        RUN_FEED(true),
        /** Order intent for a stage; draws from the courier pool. */
        ORDER_STAGE(true);

        /**
         * Fixed per kind. The Move constructor checks each claim against it.
         */
        private final boolean drawsCourierPool;
        Kind(boolean drawsCourierPool) { this.drawsCourierPool = drawsCourierPool; }
        /** True if this move's claim must draw from the courier pool. */
        public boolean drawsCourierPool() { return drawsCourierPool; }
    }

    /**
     * A queued move request.
     *
     * @param from                    source position.
     * @param to                      destination position.
     * @param priority                urgency tier — HIGH preempts MED preempts LOW.
     * @param enqueuedAtTick          server game-time when the move was queued.
     * @param partialCarryTimeoutTicks timeout for a partially carried move.
     * @param parent                  back-reference for cleanup — typically a
     *                                transient state object. May be {@code null}.
     * @param producedOutput          RUN_FEED only: the machine's output item.
     *                                Null for all other kinds.
     * @param producedInputCount      RUN_FEED only: inputs consumed per cycle.
     * @param claim                   capacity reservation held by the move. Its pool must
     *                                match {@link Kind#drawsCourierPool} (ctor guard).
     */
    public record Move(
            Kind kind,
            BlockPos from,
            BlockPos to,
            Item item,
            int count,
            Priority priority,
            long enqueuedAtTick,
            long partialCarryTimeoutTicks,
            Object parent,
            Item producedOutput,
            int producedInputCount,
            ClaimLedger.Claim claim) {
        /** Guards the kind↔pool invariant so a mis-built Move can't claim the wrong pool's capacity. */
        public Move {
            // A null claim is rejected as well, so every Move holds a claim whose pool matches its
            // kind.
            if (claim == null || claim.courierPool() != kind.drawsCourierPool()) {
                throw new IllegalArgumentException(kind + " requires a "
                        + (kind.drawsCourierPool() ? "courier" : "stage") + "-pool Claim");
            }
        }
        /** Non-RUN_FEED moves carry no machine snapshot. */
        public Move(Kind kind, BlockPos from, BlockPos to, Item item, int count,
                    Priority priority, long enqueuedAtTick, long partialCarryTimeoutTicks, Object parent,
                    ClaimLedger.Claim claim) {
            // Fills producedOutput with null and producedInputCount with 0. The
            // compact-constructor guard still runs.
            this(kind, from, to, item, count, priority, enqueuedAtTick, partialCarryTimeoutTicks, parent,
                    null, 0, claim);
        }

        /** Returns a copy carrying a RUN_FEED machine snapshot + its held claim. */
        public Move withProduced(Item output, int inputCount) {
            // Keeps the same claim and all other fields; the pool guard runs again on the copy.
            return new Move(kind, from, to, item, count, priority, enqueuedAtTick, partialCarryTimeoutTicks,
                    parent, output, inputCount, claim);
        }
    }

    /**
     * Kept in insertion order; poll relies on this for FIFO within a priority.
     */
    private final List<Move> moves = new ArrayList<>();

    /** Append a move to the queue. Dedup is the caller's responsibility. */
    public void enqueue(Move m) {
        // The move is appended with no duplicate check.
        moves.add(m);
    }

    /**
     * Pop the highest-priority move (HIGH beats MED beats LOW). FIFO within the
     * same priority class — first-enqueued wins. Returns {@code Optional.empty()}
     * if the queue is empty.
     */
    public Optional<Move> poll() {
        if (moves.isEmpty()) return Optional.empty();
        int bestIdx = 0;
        Priority best = moves.get(0).priority();
        for (int i = 1; i < moves.size(); i++) {
            Priority p = moves.get(i).priority();
            // Lower ordinal means higher priority, so reordering the enum constants changes
            // precedence. Strict less-than keeps the earliest move among equals, which gives FIFO
            // within a class.
            if (p.ordinal() < best.ordinal()) {
                best = p;
                bestIdx = i;
            }
        }
        // Each poll scans the whole list and removal shifts later entries.
        return Optional.of(moves.remove(bestIdx));
    }

    public boolean isEmpty() { return moves.isEmpty(); }
    public int size() { return moves.size(); }

    /** Drop all queued moves. */
    public void clear() { moves.clear(); }

    /**
     * Remove every move whose {@code parent} matches. Useful when a parent
     * state object is dismantled — its queued moves are
     * no longer meaningful.
     *
     * @return number of moves removed.
     */
    public int removeByParent(Object parent) {
        int before = moves.size();
        // Objects.equals lets a null parent remove every parentless move.
        moves.removeIf(m -> Objects.equals(m.parent(), parent));
        return before - moves.size();
    }

    /** Count queued moves whose {@code parent} matches. */
    public int countByParent(Object parent) {
        int n = 0;
        for (Move m : moves) {
            // A null parent counts the moves that have no parent.
            if (Objects.equals(m.parent(), parent)) n++;
        }
        return n;
    }

    /**
     * Snapshot — oldest first within {@code HIGH}, then {@code MED}, then
     * {@code LOW}.
     */
    public List<Move> snapshot() {
        List<Move> copy = new ArrayList<>(moves);
        // List.sort is stable, so insertion order is preserved within each priority. Changing the
        // copy's list does not change the queue.
        copy.sort(Comparator.comparingInt(m -> m.priority().ordinal()));
        return copy;
    }
}
