// Stand-in for MineColonies (com.minecolonies.api.entity.ai.statemachine.states.IAIState): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.entity.ai.statemachine.states;

/** A state of a worker AI. */
public interface IAIState extends IState
{
    /** Whether the worker may eat, sleep or be interrupted in this state. */
    default boolean isOkayToEat()
    {
        return false;
    }
}
