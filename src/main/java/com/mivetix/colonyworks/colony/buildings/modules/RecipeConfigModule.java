/*
 * Builds the payload for a module building's recipe configuration panel and stores nothing in NBT.
 * serializeToView writes, in a fixed order, the module type id, then the count of assigned recipes
 * followed by each recipe's id and output item id, then a flag and, only when set, the parent
 * factory position. The client must read the fields in this same order. When the host is not a
 * BuildingModule, it sends an empty id, zero recipes and no parent.
 */
package com.mivetix.colonyworks.colony.buildings.modules;

import com.mivetix.colonyworks.colony.buildings.BuildingModule;
import com.minecolonies.api.colony.buildings.modules.AbstractBuildingModule;
import com.minecolonies.api.colony.buildings.modules.IPersistentModule;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.NotNull;

/**
 * Recipe Configuration panel data for module buildings. Server side serializes the module type id,
 * the module's assigned recipes (recipe id and output item id) and, if attached, the parent
 * factory's position.
 */
public class RecipeConfigModule extends AbstractBuildingModule implements IPersistentModule {

    @Override
    public void serializeToView(@NotNull RegistryFriendlyByteBuf buf) {
        BuildingModule module = building instanceof BuildingModule ? (BuildingModule) building : null;
        // An empty string stands for a missing module type; writeUtf rejects strings over its
        // length limit, so ids must fit in 64 characters.
        buf.writeUtf(module == null || module.getModuleType() == null ? "" : module.getModuleType().getId(), 64);
        final List<BuildingModule.Assigned> assigned = module == null ? List.of() : module.getAssignedRecipes();
        buf.writeInt(assigned.size());
        for (BuildingModule.Assigned a : assigned) {
            buf.writeUtf(a.recipe().toString(), 256);
            // A null output is sent as air, so each recipe still writes exactly two strings and
            // stays in step with the count.
            final Item output = a.output() == null ? Items.AIR : a.output();
            buf.writeUtf(BuiltInRegistries.ITEM.getKey(output).toString(), 256);
        }
        // Parent factory position, null until attached.
        BlockPos parent = module == null ? null : module.getParentFactory();
        // The flag comes first because writeBlockPos has no null form; the reader checks it before
        // reading a position.
        buf.writeBoolean(parent != null);
        if (parent != null) buf.writeBlockPos(parent);
    }

    /**
     * Both NBT methods are empty because every value is read from the host building when the view
     * is serialized.
     */
    @Override
    public void deserializeNBT(@NotNull HolderLookup.Provider provider, @NotNull CompoundTag compound) { }

    @Override
    public void serializeNBT(@NotNull HolderLookup.Provider provider, @NotNull CompoundTag compound) { }
}
