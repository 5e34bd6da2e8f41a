// Stand-in for NeoForge 1.21.1 (net.neoforged.neoforge.common.ModConfigSpec): plain replacement for the stand-in host; only what the mod calls.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import net.neoforged.fml.config.IConfigSpec;
import org.apache.commons.lang3.tuple.Pair;

/**
 * A built config specification: the values defined on its {@link Builder}, keyed by dotted path.
 * Every value holds its default until {@link ConfigValue#set} changes it, as the host does when it loads the config file.
 */
public class ModConfigSpec implements IConfigSpec {
    private final Map<String, ConfigValue<?>> values;
    private final Map<String, String> comments;

    private ModConfigSpec(final Map<String, ConfigValue<?>> values, final Map<String, String> comments) {
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
        this.comments = Collections.unmodifiableMap(new LinkedHashMap<>(comments));
    }

    /** Values by dotted path (e.g. {@code groundNoise.grassKeepRate}), in definition order. */
    public Map<String, ConfigValue<?>> getValues() {
        return values;
    }

    /** Comments by dotted path of the value or section they precede. */
    public Map<String, String> getComments() {
        return comments;
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private final Map<String, String> comments = new LinkedHashMap<>();
        private String pendingComment;
        private final List<ConfigValue<?>> unbound = new ArrayList<>();

        public Builder comment(final String... lines) {
            pendingComment = String.join("\n", lines);
            return this;
        }

        /**
         * Ignores the key in this stub, whereas NeoForge records it as the translation key of the
         * next value it defines, for the config screen.
         */
        public Builder translation(final String key) {
            return this;
        }

        /**
         * Does nothing in this stub, whereas NeoForge marks the next defined value as needing a
         * world restart before a change takes effect.
         */
        public Builder worldRestart() {
            return this;
        }

        public Builder push(final String path) {
            for (final String part : path.split("\\.")) {
                currentPath.add(part);
            }
            takeComment(String.join(".", currentPath));
            return this;
        }

        public Builder push(final List<String> path) {
            return push(String.join(".", path));
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(final int count) {
            if (count > currentPath.size()) {
                throw new IllegalArgumentException("Attempted to pop " + count + " elements when only " + currentPath.size() + " exist");
            }
            for (int i = 0; i < count; i++) {
                currentPath.remove(currentPath.size() - 1);
            }
            return this;
        }

        public <T> ConfigValue<T> define(final String path, final T defaultValue) {
            return add(new ConfigValue<>(fullPath(path), defaultValue, v -> v != null));
        }

        public BooleanValue define(final String path, final boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), defaultValue));
        }

        public IntValue defineInRange(final String path, final int defaultValue, final int min, final int max) {
            return add(new IntValue(fullPath(path), defaultValue, min, max));
        }

        public LongValue defineInRange(final String path, final long defaultValue, final long min, final long max) {
            return add(new LongValue(fullPath(path), defaultValue, min, max));
        }

        public DoubleValue defineInRange(final String path, final double defaultValue, final double min, final double max) {
            return add(new DoubleValue(fullPath(path), defaultValue, min, max));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(final String path, final V defaultValue) {
            return add(new EnumValue<>(fullPath(path), defaultValue));
        }

        public <T> ConfigValue<List<? extends T>> defineList(final String path, final List<? extends T> defaultValue,
                                                              final Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(fullPath(path), defaultValue,
                    v -> v != null && v.stream().allMatch(elementValidator)));
        }

        public ModConfigSpec build() {
            if (!currentPath.isEmpty()) {
                throw new IllegalStateException("Missing pop() for path " + String.join(".", currentPath));
            }
            final ModConfigSpec spec = new ModConfigSpec(values, comments);
            for (final ConfigValue<?> v : unbound) {
                v.spec = spec;
            }
            unbound.clear();
            return spec;
        }

        public <T> Pair<T, ModConfigSpec> configure(final Function<Builder, T> consumer) {
            final T o = consumer.apply(this);
            return Pair.of(o, build());
        }

        private List<String> fullPath(final String path) {
            final List<String> full = new ArrayList<>(currentPath);
            Collections.addAll(full, path.split("\\."));
            return full;
        }

        private <V extends ConfigValue<?>> V add(final V value) {
            final String key = String.join(".", value.getPath());
            if (values.containsKey(key)) {
                throw new IllegalArgumentException("Config value " + key + " defined twice");
            }
            values.put(key, value);
            unbound.add(value);
            takeComment(key);
            return value;
        }

        private void takeComment(final String key) {
            if (pendingComment != null) {
                comments.put(key, pendingComment);
                pendingComment = null;
            }
        }
    }

    /** One config entry. Reads return the default until {@link #set} stores a valid value. */
    public static class ConfigValue<T> implements java.util.function.Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final Predicate<? super T> validator;
        private T value;
        ModConfigSpec spec;

        ConfigValue(final List<String> path, final T defaultValue, final Predicate<? super T> validator) {
            this.path = List.copyOf(path);
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.value = defaultValue;
        }

        public List<String> getPath() {
            return path;
        }

        @Override
        public T get() {
            return value;
        }

        public T getDefault() {
            return defaultValue;
        }

        /** Stores {@code newValue}; a value the spec does not accept (out of range, null) is replaced by the default. */
        public void set(final T newValue) {
            this.value = validator.test(newValue) ? newValue : defaultValue;
        }

        /**
         * Writes nothing in this stub, whereas NeoForge's save writes the loaded config back to
         * its file.
         */
        public void save() {
        }

        public ModConfigSpec getSpec() {
            return spec;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(final List<String> path, final boolean defaultValue) {
            super(path, defaultValue, v -> v != null);
        }

        public boolean getAsBoolean() {
            return get();
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(final List<String> path, final int defaultValue, final int min, final int max) {
            super(path, defaultValue, v -> v != null && v >= min && v <= max);
        }

        public int getAsInt() {
            return get();
        }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(final List<String> path, final long defaultValue, final long min, final long max) {
            super(path, defaultValue, v -> v != null && v >= min && v <= max);
        }

        public long getAsLong() {
            return get();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(final List<String> path, final double defaultValue, final double min, final double max) {
            super(path, defaultValue, v -> v != null && v >= min && v <= max);
        }

        public double getAsDouble() {
            return get();
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(final List<String> path, final T defaultValue) {
            super(path, defaultValue, v -> v != null);
        }
    }
}
