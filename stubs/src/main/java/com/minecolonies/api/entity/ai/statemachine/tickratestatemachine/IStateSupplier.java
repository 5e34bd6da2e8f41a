// Stand-in for MineColonies (com.minecolonies.api.entity.ai.statemachine.tickratestatemachine.IStateSupplier): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.entity.ai.statemachine.tickratestatemachine;

import com.minecolonies.api.entity.ai.statemachine.states.IState;

/** Supplies the next state of a transition; null means "stay". */
@FunctionalInterface
public interface IStateSupplier<S extends IState>
{
    S get();
}
