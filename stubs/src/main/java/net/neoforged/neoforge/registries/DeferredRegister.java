// Stand-in for NeoForge 1.21.1 (net.neoforged.neoforge.registries.DeferredRegister): plain replacement for the stand-in host; only what the mod calls.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

/**
 * Collects entries for one registry under one namespace. After {@link #register(IEventBus)} it listens
 * for {@link RegisterEvent} on that bus and, when the event for its registry arrives, creates each entry
 * in order, hands it to the event's sink and binds its {@link DeferredHolder}.
 */
public class DeferredRegister<T> {
    private final ResourceLocation registryName;
    private final String namespace;
    private final Map<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean registeredOnBus;
    private boolean seenRegisterEvent;

    protected DeferredRegister(final ResourceLocation registryName, final String namespace) {
        this.registryName = registryName;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(final ResourceKey<? extends Registry<T>> registryKey, final String namespace) {
        return new DeferredRegister<>(registryKey.location(), namespace);
    }

    public static <T> DeferredRegister<T> create(final ResourceLocation registryName, final String namespace) {
        return new DeferredRegister<>(registryName, namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(final String name, final Supplier<? extends I> supplier) {
        if (seenRegisterEvent) {
            throw new IllegalStateException("Cannot register new entries to DeferredRegister after RegisterEvent has been fired.");
        }
        final ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, name);
        final DeferredHolder<T, I> holder = new DeferredHolder<>(registryName, id);
        if (entries.putIfAbsent(holder, supplier) != null) {
            throw new IllegalArgumentException("Duplicate registration " + name);
        }
        return holder;
    }

    public void register(final IEventBus bus) {
        if (registeredOnBus) {
            throw new IllegalStateException("Cannot register DeferredRegister to more than one event bus.");
        }
        registeredOnBus = true;
        bus.addListener(RegisterEvent.class, this::addEntries);
    }

    public Collection<DeferredHolder<T, ? extends T>> getEntries() {
        // This stub returns a snapshot copy, so entries registered afterwards do not appear in it,
        // unlike NeoForge, which returns a live unmodifiable view of the registered holders.
        return Collections.unmodifiableCollection(new ArrayList<>(entries.keySet()));
    }

    public ResourceLocation getRegistryName() {
        return registryName;
    }

    public String getNamespace() {
        return namespace;
    }

    @SuppressWarnings("unchecked")
    private void addEntries(final RegisterEvent event) {
        if (!event.getRegistryName().equals(registryName)) {
            return;
        }
        seenRegisterEvent = true;
        for (final Map.Entry<DeferredHolder<T, ? extends T>, Supplier<? extends T>> e : entries.entrySet()) {
            final DeferredHolder<T, T> holder = (DeferredHolder<T, T>) e.getKey();
            final T value = event.register(registryName, holder.getId(), e.getValue()::get);
            holder.bind(value);
        }
    }
}
