// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.Items): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** The vanilla items the mod and its data name; each is registered in {@code BuiltInRegistries.ITEM} under "minecraft:". */
public final class Items {
    /**
     * AIR is a plain BlockItem in this stub, whereas Minecraft registers it as an AirItem.
     */
    public static final Item AIR = registerBlock(Blocks.AIR);
    public static final Item COBBLESTONE = registerBlock(Blocks.COBBLESTONE);
    public static final Item SHORT_GRASS = registerBlock(Blocks.SHORT_GRASS);
    public static final Item ANDESITE = registerBlock(Blocks.ANDESITE);
    public static final Item GRAVEL = registerBlock(Blocks.GRAVEL);
    public static final Item COARSE_DIRT = registerBlock(Blocks.COARSE_DIRT);
    public static final Item BARREL = registerBlock(Blocks.BARREL);
    public static final Item STRIPPED_OAK_LOG = registerBlock(Blocks.STRIPPED_OAK_LOG);
    public static final Item IRON_BLOCK = registerBlock(Blocks.IRON_BLOCK);
    /**
     * Only the stack size is set for these items here, while Minecraft gives some of them more
     * properties, such as food for the spider eye.
     */
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item IRON_NUGGET = register("iron_nugget", new Item(new Item.Properties()));
    public static final Item BLAZE_ROD = register("blaze_rod", new Item(new Item.Properties()));
    public static final Item GOLD_NUGGET = register("gold_nugget", new Item(new Item.Properties()));
    public static final Item SPIDER_EYE = register("spider_eye", new Item(new Item.Properties()));
    public static final Item WRITTEN_BOOK = register("written_book", new Item(new Item.Properties().stacksTo(16)));

    private Items() {
    }

    private static Item registerBlock(Block block) {
        return Registry.register(BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK.getKey(block),
                new BlockItem(block, new Item.Properties()));
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("minecraft", name), item);
    }
}
