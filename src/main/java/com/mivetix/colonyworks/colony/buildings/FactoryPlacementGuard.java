package com.mivetix.colonyworks.colony.buildings;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.buildings.IBuilding;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Caps the placed-Factory count per colony at {@link #MAX_FACTORIES_PER_COLONY}.
 *
 * @see BuildingFactory
 */
public final class FactoryPlacementGuard {

    /** Maximum number of Factory buildings per colony. */
    public static final int MAX_FACTORIES_PER_COLONY = 2;

    private FactoryPlacementGuard() {}

    /**
     * Returns {@code true} if the Factory at {@code pos} can be placed.
     * Outside a colony, or when the colony's world is missing or client-side,
     * placement is allowed. Otherwise a red message is sent to {@code player}
     * when the cap is reached.
     */
    public static boolean canPlace(BlockPos pos, Player player) {
        Level level = player.level();
        IColony colony = IColonyManager.getInstance().getIColony(level, pos);
        // Positions outside any colony are never limited.
        if (colony == null) return true;
        Level colonyWorld = colony.getWorld();
        if (colonyWorld == null || colonyWorld.isClientSide()) return true;

        // Every BuildingFactory known to the colony's server manager counts, whatever its level.
        int buildingCount = 0;
        for (IBuilding b : colony.getServerBuildingManager().getBuildings().values()) {
            if (b instanceof BuildingFactory) buildingCount++;
        }

        // With 0 or 1 Factories counted, placement passes. With 2, it is refused.
        if (buildingCount < MAX_FACTORIES_PER_COLONY) return true;

        // The cap value is passed as the translation's argument.
        player.displayClientMessage(Component.translatable(
                "com.colonyworks.factory.cap",
                MAX_FACTORIES_PER_COLONY).withStyle(ChatFormatting.RED), false);
        return false;
    }
}
