// Stand-in for MineColonies (com.minecolonies.api.colony.permissions.IPermissions): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.permissions;

import com.mojang.authlib.GameProfile;
import net.minecraft.world.entity.player.Player;

import java.util.UUID;

/** The players of a colony and their ranks. */
public interface IPermissions
{
    /** The owner's id, or null when the colony has no owner. */
    UUID getOwner();

    Rank getRankOwner();

    Rank getRankOfficer();

    /** Adds (or re-ranks) a player; false when the profile is unusable. */
    boolean addPlayer(GameProfile player, Rank rank);

    /** Makes the colony ownerless; the former owner stays an officer. */
    void setOwnerAbandoned();

    /** Whether {@code player}'s rank in this colony allows {@code action}. */
    boolean hasPermission(Player player, Action action);
}
