// Stand-in for MineColonies (com.minecolonies.api.sounds.ModSoundEvents): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.sounds;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/** Citizen sounds by job key, then by sound kind. */
public final class ModSoundEvents
{
    /** Mutable: the mod adds aliases for its own job keys. */
    public static final Map<String, Map<String, SoundEvent>> CITIZEN_SOUND_EVENTS = new HashMap<>();

    static
    {
        // The host's own jobs carry sound buckets, so other jobs can be aliased to one of them.
        for (final String job : new String[] {"unemployed", "deliveryman", "builder"})
        {
            CITIZEN_SOUND_EVENTS.put(job, Map.of("greeting",
                SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("minecolonies", "citizen." + job + ".greeting"))));
        }
    }

    private ModSoundEvents()
    {
    }
}
