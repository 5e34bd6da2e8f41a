package com.mivetix.colonyworks.colony.transport;

import com.mivetix.colonyworks.colony.interaction.CarryStuckAlert;
import com.mivetix.colonyworks.colony.interaction.ChainFittingsAlert;
import com.mivetix.colonyworks.colony.rs.ColonyWorksRequestSystem;
import com.mivetix.colonyworks.colony.rs.resolver.TransportDeliveryResolver;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.requestsystem.location.ILocation;
import com.minecolonies.api.colony.requestsystem.manager.IRequestManager;
import com.minecolonies.api.colony.requestsystem.resolver.IRequestResolver;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.api.colony.requestsystem.token.StandardToken;
import com.minecolonies.core.colony.requestsystem.locations.StaticLocation;
import com.minecolonies.core.colony.requestsystem.management.IStandardRequestManager;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static registry of per-colony {@link DeliveryRouter}s and the registrar of their
 * request-system resolvers: one router and one {@link TransportDeliveryResolver} per colony.
 *
 * <ol>
 *   <li><b>Registration</b> ({@link #ensureRegistered}): idempotent, via
 *       {@link ColonyWorksRequestSystem#registerProvider}.</li>
 *   <li><b>Periodic tick</b> ({@link #onServerTick()}): refreshes each colony's chain-infra
 *       flag, expires earmarks, polls arrivals and runs the resolver's maintenance.</li>
 * </ol>
 */
public final class DeliveryRouterManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(DeliveryRouterManager.class);

    /** Provider-id seed namespace; the id is derived from {@code dim + colonyId}. */
    private static final String PROVIDER_SEED_PREFIX = "colonyworks:transport:provider:";
    /** Resolver-id seed namespace, distinct from {@link #PROVIDER_SEED_PREFIX}. */
    private static final String RESOLVER_SEED_PREFIX = "colonyworks:transport:resolver:";
    /** Ticks between transport layer passes. */
    private static final int TICK_INTERVAL = 100;

    private static final Map<String, DeliveryRouter> ROUTERS = new ConcurrentHashMap<>();
    private static final Set<UUID> registeredProviders = ConcurrentHashMap.newKeySet();

    private static int tickCounter = 0;

    private DeliveryRouterManager() {}

    private static String key(@NotNull ResourceLocation dimension, int colonyId) {
        // Example: dimension minecraft:overworld with colony 3 gives the key
        // "minecraft:overworld:3".
        return dimension + ":" + colonyId;
    }

    private static String seed(@NotNull IColony colony) {
        return colony.getDimension().location() + ":" + colony.getID();
    }

    /** Deterministic per-colony provider id. */
    @NotNull
    public static UUID providerId(@NotNull IColony colony) {
        // nameUUIDFromBytes is deterministic, so the same dimension and colony ID always give the
        // same provider id.
        return UUID.nameUUIDFromBytes((PROVIDER_SEED_PREFIX + seed(colony)).getBytes());
    }

    /** Get-or-create the router for {@code colony}. */
    @NotNull
    public static DeliveryRouter getOrCreate(@NotNull IColony colony) {
        return getOrCreate(colony.getDimension().location(), colony.getID());
    }

    /** Get-or-create variant used when only IDs are on hand. */
    @NotNull
    public static DeliveryRouter getOrCreate(@NotNull ResourceLocation dimension, int colonyId) {
        return ROUTERS.computeIfAbsent(key(dimension, colonyId), k -> new DeliveryRouter(dimension, colonyId));
    }

    /** The existing router for {@code colonyId} in {@code dimension} without creating one,
     *  or null. */
    @Nullable
    public static DeliveryRouter get(@NotNull ResourceLocation dimension, int colonyId) {
        return ROUTERS.get(key(dimension, colonyId));
    }

    /** Per-server-tick entry point. Skips until the cadence interval elapses. */
    public static void onServerTick() {
        // Pre-increment: the pass runs on the 100th call and then on every 100th call after that.
        if (++tickCounter < TICK_INTERVAL) return;
        tickCounter = 0;

        for (IColony colony : IColonyManager.getInstance().getAllColonies()) {
            try {
                // ensureRegistered returns early when the request manager is null; getOrCreate
                // below still creates the router in that case.
                ensureRegistered(colony);
                DeliveryRouter router = getOrCreate(colony);

                Level world = colony.getWorld();
                // Without a world the gate and earmark expiry are skipped, but the arrival poll
                // below still runs.
                if (world != null) {
                    router.recomputeColonyGate(colony, world.getGameTime());
                    // Drop earmarks whose deadline lapsed.
                    router.expireEarmarks(world.getGameTime());
                    ChainFittingsAlert.sweep(colony);
                }

                var rm = colony.getRequestManager();
                if (rm != null) {
                    // Arrival poll for claimed transport deliveries; releases vanished claims.
                    router.pollArrivals(rm);
                    // Fetch the live resolver by its stable colony-scoped token and run its maintenance.
                    TransportDeliveryResolver resolver = liveResolver(colony, rm);
                    if (resolver != null) {
                        // Register the live resolver as this colony's deposit listener (idempotent).
                        router.attachDepositListener(resolver);
                        resolver.runMaintenance(rm);
                    }
                }
            } catch (Exception e) {
                LOGGER.error("[ColonyWorks] Transport layer tick failed for colony {} (dim {})",
                    colony.getID(), colony.getDimension().location(), e);
            }
        }
    }

    /** The {@link TransportDeliveryResolver} registered under {@code colony}'s resolver token by
     *  {@link #ensureRegistered}. Returns {@code null} for a non-standard request manager, an
     *  absent resolver, or a failed lookup. */
    @Nullable
    private static TransportDeliveryResolver liveResolver(@NotNull IColony colony,
                                                         @NotNull IRequestManager rm) {
        if (rm instanceof IStandardRequestManager std) {
            // Must use the same seed as resolverId in ensureRegistered, or the lookup never finds
            // the registered resolver.
            IToken<?> token = new StandardToken(
                UUID.nameUUIDFromBytes((RESOLVER_SEED_PREFIX + seed(colony)).getBytes()));
            try {
                return std.getResolverHandler().getResolver(token) instanceof TransportDeliveryResolver t
                    ? t : null;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /** Register (idempotent) the colony-wide {@link TransportDeliveryResolver} provider with the
     *  request manager and create the colony's router. Re-registers when the resolver is no
     *  longer registered. */
    public static void ensureRegistered(@NotNull IColony colony) {
        UUID pid = providerId(colony);
        IRequestManager rm = colony.getRequestManager();
        if (rm == null) return;
        UUID resolverId = UUID.nameUUIDFromBytes((RESOLVER_SEED_PREFIX + seed(colony)).getBytes());
        // Both conditions are required: a provider seen before is registered again once the
        // request manager no longer holds its resolver.
        if (registeredProviders.contains(pid)
                && ColonyWorksRequestSystem.isResolverRegistered(rm, resolverId)) return;

        ResourceKey<Level> dimKey = colony.getDimension();
        ILocation location = new StaticLocation(colony.getCenter(), dimKey);
        IToken<?> resolverToken = new StandardToken(resolverId);

        List<IRequestResolver<?>> resolvers = List.of(
            new TransportDeliveryResolver(location, resolverToken)
        );
        ColonyWorksRequestSystem.registerProvider(rm, pid, resolvers);
        registeredProviders.add(pid);
        getOrCreate(colony);

        LOGGER.debug("[ColonyWorks] Registered colony-wide transport delivery resolver provider {} for colony {} (dim {})",
            pid, colony.getID(), dimKey.location());
    }

    /** Drop all per-colony routers and resolver registrations and reset the alert state. */
    public static void clear() {
        // Dropping the routers discards all claims, earmarks and terminal caches; the next pass
        // creates fresh routers and registers again.
        registeredProviders.clear();
        ROUTERS.clear();
        tickCounter = 0;
        ChainFittingsAlert.clear();
        CarryStuckAlert.clear();
    }
}
