/*
 * Shows a rig's scan results on the client when the window opens. The status label shows the
 * machine count once the view reports a scan, and the degraded label is filled only when the view
 * reports degradation. The Rescan button sends a RescanRigMessage for the building to the server.
 */
package com.mivetix.colonyworks.colony.buildings.modulewindows;

import com.mivetix.colonyworks.colony.buildings.moduleviews.RigMachinesModuleView;
import com.mivetix.colonyworks.network.ModNetwork;
import com.mivetix.colonyworks.network.messages.RescanRigMessage;
import com.ldtteam.blockui.controls.Button;
import com.ldtteam.blockui.controls.Text;
import com.minecolonies.core.client.gui.AbstractModuleWindow;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Summary of a rig's scanned machines: count, degraded flag, and a Rescan button. */
public class RigMachinesModuleWindow extends AbstractModuleWindow<RigMachinesModuleView>
{
    private static final ResourceLocation RESOURCE =
        ResourceLocation.fromNamespaceAndPath("colonyworks", "gui/layouthuts/layoutrigmachines.xml");

    /**
     * IDs of panes in the rig machines layout. A missing pane leaves that part unset.
     */
    private static final String LABEL_STATUS   = "status";
    private static final String LABEL_DEGRADED = "degraded";
    private static final String BUTTON_RESCAN  = "rescan";

    public RigMachinesModuleWindow(final RigMachinesModuleView moduleView)
    {
        super(moduleView, RESOURCE);
        registerButton(BUTTON_RESCAN, this::onRescan);
    }

    /** Asks the server to rescan the rig, then disables the button. */
    private void onRescan(final Button button)
    {
        ModNetwork.sendToServer(new RescanRigMessage(moduleView.getBuildingView()));
        // The text changes to confirm the request was sent, without waiting for a reply.
        button.setText(Component.translatable("com.colonyworks.gui.rig.machines.rescan.sent"));
        button.disable();
    }

    @Override
    public void onOpened()
    {
        super.onOpened();

        // Before a scan, the unscanned text takes the place of the count.
        final Text status = findPaneOfTypeByID(LABEL_STATUS, Text.class);
        if (status != null)
        {
            status.setText(moduleView.isScanned()
                ? Component.translatable("com.colonyworks.gui.rig.machines.count", moduleView.getMachineCount())
                : Component.translatable("com.colonyworks.gui.rig.machines.unscanned"));
        }

        // When the view reports no degradation, an empty component clears the label instead of
        // showing a "not degraded" message.
        final Text degraded = findPaneOfTypeByID(LABEL_DEGRADED, Text.class);
        if (degraded != null)
        {
            degraded.setText(moduleView.isDegraded()
                ? Component.translatable("com.colonyworks.gui.rig.machines.degraded")
                : Component.empty());
        }
    }
}
