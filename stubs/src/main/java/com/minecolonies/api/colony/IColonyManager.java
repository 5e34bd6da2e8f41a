// Stand-in for MineColonies (com.minecolonies.api.colony.IColonyManager): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony;

import com.minecolonies.api.IMinecoloniesAPI;
import com.minecolonies.api.compatibility.ICompatibilityManager;
import com.minecolonies.api.crafting.IRecipeManager;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Holds every colony of the server (and the colony views of the client). Must stay an interface (proxied). */
public interface IColonyManager
{
    static IColonyManager getInstance()
    {
        return IMinecoloniesAPI.getInstance().getColonyManager();
    }

    /** Founds a colony with its town hall at {@code pos}, owned by {@code player}. */
    IColony createColony(Level world, BlockPos pos, Player player, String colonyName, String pack);

    /** Removes the colony; {@code canDestroy} also removes its buildings from the world. */
    void deleteColonyByDimension(int id, boolean canDestroy, ResourceKey<Level> dimension);

    IColony getColonyByDimension(int id, ResourceKey<Level> dimension);

    /** The colony whose claim holds {@code pos}, or null. */
    IColony getColonyByPosFromWorld(Level world, BlockPos pos);

    /** Same as {@link #getColonyByPosFromWorld} on the server; the colony view on the client. */
    IColony getIColony(Level world, BlockPos pos);

    IColony getIColonyByOwner(Level world, Player owner);

    IColony getIColonyByOwner(Level world, UUID owner);

    IColony getClosestColony(Level world, BlockPos pos);

    boolean isFarEnoughFromColonies(Level world, BlockPos pos);

    List<IColony> getColonies(Level world);

    List<IColony> getAllColonies();

    List<IColonyView> getColonyViews(Level world);

    ICompatibilityManager getCompatibilityManager();

    IRecipeManager getRecipeManager();
}
