// Stand-in for MineColonies (com.minecolonies.api.compatibility.newstruct.BlueprintMapping): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.compatibility.newstruct;

import java.util.HashMap;
import java.util.Map;

/** Maps old schematic ids ("pack:name") to blueprint paths in the structure packs. */
public final class BlueprintMapping
{
    /** Read by name (reflection) and written to by the mod: keep the name and keep it mutable. */
    private static Map<String, String> pathMapping = new HashMap<>();

    private BlueprintMapping()
    {
    }

    /** The blueprint path for {@code id}, or null. */
    public static String getPathMapping(final String id)
    {
        return pathMapping.get(id);
    }
}
