// Stand-in for MineColonies (com.minecolonies.api.entity.ai.statemachine.tickratestatemachine.TickingTransition): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.entity.ai.statemachine.tickratestatemachine;

import com.minecolonies.api.entity.ai.statemachine.states.IState;

import java.util.function.BooleanSupplier;

/** A state transition: in {@code state}, when {@code condition} holds, move to what {@code next} supplies. */
public class TickingTransition<S extends IState> implements ITickingTransition<S>
{
    private final S state;
    private final BooleanSupplier condition;
    private final IStateSupplier<S> next;
    private final int tickRate;
    private int tickOffset;

    public TickingTransition(final S state, final BooleanSupplier condition, final IStateSupplier<S> next, final int tickRate)
    {
        this.state = state;
        this.condition = condition;
        this.next = next;
        this.tickRate = Math.max(1, tickRate);
    }

    public TickingTransition(final BooleanSupplier condition, final IStateSupplier<S> next, final int tickRate)
    {
        this(null, condition, next, tickRate);
    }

    @Override
    public S getState()
    {
        return state;
    }

    @Override
    public boolean checkCondition()
    {
        return condition.getAsBoolean();
    }

    @Override
    public S getNextState()
    {
        return next.get();
    }

    @Override
    public int getTickRate()
    {
        return tickRate;
    }

    @Override
    public int getTickOffset()
    {
        return tickOffset;
    }

    @Override
    public void setTickOffset(final int offset)
    {
        this.tickOffset = offset;
    }
}
