// Stand-in for MineColonies (com.minecolonies.api.colony.requestsystem.request.IRequestFactory): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.requestsystem.request;

import com.minecolonies.api.colony.requestsystem.factory.IFactory;
import com.minecolonies.api.colony.requestsystem.factory.IFactoryController;
import com.minecolonies.api.colony.requestsystem.requestable.IRequestable;
import com.minecolonies.api.colony.requestsystem.requester.IRequester;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import org.jetbrains.annotations.NotNull;

/**
 * Makes requests of type {@code R} for requestables of type {@code T}. The request manager calls
 * {@code controller.getNewInstance(requestType, requestable, token, requester)}; a third context value may
 * give the initial {@link RequestState} (default {@link RequestState#CREATED}).
 */
public interface IRequestFactory<T extends IRequestable, R extends IRequest<T>> extends IFactory<T, R> {
    @NotNull R getNewInstance(@NotNull T input, @NotNull IRequester requester, @NotNull IToken<?> token, @NotNull RequestState initialState);

    @NotNull
    @Override
    default R getNewInstance(@NotNull final IFactoryController factoryController, @NotNull final T input, @NotNull final Object... context) {
        if (context.length < 2 || !(context[0] instanceof IToken<?> token) || !(context[1] instanceof IRequester requester)) {
            throw new IllegalArgumentException("A request needs (token, requester) as context");
        }
        final RequestState state = context.length > 2 && context[2] instanceof RequestState s ? s : RequestState.CREATED;
        return getNewInstance(input, requester, token, state);
    }
}
