// Stand-in for MineColonies (com.minecolonies.core.colony.buildings.modules.CraftingWorkerBuildingModule): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.core.colony.buildings.modules;

import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.jobs.registry.JobEntry;
import com.minecolonies.api.entity.citizen.Skill;

import java.util.function.Function;

/** Worker module of a crafter: a second skill pair is used for crafting. */
public class CraftingWorkerBuildingModule extends WorkerBuildingModule
{
    private final Skill craftingPrimary;
    private final Skill craftingSecondary;

    public CraftingWorkerBuildingModule(final JobEntry jobEntry, final Skill primary, final Skill secondary,
        final boolean canWorkingDuringRain, final Function<IBuilding, Integer> sizeLimit,
        final Skill craftingPrimary, final Skill craftingSecondary)
    {
        super(jobEntry, primary, secondary, canWorkingDuringRain, sizeLimit);
        this.craftingPrimary = craftingPrimary;
        this.craftingSecondary = craftingSecondary;
    }

    public Skill getCraftSpeedSkill()
    {
        return craftingPrimary;
    }

    public Skill getRecipeImprovementSkill()
    {
        return craftingSecondary;
    }
}
