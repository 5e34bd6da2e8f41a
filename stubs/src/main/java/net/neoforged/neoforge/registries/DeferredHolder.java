// Stand-in for NeoForge 1.21.1 (net.neoforged.neoforge.registries.DeferredHolder): plain replacement for the stand-in host; only what the mod calls.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

/**
 * A registry entry that is bound when its {@link DeferredRegister} handles the registration event.
 * {@link #get()} before that throws, as the real loader does.
 */
public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceLocation registryName;
    private final ResourceLocation id;
    @Nullable
    private T value;

    protected DeferredHolder(final ResourceLocation registryName, final ResourceLocation id) {
        this.registryName = registryName;
        this.id = id;
    }

    @Override
    public T get() {
        if (value == null) {
            throw new NullPointerException("Trying to access unbound value: " + registryName + " / " + id);
        }
        return value;
    }

    public T value() {
        return get();
    }

    public boolean isBound() {
        return value != null;
    }

    public ResourceLocation getId() {
        return id;
    }

    public ResourceLocation getRegistryName() {
        return registryName;
    }

    void bind(final T newValue) {
        this.value = newValue;
    }

    @Override
    public boolean equals(final Object o) {
        return this == o || o instanceof DeferredHolder<?, ?> h && registryName.equals(h.registryName) && id.equals(h.id);
    }

    @Override
    public int hashCode() {
        return registryName.hashCode() * 31 + id.hashCode();
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + registryName + " / " + id + "}";
    }
}
