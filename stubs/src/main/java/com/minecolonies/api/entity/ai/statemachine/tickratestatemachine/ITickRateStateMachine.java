// Stand-in for MineColonies (com.minecolonies.api.entity.ai.statemachine.tickratestatemachine.ITickRateStateMachine): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.entity.ai.statemachine.tickratestatemachine;

import com.minecolonies.api.entity.ai.statemachine.states.IState;

/** A state machine whose transitions are checked at their own tick rates. */
public interface ITickRateStateMachine<S extends IState>
{
    void addTransition(ITickingTransition<S> transition);

    void removeTransition(ITickingTransition<S> transition);

    S getState();

    /** Moves to {@code next}; false when it is null. */
    boolean transitionToNext(S next);

    void tick();

    void reset();
}
