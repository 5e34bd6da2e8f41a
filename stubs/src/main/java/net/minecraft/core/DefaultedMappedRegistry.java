// Stand-in for Minecraft 1.21.1 (net.minecraft.core.DefaultedMappedRegistry): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A {@link MappedRegistry} that answers unknown ids and values with its default entry. */
public class DefaultedMappedRegistry<T> extends MappedRegistry<T> implements DefaultedRegistry<T> {
    private final ResourceLocation defaultKey;

    public DefaultedMappedRegistry(String defaultKey, ResourceKey<? extends Registry<T>> key) {
        super(key);
        this.defaultKey = ResourceLocation.parse(defaultKey);
    }

    @Override
    public ResourceLocation getDefaultKey() {
        return defaultKey;
    }

    @NotNull
    @Override
    public ResourceLocation getKey(T value) {
        ResourceLocation id = super.getKey(value);
        return id != null ? id : defaultKey;
    }

    /** The value for the id, or the default value (null only while the default is not registered yet). */
    @Override
    public T get(@Nullable ResourceLocation id) {
        T v = super.get(id);
        return v != null ? v : super.get(defaultKey);
    }

    @Override
    public int getId(T value) {
        int id = super.getId(value);
        if (id >= 0) return id;
        T def = super.get(defaultKey);
        return def == null ? -1 : super.getId(def);
    }

    @Override
    public T byId(int id) {
        T v = super.byId(id);
        return v != null ? v : super.get(defaultKey);
    }
}
