// Stand-in for BlockUI (com.ldtteam.blockui.PaneBuilders): plain replacement for the stand-in host (no rendering); only what the mod calls.
package com.ldtteam.blockui;

import com.ldtteam.blockui.controls.AbstractTextBuilder;

public final class PaneBuilders {
    private PaneBuilders() {
    }

    public static AbstractTextBuilder.TooltipBuilder tooltipBuilder() {
        return new AbstractTextBuilder.TooltipBuilder();
    }
}
