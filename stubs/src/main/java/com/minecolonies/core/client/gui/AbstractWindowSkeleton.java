// Stand-in for MineColonies (com.minecolonies.core.client.gui.AbstractWindowSkeleton): plain replacement for the stand-in host (no rendering).
package com.minecolonies.core.client.gui;

import com.ldtteam.blockui.views.BOWindow;
import net.minecraft.resources.ResourceLocation;

/** Base of the colony windows: a BlockUI window read from its layout (button handlers live in BOWindow). */
public abstract class AbstractWindowSkeleton extends BOWindow
{
    /** A window built from the layout XML on the classpath. */
    public AbstractWindowSkeleton(final ResourceLocation resource)
    {
        super(resource);
    }

    /** A window whose panes the subclass adds itself (stand-in windows without a layout file). */
    protected AbstractWindowSkeleton()
    {
        super();
    }
}
