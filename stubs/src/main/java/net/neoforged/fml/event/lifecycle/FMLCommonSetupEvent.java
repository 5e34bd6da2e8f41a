// Stand-in for NeoForge FML 1.21.1 (net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent): plain replacement for the stand-in host; only what the mod calls.
package net.neoforged.fml.event.lifecycle;

/** Posted on the mod bus once registration is done; see {@link ParallelDispatchEvent#runEnqueuedWork()}. */
public class FMLCommonSetupEvent extends ParallelDispatchEvent {
    public FMLCommonSetupEvent() {
    }
}
