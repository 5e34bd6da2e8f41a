/*
 * Base for resolvers that answer colony item requests either from stock or by scheduling
 * production at a host building. canResolveRequest and attemptResolveRequest check largely the
 * same gates: components looked up by the resolver UUID, the host building found at the anchor
 * position, a stock pick, and the host's producible-item set. Per-request state lives in the
 * host's RequestAccounting. A ProductionState in the awaiting map marks a request taken for
 * production, and a BomState in the pending map holds the child source requests minted for item
 * shortfalls. Completing or cancelling those children removes them from the BomState, and when the
 * last one goes the parent moves to AWAITING_PRODUCTION.
 */
package com.mivetix.colonyworks.colony.rs.resolver;

import com.google.common.collect.ImmutableList;
import com.google.common.reflect.TypeToken;
import com.mivetix.colonyworks.colony.rs.RequestAccounting;
import com.mivetix.colonyworks.colony.rs.api.IColonyResolverHost;
import com.mivetix.colonyworks.colony.rs.location.IntakeLocation;
import com.mivetix.colonyworks.colony.rs.util.DeliveryPlanning;
import com.mivetix.colonyworks.colony.rs.resolver.ResolverComponents;
import com.minecolonies.api.colony.requestsystem.location.ILocation;
import com.minecolonies.api.colony.requestsystem.manager.IRequestManager;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.request.RequestState;
import com.minecolonies.api.colony.requestsystem.requestable.IRequestable;
import com.minecolonies.api.colony.requestsystem.requester.IRequester;
import com.minecolonies.api.colony.requestsystem.resolver.IRequestResolver;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.api.colony.requestsystem.token.StandardToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.MutableComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * T is the requestable type handled; subclasses supply how to read its required count, target
 * stack and description from a request.
 */
public abstract class AbstractColonyWorksResolver<T extends IRequestable> implements IRequestResolver<T> {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractColonyWorksResolver.class);

    /**
     * 36000 ticks, which is 30 minutes at the game's 20 ticks per second.
     */
    public static final long DEFAULT_TIMEOUT_TICKS = 20L * 30L * 60L;
    /**
     * Deadline stored for requests entering DECOMPOSING in attemptResolveRequest, so no finite
     * game time reaches it.
     */
    public static final long NO_DEADLINE = Long.MAX_VALUE;

    /**
     * Phases passed to RequestAccounting.transition and held in ProductionState;
     * attemptResolveRequest sets DECOMPOSING, and the callbacks below move requests to
     * AWAITING_PRODUCTION, RESOLVED, FAILED or CANCELLED.
     */
    public enum RequestPhase {
        DECOMPOSING,
        AWAITING_PRODUCTION,
        RESOLVED,
        FAILED,
        CANCELLED
    }

    /**
     * Record for a request taken for production: target is a copy of the request's stack, needed
     * is the required count, and createdGameTime can be an inherited earlier age rather than the
     * current tick.
     */
    public record ProductionState(
            IToken<?> parent,
            UUID resolverId,
            net.minecraft.world.item.ItemStack target,
            int needed,
            long createdGameTime,
            long deadlineGameTime,
            RequestPhase phase) {

        /**
         * Records are immutable, so a phase change yields a new instance that the caller must
         * store back; every other field is carried over unchanged.
         */
        public ProductionState withPhaseAndDeadline(final RequestPhase newPhase, final long newDeadline) {
            return new ProductionState(parent, resolverId, target, needed, createdGameTime, newDeadline, newPhase);
        }
    }

    /**
     * Tracks the source child requests minted for one parent. childTokens is changed in place by
     * mintSourceChildren and the child callbacks, so it must be a mutable set; mintSourceChildren
     * creates it as a HashSet.
     */
    public record BomState(
            IToken<?> parent,
            UUID resolverId,
            Set<IToken<?>> childTokens,
            long createdGameTime) {}

    /**
     * Wraps the UUID that also keys the ResolverComponents registry and is stored as resolverId in
     * ProductionState and BomState.
     */
    @NotNull protected final IToken<UUID> id;

    /**
     * Last name resolved by getRequesterDisplayName, reused when neither components nor host can
     * supply one.
     */
    private String lastKnownDisplayName = null;

    @NotNull protected final ILocation courierIntake;
    @NotNull protected final BlockPos buildingAnchor;
    /**
     * getLocation reports the building anchor in the intake's dimension, not the intake position
     * itself.
     */
    private final ILocation anchorLocation;

    protected AbstractColonyWorksResolver(
            @NotNull final UUID resolverId,
            @NotNull final ILocation resolverLocation,
            @NotNull final BlockPos buildingAnchor) {
        this.id = new StandardToken(Objects.requireNonNull(resolverId, "resolverId"));
        this.courierIntake = Objects.requireNonNull(resolverLocation, "resolverLocation");
        this.buildingAnchor = Objects.requireNonNull(buildingAnchor, "buildingAnchor");
        this.anchorLocation = new IntakeLocation(courierIntake.getDimension(), buildingAnchor);
    }

    /**
     * Looked up in the registry by this resolver's UUID on every call, so the result can be null
     * before registration or after removal; every caller here checks for that.
     */
    @Nullable
    protected ResolverComponents<T> getComponents() {
        return ResolverComponents.get(id.getIdentifier());
    }

    protected boolean hasComponents() {
        return getComponents() != null;
    }

    @Override
    @NotNull
    public IToken<?> getId() {
        return id;
    }

    @Override
    @NotNull
    public ILocation getLocation() {
        return anchorLocation;
    }

    @NotNull
    public BlockPos getBuildingAnchor() {
        return buildingAnchor;
    }

    @NotNull
    public ILocation getCourierIntake() {
        return courierIntake;
    }

    @NotNull
    public abstract TypeToken<? extends T> getRequestType();

    protected abstract int getRequiredCount(final IRequest<? extends T> request);

    protected abstract net.minecraft.world.item.ItemStack getTargetStack(final IRequest<? extends T> request);

    protected abstract String getRequestDescription(final IRequest<? extends T> request);

    protected double calculateSkillXP(final IRequest<? extends T> request) {
        return 0.0;
    }

    /**
     * Falls back to 0 when no components are registered.
     */
    public int getPriority() {
        final ResolverComponents<T> c = getComponents();
        return c != null ? c.priority() : 0;
    }

    public boolean isValid() {
        return true;
    }

    /**
     * Null whenever getHost finds no host.
     */
    @Nullable
    protected RequestAccounting acct(final IRequestManager manager) {
        final IColonyResolverHost host = getHost(manager);
        return host == null ? null : host.accounting();
    }

    /**
     * The building at the anchor counts as a host only if it implements IColonyResolverHost. An
     * IllegalStateException or NullPointerException thrown during the lookup also yields null
     * instead of propagating.
     */
    @Nullable
    protected IColonyResolverHost getHost(final IRequestManager manager) {
        try {
            final IRequester building = manager.getColony().getRequesterBuildingForPosition(buildingAnchor);
            return building instanceof IColonyResolverHost host ? host : null;
        } catch (final IllegalStateException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Sums counts across all picks and compares the total with the required count. For example,
     * picks of 16 and 16 against a need of 40 total 32 and return false, so partial stock never
     * counts as satisfying the request.
     */
    protected boolean picksSatisfyRequest(
            final List<DeliveryPlanning.Pick> picks, final IRequest<? extends T> request) {
        if (picks == null || picks.isEmpty()) {
            return false;
        }
        final int total = picks.stream().mapToInt(p -> p.count).sum();
        return total >= getRequiredCount(request);
    }

    /**
     * The gates run in this order: components, consumer filter, host presence and readiness, an
     * existing awaiting entry, stock picks, and finally whether the host can produce the target
     * item. The first gate that fails rejects, and each exit logs its reason.
     */
    @Override
    public boolean canResolveRequest(@NotNull final IRequestManager manager, @NotNull final IRequest<? extends T> request) {
        final net.minecraft.world.item.ItemStack targetForLog = getTargetStack(request);
        // The target id is used only for logging; a null or empty stack logs as a placeholder.
        final String targetId = targetForLog != null && !targetForLog.isEmpty()
                ? net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(targetForLog.getItem()).toString()
                : "<empty>";

        if (!hasComponents()) {
            LOGGER.debug("[ColonyWorks] canResolveRequest target={} resolver={} → reject: no-components",
                    targetId, id.getIdentifier());
            return false;
        }
        final ResolverComponents<T> c = getComponents();
        // A null filter accepts every requester.
        final Predicate<IRequester> filter = c.consumerFilter();
        if (filter != null && !filter.test(request.getRequester())) {
            LOGGER.debug("[ColonyWorks] canResolveRequest target={} resolver={} → reject: consumer-filtered",
                    targetId, id.getIdentifier());
            return false;
        }
        final IColonyResolverHost host = getHost(manager);
        if (host == null) {
            LOGGER.debug("[ColonyWorks] canResolveRequest target={} resolver={} → reject: host-missing",
                    targetId, id.getIdentifier());
            return false;
        }
        if (!host.canResolveRequests()) {
            LOGGER.debug("[ColonyWorks] canResolveRequest target={} resolver={} → reject: host-not-ready (no worker or no recipes)",
                    targetId, id.getIdentifier());
            return false;
        }

        // A request already recorded as awaiting production is accepted before stock or
        // producibility is checked, so an in-flight request is still accepted even when its target
        // has left the producible set.
        if (host.accounting().getAwaiting(request.getId()) != null) {
            LOGGER.debug("[ColonyWorks] canResolveRequest target={} resolver={} → accept: in-flight (awaiting-production)",
                    targetId, id.getIdentifier());
            return true;
        }

        final List<DeliveryPlanning.Pick> picks = c.picker().apply(request);
        if (picksSatisfyRequest(picks, request)) {
            LOGGER.debug("[ColonyWorks] canResolveRequest target={} resolver={} → accept: stock-pick-ok",
                    targetId, id.getIdentifier());
            return true;
        }

        final net.minecraft.world.item.ItemStack target = getTargetStack(request);
        if (target == null || target.isEmpty()) {
            LOGGER.debug("[ColonyWorks] canResolveRequest target={} resolver={} → reject: empty-target",
                    targetId, id.getIdentifier());
            return false;
        }
        // Only the item is compared, so the count and data of the target stack do not affect
        // producibility.
        final boolean producible = host.getProducibleItems().contains(target.getItem());
        LOGGER.debug("[ColonyWorks] canResolveRequest target={} resolver={} → {}: producible-check (producibleItems.size={})",
                targetId, id.getIdentifier(), producible ? "accept" : "reject", host.getProducibleItems().size());
        return producible;
    }

    /**
     * Returns null when the host is unready or the target is not producible, and an empty list for
     * every other exit except a pending BomState. A stock pick, an existing awaiting entry and a
     * new production claim all return empty; a pending BomState returns its current child tokens.
     */
    @Nullable
    @Override
    public List<IToken<?>> attemptResolveRequest(
            @NotNull final IRequestManager manager,
            @NotNull final IRequest<? extends T> request) {
        final net.minecraft.world.item.ItemStack targetForLog = getTargetStack(request);
        final String targetId = targetForLog != null && !targetForLog.isEmpty()
                ? net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(targetForLog.getItem()).toString()
                : "<empty>";
        LOGGER.debug("[ColonyWorks] attemptResolveRequest ENTER target={} resolver={} request={}",
                targetId, id.getIdentifier(), request.getId());

        if (!hasComponents()) {
            LOGGER.debug("[ColonyWorks] attemptResolveRequest target={} resolver={} → no-components",
                    targetId, id.getIdentifier());
            return ImmutableList.of();
        }

        final ResolverComponents<T> c = getComponents();

        final ILocation dest = c.intakeLocator().apply(request.getRequester());
        if (dest == null) {
            LOGGER.debug("[ColonyWorks] attemptResolveRequest target={} resolver={} → no-intake-dest",
                    targetId, id.getIdentifier());
            return ImmutableList.of();
        }

        final IColonyResolverHost host = getHost(manager);
        // Unlike the earlier exits, a missing or unready host returns null rather than an empty
        // list.
        if (host == null || !host.canResolveRequests()) {
            LOGGER.debug("[ColonyWorks] attemptResolveRequest target={} resolver={} → host-not-ready",
                    targetId, id.getIdentifier());
            return null;
        }

        final List<DeliveryPlanning.Pick> picks = c.picker().apply(request);
        // Stock is checked before any accounting lookup, so a request that storage can now cover
        // returns at once even if production state exists for it.
        if (picksSatisfyRequest(picks, request)) {
            LOGGER.debug("[ColonyWorks] attemptResolveRequest target={} resolver={} → stock-pick (immediate)",
                    targetId, id.getIdentifier());
            return ImmutableList.of();
        }

        // Re-entry for a request already taken for production returns empty without creating a
        // second entry.
        if (host.accounting().getAwaiting(request.getId()) != null) {
            LOGGER.debug("[ColonyWorks] attemptResolveRequest target={} resolver={} → already-awaiting-production",
                    targetId, id.getIdentifier());
            return ImmutableList.of();
        }

        // The set is copied, so the returned list does not change as children later complete or
        // cancel.
        if (host.accounting().getPending(request.getId()) instanceof final BomState bs) {
            LOGGER.debug("[ColonyWorks] attemptResolveRequest target={} resolver={} → pending-decomp ({} children)",
                    targetId, id.getIdentifier(), bs.childTokens().size());
            return ImmutableList.copyOf(bs.childTokens());
        }

        final net.minecraft.world.item.ItemStack target = getTargetStack(request);
        // The same item-only producibility test as canResolveRequest; failing it returns null.
        if (target == null || target.isEmpty() || !host.getProducibleItems().contains(target.getItem())) {
            LOGGER.debug("[ColonyWorks] attemptResolveRequest target={} resolver={} → not-producible",
                    targetId, id.getIdentifier());
            return null;
        }

        final int needed = getRequiredCount(request);
        final long now = manager.getColony().getWorld().getGameTime();
        // created comes from RequestAccounting, given the current tick and the ages of live
        // requests for the same item, so it need not equal now.
        final long created = host.accounting().inheritFreedAge(target.getItem(), now,
                host.accounting().liveSameItemAges(target.getItem()));

        final net.minecraft.world.item.Item sink = target.getItem();
        LOGGER.info("[ServeTrace] decomp {}: sink={}x{} (intake — fold sizes on the building tick)",
                request.getId(),
                net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(sink), needed);

        // Stores a copy of the target with no deadline in DECOMPOSING. No child requests are
        // created here, so the empty return leaves the request with this resolver and no children
        // yet.
        host.accounting().putAwaiting(request.getId(),
                new ProductionState(request.getId(), id.getIdentifier(),
                        target.copy(), needed, created, NO_DEADLINE, RequestPhase.DECOMPOSING));
        return ImmutableList.of();
    }

    /**
     * Creates one Stack request per item with a positive shortfall, asking for exactly that count,
     * then links each to the parent, assigns it, and records it in the parent's BomState. Returns
     * the number created; the result is 0 when gaps is empty, accounting is missing, the parent
     * cannot be fetched, or every creation fails. Example: gaps {planks: 8, sticks: 0} yields one
     * child for 8 planks.
     */
    public int mintSourceChildren(final IRequestManager m, final IToken<?> parentToken,
                                  final Map<net.minecraft.world.item.Item, Integer> gaps) {
        if (gaps.isEmpty()) return 0;
        final RequestAccounting acct = acct(m);
        if (acct == null) return 0;
        IRequest<?> parentReq;
        try {
            parentReq = m.getRequestForToken(parentToken);
        } catch (final Exception e) {
            return 0;
        }
        if (parentReq == null) return 0;
        final List<IToken<?>> minted = new ArrayList<>();
        for (final var entry : gaps.entrySet()) {
            final int shortfall = entry.getValue();
            if (shortfall <= 0) continue;
            final net.minecraft.world.item.ItemStack stack = new net.minecraft.world.item.ItemStack(entry.getKey());
            final com.minecolonies.api.colony.requestsystem.requestable.Stack req =
                    new com.minecolonies.api.colony.requestsystem.requestable.Stack(
                            stack,
                            false,
                            true,
                            net.minecraft.world.item.ItemStack.EMPTY,
                            shortfall,
                            shortfall);
            // A failed creation is logged and skipped, so the remaining items still get children.
            try {
                final IToken<?> child = m.createRequest(this, req);
                if (child != null) {
                    minted.add(child);
                    LOGGER.info("[ServeTrace] source-child {} <- parent {}: {}x{}",
                            child, parentToken, shortfall,
                            net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(entry.getKey()));
                }
            } catch (final Exception e) {
                LOGGER.warn("[ColonyWorks] Failed to create SOURCE sub-request for {}x {}: {}",
                        shortfall, entry.getKey(), e.getMessage());
            }
        }
        if (minted.isEmpty()) return 0;

        // Linking runs after all creations, and assignment only after all linking, so each child
        // already has its parent set when assignment starts.
        for (final IToken<?> g : minted) {
            try {
                final IRequest<?> cr = m.getRequestForToken(g);
                if (cr != null) {
                    cr.setParent(parentReq.getId());
                    parentReq.addChild(cr.getId());
                }
            } catch (final Exception e) {
                LOGGER.warn("[ColonyWorks] ask link failed for {}: {}", g, e.getMessage());
            }
        }
        for (final IToken<?> g : minted) {
            try {
                m.assignRequest(g);
            } catch (final Exception e) {
                LOGGER.warn("[ColonyWorks] ask assign failed for {}: {}", g, e.getMessage());
            }
        }
        // An existing BomState for the parent is extended in place, so repeated calls accumulate
        // children rather than replacing them; the HashSet ignores duplicate tokens.
        BomState bs = acct.getPending(parentToken) instanceof final BomState existing ? existing : null;
        if (bs == null) {
            bs = new BomState(parentToken, id.getIdentifier(), new HashSet<>(minted),
                    m.getColony().getWorld().getGameTime());
            acct.putPending(parentToken, bs);
        } else {
            bs.childTokens().addAll(minted);
        }
        return minted.size();
    }

    /**
     * Reports, per item, how much the parent's source children are still expected to bring. For
     * each child Stack request, the credit is the count in its non-terminal Delivery children,
     * plus the part of its count not yet turned into deliveries if the child itself is not
     * terminal. Example: a child asking for 20 with a completed delivery of 8 and a live delivery
     * of 5 gives 5 + (20 - 13) = 12.
     */
    public Map<net.minecraft.world.item.Item, Integer> inFlightSourceCredit(
            final IRequestManager m, final IToken<?> parentToken) {
        final Map<net.minecraft.world.item.Item, Integer> inFlight = new java.util.HashMap<>();
        final RequestAccounting acct = acct(m);
        if (acct == null) return inFlight;
        final BomState bs = acct.getPending(parentToken) instanceof final BomState b ? b : null;
        if (bs == null) return inFlight;
        for (final IToken<?> sib : bs.childTokens()) {
            try {
                final IRequest<?> sr = m.getRequestForToken(sib);
                if (sr == null) continue;
                if (sr.getRequest() instanceof final com.minecolonies.api.colony.requestsystem.requestable.Stack s) {
                    final net.minecraft.world.item.Item item = s.getStack().getItem();
                    // The larger of count and minimum count is taken as the amount the child asks
                    // for.
                    final int stackCount = Math.max(s.getCount(), s.getMinimumCount());
                    int mintedIntoDeliveries = 0, liveDeliveries = 0;
                    for (final IToken<?> d : sr.getChildren()) {
                        final IRequest<?> dr = m.getRequestForToken(d);
                        if (dr == null) continue;
                        if (dr.getRequest() instanceof final com.minecolonies.api.colony.requestsystem.requestable.deliveryman.Delivery del) {
                            final int n = del.getStack().getCount();
                            mintedIntoDeliveries += n;
                            if (!TERMINAL.contains(dr.getState())) {
                                liveDeliveries += n;
                            }
                        }
                    }
                    int credit = liveDeliveries;
                    if (!TERMINAL.contains(sr.getState())) {
                        // Math.max clamps to zero when deliveries already exceed the amount asked.
                        credit += Math.max(0, stackCount - mintedIntoDeliveries);
                    }
                    if (credit > 0) {
                        inFlight.merge(item, credit, Integer::sum);
                    }
                }
            } catch (final Exception e) {
            }
        }
        return inFlight;
    }

    /**
     * Without components the request fails at once. With a satisfying stock pick it is marked
     * resolved. Otherwise its state is left unchanged. In both changing branches the accounting
     * transition runs before the manager's state update.
     */
    @Override
    public void resolveRequest(@NotNull final IRequestManager manager, @NotNull final IRequest<? extends T> request) {
        final ResolverComponents<T> c = getComponents();
        final RequestAccounting acct = acct(manager);

        if (c == null) {
            if (acct != null) {
                acct.transition(manager, request.getId(), RequestPhase.FAILED);
            }
            manager.updateRequestState(request.getId(), RequestState.FAILED);
            return;
        }

        final List<DeliveryPlanning.Pick> picks = c.picker().apply(request);
        if (picksSatisfyRequest(picks, request)) {
            if (acct != null) {
                acct.transition(manager, request.getId(), RequestPhase.RESOLVED);
            }
            manager.updateRequestState(request.getId(), RequestState.RESOLVED);
        }
    }

    /**
     * Request states treated as finished when counting in-flight source credit; RECEIVED is
     * included alongside completion, overrule, cancellation and failure.
     */
    public static final java.util.EnumSet<RequestState> TERMINAL = java.util.EnumSet.of(
            RequestState.COMPLETED, RequestState.OVERRULED, RequestState.CANCELLED,
            RequestState.RECEIVED, RequestState.FAILED);

    @Nullable
    @Override
    public List<IRequest<?>> getFollowupRequestForCompletion(@NotNull final IRequestManager manager,
                                                              @NotNull final IRequest<? extends T> completedRequest) {
        return DeliveryChunking.mintFollowup(this, manager, completedRequest);
    }

    /**
     * Simulated assignments are ignored, so only real assignments reserve stock. The current picks
     * are stored as the request's reservation in a fresh list; when there are no picks, nothing is
     * reserved.
     */
    @Override
    public void onRequestAssigned(@NotNull final IRequestManager manager,
                                  @NotNull final IRequest<? extends T> request,
                                  final boolean simulation) {
        if (simulation) {
            return;
        }

        final ResolverComponents<T> c = getComponents();
        if (c == null) {
            return;
        }

        final List<DeliveryPlanning.Pick> picks = c.picker().apply(request);
        if (picks == null || picks.isEmpty()) {
            return;
        }

        final RequestAccounting acct = acct(manager);
        if (acct != null) {
            acct.putReserved(request.getId(), new ArrayList<>(picks));
        }

    }

    /**
     * Only logs; the accounting change happens in onAssignedRequestCancelled.
     */
    @Override
    public void onAssignedRequestBeingCancelled(@NotNull final IRequestManager m,
                                                @NotNull final IRequest<? extends T> r) {
        final net.minecraft.world.item.ItemStack target = getTargetStack(r);
        LOGGER.info("[ServeTrace] assigned-cancelled {} target={}", r.getId(),
                target != null && !target.isEmpty()
                        ? net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(target.getItem()) : "?");
    }

    @Override
    public void onAssignedRequestCancelled(@NotNull final IRequestManager m,
                                           @NotNull final IRequest<? extends T> r) {
        final RequestAccounting acct = acct(m);
        if (acct != null) {
            acct.transition(m, r.getId(), RequestPhase.CANCELLED);
        }
    }

    /**
     * Releases claims held for the finished child first. It then removes the child from the first
     * BomState that lists it, and emptying that set moves the parent to AWAITING_PRODUCTION. A
     * child found in no BomState changes nothing more.
     */
    @Override
    public void onRequestedRequestComplete(@NotNull final IRequestManager m,
                                           @NotNull final IRequest<?> r) {
        final RequestAccounting acct = acct(m);
        if (acct != null) {
            acct.releaseClaims(r.getId());
        }

        final IToken<?> childToken = r.getId();
        LOGGER.info("[ServeTrace] child-complete {}", childToken);

        if (acct == null) {
            return;
        }

        IToken<?> parentToken = null;
        BomState bs = null;
        for (final var entry : acct.pendingEntries()) {
            if (entry.getValue().childTokens().contains(childToken)) {
                parentToken = entry.getKey();
                bs = entry.getValue();
                break;
            }
        }
        if (bs == null) {
            return;
        }

        bs.childTokens().remove(childToken);
        if (bs.childTokens().isEmpty()) {
            acct.transition(m, parentToken, RequestPhase.AWAITING_PRODUCTION);
        }
    }

    /**
     * Treats a cancelled child the same way as a completed one, so a cancelled source child no
     * longer holds back the parent's move to AWAITING_PRODUCTION.
     */
    @Override
    public void onRequestedRequestCancelled(@NotNull final IRequestManager m,
                                            @NotNull final IRequest<?> r) {
        final RequestAccounting acct = acct(m);

        if (acct != null) {
            acct.releaseClaims(r.getId());
        }

        final IToken<?> childToken = r.getId();
        LOGGER.info("[ServeTrace] child-cancelled {}", childToken);

        if (acct == null) {
            return;
        }

        for (final var entry : acct.pendingEntries()) {
            final BomState bs = entry.getValue();
            // remove returns false when this BomState did not hold the child, which also serves as
            // the search test.
            if (!bs.childTokens().remove(childToken)) {
                continue;
            }
            if (bs.childTokens().isEmpty()) {
                acct.transition(m, entry.getKey(), RequestPhase.AWAITING_PRODUCTION);
            }
            break;
        }
    }

    /**
     * Tries, in order, the components' display name if it is not blank, the host building's
     * display name, the cached last name, and finally a translatable fallback key. The first two
     * also refresh the cache, and any exception from the host lookup falls through to the cache.
     */
    @NotNull
    @Override
    public MutableComponent getRequesterDisplayName(@NotNull final IRequestManager m, @NotNull final IRequest<?> r) {
        final ResolverComponents<T> c = getComponents();
        if (c != null) {
            final String name = c.displayName().get();
            // A blank name falls through to the host lookup instead of producing an empty label.
            if (name != null && !name.isBlank()) {
                lastKnownDisplayName = name;
                return net.minecraft.network.chat.Component.literal(name);
            }
        }

        try {
            final IRequester building = m.getColony().getRequesterBuildingForPosition(buildingAnchor);
            if (building instanceof IColonyResolverHost host) {
                lastKnownDisplayName = host.getBuildingDisplayName();
                return net.minecraft.network.chat.Component.literal(lastKnownDisplayName);
            }
        } catch (final Exception e) {
        }

        if (lastKnownDisplayName != null) {
            return net.minecraft.network.chat.Component.literal(lastKnownDisplayName);
        }

        LOGGER.debug("[ServeTrace] requester-name fallback for resolver {} (components={} anchor={})",
                id.getIdentifier(), c != null, buildingAnchor);
        return net.minecraft.network.chat.Component.translatable("com.colonyworks.resolver.requester.fallback");
    }
}
