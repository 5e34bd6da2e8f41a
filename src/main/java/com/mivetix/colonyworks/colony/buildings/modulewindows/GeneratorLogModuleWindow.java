/*
 * Fills a read-only generator log window from a GeneratorLogModuleView each time it opens. It
 * writes uptime, delivered fuel and time since the last feed into three labels, and skips any
 * label whose pane is absent from the layout.
 */
package com.mivetix.colonyworks.colony.buildings.modulewindows;

import com.mivetix.colonyworks.colony.buildings.moduleviews.GeneratorLogModuleView;
import com.ldtteam.blockui.controls.Text;
import com.minecolonies.core.client.gui.AbstractModuleWindow;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Read-only monitoring panel for a generator: uptime %, fuel delivered, last-fed age. */
public class GeneratorLogModuleWindow extends AbstractModuleWindow<GeneratorLogModuleView>
{
    private static final ResourceLocation RESOURCE =
        ResourceLocation.fromNamespaceAndPath("colonyworks", "gui/layouthuts/layoutgeneratorlog.xml");

    private static final String LABEL_UPTIME  = "uptime";
    private static final String LABEL_FUEL    = "fuel";
    private static final String LABEL_LASTFED = "lastfed";

    /**
     * Converts the view's tick count into whole seconds for the last-fed label.
     */
    private static final long TICKS_PER_SECOND = 20;

    public GeneratorLogModuleWindow(final GeneratorLogModuleView moduleView)
    {
        super(moduleView, RESOURCE);
    }

    @Override
    public void onOpened()
    {
        super.onOpened();

        final Text uptime = findPaneOfTypeByID(LABEL_UPTIME, Text.class);
        if (uptime != null)
        {
            // With no samples there is no uptime figure to show, so the shared "none" text
            // replaces the percentage.
            final Component value = moduleView.getSampleCount() > 0
                ? Component.literal(moduleView.getUptimePercent() + "%")
                : Component.translatable("com.colonyworks.gui.generatorlog.none");
            uptime.setText(Component.translatable("com.colonyworks.gui.generatorlog.uptime", value));
        }

        final Text fuel = findPaneOfTypeByID(LABEL_FUEL, Text.class);
        if (fuel != null)
        {
            fuel.setText(Component.translatable("com.colonyworks.gui.generatorlog.fuel", moduleView.getFuelDelivered()));
        }

        final Text lastFed = findPaneOfTypeByID(LABEL_LASTFED, Text.class);
        if (lastFed != null)
        {
            // Integer division truncates, so 250 ticks gives 12 seconds and anything under 20
            // ticks shows as 0. The -1 value is tested before dividing, so it is never shown as
            // seconds.
            final long ticks = moduleView.getTicksSinceLastFed();
            // -1 means the generator has never been fed
            final Component value = ticks == -1L
                ? Component.translatable("com.colonyworks.gui.generatorlog.none")
                : Component.translatable("com.colonyworks.gui.generatorlog.ago", ticks / TICKS_PER_SECOND);
            lastFed.setText(Component.translatable("com.colonyworks.gui.generatorlog.lastfed", value));
        }
    }
}
