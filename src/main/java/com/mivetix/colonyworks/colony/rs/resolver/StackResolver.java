/*
 * Supplies the Stack-specific pieces of the shared resolver: the request type, the required count,
 * the target stack, a log description and skill XP, which DeliveryChunking reads when shipping or
 * crediting a resolved Stack request.
 */
package com.mivetix.colonyworks.colony.rs.resolver;

import com.google.common.reflect.TypeToken;
import com.minecolonies.api.colony.requestsystem.location.ILocation;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

/**
 * Resolves {@link Stack} requests.
 */
public final class StackResolver extends AbstractColonyWorksResolver<Stack> {

    public StackResolver(@NotNull UUID resolverId, @NotNull ILocation resolverLocation, @NotNull BlockPos buildingAnchor) {
        super(resolverId, resolverLocation, buildingAnchor);
    }

    @Override
    @NotNull
    public TypeToken<? extends Stack> getRequestType() {
        return TypeToken.of(Stack.class);
    }

    @Override
    protected int getRequiredCount(IRequest<? extends Stack> request) {
        // The full requested count; DeliveryChunking subtracts what was already shipped to get
        // what remains.
        return request.getRequest().getCount();
    }

    @Override
    protected ItemStack getTargetStack(IRequest<? extends Stack> request) {
        return request.getRequest().getStack();
    }

    @Override
    protected String getRequestDescription(IRequest<? extends Stack> request) {
        Stack r = request.getRequest();
        return r.getCount() + "x " + r.getStack().getHoverName().getString();
    }

    @Override
    protected double calculateSkillXP(IRequest<? extends Stack> request) {
        // XP grows with count and is capped: 64 items give 0.5 + 2.0 = 2.5, and 160 or more give
        // the maximum 5.5.
        return 0.5 + Math.min(request.getRequest().getCount() / 32.0, 5.0);
    }
}
