// Stand-in for MineColonies (com.minecolonies.api.colony.buildings.modules.IBuildingModuleView): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.buildings.modules;

import com.ldtteam.blockui.views.BOWindow;
import com.minecolonies.api.colony.buildings.views.IBuildingView;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Client-side view of a building module. */
public interface IBuildingModuleView
{
    IBuildingView getBuildingView();

    IBuildingModuleView setBuildingView(IBuildingView buildingView);

    /** Reads what the server module wrote in serializeToView. */
    void deserialize(RegistryFriendlyByteBuf buf);

    /** The window of this module's tab (client only). */
    BOWindow getWindow();

    /** The tab's description. */
    Component getDesc();

    /** Whether the module's tab is shown. */
    boolean isPageVisible();

    /** The tab's icon. */
    ResourceLocation getIconResourceLocation();
}
