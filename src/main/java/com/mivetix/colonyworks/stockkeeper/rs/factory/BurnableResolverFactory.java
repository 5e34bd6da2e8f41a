package com.mivetix.colonyworks.stockkeeper.rs.factory;

import com.mivetix.colonyworks.stockkeeper.rs.resolver.BurnableResolver;

/**
 * Factory for BurnableResolver - serializable resolver for fuel requests.
 * Ensures persistent serialization across server restarts.
 */
public final class BurnableResolverFactory extends AbstractResolverFactory<BurnableResolver> {

    /**
     * Must stay distinct from the sibling resolver factory IDs, which take 31025 to 31029.
     */
    public static final short SERIALIZATION_ID = 31030;

    /**
     * BurnableResolver::new rebuilds the resolver from its saved id and location.
     */
    public BurnableResolverFactory() {
        super(BurnableResolver.class, SERIALIZATION_ID, BurnableResolver::new);
    }
}
