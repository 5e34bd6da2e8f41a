package com.mivetix.colonyworks.colony.transport;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.requestsystem.location.ILocation;
import com.minecolonies.api.colony.requestsystem.manager.IRequestManager;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.requestable.deliveryman.Delivery;
import com.minecolonies.api.colony.requestsystem.requester.IRequester;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Transport-agnostic endpoint resolution: a delivery's destination requester and the colony
 * building that contains a source position.
 */
public final class TransportEndpoints {

    private TransportEndpoints() {}

    /**
     * Resolve a delivery's DESTINATION as a {@link IRequester} — the colony requester at the
     * delivery's target position, or {@code null} when there is none.
     */
    @Nullable
    public static IRequester resolveDestinationBuilding(@NotNull IRequestManager manager,
                                                       @NotNull IRequest<? extends Delivery> delivery) {
        return resolveDestinationBuilding(manager.getColony(), delivery.getRequest().getTarget());
    }

    /**
     * The colony requester at {@code target}'s in-dimension position, or {@code null}.
     */
    @Nullable
    public static IRequester resolveDestinationBuilding(@NotNull IColony colony,
                                                       @NotNull ILocation target) {
        // Only the in-dimension position is looked up in this colony; the target's dimension is
        // not compared.
        return colony.getRequesterBuildingForPosition(target.getInDimensionLocation());
    }

    /**
     * Resolve the building that contains {@code rackPos}.
     *
     * @return the single {@link IBuilding} containing that position, or {@code null} if none
     *         or more than one does.
     */
    @Nullable
    public static IBuilding resolveSourceBuilding(@NotNull IColony colony, @NotNull BlockPos rackPos) {
        // Every building is scanned, so overlapping building bounds are detected rather than
        // resolved by scan order.
        IBuilding match = null;
        for (IBuilding building : colony.getServerBuildingManager().getBuildings().values()) {
            if (building.isInBuilding(rackPos)) {
                if (match != null) {
                    // Two matches make the source ambiguous, so null is returned rather than
                    // either building.
                    return null; // more than one building matches — ambiguous.
                } else {
                    match = building;
                }
            }
        }
        return match;
    }
}
