// Stand-in for MineColonies (com.minecolonies.api.entity.ai.statemachine.states.AIBlockingEventType): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.entity.ai.statemachine.states;

/** Event states that are checked before the normal state transitions, in this order. */
public enum AIBlockingEventType implements IAIState
{
    EVENT,
    STATE_BLOCKING,
    AI_BLOCKING
}
