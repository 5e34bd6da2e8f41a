// Stand-in for MineColonies (com.minecolonies.api.colony.requestsystem.requestable.deliveryman.AbstractDeliverymanRequestable): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.requestsystem.requestable.deliveryman;

import com.minecolonies.api.colony.requestsystem.requestable.IRequestable;

/** A courier task with a priority (higher is served first). */
public abstract class AbstractDeliverymanRequestable implements IRequestable {
    protected int priority;

    protected AbstractDeliverymanRequestable(final int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }
}
