// Stand-in for MineColonies (com.minecolonies.core.colony.requestsystem.resolvers.core.AbstractCraftingRequestResolver): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.core.colony.requestsystem.resolvers.core;

import com.minecolonies.api.colony.requestsystem.location.ILocation;
import com.minecolonies.api.colony.requestsystem.requestable.IRequestable;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import org.jetbrains.annotations.NotNull;

/** Base of the resolvers a crafting building offers; public crafters also serve other buildings. */
public abstract class AbstractCraftingRequestResolver<C extends IRequestable> extends AbstractRequestResolver<C> {
    public final boolean isPublicCrafter;

    public AbstractCraftingRequestResolver(@NotNull final ILocation location, @NotNull final IToken<?> token, final boolean isPublicCrafter) {
        super(location, token);
        this.isPublicCrafter = isPublicCrafter;
    }
}
