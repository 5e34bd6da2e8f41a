/*
 * Hands MineColonies delivery requests to the transports of the colony's DeliveryRouter instead of
 * a courier, and gives them back to other resolvers when a transport cannot finish them.
 * canResolveRequest and resolveRequest choose the first suitable transport; with
 * MaterialsLedger.CHAIN_OUT_BIN set, a delivery whose stock is not ready is held under a game-tick
 * deadline rather than dispatched. Deposit callbacks (onSendDeposit) and the periodic
 * runMaintenance release held deliveries once stock is ready, enforce timeouts and carrier
 * deadlines, and re-offer degraded deliveries with reassignRequest. Three concurrent token-keyed
 * collections hold the shared state, and the once-only reconcileAfterReload pass on the first
 * maintenance call rebuilds it from the request manager.
 */
package com.mivetix.colonyworks.colony.rs.resolver;

import com.google.common.collect.ImmutableList;
import com.google.common.reflect.TypeToken;
import com.mivetix.colonyworks.colony.ledger.MaterialsLedger;
import com.mivetix.colonyworks.colony.transport.DegradeReason;
import com.mivetix.colonyworks.colony.transport.DeliveryRouter;
import com.mivetix.colonyworks.colony.transport.DeliveryRouterManager;
import com.mivetix.colonyworks.colony.transport.DepositListener;
import com.mivetix.colonyworks.colony.transport.ITransport;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.requestsystem.location.ILocation;
import com.minecolonies.api.colony.requestsystem.manager.IRequestManager;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.request.RequestState;
import com.minecolonies.api.colony.requestsystem.requestable.deliveryman.Delivery;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.api.util.constant.TypeConstants;
import com.minecolonies.core.colony.requestsystem.management.IStandardRequestManager;
import com.minecolonies.core.colony.requestsystem.resolvers.core.AbstractRequestResolver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers itself with the router as a DepositListener during resolveRequest, so deposits can
 * wake deliveries that are held waiting for stock.
 */
public final class TransportDeliveryResolver extends AbstractRequestResolver<Delivery> implements DepositListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(TransportDeliveryResolver.class);

    /**
     * Reported to the request system through getPriority when it ranks this resolver against
     * others for delivery requests.
     */
    private static final int PRIORITY = 150;

    /**
     * Every delivery this resolver still answers for, including ones it could not dispatch;
     * runMaintenance walks this set, and drop or teardown removes entries.
     */
    private final Set<IToken<?>> assignedTokens = ConcurrentHashMap.newKeySet();
    /**
     * Why a token is waiting to be re-offered; runMaintenance falls back to ZERO_DISPATCH for
     * tokens with no entry.
     */
    private final Map<IToken<?>, DegradeReason> degradeReasons = new ConcurrentHashMap<>();
    /**
     * Held delivery token mapped to the absolute game tick at which holding gives up.
     */
    private final Map<IToken<?>, Long> heldAccumulating = new ConcurrentHashMap<>();
    /**
     * At 20 game ticks per second this is ten minutes, so a delivery held at tick 5000 gets
     * deadline 17000.
     */
    private static final long ACCUMULATION_TIMEOUT_TICKS = 12_000L;

    /**
     * Set before the reconcile work starts, so the pass runs at most once per resolver instance
     * even when it bails out early or fails.
     */
    private volatile boolean reconciled = false;

    public TransportDeliveryResolver(@NotNull final ILocation location, @NotNull final IToken<?> token) {
        super(location, token);
    }

    @Nullable
    private static DeliveryRouter router(@NotNull final IRequestManager manager) {
        final IColony colony = manager.getColony();
        return colony == null ? null : DeliveryRouterManager.getOrCreate(colony);
    }

    @Nullable
    private static ITransport eligibleTransport(@NotNull final IRequestManager manager, @NotNull final IRequest<? extends Delivery> request) {
        final DeliveryRouter r = router(manager);
        if (r == null) {
            return null;
        }
        for (final ITransport transport : r.getTransports()) {
            try {
                if (transport.isEligible(manager, request)) {
                    return transport;
                }
            } catch (Exception e) {
                LOGGER.error("[ColonyWorks] transport '{}' eligibility check threw for {}; treating as ineligible", transport.name(), request.getId(), e);
            }
        }
        return null;
    }

    @Nullable
    private static ITransport structuralTransport(@NotNull final IRequestManager manager, @NotNull final IRequest<? extends Delivery> request) {
        final DeliveryRouter r = router(manager);
        if (r == null) {
            return null;
        }
        for (final ITransport transport : r.getTransports()) {
            try {
                if (transport.structuralEligible(manager, request)) {
                    return transport;
                }
            } catch (Exception e) {
                LOGGER.error("[ColonyWorks] transport '{}' structural check threw for {}; treating as ineligible", transport.name(), request.getId(), e);
            }
        }
        return null;
    }

    /**
     * Returns 0 when the colony or its world is missing, so deadlines computed then start from
     * tick 0.
     */
    private static long gameTime(@NotNull final IRequestManager manager) {
        final IColony colony = manager.getColony();
        final Level level = colony == null ? null : colony.getWorld();
        return level == null ? 0L : level.getGameTime();
    }

    @Override
    @NotNull
    public TypeToken<? extends Delivery> getRequestType() {
        return TypeConstants.DELIVERY;
    }

    @Override
    public boolean canResolveRequest(@NotNull final IRequestManager manager, final IRequest<? extends Delivery> requestToCheck) {
        if (requestToCheck == null) {
            return false;
        }
        if (MaterialsLedger.CHAIN_OUT_BIN) {
            return structuralTransport(manager, requestToCheck) != null;
        }
        return eligibleTransport(manager, requestToCheck) != null;
    }

    @Override
    public List<IToken<?>> attemptResolveRequest(@NotNull final IRequestManager manager, @NotNull final IRequest<? extends Delivery> request) {
        return ImmutableList.of();
    }

    @Override
    public void resolveRequest(@NotNull final IRequestManager manager, @NotNull final IRequest<? extends Delivery> request) {
        final IToken<?> token = request.getId();
        assignedTokens.add(token);

        final DeliveryRouter router = router(manager);
        final boolean heldFeature = MaterialsLedger.CHAIN_OUT_BIN;
        final ITransport transport = heldFeature
                ? structuralTransport(manager, request)
                : eligibleTransport(manager, request);
        if (router == null || transport == null) {
            LOGGER.warn("[ColonyWorks] delivery {} no longer chain-eligible at resolve; will re-offer to courier", token);
            return;
        }
        router.attachDepositListener(this);

        // Not enough stock yet: hold the delivery until deposits fill it or the deadline passes.
        if (heldFeature && !transport.stockReady(manager, request)) {
            // Example: resolved at game tick 4000, the delivery may wait until tick 16000.
            final long deadline = gameTime(manager) + ACCUMULATION_TIMEOUT_TICKS;
            // If the transport refuses to start accumulating, control falls through to an
            // immediate dispatch attempt.
            if (transport.beginAccumulate(manager, request, router, deadline, token)) {
                heldAccumulating.put(token, deadline);
                // A held delivery must not carry a stale reason from an earlier failed attempt.
                degradeReasons.remove(token);
                LOGGER.debug("[ColonyWorks] chain delivery {} HELD to accumulate (deadline tick {})", token, deadline);
                return;
            }
        }

        dispatchNow(manager, request, router, transport, token);
    }

    /**
     * A dispatch that throws counts the same as one that ships nothing; only success ties the
     * token to the transport through router.claim, which teardown and the deadline checks later
     * read back through carrier.
     */
    private void dispatchNow(@NotNull final IRequestManager manager,
                             @NotNull final IRequest<? extends Delivery> request,
                             @NotNull final DeliveryRouter router,
                             @NotNull final ITransport transport,
                             @NotNull final IToken<?> token) {
        boolean dispatched;
        try {
            dispatched = transport.dispatch(manager, request);
        } catch (Exception e) {
            dispatched = false;
            LOGGER.error("[ColonyWorks] transport '{}' dispatch threw for {}; will re-offer to courier", transport.name(), token, e);
        }
        if (dispatched) {
            router.claim(token, transport);
            degradeReasons.remove(token);
        } else {
            // The token stays in assignedTokens, so the next runMaintenance re-offers it to a
            // courier.
            degradeReasons.put(token, DegradeReason.ZERO_DISPATCH);
            LOGGER.warn("[ColonyWorks] transport '{}' shipped nothing for {}; queued for courier re-offer (reason {})",
                transport.name(), token, DegradeReason.ZERO_DISPATCH);
        }
    }

    @Override
    public void onAssignedRequestBeingCancelled(@NotNull final IRequestManager manager, @NotNull final IRequest<? extends Delivery> request) {
        // Both cancellation callbacks run teardown; its local map removals do nothing harmful when
        // repeated.
        teardown(manager, request);
    }

    @Override
    public void onAssignedRequestCancelled(@NotNull final IRequestManager manager, @NotNull final IRequest<? extends Delivery> request) {
        teardown(manager, request);
    }

    /**
     * Local state is cleared before any router call so it is gone even if a transport throws;
     * endAccumulate is sent to every transport because which one holds the earmark is not
     * recorded, then the carrier is completed and the claim released.
     */
    private void teardown(@NotNull final IRequestManager manager, @NotNull final IRequest<? extends Delivery> request) {
        final IToken<?> token = request.getId();
        assignedTokens.remove(token);
        degradeReasons.remove(token);
        heldAccumulating.remove(token);
        try {
            final DeliveryRouter router = router(manager);
            if (router != null) {
                if (MaterialsLedger.CHAIN_OUT_BIN) {
                    for (final ITransport t : router.getTransports()) {
                        t.endAccumulate(manager, request, router, token);
                    }
                }
                final ITransport carrier = router.carrier(token);
                if (carrier != null) {
                    carrier.complete(manager, request);
                }
                router.release(token);
            }
        } catch (Exception e) {
            LOGGER.error("[ColonyWorks] teardown failed for delivery {}", token, e);
        }
    }

    @Override
    public void onSendDeposit(@NotNull final IRequestManager manager, @NotNull final Item item) {
        if (heldAccumulating.isEmpty()) {
            return;
        }
        final DeliveryRouter router = router(manager);
        if (router == null) {
            return;
        }
        // Iterates a copy because clearHeld removes keys from the map during the loop.
        for (final IToken<?> token : new ArrayList<>(heldAccumulating.keySet())) {
            try {
                final IRequest<?> request = manager.getRequestForToken(token);
                // Only held deliveries whose stack item is the same Item instance as the deposit
                // are considered; the rest keep waiting.
                if (request == null || !(request.getRequest() instanceof Delivery) || ((Delivery) request.getRequest()).getStack().getItem() != item) {
                    continue;
                }
                final IRequest<? extends Delivery> held = (IRequest<? extends Delivery>) request;
                final ITransport transport = structuralTransport(manager, held);
                if (transport == null || !transport.stockReady(manager, held)) {
                    continue;
                }
                // The hold is cleared before dispatching so the earmark is released and
                // runMaintenance does not treat the token as held again.
                clearHeld(manager, request, token);
                dispatchNow(manager, held, router, transport, token);
            } catch (Exception e) {
                LOGGER.error("[ColonyWorks] deposit-dispatch check failed for held delivery {}", token, e);
            }
        }
    }

    @Override
    public void onColonyUpdate(@NotNull final IRequestManager manager, @NotNull final Predicate<IRequest<?>> shouldTriggerReassign) {
        runMaintenance(manager);
    }

    /**
     * Per token the order is: forget tokens whose request is gone, settle holds, check carrier
     * deadlines, filter by request state, then re-offer. A hold that times out or an expired
     * carrier falls straight through to the re-offer in the same pass.
     */
    public void runMaintenance(@NotNull final IRequestManager manager) {
        final DeliveryRouter router = router(manager);
        reconcileAfterReload(manager, router);
        if (assignedTokens.isEmpty()) {
            return;
        }
        for (final IToken<?> token : new ArrayList<>(assignedTokens)) {
            try {
                final IRequest<?> request = manager.getRequestForToken(token);
                if (request == null) {
                    drop(token);
                    continue;
                }
                final Long heldDeadline = heldAccumulating.get(token);
                // A held delivery ends in one of three ways here: stock ready and dispatched,
                // still waiting before the deadline, or given up with ACCUMULATE_TIMEOUT.
                if (heldDeadline != null) {
                    if (!(request.getRequest() instanceof Delivery)) {
                        clearHeld(manager, request, token);
                        continue;
                    }
                    final IRequest<? extends Delivery> held = (IRequest<? extends Delivery>) request;
                    final ITransport transport = router == null ? null : structuralTransport(manager, held);
                    if (router != null && transport != null) {
                        if (transport.stockReady(manager, held)) {
                            clearHeld(manager, request, token);
                            dispatchNow(manager, held, router, transport, token);
                            continue;
                        }
                        // Example: with deadline 17000, tick 16999 keeps holding and tick 17000
                        // times out.
                        if (gameTime(manager) < heldDeadline) {
                            continue;
                        }
                        clearHeld(manager, request, token);
                        degradeReasons.put(token, DegradeReason.ACCUMULATE_TIMEOUT);
                        LOGGER.warn("[ColonyWorks] chain delivery {} accumulation timed out before full count → courier", token);
                    } else {
                        clearHeld(manager, request, token);
                        degradeReasons.put(token, DegradeReason.ACCUMULATE_TIMEOUT);
                    }
                }
                // An in-flight delivery is skipped until its carrier reports the deadline
                // exceeded; only then is it completed, released and marked DEADLINE for re-offer.
                if (router != null && router.isInFlight(token)) {
                    final ITransport carrier = router.carrier(token);
                    if (carrier == null || !(request.getRequest() instanceof Delivery)) {
                        continue;
                    }
                    final IRequest<? extends Delivery> delivery = (IRequest<? extends Delivery>) request;
                    boolean expired;
                    try {
                        expired = carrier.isDeadlineExceeded(manager, delivery);
                    } catch (Exception e) {
                        // A failing deadline check counts as not expired, so the delivery stays
                        // with its carrier.
                        expired = false;
                        LOGGER.error("[ColonyWorks] deadline check threw for delivery {} (transport '{}')", token, carrier.name(), e);
                    }
                    if (!expired) {
                        continue;
                    }
                    try {
                        carrier.complete(manager, delivery);
                    } catch (Exception e) {
                        LOGGER.error("[ColonyWorks] carrier complete threw on deadline for delivery {}", token, e);
                    }
                    // Release runs even when complete threw, so the router does not keep the token
                    // in flight.
                    router.release(token);
                    degradeReasons.put(token, DegradeReason.DEADLINE);
                }
                final RequestState state = request.getState();
                // Only IN_PROGRESS or REPORTED requests are re-offered; terminal ones are
                // forgotten, and any other state is left for a later pass.
                if (state != RequestState.IN_PROGRESS && state != RequestState.REPORTED) {
                    if (isTerminalState(state)) {
                        drop(token);
                    }
                    continue;
                }
                // ZERO_DISPATCH is the default for tokens that failed before any reason was
                // recorded, such as having no transport at resolve time.
                final DegradeReason reason = degradeReasons.getOrDefault(token, DegradeReason.ZERO_DISPATCH);
                // Re-offer to any other resolver, excluding this one.
                final IToken<?> newResolver = manager.reassignRequest(token, ImmutableList.of(getId()));
                // A null result leaves the token tracked, so the re-offer is retried on the next
                // colony update; any other resolver taking it ends this resolver's tracking.
                if (newResolver == null) {
                    LOGGER.warn("[ColonyWorks] no courier took delivery {} (degrade {}); will retry re-offer", token, reason);
                } else if (!newResolver.equals(getId())) {
                    LOGGER.debug("[ColonyWorks] degraded delivery {} to courier (reason {})", token, reason);
                    drop(token);
                }
            } catch (Exception e) {
                LOGGER.error("[ColonyWorks] degrade re-offer failed for delivery {}", token, e);
            }
        }
    }

    /**
     * Rebuilds state for deliveries the standard request manager still assigns to this resolver
     * but that it no longer tracks and the router has no record of in flight. The first transport
     * whose reconcile result is not CANNOT handles the delivery: ARRIVED resolves and forgets it,
     * RESEEDED claims it on the router, and CANNOT marks it RELOAD so the re-offer step in the
     * same maintenance pass hands it on.
     */
    private void reconcileAfterReload(@NotNull final IRequestManager manager, @Nullable final DeliveryRouter router) {
        if (reconciled) {
            return;
        }
        reconciled = true;
        if (router == null || !(manager instanceof IStandardRequestManager)) {
            return;
        }
        final IStandardRequestManager std = (IStandardRequestManager) manager;
        final Collection<IToken<?>> owned;
        try {
            owned = std.getResolverHandler().getRequestsAssignedToResolver(this);
        } catch (Exception e) {
            LOGGER.error("[ColonyWorks] reload reconcile could not enumerate owned deliveries", e);
            return;
        }
        // Iterates a copy of the returned collection, since state updates below go through the
        // manager.
        for (final IToken<?> token : new ArrayList<>(owned)) {
            try {
                if (assignedTokens.contains(token) || router.isInFlight(token)) {
                    continue;
                }
                final IRequest<?> request = manager.getRequestForToken(token);
                if (request == null || isTerminalState(request.getState()) || !(request.getRequest() instanceof Delivery)) {
                    continue;
                }
                final IRequest<? extends Delivery> delivery = (IRequest<? extends Delivery>) request;
                // Tracked before the transport search so a CANNOT delivery is still picked up by
                // the re-offer loop.
                assignedTokens.add(token);
                ITransport chosen = null;
                ITransport.ReconcileResult result = ITransport.ReconcileResult.CANNOT;
                for (final ITransport transport : router.getTransports()) {
                    try {
                        final ITransport.ReconcileResult r = transport.reconcile(manager, delivery);
                        if (r != ITransport.ReconcileResult.CANNOT) {
                            chosen = transport;
                            result = r;
                            break;
                        }
                    } catch (Exception e) {
                        LOGGER.error("[ColonyWorks] reconcile threw for transport '{}' on delivery {}", transport.name(), token, e);
                    }
                }
                switch (result) {
                    case ARRIVED:
                        manager.updateRequestState(token, RequestState.RESOLVED);
                        if (chosen != null) {
                            chosen.complete(manager, delivery);
                        }
                        drop(token);
                        LOGGER.debug("[ColonyWorks] reload reconcile: delivery {} already arrived → RESOLVED", token);
                        break;
                    case RESEEDED:
                        router.claim(token, chosen);
                        LOGGER.debug("[ColonyWorks] reload reconcile: delivery {} re-seeded in flight on '{}'", token, chosen.name());
                        break;
                    case CANNOT:
                        degradeReasons.put(token, DegradeReason.RELOAD);
                        LOGGER.warn("[ColonyWorks] reload reconcile: delivery {} not chain-reconcilable → courier (reason {})", token, DegradeReason.RELOAD);
                        break;
                }
            } catch (Exception e) {
                LOGGER.error("[ColonyWorks] reload reconcile failed for delivery {}", token, e);
            }
        }
    }

    /**
     * Forgets the token locally only; router claims and transport earmarks are left as they are.
     */
    private void drop(@NotNull final IToken<?> token) {
        assignedTokens.remove(token);
        degradeReasons.remove(token);
        heldAccumulating.remove(token);
    }

    /**
     * Removes the hold even when the request is no longer a delivery, but only sends
     * endAccumulate, to every transport, when it is one.
     */
    private void clearHeld(@NotNull final IRequestManager manager, @NotNull final IRequest<?> request, @NotNull final IToken<?> token) {
        heldAccumulating.remove(token);
        if (!(request.getRequest() instanceof Delivery)) {
            return;
        }
        final IRequest<? extends Delivery> delivery = (IRequest<? extends Delivery>) request;
        try {
            final DeliveryRouter router = router(manager);
            if (router != null) {
                for (final ITransport t : router.getTransports()) {
                    t.endAccumulate(manager, delivery, router, token);
                }
            }
        } catch (Exception e) {
            LOGGER.error("[ColonyWorks] failed releasing chain earmark for held delivery {}", token, e);
        }
    }

    /**
     * These states count as finished and let runMaintenance drop the token; any other state keeps
     * it tracked.
     */
    private static boolean isTerminalState(@NotNull final RequestState state) {
        switch (state) {
            case RESOLVED:
            case FOLLOWUP_IN_PROGRESS:
            case COMPLETED:
            case OVERRULED:
            case CANCELLED:
            case RECEIVED:
            case FINALIZING:
                return true;
            default:
                return false;
        }
    }

    /**
     * Empty because this resolver creates no child requests that could complete.
     */
    @Override
    public void onRequestedRequestComplete(@NotNull final IRequestManager manager, @NotNull final IRequest<?> request) {
    }

    /**
     * Empty for the same reason: no child requests exist to be cancelled.
     */
    @Override
    public void onRequestedRequestCancelled(@NotNull final IRequestManager manager, @NotNull final IRequest<?> request) {
    }

    @Override
    public int getPriority() {
        return PRIORITY;
    }

    /**
     * Always valid, so the request system never discards this resolver on validity grounds.
     */
    @Override
    public boolean isValid() {
        return true;
    }
}
