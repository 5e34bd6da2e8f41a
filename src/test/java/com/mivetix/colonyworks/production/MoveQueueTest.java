/*
 * Checks the move queue's order and removal. Four moves are queued with mixed priorities and
 * parents, the parent "b" is dropped, and the rest are polled. They are expected to come out HIGH
 * before LOW, and in arrival order within HIGH. `move` builds each move with the same endpoints,
 * item and times, minting a matching ledger claim for the same parent.
 */
package com.mivetix.colonyworks.production;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mivetix.colonyworks.InHost;
import com.mivetix.colonyworks.colony.ledger.ClaimLedger;
import com.mivetix.colonyworks.colony.manager.demand.MoveQueue;
import com.mivetix.colonyworks.colony.manager.demand.MoveQueue.Kind;
import com.mivetix.colonyworks.colony.manager.demand.MoveQueue.Priority;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** The move queue the scheduler drains: HIGH before MED before LOW, first-in first within a tier; a parent's moves drop together. */
@ExtendWith(InHost.class)
class MoveQueueTest {

    private final ClaimLedger ledger = new ClaimLedger();

    private MoveQueue.Move move(final Kind kind, final Priority priority, final Object parent, final boolean courierPool) {
        // Every move shares positions, item, count and the two 0L values. Only kind, priority and
        // parent differ, so order can come only from priority and enqueue order.
        return new MoveQueue.Move(kind, BlockPos.ZERO, BlockPos.ZERO.above(), Items.ANDESITE, 1, priority, 0L, 0L, parent,
                ledger.mint(Items.ANDESITE, 1, parent, courierPool, null));
    }

    @Test
    void pollsByPriorityThenArrivalAndDropsAParentsMoves() {
        final MoveQueue queue = new MoveQueue();
        queue.enqueue(move(Kind.MOVE_SOURCE_TO_INPUT_RACK, Priority.LOW, "a", true));
        queue.enqueue(move(Kind.ORDER_STAGE, Priority.MED, "b", true));
        queue.enqueue(move(Kind.RUN_FEED, Priority.HIGH, "c", true));
        queue.enqueue(move(Kind.RUN_FEED, Priority.HIGH, "a", true));
        assertEquals(1, queue.removeByParent("b"));
        // Both HIGH moves remain; "c" was enqueued before "a", so it comes out first.
        assertEquals("c", queue.poll().orElseThrow().parent());
        assertEquals("a", queue.poll().orElseThrow().parent());
        assertEquals(Priority.LOW, queue.poll().orElseThrow().priority());
        assertEquals(true, queue.poll().isEmpty());
    }
}
