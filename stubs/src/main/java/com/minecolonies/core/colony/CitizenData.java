// Stand-in for MineColonies (com.minecolonies.core.colony.CitizenData): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.core.colony;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.jobs.IJob;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.minecolonies.core.colony.interactionhandling.ServerCitizenInteraction;
import com.minecolonies.core.colony.jobs.AbstractJob;
import com.minecolonies.core.entity.citizen.citizenhandlers.CitizenHappinessHandler;
import com.minecolonies.core.entity.citizen.citizenhandlers.CitizenSkillHandler;
import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A citizen's data: colony, job (with its running AI), work and home buildings, happiness and skills, the
 * entity when one exists, and the interactions (chat inquiries) waiting for the player.
 */
public class CitizenData implements ICitizenData
{
    private final int id;
    private final IColony colony;
    private final CitizenHappinessHandler happinessHandler = new CitizenHappinessHandler();
    private final CitizenSkillHandler skillHandler = new CitizenSkillHandler();
    private final Map<Component, ServerCitizenInteraction> interactions = new LinkedHashMap<>();
    private String name;
    private IJob<?> job;
    private IBuilding workBuilding;
    private IBuilding homeBuilding;
    private AbstractEntityCitizen entity;
    private double saturation = 20.0D;

    public CitizenData(final int id, final IColony colony)
    {
        this.id = id;
        this.colony = colony;
        this.name = "Citizen " + id;
    }

    @Override
    public int getId()
    {
        return id;
    }

    @Override
    public IColony getColony()
    {
        return colony;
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
    public double getSaturation()
    {
        return saturation;
    }

    public void setSaturation(final double saturation)
    {
        this.saturation = saturation;
    }

    @Override
    public IJob<?> getJob()
    {
        return job;
    }

    /** Sets the job and starts its AI. */
    public void setJob(final IJob<?> job)
    {
        this.job = job;
        if (job instanceof AbstractJob<?, ?> abstractJob)
        {
            abstractJob.createAI();
        }
    }

    @Override
    public IBuilding getWorkBuilding()
    {
        return workBuilding;
    }

    public void setWorkBuilding(final IBuilding workBuilding)
    {
        this.workBuilding = workBuilding;
    }

    @Override
    public IBuilding getHomeBuilding()
    {
        return homeBuilding;
    }

    public void setHomeBuilding(final IBuilding homeBuilding)
    {
        this.homeBuilding = homeBuilding;
    }

    @Override
    public CitizenHappinessHandler getCitizenHappinessHandler()
    {
        return happinessHandler;
    }

    @Override
    public CitizenSkillHandler getCitizenSkillHandler()
    {
        return skillHandler;
    }

    /** The citizen's entity, or null while it has none. */
    public AbstractEntityCitizen getEntity()
    {
        return entity;
    }

    /** Links the entity to this data (its colony and job handlers read from here) and restarts the AI. */
    public void setEntity(final AbstractEntityCitizen entity)
    {
        this.entity = entity;
        if (entity != null)
        {
            entity.setCitizenData(this);
            entity.setCitizenColonyHandler(this::getWorkBuilding);
            entity.setCitizenJobHandler(this::getJob);
        }
        if (job instanceof AbstractJob<?, ?> abstractJob)
        {
            abstractJob.createAI();
        }
    }

    /** Adds an interaction (one per inquiry text). */
    public void triggerInteraction(final ServerCitizenInteraction interaction)
    {
        interactions.putIfAbsent(interaction.getInquiry(), interaction);
    }

    /** The open interactions; those whose validator no longer holds are dropped first. */
    public List<ServerCitizenInteraction> getInteractions()
    {
        interactions.values().removeIf(i -> !i.isValid(this));
        return new ArrayList<>(interactions.values());
    }

    /** One citizen tick: runs the job's AI while the citizen has an entity. */
    public void tick()
    {
        if (entity != null && job instanceof AbstractJob<?, ?> abstractJob && abstractJob.getWorkerAI() != null)
        {
            abstractJob.getWorkerAI().tick();
        }
    }
}
