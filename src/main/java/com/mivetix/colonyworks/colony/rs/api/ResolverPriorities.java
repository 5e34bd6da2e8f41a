package com.mivetix.colonyworks.colony.rs.api;

/**
 * Named dispatch priorities for ColonyWorks
 * {@link com.minecolonies.api.colony.requestsystem.resolver.IRequestResolver}s.
 * A higher numeric priority means the resolver is tried first.
 */
public final class ResolverPriorities {
    /**
     * Stock-keeper host resolver; highest priority.
     */
    public static final int STOCK_KEEPER = 145;

    /**
     * Factory host resolver; below the stock-keeper.
     */
    public static final int FACTORY = 135;

    /**
     * Production Hut host resolver; below the stock-keeper and the factory.
     */
    public static final int PRODUCTION_HUT = 115;

    /**
     * Source hut host resolver; below the Production Hut.
     */
    public static final int SOURCE_HUT = 105;

    /**
     * This class holds constants only, so the private constructor blocks instantiation. Dispatch
     * order follows the numeric order of these values, highest first.
     */
    private ResolverPriorities() {}
}
