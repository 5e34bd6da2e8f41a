/*
 * Creates and persists FoodResolver instances through the shared base, registering them under
 * serialization id 31029 and rebuilding them from id and location.
 */
package com.mivetix.colonyworks.stockkeeper.rs.factory;

import com.mivetix.colonyworks.stockkeeper.rs.resolver.FoodResolver;

/**
 * Factory for FoodResolver - serializable resolver for food requests.
 */
public final class FoodResolverFactory extends AbstractResolverFactory<FoodResolver> {

    public static final short SERIALIZATION_ID = 31029;

    public FoodResolverFactory() {
        super(FoodResolver.class, SERIALIZATION_ID, FoodResolver::new);
    }
}
