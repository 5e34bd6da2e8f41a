// Stand-in for MineColonies (com.minecolonies.api.colony.interactionhandling.InteractionValidatorRegistry): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.interactionhandling;

import com.minecolonies.api.colony.ICitizenData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.network.chat.Component;

/** Predicates that decide whether a standard interaction (keyed by its text) still holds. */
public final class InteractionValidatorRegistry
{
    private static final Map<Component, Predicate<ICitizenData>> map = new ConcurrentHashMap<>();

    private InteractionValidatorRegistry()
    {
    }

    public static void registerStandardPredicate(final Component key, final Predicate<ICitizenData> predicate)
    {
        map.put(key, predicate);
    }

    /** The predicate registered under {@code key}, or null. */
    public static Predicate<ICitizenData> getStandardInteractionValidatorPredicate(final Component key)
    {
        return map.get(key);
    }

    public static boolean hasValidator(final Component key)
    {
        return map.containsKey(key);
    }

    /** Stand-in only: how many predicates are registered. */
    public static int size()
    {
        return map.size();
    }
}
