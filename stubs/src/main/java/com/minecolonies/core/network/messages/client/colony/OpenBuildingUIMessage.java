// Stand-in for MineColonies (com.minecolonies.core.network.messages.client.colony.OpenBuildingUIMessage): plain replacement for the stand-in host.
package com.minecolonies.core.network.messages.client.colony;

import com.ldtteam.common.network.AbstractClientPlayMessage;
import com.ldtteam.common.network.PlayMessageType;
import com.minecolonies.api.colony.buildings.IBuilding;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Tells the client to open a building's window (colony id and building position). */
public class OpenBuildingUIMessage extends AbstractClientPlayMessage
{
    public static final PlayMessageType<?> TYPE = PlayMessageType.forClient("minecolonies", "open_building_ui", OpenBuildingUIMessage::new);

    private final int colonyId;
    private final BlockPos buildingId;

    public OpenBuildingUIMessage(final IBuilding building)
    {
        super(TYPE);
        this.colonyId = building.getColony().getID();
        this.buildingId = building.getPosition();
    }

    protected OpenBuildingUIMessage(final RegistryFriendlyByteBuf buf, final PlayMessageType<?> type)
    {
        super(buf, type);
        this.colonyId = buf.readInt();
        this.buildingId = buf.readBlockPos();
    }

    @Override
    protected void toBytes(final RegistryFriendlyByteBuf buf)
    {
        buf.writeInt(colonyId);
        buf.writeBlockPos(buildingId);
    }

    public int getColonyId()
    {
        return colonyId;
    }

    public BlockPos getBuildingId()
    {
        return buildingId;
    }

    /** Opens the building window on the client (the stand-in host has no client screens). */
    @Override
    protected void onExecute(final IPayloadContext context, final Player player)
    {
    }
}
