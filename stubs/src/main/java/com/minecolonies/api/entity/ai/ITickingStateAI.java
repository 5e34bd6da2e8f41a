// Stand-in for MineColonies (com.minecolonies.api.entity.ai.ITickingStateAI): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.entity.ai;

import com.minecolonies.api.entity.ai.statemachine.states.IAIState;

/** An AI driven by a ticking state machine. */
public interface ITickingStateAI
{
    /** Advances the AI by one tick. */
    void tick();

    /** The current state of the AI. */
    IAIState getState();
}
