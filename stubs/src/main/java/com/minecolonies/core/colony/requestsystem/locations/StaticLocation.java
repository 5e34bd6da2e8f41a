// Stand-in for MineColonies (com.minecolonies.core.colony.requestsystem.locations.StaticLocation): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.core.colony.requestsystem.locations;

import com.google.common.reflect.TypeToken;
import com.minecolonies.api.colony.requestsystem.factory.IFactoryController;
import com.minecolonies.api.colony.requestsystem.location.ILocation;
import com.minecolonies.api.colony.requestsystem.location.ILocationFactory;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.NotNull;

import java.util.Objects;

/** A fixed position in a dimension. */
public class StaticLocation implements ILocation {
    private final BlockPos pos;
    private final ResourceKey<Level> dimension;

    public StaticLocation(@NotNull final BlockPos pos, @NotNull final ResourceKey<Level> dimension) {
        this.pos = pos.immutable();
        this.dimension = dimension;
    }

    @NotNull
    @Override
    public BlockPos getInDimensionLocation() {
        return pos;
    }

    @NotNull
    @Override
    public ResourceKey<Level> getDimension() {
        return dimension;
    }

    /** Reachable when in the same dimension. */
    @Override
    public boolean isReachableFromLocation(@NotNull final ILocation location) {
        return Objects.equals(dimension, location.getDimension());
    }

    @Override
    public boolean equals(final Object o) {
        return this == o || (o instanceof StaticLocation s && pos.equals(s.pos) && Objects.equals(dimension, s.dimension));
    }

    @Override
    public int hashCode() {
        return 31 * pos.hashCode() + Objects.hashCode(dimension);
    }

    @Override
    public String toString() {
        return "StaticLocation{" + pos + " in " + (dimension == null ? "?" : dimension.location()) + "}";
    }

    /** Input: the position; context[0]: the dimension key (default overworld). */
    public static class Factory implements ILocationFactory<BlockPos, StaticLocation> {
        public static final short ID = 2;
        private static final String TAG_POS = "Pos";
        private static final String TAG_DIM = "Dim";

        @NotNull
        @Override
        public TypeToken<StaticLocation> getFactoryOutputType() {
            return TypeToken.of(StaticLocation.class);
        }

        @NotNull
        @Override
        public TypeToken<BlockPos> getFactoryInputType() {
            return TypeToken.of(BlockPos.class);
        }

        @NotNull
        @Override
        @SuppressWarnings("unchecked")
        public StaticLocation getNewInstance(@NotNull final IFactoryController c, @NotNull final BlockPos pos, @NotNull final Object... context) {
            final ResourceKey<Level> dim = context.length > 0 && context[0] instanceof ResourceKey<?> k ? (ResourceKey<Level>) k : Level.OVERWORLD;
            return new StaticLocation(pos, dim);
        }

        @NotNull
        @Override
        public CompoundTag serialize(@NotNull final HolderLookup.Provider provider, @NotNull final IFactoryController c,
                @NotNull final StaticLocation location) {
            final CompoundTag tag = new CompoundTag();
            tag.putLong(TAG_POS, location.pos.asLong());
            tag.putString(TAG_DIM, (location.dimension == null ? Level.OVERWORLD : location.dimension).location().toString());
            return tag;
        }

        @NotNull
        @Override
        public StaticLocation deserialize(@NotNull final HolderLookup.Provider provider, @NotNull final IFactoryController c,
                @NotNull final CompoundTag nbt) {
            return new StaticLocation(BlockPos.of(nbt.getLong(TAG_POS)),
                    ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(nbt.getString(TAG_DIM))));
        }

        @Override
        public void serialize(@NotNull final IFactoryController c, @NotNull final StaticLocation location,
                @NotNull final RegistryFriendlyByteBuf buffer) {
            buffer.writeBlockPos(location.pos);
            buffer.writeResourceLocation((location.dimension == null ? Level.OVERWORLD : location.dimension).location());
        }

        @NotNull
        @Override
        public StaticLocation deserialize(@NotNull final IFactoryController c, @NotNull final RegistryFriendlyByteBuf buffer) {
            final BlockPos pos = buffer.readBlockPos();
            return new StaticLocation(pos, ResourceKey.create(Registries.DIMENSION, buffer.readResourceLocation()));
        }

        @Override
        public short getSerializationId() {
            return ID;
        }
    }
}
