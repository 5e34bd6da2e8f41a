// Stand-in for Create 6 (com.simibubi.create.AllBlocks): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create;

import com.simibubi.create.content.fluids.drain.ItemDrainBlock;
import com.simibubi.create.content.kinetics.belt.BeltBlock;
import com.simibubi.create.content.kinetics.fan.EncasedFanBlock;
import com.simibubi.create.content.kinetics.millstone.MillstoneBlock;
import com.simibubi.create.content.kinetics.mixer.MechanicalMixerBlock;
import com.simibubi.create.content.kinetics.press.MechanicalPressBlock;
import com.simibubi.create.content.logistics.chute.AbstractChuteBlock;
import com.simibubi.create.content.logistics.depot.DepotBlock;
import com.simibubi.create.content.logistics.funnel.BeltFunnelBlock;
import com.simibubi.create.content.logistics.funnel.FunnelBlock;
import com.simibubi.create.content.logistics.itemHatch.ItemHatchBlock;
import com.simibubi.create.content.logistics.packager.PackagerBlock;
import com.simibubi.create.content.logistics.packagerLink.PackagerLinkBlock;
import com.simibubi.create.content.processing.basin.BasinBlock;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;
import com.tterrag.registrate.util.entry.BlockEntry;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The library's blocks, registered in {@code BuiltInRegistries.BLOCK} under "create:" when this class
 * is first used ({@link #register()} forces that).
 */
public class AllBlocks {
    /**
     * Create declares these entries through Registrate, which registers them during NeoForge's
     * registry events; here each block goes straight into the block registry when this class is
     * first loaded.
     */
    public static final BlockEntry<MillstoneBlock> MILLSTONE = block("millstone", MillstoneBlock::new);
    /**
     * Several entries (crushing wheel, saw, deployer, stock ticker, frogport, factory gauge) are
     * the generic Holder block here rather than Create's own block classes, so they do nothing
     * beyond creating a block entity.
     */
    public static final BlockEntry<Block> CRUSHING_WHEEL = block("crushing_wheel", p -> new Holder(p, () -> AllBlockEntityTypes.KINETIC));
    public static final BlockEntry<MechanicalPressBlock> MECHANICAL_PRESS = block("mechanical_press", MechanicalPressBlock::new);
    public static final BlockEntry<MechanicalMixerBlock> MECHANICAL_MIXER = block("mechanical_mixer", MechanicalMixerBlock::new);
    public static final BlockEntry<EncasedFanBlock> ENCASED_FAN = block("encased_fan", EncasedFanBlock::new);
    public static final BlockEntry<Block> MECHANICAL_SAW = block("mechanical_saw", p -> new Holder(p, () -> AllBlockEntityTypes.SAW));
    public static final BlockEntry<Block> DEPLOYER = block("deployer", p -> new Holder(p, () -> AllBlockEntityTypes.KINETIC));
    public static final BlockEntry<BeltBlock> BELT = block("belt", BeltBlock::new);
    public static final BlockEntry<BasinBlock> BASIN = block("basin", BasinBlock::new);
    public static final BlockEntry<BlazeBurnerBlock> BLAZE_BURNER = block("blaze_burner", BlazeBurnerBlock::new);
    public static final BlockEntry<ItemDrainBlock> ITEM_DRAIN = block("item_drain", ItemDrainBlock::new);
    public static final BlockEntry<DepotBlock> DEPOT = block("depot", DepotBlock::new);
    public static final BlockEntry<AbstractChuteBlock> CHUTE = block("chute", p -> new AbstractChuteBlock(p) {});
    public static final BlockEntry<FunnelBlock> ANDESITE_FUNNEL = block("andesite_funnel", p -> new FunnelBlock(p) {});
    public static final BlockEntry<FunnelBlock> BRASS_FUNNEL = block("brass_funnel", p -> new FunnelBlock(p) {});
    public static final BlockEntry<BeltFunnelBlock> ANDESITE_BELT_FUNNEL = block("andesite_belt_funnel", BeltFunnelBlock::new);
    public static final BlockEntry<BeltFunnelBlock> BRASS_BELT_FUNNEL = block("brass_belt_funnel", BeltFunnelBlock::new);
    public static final BlockEntry<ItemHatchBlock> ITEM_HATCH = block("item_hatch", ItemHatchBlock::new);
    public static final BlockEntry<PackagerBlock> PACKAGER = block("packager", PackagerBlock::new);
    public static final BlockEntry<PackagerLinkBlock> PACKAGER_LINK = block("packager_link", PackagerLinkBlock::new);
    public static final BlockEntry<Block> STOCK_TICKER = block("stock_ticker", p -> new Holder(p, () -> AllBlockEntityTypes.STOCK_TICKER));
    public static final BlockEntry<Block> FROGPORT = block("package_frogport", p -> new Holder(p, () -> AllBlockEntityTypes.FROGPORT));
    public static final BlockEntry<Block> FACTORY_GAUGE = block("factory_gauge", p -> new Holder(p, () -> AllBlockEntityTypes.FACTORY_PANEL));
    public static final BlockEntry<Block> FLUID_PIPE = block("fluid_pipe", Block::new);
    public static final BlockEntry<Block> VERIDIUM = block("veridium", Block::new);
    public static final BlockEntry<Block> ASURINE = block("asurine", Block::new);
    public static final BlockEntry<Block> CRIMSITE = block("crimsite", Block::new);
    public static final BlockEntry<Block> ANDESITE_CASING = block("andesite_casing", Block::new);

    /** Makes sure the blocks are registered. */
    public static void register() {
    }

    private static <T extends Block> BlockEntry<T> block(String name, Function<BlockBehaviour.Properties, T> factory) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(Create.ID, name);
        // Every block gets the same default properties from Properties.of(), whereas Create sets
        // properties such as strength and sound for each block.
        T block = Registry.register(BuiltInRegistries.BLOCK, id, factory.apply(BlockBehaviour.Properties.of()));
        return new BlockEntry<>(id, () -> block);
    }

    /** A block of no own class that carries a block entity of the given type. */
    private static final class Holder extends Block implements EntityBlock {
        private final Supplier<BlockEntityType<?>> type;

        Holder(BlockBehaviour.Properties properties, Supplier<BlockEntityType<?>> type) {
            super(properties);
            this.type = type;
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return type.get().create(pos, state);
        }
    }
}
