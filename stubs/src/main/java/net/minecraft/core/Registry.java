// Stand-in for Minecraft 1.21.1 (net.minecraft.core.Registry): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

import org.jetbrains.annotations.Nullable;

/** A name-to-value table with tags. The stand-in implementation is {@link MappedRegistry}. */
public interface Registry<T> extends IdMap<T> {
    ResourceKey<? extends Registry<T>> key();

    @Nullable
    ResourceLocation getKey(T value);

    Optional<ResourceKey<T>> getResourceKey(T value);

    @Nullable
    T get(@Nullable ResourceLocation id);

    @Nullable
    T get(@Nullable ResourceKey<T> key);

    Optional<T> getOptional(@Nullable ResourceLocation id);

    boolean containsKey(ResourceLocation id);

    Set<ResourceLocation> keySet();

    Optional<Holder.Reference<T>> getHolder(ResourceLocation id);

    /** The holder of a value, created unbound before registration and bound when the value is registered. */
    Holder.Reference<T> createIntrusiveHolder(T value);

    /** The registered holder of a value, or a direct holder for an unregistered one. */
    Holder<T> wrapAsHolder(T value);

    Optional<HolderSet.Named<T>> getTag(TagKey<T> tag);

    Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag);

    Stream<TagKey<T>> getTagNames();

    Stream<T> stream();

    /** Registers a value under a name; the registry must be a {@link MappedRegistry}. */
    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        return register(registry, ResourceKey.create(registry.key(), id), value);
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        ((MappedRegistry<V>) registry).register(key, value);
        return value;
    }
}
