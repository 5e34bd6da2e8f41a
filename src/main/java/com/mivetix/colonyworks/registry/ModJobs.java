/*
 * Registers MineColonies job entries under the colonyworks namespace in the registry keyed
 * minecolonies:jobs. Each entry is built lazily by a JobEntry.Builder, which takes a registry name
 * from ColonyWorks, a producer that constructs the job object for a citizen and a view producer
 * for the client-side view; createJobEntry() then bundles them. The name passed to register and
 * the builder's registry name are set separately. The JOBS register does nothing until it is
 * attached to the mod event bus.
 */
package com.mivetix.colonyworks.registry;

import com.mivetix.colonyworks.ColonyWorks;
import com.mivetix.colonyworks.colony.jobs.JobCobbleOperator;
import com.mivetix.colonyworks.colony.jobs.JobEngineer;
import com.mivetix.colonyworks.colony.jobs.JobFluidEngineer;
import com.mivetix.colonyworks.colony.jobs.JobFoundryOperator;
import com.mivetix.colonyworks.colony.jobs.JobLocomotiveOperator;
import com.mivetix.colonyworks.colony.jobs.JobOperator;
import com.mivetix.colonyworks.colony.jobs.JobReagentOperator;
import com.mivetix.colonyworks.colony.jobs.JobStoker;
import com.mivetix.colonyworks.colony.jobs.JobStoneCompactor;
import com.mivetix.colonyworks.stockkeeper.jobs.JobStockKeeper;
import com.minecolonies.api.colony.jobs.registry.JobEntry;
import com.minecolonies.core.colony.jobs.views.CrafterJobView;
import com.minecolonies.core.colony.jobs.views.DefaultJobView;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * As in any static holder, JOBS must be declared before the entries that call JOBS.register,
 * because static fields initialise in source order.
 */
public final class ModJobs {

    /**
     * No instances are made; only the static holders are used.
     */
    private ModJobs() {}

    /**
     * The registry is addressed by its id rather than by a Registry object, so this register binds
     * to the MineColonies jobs registry only when registration runs. If that registry does not
     * exist then, these entries cannot be created.
     */
    public static final DeferredRegister<JobEntry> JOBS =
            DeferredRegister.create(ResourceLocation.fromNamespaceAndPath("minecolonies", "jobs"), "colonyworks");

    /**
     * This is the only entry that uses CrafterJobView; every other entry below uses
     * DefaultJobView. The view producer is a supplier that returns a constructor reference, so
     * each call of that reference makes a new view instead of sharing one.
     */
    public static final DeferredHolder<JobEntry, JobEntry> OPERATOR = JOBS.register("operator",
            () -> new JobEntry.Builder()
                    .setRegistryName(ColonyWorks.OPERATOR_JOB_ID)
                    .setJobProducer(JobOperator::new)
                    .setJobViewProducer(() -> CrafterJobView::new)
                    .createJobEntry());

    /**
     * JobEngineer::new is the job producer, so each citizen given this job gets its own
     * JobEngineer instance.
     */
    public static final DeferredHolder<JobEntry, JobEntry> ENGINEER = JOBS.register("engineer",
            () -> new JobEntry.Builder()
                    .setRegistryName(ColonyWorks.ENGINEER_JOB_ID)
                    .setJobProducer(JobEngineer::new)
                    .setJobViewProducer(() -> DefaultJobView::new)
                    .createJobEntry());

    public static final DeferredHolder<JobEntry, JobEntry> FLUID_ENGINEER = JOBS.register("fluid_engineer",
            () -> new JobEntry.Builder()
                    .setRegistryName(ColonyWorks.FLUID_ENGINEER_JOB_ID)
                    .setJobProducer(JobFluidEngineer::new)
                    .setJobViewProducer(() -> DefaultJobView::new)
                    .createJobEntry());

    public static final DeferredHolder<JobEntry, JobEntry> COBBLE_OPERATOR = JOBS.register("cobble_operator",
            () -> new JobEntry.Builder()
                    .setRegistryName(ColonyWorks.COBBLE_OPERATOR_JOB_ID)
                    .setJobProducer(JobCobbleOperator::new)
                    .setJobViewProducer(() -> DefaultJobView::new)
                    .createJobEntry());

    public static final DeferredHolder<JobEntry, JobEntry> STONE_COMPACTOR = JOBS.register("stone_compactor",
            () -> new JobEntry.Builder()
                    .setRegistryName(ColonyWorks.STONE_COMPACTOR_JOB_ID)
                    .setJobProducer(JobStoneCompactor::new)
                    .setJobViewProducer(() -> DefaultJobView::new)
                    .createJobEntry());

    public static final DeferredHolder<JobEntry, JobEntry> FOUNDRY_OPERATOR = JOBS.register("foundry_operator",
            () -> new JobEntry.Builder()
                    .setRegistryName(ColonyWorks.FOUNDRY_OPERATOR_JOB_ID)
                    .setJobProducer(JobFoundryOperator::new)
                    .setJobViewProducer(() -> DefaultJobView::new)
                    .createJobEntry());

    public static final DeferredHolder<JobEntry, JobEntry> LOCOMOTIVE_OPERATOR = JOBS.register("locomotive_operator",
            () -> new JobEntry.Builder()
                    .setRegistryName(ColonyWorks.LOCOMOTIVE_OPERATOR_JOB_ID)
                    .setJobProducer(JobLocomotiveOperator::new)
                    .setJobViewProducer(() -> DefaultJobView::new)
                    .createJobEntry());

    public static final DeferredHolder<JobEntry, JobEntry> REAGENT_OPERATOR = JOBS.register("reagent_operator",
            () -> new JobEntry.Builder()
                    .setRegistryName(ColonyWorks.REAGENT_OPERATOR_JOB_ID)
                    .setJobProducer(JobReagentOperator::new)
                    .setJobViewProducer(() -> DefaultJobView::new)
                    .createJobEntry());

    /**
     * Like the entries above, this one differs only in its names and job class; a name repeated
     * within this register makes register fail.
     */
    public static final DeferredHolder<JobEntry, JobEntry> STOKER = JOBS.register("stoker",
            () -> new JobEntry.Builder()
                    .setRegistryName(ColonyWorks.STOKER_JOB_ID)
                    .setJobProducer(JobStoker::new)
                    .setJobViewProducer(() -> DefaultJobView::new)
                    .createJobEntry());

    /**
     * The stock keeper job class comes from the stockkeeper package rather than colony.jobs, but
     * it registers the same way and uses a DefaultJobView.
     */
    public static final DeferredHolder<JobEntry, JobEntry> STOCK_KEEPER = JOBS.register("stock_keeper",
            () -> new JobEntry.Builder()
                    .setRegistryName(ColonyWorks.STOCK_KEEPER_JOB_ID)
                    .setJobProducer(JobStockKeeper::new)
                    .setJobViewProducer(() -> DefaultJobView::new)
                    .createJobEntry());

}
