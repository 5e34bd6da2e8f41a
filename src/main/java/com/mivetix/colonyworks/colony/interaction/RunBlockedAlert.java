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

// Tracks buildings whose run is blocked at a stage and notifies their workers with BLOCKING chat naming
// the stage position; the registered predicate keeps it alive only while the building stays blocked.
public final class RunBlockedAlert {
    /**
     * Only key membership is checked by the predicate; the stage position is stored alongside.
     */
    private static final Map<String, BlockPos> blocked = new ConcurrentHashMap<>();

    private RunBlockedAlert() {}

    // Registered predicate.
    public static boolean stillBlocked(@Nullable final ICitizenData citizen) {
        return citizen != null && citizen.getWorkBuilding() != null
                && blocked.containsKey(key(citizen.getWorkBuilding()));
    }

    // Notify the workers, keyed on their building.
    public static void report(final IBuilding building, final BlockPos stagePos) {
        // The building is marked before notifying, so the predicate already holds for the new
        // interactions; reporting again overwrites the stage.
        blocked.put(key(building), stagePos);
        for (final ICitizenData citizen : building.getAllAssignedCitizen()) {
            if (citizen instanceof CitizenData data) {
                // The stage position fills the first text; the second, bare key must match the
                // registered predicate's key.
                data.triggerInteraction(new StandardInteraction(
                        Component.translatable("com.colonyworks.interaction.run_blocked", stagePos.toShortString()),
                        Component.translatable("com.colonyworks.interaction.run_blocked"),
                        ChatPriority.BLOCKING));
            }
        }
    }

    // The run is no longer blocked: clear the note.
    public static void cleared(final IBuilding building) {
        // Removing a building that was never reported does nothing.
        blocked.remove(key(building));
    }

    private static String key(final IBuilding building) {
        // Example: colony 3 in the overworld gives "minecraft:overworld:3@" plus the packed
        // position.
        return building.getColony().getDimension().location() + ":" + building.getColony().getID()
                + "@" + building.getPosition().asLong();
    }
}
