// Stand-in for MineColonies (com.minecolonies.api.configuration.ServerConfiguration): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.configuration;

import net.neoforged.neoforge.common.ModConfigSpec;

/** The host's server settings that the mod reads (distances in blocks, sizes in chunks). */
public class ServerConfiguration
{
    public final ModConfigSpec.IntValue initialColonySize;
    public final ModConfigSpec.IntValue minColonyDistance;
    public final ModConfigSpec.IntValue minDistanceFromWorldSpawn;
    public final ModConfigSpec.IntValue maxDistanceFromWorldSpawn;

    public ServerConfiguration(final ModConfigSpec.Builder builder)
    {
        builder.push("colony");
        initialColonySize = builder.defineInRange("initialColonySize", 4, 1, 15);
        minColonyDistance = builder.defineInRange("minColonyDistance", 8, 1, 200);
        minDistanceFromWorldSpawn = builder.defineInRange("minDistanceFromWorldSpawn", 0, 0, 1000);
        maxDistanceFromWorldSpawn = builder.defineInRange("maxDistanceFromWorldSpawn", 30000, 1000, 100000);
        builder.pop();
    }
}
