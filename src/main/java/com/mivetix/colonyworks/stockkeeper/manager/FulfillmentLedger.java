/*
 * Keeps per-request stock reservations (claims on rack slots), the links from delivery child
 * requests to those claims, and, for staging entries, the legs recorded under them, all keyed by
 * request UUID in insertion order. reserve creates or refills an entry, and bindDelivery links a
 * child id to one claim id. consumeDelivery and releaseDelivery remove the bound claim and then
 * drop the entry once it holds neither claims nor legs. release, reconcile and expireOverdueClaims
 * remove claims and strip any bindings that point at them, while claimedAt and claimedFor sum
 * reserved counts across every entry. toNbt and readNbt round-trip both maps, and readNbt replaces
 * the whole state.
 */
package com.mivetix.colonyworks.stockkeeper.manager;

import com.mivetix.colonyworks.stockkeeper.util.ItemMatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bookkeeping of the stock reservations held on behalf of requests.
 *
 * <p>Each request gets one entry, which may hold several {@link Claim}s across
 * different racks. Delivery child requests can be bound to a claim so that
 * completing or cancelling the delivery drains the right claim. Entries in
 * {@link Mode#STAGING} additionally carry the legs recorded for them. The whole
 * ledger is persisted to NBT.
 */
public final class FulfillmentLedger {

    private static final Logger LOGGER = LoggerFactory.getLogger(FulfillmentLedger.class);

    /** How a request is being staged. */
    public enum Mode {
        RACK,
        STAGING,
        CHAIN_DIRECT
    }

    /** Stock reserved in one slot of one rack. */
    public static final class Claim {
        public final UUID claimId;
        public final BlockPos source;
        public final int faceOrdinal;
        public final int slot;
        /** Count of exactly one — used as a matching key, never as stock. */
        public final ItemStack exemplar;
        /** Units reserved. */
        public final int count;
        /** Game time after which the claim expires. */
        public final long deadlineTick;

        /**
         * The exemplar is stored as a new count-one copy, so the reserved amount lives only in
         * count, and later changes to the caller's stack do not reach the claim.
         */
        public Claim(UUID claimId, BlockPos source, int faceOrdinal, int slot,
                     ItemStack exemplar, int count, long deadlineTick) {
            this.claimId = claimId;
            this.source = source;
            this.faceOrdinal = faceOrdinal;
            this.slot = slot;
            this.exemplar = exemplar.copyWithCount(1);
            this.count = count;
            this.deadlineTick = deadlineTick;
        }

        /**
         * Wraps the exemplar in the key form that claimedAt and claimedFor compare against.
         */
        ItemMatch.ItemStackKey key() {
            return new ItemMatch.ItemStackKey(exemplar);
        }
    }

    /** A leg recorded under a staging request. */
    public static final class LegSnapshot {
        public final UUID legId;
        public final ItemStack item;
        public final int quantity;
        public final long requestedAtTick;
        /** True once the leg has been marked as broadcast. */
        public final boolean broadcasted;
        /** Optional destination address; persisted only when set. */
        @Nullable
        public final String destinationAddress;

        /**
         * Snapshots are immutable: markLegBroadcasted swaps in a new instance instead of mutating
         * one, and item is cut to a count-one copy so quantity alone carries the amount.
         */
        public LegSnapshot(UUID legId, ItemStack item, int quantity, long requestedAtTick,
                           boolean broadcasted, @Nullable String destinationAddress) {
            this.legId = legId;
            this.item = item.copyWithCount(1);
            this.quantity = quantity;
            this.requestedAtTick = requestedAtTick;
            this.broadcasted = broadcasted;
            this.destinationAddress = destinationAddress;
        }
    }

    /** The ledger's row for one request. */
    public static final class Entry {
        /**
         * mode is mutable only through open; claims and legs are changed in place by the ledger.
         * Legs are keyed by legId, so recording the same leg again replaces it and keeps its
         * original position.
         */
        public final UUID requestId;
        public Mode mode;
        final List<Claim> claims = new ArrayList<>();
        final Map<UUID, LegSnapshot> legs = new LinkedHashMap<>();

        Entry(UUID requestId, Mode mode) {
            this.requestId = requestId;
            this.mode = mode;
        }
    }

    /**
     * LinkedHashMap keeps the order entries were opened, which is the row order of toNbt, the
     * order of stagingLegs output and the scan order of removeClaim.
     */
    private final Map<UUID, Entry> entries = new LinkedHashMap<>();
    /** delivery child request → the claim it consumes, so a completion event can drain the right bucket. */
    private final Map<UUID, UUID> deliveryBindings = new LinkedHashMap<>();

    /**
     * Keys for one entry row; the claim and leg keys below sit inside their own nested compounds,
     * so TAG_CLAIM_ID and TAG_LEG_ID can share the value "id".
     */
    private static final String TAG_REQUEST = "req";
    private static final String TAG_MODE = "mode";
    private static final String TAG_CLAIMS = "claims";
    private static final String TAG_LEGS = "legs";

    private static final String TAG_CLAIM_ID = "id";
    private static final String TAG_POS = "pos";
    private static final String TAG_FACE = "face";
    private static final String TAG_SLOT = "slot";
    private static final String TAG_ITEM = "item";
    private static final String TAG_COUNT = "count";
    private static final String TAG_DEADLINE = "deadline";

    private static final String TAG_LEG_ID = "id";
    private static final String TAG_QTY = "qty";
    private static final String TAG_AT = "at";
    private static final String TAG_BROADCASTED = "broadcasted";
    private static final String TAG_DEST = "dest";

    private static final String TAG_ENTRIES = "entries";
    private static final String TAG_BINDINGS = "bindings";
    private static final String TAG_CHILD = "child";
    private static final String TAG_CLAIM = "claim";

    // ---- request lifecycle ---------------------------------------------

    /** Open (or re-mode) an entry. Idempotent. */
    public void open(UUID requestId, Mode mode) {
        // An absent entry is created with no claims or legs; an existing one only has its mode
        // changed, with claims and legs kept. For example, open(id, STAGING) after reserve made a
        // RACK entry switches it to STAGING, and recordLeg then accepts legs for it.
        Entry e = entries.get(requestId);
        if (e == null) {
            entries.put(requestId, new Entry(requestId, mode));
            LOGGER.debug("{} open {} mode={}", "[Ledger]", requestId, mode);
        } else if (e.mode != mode) {
            LOGGER.debug("{} re-mode {} {} -> {}", "[Ledger]", requestId, e.mode, mode);
            e.mode = mode;
        }
    }

    /** Mode of an open entry, or {@code null} when the request was never opened. */
    public @Nullable Mode modeOf(UUID requestId) {
        Entry e = entries.get(requestId);
        return e != null ? e.mode : null;
    }

    // ---- claims --------------------------------------------------------

    /** Replaces the entry's claims, opening the entry in RACK mode if needed. */
    public void reserve(UUID requestId, List<Claim> claims) {
        // Claims are replaced as a whole list, not appended. An empty list leaves an entry with no
        // claims, and it is not pruned here.
        Entry e = entries.get(requestId);
        if (e == null) {
            e = new Entry(requestId, Mode.RACK);
            entries.put(requestId, e);
        }
        e.claims.clear();
        e.claims.addAll(claims);
        // The summary string, which reads each exemplar's hover name, is only built when debug
        // logging is on.
        if (LOGGER.isDebugEnabled()) {
            StringBuilder sb = new StringBuilder();
            for (Claim c : claims) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(c.count).append("x ").append(c.exemplar.getHoverName().getString())
                        .append(" @ ").append(c.source.toShortString());
            }
            LOGGER.debug("{} reserve {}: {} claim(s) [{}]",
                    "[Ledger]", requestId, claims.size(), sb);
        }
    }

    public List<Claim> claimsFor(UUID requestId) {
        Entry e = entries.get(requestId);
        // Returns an unmodifiable copy, so callers cannot change the entry, and later ledger
        // changes do not show in a list already handed out. An unknown request gives an empty
        // list.
        return e == null ? List.of() : Collections.unmodifiableList(new ArrayList<>(e.claims));
    }

    /** Drops the entry and all its claims, along with any delivery bindings to them. */
    public void release(UUID requestId) {
        // The entry is removed first, and then every binding whose claim id belongs to one of its
        // claims is stripped. Its legs are discarded with it.
        Entry e = entries.remove(requestId);
        if (e == null) {
            return;
        }
        deliveryBindings.values().removeIf(
                claimId -> e.claims.stream().anyMatch(c -> c.claimId.equals(claimId)));
        LOGGER.debug("{} release {} (mode={}, {} claim(s), {} leg(s) freed)",
                "[Ledger]", requestId, e.mode, e.claims.size(), e.legs.size());
    }

    /** Stock claimed at one source for one item. */
    public long claimedAt(BlockPos rack, ItemMatch.ItemStackKey item) {
        // Sums over all entries without checking deadlines, so overdue claims count until
        // expireOverdueClaims removes them. For example, two entries each claiming 8 of one item
        // at rack A plus one claiming 4 at rack B give 16 here for A, and 20 from claimedFor. A
        // long total keeps many int counts from overflowing.
        long total = 0;
        for (Entry e : entries.values()) {
            for (Claim c : e.claims) {
                if (c.source.equals(rack) && c.key().equals(item)) {
                    total += c.count;
                }
            }
        }
        return total;
    }

    /** Stock claimed for one item, any source. */
    public long claimedFor(ItemMatch.ItemStackKey item) {
        long total = 0;
        for (Entry e : entries.values()) {
            for (Claim c : e.claims) {
                if (c.key().equals(item)) {
                    total += c.count;
                }
            }
        }
        return total;
    }

    // ---- delivery lifecycle --------------------------------------------

    /** Records which claim the given delivery child is consuming. */
    public void bindDelivery(UUID deliveryChildId, UUID claimId) {
        // put overwrites any earlier binding for the same child, and the claim id is not checked
        // against existing claims.
        deliveryBindings.put(deliveryChildId, claimId);
        LOGGER.debug("{} bind delivery {} -> claim {}", "[Ledger]", deliveryChildId, claimId);
    }

    /** The delivery child consumed its claim — remove the bound claim. */
    public void consumeDelivery(UUID deliveryChildId) {
        // The binding is removed before the claim. A child that was never bound, or whose binding
        // was already stripped by release, reconcile or expiry, does nothing.
        UUID claimId = deliveryBindings.remove(deliveryChildId);
        if (claimId == null) {
            return;
        }
        removeClaim(claimId, "consumed by delivery " + deliveryChildId);
    }

    /** The delivery child was cancelled — remove the bound claim. */
    public void releaseDelivery(UUID deliveryChildId) {
        // Same path as consumeDelivery; only the log reason differs.
        UUID claimId = deliveryBindings.remove(deliveryChildId);
        if (claimId == null) {
            return;
        }
        removeClaim(claimId, "released by cancelled delivery " + deliveryChildId);
    }

    /** Removes the claim from whichever entry owns it, dropping that entry if nothing is left in it. */
    private void removeClaim(UUID claimId, String why) {
        // Linear scan that stops at the first claim with a matching id. pruneIfDrained may remove
        // from entries while this loop over entries.values() is running. Returning right after
        // keeps the loop from advancing, which would otherwise throw
        // ConcurrentModificationException.
        for (Entry e : entries.values()) {
            Iterator<Claim> it = e.claims.iterator();
            while (it.hasNext()) {
                Claim c = it.next();
                if (c.claimId.equals(claimId)) {
                    it.remove();
                    LOGGER.debug("{} claim {} ({}x {}) {}",
                            "[Ledger]", claimId, c.count,
                            c.exemplar.getHoverName().getString(), why);
                    pruneIfDrained(e);
                    return;
                }
            }
        }
    }

    private void pruneIfDrained(Entry e) {
        // An entry with legs left survives even with no claims. Only removeClaim calls this, so
        // entries emptied by dropLeg or expiry stay until release or reconcile removes them.
        if (e.claims.isEmpty() && e.legs.isEmpty()) {
            entries.remove(e.requestId);
            LOGGER.debug("{} entry {} drained (mode={})", "[Ledger]", e.requestId, e.mode);
        }
    }

    // ---- staging legs --------------------------------------------------

    /** Records a leg under its parent request. No-op unless the parent entry exists and is in STAGING mode. */
    public void recordLeg(UUID parentRequestId, LegSnapshot leg) {
        Entry e = entries.get(parentRequestId);
        // Legs for an unknown or non-STAGING entry are ignored without notice, so open(...,
        // STAGING) has to come first.
        if (e == null || e.mode != Mode.STAGING) return;

        e.legs.put(leg.legId, leg);
        LOGGER.debug("{} leg {} recorded under {} ({}x {})",
                "[Ledger]", leg.legId, parentRequestId, leg.quantity, leg.item.getHoverName().getString());
    }

    /** Forgets a recorded leg. */
    public void dropLeg(UUID parentRequestId, UUID legId) {
        Entry e = entries.get(parentRequestId);
        if (e == null) {
            return;
        }
        if (e.legs.remove(legId) != null) {
            LOGGER.debug("{} leg {} dropped from {}", "[Ledger]", legId, parentRequestId);
        }
    }

    /** Marks a recorded leg as broadcast. */
    public void markLegBroadcasted(UUID parentRequestId, UUID legId) {
        Entry e = entries.get(parentRequestId);
        if (e == null) return;

        LegSnapshot old = e.legs.get(legId);
        // An unknown or already-broadcast leg is left as is. Otherwise a copy with broadcasted set
        // to true replaces it under the same key, so its position in the map is kept.
        if (old != null && !old.broadcasted) {
            e.legs.put(legId, new LegSnapshot(old.legId, old.item, old.quantity,
                    old.requestedAtTick, true, old.destinationAddress));
        }
    }

    /** Snapshot of every STAGING-mode entry's legs. */
    public Map<UUID, List<LegSnapshot>> stagingLegs() {
        // STAGING entries with no legs are omitted, and each list is a copy taken at call time.
        Map<UUID, List<LegSnapshot>> out = new LinkedHashMap<>();
        for (Entry e : entries.values()) {
            if (e.mode == Mode.STAGING && !e.legs.isEmpty()) {
                out.put(e.requestId, new ArrayList<>(e.legs.values()));
            }
        }
        return out;
    }

    // ---- recovery ------------------------------------------------------

    /**
     * Drops every entry whose request is no longer alive, together with the
     * delivery bindings to its claims. Returns how many entries were dropped.
     */
    public int reconcile(Predicate<UUID> requestAlive) {
        int dropped = 0;
        // The explicit iterator lets rows be removed while iterating. Each dropped entry's claim
        // bindings are stripped just as release does.
        Iterator<Map.Entry<UUID, Entry>> it = entries.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Entry> row = it.next();
            if (!requestAlive.test(row.getKey())) {
                Entry e = row.getValue();
                it.remove();
                deliveryBindings.values().removeIf(
                        claimId -> e.claims.stream().anyMatch(c -> c.claimId.equals(claimId)));
                dropped++;
                LOGGER.debug("{} reconcile: dropped dead entry {} (mode={})",
                        "[Ledger]", row.getKey(), e.mode);
            }
        }
        // The summary is logged only when something was dropped or live entries remain, so an
        // empty ledger logs nothing.
        if (dropped > 0 || !entries.isEmpty()) {
            LOGGER.debug("{} reconcile: {} dropped, {} live",
                    "[Ledger]", dropped, entries.size());
        }
        return dropped;
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    /**
     * Removes and returns every claim whose deadline has passed, unbinding any
     * delivery bound to it.
     */
    public List<Claim> expireOverdueClaims(long now) {
        // The result list is only allocated on the first expiry. With none expired, an immutable
        // empty list is returned; otherwise the returned list is a mutable ArrayList.
        List<Claim> expired = null;
        for (Entry e : entries.values()) {
            Iterator<Claim> it = e.claims.iterator();
            while (it.hasNext()) {
                Claim c = it.next();
                // Strictly greater: a claim with deadline 100 still holds at now = 100 and expires
                // at 101. Entries emptied here are not pruned.
                if (now > c.deadlineTick) {
                    it.remove();
                    // Removes every binding whose value is this claim's id, whichever child holds
                    // it.
                    deliveryBindings.values().removeIf(c.claimId::equals);
                    if (expired == null) {
                        expired = new ArrayList<>();
                    }
                    expired.add(c);
                    LOGGER.debug("{} claim {} EXPIRED ({}x {} @ {})", "[Ledger]",
                            c.claimId, c.count, c.exemplar.getHoverName().getString(),
                            c.source.toShortString());
                }
            }
        }
        return expired == null ? List.of() : expired;
    }

    public int entryCount() {
        return entries.size();
    }

    // ---- nbt -----------------------------------------------------------

    public CompoundTag toNbt(HolderLookup.Provider provider) {
        CompoundTag root = new CompoundTag();
        ListTag list = new ListTag();
        for (Entry e : entries.values()) {
            CompoundTag row = new CompoundTag();
            row.putUUID(TAG_REQUEST, e.requestId);
            // Mode is stored by enum name, so renaming a constant makes readNbt skip those rows.
            row.putString(TAG_MODE, e.mode.name());

            ListTag claimList = new ListTag();
            for (Claim c : e.claims) {
                CompoundTag ct = new CompoundTag();
                ct.putUUID(TAG_CLAIM_ID, c.claimId);
                // The position is packed into one long and restored by BlockPos.of.
                ct.putLong(TAG_POS, c.source.asLong());
                ct.putInt(TAG_FACE, c.faceOrdinal);
                ct.putInt(TAG_SLOT, c.slot);
                // The exemplar is saved at count one; the amount is written separately under
                // TAG_COUNT.
                ct.put(TAG_ITEM, c.exemplar.save(provider));
                ct.putInt(TAG_COUNT, c.count);
                ct.putLong(TAG_DEADLINE, c.deadlineTick);
                claimList.add(ct);
            }
            row.put(TAG_CLAIMS, claimList);

            ListTag legList = new ListTag();
            for (LegSnapshot leg : e.legs.values()) {
                CompoundTag lt = new CompoundTag();
                lt.putUUID(TAG_LEG_ID, leg.legId);
                lt.put(TAG_ITEM, leg.item.save(provider));
                lt.putInt(TAG_QTY, leg.quantity);
                lt.putLong(TAG_AT, leg.requestedAtTick);
                lt.putBoolean(TAG_BROADCASTED, leg.broadcasted);
                // A null destination is written as no key at all; readNbt turns a missing key back
                // into null.
                if (leg.destinationAddress != null) {
                    lt.putString(TAG_DEST, leg.destinationAddress);
                }
                legList.add(lt);
            }
            row.put(TAG_LEGS, legList);

            list.add(row);
        }
        root.put("entries", list);

        ListTag bindings = new ListTag();
        for (Map.Entry<UUID, UUID> b : deliveryBindings.entrySet()) {
            CompoundTag bt = new CompoundTag();
            bt.putUUID("child", b.getKey());
            bt.putUUID("claim", b.getValue());
            bindings.add(bt);
        }
        root.put("bindings", bindings);
        return root;
    }

    public void readNbt(HolderLookup.Provider provider, CompoundTag root) {
        // Both maps are cleared first, so loading replaces the current state instead of merging
        // into it.
        entries.clear();
        deliveryBindings.clear();

        ListTag list = root.getList("entries", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag row = list.getCompound(i);
            // Rows with an unknown mode are skipped.
            Mode mode;
            try {
                // valueOf throws for an unknown or missing name, and the whole row is then
                // dropped, claims and legs included.
                mode = Mode.valueOf(row.getString(TAG_MODE));
            } catch (IllegalArgumentException bad) {
                continue;
            }
            Entry e = new Entry(row.getUUID(TAG_REQUEST), mode);

            ListTag claimList = row.getList(TAG_CLAIMS, Tag.TAG_COMPOUND);
            for (int j = 0; j < claimList.size(); j++) {
                CompoundTag ct = claimList.getCompound(j);
                // A claim whose item fails to parse, or parses as empty, is skipped while the rest
                // of the entry loads.
                ItemStack item = ItemStack.parseOptional(provider, ct.getCompound(TAG_ITEM));
                if (item.isEmpty()) {
                    continue;
                }
                e.claims.add(new Claim(ct.getUUID(TAG_CLAIM_ID), BlockPos.of(ct.getLong(TAG_POS)),
                        ct.getInt(TAG_FACE), ct.getInt(TAG_SLOT), item, ct.getInt(TAG_COUNT),
                        ct.getLong(TAG_DEADLINE)));
            }

            ListTag legList = row.getList(TAG_LEGS, Tag.TAG_COMPOUND);
            for (int j = 0; j < legList.size(); j++) {
                CompoundTag lt = legList.getCompound(j);
                ItemStack item = ItemStack.parseOptional(provider, lt.getCompound(TAG_ITEM));
                if (!item.isEmpty()) {
                    LegSnapshot leg = new LegSnapshot(lt.getUUID(TAG_LEG_ID), item,
                            lt.getInt(TAG_QTY), lt.getLong(TAG_AT), lt.getBoolean(TAG_BROADCASTED),
                            lt.contains(TAG_DEST) ? lt.getString(TAG_DEST) : null);
                    e.legs.put(leg.legId, leg);
                }
            }
            // If two rows carry the same request id, the later one replaces the earlier.
            entries.put(e.requestId, e);
        }

        ListTag bindings = root.getList("bindings", Tag.TAG_COMPOUND);
        for (int i = 0; i < bindings.size(); i++) {
            CompoundTag bt = bindings.getCompound(i);
            // Bindings are restored as written, without checking that their claims were loaded.
            deliveryBindings.put(bt.getUUID("child"), bt.getUUID("claim"));
        }

        LOGGER.debug("{} loaded: {} entr{}, {} binding(s)",
                "[Ledger]", entries.size(), entries.size() == 1 ? "y" : "ies", deliveryBindings.size());
    }
}
