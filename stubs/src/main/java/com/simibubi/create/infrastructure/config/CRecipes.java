// Stand-in for Create 6 (com.simibubi.create.infrastructure.config.CRecipes): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.infrastructure.config;

import net.createmod.catnip.config.ConfigBase;

/** Recipe config group. */
public class CRecipes extends ConfigBase {
    public final ConfigBool allowShapelessInMixer = b(true);
    public final ConfigBool allowShapedSquareInPress = b(true);
    public final ConfigBool allowStonecuttingOnSaw = b(false);
}
