// Stand-in for MineColonies (com.minecolonies.core.colony.buildings.moduleviews.WorkerBuildingModuleView): plain replacement for the stand-in host.
package com.minecolonies.core.colony.buildings.moduleviews;

import com.minecolonies.api.colony.buildings.modules.AbstractBuildingModuleView;
import net.minecraft.network.RegistryFriendlyByteBuf;

import java.util.ArrayList;
import java.util.List;

/** Client view of a worker module: the ids of the assigned citizens. */
public class WorkerBuildingModuleView extends AbstractBuildingModuleView
{
    private final List<Integer> assigned = new ArrayList<>();

    public WorkerBuildingModuleView()
    {
    }

    public List<Integer> getAssignedCitizens()
    {
        return assigned;
    }

    @Override
    public void deserialize(final RegistryFriendlyByteBuf buf)
    {
        assigned.clear();
        final int size = buf.readInt();
        for (int i = 0; i < size; i++)
        {
            assigned.add(buf.readInt());
        }
    }
}
