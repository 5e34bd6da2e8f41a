package com.mivetix.colonyworks.colony.ledger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The claim ledger: one mint() per authorised movement, one lifecycle per claim
 * (PLANNED &rarr; CARRIED &rarr; DISCHARGED | &rarr;RELEASED).
 */
public final class ClaimLedger {
    private static final Logger LOGGER = LoggerFactory.getLogger(ClaimLedger.class);

    /**
     * Only PLANNED and CARRIED claims stay in the live list. DISCHARGED and RELEASED are terminal,
     * and every transition ignores them.
     */
    public enum State { PLANNED, CARRIED, DISCHARGED, RELEASED }

    /** One authorised movement. Mutable only through the ledger's transition methods. */
    public static final class Claim {
        private final Item item;
        private final int qty;
        private final Object owner;
        private final boolean courierPool;
        private final BlockPos stagePos;
        /**
         * onPick caps picked at qty. discharged has no cap, but the claim closes once it reaches
         * qty.
         */
        private int discharged;
        private int picked;
        private State state = State.PLANNED;

        private Claim(Item item, int qty, Object owner, boolean courierPool, BlockPos stagePos) {
            this.item = item;
            this.qty = qty;
            this.owner = owner;
            this.courierPool = courierPool;
            this.stagePos = stagePos;
        }

        public Item item() { return item; }
        public int qty() { return qty; }
        public Object owner() { return owner; }
        public boolean courierPool() { return courierPool; }
        public State state() { return state; }
        /** Deliveries still owed: minted minus discharged. Never negative. */
        public int liveQty() { return (state == State.DISCHARGED || state == State.RELEASED) ? 0 : qty - discharged; }
        /** Not yet picked onto a courier — physically present for claims on the pool or a stage. */
        public int unpicked() { return (state == State.DISCHARGED || state == State.RELEASED) ? 0 : qty - picked; }
        /** On a courier, not yet discharged — the physical-in-flight leg. */
        public int inFlight() { return (state == State.DISCHARGED || state == State.RELEASED) ? 0 : picked - discharged; }
    }

    private final List<Claim> live = new ArrayList<>();

    /**
     * Mint a claim. {@code courierPool} = charged against the courier pool; otherwise staged
     * at {@code stagePos}.
     */
    public Claim mint(Item item, int qty, Object owner, boolean courierPool, BlockPos stagePos) {
        Claim c = new Claim(item, qty, owner, courierPool, stagePos);
        live.add(c);
        return c;
    }

    /** Courier pick: the claim's units are now in the hands. */
    public void onPick(Claim c, int picked) {
        // Null claims, closed claims and non-positive picks are ignored.
        if (c == null || picked <= 0 || c.state == State.DISCHARGED || c.state == State.RELEASED) {
            return;
        }
        if (c.picked + picked > c.qty) {
            LOGGER.warn("[ColonyWorks] [CW-B4] pick exceeds receipt: {} ×{} picked over a ×{} claim (owner={})",
                c.item, c.picked + picked, c.qty, c.owner);
        }
        // Clamped so unpicked never goes negative. Picking 4 and then 3 on a ×5 claim logs a
        // warning and leaves picked at 5.
        c.picked = Math.min(c.qty, c.picked + picked);
        c.state = State.CARRIED;
    }

    /** Discharge: units left the hands at the claim's destination. */
    public void onDrop(Claim c, int qty) {
        if (c == null || c.state == State.DISCHARGED || c.state == State.RELEASED) {
            return;
        }
        // Negative quantities count as zero.
        c.discharged += Math.max(0, qty);
        if (c.discharged >= c.qty) {
            c.state = State.DISCHARGED;
            live.remove(c);
        } else {
            // Partial drop — back to open supply.
            c.state = State.PLANNED;
        }
    }

    /**
     * Abort disposition: retryable returns the claim to PLANNED; terminal releases it.
     */
    public void onAbort(Claim c, boolean retryable) {
        if (c == null || c.state == State.DISCHARGED || c.state == State.RELEASED) {
            return;
        }
        if (retryable) {
            // In-flight units return to unpicked. With qty 5, picked 5 and discharged 2, picked
            // drops to 2, so unpicked goes from 0 to 3 and inFlight from 3 to 0.
            c.picked = c.discharged;
            c.state = State.PLANNED;
        } else {
            c.state = State.RELEASED;
            live.remove(c);
        }
    }

    /** Release and drop all live claims owned by {@code owner}; returns how many were dropped. */
    public int purgeByOwner(Object owner) {
        int n = 0;
        // Removing through the iterator lets claims leave the list mid-loop. Owners match by
        // equals, so a null owner matches null.
        for (Iterator<Claim> it = live.iterator(); it.hasNext(); ) {
            Claim c = it.next();
            if (Objects.equals(c.owner, owner)) {
                c.state = State.RELEASED;
                it.remove();
                n++;
            }
        }
        return n;
    }

    /** Per-claim read view: unpicked units (readable at their source) and in-flight units
        (carried by a courier). */
    public record ClaimView(Item item, int unpicked, int inFlight, Object owner, boolean courierPool, BlockPos stagePos) {}

    public List<ClaimView> liveViews() {
        List<ClaimView> out = new ArrayList<>(live.size());
        for (Claim c : live) {
            // Claims with nothing unpicked and nothing in flight, such as one minted with qty 0,
            // are left out.
            if (c.unpicked() <= 0 && c.inFlight() <= 0) {
                continue;
            }
            out.add(new ClaimView(c.item, c.unpicked(), c.inFlight(), c.owner, c.courierPool, c.stagePos));
        }
        return out;
    }

    /** Trace-log view of the live claims. */
    public List<String> snapshot() {
        List<String> out = new ArrayList<>(live.size());
        for (Claim c : live) {
            out.add(c.state + " " + c.item + " ×" + c.liveQty() + "/" + c.qty
                + (c.courierPool ? " courier" : " stage@" + (c.stagePos == null ? "?" : c.stagePos.toShortString()))
                + " owner=" + c.owner);
        }
        return out;
    }

    public int size() {
        return live.size();
    }
}
