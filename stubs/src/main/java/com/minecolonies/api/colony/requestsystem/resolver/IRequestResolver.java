// Stand-in for MineColonies (com.minecolonies.api.colony.requestsystem.resolver.IRequestResolver): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.requestsystem.resolver;

import com.google.common.reflect.TypeToken;
import com.minecolonies.api.colony.requestsystem.manager.IRequestManager;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.requestable.IRequestable;
import com.minecolonies.api.colony.requestsystem.requester.IRequester;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.function.Predicate;

/**
 * Takes requests of one requestable type. The manager offers a request to resolvers by descending
 * {@link #getPriority()}: the first whose {@link #canResolveRequest} is true and whose
 * {@link #attemptResolveRequest} does not return {@code null} gets it.
 */
public interface IRequestResolver<R extends IRequestable> extends IRequester {
    @NotNull TypeToken<? extends R> getRequestType();

    boolean canResolveRequest(@NotNull IRequestManager manager, IRequest<? extends R> requestToCheck);

    /** @return tokens of the child requests this request must wait for (empty: none), or {@code null} to decline */
    @Nullable List<IToken<?>> attemptResolveRequest(@NotNull IRequestManager manager, @NotNull IRequest<? extends R> request);

    /** Called once the request has no open children; set it RESOLVED when done. */
    void resolveRequest(@NotNull IRequestManager manager, @NotNull IRequest<? extends R> request);

    /** Follow-up requests to run after this resolver resolved the request (e.g. deliveries); {@code null} for none. */
    @Nullable
    default List<IRequest<?>> getFollowupRequestForCompletion(@NotNull final IRequestManager manager,
            @NotNull final IRequest<? extends R> completedRequest) {
        return null;
    }

    default void onRequestAssigned(@NotNull final IRequestManager manager, @NotNull final IRequest<? extends R> request,
            final boolean simulation) {
    }

    void onAssignedRequestBeingCancelled(@NotNull IRequestManager manager, @NotNull IRequest<? extends R> request);

    void onAssignedRequestCancelled(@NotNull IRequestManager manager, @NotNull IRequest<? extends R> request);

    /** Called on every colony update of the manager. */
    default void onColonyUpdate(@NotNull final IRequestManager manager, @NotNull final Predicate<IRequest<?>> shouldTriggerReassign) {
    }

    /** Higher is offered first. */
    int getPriority();

    boolean isValid();
}
