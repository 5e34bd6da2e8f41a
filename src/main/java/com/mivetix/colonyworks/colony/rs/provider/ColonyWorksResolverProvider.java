/*
 * Groups a fixed set of request resolvers under one provider token so the request system can
 * register them together. The constructor wraps the UUID in a StandardToken and copies the list
 * into an immutable one, and both getters return those same objects on every call.
 */
package com.mivetix.colonyworks.colony.rs.provider;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.minecolonies.api.colony.requestsystem.resolver.IRequestResolver;
import com.minecolonies.api.colony.requestsystem.resolver.IRequestResolverProvider;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.api.colony.requestsystem.token.StandardToken;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public final class ColonyWorksResolverProvider implements IRequestResolverProvider {
    @NotNull private final IToken<UUID> id;
    @NotNull private final ImmutableList<IRequestResolver<?>> resolvers;

    public ColonyWorksResolverProvider(@NotNull final UUID providerId, @NotNull final List<IRequestResolver<?>> resolvers) {
        this.id = new StandardToken(Objects.requireNonNull(providerId, "providerId"));
        // Guava's copyOf rejects null elements with a NullPointerException, and later edits to the
        // caller's list do not change what this provider reports.
        this.resolvers = ImmutableList.copyOf(Objects.requireNonNull(resolvers, "resolvers"));
    }

    @NotNull
    public IToken<?> getId() {
        return id;
    }

    @NotNull
    public ImmutableCollection<IRequestResolver<?>> getResolvers() {
        return resolvers;
    }
}
