// Stand-in for Minecraft 1.21.1 (net.minecraft.server.Bootstrap): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.server;

import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Blocks;

/**
 * Fills the built-in registries with the vanilla blocks, items and recipe types of the stand-ins.
 * The host calls {@link #bootStrap()} once before anything looks a vanilla entry up by name.
 */
public final class Bootstrap {
    private static boolean done;

    private Bootstrap() {
    }

    public static synchronized void bootStrap() {
        if (done) return;
        done = true;
        // Blocks first: the block items take their names from the blocks.
        if (Blocks.AIR == null || Items.AIR == null || RecipeType.CRAFTING == null) {
            throw new IllegalStateException("vanilla registries were not filled");
        }
    }
}
