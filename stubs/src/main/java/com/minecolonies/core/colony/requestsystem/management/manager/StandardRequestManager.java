// Stand-in for MineColonies (com.minecolonies.core.colony.requestsystem.management.manager.StandardRequestManager): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.core.colony.requestsystem.management.manager;

import com.google.common.reflect.TypeToken;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.requestsystem.StandardFactoryController;
import com.minecolonies.api.colony.requestsystem.factory.IFactoryController;
import com.minecolonies.api.colony.requestsystem.management.IResolverHandler;
import com.minecolonies.api.colony.requestsystem.manager.RequestMappingHandler;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.request.RequestState;
import com.minecolonies.api.colony.requestsystem.requestable.IRequestable;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;
import com.minecolonies.api.colony.requestsystem.requester.IRequester;
import com.minecolonies.api.colony.requestsystem.resolver.IRequestResolver;
import com.minecolonies.api.colony.requestsystem.resolver.IRequestResolverProvider;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.core.colony.requestsystem.management.IStandardRequestManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * A colony's request manager, kept in memory.
 * <ul>
 * <li>{@link #createRequest}: the request class mapped to the requestable's class is made through the factory
 * controller (state CREATED).</li>
 * <li>{@link #assignRequest}: the request is offered to the registered resolvers whose request type accepts
 * it, by descending priority (ties in registration order); the first whose {@code canResolveRequest} is true and
 * whose {@code attemptResolveRequest} does not return null takes it (IN_PROGRESS). The returned children are
 * linked and assigned; with no children the resolver's {@code resolveRequest} runs at once, otherwise when the
 * last child ends. No taker: REPORTED.</li>
 * <li>{@link #updateRequestState}: RESOLVED asks the resolver for follow-ups, which are created as children
 * (FOLLOWUP_IN_PROGRESS) or, with none, makes the request COMPLETED. COMPLETED/OVERRULED tell the requester
 * {@code onRequestedRequestComplete}; CANCELLED/FAILED cancel open children, tell the resolver and then the
 * requester {@code onRequestedRequestCancelled}. RECEIVED drops the request. When a child ends, a parent waiting
 * on children is resolved (IN_PROGRESS) or completed (FOLLOWUP_IN_PROGRESS).</li>
 * </ul>
 */
public class StandardRequestManager implements IStandardRequestManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(StandardRequestManager.class);

    /** States after which a request does no more work. */
    public static final Set<RequestState> TERMINAL = EnumSet.of(RequestState.COMPLETED, RequestState.OVERRULED, RequestState.CANCELLED,
            RequestState.RECEIVED, RequestState.FAILED);

    private final IColony colony;
    private final IFactoryController factoryController;
    /**
     * Requests, resolvers and assignments live only in these maps and nothing here writes them to
     * saved data, whereas MineColonies stores a colony's request system with the colony so that
     * open requests survive a reload.
     */
    private final Map<IToken<?>, IRequest<?>> requests = new LinkedHashMap<>();
    private final Map<IToken<?>, IRequestResolver<?>> resolvers = new LinkedHashMap<>();
    private final Map<IToken<?>, List<IToken<?>>> providerResolvers = new LinkedHashMap<>();
    private final Map<IToken<?>, IToken<?>> requestToResolver = new HashMap<>();
    private final Map<IToken<?>, Set<IToken<?>>> resolverToRequests = new HashMap<>();
    private final IResolverHandler resolverHandler = new IResolverHandler() {
        @NotNull
        @Override
        public IRequestResolver<?> getResolver(@NotNull final IToken<?> token) {
            return getResolverForToken(token);
        }

        @NotNull
        @Override
        public Collection<IToken<?>> getRequestsAssignedToResolver(@NotNull final IRequestResolver<?> resolver) {
            synchronized (StandardRequestManager.this) {
                return new ArrayList<>(resolverToRequests.getOrDefault(resolver.getId(), Set.of()));
            }
        }
    };

    public StandardRequestManager(final IColony colony) {
        this.colony = colony;
        this.factoryController = StandardFactoryController.getInstance();
    }

    @NotNull
    @Override
    public IColony getColony() {
        return colony;
    }

    @NotNull
    public IFactoryController getFactoryController() {
        return factoryController;
    }

    @NotNull
    @Override
    public IResolverHandler getResolverHandler() {
        return resolverHandler;
    }

    // ---- requests ----

    @NotNull
    @Override
    public synchronized <T extends IRequestable> IToken<?> createRequest(@NotNull final IRequester requester, @NotNull final T object) {
        final Class<?> requestClass = RequestMappingHandler.getRequestableMappings().get(object.getClass());
        if (requestClass == null) {
            throw new IllegalArgumentException("No request type is mapped to " + object.getClass().getName());
        }
        final IToken<?> token = factoryController.getNewInstance(TypeToken.of(IToken.class));
        final Object made = factoryController.getNewInstance(TypeToken.of(requestClass), object, token, requester);
        final IRequest<?> request = (IRequest<?>) made;
        requests.put(token, request);
        return token;
    }

    @NotNull
    @Override
    public synchronized <T extends IRequestable> IToken<?> createAndAssignRequest(@NotNull final IRequester requester, @NotNull final T object) {
        final IToken<?> token = createRequest(requester, object);
        assignRequest(token);
        return token;
    }

    @Nullable
    @Override
    public synchronized IRequest<?> getRequestForToken(@NotNull final IToken<?> token) {
        return requests.get(token);
    }

    private IRequest<?> require(final IToken<?> token) {
        final IRequest<?> request = requests.get(token);
        if (request == null) {
            throw new IllegalArgumentException("No request with token " + token);
        }
        return request;
    }

    // ---- resolvers ----

    @NotNull
    @Override
    public synchronized IRequestResolver<?> getResolverForToken(@NotNull final IToken<?> token) {
        final IRequestResolver<?> resolver = resolvers.get(token);
        if (resolver == null) {
            throw new IllegalArgumentException("No resolver with token " + token);
        }
        return resolver;
    }

    /** The resolver the request is assigned to, or null. */
    @Nullable
    public synchronized IRequestResolver<?> getResolverForRequest(@NotNull final IToken<?> requestToken) {
        final IToken<?> resolver = requestToResolver.get(requestToken);
        return resolver == null ? null : resolvers.get(resolver);
    }

    @Override
    public synchronized void onProviderAddedToColony(@NotNull final IRequestResolverProvider provider) {
        if (providerResolvers.containsKey(provider.getId())) {
            throw new IllegalArgumentException("Provider " + provider.getId() + " is already registered");
        }
        final List<IToken<?>> tokens = new ArrayList<>();
        for (final IRequestResolver<?> resolver : provider.getResolvers()) {
            if (resolvers.containsKey(resolver.getId())) {
                throw new IllegalArgumentException("Resolver " + resolver.getId() + " is already registered");
            }
            tokens.add(resolver.getId());
        }
        for (final IRequestResolver<?> resolver : provider.getResolvers()) {
            resolvers.put(resolver.getId(), resolver);
        }
        providerResolvers.put(provider.getId(), tokens);
        // Requests nobody could take so far get an offer from the new resolvers.
        for (final IRequest<?> request : new ArrayList<>(requests.values())) {
            if (isUnassignedOpen(request)) {
                assignRequest(request.getId());
            }
        }
    }

    @Override
    public synchronized void onProviderRemovedFromColony(@NotNull final IRequestResolverProvider provider) {
        final List<IToken<?>> tokens = providerResolvers.remove(provider.getId());
        if (tokens == null) {
            throw new IllegalArgumentException("Provider " + provider.getId() + " is not registered");
        }
        final List<IToken<?>> orphaned = new ArrayList<>();
        for (final IToken<?> resolver : tokens) {
            resolvers.remove(resolver);
            final Set<IToken<?>> assigned = resolverToRequests.remove(resolver);
            if (assigned != null) {
                for (final IToken<?> request : assigned) {
                    requestToResolver.remove(request);
                    orphaned.add(request);
                }
            }
        }
        for (final IToken<?> request : orphaned) {
            final IRequest<?> r = requests.get(request);
            if (r != null && !TERMINAL.contains(r.getState())) {
                assignRequest(request);
            }
        }
    }

    // ---- assignment ----

    @Nullable
    @Override
    public synchronized IToken<?> assignRequest(@NotNull final IToken<?> token) {
        return assign(require(token), List.of());
    }

    @Nullable
    @Override
    public synchronized IToken<?> reassignRequest(@NotNull final IToken<?> token, @NotNull final Collection<IToken<?>> resolverTokenBlackList) {
        final IRequest<?> request = require(token);
        final IRequestResolver<?> current = getResolverForRequest(token);
        if (current != null) {
            res(current).onAssignedRequestBeingCancelled(this, req(request));
            unassign(token);
            res(current).onAssignedRequestCancelled(this, req(request));
        }
        return assign(request, resolverTokenBlackList);
    }

    private IToken<?> assign(final IRequest<?> request, final Collection<IToken<?>> blackList) {
        final IToken<?> token = request.getId();
        if (requestToResolver.containsKey(token)) {
            throw new IllegalArgumentException("Request " + token + " is already assigned");
        }
        for (final IRequestResolver<?> resolver : candidates(request, blackList)) {
            final IRequestResolver<IRequestable> r = res(resolver);
            if (!r.canResolveRequest(this, req(request))) {
                continue;
            }
            final List<IToken<?>> children = r.attemptResolveRequest(this, req(request));
            if (children == null) {
                continue;
            }
            requestToResolver.put(token, resolver.getId());
            resolverToRequests.computeIfAbsent(resolver.getId(), k -> new LinkedHashSet<>()).add(token);
            request.setState(RequestState.IN_PROGRESS);
            r.onRequestAssigned(this, req(request), false);
            for (final IToken<?> child : children) {
                request.addChild(child);
                final IRequest<?> c = requests.get(child);
                if (c != null) {
                    c.setParent(token);
                    if (c.getState() == RequestState.CREATED && !requestToResolver.containsKey(child)) {
                        assign(c, List.of());
                    }
                }
            }
            if (!hasOpenChildren(request)) {
                r.resolveRequest(this, req(request));
            }
            return resolver.getId();
        }
        request.setState(RequestState.REPORTED);
        return null;
    }

    /** Resolvers whose request type accepts the requestable, by descending priority, without the black list. */
    private List<IRequestResolver<?>> candidates(final IRequest<?> request, final Collection<IToken<?>> blackList) {
        final IRequestable requestable = request.getRequest();
        final IRequester requester = request.getRequester();
        final boolean notByRequester = requestable instanceof Stack s && !s.canBeResolvedByBuilding();
        final List<IRequestResolver<?>> list = new ArrayList<>();
        for (final IRequestResolver<?> resolver : resolvers.values()) {
            if (blackList.contains(resolver.getId()) || !resolver.isValid() || resolver.getId().equals(requester.getId())
                    || !resolver.getRequestType().getRawType().isInstance(requestable)) {
                continue;
            }
            if (notByRequester && resolver.getLocation().equals(requester.getLocation())) {
                continue;
            }
            list.add(resolver);
        }
        list.sort(Comparator.comparingInt((IRequestResolver<?> r) -> r.getPriority()).reversed());
        return list;
    }

    private void unassign(final IToken<?> request) {
        final IToken<?> resolver = requestToResolver.remove(request);
        if (resolver != null) {
            final Set<IToken<?>> set = resolverToRequests.get(resolver);
            if (set != null) {
                set.remove(request);
            }
        }
    }

    private boolean isUnassignedOpen(final IRequest<?> request) {
        return !requestToResolver.containsKey(request.getId())
                && (request.getState() == RequestState.CREATED || request.getState() == RequestState.REPORTED);
    }

    private boolean hasOpenChildren(final IRequest<?> request) {
        for (final IToken<?> child : request.getChildren()) {
            final IRequest<?> c = requests.get(child);
            if (c != null && !TERMINAL.contains(c.getState())) {
                return true;
            }
        }
        return false;
    }

    // ---- state transitions ----

    @Override
    public synchronized void updateRequestState(@NotNull final IToken<?> token, @NotNull final RequestState state) {
        final IRequest<?> request = requests.get(token);
        if (request == null) {
            LOGGER.debug("updateRequestState: no request {}", token);
            return;
        }
        request.setState(state);
        final IRequestResolver<?> resolver = getResolverForRequest(token);
        switch (state) {
            case RESOLVED -> {
                final List<IRequest<?>> followups = resolver == null ? null : res(resolver).getFollowupRequestForCompletion(this, req(request));
                if (followups == null || followups.isEmpty()) {
                    updateRequestState(token, RequestState.COMPLETED);
                    return;
                }
                request.setState(RequestState.FOLLOWUP_IN_PROGRESS);
                for (final IRequest<?> followup : followups) {
                    followup.setParent(token);
                    request.addChild(followup.getId());
                    if (!requests.containsKey(followup.getId())) {
                        requests.put(followup.getId(), followup);
                    }
                    if (followup.getState() == RequestState.CREATED && !requestToResolver.containsKey(followup.getId())) {
                        assign(followup, List.of());
                    }
                }
                if (!hasOpenChildren(request)) {
                    updateRequestState(token, RequestState.COMPLETED);
                }
            }
            case COMPLETED, OVERRULED -> {
                unassign(token);
                request.getRequester().onRequestedRequestComplete(this, request);
                onChildEnded(request);
            }
            case CANCELLED, FAILED -> {
                if (resolver != null) {
                    res(resolver).onAssignedRequestBeingCancelled(this, req(request));
                }
                for (final IToken<?> child : request.getChildren()) {
                    final IRequest<?> c = requests.get(child);
                    if (c != null && !TERMINAL.contains(c.getState())) {
                        updateRequestState(child, RequestState.CANCELLED);
                    }
                }
                unassign(token);
                if (resolver != null) {
                    res(resolver).onAssignedRequestCancelled(this, req(request));
                }
                request.getRequester().onRequestedRequestCancelled(this, request);
                onChildEnded(request);
            }
            case RECEIVED -> {
                unassign(token);
                requests.remove(token);
            }
            default -> {
            }
        }
    }

    /** A child ended: a parent waiting on its children goes on once none is open. */
    private void onChildEnded(final IRequest<?> child) {
        final IToken<?> parentToken = child.getParent();
        final IRequest<?> parent = parentToken == null ? null : requests.get(parentToken);
        if (parent == null || hasOpenChildren(parent)) {
            return;
        }
        if (parent.getState() == RequestState.FOLLOWUP_IN_PROGRESS) {
            updateRequestState(parentToken, RequestState.COMPLETED);
        } else if (parent.getState() == RequestState.IN_PROGRESS) {
            final IRequestResolver<?> resolver = getResolverForRequest(parentToken);
            if (resolver != null) {
                res(resolver).resolveRequest(this, req(parent));
            }
        }
    }

    @Override
    public void onColonyUpdate(@NotNull final Predicate<IRequest<?>> shouldTriggerReassign) {
        final List<IRequestResolver<?>> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(resolvers.values());
        }
        for (final IRequestResolver<?> resolver : snapshot) {
            try {
                resolver.onColonyUpdate(this, shouldTriggerReassign);
            } catch (final RuntimeException e) {
                LOGGER.warn("Resolver {} failed its colony update", resolver.getId(), e);
            }
        }
        synchronized (this) {
            for (final IRequest<?> request : new ArrayList<>(requests.values())) {
                if (isUnassignedOpen(request) && shouldTriggerReassign.test(request)) {
                    assignRequest(request.getId());
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static IRequestResolver<IRequestable> res(final IRequestResolver<?> resolver) {
        return (IRequestResolver<IRequestable>) resolver;
    }

    @SuppressWarnings("unchecked")
    private static IRequest<IRequestable> req(final IRequest<?> request) {
        return (IRequest<IRequestable>) request;
    }
}
