// Stand-in for Minecraft 1.21.1 (net.minecraft.commands.CommandBuildContext): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.commands;

import net.minecraft.core.HolderLookup;

/** Registry access while commands are built; arguments in the stand-in host read the static registries. */
public interface CommandBuildContext extends HolderLookup.Provider {
    /** A context with nothing beyond the static registries. */
    static CommandBuildContext simple() {
        return new CommandBuildContext() {
        };
    }
}
