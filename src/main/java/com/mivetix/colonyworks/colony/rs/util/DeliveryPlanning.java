package com.mivetix.colonyworks.colony.rs.util;

import com.minecolonies.api.colony.requestsystem.location.ILocation;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Value types shared by the rack picker, the resolvers and the delivery chunking.
 */
public final class DeliveryPlanning {

    private DeliveryPlanning() {
    }

    /**
     * Take {@code count} of {@code payload}'s item from the slot source {@code source}. The fields
     * are public because the callers read them directly, as plain values.
     */
    public static final class Pick {
        /** Where the items are taken from; couriers only use its position and dimension. */
        @NotNull public final ILocation source;
        /** The requested stack the items match. */
        @NotNull public final Stack payload;
        public final int count;

        /**
         * The fourth argument is part of the constructor the rack picker calls, which always passes
         * null; nothing reads it, so it is not kept.
         */
        public Pick(@NotNull final ILocation source, @NotNull final Stack payload, final int count,
                    @Nullable final Object unused) {
            this.source = source;
            this.payload = payload;
            this.count = count;
        }
    }
}
