// Stand-in for MineColonies (com.minecolonies.api.eventbus.DefaultEventBus): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.eventbus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Plain event bus: handlers in subscription order, each called for events that are instances of its type. */
public class DefaultEventBus implements EventBus
{
    private record Subscription<T extends IModEvent>(Class<T> type, EventHandler<T> handler)
    {
        void deliver(final IModEvent event)
        {
            if (type.isInstance(event))
            {
                handler.apply(type.cast(event));
            }
        }
    }

    private final List<Subscription<?>> subscriptions = new CopyOnWriteArrayList<>();

    @Override
    public <T extends IModEvent> void subscribe(final Class<T> eventType, final EventHandler<T> handler)
    {
        subscriptions.add(new Subscription<>(eventType, handler));
    }

    @Override
    public void post(final IModEvent event)
    {
        for (final Subscription<?> subscription : subscriptions)
        {
            subscription.deliver(event);
        }
    }
}
