package com.mivetix.colonyworks.colony.rs;

import com.mivetix.colonyworks.colony.rs.resolver.AbstractColonyWorksResolver;
import com.mivetix.colonyworks.colony.rs.resolver.AbstractColonyWorksResolver.BomState;
import com.mivetix.colonyworks.colony.rs.resolver.AbstractColonyWorksResolver.ProductionState;
import com.mivetix.colonyworks.colony.rs.resolver.AbstractColonyWorksResolver.RequestPhase;
import com.mivetix.colonyworks.colony.rs.util.DeliveryPlanning;
import com.minecolonies.api.colony.requestsystem.StandardFactoryController;
import com.minecolonies.api.colony.requestsystem.manager.IRequestManager;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.token.IToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Request-system ledger of one resolver host (a ColonyWorks hut).
 *
 * <p>It holds the parents awaiting production with their phase and deadline, the source children
 * a decomposing parent waits on, the rack picks reserved between assignment and follow-up, the
 * amount already shipped per parent, DELIVERY claims per rack position, FULFILLMENT earmarks per
 * owner, and the creation ages freed by cancelled or failed parents.
 *
 * <p>Instances are reachable by resolver id through a static registry, so code that only knows
 * the resolver id (the rack picker, the materials ledger) reads the same claims as the resolver.
 * All instance state is touched on the server thread only.
 */
public final class RequestAccounting {

    /**
     * Resolver id to ledger. Concurrent because it is static and shared by every host, and
     * cleared on server stop.
     */
    private static final Map<UUID, RequestAccounting> REGISTRY = new ConcurrentHashMap<>();

    /**
     * Keys inside the entries of the saved "awaiting" and "shipped" lists. They are written into
     * saved data, so renaming one loses the entries of existing saves.
     */
    private static final String TAG_TOKEN = "token";
    private static final String TAG_COUNT = "count";
    private static final String TAG_RESOLVER = "resolver";
    private static final String TAG_TARGET = "target";
    private static final String TAG_NEEDED = "needed";
    private static final String TAG_CREATED = "created";
    private static final String TAG_DEADLINE = "deadline";
    private static final String TAG_PHASE = "phase";

    /** Items of one DELIVERY claim: {@code count} of {@code item} promised from the rack half at {@code pos}. */
    private record DeliveryClaim(BlockPos pos, Item item, int count) {}

    @Nullable
    private UUID resolverId;

    // Insertion order, so the awaiting snapshot is stable between polls before it is sorted.
    private final Map<IToken<?>, ProductionState> awaiting = new LinkedHashMap<>();
    private final Map<IToken<?>, BomState> pending = new LinkedHashMap<>();
    private final Map<IToken<?>, List<DeliveryPlanning.Pick>> reserved = new HashMap<>();
    private final Map<IToken<?>, Integer> shipped = new HashMap<>();
    /** Keyed by the Delivery child's token, which is what completes or cancels. */
    private final Map<IToken<?>, List<DeliveryClaim>> deliveryClaims = new LinkedHashMap<>();
    /** Owner (an awaiting parent) to item to earmarked count. */
    private final Map<IToken<?>, Map<Item, Integer>> fulfillment = new LinkedHashMap<>();
    /** Creation times given up by cancelled or failed parents, per target item. */
    private final Map<Item, List<Long>> freedAges = new HashMap<>();

    /**
     * The ledger registered for {@code resolverId}, or null when there is none. A null id gives
     * null, since callers pass an id that may not be known yet.
     */
    @Nullable
    public static RequestAccounting byResolver(@Nullable final UUID resolverId) {
        return resolverId == null ? null : REGISTRY.get(resolverId);
    }

    /** Forgets every registration; called on server stop. */
    public static void clearRegistry() {
        REGISTRY.clear();
    }

    /**
     * True while any child of {@code parent} is still live in the request manager, i.e. not in
     * {@link AbstractColonyWorksResolver#TERMINAL}. A parent the manager no longer knows is owed
     * nothing.
     */
    public static boolean colonyOwes(final IRequestManager manager, final IToken<?> parent) {
        final IRequest<?> request = lookup(manager, parent);
        if (request == null) {
            return false;
        }
        for (final IToken<?> child : request.getChildren()) {
            final IRequest<?> childRequest = lookup(manager, child);
            if (childRequest != null && !AbstractColonyWorksResolver.TERMINAL.contains(childRequest.getState())) {
                return true;
            }
        }
        return false;
    }

    /** The resolver id this ledger is registered under; null before the first {@link #register}. */
    @Nullable
    public UUID resolverId() {
        return resolverId;
    }

    /**
     * Registers this ledger under {@code newResolverId}, dropping its entry under a previous id so
     * a lookup by the old id no longer finds it.
     */
    public void register(final UUID newResolverId) {
        if (resolverId != null && !resolverId.equals(newResolverId)) {
            REGISTRY.remove(resolverId, this);
        }
        resolverId = newResolverId;
        REGISTRY.put(newResolverId, this);
    }

    // --- Awaiting pool ---

    @Nullable
    public ProductionState getAwaiting(final IToken<?> parent) {
        return awaiting.get(parent);
    }

    public void putAwaiting(final IToken<?> parent, final ProductionState state) {
        awaiting.put(parent, state);
    }

    /** A mutable copy: callers sort it and transition parents while iterating it. */
    public List<ProductionState> awaitingProduction() {
        return new ArrayList<>(awaiting.values());
    }

    public boolean awaitingIsEmpty() {
        return awaiting.isEmpty();
    }

    /**
     * Moves {@code parent} to {@code phase}.
     *
     * <p>AWAITING_PRODUCTION starts the production window ({@code now + DEFAULT_TIMEOUT_TICKS})
     * and drops the source-child record; a parent already in that phase keeps its deadline, so a
     * replan does not extend the window. The manager supplies the game time; it may be null only
     * for the terminal phases, which the destroyed hut uses to cancel its parents without a colony.
     *
     * <p>RESOLVED, FAILED and CANCELLED remove the awaiting entry, the source-child record, the
     * earmark and the claims. RESOLVED keeps the reserved picks and the shipped count, because the
     * follow-up deliveries are minted from them after resolution. FAILED and CANCELLED drop those
     * too and free the parent's creation age, so a re-posted request for the same item keeps its
     * place in the oldest-first order.
     *
     * <p>An unknown token leaves nothing behind to change, so the call is then a no-op.
     */
    public void transition(@Nullable final IRequestManager manager, final IToken<?> parent,
                           final RequestPhase phase) {
        if (phase == RequestPhase.AWAITING_PRODUCTION) {
            final ProductionState ps = awaiting.get(parent);
            if (ps == null || ps.phase() == RequestPhase.AWAITING_PRODUCTION) {
                return;
            }
            awaiting.put(parent, ps.withPhaseAndDeadline(RequestPhase.AWAITING_PRODUCTION,
                    manager.getColony().getWorld().getGameTime() + AbstractColonyWorksResolver.DEFAULT_TIMEOUT_TICKS));
            pending.remove(parent);
            return;
        }
        if (phase == RequestPhase.DECOMPOSING) {
            // Parents enter DECOMPOSING only through putAwaiting; no path goes back to it.
            return;
        }
        final ProductionState ps = awaiting.remove(parent);
        pending.remove(parent);
        releaseClaims(parent);
        if (phase != RequestPhase.RESOLVED) {
            reserved.remove(parent);
            shipped.remove(parent);
            if (ps != null) {
                freedAges.computeIfAbsent(ps.target().getItem(), k -> new ArrayList<>()).add(ps.createdGameTime());
            }
        }
    }

    /**
     * Saves the awaiting pool. The source-child records are not saved: reconciliation rebuilds
     * them from the request manager.
     */
    public ListTag saveAwaiting(final HolderLookup.Provider provider) {
        final ListTag list = new ListTag();
        for (final ProductionState ps : awaiting.values()) {
            final CompoundTag entry = new CompoundTag();
            entry.put(TAG_TOKEN, StandardFactoryController.getInstance().serializeTag(provider, ps.parent()));
            entry.putUUID(TAG_RESOLVER, ps.resolverId());
            entry.put(TAG_TARGET, ps.target().saveOptional(provider));
            entry.putInt(TAG_NEEDED, ps.needed());
            entry.putLong(TAG_CREATED, ps.createdGameTime());
            entry.putLong(TAG_DEADLINE, ps.deadlineGameTime());
            entry.putString(TAG_PHASE, ps.phase().name());
            list.add(entry);
        }
        return list;
    }

    /**
     * Restores a saved awaiting pool once the request manager is live. Only parents the manager
     * still holds in a non-terminal state come back. A DECOMPOSING parent gets its source-child
     * record rebuilt from its live children, so the next decomposition counts them as in flight
     * instead of asking again; the hut's decomposition reads in-flight children from that record.
     * {@code now} is not needed: every saved entry carries its own creation time and deadline.
     */
    public void reconcileAwaiting(final ListTag saved, final IRequestManager manager,
                                  final HolderLookup.Provider provider, final long now) {
        for (int i = 0; i < saved.size(); i++) {
            final CompoundTag entry = saved.getCompound(i);
            final IToken<?> parent = StandardFactoryController.getInstance()
                    .deserializeTag(provider, entry.getCompound(TAG_TOKEN));
            final IRequest<?> request = lookup(manager, parent);
            if (request == null || AbstractColonyWorksResolver.TERMINAL.contains(request.getState())) {
                continue;
            }
            final UUID owner = entry.getUUID(TAG_RESOLVER);
            final long created = entry.getLong(TAG_CREATED);
            final RequestPhase phase = RequestPhase.valueOf(entry.getString(TAG_PHASE));
            // A parent re-recorded since load is already current and keeps its entry.
            if (awaiting.putIfAbsent(parent, new ProductionState(parent, owner,
                    ItemStack.parseOptional(provider, entry.getCompound(TAG_TARGET)), entry.getInt(TAG_NEEDED),
                    created, entry.getLong(TAG_DEADLINE), phase)) != null) {
                continue;
            }
            if (phase == RequestPhase.DECOMPOSING) {
                final Set<IToken<?>> live = new HashSet<>();
                for (final IToken<?> child : request.getChildren()) {
                    final IRequest<?> childRequest = lookup(manager, child);
                    if (childRequest != null
                            && !AbstractColonyWorksResolver.TERMINAL.contains(childRequest.getState())) {
                        live.add(child);
                    }
                }
                if (!live.isEmpty()) {
                    pending.putIfAbsent(parent, new BomState(parent, owner, live, created));
                }
            }
        }
    }

    // --- Source children of decomposing parents ---

    @Nullable
    public BomState getPending(final IToken<?> parent) {
        return pending.get(parent);
    }

    public void putPending(final IToken<?> parent, final BomState state) {
        pending.put(parent, state);
    }

    /**
     * A snapshot of the entries, since callers transition parents while iterating. The records
     * themselves are shared, so their child sets are changed in place.
     */
    public List<Map.Entry<IToken<?>, BomState>> pendingEntries() {
        return new ArrayList<>(pending.entrySet());
    }

    // --- Creation ages ---

    /** Creation times of the awaiting parents whose target is {@code item}. */
    public Set<Long> liveSameItemAges(final Item item) {
        final Set<Long> ages = new HashSet<>();
        for (final ProductionState ps : awaiting.values()) {
            if (ps.target().getItem() == item) {
                ages.add(ps.createdGameTime());
            }
        }
        return ages;
    }

    /**
     * The creation time for a new parent of {@code item}: the oldest age freed by a cancelled or
     * failed parent of that item that no live parent holds, else {@code now}. The age is used up.
     */
    public long inheritFreedAge(final Item item, final long now, final Set<Long> liveAges) {
        final List<Long> freed = freedAges.get(item);
        if (freed == null) {
            return now;
        }
        Long oldest = null;
        for (final Long age : freed) {
            if (!liveAges.contains(age) && (oldest == null || age < oldest)) {
                oldest = age;
            }
        }
        if (oldest == null) {
            return now;
        }
        freed.remove(oldest);
        if (freed.isEmpty()) {
            freedAges.remove(item);
        }
        return oldest;
    }

    // --- Reserved picks ---

    public void putReserved(final IToken<?> request, final List<DeliveryPlanning.Pick> picks) {
        reserved.put(request, picks);
    }

    @Nullable
    public List<DeliveryPlanning.Pick> removeReserved(final IToken<?> request) {
        return reserved.remove(request);
    }

    // --- Shipped counts ---

    public int shipped(final IToken<?> parent) {
        return shipped.getOrDefault(parent, 0);
    }

    public void addShipped(final IToken<?> parent, final int count) {
        shipped.merge(parent, count, Integer::sum);
    }

    /**
     * Saves the shipped counts. With a manager, entries of requests it no longer holds live are
     * dropped from the ledger as well, since saving is the one regular point that sees both.
     */
    public ListTag saveShipped(final HolderLookup.Provider provider, @Nullable final IRequestManager manager) {
        if (manager != null) {
            shipped.keySet().removeIf(token -> {
                final IRequest<?> request = lookup(manager, token);
                return request == null || AbstractColonyWorksResolver.TERMINAL.contains(request.getState());
            });
        }
        final ListTag list = new ListTag();
        shipped.forEach((token, count) -> {
            final CompoundTag entry = new CompoundTag();
            entry.put(TAG_TOKEN, StandardFactoryController.getInstance().serializeTag(provider, token));
            entry.putInt(TAG_COUNT, count);
            list.add(entry);
        });
        return list;
    }

    /** Restores shipped counts saved by {@link #saveShipped}. */
    public void restoreShippedList(final ListTag saved, final HolderLookup.Provider provider) {
        for (int i = 0; i < saved.size(); i++) {
            final CompoundTag entry = saved.getCompound(i);
            shipped.put(StandardFactoryController.getInstance().deserializeTag(provider, entry.getCompound(TAG_TOKEN)),
                    entry.getInt(TAG_COUNT));
        }
    }

    // --- DELIVERY claims and FULFILLMENT earmarks ---

    /** Notes that {@code count} of {@code item} at the rack half {@code source} is promised to {@code delivery}. */
    public void recordDelivery(final IToken<?> delivery, final BlockPos source, final Item item, final int count) {
        deliveryClaims.computeIfAbsent(delivery, k -> new ArrayList<>())
                .add(new DeliveryClaim(source.immutable(), item, count));
    }

    /** Per-item sums of the DELIVERY claims at {@code pos}, as a fresh map the caller may change. */
    public Map<Item, Integer> claimedAt(final BlockPos pos) {
        final Map<Item, Integer> sums = new HashMap<>();
        for (final List<DeliveryClaim> claims : deliveryClaims.values()) {
            for (final DeliveryClaim c : claims) {
                if (c.pos().equals(pos)) {
                    sums.merge(c.item(), c.count(), Integer::sum);
                }
            }
        }
        return sums;
    }

    /**
     * Drops the DELIVERY claims of {@code token} (a delivery child that completed or was
     * cancelled) and the FULFILLMENT earmark it owns (a parent that ended).
     */
    public void releaseClaims(final IToken<?> token) {
        deliveryClaims.remove(token);
        fulfillment.remove(token);
    }

    public void releaseAllClaims() {
        deliveryClaims.clear();
        fulfillment.clear();
    }

    /** Replaces {@code owner}'s earmark of {@code item}; zero or less removes it. */
    public void setFulfillment(final IToken<?> owner, final Item item, final int count) {
        if (count > 0) {
            fulfillment.computeIfAbsent(owner, k -> new HashMap<>()).put(item, count);
            return;
        }
        final Map<Item, Integer> perItem = fulfillment.get(owner);
        if (perItem != null) {
            perItem.remove(item);
            if (perItem.isEmpty()) {
                fulfillment.remove(owner);
            }
        }
    }

    /** {@code owner}'s own earmark of {@code item}. */
    public int reservedFor(final IToken<?> owner, final Item item) {
        final Map<Item, Integer> perItem = fulfillment.get(owner);
        return perItem == null ? 0 : perItem.getOrDefault(item, 0);
    }

    /** Units of {@code item} earmarked by every owner except {@code excludeOwner}; null excludes none. */
    public int reservedPooled(final Item item, @Nullable final IToken<?> excludeOwner) {
        int total = 0;
        for (final Map.Entry<IToken<?>, Map<Item, Integer>> e : fulfillment.entrySet()) {
            if (e.getKey().equals(excludeOwner)) {
                continue;
            }
            total += e.getValue().getOrDefault(item, 0);
        }
        return total;
    }

    /** A copy of the earmarks, owner to item to count. */
    public Map<IToken<?>, Map<Item, Integer>> fulfillmentByOwner() {
        final Map<IToken<?>, Map<Item, Integer>> copy = new HashMap<>();
        fulfillment.forEach((owner, perItem) -> copy.put(owner, new HashMap<>(perItem)));
        return copy;
    }

    /** One line per DELIVERY claim and per FULFILLMENT earmark, for the debug dump. */
    public List<String> debugClaimLines() {
        final List<String> lines = new ArrayList<>();
        deliveryClaims.forEach((delivery, claims) -> {
            for (final DeliveryClaim c : claims) {
                lines.add("DELIVERY " + delivery + " " + c.pos().toShortString() + " "
                        + BuiltInRegistries.ITEM.getKey(c.item()) + " x" + c.count());
            }
        });
        fulfillment.forEach((owner, perItem) -> perItem.forEach((item, n) ->
                lines.add("FULFILLMENT " + owner + " " + BuiltInRegistries.ITEM.getKey(item) + " x" + n)));
        return lines;
    }

    // --- Helpers ---

    /** The request for {@code token}, or null when the manager does not know it. */
    @Nullable
    private static IRequest<?> lookup(final IRequestManager manager, final IToken<?> token) {
        try {
            return manager.getRequestForToken(token);
        } catch (final IllegalArgumentException e) {
            return null;
        }
    }
}
