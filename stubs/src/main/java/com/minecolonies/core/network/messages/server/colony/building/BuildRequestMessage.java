// Stand-in for MineColonies (com.minecolonies.core.network.messages.server.colony.building.BuildRequestMessage): plain replacement for the stand-in host.
package com.minecolonies.core.network.messages.server.colony.building;

import com.ldtteam.common.network.PlayMessageType;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.buildings.views.IBuildingView;
import com.minecolonies.api.colony.workorders.WorkOrderType;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.minecolonies.core.network.messages.server.AbstractBuildingServerMessage;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Asks to build/upgrade, repair or remove a building, optionally by a chosen builder (ZERO = any); the same mode again cancels the open order. */
public class BuildRequestMessage extends AbstractBuildingServerMessage<IBuilding>
{
    public static final PlayMessageType<?> TYPE = PlayMessageType.forServer("minecolonies", "build_request", BuildRequestMessage::new);

    public enum Mode
    {
        BUILD,
        REPAIR,
        REMOVE
    }

    private final Mode mode;
    private final BlockPos builder;

    public BuildRequestMessage(final IBuildingView building, final Mode mode, final BlockPos builder)
    {
        super(TYPE, building);
        this.mode = mode;
        this.builder = builder;
    }

    protected BuildRequestMessage(final RegistryFriendlyByteBuf buf, final PlayMessageType<?> type)
    {
        super(buf, type);
        this.mode = Mode.values()[buf.readInt()];
        this.builder = buf.readBlockPos();
    }

    public Mode getMode()
    {
        return mode;
    }

    public BlockPos getBuilder()
    {
        return builder;
    }

    @Override
    protected void toBytes(final RegistryFriendlyByteBuf buf)
    {
        super.toBytes(buf);
        buf.writeInt(mode.ordinal());
        buf.writeBlockPos(builder);
    }

    @Override
    protected void onExecute(final IPayloadContext context, final ServerPlayer player, final IColony colony, final IBuilding building)
    {
        if (!(building instanceof AbstractBuilding b))
        {
            return;
        }
        final WorkOrderType pending = b.getPendingWorkOrder();
        final boolean cancels = pending != null && switch (mode)
        {
            case BUILD -> pending == WorkOrderType.BUILD || pending == WorkOrderType.UPGRADE;
            case REPAIR -> pending == WorkOrderType.REPAIR;
            case REMOVE -> pending == WorkOrderType.REMOVE;
        };
        if (cancels)
        {
            b.cancelWorkOrder();
            return;
        }
        switch (mode)
        {
            case BUILD -> b.requestUpgrade(player, builder);
            case REPAIR -> b.requestRepair(builder);
            case REMOVE -> b.requestRemoval(builder);
        }
    }
}
