// Stand-in for MineColonies (com.minecolonies.api.util.constant.TypeConstants): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.util.constant;

import com.google.common.reflect.TypeToken;
import com.minecolonies.api.colony.requestsystem.location.ILocation;
import com.minecolonies.api.colony.requestsystem.requestable.deliveryman.Delivery;
import com.minecolonies.api.colony.requestsystem.token.IToken;

/** Type tokens used with the request system's factories. */
@SuppressWarnings("rawtypes")
public final class TypeConstants
{
    public static final TypeToken<Delivery> DELIVERY = TypeToken.of(Delivery.class);
    public static final TypeToken<ILocation> ILOCATION = TypeToken.of(ILocation.class);
    public static final TypeToken<IToken> ITOKEN = TypeToken.of(IToken.class);

    private TypeConstants()
    {
    }
}
