package com.mivetix.colonyworks.advancements;

import com.mojang.serialization.Codec;

import java.util.Optional;

import net.minecraft.advancements.critereon.ContextAwarePredicate;
import net.minecraft.advancements.critereon.SimpleCriterionTrigger;
import net.minecraft.server.level.ServerPlayer;

/**
 * The {@code colonyworks:milestone} criterion: one trigger for every progression milestone, told
 * apart by the string id that {@link Milestones} fires. An advancement names its milestone in the
 * criterion's {@code "milestone"} condition.
 */
public class MilestoneTrigger extends SimpleCriterionTrigger<MilestoneTrigger.TriggerInstance> {

    @Override
    public Codec<TriggerInstance> codec() {
        return TriggerInstance.CODEC;
    }

    /** Completes every criterion of this player that waits for the given milestone. */
    public void trigger(final ServerPlayer player, final String milestone) {
        this.trigger(player, instance -> instance.matches(milestone));
    }

    /** Criterion conditions: the milestone id it waits for. */
    public record TriggerInstance(Optional<ContextAwarePredicate> player, String milestone)
            implements SimpleCriterionTrigger.SimpleInstance {

        public static final Codec<TriggerInstance> CODEC = Codec.STRING.fieldOf("milestone").codec()
                .xmap(milestone -> new TriggerInstance(Optional.empty(), milestone), TriggerInstance::milestone);

        public boolean matches(final String fired) {
            return milestone.equals(fired);
        }
    }
}
