// Stand-in for NeoForge 1.21.1 (net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent): plain replacement for the stand-in host; only what the mod calls.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Posted on the mod bus so mods register their payload types. */
public class RegisterPayloadHandlersEvent extends Event implements IModBusEvent {
    public RegisterPayloadHandlersEvent() {
    }

    /** A registrar whose payloads carry {@code version} (use {@link PayloadRegistrar#versioned} to change it). */
    public PayloadRegistrar registrar(final String version) {
        return new PayloadRegistrar(version);
    }
}
