package com.mivetix.colonyworks.colony.ledger;

import com.mivetix.colonyworks.colony.rs.resolver.AbstractColonyWorksResolver;
import com.minecolonies.api.colony.requestsystem.token.IToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;

import org.jetbrains.annotations.Nullable;

/**
 * The ledger snapshot: a read view of the material pool. Carries an explicit {@code tick};
 * consumers check it with {@link #isFresh(long)} before reading.
 *
 * @param tick        tick the snapshot was built at
 * @param resolverId  the resolver this material pool backs
 * @param onHand      per-bin stock
 * @param deliveryByHalf per-half delivery allocation, subtracted from courier stock
 * @param fulfillmentByOwner per-owner pooled earmarks
 * @param transitClaims live ledger-claim views (unpicked/inFlight)
 * @param awaiting    awaiting productions
 * @param shipped     per-owner shipped counts
 */
public record LedgerSnapshot(
    long tick,
    UUID resolverId,
    Map<MaterialsLedger.Bin, Map<Item, Integer>> onHand,
    Map<BlockPos, Map<Item, Integer>> deliveryByHalf,
    Map<IToken<?>, Map<Item, Integer>> fulfillmentByOwner,
    List<ClaimLedger.ClaimView> transitClaims,
    List<AbstractColonyWorksResolver.ProductionState> awaiting,
    Map<IToken<?>, Integer> shipped)
{
    /**
     * Courier stock is keyed by a bin with a null position, and every courier lookup goes through
     * this key.
     */
    private static final MaterialsLedger.Bin COURIER_BIN =
        new MaterialsLedger.Bin(MaterialsLedger.BinClass.COURIER, null);

    /** Inert stand-in snapshot. */
    public static final LedgerSnapshot EMPTY = new LedgerSnapshot(
        0, new UUID(0, 0), Map.of(), Map.of(), Map.of(), List.of(), List.of(), Map.of());

    /** Freshness guard: true when the snapshot was built at {@code nowTick}. */
    public boolean isFresh(long nowTick)
    {
        // The tick must match exactly. A snapshot from any earlier tick counts as stale.
        return this.tick == nowTick;
    }

    /**
     * Free courier stock for {@code owner}: courier-bin stock minus every half's delivery
     * allocation, minus other owners' pooled earmarks. Exhausted entries are dropped.
     */
    public Map<Item, Integer> freeCourier(@Nullable IToken<?> owner)
    {
        // Works on a copy, so the snapshot's own map is never changed.
        Map<Item, Integer> result = new HashMap<>(this.onHand.getOrDefault(COURIER_BIN, Map.of()));
        for (Map<Item, Integer> claims : this.deliveryByHalf.values()) {
            // Each half's allocation is subtracted in turn and clamped at zero. Stock 10 with
            // halves taking 3 and 4 leaves 3.
            claims.forEach((deliveredItem, claimed) ->
                result.computeIfPresent(deliveredItem, (k, v) -> Math.max(0, v - claimed)));
        }
        // Iterates a copy of the keys while values in result are rewritten.
        for (Item item : new ArrayList<>(result.keySet())) {
            // Counts every other owner's earmark. A null owner counts all owners.
            int earmark = reservedPooled(item, owner);
            if (earmark > 0) {
                result.computeIfPresent(item, (k, v) -> Math.max(0, v - earmark));
            }
        }
        // Drops exhausted items, so callers see only positive stock.
        result.values().removeIf(v -> v <= 0);
        return result;
    }

    /**
     * Mutable budget projected from a snapshot: free courier stock, per-location stock, and the
     * claims charged against it. All mutation lands on the Budget's own copies.
     */
    public record Budget(
        Map<Item, Integer> courierStock,
        Map<BlockPos, Map<Item, Integer>> inflightByLoc,
        List<ClaimLedger.Claim> charges,
        ClaimLedger claimLedger)
    {
        public Budget(Map<Item, Integer> courierStock, Map<BlockPos, Map<Item, Integer>> inflightByLoc) {
            // A budget built this way starts with no charges and its own ledger.
            this(courierStock, inflightByLoc, new ArrayList<>(), new ClaimLedger());
        }

        /**
         * Charge {@code qty} of one item to the courier pool, whole or not at all. Returns the
         * minted claim on success, null when qty is not positive or exceeds the free stock.
         */
        @Nullable
        public ClaimLedger.Claim chargeExact(Item item, int qty, Object owner)
        {
            int free = this.courierStock.getOrDefault(item, 0);
            // Non-positive or over-free requests leave stock unchanged and mint nothing.
            if (qty <= 0 || qty > free) return null;
            this.courierStock.put(item, free - qty);
            ClaimLedger.Claim c = this.claimLedger.mint(item, qty, owner, true, null);
            this.charges.add(c);
            return c;
        }

        /** Mint a claim on stock staged at {@code fromPos}. */
        public ClaimLedger.Claim stageClaim(Item item, int qty, Object owner, BlockPos fromPos)
        {
            // Unlike chargeExact, this neither checks nor deducts stock, and the claim is not
            // added to charges.
            return this.claimLedger.mint(item, qty, owner, false, fromPos);
        }

        /**
         * Charge a whole reagent set, all-or-nothing: a single over-budget leaf fails and
         * charges nothing. Returns the minted claims, or null on an empty set or failure.
         */
        @Nullable
        public java.util.Map<Item, ClaimLedger.Claim> chargeExactSet(java.util.Map<Item, Integer> reagents, Object owner)
        {
            if (reagents.isEmpty()) return null;
            // Every entry is checked before any is charged, so a failure leaves stock untouched.
            // Map keys are distinct, so the charging pass below cannot fail.
            for (java.util.Map.Entry<Item, Integer> e : reagents.entrySet()) {
                if (e.getValue() <= 0 || e.getValue() > free(e.getKey())) return null;
            }
            java.util.Map<Item, ClaimLedger.Claim> claims = new java.util.HashMap<>();
            for (java.util.Map.Entry<Item, Integer> e : reagents.entrySet()) {
                claims.put(e.getKey(), chargeExact(e.getKey(), e.getValue(), owner));
            }
            return claims;
        }

        /** Free courier stock of an item. */
        public int free(Item item) { return this.courierStock.getOrDefault(item, 0); }

        /** Credit units back to the courier pool. */
        public void credit(Item item, int qty) { this.courierStock.merge(item, qty, Integer::sum); }

        /** Sum of the charged quantities per item for {@code owner}. */
        public java.util.Map<Item, Integer> chargesFor(Object owner) {
            java.util.Map<Item, Integer> out = new java.util.HashMap<>();
            for (ClaimLedger.Claim c : this.charges) {
                if (Objects.equals(c.owner(), owner)) {
                    out.merge(c.item(), c.qty(), Integer::sum);
                }
            }
            return out;
        }
    }

    /**
     * Uses a fresh ledger, so claims minted on this budget stay out of any shared ledger.
     */
    public Budget toBudget(Set<Item> awaitingTargets) {
        return toBudget(awaitingTargets, new ClaimLedger());
    }

    /**
     * Project this snapshot into a budget: courier stock net of delivery allocations, per-location
     * stock, earmarks for awaiting targets, and unpicked transit claims subtracted.
     */
    public Budget toBudget(Set<Item> awaitingTargets, ClaimLedger claimLedger)
    {
        Map<Item, Integer> courier = new HashMap<>(this.onHand.getOrDefault(COURIER_BIN, Map.of()));
        for (Map<Item, Integer> claims : this.deliveryByHalf.values()) {
            claims.forEach((deliveredItem, claimed) ->
                courier.computeIfPresent(deliveredItem, (k, stock) -> Math.max(0, stock - claimed)));
        }
        // Exhausted courier items are dropped before earmarks and transit claims are applied.
        courier.values().removeIf(stock -> stock <= 0);
        Map<BlockPos, Map<Item, Integer>> byLoc = new HashMap<>();
        for (Map.Entry<MaterialsLedger.Bin, Map<Item, Integer>> e : this.onHand.entrySet()) {
            BlockPos pos = e.getKey().pos();
            MaterialsLedger.BinClass cls = e.getKey().cls();
            // Courier and chain-out bins, bins without a position and empty bins are not
            // per-location stock.
            if (cls == MaterialsLedger.BinClass.COURIER || cls == MaterialsLedger.BinClass.CHAIN_OUT
                || pos == null || e.getValue().isEmpty()) continue;
            byLoc.put(pos, new HashMap<>(e.getValue()));
        }

        // Earmarks for awaiting targets come out of courier stock first, the overflow out of
        // stage-output stock.
        for (Item item : awaitingTargets) {
            // Passing null excludes no owner, so every owner's earmark for this target is charged.
            int owed = reservedPooled(item, null);
            if (owed <= 0) continue;
            int courierHave = courier.getOrDefault(item, 0);
            int fromCourier = Math.min(owed, courierHave);
            if (fromCourier > 0) courier.put(item, courierHave - fromCourier);
            // Example: 5 owed with 3 in courier. Courier drops to 0, and the other 2 come out of
            // stage-output bins in map order, stopping once covered.
            int overflow = owed - fromCourier;
            for (Map.Entry<MaterialsLedger.Bin, Map<Item, Integer>> e : this.onHand.entrySet()) {
                if (overflow <= 0) break;
                if (e.getKey().cls() != MaterialsLedger.BinClass.STAGE_OUTPUT) continue;
                // Only stage outputs that made it into byLoc can supply the overflow.
                Map<Item, Integer> items = byLoc.get(e.getKey().pos());
                if (items == null) continue;
                int here = items.getOrDefault(item, 0);
                if (here <= 0) continue;
                int take = Math.min(here, overflow);
                items.put(item, here - take);
                overflow -= take;
            }
        }

        // Unpicked transit claims are already spoken for at their source.
        List<ClaimLedger.Claim> charges = new ArrayList<>();
        for (ClaimLedger.ClaimView v : this.transitClaims) {
            if (v.unpicked() <= 0) continue;
            if (v.courierPool()) {
                // Unpicked courier claims reduce courier stock, clamped at zero. Items already
                // gone from courier are skipped.
                courier.computeIfPresent(v.item(), (k, x) -> Math.max(0, x - v.unpicked()));
                continue;
            }
            Map<Item, Integer> items = byLoc.get(v.stagePos());
            // Stage claims reduce stock at their stage position, when that position is in byLoc.
            if (items != null) items.computeIfPresent(v.item(), (k, x) -> Math.max(0, x - v.unpicked()));
        }

        return new Budget(courier, byLoc, charges, claimLedger);
    }

    /**
     * Combined available units of {@code item}: courier-bin stock net of delivery allocations
     * and unpicked courier claims, plus stage-output stock net of unpicked stage claims.
     */
    public int producibleCombined(Item item)
    {
        // Pooled earmarks are not subtracted here, unlike freeCourier. Example: courier 10,
        // allocations 4 and unpicked courier claims 3 leave 3. A stage output of 5 with 2 unpicked
        // claimed there adds 3, for 6.
        int n = this.onHand.getOrDefault(COURIER_BIN, Map.of()).getOrDefault(item, 0);
        for (Map<Item, Integer> claims : this.deliveryByHalf.values()) {
            int claimed = claims.getOrDefault(item, 0);
            n = Math.max(0, n - claimed);
        }
        for (ClaimLedger.ClaimView v : this.transitClaims) {
            // Items are compared by reference, which holds because Minecraft registers each item
            // once.
            if (v.courierPool() && v.item() == item && v.unpicked() > 0) {
                n = Math.max(0, n - v.unpicked());
            }
        }
        for (Map.Entry<MaterialsLedger.Bin, Map<Item, Integer>> e : this.onHand.entrySet()) {
            if (e.getKey().cls() != MaterialsLedger.BinClass.STAGE_OUTPUT) continue;
            int avail = e.getValue().getOrDefault(item, 0);
            if (avail <= 0) continue;
            BlockPos out = e.getKey().pos();
            // A stage-output bin without a position keeps its full stock.
            if (out != null) {
                for (ClaimLedger.ClaimView v : this.transitClaims) {
                    if (!v.courierPool() && v.item() == item && v.unpicked() > 0 && out.equals(v.stagePos())) {
                        avail = Math.max(0, avail - v.unpicked());
                    }
                }
            }
            n += avail;
        }
        return n;
    }

    /**
     * Units of {@code item} earmarked by pooled fulfillments of every owner except
     * {@code excludeOwner}.
     */
    public int reservedPooled(Item item, @Nullable IToken<?> excludeOwner)
    {
        int total = 0;
        for (Map.Entry<IToken<?>, Map<Item, Integer>> e : this.fulfillmentByOwner.entrySet()) {
            // With excludeOwner null, equals(null) is false, so every owner counts.
            if (e.getKey().equals(excludeOwner)) continue;
            total += e.getValue().getOrDefault(item, 0);
        }
        return total;
    }

}
