/*
 * Creates and persists StackListResolver instances through the shared base, registering them under
 * serialization id 31028 and rebuilding each one from its id and location.
 */
package com.mivetix.colonyworks.stockkeeper.rs.factory;

import com.mivetix.colonyworks.stockkeeper.rs.resolver.StackListResolver;

/**
 * Factory for StackListResolver - serializable resolver for multiple-stack requests.
 */
public final class StackListResolverFactory extends AbstractResolverFactory<StackListResolver> {

    public static final short SERIALIZATION_ID = 31028;

    public StackListResolverFactory() {
        super(StackListResolver.class, SERIALIZATION_ID, StackListResolver::new);
    }
}
