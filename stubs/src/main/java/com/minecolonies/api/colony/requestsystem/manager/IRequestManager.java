// Stand-in for MineColonies (com.minecolonies.api.colony.requestsystem.manager.IRequestManager): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.requestsystem.manager;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.request.RequestState;
import com.minecolonies.api.colony.requestsystem.requestable.IRequestable;
import com.minecolonies.api.colony.requestsystem.requester.IRequester;
import com.minecolonies.api.colony.requestsystem.resolver.IRequestResolver;
import com.minecolonies.api.colony.requestsystem.resolver.IRequestResolverProvider;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.function.Predicate;

/** A colony's request system: requests by token, resolvers from providers, and the state transitions between them. */
public interface IRequestManager {
    @NotNull IColony getColony();

    /** Creates a request (state CREATED) through the factory registered for the requestable's mapped request type. */
    @NotNull <T extends IRequestable> IToken<?> createRequest(@NotNull IRequester requester, @NotNull T object) throws IllegalArgumentException;

    /** Offers the request to the resolvers by priority; returns the token of the resolver that took it, or null. */
    @Nullable IToken<?> assignRequest(@NotNull IToken<?> token) throws IllegalArgumentException;

    @NotNull <T extends IRequestable> IToken<?> createAndAssignRequest(@NotNull IRequester requester, @NotNull T object)
            throws IllegalArgumentException;

    /** Takes the request from its resolver and offers it again, skipping the listed resolvers. */
    @Nullable IToken<?> reassignRequest(@NotNull IToken<?> token, @NotNull Collection<IToken<?>> resolverTokenBlackList)
            throws IllegalArgumentException;

    /** @return the request, or null when the manager has none under this token */
    @Nullable IRequest<?> getRequestForToken(@NotNull IToken<?> token) throws IllegalArgumentException;

    /** @throws IllegalArgumentException when no resolver has this token */
    @NotNull IRequestResolver<?> getResolverForToken(@NotNull IToken<?> token) throws IllegalArgumentException;

    void updateRequestState(@NotNull IToken<?> token, @NotNull RequestState state) throws IllegalArgumentException;

    /** @throws IllegalArgumentException when a provider with this id (or one of its resolvers) is already registered */
    void onProviderAddedToColony(@NotNull IRequestResolverProvider provider) throws IllegalArgumentException;

    /** Removes the resolvers registered under the provider's id and re-offers their requests. */
    void onProviderRemovedFromColony(@NotNull IRequestResolverProvider provider) throws IllegalArgumentException;

    /** Lets every resolver run its upkeep, then offers again the unassigned open requests the predicate selects. */
    void onColonyUpdate(@NotNull Predicate<IRequest<?>> shouldTriggerReassign);
}
