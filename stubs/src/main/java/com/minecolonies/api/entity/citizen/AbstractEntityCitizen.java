// Stand-in for MineColonies (com.minecolonies.api.entity.citizen.AbstractEntityCitizen): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.entity.citizen;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.entity.citizen.citizenhandlers.ICitizenColonyHandler;
import com.minecolonies.api.entity.citizen.citizenhandlers.ICitizenJobHandler;
import com.minecolonies.api.inventory.InventoryCitizen;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.IItemHandler;

/** A citizen entity: holds its data, handlers and inventory (set by whoever spawns it). */
public abstract class AbstractEntityCitizen extends PathfinderMob
{
    private ICitizenData citizenData;
    private ICitizenColonyHandler citizenColonyHandler;
    private ICitizenJobHandler citizenJobHandler;
    private InventoryCitizen inventoryCitizen = new InventoryCitizen(27);

    protected AbstractEntityCitizen(final EntityType<? extends PathfinderMob> type, final Level world)
    {
        super(type, world);
    }

    public ICitizenData getCitizenData()
    {
        return citizenData;
    }

    public void setCitizenData(final ICitizenData citizenData)
    {
        this.citizenData = citizenData;
    }

    public ICitizenColonyHandler getCitizenColonyHandler()
    {
        return citizenColonyHandler;
    }

    public void setCitizenColonyHandler(final ICitizenColonyHandler handler)
    {
        this.citizenColonyHandler = handler;
    }

    public ICitizenJobHandler getCitizenJobHandler()
    {
        return citizenJobHandler;
    }

    public void setCitizenJobHandler(final ICitizenJobHandler handler)
    {
        this.citizenJobHandler = handler;
    }

    public InventoryCitizen getInventoryCitizen()
    {
        return inventoryCitizen;
    }

    public void setInventoryCitizen(final InventoryCitizen inventory)
    {
        this.inventoryCitizen = inventory;
    }

    /** The citizen's inventory as an item handler. */
    public IItemHandler getItemHandlerCitizen()
    {
        return inventoryCitizen;
    }
}
