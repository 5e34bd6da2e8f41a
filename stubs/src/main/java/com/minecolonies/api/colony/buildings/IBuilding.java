// Stand-in for MineColonies (com.minecolonies.api.colony.buildings.IBuilding): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.buildings;

import com.google.common.reflect.TypeToken;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.modules.IBuildingModule;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;
import com.minecolonies.api.colony.modules.IModuleContainer;
import com.minecolonies.api.colony.requestsystem.requestable.IRequestable;
import com.minecolonies.api.colony.requestsystem.requester.IRequester;
import com.minecolonies.api.colony.requestsystem.token.IToken;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;

/** A building of a colony (server side). */
public interface IBuilding extends ISchematicProvider, IModuleContainer<IBuildingModule>, IRequester
{
    IColony getColony();

    BuildingEntry getBuildingType();

    void setBuildingType(BuildingEntry buildingType);

    String getBuildingDisplayName();

    /** Every citizen assigned to the building's modules. */
    Set<ICitizenData> getAllAssignedCitizen();

    /** Creates a request of this building for {@code requested}; returns its token. */
    <R extends IRequestable> IToken<?> createRequest(R requested, boolean async);

    /** This building's open requests grouped by requestable type. */
    Map<TypeToken<?>, Collection<IToken<?>>> getOpenRequestsByRequestableType();

    /** Positions of the building's storage containers (racks etc.), without the hut itself. */
    List<BlockPos> getContainers();

    /** Whether {@code pos} lies inside the building's corners. */
    boolean isInBuilding(BlockPos pos);

    /** Removes the building from its colony. */
    void destroy();

    void markDirty();
}
