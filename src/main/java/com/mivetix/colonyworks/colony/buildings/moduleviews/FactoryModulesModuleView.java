/*
 * Holds a client copy of a Factory's module usage (used and max counts) and its list of configured
 * type strings, filled from a server buffer and read by FactoryModulesModuleWindow. deserialize
 * must run before the getters carry synced data; until then they return zero and an empty list.
 * getWindow builds the window around this same instance, so the window reads whatever the latest
 * deserialize stored.
 */
package com.mivetix.colonyworks.colony.buildings.moduleviews;

import com.mivetix.colonyworks.colony.buildings.modulewindows.FactoryModulesModuleWindow;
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
 * Client-side snapshot of a Factory's module usage and configured module types
 * for the {@link FactoryModulesModuleWindow}.
 */
public class FactoryModulesModuleView extends AbstractBuildingModuleView
{
    private int used = 0;
    private int max = 0;
    private final List<String> configuredTypes = new ArrayList<>();

    @Override
    public void deserialize(@NotNull final RegistryFriendlyByteBuf buf)
    {
        this.used = buf.readInt();
        this.max = buf.readInt();
        // Clearing first makes each sync replace the list rather than append to it; a count of
        // zero or less leaves it empty.
        configuredTypes.clear();
        final int count = buf.readInt();
        for (int i = 0; i < count; i++)
        {
            configuredTypes.add(buf.readUtf(128));
        }
    }

    public int getUsed() { return used; }
    public int getMax()  { return max; }
    /**
     * Returns the live list, not a copy, so a later deserialize changes what callers already hold.
     */
    public List<String> getConfiguredTypes() { return configuredTypes; }

    @OnlyIn(Dist.CLIENT)
    @Override
    public BOWindow getWindow()
    {
        return createWindow();
    }

    @OnlyIn(Dist.CLIENT)
    private BOWindow createWindow()
    {
        return new FactoryModulesModuleWindow(this);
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
        return Component.translatable("com.colonyworks.gui.factory.modules");
    }
}
