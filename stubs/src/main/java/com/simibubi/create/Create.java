// Stand-in for Create 6 (com.simibubi.create.Create): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create;

import com.simibubi.create.content.logistics.packagerLink.GlobalLogisticsManager;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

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
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(PlayerInteractEvent.RightClickBlock.class, Create::applyItem);
    }

    /** Item application: andesite alloy used on a stripped log turns the log into andesite casing. */
    private static void applyItem(PlayerInteractEvent.RightClickBlock event) {
        Level level = event.getEntity().level();
        ItemStack held = event.getEntity().getItemInHand(event.getHand());
        if (!held.is(AllItems.ANDESITE_ALLOY.get()) || !level.getBlockState(event.getPos()).is(Blocks.STRIPPED_OAK_LOG)) {
            return;
        }
        level.setBlock(event.getPos(), AllBlocks.ANDESITE_CASING.get().defaultBlockState(), Block.UPDATE_ALL);
        held.shrink(1);
        event.setCanceled(true);
    }
}
