/*
 * Builds the client-side factory modules panel from a FactoryModulesModuleView. When the window
 * opens it fills a summary label with the view's used and max counts and binds a scrolling list to
 * the view's configured type names. The Rescan button sends a RescanRigMessage for the view's
 * building to the server and then marks itself as sent. The labels are written once per opening,
 * but the list provider reads the view's type list on every call, so rows follow that list's
 * current contents.
 */
package com.mivetix.colonyworks.colony.buildings.modulewindows;

import com.mivetix.colonyworks.colony.buildings.moduleviews.FactoryModulesModuleView;
import com.mivetix.colonyworks.network.ModNetwork;
import com.mivetix.colonyworks.network.messages.RescanRigMessage;
import com.ldtteam.blockui.Pane;
import com.ldtteam.blockui.controls.Button;
import com.ldtteam.blockui.controls.Text;
import com.ldtteam.blockui.views.ScrollingList;
import com.minecolonies.core.client.gui.AbstractModuleWindow;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Factory module summary: used/max with a scrollable list of the configured module types. */
public class FactoryModulesModuleWindow extends AbstractModuleWindow<FactoryModulesModuleView>
{
    /**
     * The parent window loads this layout. The pane IDs below must match IDs in this XML; if one
     * does not, its lookup in onOpened returns null and that part is skipped.
     */
    private static final ResourceLocation RESOURCE =
        ResourceLocation.fromNamespaceAndPath("colonyworks", "gui/layouthuts/layoutfactorymodules.xml");

    private static final String LIST_MODULES   = "modules";
    private static final String LABEL_SUMMARY  = "summary";
    private static final String LABEL_DESC     = "desc";
    private static final String BUTTON_RESCAN  = "rescan";

    public FactoryModulesModuleWindow(final FactoryModulesModuleView moduleView)
    {
        super(moduleView, RESOURCE);
        registerButton(BUTTON_RESCAN, this::onRescan);
    }

    /**
     * Only sends the request. The button text changes and the button is disabled, so further
     * clicks in this window send nothing more.
     */
    private void onRescan(final Button button)
    {
        ModNetwork.sendToServer(new RescanRigMessage(moduleView.getBuildingView()));
        button.setText(Component.translatable("com.colonyworks.gui.factory.modules.rescan.sent"));
        button.disable();
    }

    @Override
    public void onOpened()
    {
        super.onOpened();

        final Text summary = findPaneOfTypeByID(LABEL_SUMMARY, Text.class);
        if (summary != null)
        {
            summary.setText(Component.translatable("com.colonyworks.gui.factory.modules.summary",
                moduleView.getUsed(), moduleView.getMax()));
        }

        final ScrollingList list = findPaneOfTypeByID(LIST_MODULES, ScrollingList.class);
        if (list == null)
        {
            return;
        }
        list.setDataProvider(new ScrollingList.DataProvider()
        {
            @Override
            public int getElementCount()
            {
                return moduleView.getConfiguredTypes().size();
            }

            @Override
            public void updateElement(final int index, final Pane rowPane)
            {
                final Text desc = rowPane.findPaneOfTypeByID(LABEL_DESC, Text.class);
                if (desc != null)
                {
                    desc.setText(Component.literal(moduleView.getConfiguredTypes().get(index)));
                }
            }
        });
    }
}
