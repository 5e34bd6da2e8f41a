/*
 * Creates and persists TagResolver instances through the shared base, registering them under
 * serialization id 31027 and rebuilding them from id and location.
 */
package com.mivetix.colonyworks.stockkeeper.rs.factory;

import com.mivetix.colonyworks.stockkeeper.rs.resolver.TagResolver;

/**
 * Factory for TagResolver - serializable resolver for tag requests.
 */
public final class TagResolverFactory extends AbstractResolverFactory<TagResolver> {

    public static final short SERIALIZATION_ID = 31027;

    public TagResolverFactory() {
        super(TagResolver.class, SERIALIZATION_ID, TagResolver::new);
    }
}
