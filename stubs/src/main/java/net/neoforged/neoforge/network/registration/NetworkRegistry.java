// Stand-in for NeoForge 1.21.1 (net.neoforged.neoforge.network.registration.NetworkRegistry): plain replacement for the stand-in host; only what the mod calls.
package net.neoforged.neoforge.network.registration;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.ConnectionProtocol;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

/**
 * Every registered payload, by protocol and id. The mod reads and rewrites the PLAY map by reflection
 * ({@code PAYLOAD_REGISTRATIONS}), so the field keeps that name and the inner maps are mutable.
 */
public final class NetworkRegistry {
    private static final Map<ConnectionProtocol, Map<ResourceLocation, PayloadRegistration<?>>> PAYLOAD_REGISTRATIONS =
            new EnumMap<>(ConnectionProtocol.class);

    static {
        PAYLOAD_REGISTRATIONS.put(ConnectionProtocol.PLAY, new HashMap<>());
    }

    private NetworkRegistry() {
    }

    static synchronized void register(final PayloadRegistration<?> registration) {
        for (final ConnectionProtocol protocol : registration.protocols()) {
            final Map<ResourceLocation, PayloadRegistration<?>> map =
                    PAYLOAD_REGISTRATIONS.computeIfAbsent(protocol, p -> new HashMap<>());
            if (map.containsKey(registration.id())) {
                throw new IllegalStateException("Payload " + registration.id() + " registered twice for " + protocol);
            }
            map.put(registration.id(), registration);
        }
    }

    @Nullable
    public static synchronized PayloadRegistration<?> getRegistration(final ConnectionProtocol protocol, final ResourceLocation id) {
        final Map<ResourceLocation, PayloadRegistration<?>> map = PAYLOAD_REGISTRATIONS.get(protocol);
        return map == null ? null : map.get(id);
    }
}
