// Stand-in for MineColonies (com.minecolonies.core.entity.ai.workers.AbstractEntityAIBasic): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.core.entity.ai.workers;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.minecolonies.core.colony.jobs.AbstractJob;
import com.mojang.authlib.GameProfile;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.common.util.FakePlayer;
import org.jetbrains.annotations.NotNull;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Worker AI bound to its work building (the protected field {@code building}). */
public abstract class AbstractEntityAIBasic<J extends AbstractJob<?, J>, B extends AbstractBuilding> extends AbstractAISkeleton<J>
{
    /** Actions after which the worker goes to dump its inventory. */
    private static final int ACTIONS_UNTIL_DUMP = 32;

    protected B building;

    protected AbstractEntityAIBasic(@NotNull final J job)
    {
        super(job);
        final ICitizenData citizen = job.getCitizen();
        final IBuilding work = citizen == null ? null : citizen.getWorkBuilding();
        final Class<B> expected = getExpectedBuildingClass();
        this.building = expected != null && expected.isInstance(work) ? expected.cast(work) : null;
    }

    /** The building class this worker works in. */
    public abstract Class<B> getExpectedBuildingClass();

    /** Whether the worker should empty its inventory into the building now. */
    protected boolean inventoryNeedsDump()
    {
        return job.getActionsDone() >= getActionsDoneUntilDumping();
    }

    protected int getActionsDoneUntilDumping()
    {
        return ACTIONS_UNTIL_DUMP;
    }

    public void incrementActionsDone(final int numberOfActions)
    {
        job.incrementActionsDone(numberOfActions);
    }

    public void incrementActionsDone()
    {
        job.incrementActionsDone(1);
    }

    /** The fake player acting for this worker in a server level (made on first use; null outside a server level). */
    public FakePlayer getFakePlayer()
    {
        if (fakePlayer == null && world instanceof ServerLevel serverLevel)
        {
            final String name = "[Citizen] " + (job.getCitizen() == null ? "worker" : job.getCitizen().getName());
            fakePlayer = new FakePlayer(serverLevel, new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name));
        }
        return fakePlayer;
    }

    public void setFakePlayer(final FakePlayer fakePlayer)
    {
        this.fakePlayer = fakePlayer;
    }

    private FakePlayer fakePlayer;
}
