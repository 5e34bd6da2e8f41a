// Stand-in for MineColonies (com.minecolonies.api.colony.permissions.Permissions): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.permissions;

import com.mojang.authlib.GameProfile;
import net.minecraft.world.entity.player.Player;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** Plain permissions: an owner and a map of player ids to ranks; owner and officers may manage huts, friends and strangers not. */
public class Permissions implements IPermissions
{
    public static final Rank OWNER = new Rank(0, "Owner");
    public static final Rank OFFICER = new Rank(1, "Officer");
    public static final Rank FRIEND = new Rank(2, "Friend");

    private UUID owner;
    private final Map<UUID, Rank> players = new LinkedHashMap<>();

    public Permissions()
    {
    }

    public Permissions(final UUID owner)
    {
        setOwner(owner);
    }

    @Override
    public UUID getOwner()
    {
        return owner;
    }

    public void setOwner(final UUID owner)
    {
        if (this.owner != null)
        {
            players.remove(this.owner);
        }
        this.owner = owner;
        if (owner != null)
        {
            players.put(owner, OWNER);
        }
    }

    @Override
    public Rank getRankOwner()
    {
        return OWNER;
    }

    @Override
    public Rank getRankOfficer()
    {
        return OFFICER;
    }

    public Rank getRank(final UUID player)
    {
        return players.get(player);
    }

    public Map<UUID, Rank> getPlayers()
    {
        return players;
    }

    @Override
    public boolean addPlayer(final GameProfile player, final Rank rank)
    {
        if (player == null || player.getId() == null || rank == null)
        {
            return false;
        }
        players.put(player.getId(), rank);
        return true;
    }

    @Override
    public void setOwnerAbandoned()
    {
        if (owner != null)
        {
            players.put(owner, OFFICER);
        }
        owner = null;
    }

    @Override
    public boolean hasPermission(final Player player, final Action action)
    {
        final Rank rank = player == null ? null : players.get(player.getUUID());
        // The action is ignored here: only the owner and officer ranks pass. MineColonies checks
        // the rank's own set of allowed actions.
        return OWNER.equals(rank) || OFFICER.equals(rank);
    }
}
