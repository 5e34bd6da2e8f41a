/*
 * Turns a block position plus a dimension key into an IntakeLocation and carries it through the
 * request system's two storage paths: a CompoundTag for saved data and a RegistryFriendlyByteBuf
 * for network sync. Both paths store the same two values, the position and the dimension id, and
 * each deserialize builds a new location from them. The factory controller tells this factory
 * apart by its output and input types and by the serialization id given to the constructor.
 */
package com.mivetix.colonyworks.colony.rs.factory;

import com.google.common.reflect.TypeToken;
import com.mivetix.colonyworks.colony.rs.location.IntakeLocation;
import com.minecolonies.api.colony.requestsystem.factory.IFactory;
import com.minecolonies.api.colony.requestsystem.factory.IFactoryController;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

/**
 * Factory for {@link IntakeLocation}s: builds one from a position and a dimension, and saves and
 * syncs it as position plus dimension id.
 */
public final class IntakeLocationFactory implements IFactory<BlockPos, IntakeLocation> {

    /** Keys written into saved data; renaming one breaks loading existing saves. */
    private static final String TAG_POS = "pos";
    private static final String TAG_DIM = "dim";

    /**
     * Given by the code that registers the factory and returned unchanged by getSerializationId,
     * which tags this factory's entries in serialized data.
     */
    private final short serializationId;

    public IntakeLocationFactory(final short serializationId) {
        this.serializationId = serializationId;
    }

    @NotNull
    @Override
    public TypeToken<? extends IntakeLocation> getFactoryOutputType() {
        return TypeToken.of(IntakeLocation.class);
    }

    @NotNull
    @Override
    public TypeToken<? extends BlockPos> getFactoryInputType() {
        return TypeToken.of(BlockPos.class);
    }

    /** The dimension is the one context argument, since a position alone does not place it. */
    @NotNull
    @Override
    @SuppressWarnings("unchecked")
    public IntakeLocation getNewInstance(@NotNull final IFactoryController factoryController,
                                         @NotNull final BlockPos pos,
                                         @NotNull final Object... context) throws IllegalArgumentException {
        // The cast is unchecked because generics are erased, so any ResourceKey passes here. An
        // empty context, or a first argument that is not a ResourceKey, throws before a location
        // is built.
        return new IntakeLocation((ResourceKey<Level>) context[0], pos);
    }

    @NotNull
    @Override
    public CompoundTag serialize(@NotNull final HolderLookup.Provider provider,
                                 @NotNull final IFactoryController controller,
                                 @NotNull final IntakeLocation location) {
        final CompoundTag compound = new CompoundTag();
        // asLong packs x, y and z into one long and BlockPos.of unpacks it in deserialize, so a
        // single tag holds the whole position.
        compound.putLong(TAG_POS, location.getInDimensionLocation().asLong());
        // The dimension is stored as its id text, such as minecraft:overworld. On load it is
        // parsed and made back into a key under the dimension registry.
        compound.putString(TAG_DIM, location.getDimension().location().toString());
        return compound;
    }

    @NotNull
    @Override
    public IntakeLocation deserialize(@NotNull final HolderLookup.Provider provider,
                                      @NotNull final IFactoryController controller,
                                      @NotNull final CompoundTag nbt) {
        return new IntakeLocation(
                ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(nbt.getString(TAG_DIM))),
                BlockPos.of(nbt.getLong(TAG_POS)));
    }

    @Override
    public void serialize(@NotNull final IFactoryController controller,
                          @NotNull final IntakeLocation location,
                          @NotNull final RegistryFriendlyByteBuf buffer) {
        // Position first, then dimension; deserialize reads them in this order.
        buffer.writeBlockPos(location.getInDimensionLocation());
        buffer.writeResourceLocation(location.getDimension().location());
    }

    @NotNull
    @Override
    public IntakeLocation deserialize(@NotNull final IFactoryController controller,
                                      @NotNull final RegistryFriendlyByteBuf buffer) {
        // The position is read into a local first because the constructor takes the dimension
        // first. Reading both inline would take the dimension bytes as the position and break the
        // order serialize wrote.
        final BlockPos pos = buffer.readBlockPos();
        return new IntakeLocation(ResourceKey.create(Registries.DIMENSION, buffer.readResourceLocation()), pos);
    }

    @Override
    public short getSerializationId() {
        return serializationId;
    }
}
