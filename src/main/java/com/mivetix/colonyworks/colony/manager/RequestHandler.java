/*
 * Derives stable provider and resolver UUIDs from the seed supplier, stores resolver components
 * under the resolver id, then registers a provider holding one StackResolver with the colony's
 * request manager. A static set of provider ids, shared by every instance, makes a repeat
 * registration return early while the request manager still knows the resolver. unregisterRS
 * removes the set entry, the components and the provider. Both lifecycle methods do nothing for a
 * null or client-side level or a null colony.
 */
package com.mivetix.colonyworks.colony.manager;

import com.mivetix.colonyworks.colony.rs.ColonyWorksRequestSystem;
import com.mivetix.colonyworks.colony.rs.RequestAccounting;
import com.mivetix.colonyworks.colony.rs.api.IColonyResolverHost;
import com.mivetix.colonyworks.colony.rs.location.IntakeLocation;
import com.mivetix.colonyworks.colony.rs.resolver.AbstractColonyWorksResolver;
import com.mivetix.colonyworks.colony.rs.resolver.StackResolver;
import com.mivetix.colonyworks.colony.rs.util.RackPicker;
import com.mivetix.colonyworks.colony.rs.resolver.ResolverComponents;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.requestsystem.location.ILocation;
import com.minecolonies.api.colony.requestsystem.manager.IRequestManager;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;
import com.minecolonies.api.colony.requestsystem.requester.IRequester;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Per-building handler for ColonyWorks' MineColonies Request System integration.
 *
 * <p>Owns the resolver-UUID lifecycle, the provider registration on the colony's
 * {@link IRequestManager}, and the entries in the static {@link ResolverComponents}
 * registry.
 *
 * <p>IDs are derived deterministically from the seed returned by the identity
 * {@link Supplier}, so the same seed always yields the same provider and resolver ids.
 */
public final class RequestHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(RequestHandler.class);

    /**
     * Tracks which providers have already been registered with MineColonies' RS,
     * so that a repeated registration call is skipped.
     */
    private static final Set<UUID> registeredProviders = ConcurrentHashMap.newKeySet();

    /**
     * The two prefixes make the UUIDs from one seed differ, while name-based UUIDs built from the
     * same bytes always match, so a handler rebuilt with the same seed gets the same ids.
     */
    private static final String PROVIDER_PREFIX = "colonyworks:provider:";
    private static final String STACK_RESOLVER_PREFIX = "colonyworks:stackresolver:";

    /**
     * Both ids stay null until ensureIds sets them together.
     */
    private UUID providerId;
    private UUID stackResolverId;

    private final IColony colony;
    private final BlockPos buildingPosition;
    private final Supplier<String> identitySeedSupplier;

    /**
     * Only set by a full registration pass; it is null before that and keeps its value after
     * unregisterRS.
     */
    private StackResolver stackResolver;

    public RequestHandler(IColony colony, BlockPos buildingPosition, Supplier<String> identitySeedSupplier) {
        this.colony = colony;
        this.buildingPosition = buildingPosition;
        this.identitySeedSupplier = identitySeedSupplier;
    }

    private void ensureIds() {
        // stackResolverId is the flag for both ids, so the seed is read once and later changes to
        // the supplier's value are ignored.
        if (stackResolverId != null) return;
        String seed = identitySeedSupplier.get();
        providerId = UUID.nameUUIDFromBytes((PROVIDER_PREFIX + seed).getBytes());
        stackResolverId = UUID.nameUUIDFromBytes((STACK_RESOLVER_PREFIX + seed).getBytes());
    }

    /** Idempotent provider registration with MC's RS. */
    public void ensureRSRegistered(Level level, IColonyResolverHost host) {
        if (level == null || level.isClientSide() || colony == null) return;
        ensureIds();
        IRequestManager rm = colony.getRequestManager();
        // Both checks must hold; if the request manager no longer has the resolver, registration
        // runs again even though the set still holds the id.
        if (registeredProviders.contains(providerId)
                && ColonyWorksRequestSystem.isResolverRegistered(rm, stackResolverId)) {
            return;
        }
        IntakeLocation anchor = new IntakeLocation(colony.getDimension(), host.getInboundDeliveryPos());
        // Components go in before the provider is registered, and each pass replaces the entry
        // under the same resolver id.
        registerComponents(level, host);
        StackResolver resolver = new StackResolver(stackResolverId, anchor, buildingPosition);
        this.stackResolver = resolver;
        ColonyWorksRequestSystem.registerProvider(rm, providerId, List.of(resolver));
        registeredProviders.add(providerId);
        LOGGER.debug("[ColonyWorks] Registered resolver provider {} for hut at {} (inbound {})",
                providerId, buildingPosition.toShortString(), host.getInboundDeliveryPos().toShortString());
    }

    private void registerComponents(Level level, IColonyResolverHost host) {
        // Accepts every requester.
        Predicate<IRequester> filter = r -> true;
        Function<IRequester, ILocation> intakeLocator = requester -> {
            // Our own resolvers supply their courier intake; any other requester's location is
            // rebuilt as an IntakeLocation in the same dimension and position.
            if (requester instanceof AbstractColonyWorksResolver acr) {
                return acr.getCourierIntake();
            }
            ILocation loc = requester.getLocation();
            return new IntakeLocation(loc.getDimension(), loc.getInDimensionLocation());
        };
        ResolverComponents.register(stackResolverId, new ResolverComponents<>(
                filter,
                host.getResolverPriority(),
                intakeLocator,
                request -> {
                    // Returns an empty list when the host cannot resolve requests; the
                    // producible-item check is skipped when the rack pick is authoritative.
                    if (!host.canResolveRequests()) return List.of();
                    // Assumes the request payload is a Stack; any other type throws
                    // ClassCastException here.
                    Stack req = (Stack) request.getRequest();
                    if (!host.rackPickIsAuthoritative() && !host.getProducibleItems().contains(req.getStack().getItem())) {
                        return List.of();
                    }
                    return RackPicker.pickFromRacks(level, colony, host.getRackPositions(), req, stackResolverId, request.getId());
                },
                host::getBuildingDisplayName));
    }

    /** Tears down the provider registration and resolver components. */
    public void unregisterRS(Level level) {
        if (level == null || level.isClientSide() || colony == null) return;
        // Computing ids here lets teardown work on a handler that never registered, since the same
        // seed gives the same ids.
        ensureIds();
        registeredProviders.remove(providerId);
        ResolverComponents.unregister(stackResolverId);
        ColonyWorksRequestSystem.unregisterProvider(colony.getRequestManager(), providerId);
        LOGGER.debug("[ColonyWorks] Unregistered resolver provider {} for hut at {}", providerId, buildingPosition.toShortString());
    }

    /** Clears all static registration tracking. */
    public static void clearRegistrationTracking() {
        // Affects every handler: a later ensureRSRegistered on any of them no longer finds its id
        // and registers again.
        registeredProviders.clear();
        ResolverComponents.clear();
        RequestAccounting.clearRegistry();
    }

    /**
     * Computes the ids on demand without registering anything.
     */
    public UUID getStackResolverId() { ensureIds(); return stackResolverId; }

    public StackResolver getStackResolver() { return stackResolver; }
}
