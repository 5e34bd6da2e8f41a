package com.mivetix.colonyworks.colony.interaction;

import com.minecolonies.api.colony.ICitizenData;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.interactionhandling.ChatPriority;
import com.minecolonies.core.colony.CitizenData;
import com.minecolonies.core.colony.interactionhandling.StandardInteraction;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

// Tracks buildings whose run has stalled and notifies their workers with BLOCKING chat naming the stage
// position and what is missing; the registered predicate keeps it alive only while the building stays
// stalled.
public final class RunStallAlert {
    /**
     * Only key membership is checked by the predicate; the stage position is stored alongside.
     */
    private static final Map<String, BlockPos> stalled = new ConcurrentHashMap<>();

    private RunStallAlert() {}

    // Registered predicate.
    public static boolean stillStalled(@Nullable final ICitizenData citizen) {
        return citizen != null && citizen.getWorkBuilding() != null
                && stalled.containsKey(key(citizen.getWorkBuilding()));
    }

    // Notify the workers, keyed on their building.
    public static void report(final IBuilding building, final BlockPos stagePos, final String missing) {
        // The building is marked before notifying; a repeat report overwrites the stage and
        // notifies the workers again.
        stalled.put(key(building), stagePos);
        for (final ICitizenData citizen : building.getAllAssignedCitizen()) {
            if (citizen instanceof CitizenData data) {
                // The position and the missing text fill the first message in that order; the
                // second, bare key must match the registered predicate's key.
                data.triggerInteraction(new StandardInteraction(
                        Component.translatable("com.colonyworks.interaction.run_stall",
                                stagePos.toShortString(), missing),
                        Component.translatable("com.colonyworks.interaction.run_stall"),
                        ChatPriority.BLOCKING));
            }
        }
    }

    // The run is progressing again: clear the note.
    public static void cleared(final IBuilding building) {
        stalled.remove(key(building));
    }

    /**
     * Drops every stall note at once, so the predicate fails for all workers.
     */
    public static void clear() {
        stalled.clear();
    }

    private static String key(final IBuilding building) {
        // Example: colony 3 in the overworld gives "minecraft:overworld:3@" plus the packed
        // position.
        return building.getColony().getDimension().location() + ":" + building.getColony().getID()
                + "@" + building.getPosition().asLong();
    }
}
