// Stand-in for Create 6 (com.simibubi.create.content.processing.basin.BasinBlock): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.content.processing.basin;

import net.minecraft.world.level.block.Block;

/** A basin (the vessel mixers and presses work on). */
public class BasinBlock extends Block {
    public BasinBlock(Properties properties) {
        super(properties);
    }
}
