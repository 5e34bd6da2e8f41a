package com.mivetix.colonyworks.colony.interaction;

import com.mivetix.colonyworks.colony.transport.ChainTerminals;
import com.mivetix.colonyworks.util.ResearchEffects;
import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.interactionhandling.ChatPriority;
import com.minecolonies.core.colony.CitizenData;
import com.minecolonies.core.colony.interactionhandling.StandardInteraction;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The {@code chain_fittings} worker interaction: nudges the workers of every {@link ChainKitRole}
 * building at or above its second-highest level whose expected send or receive chain terminal is
 * missing.
 *
 * <p>A colony is re-scanned at most once per {@link #SWEEP_INTERVAL_TICKS}, and only once the chain
 * logistics research is unlocked. Each scan first drops the colony's previous entries, then re-adds
 * the buildings that still lack fittings.
 */
public final class ChainFittingsAlert {
    /**
     * At 20 ticks per second this is one minute.
     */
    private static final long SWEEP_INTERVAL_TICKS = 1200L;

    // Keys are "dimension:colonyId@packedBuildingPos".
    private static final Set<String> missing = java.util.concurrent.ConcurrentHashMap.newKeySet();
    /**
     * Last scan game time per colony key, which has no "@" suffix.
     */
    private static final Map<String, Long> lastSweep = new java.util.concurrent.ConcurrentHashMap<>();

    private ChainFittingsAlert() {}

    // Registered predicate: the alert stays only while the worker's building is still marked missing.
    public static boolean stillMissingFittings(@Nullable final ICitizenData citizen) {
        return citizen != null && citizen.getWorkBuilding() != null
                && missing.contains(key(citizen.getWorkBuilding()));
    }

    /** Re-scan {@code colony} at most once per interval. */
    public static void sweep(@NotNull final IColony colony) {
        final Level world = colony.getWorld();
        // Nothing runs without a world or on the client, and no timestamp is recorded then.
        if (world == null || world.isClientSide()) {
            return;
        }
        final String colonyKey = colonyKey(colony);
        final long now = world.getGameTime();
        final Long last = lastSweep.get(colonyKey);
        // A game time earlier than the last sweep forces a fresh scan.
        if (last != null && now - last < SWEEP_INTERVAL_TICKS && now >= last) {
            return;
        }
        // Recorded before the research check, so a colony without the research is still looked at
        // only once per interval.
        lastSweep.put(colonyKey, now);
        // Drop the colony's previous entries; only buildings still lacking fittings are re-added below.
        missing.removeIf(k -> k.startsWith(colonyKey + "@"));
        if (!ResearchEffects.unlocked(colony, ResearchEffects.CHAIN_LOGISTICS)) {
            // The entries were already dropped, so without the research existing alerts lapse
            // through the predicate.
            return;
        }
        for (final IBuilding building : colony.getServerBuildingManager().getBuildings().values()) {
            // Example: with a max level of 5, only levels 4 and 5 are checked.
            if (!(building instanceof ChainKitRole r) || building.getBuildingLevel() < building.getMaxBuildingLevel() - 1) {
                continue;
            }
            // Short-circuiting skips the terminal lookup when that terminal is not expected.
            final boolean missingSend = r.expectsChainSend()
                    && ChainTerminals.findSendTerminal(building, r.chainKitExcludeRegions()).isEmpty();
            final boolean missingReceive = r.expectsChainReceive()
                    && ChainTerminals.receiveFrogPos(building).isEmpty();
            if (missingSend || missingReceive) {
                missing.add(key(building));
                // Workers are announced to on every scan that still finds the gap, not only the
                // first.
                announce(building);
            }
        }
    }

    /** Drop all state; the next sweep re-derives it from the buildings. */
    public static void clear() {
        missing.clear();
        lastSweep.clear();
    }

    // Non-blocking chat for every worker assigned to the building.
    private static void announce(final IBuilding building) {
        for (final ICitizenData citizen : building.getAllAssignedCitizen()) {
            if (citizen instanceof CitizenData data) {
                // The second text is the bare key the predicate was registered under.
                data.triggerInteraction(new StandardInteraction(
                        Component.translatable("com.colonyworks.interaction.chain_fittings"),
                        Component.translatable("com.colonyworks.interaction.chain_fittings"),
                        ChatPriority.CHITCHAT));
            }
        }
    }

    private static String colonyKey(final IColony colony) {
        return colony.getDimension().location() + ":" + colony.getID();
    }

    private static String key(final IBuilding building) {
        return colonyKey(building.getColony()) + "@" + building.getPosition().asLong();
    }
}
