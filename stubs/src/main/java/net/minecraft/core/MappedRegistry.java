// Stand-in for Minecraft 1.21.1 (net.minecraft.core.MappedRegistry): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

import org.jetbrains.annotations.Nullable;

/**
 * Map-backed registry: values are registered in order (ids follow that order); tags are sets of
 * registered values that the host fills with {@link #bindTag}.
 */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<T, Holder.Reference<T>> unregistered = new IdentityHashMap<>();
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<T, Integer> ids = new IdentityHashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /** Adds a value; a name may be registered once. */
    public synchronized Holder.Reference<T> register(ResourceKey<T> valueKey, T value) {
        // Nothing here freezes the registry, so registering works at any time, and a value without
        // an intrusive holder gets a new one. Minecraft throws after freezing, and in registries
        // that use intrusive holders it also throws when the value's holder is missing.
        if (byLocation.containsKey(valueKey.location())) {
            throw new IllegalStateException("Adding duplicate key '" + valueKey + "' to registry " + key.location());
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key.location());
        }
        Holder.Reference<T> ref = unregistered.remove(value);
        if (ref == null) {
            ref = new Holder.Reference<>(valueKey, value);
        } else {
            ref.bindKey(valueKey);
        }
        byLocation.put(valueKey.location(), ref);
        byValue.put(value, ref);
        ids.put(value, byId.size());
        byId.add(ref);
        return ref;
    }

    /** Replaces the members of a tag with the given registered values (unregistered ones are skipped). */
    public synchronized void bindTag(TagKey<T> tag, Collection<? extends T> values) {
        HolderSet.Named<T> old = tags.remove(tag);
        if (old != null) {
            for (Holder<T> h : old) {
                if (h instanceof Holder.Reference<T> r) r.tagSet().remove(tag);
            }
        }
        List<Holder<T>> members = new ArrayList<>();
        for (T v : values) {
            Holder.Reference<T> r = byValue.get(v);
            if (r != null && !members.contains(r)) {
                r.tagSet().add(tag);
                members.add(r);
            }
        }
        tags.put(tag, new HolderSet.Named<>(tag, members));
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    @Nullable
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> r = byValue.get(value);
        return r == null ? null : r.key().location();
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        Holder.Reference<T> r = byValue.get(value);
        return r == null ? Optional.empty() : Optional.of(r.key());
    }

    @Override
    @Nullable
    public T get(@Nullable ResourceLocation id) {
        Holder.Reference<T> r = id == null ? null : byLocation.get(id);
        return r == null ? null : r.value();
    }

    @Override
    @Nullable
    public T get(@Nullable ResourceKey<T> valueKey) {
        return valueKey == null ? null : get(valueKey.location());
    }

    @Override
    public Optional<T> getOptional(@Nullable ResourceLocation id) {
        Holder.Reference<T> r = id == null ? null : byLocation.get(id);
        return r == null ? Optional.empty() : Optional.of(r.value());
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        return byLocation.containsKey(id);
    }

    @Override
    public Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(byLocation.keySet());
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return Optional.ofNullable(byLocation.get(id));
    }

    /**
     * Any registry hands out intrusive holders here at any time, and a value that is already
     * registered gets its registered holder. Minecraft throws for a registry built without
     * intrusive holders or one that is already frozen.
     */
    @Override
    public synchronized Holder.Reference<T> createIntrusiveHolder(T value) {
        Holder.Reference<T> r = byValue.get(value);
        return r != null ? r : unregistered.computeIfAbsent(value, v -> new Holder.Reference<>(null, v));
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> r = byValue.get(value);
        return r != null ? r : Holder.direct(value);
    }

    @Override
    public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) {
        return Optional.ofNullable(tags.get(tag));
    }

    @Override
    public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        HolderSet.Named<T> set = tags.get(tag);
        return set == null ? List.of() : set;
    }

    @Override
    public Stream<TagKey<T>> getTagNames() {
        return tags.keySet().stream();
    }

    @Override
    public Stream<T> stream() {
        return byId.stream().map(Holder.Reference::value);
    }

    @Override
    public int getId(T value) {
        Integer id = ids.get(value);
        return id == null ? -1 : id;
    }

    @Override
    @Nullable
    public T byId(int id) {
        return id >= 0 && id < byId.size() ? byId.get(id).value() : null;
    }

    @Override
    public int size() {
        return byId.size();
    }

    @Override
    public Iterator<T> iterator() {
        return stream().iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + "]";
    }
}
