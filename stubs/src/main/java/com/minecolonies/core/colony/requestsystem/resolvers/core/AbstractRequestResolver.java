// Stand-in for MineColonies (com.minecolonies.core.colony.requestsystem.resolvers.core.AbstractRequestResolver): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.core.colony.requestsystem.resolvers.core;

import com.minecolonies.api.colony.requestsystem.location.ILocation;
import com.minecolonies.api.colony.requestsystem.manager.IRequestManager;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.requestable.IRequestable;
import com.minecolonies.api.colony.requestsystem.resolver.IRequestResolver;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import org.jetbrains.annotations.NotNull;

/** Base resolver holding its location and token. */
public abstract class AbstractRequestResolver<R extends IRequestable> implements IRequestResolver<R> {
    /** Priority of resolvers that do not choose one. */
    public static final int CONST_DEFAULT_RESOLVER_PRIORITY = 100;

    @NotNull private final ILocation location;
    @NotNull private final IToken<?> token;

    public AbstractRequestResolver(@NotNull final ILocation location, @NotNull final IToken<?> token) {
        this.location = location;
        this.token = token;
    }

    @Override
    public IToken<?> getId() {
        return token;
    }

    @NotNull
    @Override
    public ILocation getLocation() {
        return location;
    }

    @Override
    public int getPriority() {
        return CONST_DEFAULT_RESOLVER_PRIORITY;
    }

    @NotNull
    @Override
    public MutableComponent getRequesterDisplayName(@NotNull final IRequestManager manager, @NotNull final IRequest<?> request) {
        return Component.literal(getClass().getSimpleName());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + token + " @ " + location + "}";
    }
}
