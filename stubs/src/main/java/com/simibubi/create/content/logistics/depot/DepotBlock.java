// Stand-in for Create 6 (com.simibubi.create.content.logistics.depot.DepotBlock): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.content.logistics.depot;

import net.minecraft.world.level.block.Block;

/** A depot (a transport block holding one stack). */
public class DepotBlock extends Block {
    public DepotBlock(Properties properties) {
        super(properties);
    }
}
