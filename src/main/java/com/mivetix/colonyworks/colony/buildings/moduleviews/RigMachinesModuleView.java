/*
 * Holds a client copy of a Rig's machine count and two flags, scanned and degraded, read from a
 * server buffer. RigMachinesModuleWindow shows them and receives this instance. Until the first
 * deserialize the count is zero and both flags are false.
 */
package com.mivetix.colonyworks.colony.buildings.moduleviews;

import com.mivetix.colonyworks.colony.buildings.modulewindows.RigMachinesModuleWindow;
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
 * Client-side snapshot of a Rig's machine count and scan state.
 */
public class RigMachinesModuleView extends AbstractBuildingModuleView
{
    private int machineCount = 0;
    private boolean scanned = false;
    private boolean degraded = false;

    @Override
    public void deserialize(@NotNull final RegistryFriendlyByteBuf buf)
    {
        // Reads one 4-byte int, then two booleans, in that fixed order. The server must write them
        // the same way, or the flags pick up the wrong bytes.
        this.machineCount = buf.readInt();
        this.scanned = buf.readBoolean();
        this.degraded = buf.readBoolean();
    }

    public int getMachineCount() { return machineCount; }
    public boolean isScanned() { return scanned; }
    public boolean isDegraded() { return degraded; }

    @OnlyIn(Dist.CLIENT)
    @Override
    public BOWindow getWindow()
    {
        return createWindow();
    }

    @OnlyIn(Dist.CLIENT)
    private BOWindow createWindow()
    {
        return new RigMachinesModuleWindow(this);
    }

    /**
     * Reuses the info icon from the minecolonies texture namespace.
     */
    @Override
    public ResourceLocation getIconResourceLocation()
    {
        return ResourceLocation.fromNamespaceAndPath("minecolonies", "textures/gui/modules/info.png");
    }

    @Override
    @Nullable
    public Component getDesc()
    {
        return Component.translatable("com.colonyworks.gui.rig.machines");
    }
}
