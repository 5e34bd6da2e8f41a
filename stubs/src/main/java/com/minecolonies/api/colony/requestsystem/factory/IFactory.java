// Stand-in for MineColonies (com.minecolonies.api.colony.requestsystem.factory.IFactory): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.requestsystem.factory;

import com.google.common.reflect.TypeToken;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import org.jetbrains.annotations.NotNull;

/** Creates, saves and loads objects of one output type; registered on an {@link IFactoryController}. */
public interface IFactory<Input, Output> {
    @NotNull TypeToken<? extends Output> getFactoryOutputType();

    @NotNull TypeToken<? extends Input> getFactoryInputType();

    @NotNull Output getNewInstance(@NotNull IFactoryController factoryController, @NotNull Input input, @NotNull Object... context)
            throws IllegalArgumentException;

    @NotNull CompoundTag serialize(@NotNull HolderLookup.Provider provider, @NotNull IFactoryController controller, @NotNull Output output);

    @NotNull Output deserialize(@NotNull HolderLookup.Provider provider, @NotNull IFactoryController controller, @NotNull CompoundTag nbt)
            throws Throwable;

    void serialize(@NotNull IFactoryController controller, @NotNull Output output, @NotNull RegistryFriendlyByteBuf buffer);

    @NotNull Output deserialize(@NotNull IFactoryController controller, @NotNull RegistryFriendlyByteBuf buffer) throws Throwable;

    /** Unique id written in front of serialized data so the controller finds this factory again. */
    short getSerializationId();
}
