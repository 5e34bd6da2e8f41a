// Stand-in for Create 6 (com.simibubi.create.infrastructure.config.CServer): plain replacement for the stand-in host; only what the mod calls.
package com.simibubi.create.infrastructure.config;

import net.createmod.catnip.config.ConfigBase;

/** Server config group. */
public class CServer extends ConfigBase {
    public final CRecipes recipes = new CRecipes();
}
