package com.mivetix.colonyworks.colony.transport;

import com.mivetix.colonyworks.advancements.Milestones;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.requestsystem.manager.IRequestManager;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.request.RequestState;
import com.minecolonies.api.colony.requestsystem.requestable.deliveryman.Delivery;
import com.minecolonies.api.colony.requestsystem.token.IToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Per-colony delivery router for the pluggable transport layer.
 *
 * <p>Responsibilities:
 * <ul>
 *   <li><b>In-flight claims</b> {@code token → transport-that-claimed-it}, polled by
 *       {@link #pollArrivals}; {@link #release} unconditionally drops a claim.</li>
 *   <li><b>Colony chain-infra flag</b> ({@link #colonyHasChainInfra()}), recomputed via
 *       {@link #recomputeColonyGate}.</li>
 *   <li><b>Per-source chain accumulation earmarks</b>
 *       ({@code (sourceBuildingId, item) → per-token counts + deadlineTick + source racks}).</li>
 *   <li><b>Cached {@link ChainTerminals} lookups</b>
 *       ({@link #sendTerminal}, {@link #receiveFrog}, {@link #hasChainTerminal}) keyed by
 *       building ID.</li>
 * </ul>
 *
 * <p>{@code inFlight}, the earmark maps and the terminal cache are {@link ConcurrentHashMap}s.
 */
public final class DeliveryRouter {

    private static final Logger LOGGER = LoggerFactory.getLogger(DeliveryRouter.class);

    private final ResourceLocation dimension;
    private final int colonyId;

    /** Registered transports, in dispatch order. */
    private final List<ITransport> transports = new ArrayList<>();

    /** token → the transport that claimed it, recorded at {@link #claim}. */
    private final Map<IToken<?>, ITransport> inFlight = new ConcurrentHashMap<>();

    /** Chain accumulation earmarks, keyed by (source building, item). */
    private final Map<EarmarkKey, EarmarkEntry> chainEarmarks = new ConcurrentHashMap<>();

    /** Tick at which each earmark was last dropped; read by {@link #accumulatedWithin}. */
    private final Map<EarmarkKey, Long> earmarkReleasedTick = new ConcurrentHashMap<>();

    /** Age after which a release stamp is swept by {@link #expireEarmarks}. */
    private static final long EARMARK_RELEASED_TTL = 12000L;

    /** Lifetime of a cached terminal lookup, in ticks. */
    static final long CACHE_TTL = 100L;

    private record EarmarkKey(@NotNull BlockPos sourceBuildingId, @NotNull Item item) {}

    /**
     * One (source, item) earmark: the per-token counts behind it, the latest deadline and the
     * contributing racks. {@link #count()} is the sum of the per-token counts.
     */
    private record EarmarkEntry(long deadlineTick, @NotNull Map<IToken<?>, Integer> tokens,
                                @NotNull Set<BlockPos> sourceRacks) {
        int count() {
            int sum = 0;
            for (int c : tokens.values()) sum += c;
            return sum;
        }
    }

    /** Snapshot of one (source, item) earmark: its total count and the contributing racks. */
    public record ChainAccumulation(int count, @NotNull Set<BlockPos> sourceRacks) {}

    private record CachedTerminals(@NotNull Optional<ChainTerminals.SendTerminal> send,
                                   @NotNull Optional<BlockPos> receiveFrog,
                                   long computedTick) {}

    /** Per-building terminal cache (building ID → send terminal + receive frog), refreshed once
     *  an entry is {@link #CACHE_TTL} ticks old. */
    private final Map<BlockPos, CachedTerminals> terminalCache = new ConcurrentHashMap<>();

    /** True when at least one colony building had a chain terminal at the last
     *  {@link #recomputeColonyGate}. Starts false. */
    private volatile boolean colonyHasChainInfra = false;

    /** Notified when a chain deposit is made; set by
     *  {@link DeliveryRouterManager#onServerTick} when the resolver is found. */
    private volatile DepositListener depositListener;

    DeliveryRouter(@NotNull ResourceLocation dimension, int colonyId) {
        this.dimension = dimension;
        this.colonyId = colonyId;
        // ChainTransport is the only registered transport.
        transports.add(new ChainTransport());
    }

    public ResourceLocation getDimension() { return dimension; }

    public int getColonyId() { return colonyId; }

    /** The registered transports in dispatch order, read-only. */
    @NotNull
    public List<ITransport> getTransports() { return Collections.unmodifiableList(transports); }

    /**
     * Records that {@code transport} claimed {@code token}, so the arrival poll routes the
     * delivery back to that transport.
     */
    public void claim(@NotNull IToken<?> token, @NotNull ITransport transport) {
        inFlight.put(token, transport);
        LOGGER.info("[ServeTrace] route {} via {}", token, transport.getClass().getSimpleName());
    }

    /** Set by {@link DeliveryRouterManager#onServerTick} when the live resolver is found. */
    public void attachDepositListener(@NotNull DepositListener listener) { this.depositListener = listener; }

    /**
     * Notify the attached listener that a stack of {@code item} was deposited into the chain
     * interface. No-op when no listener is attached.
     */
    public void notifyDeposit(@NotNull IRequestManager manager, @NotNull Item item) {
        DepositListener l = depositListener;
        if (l != null) l.onSendDeposit(manager, item);
    }

    /** The transport that claimed {@code token}, or {@code null} if unclaimed. */
    @Nullable
    public ITransport carrier(@NotNull IToken<?> token) { return inFlight.get(token); }

    /** True while {@code token} is claimed but not yet resolved/released. */
    public boolean isInFlight(@NotNull IToken<?> token) { return inFlight.containsKey(token); }

    /** Release {@code token}'s claim; unconditionally drops and never throws. */
    public void release(@NotNull IToken<?> token) { inFlight.remove(token); }

    /**
     * Add one contributing token's count to the (source building, item) earmark, keeping the
     * LATEST deadline and recording the source rack. Re-posting a token that is already in the
     * earmark leaves its count unchanged.
     *
     * @param deadlineTick tick at which {@link #expireEarmarks} drops the earmark
     */
    public void postChainEarmark(@NotNull BlockPos sourceBuildingId, @NotNull Item item,
                                 int count, long deadlineTick, @NotNull IToken<?> token,
                                 @NotNull BlockPos sourceRack) {
        EarmarkKey key = new EarmarkKey(sourceBuildingId, item);
        // Single-element array so the remapping lambda can report back. compute() runs atomically
        // per key on the ConcurrentHashMap.
        final boolean[] changed = {false};
        chainEarmarks.compute(key, (k, prev) -> {
            if (prev == null) {
                Map<IToken<?>, Integer> tokens = new ConcurrentHashMap<>();
                tokens.put(token, count);
                Set<BlockPos> racks = ConcurrentHashMap.newKeySet();
                racks.add(sourceRack);
                changed[0] = true;
                return new EarmarkEntry(deadlineTick, tokens, racks);
            }
            // Record the contributing rack (idempotent set).
            prev.sourceRacks().add(sourceRack);
            // Only the first post for a token counts; a re-post keeps its existing count.
            changed[0] = prev.tokens().putIfAbsent(token, count) == null;
            // The deadline only moves later: a stored 1000 with a new post of 900 stays 1000. The
            // same token map and rack set are carried into the new record and are mutated in
            // place.
            return new EarmarkEntry(Math.max(prev.deadlineTick(), deadlineTick),
                                    prev.tokens(), prev.sourceRacks());
        });
        // A re-posted earmark clears any earlier release stamp.
        earmarkReleasedTick.remove(key);
        // Only a post that added a new token is logged; re-posts are silent.
        if (changed[0]) {
            LOGGER.info("[ServeTrace] earmark {} {}: +{} (token {}) deadline={}",
                sourceBuildingId.toShortString(), item, count, token, deadlineTick);
        }
    }

    /**
     * Release ONE contributing token's share. The earmark drops only when no contributors
     * remain. No-op for an unknown key or a missing token.
     */
    public void releaseChainEarmark(@NotNull BlockPos sourceBuildingId, @NotNull Item item,
                                    @NotNull IToken<?> token, long now) {
        EarmarkKey key = new EarmarkKey(sourceBuildingId, item);
        final boolean[] dropped = {false};
        // Returning null from computeIfPresent removes the mapping atomically. An unknown key or a
        // token not in the map leaves everything as it was.
        chainEarmarks.computeIfPresent(key, (k, entry) -> {
            entry.tokens().remove(token);
            if (entry.tokens().isEmpty()) { dropped[0] = true; return null; }
            return entry;
        });
        // Last contributor out: stamp the release time for accumulatedWithin().
        if (dropped[0]) earmarkReleasedTick.put(key, now);
        // Logged even when the key was unknown; dropped is then false.
        LOGGER.info("[ServeTrace] earmark-release {} {} token={} dropped={}",
            sourceBuildingId.toShortString(), item, token, dropped[0]);
    }

    /** True while {@code (buildingId, item)} has an open chain accumulation earmark. */
    public boolean isAccumulating(@NotNull BlockPos buildingId, @NotNull Item item) {
        return chainEarmarks.containsKey(new EarmarkKey(buildingId, item));
    }

    /** Snapshot of the earmark for (buildingId, item) — its derived {@code count} and a copy of
     *  the contributing {@code sourceRacks} — taken from a single lookup, or {@code null} when
     *  there is none. */
    @Nullable
    public ChainAccumulation accumulationFor(@NotNull BlockPos buildingId, @NotNull Item item) {
        EarmarkEntry e = chainEarmarks.get(new EarmarkKey(buildingId, item));
        // Set.copyOf yields an immutable copy, and count is summed now, so later posts or releases
        // do not change the returned snapshot.
        return e == null ? null
                         : new ChainAccumulation(e.count(), Set.copyOf(e.sourceRacks()));
    }

    /**
     * Drop every earmark whose deadline passed, stamping its release tick, then sweep release
     * stamps older than {@link #EARMARK_RELEASED_TTL}. Called from the maintenance tick.
     */
    public void expireEarmarks(long now) {
        chainEarmarks.entrySet().removeIf(en -> {
            // The deadline is inclusive: an earmark with deadline 1000 is dropped at tick 1000.
            if (now >= en.getValue().deadlineTick()) {
                earmarkReleasedTick.put(en.getKey(), now);
                return true;
            }
            return false;
        });
        // Strictly older than the TTL: a stamp from tick 0 survives at tick 12000 and is swept at
        // 12001. After that, accumulatedWithin reports false whatever graceTicks is.
        earmarkReleasedTick.entrySet().removeIf(e -> now - e.getValue() > EARMARK_RELEASED_TTL);
    }

    /**
     * True if (buildingId, item) is currently accumulating OR released an accumulation less than
     * {@code graceTicks} ago. Never sweeps {@link #earmarkReleasedTick}.
     */
    public boolean accumulatedWithin(@NotNull BlockPos buildingId, @NotNull Item item,
                                     long now, long graceTicks) {
        EarmarkKey key = new EarmarkKey(buildingId, item);
        if (chainEarmarks.containsKey(key)) return true;
        Long released = earmarkReleasedTick.get(key);
        // Strict bound: released at 500 with grace 100 gives true through tick 599 and false from
        // 600.
        return released != null && now - released < graceTicks;
    }

    // ---- Colony chain-infra gate and chain terminal cache ----

    /** Whether any colony building had a chain terminal at the last {@link #recomputeColonyGate}. */
    public boolean colonyHasChainInfra() {
        return colonyHasChainInfra;
    }

    /** The building's send terminal, if any. Cached for {@link #CACHE_TTL} ticks. */
    @NotNull
    public Optional<ChainTerminals.SendTerminal> sendTerminal(@NotNull IBuilding building, long nowTick) {
        return cachedTerminals(building, nowTick).send();
    }

    /** Credits {@code contents} arriving at {@code buildingId} to every registered {@link ChainTransport}. */
    public void onPhysicalArrival(@NotNull BlockPos buildingId, @NotNull List<ItemStack> contents) {
        for (var t : transports) {
            if (t instanceof ChainTransport chain) {
                chain.credit(buildingId, contents);
            }
        }
    }

    /** The building's receive frog position, or empty if absent. Cached. */
    @NotNull
    public Optional<BlockPos> receiveFrog(@NotNull IBuilding building, long nowTick) {
        return cachedTerminals(building, nowTick).receiveFrog();
    }

    /** True if the building has a send terminal or a receive frog. Cached. */
    public boolean hasChainTerminal(@NotNull IBuilding building, long nowTick) {
        CachedTerminals c = cachedTerminals(building, nowTick);
        return c.send().isPresent() || c.receiveFrog().isPresent();
    }

    @NotNull
    private CachedTerminals cachedTerminals(@NotNull IBuilding building, long nowTick) {
        BlockPos key = building.getID();
        CachedTerminals cached = terminalCache.get(key);
        // Reuse an entry younger than CACHE_TTL; a tick earlier than the entry's forces a refresh.
        if (cached != null && nowTick - cached.computedTick() < CACHE_TTL
                && nowTick >= cached.computedTick()) {
            return cached;
        }
        CachedTerminals fresh = new CachedTerminals(
                ChainTerminals.findSendTerminal(building),
                ChainTerminals.receiveFrogPos(building),
                nowTick);
        terminalCache.put(key, fresh);
        return fresh;
    }

    /**
     * Recompute the colony chain-infra flag (true iff ANY colony building currently has a
     * chain terminal). Every building is checked, which also refreshes its cache entry.
     */
    public void recomputeColonyGate(@NotNull IColony colony, long nowTick) {
        boolean any = false;
        for (IBuilding building : colony.getServerBuildingManager().getBuildings().values()) {
            // No early break, so every building's cache entry is refreshed on each pass.
            if (hasChainTerminal(building, nowTick)) { any = true; }
        }
        // A single volatile write, so readers see the result of a whole pass, never a partial one.
        colonyHasChainInfra = any;
    }

    // ---- Arrival poll -----------------------------------------------------

    /**
     * Poll every in-flight delivery for arrival. A claim whose request vanished, reached a
     * terminal state, or is no longer a {@link Delivery} is released; otherwise its transport
     * polls it, and on arrival the router sets it RESOLVED and lets the transport complete.
     * Per-token failures are logged and do not stop the loop.
     */
    public void pollArrivals(@NotNull IRequestManager manager) {
        // Fast path; this skips copying the entry set when nothing is claimed.
        if (inFlight.isEmpty()) return;
        // Iterate over a copy so that removals inside the loop do not touch the live map being
        // walked; claims added during the pass are polled on the next one.
        for (Map.Entry<IToken<?>, ITransport> entry : new ArrayList<>(inFlight.entrySet())) {
            IToken<?> token = entry.getKey();
            ITransport transport = entry.getValue();
            try {
                IRequest<?> request = manager.getRequestForToken(token);
                if (request == null || isTerminal(request.getState())
                        || !(request.getRequest() instanceof Delivery)) {
                    // The transport drops its own per-token state first, then the router drops the
                    // claim, so neither side keeps state for the token.
                    transport.release(token);
                    inFlight.remove(token);
                    continue;
                }
                // The instanceof Delivery check above guarantees the payload type for this cast.
                @SuppressWarnings("unchecked")
                IRequest<? extends Delivery> delivery = (IRequest<? extends Delivery>) request;
                if (transport.poll(manager, delivery)) {
                    // Order matters: the state goes to RESOLVED before complete() runs, and the
                    // claim is dropped only after both succeed. If complete() throws, the claim
                    // stays; the next poll sees RESOLVED, which counts as terminal, and releases
                    // it through the transport.
                    manager.updateRequestState(token, RequestState.RESOLVED);
                    transport.complete(manager, delivery);
                    inFlight.remove(token);
                    if (transport instanceof ChainTransport) {
                        Milestones.fireForColony(manager.getColony(), "chain_shipment");
                        // Mark the delivered count against the parent request.
                        ChainDeliveredMarks.mark(delivery.getParent(), delivery.getRequest().getStack().getCount());
                    }
                    LOGGER.debug("[ColonyWorks] transport '{}' delivered {} → RESOLVED", transport.name(), token);
                }
            } catch (Exception e) {
                LOGGER.error("[ColonyWorks] arrival poll failed for delivery {} (transport '{}')",
                        token, transport.name(), e);
            }
        }
    }

    // ---- Diagnostics snapshots -------------------------------------------

    /** One line per chain accumulation earmark: building, item, count, deadline (with the ticks
     *  remaining from {@code nowTick}), tokens and source racks. */
    @NotNull
    public List<String> chainEarmarkSnapshot(long nowTick) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<EarmarkKey, EarmarkEntry> e : chainEarmarks.entrySet()) {
            EarmarkKey k = e.getKey();
            EarmarkEntry v = e.getValue();
            // The remaining ticks go negative once the deadline has passed but expireEarmarks has
            // not run yet.
            out.add(k.sourceBuildingId().toShortString() + " " + itemKey(k.item())
                    + " count=" + v.count() + " deadline=" + v.deadlineTick()
                    + " (" + (v.deadlineTick() - nowTick) + "t)"
                    + " tokens=" + v.tokens().size()
                    + " srcRacks=" + v.sourceRacks().stream()
                            .map(Vec3i::toShortString).toList()
                    + " " + v.tokens());
        }
        return out;
    }

    /** "token -> transport name" for every claimed delivery. */
    @NotNull
    public List<String> inFlightSnapshot() {
        List<String> out = new ArrayList<>();
        for (Map.Entry<IToken<?>, ITransport> e : inFlight.entrySet()) {
            out.add(e.getKey() + " -> " + e.getValue().name());
        }
        return out;
    }

    /** One line per cached building: send-terminal / receive-frog presence and the entry's age. */
    @NotNull
    public List<String> terminalCacheSnapshot(long nowTick) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<BlockPos, CachedTerminals> e : terminalCache.entrySet()) {
            CachedTerminals c = e.getValue();
            out.add(e.getKey().toShortString()
                    + " send=" + (c.send().isPresent() ? "Y" : "n")
                    + " recv=" + (c.receiveFrog().isPresent() ? "Y" : "n")
                    + " age=" + (nowTick - c.computedTick()) + "t");
        }
        return out;
    }

    private static String itemKey(@NotNull Item item) {
        return BuiltInRegistries.ITEM.getKey(item).toString();
    }

    /**
     * FOLLOWUP_IN_PROGRESS, RECEIVED and FINALIZING count as terminal here too, so claims in those
     * states are released by the poll.
     */
    private static boolean isTerminal(@NotNull RequestState state) {
        return switch (state) {
            case RESOLVED, FOLLOWUP_IN_PROGRESS, COMPLETED,
                 OVERRULED, CANCELLED, RECEIVED, FINALIZING -> true;
            default -> false;
        };
    }
}
