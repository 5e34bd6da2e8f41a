/*
 * Holds a client copy of a Power Plant's bay usage, current and total SU, and one row per
 * generator (type key, level and block coordinates). These are read from a server buffer and shown
 * by PowerPlantGeneratorsModuleWindow. deserialize rebuilds all state on each sync, the getters
 * then expose it, and getWindow hands this instance to the window.
 */
package com.mivetix.colonyworks.colony.buildings.moduleviews;

import com.mivetix.colonyworks.colony.buildings.modulewindows.PowerPlantGeneratorsModuleWindow;
import com.ldtteam.blockui.views.BOWindow;
import com.minecolonies.api.colony.buildings.modules.AbstractBuildingModuleView;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Client-side snapshot of a Power Plant's bays, SU totals and generators,
 * displayed by {@link PowerPlantGeneratorsModuleWindow}.
 */
public class PowerPlantGeneratorsModuleView extends AbstractBuildingModuleView
{
    /** Lightweight per-generator row decoded from the server. */
    public record GeneratorRow(String typeKey, int level, int x, int y, int z) {}

    /**
     * All counters stay zero and rows stays empty until the first deserialize.
     */
    private int usedBays = 0;
    private int maxBays = 0;
    private int currentSu = 0;
    private int totalSu = 0;
    private final List<GeneratorRow> rows = new ArrayList<>();

    @Override
    public void deserialize(@NotNull final RegistryFriendlyByteBuf buf)
    {
        this.usedBays = buf.readInt();
        this.maxBays = buf.readInt();
        this.currentSu = buf.readInt();
        this.totalSu = buf.readInt();
        // Clears before reading so each sync replaces the rows; a count of zero or less leaves the
        // list empty.
        rows.clear();
        final int count = buf.readInt();
        for (int i = 0; i < count; i++)
        {
            // Each row is a string of up to 128 characters followed by four 4-byte ints, in the
            // same order as the record components. For example, a count of 3 reads three strings
            // and 48 bytes of ints.
            final String typeKey = buf.readUtf(128);
            final int level = buf.readInt();
            final int x = buf.readInt();
            final int y = buf.readInt();
            final int z = buf.readInt();
            rows.add(new GeneratorRow(typeKey, level, x, y, z));
        }
    }

    public int getUsedBays() { return usedBays; }
    public int getMaxBays() { return maxBays; }
    public int getCurrentSu() { return currentSu; }
    public int getTotalSu() { return totalSu; }
    /**
     * Returns the live list rather than a copy.
     */
    public List<GeneratorRow> getRows() { return rows; }

    @OnlyIn(Dist.CLIENT)
    @Override
    public BOWindow getWindow()
    {
        return createWindow();
    }

    @OnlyIn(Dist.CLIENT)
    private BOWindow createWindow()
    {
        return new PowerPlantGeneratorsModuleWindow(this);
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
        return Component.translatable("com.colonyworks.gui.powerplant.generators");
    }
}
