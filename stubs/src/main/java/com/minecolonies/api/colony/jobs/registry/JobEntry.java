// Stand-in for MineColonies (com.minecolonies.api.colony.jobs.registry.JobEntry): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.api.colony.jobs.registry;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.ICitizenDataView;
import com.minecolonies.api.colony.IColonyView;
import com.minecolonies.api.colony.jobs.IJob;
import com.minecolonies.api.colony.jobs.IJobView;

import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/** Registry entry of a job type: the producers of the job and of its client view. */
public class JobEntry
{
    private final ResourceLocation key;
    private final Function<ICitizenData, IJob<?>> jobProducer;
    private final Supplier<BiFunction<IColonyView, ICitizenDataView, IJobView>> jobViewProducer;

    protected JobEntry(
        final ResourceLocation key,
        final Function<ICitizenData, IJob<?>> jobProducer,
        final Supplier<BiFunction<IColonyView, ICitizenDataView, IJobView>> jobViewProducer)
    {
        this.key = key;
        this.jobProducer = jobProducer;
        this.jobViewProducer = jobViewProducer;
    }

    public ResourceLocation getKey()
    {
        return key;
    }

    /** The translation key of the job's name. */
    public String getTranslationKey()
    {
        return "com." + key.getNamespace() + ".job." + key.getPath();
    }

    /** Creates this job for {@code citizen}. */
    public IJob<?> produceJob(final ICitizenData citizen)
    {
        // A null job producer makes this return null, so the builder entry yields no job here;
        // MineColonies applies the producer without this check.
        if (jobProducer == null)
        {
            return null;
        }
        final IJob<?> job = jobProducer.apply(citizen);
        job.setRegistryEntry(this);
        return job;
    }

    public Function<ICitizenData, IJob<?>> getHandlerProducer()
    {
        return jobProducer;
    }

    public Supplier<BiFunction<IColonyView, ICitizenDataView, IJobView>> getJobViewProducer()
    {
        return jobViewProducer;
    }

    @Override
    public boolean equals(final Object o)
    {
        return o instanceof JobEntry other && Objects.equals(key, other.key);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(key);
    }

    @Override
    public String toString()
    {
        return "JobEntry{" + key + "}";
    }

    /** Builds a {@link JobEntry}. */
    public static final class Builder
    {
        private ResourceLocation registryName;
        private Function<ICitizenData, IJob<?>> jobProducer;
        private Supplier<BiFunction<IColonyView, ICitizenDataView, IJobView>> jobViewProducer;

        public Builder()
        {
        }

        public Builder setRegistryName(final ResourceLocation registryName)
        {
            this.registryName = registryName;
            return this;
        }

        public Builder setJobProducer(final Function<ICitizenData, IJob<?>> jobProducer)
        {
            this.jobProducer = jobProducer;
            return this;
        }

        public Builder setJobViewProducer(final Supplier<BiFunction<IColonyView, ICitizenDataView, IJobView>> jobViewProducer)
        {
            this.jobViewProducer = jobViewProducer;
            return this;
        }

        public JobEntry createJobEntry()
        {
            // Only the registry name is required here, so an entry may lack job and view
            // producers; MineColonies' builder also requires both producers.
            Objects.requireNonNull(registryName, "registryName");
            return new JobEntry(registryName, jobProducer, jobViewProducer);
        }
    }
}
