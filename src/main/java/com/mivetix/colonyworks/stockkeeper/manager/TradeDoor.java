package com.mivetix.colonyworks.stockkeeper.manager;

import com.mivetix.colonyworks.util.ResearchEffects;
import com.minecolonies.api.colony.IColony;

import org.jetbrains.annotations.NotNull;

/**
 * Whether a colony may take part in Empire trading: only once the
 * {@link ResearchEffects#EMPIRE_TRADE} research effect is unlocked.
 */
public final class TradeDoor {

    private TradeDoor() {}

    /** Open iff the colony has unlocked the {@link ResearchEffects#EMPIRE_TRADE} research effect. */
    public static boolean isOpen(@NotNull IColony colony) {
        // author checks this separately for requester and producer, so both colonies need the
        // effect unlocked.
        return ResearchEffects.unlocked(colony, ResearchEffects.EMPIRE_TRADE);
    }
}
