package com.mivetix.colonyworks.colony.buildings.views;

import com.mivetix.colonyworks.client.gui.BuildingModuleMainWindow;
import com.mivetix.colonyworks.colony.buildings.BuildingModule;
import com.mivetix.colonyworks.colony.buildings.moduleviews.RecipeConfigModuleView;
import com.ldtteam.blockui.views.BOWindow;
import com.minecolonies.api.colony.IColonyView;
import com.minecolonies.core.colony.buildings.views.AbstractBuildingView;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.NotNull;

/**
 * Client-side view for the Module building. Opens a full BlockUI window —
 * {@link BuildingModuleMainWindow}.
 */
public class BuildingModuleView extends AbstractBuildingView {

    public BuildingModuleView(final IColonyView c, final BlockPos l) {
        super(c, l);
    }

    @NotNull
    @Override
    public BOWindow getWindow() {
        return new BuildingModuleMainWindow(this);
    }

    /**
     * Names a Module by its machine type when it has no custom name: returns the
     * translation key for the type reported by its {@link RecipeConfigModuleView}.
     * A custom name still wins.
     */
    @Override
    public String getBuildingDisplayName() {
        // A non-empty custom name goes straight to the default display name, so the type key below
        // is used only for unnamed Modules.
        if (!getCustomName().isEmpty()) {
            return super.getBuildingDisplayName();
        }
        // A null view means no recipe config module view is attached, and the default name is used.
        RecipeConfigModuleView cfg = getModuleViewByType(RecipeConfigModuleView.class);
        BuildingModule.ModuleType type =
            cfg == null ? null : cfg.getModuleType();
        // Without a known type, fall back to the default display name.
        return type != null
            ? "com.colonyworks.module." + type.getId()
            : super.getBuildingDisplayName();
    }

}
