/*
 * Builds, saves and syncs RackLocations, which pin a rack pick to a dimension, a position, a
 * capability face and a slot. Saved data uses one CompoundTag key per field, and network sync
 * writes the same four values in a fixed order. Both paths share faceToInt and intToFace, which
 * store a missing face as -1 and any other face as its Direction ordinal. The serialization id
 * comes from the code that registers the factory.
 */
package com.mivetix.colonyworks.colony.rs.factory;

import com.google.common.reflect.TypeToken;
import com.mivetix.colonyworks.colony.rs.location.RackLocation;
import com.minecolonies.api.colony.requestsystem.factory.IFactory;
import com.minecolonies.api.colony.requestsystem.factory.IFactoryController;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Factory for {@link RackLocation}s. Every courier Delivery that starts at a rack pick carries
 * one, so it is saved with the delivery and synced to clients: dimension, position, face and slot.
 */
public final class RackLocationFactory implements IFactory<BlockPos, RackLocation> {

    /** Keys written into saved data; renaming one breaks loading existing saves. */
    private static final String TAG_POS = "pos";
    private static final String TAG_DIM = "dim";
    private static final String TAG_FACE = "face";
    private static final String TAG_SLOT = "slot";

    /** Stands for the unsided handler, which has no face. */
    private static final int NO_FACE = -1;

    private final short serializationId;

    public RackLocationFactory(final short serializationId) {
        this.serializationId = serializationId;
    }

    @NotNull
    @Override
    public TypeToken<? extends RackLocation> getFactoryOutputType() {
        return TypeToken.of(RackLocation.class);
    }

    @NotNull
    @Override
    public TypeToken<? extends BlockPos> getFactoryInputType() {
        return TypeToken.of(BlockPos.class);
    }

    /** The context is the dimension, the face (a {@link Direction}, or null) and the slot index. */
    @NotNull
    @Override
    @SuppressWarnings("unchecked")
    public RackLocation getNewInstance(@NotNull final IFactoryController factoryController,
                                       @NotNull final BlockPos pos,
                                       @NotNull final Object... context) throws IllegalArgumentException {
        // The context must hold at least three items, in the order dimension, face, slot. A
        // missing item or a wrong type throws before anything is built. The face may be null, but
        // a null slot throws when it is unboxed to int.
        return new RackLocation((ResourceKey<Level>) context[0], pos, (Direction) context[1], (Integer) context[2]);
    }

    @NotNull
    @Override
    public CompoundTag serialize(@NotNull final HolderLookup.Provider provider,
                                 @NotNull final IFactoryController controller,
                                 @NotNull final RackLocation location) {
        final CompoundTag compound = new CompoundTag();
        compound.putLong(TAG_POS, location.getInDimensionLocation().asLong());
        compound.putString(TAG_DIM, location.getDimension().location().toString());
        // A null face is stored as -1; NORTH, for example, is stored as 2, its ordinal.
        compound.putInt(TAG_FACE, faceToInt(location.face()));
        compound.putInt(TAG_SLOT, location.slot());
        return compound;
    }

    @NotNull
    @Override
    public RackLocation deserialize(@NotNull final HolderLookup.Provider provider,
                                    @NotNull final IFactoryController controller,
                                    @NotNull final CompoundTag nbt) {
        // The stored face int goes back through intToFace, so -1 gives null and 0 to 5 give DOWN,
        // UP, NORTH, SOUTH, WEST and EAST.
        return new RackLocation(
                ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(nbt.getString(TAG_DIM))),
                BlockPos.of(nbt.getLong(TAG_POS)),
                intToFace(nbt.getInt(TAG_FACE)),
                nbt.getInt(TAG_SLOT));
    }

    @Override
    public void serialize(@NotNull final IFactoryController controller,
                          @NotNull final RackLocation location,
                          @NotNull final RegistryFriendlyByteBuf buffer) {
        // Position, dimension, face, slot; deserialize reads them in this order.
        buffer.writeBlockPos(location.getInDimensionLocation());
        buffer.writeResourceLocation(location.getDimension().location());
        buffer.writeInt(faceToInt(location.face()));
        buffer.writeInt(location.slot());
    }

    @NotNull
    @Override
    public RackLocation deserialize(@NotNull final IFactoryController controller,
                                    @NotNull final RegistryFriendlyByteBuf buffer) {
        // Each value is read into a local in wire order because the constructor's parameter order
        // (dimension, position, face, slot) differs from it. The slot is the last value on the
        // wire, so it can be read inline as the final argument.
        final BlockPos pos = buffer.readBlockPos();
        final ResourceKey<Level> dim = ResourceKey.create(Registries.DIMENSION, buffer.readResourceLocation());
        final Direction face = intToFace(buffer.readInt());
        return new RackLocation(dim, pos, face, buffer.readInt());
    }

    @Override
    public short getSerializationId() {
        return serializationId;
    }

    private static int faceToInt(@Nullable final Direction face) {
        // Direction ordinals run from 0 to 5, so -1 never clashes with a real face.
        return face == null ? NO_FACE : face.ordinal();
    }

    @Nullable
    private static Direction intToFace(final int index) {
        // Expects only values that faceToInt wrote. Any index other than -1 outside 0 to 5 throws
        // ArrayIndexOutOfBoundsException from the values() array.
        return index == NO_FACE ? null : Direction.values()[index];
    }
}
