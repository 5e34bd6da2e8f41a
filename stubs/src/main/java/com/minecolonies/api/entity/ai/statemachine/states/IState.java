// Stand-in for MineColonies (com.minecolonies.api.entity.ai.statemachine.states.IState): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.entity.ai.statemachine.states;

/** Marker for a state of a state machine. */
public interface IState
{
}
