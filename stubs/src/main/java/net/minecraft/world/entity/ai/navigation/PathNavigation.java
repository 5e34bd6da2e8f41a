// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.ai.navigation.PathNavigation): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * Path navigation. The stand-in host has no path finding: a move arrives at once (the mob is put on
 * the target), so the navigation is always done afterwards.
 */
public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        mob.setPos(x, y, z);
        return true;
    }

    public boolean isDone() {
        return true;
    }

    public void stop() {
    }
}
