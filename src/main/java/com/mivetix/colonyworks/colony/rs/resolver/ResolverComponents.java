package com.mivetix.colonyworks.colony.rs.resolver;

import com.mivetix.colonyworks.colony.rs.util.DeliveryPlanning;
import com.minecolonies.api.colony.requestsystem.location.ILocation;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.requestable.IRequestable;
import com.minecolonies.api.colony.requestsystem.requester.IRequester;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Per-instance extension points for the chain resolvers, kept in a static registry keyed by the
 * resolver's UUID.
 *
 * @param consumerFilter test whether a requester is served by this resolver
 * @param priority resolver priority
 * @param intakeLocator where the chain hands items off
 * @param picker plan-source logic for a request
 * @param displayName resolver display name
 */
public record ResolverComponents<T extends IRequestable>(
        @NotNull Predicate<IRequester> consumerFilter,
        int priority,
        @NotNull Function<IRequester, ILocation> intakeLocator,
        @NotNull Function<IRequest<? extends T>, java.util.List<DeliveryPlanning.Pick>> picker,
        @NotNull Supplier<String> displayName
) {
    /**
     * Concurrent map, so registration and lookup may run on different threads. Entries stay until
     * unregister or clear.
     */
    private static final Map<UUID, ResolverComponents<?>> REGISTRY = new ConcurrentHashMap<>();

    /** Install components for a resolver instance. Idempotent. */
    public static void register(@NotNull UUID resolverId, @NotNull ResolverComponents<?> components) {
        // Registering the same UUID again replaces the earlier components; the last call wins.
        REGISTRY.put(resolverId, components);
    }

    /**
     * Look up registered components. Returns null if not registered.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public static <T extends IRequestable> ResolverComponents<T> get(@NotNull UUID resolverId) {
        // Unchecked cast. The stored type argument is not recorded, so the caller must ask for the
        // T it registered with. A mismatch is not detected here.
        return (ResolverComponents<T>) REGISTRY.get(resolverId);
    }

    /** Remove a resolver's components. */
    public static void unregister(@NotNull UUID resolverId) {
        // Does nothing if the UUID was never registered.
        REGISTRY.remove(resolverId);
    }

    /** Clear the whole registry. */
    public static void clear() {
        REGISTRY.clear();
    }
}
