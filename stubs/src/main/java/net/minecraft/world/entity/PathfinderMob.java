// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.PathfinderMob): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A mob that walks by path finding (supertype for the colony citizens). */
public abstract class PathfinderMob extends Mob {
    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }
}
