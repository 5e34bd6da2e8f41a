// Stand-in for MineColonies (com.minecolonies.api.colony.requestsystem.factory.FactoryVoidInput): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.requestsystem.factory;

/** Input type of factories that need no input. */
public final class FactoryVoidInput {
    public static final FactoryVoidInput INSTANCE = new FactoryVoidInput();

    private FactoryVoidInput() {
    }
}
