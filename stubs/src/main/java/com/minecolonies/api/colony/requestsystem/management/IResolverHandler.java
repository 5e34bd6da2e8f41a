// Stand-in for MineColonies (com.minecolonies.api.colony.requestsystem.management.IResolverHandler): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.requestsystem.management;

import com.minecolonies.api.colony.requestsystem.resolver.IRequestResolver;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;

/** The resolver side of a request manager. */
public interface IResolverHandler {
    /** @throws IllegalArgumentException when no resolver has this token */
    @NotNull IRequestResolver<?> getResolver(@NotNull IToken<?> token) throws IllegalArgumentException;

    /** Tokens of the requests currently assigned to the resolver (a copy). */
    @NotNull Collection<IToken<?>> getRequestsAssignedToResolver(@NotNull IRequestResolver<?> resolver);
}
