// Stand-in for Minecraft 1.21.1 (net.minecraft.core.DefaultedRegistry): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A registry whose lookups fall back to a default entry (e.g. air) instead of null. */
public interface DefaultedRegistry<T> extends Registry<T> {
    @NotNull
    @Override
    ResourceLocation getKey(T value);

    /** The value for the id, or the default value when the id is unknown. */
    @Override
    T get(@Nullable ResourceLocation id);

    ResourceLocation getDefaultKey();
}
