package com.mivetix.colonyworks.util;

import com.minecolonies.api.sounds.ModSoundEvents;

import java.util.Map;

/**
 * Bridges jobs to MineColonies' citizen sound table by filling in missing entries.
 */
public final class SoundFallbacks {
    /** Job keys probed (in order) to find an existing sound bucket to alias for a newcomer. */
    private static final String[] FALLBACK_JOBS = {"deliveryman", "unemployed", "builder"};

    private SoundFallbacks() {}

    /**
     * For each job key, if it lacks a sound entry, alias it to the first existing entry in
     * {@link #FALLBACK_JOBS}. If none exists, the key is simply left absent.
     */
    public static void register(String... jobKeys) {
        Map<String, ?> soundEvents = ModSoundEvents.CITIZEN_SOUND_EVENTS;
        // A null table means no job is aliased.
        if (soundEvents == null) return;

        for (String jobKey : jobKeys) {
            // Existing entries are never overwritten, so repeated register calls leave earlier
            // results unchanged.
            if (soundEvents.containsKey(jobKey)) continue;
            for (String fb : FALLBACK_JOBS) {
                Object bucket = soundEvents.get(fb);
                if (bucket != null) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> mutable = (Map<String, Object>) (Map<?, ?>) soundEvents;
                    mutable.put(jobKey, bucket);
                    // Stop at the first match, so deliveryman takes priority over unemployed,
                    // which takes priority over builder.
                    break;
                }
            }
        }
    }
}
