package com.mivetix.colonyworks.stockkeeper.rs.verifier;

import com.minecolonies.api.colony.requestsystem.location.ILocation;
import com.minecolonies.api.colony.requestsystem.manager.IRequestManager;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.requestable.IRequestable;

import org.jetbrains.annotations.NotNull;

/**
 * Decides whether a request has been satisfied at the location it was routed to.
 */
@FunctionalInterface
public interface DeliveryVerifier<T extends IRequestable> {
    /**
     * Returns true only when the request counts as satisfied at the given warehouse location.
     * Callers must pass non-null arguments.
     */
    boolean isDelivered(@NotNull IRequestManager manager, @NotNull ILocation warehouse, @NotNull IRequest<? extends T> request);
}
