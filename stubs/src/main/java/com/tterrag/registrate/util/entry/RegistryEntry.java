// Stand-in for Registrate (com.tterrag.registrate.util.entry.RegistryEntry), as used through Create 6: plain replacement for the stand-in host; only what the mod calls.
package com.tterrag.registrate.util.entry;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/** A registered object, created on first use. */
public class RegistryEntry<R, T extends R> implements Supplier<T> {
    private final ResourceLocation id;
    private final Supplier<? extends T> factory;
    private T value;

    public RegistryEntry(ResourceLocation id, Supplier<? extends T> factory) {
        this.id = id;
        this.factory = factory;
    }

    public ResourceLocation getId() {
        return id;
    }

    @Override
    public synchronized T get() {
        if (value == null) value = factory.get();
        return value;
    }

    public boolean is(R other) {
        return other != null && other == get();
    }
}
