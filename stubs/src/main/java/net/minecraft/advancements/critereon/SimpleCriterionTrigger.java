// Stand-in for Minecraft 1.21.1 (net.minecraft.advancements.critereon.SimpleCriterionTrigger): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.advancements.critereon;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.server.level.ServerPlayer;

/**
 * A trigger whose instances are tested against a predicate when fired. The stand-in host has no advancements, so
 * each fire is recorded with the instances (listeners) that matched; {@link #addListener} adds an instance, for every
 * player or, as the game's per-player advancement listeners do, for one player only.
 */
public abstract class SimpleCriterionTrigger<T extends SimpleCriterionTrigger.SimpleInstance> implements CriterionTrigger<T> {
    private final List<T> listeners = new ArrayList<>();
    private final Map<T, ServerPlayer> listenerPlayers = new IdentityHashMap<>();
    private final List<T> matched = new ArrayList<>();
    private int fired;

    public void addListener(T instance) {
        listeners.add(instance);
    }

    /** Adds an instance that only fires for {@code player}. */
    public void addListener(ServerPlayer player, T instance) {
        listeners.add(instance);
        listenerPlayers.put(instance, player);
    }

    /** Number of times {@link #trigger} ran. */
    public int getFireCount() {
        return fired;
    }

    /** Instances that matched a fire, in order. */
    public List<T> getMatched() {
        return matched;
    }

    protected void trigger(ServerPlayer player, Predicate<T> test) {
        fired++;
        for (T t : listeners) {
            ServerPlayer only = listenerPlayers.get(t);
            if ((only == null || only == player) && test.test(t)) matched.add(t);
        }
    }

    /** The conditions of one criterion of this trigger. */
    public interface SimpleInstance extends CriterionTriggerInstance {
        Optional<ContextAwarePredicate> player();
    }
}
