// Stand-in for MineColonies (colony-founding payload minecolonies:create_colony): plain replacement for the stand-in host.
// The mod reads the private fields townHall, claim, colonyName, packName and pathName by reflection: keep their names.
package com.minecolonies.core.network.messages.server;

import com.ldtteam.common.network.AbstractServerPlayMessage;
import com.ldtteam.common.network.PlayMessageType;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.util.MessageUtils;
import com.minecolonies.core.tileentities.TileEntityColonyBuilding;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Founds a colony at a town hall. The stock handler allows one colony per owner and dimension. */
public class CreateColonyMessage extends AbstractServerPlayMessage
{
    public static final PlayMessageType<?> TYPE = PlayMessageType.forServer("minecolonies", "create_colony", CreateColonyMessage::new);

    private final BlockPos townHall;
    private final boolean claim;
    private final String colonyName;
    private final String packName;
    private final String pathName;

    public CreateColonyMessage(final BlockPos townHall, final boolean claim, final String colonyName, final String packName, final String pathName)
    {
        super(TYPE);
        this.townHall = townHall;
        this.claim = claim;
        this.colonyName = colonyName;
        this.packName = packName;
        this.pathName = pathName;
    }

    protected CreateColonyMessage(final RegistryFriendlyByteBuf buf, final PlayMessageType<?> type)
    {
        super(buf, type);
        this.townHall = buf.readBlockPos();
        this.claim = buf.readBoolean();
        this.colonyName = buf.readUtf();
        this.packName = buf.readUtf();
        this.pathName = buf.readUtf();
    }

    @Override
    protected void toBytes(final RegistryFriendlyByteBuf buf)
    {
        buf.writeBlockPos(townHall);
        buf.writeBoolean(claim);
        buf.writeUtf(colonyName);
        buf.writeUtf(packName);
        buf.writeUtf(pathName);
    }

    @Override
    protected void onExecute(final IPayloadContext context, final ServerPlayer player)
    {
        final ServerLevel world = player.serverLevel();
        if (!(world.getBlockEntity(townHall) instanceof TileEntityColonyBuilding hut))
        {
            MessageUtils.format("com.minecolonies.coremod.gui.colony.create.notileentity").sendTo(player);
            return;
        }
        final IColonyManager manager = IColonyManager.getInstance();
        if (manager.getIColonyByOwner(world, player) != null)
        {
            MessageUtils.format("com.minecolonies.coremod.gui.colony.create.alreadyowner").sendTo(player);
            return;
        }
        if (!manager.isFarEnoughFromColonies(world, townHall))
        {
            MessageUtils.format("com.minecolonies.coremod.gui.colony.denied.tooclose").sendTo(player);
            return;
        }
        hut.setBlueprintPath(pathName);
        final IColony colony = manager.createColony(world, townHall, player, colonyName, packName);
        colony.getServerBuildingManager().addNewBuilding(hut, world);
        MessageUtils.format("com.minecolonies.coremod.progress.colony_founded").sendTo(player);
    }
}
