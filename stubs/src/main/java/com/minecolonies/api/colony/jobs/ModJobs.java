// Stand-in for MineColonies (com.minecolonies.api.colony.jobs.ModJobs): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.jobs;

import com.minecolonies.api.colony.jobs.registry.JobEntry;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The host's own job entries (its register must be put on the mod bus by whoever starts the host). */
public final class ModJobs
{
    public static final ResourceLocation BUILDER_ID = ResourceLocation.fromNamespaceAndPath("minecolonies", "builder");

    public static final DeferredRegister<JobEntry> JOBS =
        DeferredRegister.create(ResourceLocation.fromNamespaceAndPath("minecolonies", "jobs"), "minecolonies");

    /** The builder job; the stand-in host has no builder AI, so its entry produces no job. */
    public static final DeferredHolder<JobEntry, JobEntry> builder =
        JOBS.register("builder", () -> new JobEntry.Builder().setRegistryName(BUILDER_ID).createJobEntry());

    private ModJobs()
    {
    }
}
