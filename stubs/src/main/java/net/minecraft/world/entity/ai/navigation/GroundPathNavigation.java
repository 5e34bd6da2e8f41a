// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.ai.navigation.GroundPathNavigation): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/** Navigation of a walking mob. */
public class GroundPathNavigation extends PathNavigation {
    public GroundPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }
}
