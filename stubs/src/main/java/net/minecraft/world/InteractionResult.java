// Stand-in for Minecraft 1.21.1 (net.minecraft.world.InteractionResult): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    CONSUME,
    PASS,
    FAIL;

    /** True for the results that mean the interaction did something. */
    public boolean consumesAction() {
        return this == SUCCESS || this == CONSUME;
    }
}
