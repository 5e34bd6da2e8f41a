/*
 * Creates and persists ToolResolver instances through the shared base, registering them under
 * serialization id 31026 and rebuilding them from id and location.
 */
package com.mivetix.colonyworks.stockkeeper.rs.factory;

import com.mivetix.colonyworks.stockkeeper.rs.resolver.ToolResolver;

/**
 * Factory for ToolResolver - serializable resolver for tool requests.
 */
public final class ToolResolverFactory extends AbstractResolverFactory<ToolResolver> {

    public static final short SERIALIZATION_ID = 31026;

    public ToolResolverFactory() {
        super(ToolResolver.class, SERIALIZATION_ID, ToolResolver::new);
    }
}
