// Stand-in for MineColonies (com.minecolonies.api.tileentities.MinecoloniesTileEntities): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.tileentities;

import com.minecolonies.core.tileentities.TileEntityColonyBuilding;

import java.util.HashSet;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The host's block entity types (its register must be put on the mod bus by whoever starts the host). */
public final class MinecoloniesTileEntities
{
    public static final DeferredRegister<BlockEntityType<?>> TILE_ENTITIES =
        DeferredRegister.create(ResourceLocation.fromNamespaceAndPath("minecraft", "block_entity_type"), "minecolonies");

    /** The hut block entity type; huts join its valid blocks through BlockEntityTypeAddBlocksEvent. */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<?>> BUILDING =
        TILE_ENTITIES.register("colonybuilding", () -> new BlockEntityType<>(TileEntityColonyBuilding::new, new HashSet<>()));

    /** The rack block entity type. */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<?>> RACK =
        TILE_ENTITIES.register("rack", () -> new BlockEntityType<>(com.minecolonies.core.tileentities.TileEntityRack::new, new HashSet<>()));

    private MinecoloniesTileEntities()
    {
    }
}
