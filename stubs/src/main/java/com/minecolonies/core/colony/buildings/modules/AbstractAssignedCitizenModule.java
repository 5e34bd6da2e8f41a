// Stand-in for MineColonies (com.minecolonies.core.colony.buildings.modules.AbstractAssignedCitizenModule): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.core.colony.buildings.modules;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.buildings.modules.AbstractBuildingModule;
import net.minecraft.network.RegistryFriendlyByteBuf;

import java.util.ArrayList;
import java.util.List;

/** Module that citizens are assigned to (workers, residents). */
public abstract class AbstractAssignedCitizenModule extends AbstractBuildingModule
{
    private final List<ICitizenData> assignedCitizen = new ArrayList<>();

    public List<ICitizenData> getAssignedCitizen()
    {
        return assignedCitizen;
    }

    /** How many citizens the module takes at the building's current level. */
    public abstract int getModuleMax();

    public boolean isFull()
    {
        return assignedCitizen.size() >= getModuleMax();
    }

    public boolean hasAssignedCitizen(final ICitizenData citizen)
    {
        return assignedCitizen.contains(citizen);
    }

    /** Assigns a citizen if there is room; true when assigned. */
    public boolean assignCitizen(final ICitizenData citizen)
    {
        if (citizen == null || assignedCitizen.contains(citizen) || isFull())
        {
            return false;
        }
        assignedCitizen.add(citizen);
        onAssignment(citizen);
        markDirty();
        return true;
    }

    public boolean removeCitizen(final ICitizenData citizen)
    {
        if (!assignedCitizen.remove(citizen))
        {
            return false;
        }
        onRemoval(citizen);
        markDirty();
        return true;
    }

    /** Sends the assigned citizens' ids to the client view. */
    @Override
    public void serializeToView(final RegistryFriendlyByteBuf buf)
    {
        buf.writeInt(assignedCitizen.size());
        for (final ICitizenData citizen : assignedCitizen)
        {
            buf.writeInt(citizen.getId());
        }
    }

    protected void onAssignment(final ICitizenData citizen)
    {
    }

    protected void onRemoval(final ICitizenData citizen)
    {
    }
}
