// Stand-in for NeoForge 1.21.1 (net.neoforged.neoforge.registries.RegisterEvent): plain replacement for the stand-in host.
package net.neoforged.neoforge.registries;

import java.util.function.BiConsumer;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import org.jetbrains.annotations.Nullable;

/**
 * Posted on the mod bus once per registry (blocks before items, as the game does). Entries registered
 * for this event's registry are created and handed to the sink, which puts them into the real registry
 * (e.g. {@code (id, value) -> myRegistry.put(id, value)}); a null sink only binds the holders.
 */
public class RegisterEvent extends Event implements IModBusEvent {
    private final ResourceLocation registryName;
    @Nullable
    private final BiConsumer<ResourceLocation, Object> sink;

    public RegisterEvent(final ResourceLocation registryName, @Nullable final BiConsumer<ResourceLocation, Object> sink) {
        this.registryName = registryName;
        this.sink = sink;
    }

    public RegisterEvent(final ResourceKey<?> registryKey, @Nullable final BiConsumer<ResourceLocation, Object> sink) {
        this(registryKey.location(), sink);
    }

    /** The location of the registry being filled, e.g. {@code minecraft:block} or {@code minecolonies:buildings}. */
    public ResourceLocation getRegistryName() {
        return registryName;
    }

    /** Creates and registers one entry if {@code registry} is the one this event fills; returns the value, or null if not. */
    @Nullable
    public <T> T register(final ResourceLocation registry, final ResourceLocation name, final Supplier<T> valueSupplier) {
        if (!registryName.equals(registry)) {
            return null;
        }
        final T value = valueSupplier.get();
        if (value == null) {
            throw new NullPointerException("Registry entry " + name + " for " + registry + " supplied null");
        }
        if (sink != null) {
            sink.accept(name, value);
        }
        return value;
    }
}
