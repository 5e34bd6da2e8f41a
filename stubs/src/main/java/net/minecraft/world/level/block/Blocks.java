// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.block.Blocks): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

/** The vanilla blocks the mod and its data name; each is registered in {@code BuiltInRegistries.BLOCK} under "minecraft:". */
public final class Blocks {
    /**
     * Registers a few vanilla blocks under minecraft: names at class load. Andesite through iron
     * block take default settings here (zero hardness, stone sound), unlike the game, which sets
     * each one's strength and sound.
     */
    public static final Block AIR = register("air",
            new Block(BlockBehaviour.Properties.of().air().noCollission().replaceable()));
    public static final Block COBBLESTONE = register("cobblestone",
            new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(2.0F, 6.0F)));
    public static final Block SHORT_GRASS = register("short_grass",
            new Block(BlockBehaviour.Properties.of().noCollission().replaceable()));
    public static final Block ANDESITE = register("andesite", new Block(BlockBehaviour.Properties.of()));
    public static final Block GRAVEL = register("gravel", new Block(BlockBehaviour.Properties.of()));
    public static final Block COARSE_DIRT = register("coarse_dirt", new Block(BlockBehaviour.Properties.of()));
    public static final Block BARREL = register("barrel", new BarrelBlock(BlockBehaviour.Properties.of()));
    public static final Block STRIPPED_OAK_LOG = register("stripped_oak_log", new Block(BlockBehaviour.Properties.of()));
    public static final Block IRON_BLOCK = register("iron_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block LAVA = register("lava",
            new LiquidBlock(Fluids.LAVA, BlockBehaviour.Properties.of().noCollission().replaceable().strength(100.0F)));

    private Blocks() {
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath("minecraft", name), block);
    }
}
