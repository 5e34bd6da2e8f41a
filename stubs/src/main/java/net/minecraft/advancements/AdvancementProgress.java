// Stand-in for Minecraft 1.21.1 (net.minecraft.advancements.AdvancementProgress): plain replacement for the stand-in host; only what the host reads.
package net.minecraft.advancements;

import java.util.HashSet;
import java.util.Set;

/** One player's progress on one advancement: the criteria done; done when all of them are. */
public class AdvancementProgress {
    private final Set<String> criteria;
    private final Set<String> done = new HashSet<>();

    public AdvancementProgress(Set<String> criteria) {
        this.criteria = Set.copyOf(criteria);
    }

    /** Marks a criterion done; false if it isn't one of this advancement's or was already done. */
    public boolean grantProgress(String criterion) {
        return criteria.contains(criterion) && done.add(criterion);
    }

    public boolean isDone() {
        return !criteria.isEmpty() && done.containsAll(criteria);
    }
}
