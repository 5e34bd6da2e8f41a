// Stand-in for MineColonies (core citizen manager behind ICitizenManager): plain replacement for the stand-in host.
package com.minecolonies.core.colony.managers;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.managers.interfaces.ICitizenManager;
import com.minecolonies.core.colony.CitizenData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The citizens of a colony by id. */
public class CitizenManager implements ICitizenManager
{
    private final IColony colony;
    private final Map<Integer, CitizenData> citizens = new LinkedHashMap<>();
    private int nextId = 1;

    public CitizenManager(final IColony colony)
    {
        this.colony = colony;
    }

    /** Creates a new citizen of the colony. */
    public CitizenData createAndRegisterCivilianData()
    {
        final CitizenData data = new CitizenData(nextId++, colony);
        citizens.put(data.getId(), data);
        return data;
    }

    public CitizenData getCivilian(final int id)
    {
        return citizens.get(id);
    }

    public void removeCivilian(final int id)
    {
        citizens.remove(id);
    }

    @Override
    public List<ICitizenData> getCitizens()
    {
        return new ArrayList<>(citizens.values());
    }

    /** Ticks every citizen (its job's AI). */
    public void tick()
    {
        for (final CitizenData data : new ArrayList<>(citizens.values()))
        {
            data.tick();
        }
    }
}
