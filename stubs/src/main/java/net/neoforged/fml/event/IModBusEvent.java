// Stand-in for NeoForge FML 1.21.1 (net.neoforged.fml.event.IModBusEvent): plain replacement for the stand-in host.
package net.neoforged.fml.event;

/** Marker for events that are posted on a mod's own bus rather than on {@code NeoForge.EVENT_BUS}. */
public interface IModBusEvent {
}
