// Stand-in for Minecraft 1.21.1 (net.minecraft.core.Holder): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.core;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/** Wraps a value, optionally with its registry key and tags. */
public interface Holder<T> {
    T value();

    boolean is(TagKey<T> tag);

    Optional<ResourceKey<T>> unwrapKey();

    Stream<TagKey<T>> tags();

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    /** A holder with no key and no tags. */
    record Direct<T>(T value) implements Holder<T> {
        @Override
        public boolean is(TagKey<T> tag) {
            return false;
        }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.empty();
        }

        @Override
        public Stream<TagKey<T>> tags() {
            return Stream.empty();
        }
    }

    /** A registry entry: key and value are bound by the registry; tags are bound by MappedRegistry#bindTag. */
    class Reference<T> implements Holder<T> {
        private ResourceKey<T> key;
        private T value;
        private final Set<TagKey<T>> tags = new HashSet<>();

        Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        void bindKey(ResourceKey<T> key) {
            this.key = key;
        }

        void bindValue(T value) {
            this.value = value;
        }

        Set<TagKey<T>> tagSet() {
            return tags;
        }

        /** The key, or null while the value is not registered yet. */
        public ResourceKey<T> key() {
            return key;
        }

        @Override
        public T value() {
            return value;
        }

        @Override
        public boolean is(TagKey<T> tag) {
            return tags.contains(tag);
        }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.ofNullable(key);
        }

        @Override
        public Stream<TagKey<T>> tags() {
            return tags.stream();
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
