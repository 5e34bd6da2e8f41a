// Stand-in for Create 6 (com.simibubi.create.content.fluids.drain.ItemDrainBlock): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.content.fluids.drain;

import net.minecraft.world.level.block.Block;

/** An item drain (a transport block items pass over). */
public class ItemDrainBlock extends Block {
    public ItemDrainBlock(Properties properties) {
        super(properties);
    }
}
