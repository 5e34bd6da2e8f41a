package com.mivetix.colonyworks.advancements;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registration of custom CriterionTriggers.
 *
 * <p>Usage:
 *
 * <pre>
 *   trigger:  ModCriterionTriggers.MILESTONE.get().trigger(serverPlayer, "colony_founded")
 * </pre>
 */
public final class ModCriterionTriggers {

    /**
     * MILESTONE resolves only after this register is attached to the mod event bus and
     * registration has run; an earlier get() fails.
     */
    public static final DeferredRegister<CriterionTrigger<?>> TRIGGERS =
            DeferredRegister.create(Registries.TRIGGER_TYPE, "colonyworks");

    /** Generic milestone trigger: one string arg per milestone. */
    public static final DeferredHolder<CriterionTrigger<?>, MilestoneTrigger> MILESTONE =
            TRIGGERS.register("milestone", MilestoneTrigger::new);

    private ModCriterionTriggers() {}
}
