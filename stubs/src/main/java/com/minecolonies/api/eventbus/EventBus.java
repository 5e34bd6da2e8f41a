// Stand-in for MineColonies (com.minecolonies.api.eventbus.EventBus): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.eventbus;

/** The host's own event bus. */
public interface EventBus
{
    /** Calls {@code handler} for every posted event that is an instance of {@code eventType}. */
    <T extends IModEvent> void subscribe(Class<T> eventType, EventHandler<T> handler);

    /** Delivers {@code event} to the handlers subscribed to its class or a supertype, in subscription order. */
    void post(IModEvent event);

    /** A handler of one event type. */
    @FunctionalInterface
    interface EventHandler<T extends IModEvent>
    {
        void apply(T event);
    }
}
