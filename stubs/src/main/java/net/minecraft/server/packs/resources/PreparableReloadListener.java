// Stand-in for Minecraft 1.21.1 (net.minecraft.server.packs.resources.PreparableReloadListener): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Something that (re)reads data when the server's data loads. The stand-in host reloads
 * synchronously: it calls {@link #reload(ResourceManager, ProfilerFiller)} on each listener in turn.
 */
public interface PreparableReloadListener {
    void reload(ResourceManager resourceManager, ProfilerFiller profiler);

    default String getName() {
        return getClass().getSimpleName();
    }
}
