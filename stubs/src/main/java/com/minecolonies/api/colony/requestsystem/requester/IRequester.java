// Stand-in for MineColonies (com.minecolonies.api.colony.requestsystem.requester.IRequester): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.requestsystem.requester;

import com.minecolonies.api.colony.requestsystem.location.ILocation;
import com.minecolonies.api.colony.requestsystem.manager.IRequestManager;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import net.minecraft.network.chat.MutableComponent;
import org.jetbrains.annotations.NotNull;

/** Something that creates requests (a building, or a resolver asking for children) and hears when they end. */
public interface IRequester {
    IToken<?> getId();

    @NotNull ILocation getLocation();

    /** A request this requester made was completed. */
    void onRequestedRequestComplete(@NotNull IRequestManager manager, @NotNull IRequest<?> request);

    /** A request this requester made was cancelled (or failed). */
    void onRequestedRequestCancelled(@NotNull IRequestManager manager, @NotNull IRequest<?> request);

    @NotNull MutableComponent getRequesterDisplayName(@NotNull IRequestManager manager, @NotNull IRequest<?> request);
}
