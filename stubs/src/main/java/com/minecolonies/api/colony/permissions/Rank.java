// Stand-in for MineColonies (com.minecolonies.api.colony.permissions.Rank): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.permissions;

import java.util.Objects;

/** A permission rank of a colony. */
public class Rank
{
    private final int id;
    private final String name;

    public Rank(final int id, final String name)
    {
        this.id = id;
        this.name = name;
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public boolean equals(final Object o)
    {
        return o instanceof Rank r && r.id == id;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(id);
    }

    @Override
    public String toString()
    {
        return name;
    }
}
