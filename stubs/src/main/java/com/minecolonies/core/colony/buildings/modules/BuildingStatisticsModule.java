// Stand-in for MineColonies (core building statistics module): plain replacement for the stand-in host.
package com.minecolonies.core.colony.buildings.modules;

import com.minecolonies.api.colony.buildings.modules.AbstractBuildingModule;

import java.util.LinkedHashMap;
import java.util.Map;

/** Counts events of the building (items crafted, deliveries...) by id. */
public class BuildingStatisticsModule extends AbstractBuildingModule
{
    private final Map<String, Integer> stats = new LinkedHashMap<>();

    public void increment(final String id)
    {
        stats.merge(id, 1, Integer::sum);
    }

    public Map<String, Integer> getStats()
    {
        return stats;
    }
}
