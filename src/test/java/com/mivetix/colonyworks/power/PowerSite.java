package com.mivetix.colonyworks.power;

import com.mivetix.colonyworks.InHost;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.core.colony.CitizenData;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.minecolonies.core.colony.buildings.modules.WorkerBuildingModule;
import com.minecolonies.core.colony.managers.CitizenManager;
import com.minecolonies.core.entity.citizen.EntityCitizen;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;

/** Test-side setup for the power area (band 4): a colony of its own, a hut placed in it, a worker hired. */
public final class PowerSite {

    private PowerSite() {
    }

    public static ServerLevel level() {
        return InHost.host().server().overworld();
    }

    /** The colony claiming {@code center}, founded there if none does yet. */
    static IColony colony(final BlockPos center) {
        final ServerLevel level = level();
        final IColonyManager manager = IColonyManager.getInstance();
        final IColony found = manager.getColonyByPosFromWorld(level, center);
        return found != null ? found : manager.createColony(level, center, null, "power " + center.getX(), "ColonyWorks");
    }

    /** Places {@code hut} at {@code pos} (as a player does) and returns the building the colony made for it. */
    @SuppressWarnings("unchecked")
    static <B extends AbstractBuilding> B hut(final IColony colony, final Block hut, final BlockPos pos) {
        level().setBlock(pos, hut.defaultBlockState(), 3);
        return (B) colony.getServerBuildingManager().getBuilding(pos);
    }

    /** A new citizen with an entity beside the hut, assigned to the hut's worker module. */
    public static CitizenData hire(final AbstractBuilding building) {
        final CitizenData citizen = ((CitizenManager) building.getColony().getCitizenManager()).createAndRegisterCivilianData();
        final EntityCitizen entity = new EntityCitizen(new EntityType<>("citizen"), level());
        final BlockPos at = building.getPosition();
        entity.setPos(at.getX() + 0.5, at.getY() + 1, at.getZ() + 0.5);
        level().addFreshEntity(entity);
        citizen.setEntity(entity);
        building.getFirstModuleOccurance(WorkerBuildingModule.class).assignCitizen(citizen);
        return citizen;
    }
}
