package com.mivetix.colonyworks.colony.rs;

import com.mivetix.colonyworks.colony.rs.factory.DeliverStackFactory;
import com.mivetix.colonyworks.colony.rs.factory.DeliverStackRequestFactory;
import com.mivetix.colonyworks.colony.rs.factory.IntakeLocationFactory;
import com.mivetix.colonyworks.colony.rs.factory.RackLocationFactory;
import com.mivetix.colonyworks.colony.rs.factory.StackResolverFactory;
import com.mivetix.colonyworks.colony.rs.factory.TransportDeliveryResolverFactory;
import com.mivetix.colonyworks.colony.rs.provider.ColonyWorksResolverProvider;
import com.mivetix.colonyworks.colony.rs.request.DeliverStackRequest;
import com.mivetix.colonyworks.colony.rs.requestable.DeliverStack;
import com.minecolonies.api.colony.requestsystem.StandardFactoryController;
import com.minecolonies.api.colony.requestsystem.factory.IFactory;
import com.minecolonies.api.colony.requestsystem.factory.IFactoryController;
import com.minecolonies.api.colony.requestsystem.manager.IRequestManager;
import com.minecolonies.api.colony.requestsystem.manager.RequestMappingHandler;
import com.minecolonies.api.colony.requestsystem.resolver.IRequestResolver;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.api.colony.requestsystem.token.StandardToken;

import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bootstraps ColonyWorks request-system factories and owns the request mapping.
 */
public final class ColonyWorksRequestSystem {
    private static final Logger LOGGER = LoggerFactory.getLogger(ColonyWorksRequestSystem.class);

    /**
     * Static utility holder; never instantiated.
     */
    private ColonyWorksRequestSystem() {
    }

    /**
     * Registers ColonyWorks request system factories.
     */
    public static void registerFactories() {
        final StandardFactoryController controller = StandardFactoryController.getInstance();
        // Fails fast before any factory is registered, so a missing controller never leaves a
        // partial registration.
        if (controller == null) {
            throw new IllegalStateException("StandardFactoryController is not initialized");
        }

        // Registration stops at the first failing factory, because register rethrows. Factories
        // registered before it stay registered, and the requestable mapping below is never
        // reached.
        register(controller, () -> new DeliverStackFactory((short) 32001), "DeliverStackFactory");
        register(controller, () -> new DeliverStackRequestFactory((short) 32003), "DeliverStackRequestFactory");
        register(controller, () -> new IntakeLocationFactory((short) 32011), "IntakeLocationFactory");
        register(controller, () -> new RackLocationFactory((short) 32012), "RackLocationFactory");
        register(controller, StackResolverFactory::new, "StackResolverFactory");
        register(controller, TransportDeliveryResolverFactory::new, "TransportDeliveryResolverFactory");

        try {
            RequestMappingHandler.registerRequestableTypeMapping(DeliverStack.class, DeliverStackRequest.class);
        } catch (Exception e) {
            // Logged here for context, then rethrown so the caller still sees the failure.
            LOGGER.error("[ColonyWorks] Failed to register requestable type mapping", e);
            throw e;
        }

        LOGGER.info("[ColonyWorks] Request System factories registered");
    }

    private static void register(final IFactoryController controller,
                                 final Supplier<?> supplier,
                                 final String name) {
        try {
            // The unchecked cast means a supplier yielding something other than an IFactory fails
            // here with a ClassCastException, which is logged under the given name and rethrown.
            // The rethrow needs no throws clause because the try block can only throw unchecked
            // exceptions.
            controller.registerNewFactory((IFactory) supplier.get());
        } catch (Exception e) {
            LOGGER.error("[ColonyWorks] Failed to register factory {}", name, e);
            throw e;
        }
    }

    /**
     * Returns whether a resolver with {@code resolverId} is registered on the manager.
     *
     * <p>The lookup is treated as successful unless the manager throws
     * {@link IllegalArgumentException}.</p>
     *
     * @param manager    colony request manager to query (must not be {@code null})
     * @param resolverId the resolver id to look up (must not be {@code null})
     * @return true when the lookup for the supplied id does not throw, false otherwise
     */
    public static boolean isResolverRegistered(@NotNull final IRequestManager manager,
                                               @NotNull final UUID resolverId) {
        try {
            // The manager is queried by token, so the raw id is wrapped first.
            final IToken<?> token = new StandardToken(resolverId);
            // The returned resolver is discarded; only whether the lookup throws decides the
            // result.
            manager.getResolverForToken(token);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Registers the supplied colony-local resolver provider on the manager.
     *
     * <p>If the manager already knows the provider (e.g. restored from save state), it throws
     * {@link IllegalArgumentException}, which this method catches and logs at INFO so the
     * existing registration is reused.</p>
     *
     * @param manager   colony request manager to register with (must not be {@code null})
     * @param providerId the provider uuid (must not be {@code null})
     * @param resolvers the resolvers this provider exposes (must not be {@code null})
     */
    public static void registerProvider(@NotNull final IRequestManager manager,
                                        @NotNull final UUID providerId,
                                        @NotNull final List<IRequestResolver<?>> resolvers) {
        // The @NotNull annotations do not stop a null at runtime, so these checks fail before a
        // provider is built.
        Objects.requireNonNull(manager, "manager");
        Objects.requireNonNull(providerId, "providerId");
        Objects.requireNonNull(resolvers, "resolvers");
        final ColonyWorksResolverProvider provider = new ColonyWorksResolverProvider(providerId, resolvers);
        try {
            manager.onProviderAddedToColony(provider);
        } catch (IllegalArgumentException e) {
            LOGGER.info(
                    "[ColonyWorks] Provider {} already registered in colony from save state; reusing existing registration",
                    providerId);
        }
    }

    /**
     * Removes the provider with the supplied uuid from the manager.
     *
     * <p>A minimal provider stub with the given id and no resolvers is passed to the remove
     * call. An {@link IllegalArgumentException} from the manager is swallowed so callers
     * don't have to handle it.</p>
     *
     * @param manager   colony request manager to unregister from (must not be {@code null})
     * @param providerId the uuid of the previously registered provider (must not be {@code null})
     */
    public static void unregisterProvider(@NotNull final IRequestManager manager,
                                          @NotNull final UUID providerId) {
        // Checked for the same reason as in registerProvider.
        Objects.requireNonNull(manager, "manager");
        Objects.requireNonNull(providerId, "providerId");
        // The stub carries only the id; its resolver list is empty.
        final ColonyWorksResolverProvider stub =
                new ColonyWorksResolverProvider(providerId, List.of());
        try {
            manager.onProviderRemovedFromColony(stub);
        } catch (IllegalArgumentException ignored) {
            // Provider was not known to this manager; treat as a no-op.
        }
    }
}
