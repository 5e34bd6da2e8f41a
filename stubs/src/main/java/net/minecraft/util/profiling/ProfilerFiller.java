// Stand-in for Minecraft 1.21.1 (net.minecraft.util.profiling.ProfilerFiller): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.util.profiling;

/** Profiler sections; the stand-in host records nothing. */
public interface ProfilerFiller {
    default void push(String name) {
    }

    default void pop() {
    }
}
