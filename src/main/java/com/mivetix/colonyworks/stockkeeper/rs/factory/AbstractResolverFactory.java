/*
 * Base for request-system factories whose resolvers are fully described by a UUID and a location.
 * A subclass passes in the resolver class, a serialization id and a two-argument constructor, and
 * nothing else. Both the NBT and the network paths write the id and then the location, read them
 * back in that order, and hand them to the stored constructor. getNewInstance always throws, so
 * the only way these factories produce a resolver is by deserializing one.
 */
package com.mivetix.colonyworks.stockkeeper.rs.factory;

import com.google.common.reflect.TypeToken;
import com.mivetix.colonyworks.stockkeeper.rs.resolver.AbstractResolver;
import com.minecolonies.api.colony.requestsystem.factory.FactoryVoidInput;
import com.minecolonies.api.colony.requestsystem.factory.IFactory;
import com.minecolonies.api.colony.requestsystem.factory.IFactoryController;
import com.minecolonies.api.colony.requestsystem.location.ILocation;

import java.util.UUID;
import java.util.function.BiFunction;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;

import org.jetbrains.annotations.NotNull;

/**
 * Centralized factory base for Supply Lines resolvers.
 * Eliminates boilerplate duplication across resolver factories.
 *
 * @param <R> the resolver type this factory creates
 */
public abstract class AbstractResolverFactory<R extends AbstractResolver<?>>
        implements IFactory<FactoryVoidInput, R> {

    /**
     * Keys for the resolver's UUID and its nested location tag, shared by serialize and
     * deserialize.
     */
    private static final String TAG_ID = "id";
    private static final String TAG_LOC = "loc";

    private final Class<R> outputClass;
    private final short serializationId;
    /**
     * Rebuilds a resolver from its saved id and location, and both deserialize overloads go
     * through it.
     */
    private final BiFunction<UUID, ILocation, R> constructor;

    protected AbstractResolverFactory(final Class<R> outputClass,
                                      final short serializationId,
                                      final BiFunction<UUID, ILocation, R> constructor) {
        this.outputClass = outputClass;
        this.serializationId = serializationId;
        this.constructor = constructor;
    }

    @NotNull
    @Override
    public TypeToken<? extends R> getFactoryOutputType() {
        return TypeToken.of(outputClass);
    }

    @NotNull
    @Override
    public TypeToken<? extends FactoryVoidInput> getFactoryInputType() {
        return TypeToken.of(FactoryVoidInput.class);
    }

    @NotNull
    @Override
    public R getNewInstance(@NotNull final IFactoryController c,
                            @NotNull final FactoryVoidInput in,
                            final Object... o) {
        // A fresh resolver cannot be made from void input, so callers must deserialize one
        // instead.
        throw new IllegalArgumentException(
                "Use deserialize to create " + outputClass.getSimpleName() + ".");
    }

    @NotNull
    @Override
    public CompoundTag serialize(final HolderLookup.@NotNull Provider provider,
                                 @NotNull final IFactoryController c,
                                 @NotNull final R out) {
        final CompoundTag compound = new CompoundTag();
        // The cast requires the resolver's token identifier to be a UUID, otherwise a
        // ClassCastException is thrown.
        compound.putUUID(TAG_ID, (UUID) out.getId().getIdentifier());
        compound.put(TAG_LOC, c.serializeTag(provider, out.getLocation()));
        return compound;
    }

    @NotNull
    @Override
    public R deserialize(final HolderLookup.@NotNull Provider provider,
                         @NotNull final IFactoryController c,
                         @NotNull final CompoundTag nbt) throws Throwable {
        final UUID id = nbt.getUUID(TAG_ID);
        // The location is handed back to the controller, which decodes it with whichever factory
        // matches its stored type.
        final ILocation loc = c.deserializeTag(provider, nbt.getCompound(TAG_LOC));
        return constructor.apply(id, loc);
    }

    @Override
    public void serialize(@NotNull final IFactoryController c,
                          @NotNull final R out,
                          final RegistryFriendlyByteBuf buf) {
        // The write order, UUID first and then location, must match the reads in the buffer
        // deserialize below.
        buf.writeUUID((UUID) out.getId().getIdentifier());
        c.serialize(buf, out.getLocation());
    }

    @NotNull
    @Override
    public R deserialize(@NotNull final IFactoryController c,
                         final RegistryFriendlyByteBuf buf) throws Throwable {
        final UUID id = buf.readUUID();
        // The controller returns an Object, so it is cast to a location before constructing the
        // resolver.
        final ILocation loc = (ILocation) c.deserialize(buf);
        return constructor.apply(id, loc);
    }

    /**
     * Each subclass passes its own constant here, for example 31029 for food and 31028 for stack
     * lists.
     */
    public short getSerializationId() {
        return serializationId;
    }
}
