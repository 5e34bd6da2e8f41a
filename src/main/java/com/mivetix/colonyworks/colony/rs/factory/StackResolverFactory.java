package com.mivetix.colonyworks.colony.rs.factory;

import com.google.common.reflect.TypeToken;
import com.mivetix.colonyworks.colony.rs.resolver.StackResolver;
import com.minecolonies.api.colony.requestsystem.factory.IFactoryController;
import com.minecolonies.api.colony.requestsystem.location.ILocation;
import com.minecolonies.api.colony.requestsystem.resolver.IRequestResolverFactory;
import com.minecolonies.api.util.constant.TypeConstants;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;

import org.jetbrains.annotations.NotNull;

/**
 * Factory for the colony-side {@link StackResolver}. The request manager saves its resolvers and
 * the requesters of its requests through the factory controller, and this resolver is the
 * requester of the source and delivery children it creates. A saved resolver keeps its id, its
 * courier intake and its building anchor; its reported location is derived from those.
 */
public final class StackResolverFactory implements IRequestResolverFactory<StackResolver> {

    /** Keys written into saved data; renaming one breaks loading existing saves. */
    private static final String TAG_ID = "id";
    private static final String TAG_INTAKE = "intake";
    private static final String TAG_ANCHOR = "anchor";

    /**
     * Identifies the factory in serialized data. It must stay unchanged across saves and differ
     * from every other registered factory id.
     */
    public static final short SERIALIZATION_ID = 32025;

    @NotNull
    @Override
    public TypeToken<? extends StackResolver> getFactoryOutputType() {
        return TypeToken.of(StackResolver.class);
    }

    @NotNull
    @Override
    public TypeToken<? extends ILocation> getFactoryInputType() {
        return TypeConstants.ILOCATION;
    }

    /**
     * The location given is the courier intake; the resolver id and the building anchor must come
     * as the context, in that order, since a location alone does not identify a hut's resolver.
     */
    @NotNull
    @Override
    public StackResolver getNewInstance(@NotNull final IFactoryController factoryController,
                                        @NotNull final ILocation intake,
                                        @NotNull final Object... context) throws IllegalArgumentException {
        return new StackResolver((UUID) context[0], intake, (BlockPos) context[1]);
    }

    @NotNull
    @Override
    public CompoundTag serialize(@NotNull final HolderLookup.Provider provider,
                                 @NotNull final IFactoryController controller,
                                 @NotNull final StackResolver resolver) {
        final CompoundTag compound = new CompoundTag();
        compound.putUUID(TAG_ID, (UUID) resolver.getId().getIdentifier());
        compound.put(TAG_INTAKE, controller.serializeTag(provider, resolver.getCourierIntake()));
        compound.putLong(TAG_ANCHOR, resolver.getBuildingAnchor().asLong());
        return compound;
    }

    @NotNull
    @Override
    public StackResolver deserialize(@NotNull final HolderLookup.Provider provider,
                                     @NotNull final IFactoryController controller,
                                     @NotNull final CompoundTag nbt) {
        final ILocation intake = controller.deserializeTag(provider, nbt.getCompound(TAG_INTAKE));
        return new StackResolver(nbt.getUUID(TAG_ID), intake, BlockPos.of(nbt.getLong(TAG_ANCHOR)));
    }

    @Override
    public void serialize(@NotNull final IFactoryController controller,
                          @NotNull final StackResolver resolver,
                          @NotNull final RegistryFriendlyByteBuf buffer) {
        // Id, intake, anchor; the buffer deserialize reads them in this order.
        buffer.writeUUID((UUID) resolver.getId().getIdentifier());
        controller.serialize(buffer, resolver.getCourierIntake());
        buffer.writeBlockPos(resolver.getBuildingAnchor());
    }

    @NotNull
    @Override
    public StackResolver deserialize(@NotNull final IFactoryController controller,
                                     @NotNull final RegistryFriendlyByteBuf buffer) throws Throwable {
        final UUID id = buffer.readUUID();
        final ILocation intake = controller.deserialize(buffer);
        return new StackResolver(id, intake, buffer.readBlockPos());
    }

    @Override
    public short getSerializationId() {
        return SERIALIZATION_ID;
    }
}
