// Stand-in for Minecraft 1.21.1 (net.minecraft.advancements.critereon.SimpleCriterionTrigger): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.advancements.critereon;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;

/**
 * A trigger whose instances are tested against a predicate when fired. Each fire is recorded with the instances
 * (listeners) that matched; {@link #addListener} adds an instance, for every player or for one player only;
 * {@link #addPlayerListener} adds a player's advancement criterion, awarded when its instance matches.
 */
public abstract class SimpleCriterionTrigger<T extends SimpleCriterionTrigger.SimpleInstance> implements CriterionTrigger<T> {
    private final List<Entry<T>> listeners = new ArrayList<>();
    private final List<T> matched = new ArrayList<>();
    private int fired;

    public void addListener(T instance) {
        listeners.add(new Entry<>(instance, null, null));
    }

    /** Adds an instance that only fires for {@code player}. */
    public void addListener(ServerPlayer player, T instance) {
        listeners.add(new Entry<>(instance, player, null));
    }

    @Override
    public void addPlayerListener(PlayerAdvancements advancements, Listener<T> listener) {
        listeners.add(new Entry<>(listener.trigger(), advancements.getPlayer(), () -> listener.run(advancements)));
    }

    /** Number of times {@link #trigger} ran. */
    public int getFireCount() {
        return fired;
    }

    /** Instances added by {@link #addListener} that matched a fire, in order (advancement criteria are awarded instead). */
    public List<T> getMatched() {
        return matched;
    }

    protected void trigger(ServerPlayer player, Predicate<T> test) {
        fired++;
        player.getAdvancements(); // the player's advancements listen from their first use on
        for (Entry<T> e : listeners) {
            if ((e.player() == null || e.player() == player) && test.test(e.instance())) {
                if (e.award() != null) e.award().run();
                else matched.add(e.instance());
            }
        }
    }

    /** A listening instance, for one player or (null) all; {@code award} (or null) runs when it matches. */
    private record Entry<T>(T instance, ServerPlayer player, Runnable award) {
    }

    /** The conditions of one criterion of this trigger. */
    public interface SimpleInstance extends CriterionTriggerInstance {
        Optional<ContextAwarePredicate> player();
    }
}
