// Stand-in for Minecraft 1.21.1 (net.minecraft.server.packs.resources.ResourceManager): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

/** The loaded data files; the host supplies an implementation (e.g. one reading the classpath). */
@FunctionalInterface
public interface ResourceManager {
    /** A manager with no files. */
    ResourceManager EMPTY = (path, filter) -> Map.of();

    /**
     * The files under the directory {@code path} of every namespace whose full id passes
     * {@code filter}, by full id (e.g. {@code ns:path/name.json}).
     */
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);
}
