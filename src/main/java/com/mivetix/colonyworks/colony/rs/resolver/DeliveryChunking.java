package com.mivetix.colonyworks.colony.rs.resolver;

import com.mivetix.colonyworks.colony.rs.RequestAccounting;
import com.mivetix.colonyworks.colony.rs.api.IColonyResolverHost;
import com.mivetix.colonyworks.colony.rs.util.DeliveryPlanning;
import com.mivetix.colonyworks.colony.rs.resolver.ResolverComponents;
import com.minecolonies.api.colony.requestsystem.location.ILocation;
import com.minecolonies.api.colony.requestsystem.manager.IRequestManager;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.requestable.IRequestable;
import com.minecolonies.api.colony.requestsystem.requestable.deliveryman.Delivery;
import com.minecolonies.api.colony.requestsystem.requester.IRequester;
import com.minecolonies.api.colony.requestsystem.token.IToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Spawns follow-up Delivery RS requests for a resolved parent.
 * <p>
 * Picks sharing a source position ({@code getInDimensionLocation()}) and item are grouped and shipped
 * as Delivery children at the group's summed total, split into chunks of at most
 * {@link #MAX_DELIVERY_COUNT} items each. When the destination is the resolver's own building,
 * the items are credited to the parent directly and no Delivery is created.
 */
final class DeliveryChunking {

    /**
     * Messages from this class are logged under the AbstractColonyWorksResolver logger name, not
     * DeliveryChunking.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractColonyWorksResolver.class);

    /** Upper bound on the item count of a single Delivery child. */
    private static final int MAX_DELIVERY_COUNT = 16 * 36;

    private DeliveryChunking() {}

    /**
     * Mints Delivery children to forward items to the requesting building.
     * <p>
     * Uses the picks reserved earlier via {@link RequestAccounting#removeReserved}. If none are
     * cached or they no longer satisfy the request, the picker is run again.
     *
     * @return list of delivery follow-ups for the caller to wire as children; {@code null}
     *         when no children need to be created; an empty list when the delivery could not
     *         be set up (no components, no destination, or items no longer available).
     */
    @Nullable
    static <T extends IRequestable> List<IRequest<?>> mintFollowup(
            AbstractColonyWorksResolver<T> resolver,
            @NotNull IRequestManager manager,
            @NotNull IRequest<? extends T> completedRequest
    ) {
        ResolverComponents<T> c = resolver.getComponents();
        if (c == null) return Collections.emptyList();

        RequestAccounting acct = resolver.acct(manager);
        // Only the part not yet shipped for this parent is handled. For example, 100 required with
        // 40 already shipped leaves 60.
        int remaining = resolver.getRequiredCount(completedRequest)
                - (acct == null ? 0 : acct.shipped(completedRequest.getId()));
        // Stale reserved picks are dropped here so they are not left behind once nothing more is
        // owed.
        if (remaining <= 0) {
            // Already done; clean up the reservation.
            if (acct != null) acct.removeReserved(completedRequest.getId());
            return null;
        }

        ILocation dest = c.intakeLocator().apply(completedRequest.getRequester());
        if (dest == null) {
            // The reservation is released even on failure, so it never outlives this call.
            if (acct != null) acct.removeReserved(completedRequest.getId());
            return Collections.emptyList();
        }

        // Consume cached picks; fall back to the picker if absent.
        List<DeliveryPlanning.Pick> picks = acct == null ? null : acct.removeReserved(completedRequest.getId());
        // Cached picks are reused only when they still cover the request; otherwise the picker
        // runs again.
        if (picks == null || picks.isEmpty() || !resolver.picksSatisfyRequest(picks, completedRequest)) {
            // Cache miss or the cached picks no longer satisfy this request. Redo the pick fresh.
            picks = c.picker().apply(completedRequest);
        }

        if (picks == null || picks.isEmpty()) {
            LOGGER.warn("[ColonyWorks] Items no longer available for resolved request {}", completedRequest.getId());
            return Collections.emptyList();
        }

        int priority = c.priority();
        List<IRequest<?>> deliveries = new ArrayList<>(picks.size());

        // Resolver requesters are looked up by their building anchor, everything else by the
        // intake location.
        BlockPos lookupPos = completedRequest.getRequester() instanceof AbstractColonyWorksResolver<?> acr
            ? acr.getBuildingAnchor()
            : dest.getInDimensionLocation();
        IRequester destBuilding = manager.getColony().getRequesterBuildingForPosition(lookupPos);
        if (destBuilding == null) {
            LOGGER.error("[ColonyWorks] Failed to get destination building for delivery (lookupPos={}, requester={})",
                lookupPos, completedRequest.getRequester().getClass().getSimpleName());
            return Collections.emptyList();
        }
        ILocation destLocation = destBuilding.getLocation();

        // Destination is this resolver's own building in the same dimension: credit the items
        // to the parent directly, without a courier leg.
        if (destLocation.getInDimensionLocation().equals(resolver.buildingAnchor)
                && destLocation.getDimension().equals(resolver.courierIntake.getDimension())) {
            int credited = 0;
            for (DeliveryPlanning.Pick pick : picks) {
                // Each pick is capped by what is still owed. For example, picks of 50 and 30 with
                // 60 owed credit 50 and then 10.
                int take = Math.min(pick.count, remaining - credited);
                if (take <= 0) break;
                ItemStack stack = pick.payload.getStack().copy();
                stack.setCount(take);
                completedRequest.addDelivery(stack);
                credited += take;
            }
            // Recording the credited amount lowers the remaining count the next time this parent
            // is handled.
            if (credited > 0 && acct != null) acct.addShipped(completedRequest.getId(), credited);

            IColonyResolverHost selfHost = resolver.getHost(manager);
            if (selfHost != null) selfHost.awardWorkerSkillXP(resolver.calculateSkillXP(completedRequest));

            LOGGER.debug("[ColonyWorks] Fulfilled in place: {} - same-building stock, no courier leg",
                resolver.getRequestDescription(completedRequest));
            // Nothing was minted here, so null tells the caller there are no children to wire.
            return null;
        }

        // Group picks by source position and item (in pick order) and ship each group's total as
        // chunked Deliveries.
        int shippedThisCall = 0;
        // Insertion order keeps sources in first-pick order. The key is the in-dimension position
        // and the picked item.
        LinkedHashMap<List<Object>, List<DeliveryPlanning.Pick>> picksByHalf = new LinkedHashMap<>();
        for (DeliveryPlanning.Pick pick : picks) {
            picksByHalf.computeIfAbsent(List.of(pick.source.getInDimensionLocation(), pick.payload.getStack().getItem()),
                k -> new ArrayList<>()).add(pick);
        }
        for (List<DeliveryPlanning.Pick> half : picksByHalf.values()) {
            // This already accounts for amounts shipped from earlier source groups.
            int remainingForRequest = remaining - shippedThisCall;
            if (remainingForRequest <= 0) break;
            // Sum what this source can contribute, bounded by what the request still needs.
            int groupTake = 0;
            for (DeliveryPlanning.Pick pick : half) {
                int budget = remainingForRequest - groupTake;
                int take = Math.min(pick.count, budget);
                if (take <= 0) break;
                groupTake += take;
            }
            if (groupTake <= 0) continue;
            // The first pick of the group sets the source and the payload item.
            DeliveryPlanning.Pick head = half.get(0);
            try {
                int overflowRemaining = groupTake;
                while (overflowRemaining > 0) {
                    // Each Delivery carries at most 576 items. For example, a group total of 1300
                    // yields chunks of 576, 576 and 148.
                    int chunk = Math.min(overflowRemaining, MAX_DELIVERY_COUNT);
                    ItemStack stack = head.payload.getStack().copy();
                    stack.setCount(chunk);
                    Delivery delivery = new Delivery(head.source, destLocation, stack, priority);
                    IToken<?> token = manager.createRequest(resolver, delivery);
                    IRequest<?> deliveryRequest = manager.getRequestForToken(token);
                    // If the request cannot be looked up, the chunk is still deducted so the loop
                    // ends. It is not counted as shipped or added to the parent.
                    if (deliveryRequest != null) {
                        deliveries.add(deliveryRequest);
                        shippedThisCall += chunk;
                        overflowRemaining -= chunk;
                        LOGGER.info("[ServeTrace] delivery-child {} <- parent {}: {}x{} src={} dst={} prio={}",
                            token, completedRequest.getId(), chunk,
                            BuiltInRegistries.ITEM.getKey(stack.getItem()),
                            head.source, destLocation, priority);
                        // The parent gets its own copy, separate from the stack held by the
                        // Delivery.
                        completedRequest.addDelivery(stack.copy());
                        if (acct != null) acct.recordDelivery(token, head.source.getInDimensionLocation(),
                            stack.getItem(), chunk);
                    } else {
                        overflowRemaining -= chunk;
                    }
                }
            } catch (IllegalArgumentException e) {
                // This stops only the current group. Chunks created before the exception stay
                // counted, and later groups still run.
                LOGGER.error("[ColonyWorks] Failed to create Delivery: {}", e.getMessage());
            }
        }

        // The shipped total is recorded once, after all groups, so later calls see only the
        // remainder.
        if (shippedThisCall > 0 && acct != null) {
            acct.addShipped(completedRequest.getId(), shippedThisCall);
        }

        IColonyResolverHost host = resolver.getHost(manager);
        if (host != null) host.awardWorkerSkillXP(resolver.calculateSkillXP(completedRequest));

        LOGGER.debug("[ColonyWorks] Fulfilled: {} - {} deliveries created",
                resolver.getRequestDescription(completedRequest), deliveries.size());
        // If every creation failed, this returns an empty list.
        return deliveries;
    }
}
