// Stand-in for MineColonies (com.minecolonies.api.entity.ai.statemachine.tickratestatemachine.TickRateStateMachine): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.entity.ai.statemachine.tickratestatemachine;

import com.minecolonies.api.entity.ai.statemachine.states.AIBlockingEventType;
import com.minecolonies.api.entity.ai.statemachine.states.IState;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Tick-rate state machine. Each {@link #tick()} first checks the event transitions (those registered for an
 * {@link AIBlockingEventType} or for no state; they apply in every state), then the transitions of the current
 * state, in registration order. A transition is checked only on ticks where {@code (tick + offset) % rate == 0};
 * the first one whose condition holds runs its supplier; a non-null result becomes the new state. Exceptions thrown
 * by a transition go to the exception handler and the machine returns to its initial state.
 */
public class TickRateStateMachine<S extends IState> implements ITickRateStateMachine<S>
{
    private final S initialState;
    private final Consumer<RuntimeException> exceptionHandler;
    private final Map<S, List<ITickingTransition<S>>> transitions = new LinkedHashMap<>();
    private final List<ITickingTransition<S>> events = new ArrayList<>();
    private S state;
    private long tickCounter;

    public TickRateStateMachine(final S initialState, final Consumer<RuntimeException> exceptionHandler)
    {
        this.initialState = initialState;
        this.state = initialState;
        this.exceptionHandler = exceptionHandler;
    }

    @Override
    public void addTransition(final ITickingTransition<S> transition)
    {
        final S from = transition.getState();
        if (from == null || from instanceof AIBlockingEventType)
        {
            events.add(transition);
        }
        else
        {
            transitions.computeIfAbsent(from, s -> new ArrayList<>()).add(transition);
        }
    }

    @Override
    public void removeTransition(final ITickingTransition<S> transition)
    {
        events.remove(transition);
        final List<ITickingTransition<S>> list = transitions.get(transition.getState());
        if (list != null)
        {
            list.remove(transition);
        }
    }

    @Override
    public S getState()
    {
        return state;
    }

    @Override
    public boolean transitionToNext(final S next)
    {
        if (next == null)
        {
            return false;
        }
        state = next;
        return true;
    }

    @Override
    public void tick()
    {
        tickCounter++;
        for (final ITickingTransition<S> event : List.copyOf(events))
        {
            if (checkTransition(event))
            {
                return;
            }
        }
        final List<ITickingTransition<S>> current = transitions.get(state);
        if (current == null)
        {
            return;
        }
        for (final ITickingTransition<S> transition : List.copyOf(current))
        {
            if (checkTransition(transition))
            {
                return;
            }
        }
    }

    /** @return true when the transition fired (its condition held), whatever state it supplied. */
    protected boolean checkTransition(final ITickingTransition<S> transition)
    {
        if ((tickCounter + transition.getTickOffset()) % transition.getTickRate() != 0)
        {
            return false;
        }
        try
        {
            if (!transition.checkCondition())
            {
                return false;
            }
            transitionToNext(transition.getNextState());
            return true;
        }
        catch (final RuntimeException e)
        {
            if (exceptionHandler != null)
            {
                exceptionHandler.accept(e);
            }
            reset();
            return true;
        }
    }

    @Override
    public void reset()
    {
        state = initialState;
    }

    public long getTickCounter()
    {
        return tickCounter;
    }
}
