// Stand-in for NeoForge 1.21.1 (net.neoforged.neoforge.event.TagsUpdatedEvent): plain replacement for the stand-in host; only what the mod calls.
package net.neoforged.neoforge.event;

import net.neoforged.bus.api.Event;

/** Posted on {@code NeoForge.EVENT_BUS} after tags were (re)loaded. */
public class TagsUpdatedEvent extends Event {
    private final UpdateCause updateCause;

    public TagsUpdatedEvent(final UpdateCause updateCause) {
        this.updateCause = updateCause;
    }

    public UpdateCause getUpdateCause() {
        return updateCause;
    }

    public enum UpdateCause {
        SERVER_DATA_LOAD,
        CLIENT_PACKET_RECEIVED
    }
}
