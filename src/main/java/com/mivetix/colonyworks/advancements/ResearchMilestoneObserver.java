package com.mivetix.colonyworks.advancements;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.research.ILocalResearch;
import com.minecolonies.api.research.ILocalResearchTree;

import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Polls each colony's research tree and fires the two research milestones.
 *
 * <ul>
 *   <li><b>research_started</b> — any {@code colonyworks:mechanization} research is in
 *       progress or complete.</li>
 *   <li><b>research_capstone</b> — final mechanization node
 *       ({@code mechanization/industrial_mastery}) is complete.</li>
 * </ul>
 *
 * <p>There is no completion event to hook, hence the throttled poll every
 * {@link #POLL_PERIOD_TICKS} ticks. No in-memory "seen" set is kept; the milestones are
 * simply fired again on each poll while their condition holds.
 */
public final class ResearchMilestoneObserver {

    private static final Logger LOGGER = LoggerFactory.getLogger(ResearchMilestoneObserver.class);

    private static final int POLL_PERIOD_TICKS = 100;

    private static final ResourceLocation MECHANIZATION_BRANCH =
            ResourceLocation.fromNamespaceAndPath("colonyworks", "mechanization");
    private static final ResourceLocation CAPSTONE_RESEARCH =
            ResourceLocation.fromNamespaceAndPath("colonyworks", "mechanization/industrial_mastery");

    private static int tick = 0;

    private ResearchMilestoneObserver() {}

    public static void onServerTick() {
        // This counts calls, not game time; with one call per server tick, a poll runs every 100th
        // call. The counter is static and never reset.
        if (++tick % POLL_PERIOD_TICKS != 0) return;
        for (IColony colony : IColonyManager.getInstance().getAllColonies()) {
            try {
                // Each colony is wrapped on its own, so an exception skips only that colony for
                // this poll.
                observe(colony);
            } catch (Exception e) {
                // A malformed tree on one colony must not break polling for the rest.
                LOGGER.error("[ColonyWorks] research milestone poll failed for colony {}", colony.getID(), e);
            }
        }
    }

    private static void observe(IColony colony) {
        ILocalResearchTree tree = colony.getResearchManager().getResearchTree();

        // A mechanization research has been started (in progress or complete).
        boolean started = false;
        // In-progress entries are matched by branch, while completed entries are only ids, so they
        // are matched by namespace and path prefix below.
        for (ILocalResearch research : tree.getResearchInProgress()) {
            if (MECHANIZATION_BRANCH.equals(research.getBranch())) { started = true; break; }
        }
        // The completed list is scanned only when nothing is in progress.
        if (!started) {
            for (ResourceLocation completed : tree.getCompletedList()) {
                // Example: colonyworks:mechanization/industrial_mastery counts, but a research in
                // another namespace with the same path does not.
                if ("colonyworks".equals(completed.getNamespace())
                        && completed.getPath().startsWith("mechanization/")) {
                    started = true;
                    break;
                }
            }
        }
        // This fires on every poll while the condition holds, which is every 100 ticks for the
        // rest of the game.
        if (started) Milestones.fireForColony(colony, Milestones.RESEARCH_STARTED);

        // This is checked independently of started, so a completed capstone fires even if the
        // started scan found nothing.
        if (tree.isComplete(CAPSTONE_RESEARCH)) {
            Milestones.fireForColony(colony, Milestones.RESEARCH_CAPSTONE);
        }
    }
}
