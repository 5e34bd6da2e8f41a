// Stand-in for MineColonies (com.minecolonies.core.network.messages.client.OpenCantFoundColonyWarningMessage): plain replacement for the stand-in host.
package com.minecolonies.core.network.messages.client;

import com.ldtteam.common.network.AbstractClientPlayMessage;
import com.ldtteam.common.network.PlayMessageType;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Tells the client why a colony can't be founded at a town hall (text sent as a string). */
public class OpenCantFoundColonyWarningMessage extends AbstractClientPlayMessage
{
    public static final PlayMessageType<?> TYPE = PlayMessageType.forClient("minecolonies", "open_cant_found_colony_warning", OpenCantFoundColonyWarningMessage::new);

    private final Component warningMessageTranslationKey;
    private final BlockPos townHallPos;
    private final boolean displayConfigTooltip;

    public OpenCantFoundColonyWarningMessage(final Component warningMessageTranslationKey, final BlockPos townHallPos, final boolean displayConfigTooltip)
    {
        super(TYPE);
        this.warningMessageTranslationKey = warningMessageTranslationKey;
        this.townHallPos = townHallPos;
        this.displayConfigTooltip = displayConfigTooltip;
    }

    protected OpenCantFoundColonyWarningMessage(final RegistryFriendlyByteBuf buf, final PlayMessageType<?> type)
    {
        super(buf, type);
        // The warning is read back as literal text, so a translatable warning reaches the client
        // already resolved to a plain string on the sending side and its styling is lost, unlike
        // MineColonies, which sends the whole component.
        this.warningMessageTranslationKey = Component.literal(buf.readUtf());
        this.townHallPos = buf.readBlockPos();
        this.displayConfigTooltip = buf.readBoolean();
    }

    @Override
    protected void toBytes(final RegistryFriendlyByteBuf buf)
    {
        buf.writeUtf(warningMessageTranslationKey.getString());
        buf.writeBlockPos(townHallPos);
        buf.writeBoolean(displayConfigTooltip);
    }

    public Component getWarning()
    {
        return warningMessageTranslationKey;
    }

    public BlockPos getTownHallPos()
    {
        return townHallPos;
    }

    public boolean isDisplayConfigTooltip()
    {
        return displayConfigTooltip;
    }

    /** Opens the warning window on the client (the stand-in host has no client screens). */
    @Override
    protected void onExecute(final IPayloadContext context, final Player player)
    {
    }
}
