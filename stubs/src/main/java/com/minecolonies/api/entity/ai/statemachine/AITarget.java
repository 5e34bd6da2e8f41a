// Stand-in for MineColonies (com.minecolonies.api.entity.ai.statemachine.AITarget): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.entity.ai.statemachine;

import com.minecolonies.api.entity.ai.statemachine.states.IState;
import com.minecolonies.api.entity.ai.statemachine.tickratestatemachine.IStateSupplier;
import com.minecolonies.api.entity.ai.statemachine.tickratestatemachine.TickingTransition;

import java.util.function.BooleanSupplier;

/** A worker AI target: a transition of the worker's tick-rate state machine. */
public class AITarget<S extends IState> extends TickingTransition<S>
{
    /** In {@code state}, every {@code tickRate} ticks, run {@code action} and move to the state it returns (null: stay). */
    public AITarget(final S state, final IStateSupplier<S> action, final int tickRate)
    {
        super(state, () -> true, action, tickRate);
    }

    /** In {@code state}, when {@code condition} holds, run {@code action} and move to the state it returns. */
    public AITarget(final S state, final BooleanSupplier condition, final IStateSupplier<S> action, final int tickRate)
    {
        super(state, condition, action, tickRate);
    }
}
