// Stand-in for MineColonies (com.minecolonies.api.entity.ai.statemachine.tickratestatemachine.ITickingTransition): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.entity.ai.statemachine.tickratestatemachine;

import com.minecolonies.api.entity.ai.statemachine.states.IState;

/** A transition that is checked every {@link #getTickRate()} ticks. */
public interface ITickingTransition<S extends IState>
{
    /** The state this transition belongs to, or null for event transitions that apply in every state. */
    S getState();

    boolean checkCondition();

    S getNextState();

    int getTickRate();

    int getTickOffset();

    void setTickOffset(int offset);
}
