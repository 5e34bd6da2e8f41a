package com.mivetix.colonyworks.stockkeeper.rs.factory;

import com.mivetix.colonyworks.stockkeeper.rs.resolver.StackResolver;

/**
 * Factory for StackResolver - serializable resolver for stack requests.
 * Ensures persistent serialization across server restarts.
 */
public final class StackResolverFactory extends AbstractResolverFactory<StackResolver> {

    /**
     * Lowest of the resolver factory IDs, 31025 to 31030; keep each one unique.
     */
    public static final short SERIALIZATION_ID = 31025;

    public StackResolverFactory() {
        super(StackResolver.class, SERIALIZATION_ID, StackResolver::new);
    }
}
