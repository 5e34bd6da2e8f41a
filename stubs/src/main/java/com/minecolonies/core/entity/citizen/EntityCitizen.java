// Stand-in for MineColonies (core citizen entity): plain replacement for the stand-in host.
package com.minecolonies.core.entity.citizen;

import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/** The citizen entity; link it to its data with {@code CitizenData.setEntity}. */
public class EntityCitizen extends AbstractEntityCitizen
{
    public EntityCitizen(final EntityType<? extends PathfinderMob> type, final Level world)
    {
        super(type, world);
    }
}
