/*
 * Creates, saves and restores TransportDeliveryResolver objects for the MineColonies request
 * system, taking an ILocation as input. A new resolver pairs the given location with a token
 * minted by the factory controller. The NBT form and the network-buffer form each store only two
 * values, the resolver's id token and its location, and both are encoded through the controller.
 * If reading either form throws an Exception, the error is logged and a replacement resolver is
 * built at the overworld origin with a new token, so the caller gets a resolver back instead of
 * that exception.
 */
package com.mivetix.colonyworks.colony.rs.factory;

import com.google.common.reflect.TypeToken;
import com.mivetix.colonyworks.colony.rs.resolver.TransportDeliveryResolver;
import com.minecolonies.api.colony.requestsystem.factory.IFactoryController;
import com.minecolonies.api.colony.requestsystem.location.ILocation;
import com.minecolonies.api.colony.requestsystem.resolver.IRequestResolverFactory;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.api.util.constant.TypeConstants;
import com.minecolonies.core.colony.requestsystem.locations.StaticLocation;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory that mints {@link TransportDeliveryResolver}s. The NBT and buffer forms carry
 * the resolver's token and location; a failed deserialize falls back to a fresh resolver.
 */
public final class TransportDeliveryResolverFactory implements IRequestResolverFactory<TransportDeliveryResolver> {

    private static final Logger LOGGER = LoggerFactory.getLogger(TransportDeliveryResolverFactory.class);

    /**
     * Keys for the token and location sub-tags; the NBT deserialize must read the same keys that
     * serialize writes.
     */
    private static final String NBT_TOKEN    = "Token";
    private static final String NBT_LOCATION = "Location";

    public static final short SERIALIZATION_ID = 32026;

    @Override
    public @NotNull TypeToken<? extends TransportDeliveryResolver> getFactoryOutputType() {
        return TypeToken.of(TransportDeliveryResolver.class);
    }

    @Override
    public @NotNull TypeToken<? extends ILocation> getFactoryInputType() {
        // Input type is the generic ILocation constant, matching the location argument that
        // getNewInstance receives.
        return TypeConstants.ILOCATION;
    }

    @Override
    @SuppressWarnings("unchecked")
    public @NotNull TransportDeliveryResolver getNewInstance(
            @NotNull final IFactoryController factoryController,
            @NotNull final ILocation location,
            @NotNull final Object... context) throws IllegalArgumentException {
        // The context varargs are ignored; only the location and a newly minted token shape the
        // resolver, so each call yields a resolver with a new id.
        return new TransportDeliveryResolver(
                location,
                factoryController.getNewInstance(TypeConstants.ITOKEN));
    }

    @Override
    public @NotNull CompoundTag serialize(
            @NotNull final HolderLookup.Provider provider,
            @NotNull final IFactoryController controller,
            @NotNull final TransportDeliveryResolver object) {
        final CompoundTag compound = new CompoundTag();
        // Token and location are each handed to the controller, which encodes them as nested tags
        // under the two keys.
        compound.put(NBT_TOKEN, controller.serializeTag(provider, object.getId()));
        compound.put(NBT_LOCATION, controller.serializeTag(provider, object.getLocation()));
        return compound;
    }

    @Override
    public @NotNull TransportDeliveryResolver deserialize(
            @NotNull final HolderLookup.Provider provider,
            @NotNull final IFactoryController controller,
            @NotNull final CompoundTag nbt) {
        try {
            final IToken<?> token = controller.deserializeTag(provider, nbt.getCompound(NBT_TOKEN));
            final ILocation location = controller.deserializeTag(provider, nbt.getCompound(NBT_LOCATION));
            return new TransportDeliveryResolver(location, token);
        } catch (Exception e) {
            LOGGER.error("[ColonyWorks] TransportDeliveryResolver NBT deserialize failed; re-minting fresh resolver", e);
            return newFallbackInstance(controller);
        }
    }

    @Override
    public void serialize(@NotNull final IFactoryController controller,
                          @NotNull final TransportDeliveryResolver object,
                          @NotNull final RegistryFriendlyByteBuf packetBuffer) {
        // Write order is token then location; the buffer deserialize reads in that same order, so
        // the two methods must change together.
        controller.serialize(packetBuffer, object.getId());
        controller.serialize(packetBuffer, object.getLocation());
    }

    @Override
    public @NotNull TransportDeliveryResolver deserialize(
            @NotNull final IFactoryController controller,
            @NotNull final RegistryFriendlyByteBuf buffer) throws Throwable {
        // Only Exception is caught here, so an Error raised while reading still propagates through
        // the declared throws Throwable.
        try {
            final IToken<?> token = controller.deserialize(buffer);
            final ILocation location = controller.deserialize(buffer);
            return new TransportDeliveryResolver(location, token);
        } catch (Exception e) {
            LOGGER.error("[ColonyWorks] TransportDeliveryResolver buffer deserialize failed; re-minting fresh resolver", e);
            return newFallbackInstance(controller);
        }
    }

    /**
     * Mint a fresh {@link TransportDeliveryResolver} bound to a fallback overworld location
     * at the origin and a controller-minted token, so a corrupt entry yields a usable
     * resolver instead of a null or an exception.
     */
    private TransportDeliveryResolver newFallbackInstance(@NotNull final IFactoryController controller) {
        // The fallback keeps nothing from the stored data: it sits at block (0, 0, 0) in the
        // overworld, and its token is newly minted rather than the one that was saved.
        final ILocation fallbackLocation = new StaticLocation(BlockPos.ZERO, Level.OVERWORLD);
        final IToken<?> fallbackToken = controller.getNewInstance(TypeConstants.ITOKEN);
        return new TransportDeliveryResolver(fallbackLocation, fallbackToken);
    }

    @Override
    public short getSerializationId() {
        return SERIALIZATION_ID;
    }
}
