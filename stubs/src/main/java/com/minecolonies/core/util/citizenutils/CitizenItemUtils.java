// Stand-in for MineColonies (com.minecolonies.core.util.citizenutils.CitizenItemUtils): plain replacement for the stand-in host.
// Mixin target: static tryPickupItemEntity(AbstractEntityCitizen, ItemEntity).
package com.minecolonies.core.util.citizenutils;

import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemHandlerHelper;

/** Item helpers for citizens. */
public final class CitizenItemUtils
{
    private CitizenItemUtils()
    {
    }

    /** Moves what fits of the item entity's stack into the citizen's inventory. */
    public static void tryPickupItemEntity(final AbstractEntityCitizen citizen, final ItemEntity itemEntity)
    {
        if (citizen == null || itemEntity == null || itemEntity.getItem().isEmpty())
        {
            return;
        }
        final ItemStack rest = ItemHandlerHelper.insertItemStacked(citizen.getItemHandlerCitizen(), itemEntity.getItem().copy(), false);
        itemEntity.setItem(rest);
    }
}
