/*
 * Keeps one piece of state beyond the stock-serving base: whether the default minimum-stock
 * entries have been added. The flag is saved and loaded with the parent's NBT. Because of that, a
 * reload doesn't reset it, and each later onUpgradeComplete call reaches seedMinimumStock only to
 * return at once.
 */
package com.mivetix.colonyworks.colony.buildings;

import com.mivetix.colonyworks.colony.api.IItemSupplierBuilding;
import com.ldtteam.structurize.blueprints.v1.Blueprint;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.core.colony.buildings.modules.MinimumStockModule;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.NotNull;

/**
 * Reagent Works hut — a wonder building that seeds its minimum stock once,
 * after its first completed upgrade.
 */
public class BuildingReagentWorks extends AbstractStockServeBuilding
        implements IItemSupplierBuilding, IWonderBuilding {

    /**
     * Namespaced key under which the seeded flag is stored in the building's NBT.
     */
    private static final String TAG_MIN_STOCK_SEEDED = "colonyworks:minStockSeeded";

    /**
     * Stays false until all four entries are added; a missing module leaves it false, so the next
     * completed upgrade tries again.
     */
    private boolean minStockSeeded = false;

    public BuildingReagentWorks(IColony colony, BlockPos pos) {
        super(colony, pos);
    }

    /**
     * Adds the default minimum-stock entries once; the flag is persisted so
     * later upgrades don't add them again.
     */
    private void seedMinimumStock() {
        if (minStockSeeded) return;
        MinimumStockModule module = getFirstModuleOccurance(MinimumStockModule.class);
        // Returning here, before the flag is set, keeps seeding pending instead of marking it done
        // with no entries.
        if (module == null) return;
        module.addMinimumStock(new ItemStack(Items.COBBLESTONE), 9);
        module.addMinimumStock(new ItemStack(Items.BLAZE_ROD), 1);
        module.addMinimumStock(new ItemStack(Items.SPIDER_EYE), 1);
        module.addMinimumStock(new ItemStack(Items.GOLD_NUGGET), 1);
        // Set only after all four adds and before markDirty, so the state flagged for saving holds
        // both the entries and the flag.
        minStockSeeded = true;
        this.markDirty();
    }

    @Override
    public CompoundTag serializeNBT(@NotNull HolderLookup.Provider provider) {
        CompoundTag tag = super.serializeNBT(provider);
        tag.putBoolean(TAG_MIN_STOCK_SEEDED, minStockSeeded);
        return tag;
    }

    @Override
    public void deserializeNBT(@NotNull HolderLookup.Provider provider, CompoundTag tag) {
        super.deserializeNBT(provider, tag);
        // A tag lacking this key reads as false, so such a building seeds again on its next
        // completed upgrade.
        this.minStockSeeded = tag.getBoolean(TAG_MIN_STOCK_SEEDED);
    }

    @Override
    public @NotNull WonderType wonderType() {
        return WonderType.REAGENT_WORKS;
    }

    @Override
    @NotNull
    public String getSchematicName() {
        return "reagent_works_hut";
    }

    @Override
    public String getBuildingDisplayName() {
        return "Reagent Works";
    }

    @Override
    public int getMaxBuildingLevel() {
        return 1;
    }

    @Override
    public void onUpgradeComplete(Blueprint blueprint, int newLevel) {
        super.onUpgradeComplete(blueprint, newLevel);
        seedMinimumStock();
    }
}
