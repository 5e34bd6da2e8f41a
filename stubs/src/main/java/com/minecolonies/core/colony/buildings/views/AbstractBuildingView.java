// Stand-in for MineColonies (com.minecolonies.core.colony.buildings.views.AbstractBuildingView): plain replacement for the stand-in host.
package com.minecolonies.core.colony.buildings.views;

import com.ldtteam.blockui.views.BOWindow;
import com.minecolonies.api.colony.IColonyView;
import com.minecolonies.api.colony.buildings.modules.IBuildingModuleView;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;
import com.minecolonies.api.colony.buildings.views.IBuildingView;
import com.minecolonies.core.client.gui.WindowHutMinPlaceholder;
import net.minecraft.core.BlockPos;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/** Client view of a building: level, type, custom name and module views. */
public abstract class AbstractBuildingView implements IBuildingView
{
    private final IColonyView colony;
    private final BlockPos location;
    private final List<IBuildingModuleView> moduleViews = new ArrayList<>();
    private BuildingEntry buildingType;
    private int buildingLevel;
    private int buildingMaxLevel = 5;
    private String customName = "";

    protected AbstractBuildingView(final IColonyView colony, @NotNull final BlockPos location)
    {
        this.colony = colony;
        this.location = location;
    }

    @Override
    public IColonyView getColony()
    {
        return colony;
    }

    @Override
    public BlockPos getPosition()
    {
        return location;
    }

    @Override
    public int getBuildingLevel()
    {
        return buildingLevel;
    }

    public void setBuildingLevel(final int buildingLevel)
    {
        this.buildingLevel = buildingLevel;
    }

    public int getBuildingMaxLevel()
    {
        return buildingMaxLevel;
    }

    public void setBuildingMaxLevel(final int buildingMaxLevel)
    {
        this.buildingMaxLevel = buildingMaxLevel;
    }

    @Override
    public BuildingEntry getBuildingType()
    {
        return buildingType;
    }

    public void setBuildingType(final BuildingEntry buildingType)
    {
        this.buildingType = buildingType;
    }

    @Override
    public String getBuildingDisplayName()
    {
        return buildingType == null ? "" : buildingType.getTranslationKey();
    }

    public String getCustomName()
    {
        return customName;
    }

    public void setCustomName(final String customName)
    {
        this.customName = customName == null ? "" : customName;
    }

    public void registerModuleView(final IBuildingModuleView view)
    {
        view.setBuildingView(this);
        moduleViews.add(view);
    }

    public List<IBuildingModuleView> getAllModuleViews()
    {
        return moduleViews;
    }

    /** The first module view of the given type, or null. */
    public <M extends IBuildingModuleView> M getModuleViewByType(final Class<M> clazz)
    {
        for (final IBuildingModuleView view : moduleViews)
        {
            if (clazz.isInstance(view))
            {
                return clazz.cast(view);
            }
        }
        return null;
    }

    /** The window of this building. */
    @NotNull
    public BOWindow getWindow()
    {
        return new WindowHutMinPlaceholder<>(this);
    }

    /**
     * This stub ignores the argument and always opens the hut window; in MineColonies a true
     * argument makes the client ask the server to open the building's inventory instead of the
     * window.
     */
    public void openGui(final boolean shouldOpenInv)
    {
        getWindow().open();
    }
}
