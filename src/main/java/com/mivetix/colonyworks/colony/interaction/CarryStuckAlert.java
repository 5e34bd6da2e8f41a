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

// Tracks buildings whose carry is stuck and notifies their workers; the registered predicate keeps the
// interaction alive only while the building is still in the stuck set.
public final class CarryStuckAlert {
    /**
     * Only key membership is checked by the predicate; the stuck position is stored alongside but
     * not read in this class.
     */
    private static final Map<String, BlockPos> stuck = new java.util.concurrent.ConcurrentHashMap<>();

    private CarryStuckAlert() {}

    // Registered predicate.
    public static boolean stillStuck(@Nullable final ICitizenData citizen) {
        return citizen != null && citizen.getWorkBuilding() != null
                && stuck.containsKey(key(citizen.getWorkBuilding()));
    }

    // Notify the workers, keyed on their building.
    public static void report(final IBuilding building, final BlockPos pos) {
        // The building is marked before workers are notified, so the predicate already holds when
        // their new interactions exist.
        stuck.put(key(building), pos);
        for (final ICitizenData citizen : building.getAllAssignedCitizen()) {
            // Only CitizenData can trigger an interaction; other ICitizenData implementations get
            // no chat.
            if (citizen instanceof CitizenData data) {
                // The first text shows the position; the second, bare key must equal the one the
                // predicate is registered under, or it would never be found.
                data.triggerInteraction(new StandardInteraction(
                        Component.translatable("com.colonyworks.interaction.carry_stuck", pos.toShortString()),
                        Component.translatable("com.colonyworks.interaction.carry_stuck"),
                        ChatPriority.BLOCKING));
            }
        }
    }

    // The building is no longer stuck: clear the note.
    public static void cleared(final IBuilding building) {
        stuck.remove(key(building));
    }

    /**
     * Drops every note at once, so the predicate fails for all workers.
     */
    public static void clear() {
        stuck.clear();
    }

    private static String key(final IBuilding building) {
        // Example: colony 3 in the overworld gives "minecraft:overworld:3@" plus the packed
        // position, so equal ids in other dimensions stay apart.
        return building.getColony().getDimension().location() + ":" + building.getColony().getID()
                + "@" + building.getPosition().asLong();
    }
}
