// Stand-in for MineColonies (com.minecolonies.api.colony.requestsystem.resolver.IRequestResolverProvider): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.requestsystem.resolver;

import com.google.common.collect.ImmutableCollection;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import org.jetbrains.annotations.NotNull;

/** Brings a set of resolvers into a colony's request manager under one id. */
public interface IRequestResolverProvider {
    @NotNull IToken<?> getId();

    @NotNull ImmutableCollection<IRequestResolver<?>> getResolvers();
}
