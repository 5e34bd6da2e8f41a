// Stand-in for MineColonies (com.minecolonies.core.util.AdvancementUtils): plain replacement for the stand-in host.
package com.minecolonies.core.util;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.permissions.Permissions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

/** Advancement helpers. */
public final class AdvancementUtils
{
    private AdvancementUtils()
    {
    }

    /** Runs the trigger for each colony member (owner and listed players) online in the colony's world. */
    public static void TriggerAdvancementPlayersForColony(final IColony colony, final Consumer<ServerPlayer> playerConsumer)
    {
        if (colony == null || !(colony.getWorld() instanceof ServerLevel level) || colony.getPermissions() == null)
        {
            return;
        }
        final Set<UUID> members = new LinkedHashSet<>();
        if (colony.getPermissions().getOwner() != null)
        {
            members.add(colony.getPermissions().getOwner());
        }
        if (colony.getPermissions() instanceof Permissions permissions)
        {
            members.addAll(permissions.getPlayers().keySet());
        }
        for (final ServerPlayer player : level.players())
        {
            if (members.contains(player.getUUID()))
            {
                playerConsumer.accept(player);
            }
        }
    }
}
