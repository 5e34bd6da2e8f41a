// Stand-in for MineColonies (com.minecolonies.core.network.messages.server.AbstractBuildingServerMessage): plain replacement for the stand-in host.
package com.minecolonies.core.network.messages.server;

import com.ldtteam.common.network.AbstractServerPlayMessage;
import com.ldtteam.common.network.PlayMessageType;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.buildings.views.IBuildingView;
import com.minecolonies.api.colony.permissions.Action;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client-to-server message about one building: carries colony id, dimension and building position, and on the
 * server looks the building up and, when the sender may manage the colony's huts, hands it to
 * {@link #onExecute(IPayloadContext, ServerPlayer, IColony, IBuilding)}.
 */
public abstract class AbstractBuildingServerMessage<T extends IBuilding> extends AbstractServerPlayMessage
{
    private final int colonyId;
    private final ResourceKey<Level> dimension;
    private final BlockPos buildingId;

    protected AbstractBuildingServerMessage(final PlayMessageType<?> type, final IBuildingView building)
    {
        super(type);
        this.colonyId = building.getColony().getID();
        this.dimension = building.getColony().getDimension();
        this.buildingId = building.getPosition();
    }

    protected AbstractBuildingServerMessage(final RegistryFriendlyByteBuf buf, final PlayMessageType<?> type)
    {
        super(buf, type);
        this.colonyId = buf.readInt();
        this.dimension = ResourceKey.create(Registries.DIMENSION, buf.readResourceLocation());
        this.buildingId = buf.readBlockPos();
    }

    @Override
    protected void toBytes(final RegistryFriendlyByteBuf buf)
    {
        buf.writeInt(colonyId);
        buf.writeResourceLocation(dimension.location());
        buf.writeBlockPos(buildingId);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected final void onExecute(final IPayloadContext context, final ServerPlayer player)
    {
        final IColony colony = IColonyManager.getInstance().getColonyByDimension(colonyId, dimension);
        if (colony == null || !colony.getPermissions().hasPermission(player, Action.MANAGE_HUTS))
        {
            return;
        }
        final IBuilding building = colony.getServerBuildingManager().getBuilding(buildingId);
        if (building == null)
        {
            return;
        }
        final T typed;
        try
        {
            typed = (T) building;
        }
        catch (final ClassCastException e)
        {
            return;
        }
        onExecute(context, player, colony, typed);
    }

    protected abstract void onExecute(IPayloadContext context, ServerPlayer player, IColony colony, T building);
}
