// Stand-in for Minecraft 1.21.1 (net.minecraft.server.PlayerAdvancements): plain replacement for the stand-in host; only what the host reads.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.server.level.ServerPlayer;

/** One player's advancement progress (in memory only); at creation it listens on the trigger of every criterion. */
public class PlayerAdvancements {
    private final ServerPlayer player;
    private final Map<AdvancementHolder, AdvancementProgress> progress = new HashMap<>();

    public PlayerAdvancements(ServerAdvancementManager manager, ServerPlayer player) {
        this.player = player;
        for (AdvancementHolder holder : manager.getAllAdvancements()) {
            holder.criteria().forEach((name, criterion) -> listen(holder, name, criterion));
        }
    }

    private <T extends CriterionTriggerInstance> void listen(AdvancementHolder holder, String name, Criterion<T> criterion) {
        criterion.trigger().addPlayerListener(this, new CriterionTrigger.Listener<>(criterion.triggerInstance(), holder, name));
    }

    /** Stand-in only: the player this progress belongs to. */
    public ServerPlayer getPlayer() {
        return player;
    }

    /** Marks the criterion done; false if it already was. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        return getOrStartProgress(advancement).grantProgress(criterion);
    }

    public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
        return progress.computeIfAbsent(advancement, a -> new AdvancementProgress(a.criteria().keySet()));
    }
}
