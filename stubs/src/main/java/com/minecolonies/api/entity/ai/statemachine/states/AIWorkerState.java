// Stand-in for MineColonies (com.minecolonies.api.entity.ai.statemachine.states.AIWorkerState): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.entity.ai.statemachine.states;

/** The general worker AI states. */
public enum AIWorkerState implements IAIState
{
    INIT(true),
    IDLE(true),
    START_WORKING(true),
    INVENTORY_FULL(false),
    NEEDS_ITEM(true),
    GET_RECIPE(true),
    QUERY_ITEMS(true),
    CRAFT(false),
    PAUSED(true),
    DECIDE(true);

    private final boolean okayToEat;

    AIWorkerState(final boolean okayToEat)
    {
        this.okayToEat = okayToEat;
    }

    @Override
    public boolean isOkayToEat()
    {
        return okayToEat;
    }
}
