package com.mivetix.colonyworks.colony.buildings.modules;

import com.mivetix.colonyworks.colony.buildings.BuildingGenerator;
import com.mivetix.colonyworks.colony.buildings.BuildingPowerPlant;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.buildings.modules.AbstractBuildingModule;
import com.minecolonies.api.colony.buildings.modules.IPersistentModule;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;

import org.jetbrains.annotations.NotNull;

/**
 * The Power Plant's generator panel data.
 *
 * <p>Carries the generator count and slot capacity, current SU usage and total SU capacity, and per
 * generator position: a label translation key for its built level, the level itself (0 when
 * unbuilt), and the position's coordinates.</p>
 */
public class PowerPlantGeneratorsModule extends AbstractBuildingModule implements IPersistentModule {

    @Override
    public void serializeToView(@NotNull RegistryFriendlyByteBuf buf) {
        // Any other building still writes five zero ints, so the view parses the same layout with
        // an empty position list.
        BuildingPowerPlant pp = building instanceof BuildingPowerPlant ? (BuildingPowerPlant) building : null;
        if (pp == null) {
            buf.writeInt(0); // built count
            buf.writeInt(0); // max slots
            buf.writeInt(0); // current SU draw
            buf.writeInt(0); // capacity SU
            buf.writeInt(0); // detail count
            return;
        }
        // Header order is built count, max slots, SU usage, SU capacity; the view must read it in
        // this order before the per-position records.
        buf.writeInt(pp.getGeneratorCount());
        buf.writeInt(pp.getMaxGenerators());
        buf.writeInt(pp.getCurrentSuUsage());
        buf.writeInt(pp.getTotalSuCapacity());
        final List<BlockPos> positions = pp.getGeneratorPositions();
        buf.writeInt(positions.size());
        for (BlockPos pos : positions) {
            // A position with no building, or with a non-generator building, is reported as level
            // 0 with the unbuilt label.
            final IBuilding child = pp.getColony().getServerBuildingManager().getBuilding(pos);
            final int level = child instanceof BuildingGenerator gen ? gen.getBuildingLevel() : 0;
            // Each record is a label of at most 128 characters, then level, x, y and z.
            buf.writeUtf(labelKeyForLevel(level), 128);
            buf.writeInt(level);
            buf.writeInt(pos.getX());
            buf.writeInt(pos.getY());
            buf.writeInt(pos.getZ());
        }
    }

    /** Unbuilt below level 1, water wheel at level 1, steam engine above. */
    private static String labelKeyForLevel(int level) {
        // Levels 0 or below show as unbuilt, level 1 as a water wheel, and 2 or higher as a steam
        // engine.
        if (level < 1) {
            return "com.colonyworks.gui.powerplant.generator.unbuilt";
        }
        if (level == 1) {
            return BuildingGenerator.GeneratorType.WATER_WHEEL.getTranslationKey();
        }
        return BuildingGenerator.GeneratorType.STEAM_ENGINE.getTranslationKey();
    }

    @Override
    public void deserializeNBT(@NotNull HolderLookup.Provider provider, @NotNull CompoundTag compound) { }

    @Override
    public void serializeNBT(@NotNull HolderLookup.Provider provider, @NotNull CompoundTag compound) { }
}
