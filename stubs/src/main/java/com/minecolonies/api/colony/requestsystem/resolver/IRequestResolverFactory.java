// Stand-in for MineColonies (com.minecolonies.api.colony.requestsystem.resolver.IRequestResolverFactory): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.requestsystem.resolver;

import com.minecolonies.api.colony.requestsystem.factory.IFactory;
import com.minecolonies.api.colony.requestsystem.location.ILocation;

/** Makes resolvers from a location. */
public interface IRequestResolverFactory<Resolver extends IRequestResolver<?>> extends IFactory<ILocation, Resolver> {
}
