// Stand-in for MineColonies (com.minecolonies.api.colony.requestsystem.factory.IFactoryController): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.requestsystem.factory;

import com.google.common.reflect.TypeToken;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import org.jetbrains.annotations.NotNull;

/** Registry of factories: creates objects by output type and (de)serializes them through the matching factory. */
public interface IFactoryController {
    /** @throws IllegalArgumentException when the serialization id or the output type is already taken. */
    void registerNewFactory(@NotNull IFactory<?, ?> factory) throws IllegalArgumentException;

    /** New instance from a factory with void input. */
    <OUTPUT> OUTPUT getNewInstance(@NotNull TypeToken<? extends OUTPUT> requestedType) throws IllegalArgumentException;

    <INPUT, OUTPUT> OUTPUT getNewInstance(@NotNull TypeToken<? extends OUTPUT> requestedType, @NotNull INPUT input, @NotNull Object... context)
            throws IllegalArgumentException;

    /** Writes the factory id and the factory's data. */
    <OUTPUT> CompoundTag serializeTag(@NotNull HolderLookup.Provider provider, @NotNull OUTPUT object) throws IllegalArgumentException;

    <OUTPUT> OUTPUT deserializeTag(@NotNull HolderLookup.Provider provider, @NotNull CompoundTag compound) throws IllegalArgumentException;

    <OUTPUT> void serialize(@NotNull RegistryFriendlyByteBuf buffer, @NotNull OUTPUT object) throws IllegalArgumentException;

    <OUTPUT> OUTPUT deserialize(@NotNull RegistryFriendlyByteBuf buffer) throws IllegalArgumentException;
}
