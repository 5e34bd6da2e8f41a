/*
 * Registers the mod's blocks on one deferred register under the colonyworks namespace: fifteen hut
 * blocks that share a wood-like property set, a lava source marker that supplies its own
 * properties, eight ballast blocks that share a gravel-like set, and a topsoil block. Every entry
 * is a supplier, so no block object is built until the register fires during block registration,
 * and each holder resolves only after that. BLOCKS has to be registered with the mod event bus for
 * any of these entries to exist.
 */
package com.mivetix.colonyworks.registry;

import com.mivetix.colonyworks.block.BlockLavaSourceMarker;
import com.mivetix.colonyworks.colony.buildings.blocks.BlockHutAsurineSource;
import com.mivetix.colonyworks.colony.buildings.blocks.BlockHutBrassFoundry;
import com.mivetix.colonyworks.colony.buildings.blocks.BlockHutCobbleGenerator;
import com.mivetix.colonyworks.colony.buildings.blocks.BlockHutCrimsiteSource;
import com.mivetix.colonyworks.colony.buildings.blocks.BlockHutFactory;
import com.mivetix.colonyworks.colony.buildings.blocks.BlockHutFreightDepot;
import com.mivetix.colonyworks.colony.buildings.blocks.BlockHutGenerator;
import com.mivetix.colonyworks.colony.buildings.blocks.BlockHutLavaSource;
import com.mivetix.colonyworks.colony.buildings.blocks.BlockHutLocomotiveWorks;
import com.mivetix.colonyworks.colony.buildings.blocks.BlockHutModule;
import com.mivetix.colonyworks.colony.buildings.blocks.BlockHutPowerPlant;
import com.mivetix.colonyworks.colony.buildings.blocks.BlockHutReagentWorks;
import com.mivetix.colonyworks.colony.buildings.blocks.BlockHutStockKeeper;
import com.mivetix.colonyworks.colony.buildings.blocks.BlockHutVeridiumSource;
import com.mivetix.colonyworks.colony.buildings.blocks.BlockHutWorkshop;
import com.minecolonies.api.blocks.AbstractBlockHut;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Block registry.
 */
public final class ModBlocks {

    /**
     * Declared before every holder because static fields initialize in source order and each
     * holder below calls BLOCKS.register; moved further down, the first register call would hit a
     * null field.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(Registries.BLOCK, "colonyworks");

    /**
     * Called inside each supplier, so every hut gets its own Properties instance: destroy time 2.0
     * and explosion resistance 3.0, with the wood map colour and wood sounds.
     */
    private static BlockBehaviour.Properties hutProps() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.WOOD)
                .strength(2.0F, 3.0F)
                .sound(SoundType.WOOD);
    }

    /**
     * The holder is typed with the hut's generic form so callers get an AbstractBlockHut without
     * casting. The name becomes the registry id colonyworks:workshop_hut, which saved worlds refer
     * to, so renaming it orphans blocks already placed.
     */
    public static final DeferredHolder<Block, AbstractBlockHut<BlockHutWorkshop>>
            WORKSHOP_HUT = BLOCKS.register("workshop_hut",
                    () -> new BlockHutWorkshop(hutProps()));

    public static final DeferredHolder<Block, AbstractBlockHut<BlockHutFactory>>
            FACTORY_HUT = BLOCKS.register("factory_hut",
                    () -> new BlockHutFactory(hutProps()));

    public static final DeferredHolder<Block, AbstractBlockHut<BlockHutModule>>
            MODULE_HUT = BLOCKS.register("module_hut",
                    () -> new BlockHutModule(hutProps()));

    public static final DeferredHolder<Block, AbstractBlockHut<BlockHutGenerator>>
            GENERATOR_HUT = BLOCKS.register("generator_hut",
                    () -> new BlockHutGenerator(hutProps()));

    public static final DeferredHolder<Block,
            AbstractBlockHut<BlockHutPowerPlant>> POWER_PLANT_HUT =
            BLOCKS.register("power_plant_hut",
                    () -> new BlockHutPowerPlant(hutProps()));

    public static final DeferredHolder<Block, AbstractBlockHut<BlockHutCobbleGenerator>>
            COBBLE_GENERATOR_HUT = BLOCKS.register("cobble_generator_hut",
                    () -> new BlockHutCobbleGenerator(hutProps()));

    /**
     * The lava source hut is a separate registry entry from the lava source marker further down,
     * and the two don't share properties.
     */
    public static final DeferredHolder<Block, AbstractBlockHut<BlockHutLavaSource>>
            LAVA_SOURCE_HUT = BLOCKS.register("lava_source_hut",
                    () -> new BlockHutLavaSource(hutProps()));

    public static final DeferredHolder<Block, AbstractBlockHut<BlockHutVeridiumSource>>
            VERIDIUM_SOURCE_HUT = BLOCKS.register("veridium_source_hut",
                    () -> new BlockHutVeridiumSource(hutProps()));

    public static final DeferredHolder<Block, AbstractBlockHut<BlockHutAsurineSource>>
            ASURINE_SOURCE_HUT = BLOCKS.register("asurine_source_hut",
                    () -> new BlockHutAsurineSource(hutProps()));

    public static final DeferredHolder<Block, AbstractBlockHut<BlockHutCrimsiteSource>>
            CRIMSITE_SOURCE_HUT = BLOCKS.register("crimsite_source_hut",
                    () -> new BlockHutCrimsiteSource(hutProps()));

    public static final DeferredHolder<Block, AbstractBlockHut<BlockHutBrassFoundry>>
            BRASS_FOUNDRY_HUT = BLOCKS.register("brass_foundry_hut",
                    () -> new BlockHutBrassFoundry(hutProps()));

    public static final DeferredHolder<Block, AbstractBlockHut<BlockHutReagentWorks>>
            REAGENT_WORKS_HUT = BLOCKS.register("reagent_works_hut",
                    () -> new BlockHutReagentWorks(hutProps()));

    public static final DeferredHolder<Block, AbstractBlockHut<BlockHutLocomotiveWorks>>
            LOCOMOTIVE_WORKS_HUT = BLOCKS.register("locomotive_works_hut",
                    () -> new BlockHutLocomotiveWorks(hutProps()));

    public static final DeferredHolder<Block, AbstractBlockHut<BlockHutFreightDepot>>
            FREIGHT_DEPOT_HUT = BLOCKS.register("freight_depot_hut",
                    () -> new BlockHutFreightDepot(hutProps()));

    /**
     * Last of the fifteen huts; all of them take hutProps, so a change to that method reaches
     * every hut at once.
     */
    public static final DeferredHolder<Block, AbstractBlockHut<BlockHutStockKeeper>>
            STOCK_KEEPER_HUT = BLOCKS.register("stock_keeper_hut",
                    () -> new BlockHutStockKeeper(hutProps()));

    /**
     * Unlike the huts, the marker takes its properties from BlockLavaSourceMarker.props(), so
     * changes to hutProps don't reach it.
     */
    public static final DeferredHolder<Block, BlockLavaSourceMarker>
            LAVA_SOURCE_MARKER = BLOCKS.register("lava_source_marker",
                    () -> new BlockLavaSourceMarker(BlockLavaSourceMarker.props()));

    /**
     * The one-argument strength sets destroy time and explosion resistance to the same 0.6, so
     * ballast breaks faster than a hut (2.0) and resists explosions less than one (3.0).
     */
    private static BlockBehaviour.Properties ballastProps() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.STONE)
                .strength(0.6F)
                .sound(SoundType.GRAVEL);
    }

    /**
     * Plain Block instances with no custom behaviour; in this code the eight ballast variants
     * differ only in their registry names.
     */
    public static final DeferredHolder<Block, Block> BALLAST =
            BLOCKS.register("ballast", () -> new Block(ballastProps()));
    public static final DeferredHolder<Block, Block> STAINED_BALLAST =
            BLOCKS.register("stained_ballast", () -> new Block(ballastProps()));
    public static final DeferredHolder<Block, Block> GRAVEL_BALLAST =
            BLOCKS.register("gravel_ballast", () -> new Block(ballastProps()));
    public static final DeferredHolder<Block, Block> ROUGH_BALLAST =
            BLOCKS.register("rough_ballast", () -> new Block(ballastProps()));
    public static final DeferredHolder<Block, Block> DUSTY_BALLAST =
            BLOCKS.register("dusty_ballast", () -> new Block(ballastProps()));
    public static final DeferredHolder<Block, Block> DIRTY_BALLAST =
            BLOCKS.register("dirty_ballast", () -> new Block(ballastProps()));
    public static final DeferredHolder<Block, Block> FLECKED_BALLAST =
            BLOCKS.register("flecked_ballast", () -> new Block(ballastProps()));
    public static final DeferredHolder<Block, Block> COARSE_BALLAST =
            BLOCKS.register("coarse_ballast", () -> new Block(ballastProps()));
    /**
     * Topsoil builds its properties inline: dirt map colour and 0.5 for both strength values, but
     * it reuses the gravel sound of the ballast.
     */
    public static final DeferredHolder<Block, Block> TOPSOIL =
            BLOCKS.register("topsoil", () -> new Block(BlockBehaviour.Properties
                    .of()
                    .mapColor(MapColor.DIRT)
                    .strength(0.5F)
                    .sound(SoundType.GRAVEL)));

    /**
     * Holds only static registry fields; never instantiated.
     */
    private ModBlocks() {
    }
}
