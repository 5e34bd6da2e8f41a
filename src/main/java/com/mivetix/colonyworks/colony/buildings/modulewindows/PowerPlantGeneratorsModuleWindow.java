/*
 * Shows a power plant's generator bays on the client. When the window opens it writes used/max
 * bays and current/total SU into two labels, then binds a scrolling list whose rows come from the
 * view's GeneratorRow list. Each row shows a translated generator type, its level and its block
 * coordinates. The labels are set once per opening, but the list provider reads getRows() on every
 * call, so the rows track whatever list the view holds at that moment.
 */
package com.mivetix.colonyworks.colony.buildings.modulewindows;

import com.mivetix.colonyworks.colony.buildings.moduleviews.PowerPlantGeneratorsModuleView;
import com.ldtteam.blockui.Pane;
import com.ldtteam.blockui.controls.Text;
import com.ldtteam.blockui.views.ScrollingList;
import com.minecolonies.core.client.gui.AbstractModuleWindow;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Power Plant: bay occupancy + current/total SU, plus a scrollable list of the placed generators. */
public class PowerPlantGeneratorsModuleWindow extends AbstractModuleWindow<PowerPlantGeneratorsModuleView>
{
    private static final ResourceLocation RESOURCE =
        ResourceLocation.fromNamespaceAndPath("colonyworks", "gui/layouthuts/layoutpowerplantgenerators.xml");

    /**
     * Pane IDs looked up in the layout. The row IDs (type, level, pos) are searched inside each
     * row pane, not in the whole window.
     */
    private static final String LIST_GENERATORS = "generators";
    private static final String LABEL_BAYS    = "bays";
    private static final String LABEL_SU      = "su";
    private static final String LABEL_TYPE    = "type";
    private static final String LABEL_LEVEL   = "level";
    private static final String LABEL_POS     = "pos";

    public PowerPlantGeneratorsModuleWindow(final PowerPlantGeneratorsModuleView moduleView)
    {
        super(moduleView, RESOURCE);
    }

    @Override
    public void onOpened()
    {
        super.onOpened();

        final Text bays = findPaneOfTypeByID(LABEL_BAYS, Text.class);
        if (bays != null)
        {
            bays.setText(Component.translatable("com.colonyworks.gui.powerplant.bays",
                moduleView.getUsedBays(), moduleView.getMaxBays()));
        }

        final Text su = findPaneOfTypeByID(LABEL_SU, Text.class);
        if (su != null)
        {
            su.setText(Component.translatable("com.colonyworks.gui.powerplant.su",
                moduleView.getCurrentSu(), moduleView.getTotalSu()));
        }

        // If the list pane is missing, the bay and SU labels set above stay in place and only the
        // list is skipped.
        final ScrollingList list = findPaneOfTypeByID(LIST_GENERATORS, ScrollingList.class);
        if (list == null)
        {
            return;
        }
        list.setDataProvider(new ScrollingList.DataProvider()
        {
            @Override
            public int getElementCount()
            {
                return moduleView.getRows().size();
            }

            @Override
            public void updateElement(final int index, final Pane rowPane)
            {
                // Depends on the index lying inside getRows(). This holds as long as
                // getElementCount and this method read the same list.
                final PowerPlantGeneratorsModuleView.GeneratorRow row = moduleView.getRows().get(index);

                final Text type = rowPane.findPaneOfTypeByID(LABEL_TYPE, Text.class);
                if (type != null)
                {
                    // typeKey is used as a translation key, not shown as literal text.
                    type.setText(Component.translatable(row.typeKey()));
                }
                final Text level = rowPane.findPaneOfTypeByID(LABEL_LEVEL, Text.class);
                if (level != null)
                {
                    level.setText(Component.translatable("com.colonyworks.gui.powerplant.row.level", row.level()));
                }
                final Text pos = rowPane.findPaneOfTypeByID(LABEL_POS, Text.class);
                if (pos != null)
                {
                    // Coordinates are joined as plain text, so x=12, y=64, z=-30 shows as "12, 64,
                    // -30".
                    pos.setText(Component.literal(row.x() + ", " + row.y() + ", " + row.z()));
                }
            }
        });
    }
}
