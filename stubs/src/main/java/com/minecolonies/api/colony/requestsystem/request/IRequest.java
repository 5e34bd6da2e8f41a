// Stand-in for MineColonies (com.minecolonies.api.colony.requestsystem.request.IRequest): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.requestsystem.request;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.minecolonies.api.colony.requestsystem.requestable.IRequestable;
import com.minecolonies.api.colony.requestsystem.requester.IRequester;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** One request: who asked ({@link #getRequester()}), for what ({@link #getRequest()}), its state, parent and children. */
public interface IRequest<R extends IRequestable> {
    @NotNull IToken<?> getId();

    @NotNull R getRequest();

    @NotNull IRequester getRequester();

    @NotNull RequestState getState();

    /** Sets the state only; the manager's {@code updateRequestState} does the transition work. */
    void setState(@NotNull RequestState state);

    @Nullable IToken<?> getParent();

    void setParent(@Nullable IToken<?> parent);

    @NotNull ImmutableCollection<IToken<?>> getChildren();

    void addChild(@NotNull IToken<?> child);

    /** Records items already handed over for this request. */
    void addDelivery(@NotNull ItemStack stack);

    @NotNull ImmutableList<ItemStack> getDeliveries();

    @NotNull Component getShortDisplayString();

    @NotNull List<ItemStack> getDisplayStacks();
}
