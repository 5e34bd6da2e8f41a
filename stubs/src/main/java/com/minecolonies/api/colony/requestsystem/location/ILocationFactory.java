// Stand-in for MineColonies (com.minecolonies.api.colony.requestsystem.location.ILocationFactory): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.requestsystem.location;

import com.minecolonies.api.colony.requestsystem.factory.IFactory;

/** A factory that makes locations from an input (usually a {@code BlockPos}, dimension as context). */
public interface ILocationFactory<T, L extends ILocation> extends IFactory<T, L> {
}
