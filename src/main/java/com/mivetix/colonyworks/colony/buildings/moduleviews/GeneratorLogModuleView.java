/*
 * Holds a client copy of a generator's log: uptime percentage, sample count, total fuel delivered
 * and ticks since the last feed. These are read from a server buffer and shown by
 * GeneratorLogModuleWindow, which receives this instance and reads the four values through the
 * getters. Before the first deserialize the counters are zero and ticksSinceLastFed is NEVER_FED.
 */
package com.mivetix.colonyworks.colony.buildings.moduleviews;

import com.mivetix.colonyworks.colony.buildings.modulewindows.GeneratorLogModuleWindow;
import com.ldtteam.blockui.views.BOWindow;
import com.minecolonies.api.colony.buildings.modules.AbstractBuildingModuleView;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Client-side snapshot of a Generator Log — uptime percentage and
 * fueling history.
 */
public class GeneratorLogModuleView extends AbstractBuildingModuleView
{
    /** Sentinel value for {@link #ticksSinceLastFed}: generator has never been fed yet. */
    public static final long NEVER_FED = -1L;

    private int uptimePercent = 0;
    private int sampleCount = 0;
    private long fuelDelivered = 0L;
    private long ticksSinceLastFed = NEVER_FED;

    @Override
    public void deserialize(@NotNull final RegistryFriendlyByteBuf buf)
    {
        // Read order must match the server's write order: two 4-byte ints, then two 8-byte longs,
        // 24 bytes in all. Any other layout shifts every later field onto the wrong bytes.
        this.uptimePercent = buf.readInt();
        this.sampleCount = buf.readInt();
        this.fuelDelivered = buf.readLong();
        this.ticksSinceLastFed = buf.readLong();
    }

    public int getUptimePercent() { return uptimePercent; }
    public int getSampleCount() { return sampleCount; }
    public long getFuelDelivered() { return fuelDelivered; }
    public long getTicksSinceLastFed() { return ticksSinceLastFed; }

    /**
     * Both this method and createWindow are marked client-only, keeping the window type off the
     * server's code path.
     */
    @OnlyIn(Dist.CLIENT)
    @Override
    public BOWindow getWindow()
    {
        return createWindow();
    }

    @OnlyIn(Dist.CLIENT)
    private BOWindow createWindow()
    {
        return new GeneratorLogModuleWindow(this);
    }

    @Override
    public ResourceLocation getIconResourceLocation()
    {
        return ResourceLocation.fromNamespaceAndPath("minecolonies", "textures/gui/modules/info.png");
    }

    @Override
    @Nullable
    public Component getDesc()
    {
        return Component.translatable("com.colonyworks.gui.generatorlog");
    }
}
