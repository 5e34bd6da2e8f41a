/*
 * Registers the /colonyworks command tree and runs its three debug subcommands, which write
 * diagnostic dumps to the server log rather than to chat. Each handler first requires a player as
 * the source and finds the colony from the block that player stands on. The building dumps collect
 * every specialized production building in the colony, then either keep them all or narrow them to
 * one through pickTarget. The chain subcommand instead passes the colony's delivery router to the
 * chain-layer dump. Handlers return 0 on failure and a positive count on success.
 */
package com.mivetix.colonyworks.registry;

import com.mivetix.colonyworks.colony.buildings.AbstractSpecializedProductionBuilding;
import com.mivetix.colonyworks.colony.debug.ChainLayerDebugDump;
import com.mivetix.colonyworks.colony.debug.ProductionDebugDump;
import com.mivetix.colonyworks.colony.transport.DeliveryRouter;
import com.mivetix.colonyworks.colony.transport.DeliveryRouterManager;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Tuple;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ColonyWorks server commands, nested under {@code /colonyworks}:
 *
 * <ul>
 *   <li>{@code /colonyworks debug dump} — dump the specialized production
 *       building you are looking at (or standing in) to the server log.</li>
 *   <li>{@code /colonyworks debug dumpall} — dump EVERY specialized production
 *       building in the colony you are standing in.</li>
 *   <li>{@code /colonyworks debug chain} — dump the colony's chain transport
 *       layer to the server log.</li>
 * </ul>
 *
 * <p>Requires permission level 2.</p>
 */
@EventBusSubscriber(modid = "colonyworks")
public final class ModCommands {

    private static final Logger LOGGER = LoggerFactory.getLogger(ModCommands.class);

    /** How far (blocks) to ray-trace when looking for a building to dump. */
    private static final double LOOK_REACH = 24.0;

    private ModCommands() {}

    @SubscribeEvent
    public static void onRegisterCommands(final RegisterCommandsEvent event) {
        // The permission check sits on the root literal, so it gates every subcommand; dump and
        // dumpall share one handler and differ only in the all flag.
        event.getDispatcher().register(
                Commands.literal("colonyworks")
                        .requires(cs -> cs.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.literal("debug")
                                .then(Commands.literal("dump")
                                        .executes(ctx -> dump(ctx, false)))
                                .then(Commands.literal("dumpall")
                                        .executes(ctx -> dump(ctx, true)))
                                .then(Commands.literal("chain")
                                        .executes(ModCommands::dumpChain))));
    }

    // ------------------------------------------------------------------
    // dump / dumpall
    // ------------------------------------------------------------------

    private static int dump(final CommandContext<CommandSourceStack> ctx, final boolean all)
            throws CommandSyntaxException {
        // Throws a CommandSyntaxException when the source is not a player, such as the server
        // console, so none of these subcommands can run without a player.
        final ServerPlayer player = ctx.getSource().getPlayerOrException();
        final Level level = player.level();
        // The colony is looked up from the player's own position, not from the looked-at block, so
        // a player standing outside a colony gets the failure below even while looking into one.
        final IColony colony = IColonyManager.getInstance().getIColony(level, player.blockPosition());
        if (colony == null) {
            ctx.getSource().sendFailure(Component.literal("[ColonyWorks] You are not standing in a colony."));
            return 0;
        }

        final List<AbstractSpecializedProductionBuilding> buildings = specializedBuildings(colony);
        if (buildings.isEmpty()) {
            ctx.getSource().sendFailure(Component.literal(
                    "[ColonyWorks] No specialized production buildings found in this colony."));
            return 0;
        }

        final List<AbstractSpecializedProductionBuilding> targets;
        if (all) {
            targets = buildings;
        } else {
            // A null pick becomes an empty list, so both modes share the single failure check that
            // follows.
            final AbstractSpecializedProductionBuilding chosen = pickTarget(player, buildings);
            targets = chosen == null ? List.of() : List.of(chosen);
        }
        if (targets.isEmpty()) {
            ctx.getSource().sendFailure(Component.literal(
                    "[ColonyWorks] No specialized production building to dump."));
            return 0;
        }

        for (final AbstractSpecializedProductionBuilding b : targets) {
            ProductionDebugDump.dumpToLog(b, LOGGER);
        }

        final int count = targets.size();
        // count is held in a local so the message supplier can capture it; the false argument
        // keeps the message from being broadcast to other operators.
        ctx.getSource().sendSuccess(
                () -> Component.literal("[ColonyWorks] Dumped " + count
                        + " building(s) to server log — see `docker logs dev-server`."),
                false);
        // Brigadier reports this as the command result, so a dumpall over five buildings yields 5
        // and any failure path yields 0.
        return count;
    }

    // ------------------------------------------------------------------
    // chain — dump the whole-colony transport layer
    // ------------------------------------------------------------------

    /**
     * Dumps the chain transport layer for the colony the player stands in
     * to the server log.
     */
    private static int dumpChain(final CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        final ServerPlayer player = ctx.getSource().getPlayerOrException();
        final Level level = player.level();
        final IColony colony = IColonyManager.getInstance().getIColony(level, player.blockPosition());
        if (colony == null) {
            ctx.getSource().sendFailure(Component.literal("[ColonyWorks] You are not standing in a colony."));
            return 0;
        }
        // Unlike dump, this path does no building filtering; the whole colony and its router go to
        // the chain-layer dump.
        final DeliveryRouter router = DeliveryRouterManager.getOrCreate(colony);
        ChainLayerDebugDump.dumpToLog(colony, router, LOGGER);
        ctx.getSource().sendSuccess(
                () -> Component.literal("[ColonyWorks] Dumped chain transport layer to server log — see `docker logs dev-server`."),
                false);
        // The chain dump counts as one result regardless of what the router holds.
        return 1;
    }

    // ------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------

    private static List<AbstractSpecializedProductionBuilding> specializedBuildings(final IColony colony) {
        final List<AbstractSpecializedProductionBuilding> out = new ArrayList<>();
        // Only server-side buildings are scanned, and the list keeps the map's iteration order,
        // which decides ties in pickTarget.
        for (final IBuilding b : colony.getServerBuildingManager().getBuildings().values()) {
            if (b instanceof AbstractSpecializedProductionBuilding spb) {
                out.add(spb);
            }
        }
        return out;
    }

    /**
     * Pick the building to dump: the one whose bounding box contains the block
     * the player is looking at, else the one whose position is nearest the
     * player's feet.
     */
    private static AbstractSpecializedProductionBuilding pickTarget(
            final ServerPlayer player, final List<AbstractSpecializedProductionBuilding> buildings) {
        // Fluids are ignored by the ray trace, so looking across water still reaches the block
        // behind it within LOOK_REACH.
        final HitResult hit = player.pick(LOOK_REACH, 1.0f, false);
        // A miss still comes back as a BlockHitResult, so the type check keeps a miss position
        // from being tested against building boxes.
        if (hit instanceof BlockHitResult bhr && hit.getType() == HitResult.Type.BLOCK) {
            final BlockPos hitPos = bhr.getBlockPos();
            // The first building whose box contains the hit wins, so where boxes overlap the
            // earlier one in the list is chosen.
            for (final AbstractSpecializedProductionBuilding b : buildings) {
                final BoundingBox box = boundsOf(b);
                if (box != null && box.isInside(hitPos)) {
                    return b;
                }
            }
        }
        final BlockPos from = player.blockPosition();
        AbstractSpecializedProductionBuilding nearest = null;
        double bestDistSq = Double.MAX_VALUE;
        // Squared distances keep the ordering without a square root: a hut 3 east and 4 north of
        // the player scores 25 and beats one 6 blocks away at 36. The strict comparison keeps the
        // earlier building on a tie. With a non-empty list, the first building always beats
        // Double.MAX_VALUE, so the result is non-null.
        for (final AbstractSpecializedProductionBuilding b : buildings) {
            final double d = b.getPosition().distSqr(from);
            if (d < bestDistSq) {
                bestDistSq = d;
                nearest = b;
            }
        }
        return nearest;
    }

    private static BoundingBox boundsOf(final AbstractSpecializedProductionBuilding b) {
        // A building missing either corner returns null here, which skips it in the look test but
        // leaves it eligible for the nearest-position fallback. fromCorners orders the two corners
        // itself, so their order does not matter.
        final Tuple<BlockPos, BlockPos> corners = b.getCorners();
        if (corners == null || corners.getA() == null || corners.getB() == null) {
            return null;
        }
        return BoundingBox.fromCorners(corners.getA(), corners.getB());
    }
}
