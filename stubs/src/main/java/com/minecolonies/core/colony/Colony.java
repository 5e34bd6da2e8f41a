// Stand-in for MineColonies (com.minecolonies.core.colony.Colony): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.core.colony;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.permissions.IPermissions;
import com.minecolonies.api.colony.permissions.Permissions;
import com.minecolonies.api.colony.requestsystem.manager.IRequestManager;
import com.minecolonies.api.colony.requestsystem.request.RequestState;
import com.minecolonies.api.colony.requestsystem.requester.IRequester;
import com.minecolonies.api.research.IResearchManager;
import com.minecolonies.core.colony.managers.BuildingManager;
import com.minecolonies.core.colony.managers.CitizenManager;
import com.minecolonies.core.colony.requestsystem.management.manager.StandardRequestManager;
import com.minecolonies.core.research.ResearchManager;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * A colony: id, name, world and center, owner permissions, its buildings, citizens, request manager and
 * research. {@link #onServerTick()} ticks the citizens' AIs; {@link #onColonyTick()} (every second) ticks the
 * buildings and then the request system.
 */
public class Colony implements IColony
{
    private final int id;
    private final Level world;
    private final ResourceKey<Level> dimension;
    private final BlockPos center;
    private final Permissions permissions = new Permissions();
    private final BuildingManager buildingManager = new BuildingManager(this);
    private final CitizenManager citizenManager = new CitizenManager(this);
    private final ResearchManager researchManager = new ResearchManager();
    private final IRequestManager requestManager;
    private String name;
    private String structurePack;

    public Colony(final int id, final Level world, final BlockPos center, final String name, final String structurePack)
    {
        this.id = id;
        this.world = world;
        this.dimension = world.dimension();
        this.center = center;
        this.name = name;
        this.structurePack = structurePack;
        this.requestManager = new StandardRequestManager(this);
    }

    @Override
    public int getID()
    {
        return id;
    }

    @Override
    public String getName()
    {
        return name;
    }

    public void setName(final String name)
    {
        this.name = name;
    }

    @Override
    public BlockPos getCenter()
    {
        return center;
    }

    @Override
    public ResourceKey<Level> getDimension()
    {
        return dimension;
    }

    @Override
    public Level getWorld()
    {
        return world;
    }

    public String getStructurePack()
    {
        return structurePack;
    }

    public void setStructurePack(final String structurePack)
    {
        this.structurePack = structurePack;
    }

    @Override
    public IPermissions getPermissions()
    {
        return permissions;
    }

    @Override
    public CitizenManager getCitizenManager()
    {
        return citizenManager;
    }

    @Override
    public BuildingManager getServerBuildingManager()
    {
        return buildingManager;
    }

    @Override
    public IRequestManager getRequestManager()
    {
        return requestManager;
    }

    @Override
    public IRequester getRequesterBuildingForPosition(final BlockPos pos)
    {
        return buildingManager.getBuilding(pos);
    }

    @Override
    public IResearchManager getResearchManager()
    {
        return researchManager;
    }

    /** Server ticks between two colony ticks. */
    private static final int COLONY_TICK_INTERVAL = 20;

    private long serverTicks;

    /** Called every server tick: the citizens' AIs tick, and every second the colony ticks. */
    public void onServerTick()
    {
        serverTicks++;
        citizenManager.tick();
        if (serverTicks % COLONY_TICK_INTERVAL == 0)
        {
            onColonyTick();
        }
    }

    /** One colony tick: the buildings, then the request system, which offers requests nobody took so far again. */
    public void onColonyTick()
    {
        for (final IBuilding building : buildingManager.getBuildings().values().toArray(new IBuilding[0]))
        {
            if (building instanceof com.minecolonies.core.colony.buildings.AbstractBuilding b)
            {
                b.onColonyTick(this);
            }
        }
        requestManager.onColonyUpdate(request -> request.getState() == RequestState.REPORTED);
    }
}
