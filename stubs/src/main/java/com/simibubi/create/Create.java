// Stand-in for Create 6 (com.simibubi.create.Create): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create;

import com.simibubi.create.content.logistics.packagerLink.GlobalLogisticsManager;

/** Global state of the library. */
public class Create {
    public static final String ID = "create";
    public static final GlobalLogisticsManager LOGISTICS = new GlobalLogisticsManager();

    /** Registers the library's blocks, items and recipe types (the host calls this at start). */
    public static void init() {
        AllBlocks.register();
        AllItems.CARDBOARD_PACKAGE.get();
        AllRecipeTypes.register();
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                net.neoforged.neoforge.event.tick.ServerTickEvent.Post.class,
                e -> com.simibubi.create.content.logistics.packagerLink.LogisticsManager.tick());
    }
}
