// Stand-in for MineColonies (com.minecolonies.core.colony.buildings.AbstractSchematicProvider): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.core.colony.buildings;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.ISchematicProvider;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Tuple;
import org.jetbrains.annotations.NotNull;

/** What a building is made from: position, level, blueprint path, corners and registry entry. */
public abstract class AbstractSchematicProvider implements ISchematicProvider
{
    private final IColony colony;
    private final BlockPos location;
    private int buildingLevel;
    private String blueprintPath = "";
    private Tuple<BlockPos, BlockPos> corners;
    private BuildingEntry buildingType;
    private boolean dirty;

    public AbstractSchematicProvider(final IColony colony, final BlockPos pos)
    {
        this.colony = colony;
        this.location = pos;
        this.corners = new Tuple<>(pos, pos);
    }

    /** The schematic (hut) name, e.g. "workshop_hut". */
    @NotNull
    public abstract String getSchematicName();

    public IColony getColony()
    {
        return colony;
    }

    public BlockPos getPosition()
    {
        return location;
    }

    /** A building is identified by its position. */
    public BlockPos getID()
    {
        return location;
    }

    public int getBuildingLevel()
    {
        return buildingLevel;
    }

    public void setBuildingLevel(final int level)
    {
        this.buildingLevel = level;
        markDirty();
    }

    public int getMaxBuildingLevel()
    {
        return 5;
    }

    public String getBlueprintPath()
    {
        return blueprintPath;
    }

    public void setBlueprintPath(final String blueprintPath)
    {
        this.blueprintPath = blueprintPath == null ? "" : blueprintPath;
        markDirty();
    }

    public Tuple<BlockPos, BlockPos> getCorners()
    {
        return corners;
    }

    public void setCorners(final BlockPos corner1, final BlockPos corner2)
    {
        this.corners = new Tuple<>(corner1, corner2);
        markDirty();
    }

    public BuildingEntry getBuildingType()
    {
        return buildingType;
    }

    public void setBuildingType(final BuildingEntry buildingType)
    {
        this.buildingType = buildingType;
    }

    public void markDirty()
    {
        dirty = true;
    }

    public boolean checkDirty()
    {
        return dirty;
    }

    public void clearDirty()
    {
        dirty = false;
    }
}
