// Stand-in for Minecraft 1.21.1 (net.minecraft.util.profiling.InactiveProfiler): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.util.profiling;

/** The profiler that records nothing. */
public final class InactiveProfiler implements ProfilerFiller {
    public static final InactiveProfiler INSTANCE = new InactiveProfiler();

    private InactiveProfiler() {
    }
}
