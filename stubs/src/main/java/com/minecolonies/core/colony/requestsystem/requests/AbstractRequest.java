// Stand-in for MineColonies (com.minecolonies.core.colony.requestsystem.requests.AbstractRequest): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.core.colony.requestsystem.requests;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.request.RequestState;
import com.minecolonies.api.colony.requestsystem.requestable.IRequestable;
import com.minecolonies.api.colony.requestsystem.requester.IRequester;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** A request holding its token, requester, requestable, state, parent, children and deliveries. */
public abstract class AbstractRequest<R extends IRequestable> implements IRequest<R> {
    @NotNull private final IToken<?> token;
    @NotNull private final IRequester requester;
    @NotNull private final R requested;
    @NotNull private RequestState state;
    @Nullable private IToken<?> parent;
    private final Set<IToken<?>> children = new LinkedHashSet<>();
    private final List<ItemStack> deliveries = new ArrayList<>();

    protected AbstractRequest(@NotNull final IRequester requester, @NotNull final IToken<?> token, @NotNull final R requested) {
        this(requester, token, RequestState.CREATED, requested);
    }

    protected AbstractRequest(@NotNull final IRequester requester, @NotNull final IToken<?> token, @NotNull final RequestState state,
            @NotNull final R requested) {
        this.requester = requester;
        this.token = token;
        this.state = state;
        this.requested = requested;
    }

    @NotNull
    @Override
    public IToken<?> getId() {
        return token;
    }

    @NotNull
    @Override
    public R getRequest() {
        return requested;
    }

    @NotNull
    @Override
    public IRequester getRequester() {
        return requester;
    }

    @NotNull
    @Override
    public RequestState getState() {
        return state;
    }

    @Override
    public void setState(@NotNull final RequestState state) {
        this.state = state;
    }

    @Nullable
    @Override
    public IToken<?> getParent() {
        return parent;
    }

    @Override
    public void setParent(@Nullable final IToken<?> parent) {
        this.parent = parent;
    }

    @NotNull
    @Override
    public synchronized ImmutableCollection<IToken<?>> getChildren() {
        return ImmutableList.copyOf(children);
    }

    @Override
    public synchronized void addChild(@NotNull final IToken<?> child) {
        children.add(child);
    }

    @Override
    public synchronized void addDelivery(@NotNull final ItemStack stack) {
        deliveries.add(stack);
    }

    @NotNull
    @Override
    public synchronized ImmutableList<ItemStack> getDeliveries() {
        return ImmutableList.copyOf(deliveries);
    }

    @NotNull
    @Override
    public Component getShortDisplayString() {
        return Component.literal(String.valueOf(requested));
    }

    @NotNull
    @Override
    public List<ItemStack> getDisplayStacks() {
        return List.of();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + token + " " + state + " " + requested + "}";
    }
}
