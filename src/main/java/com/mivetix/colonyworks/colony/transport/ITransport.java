package com.mivetix.colonyworks.colony.transport;

import com.minecolonies.api.colony.requestsystem.manager.IRequestManager;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.requestable.deliveryman.Delivery;
import com.minecolonies.api.colony.requestsystem.token.IToken;

import org.jetbrains.annotations.NotNull;

/** Pluggable transport for serving a colony delivery. A delivery claimed through
 *  {@link DeliveryRouter#claim} is polled by its claiming transport, which is also the one
 *  asked to {@link #release} it. */
public interface ITransport {

    /** Stable name used in log lines and diagnostics snapshots. */
    @NotNull
    String name();

    /** Whether this transport can carry the delivery. */
    boolean isEligible(@NotNull IRequestManager manager, @NotNull IRequest<? extends Delivery> delivery);

    /** Structural eligibility check; defaults to {@link #isEligible}. */
    default boolean structuralEligible(@NotNull IRequestManager manager,
                                       @NotNull IRequest<? extends Delivery> delivery) {
        // Transports that do not override this use the same test for structural and full
        // eligibility.
        return isEligible(manager, delivery);
    }

    /** Whether the stock for the delivery is ready. Defaults to {@code true}. */
    default boolean stockReady(@NotNull IRequestManager manager,
                               @NotNull IRequest<? extends Delivery> delivery) {
        // The default true means a transport needs no stock preparation before dispatch.
        return true;
    }

    /** Begin accumulating stock for the delivery under {@code token} until {@code deadlineTick}.
     *  Returns {@code true} if the transport now holds the delivery. Default {@code false}. */
    default boolean beginAccumulate(@NotNull IRequestManager manager,
                                    @NotNull IRequest<? extends Delivery> delivery,
                                    @NotNull DeliveryRouter router,
                                    long deadlineTick, @NotNull IToken<?> token) {
        // The default false means this transport never holds a delivery while stock accumulates.
        return false;
    }

    /** End an accumulation started by {@link #beginAccumulate}. Default no-op. */
    default void endAccumulate(@NotNull IRequestManager manager,
                               @NotNull IRequest<? extends Delivery> delivery,
                               @NotNull DeliveryRouter router,
                               @NotNull IToken<?> token) {}

    /** Claim + dispatch the delivery. True if the transport took ownership. */
    boolean dispatch(@NotNull IRequestManager manager, @NotNull IRequest<? extends Delivery> delivery);

    /** Has the delivery arrived? Called by the router's arrival poll. */
    boolean poll(@NotNull IRequestManager manager, @NotNull IRequest<? extends Delivery> delivery);

    /** Called after an arrived delivery was set RESOLVED by the router. */
    void complete(@NotNull IRequestManager manager, @NotNull IRequest<? extends Delivery> delivery);

    /** Whether the delivery's deadline has passed. Defaults to {@code false}. */
    default boolean isDeadlineExceeded(@NotNull IRequestManager manager,
                                       @NotNull IRequest<? extends Delivery> delivery) {
        // By default a delivery never times out at the transport level.
        return false;
    }

    /** Reconcile the delivery with the transport's state. Defaults to {@link ReconcileResult#CANNOT}. */
    @NotNull
    default ReconcileResult reconcile(@NotNull IRequestManager manager,
                                      @NotNull IRequest<? extends Delivery> delivery) {
        // The default CANNOT means this transport does not attempt reconciliation.
        return ReconcileResult.CANNOT;
    }

    /** Drop the transport's own per-token state for {@code token}. Default no-op. */
    default void release(@NotNull IToken<?> token) {}

    /** Outcome of {@link #reconcile}. */
    enum ReconcileResult {
        ARRIVED,
        RESEEDED,
        CANNOT
    }
}
