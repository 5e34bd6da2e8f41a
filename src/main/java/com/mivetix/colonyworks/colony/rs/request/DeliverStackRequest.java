/*
 * Wraps a DeliverStack as a request-system request and adds only how it is shown: a short text
 * made of the count and the item name, and the requested stack as the single display stack.
 */
package com.mivetix.colonyworks.colony.rs.request;

import com.google.common.collect.ImmutableList;
import com.mivetix.colonyworks.colony.rs.requestable.DeliverStack;
import com.minecolonies.api.colony.requestsystem.request.RequestState;
import com.minecolonies.api.colony.requestsystem.requester.IRequester;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.core.colony.requestsystem.requests.AbstractRequest;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

/**
 * The request made for a {@link DeliverStack}; built by
 * {@link com.mivetix.colonyworks.colony.rs.factory.DeliverStackRequestFactory} through the
 * requestable-to-request mapping.
 */
public final class DeliverStackRequest extends AbstractRequest<DeliverStack> {

    /**
     * Used when a request is first made; choosing the starting state is left to AbstractRequest.
     */
    public DeliverStackRequest(@NotNull final IRequester requester, @NotNull final IToken<?> token,
                               @NotNull final DeliverStack requested) {
        super(requester, token, requested);
    }

    /**
     * Takes an explicit state, for rebuilding a request whose state is already known.
     */
    public DeliverStackRequest(@NotNull final IRequester requester, @NotNull final IToken<?> token,
                               @NotNull final RequestState state, @NotNull final DeliverStack requested) {
        super(requester, token, state, requested);
    }

    /** For example "64 Iron Ingot". */
    @NotNull
    @Override
    public MutableComponent getShortDisplayString() {
        return Component.literal(getRequest().getCount() + " ").append(getRequest().getStack().getHoverName());
    }

    @NotNull
    @Override
    public List<ItemStack> getDisplayStacks() {
        // Shows the stored stack as it is, so the icon carries that stack's own count, which need
        // not equal getCount.
        return ImmutableList.of(getRequest().getStack());
    }
}
