/*
 * Registers an admin command tree with three subcommands that list, create and cancel trade
 * contracts between colonies. Registration happens when the command-registration event fires, and
 * the tree is attached to the event's dispatcher. The list and remove subcommands first find the
 * calling player's colony in the player's current level, then the trade module of a StockKeeper
 * hut in that colony. The add subcommand treats the caller's colony as the requester and looks up
 * the producer colony by its ID and dimension. Each handler returns 1 on success and 0 on refusal,
 * and it reports the outcome to the command source.
 */
package com.mivetix.colonyworks.stockkeeper.command;

import com.mivetix.colonyworks.api.ColonyRef;
import com.mivetix.colonyworks.api.EmpireApi;
import com.mivetix.colonyworks.stockkeeper.buildings.BuildingStockKeeper;
import com.mivetix.colonyworks.stockkeeper.buildings.modules.EmpireTradeModule;
import com.mivetix.colonyworks.stockkeeper.buildings.modules.data.TradeContractEntry;
import com.mivetix.colonyworks.stockkeeper.manager.TradeContracts;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.UUID;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceKeyArgument;
import net.minecraft.commands.arguments.item.ItemArgument;
import net.minecraft.commands.arguments.item.ItemInput;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jetbrains.annotations.Nullable;

/**
 * {@code /supplylines empire ...} — admin console over the Trade Contracts
 * layer. Permission level 2 (gameplay cheats).
 *
 * <ul>
 *   <li>{@code empire list} — trade contracts of the caller's StockKeeper hut</li>
 *   <li>{@code empire add-contract &lt;src&gt; &lt;dim&gt; &lt;item&gt; &lt;qty&gt;}</li>
 *   <li>{@code empire remove-contract &lt;uuid&gt;} — cancel both halves</li>
 * </ul>
 */
@EventBusSubscriber(modid = "colonyworks")
public final class EmpireTradeCommand {

    /**
     * Static-only holder; it is never instantiated.
     */
    private EmpireTradeCommand() {
    }

    /**
     * The annotation subscribes this class to the event bus, and the handler passes the event's
     * dispatcher and build context through to the registration code.
     */
    @SubscribeEvent
    public static void onRegisterCommands(final RegisterCommandsEvent event) {
        register(event.getDispatcher(), event.getBuildContext());
    }

    public static void register(final CommandDispatcher<CommandSourceStack> dispatcher,
                                final CommandBuildContext ctx) {
        // The permission check sits on the "empire" node, so it gates all three subcommands. The
        // colony ID must be at least 1 and the quantity must be between 1 and 9999, and Brigadier
        // rejects values outside these ranges before a handler runs.
        final LiteralArgumentBuilder<CommandSourceStack> empire =
            Commands.<CommandSourceStack>literal("supplylines")
                .then(Commands.<CommandSourceStack>literal("empire")
                    .requires(src -> src.hasPermission(Commands.LEVEL_GAMEMASTERS))
                    .then(Commands.<CommandSourceStack>literal("list")
                        .executes(EmpireTradeCommand::cmdList))

                    .then(Commands.<CommandSourceStack>literal("add-contract")
                        .then(Commands.argument("srcColonyId", IntegerArgumentType.integer(1))
                            .then(Commands.argument("dimension", ResourceKeyArgument.key(Registries.DIMENSION))
                                .then(Commands.argument("item", ItemArgument.item(ctx))
                                    .then(Commands.argument("quantity", IntegerArgumentType.integer(1, 9999))
                                        .executes(EmpireTradeCommand::cmdAddContract))))))

                    .then(Commands.<CommandSourceStack>literal("remove-contract")
                        .then(Commands.argument("uuid", StringArgumentType.string())
                            .executes(EmpireTradeCommand::cmdRemoveContract))));
        dispatcher.register(empire);
    }

    private static int cmdList(final CommandContext<CommandSourceStack> ctx)
        throws CommandSyntaxException {
        final EmpireTradeModule mod = requireModule(ctx.getSource());
        // requireModule has already sent the failure message, so this handler only returns 0.
        if (mod == null) {
            return 0;
        }
        // A header with the contract count is sent first, then one line per contract. Passing
        // false keeps these messages from being broadcast to other operators.
        ctx.getSource().sendSuccess(
            () -> Component.literal("Trade contracts (" + mod.getTradeContracts().size() + ")"),
            false);
        for (final TradeContractEntry c : mod.getTradeContracts()) {
            ctx.getSource().sendSuccess(() -> Component.literal(
                "  contract " + c.id() + " " + c.role()
                    + " cp=" + c.counterparty().id() + "/"
                    + c.counterparty().dim().location()
                    + " item=" + c.stack() + " x" + c.quantity()
                    + " depot=" + c.stampedDepotPos().toShortString()
                    + " on=" + c.enabled()
                    + (c.suspended() ? " SUSPENDED" : "")), false);
        }
        return 1;
    }

    private static int cmdAddContract(final CommandContext<CommandSourceStack> ctx)
        throws CommandSyntaxException {
        // The caller's colony acts as the requester.
        final ServerPlayer player = ctx.getSource().getPlayerOrException();
        // The requester is the colony the player owns in the level the player is in now. If the
        // source is not a player, getPlayerOrException throws and Brigadier reports the error.
        final IColony requester = IColonyManager.getInstance()
            .getIColonyByOwner(player.level(), player.getUUID());
        if (requester == null) {
            ctx.getSource().sendFailure(
                Component.literal("You don't own a colony in this dimension"));
            return 0;
        }
        final int srcId = IntegerArgumentType.getInteger(ctx, "srcColonyId");
        final ResourceKey<Level> dim =
            ctx.getArgument("dimension", ResourceKey.class);
        // The producer is found by its ID and dimension, so it may be in a different dimension
        // from the requester.
        final IColony producer = EmpireApi.getColonyByRef(new ColonyRef(srcId, dim));
        if (producer == null) {
            ctx.getSource().sendFailure(Component.literal(
                "No such colony: " + srcId + " in " + dim.location()));
            return 0;
        }
        final ItemInput item = ItemArgument.getItem(ctx, "item");
        final int qty = IntegerArgumentType.getInteger(ctx, "quantity");
        // The item argument becomes a single-count template stack, and the amount travels
        // separately. For example, iron ingot with quantity 64 gives a stack of 1 and qty 64.
        final TradeContracts.Authoring a = TradeContracts.author(
            requester, producer, item.createItemStack(1, false), qty);
        // Any result other than OK is shown to the caller by its enum name, and no contract is
        // reported.
        if (a.result() != TradeContracts.AuthorResult.OK) {
            ctx.getSource().sendFailure(Component.literal("Refused: " + a.result()));
            return 0;
        }
        // The ID and depot position shown are taken from the requester's half of the authored
        // contract.
        ctx.getSource().sendSuccess(
            () -> Component.literal("Contract " + a.requesterEntry().id()
                + " authored, staged at depot "
                + a.requesterEntry().stampedDepotPos().toShortString()), false);
        return 1;
    }

    private static int cmdRemoveContract(final CommandContext<CommandSourceStack> ctx)
        throws CommandSyntaxException {
        // This lookup acts as a gate: the caller must own a colony that has a StockKeeper hut with
        // the trade module before anything is cancelled.
        final EmpireTradeModule mod = requireModule(ctx.getSource());
        if (mod == null) {
            return 0;
        }
        final UUID id;
        try {
            // A malformed UUID string throws IllegalArgumentException, which is turned into a
            // failure message instead of a command error.
            id = UUID.fromString(StringArgumentType.getString(ctx, "uuid"));
        } catch (final IllegalArgumentException ex) {
            ctx.getSource().sendFailure(Component.literal("Invalid UUID"));
            return 0;
        }
        // Cancel both halves via the caller's colony.
        final ServerPlayer player = ctx.getSource().getPlayerOrException();
        final IColony colony = IColonyManager.getInstance()
            .getIColonyByOwner(player.level(), player.getUUID());
        // When no colony is found, the && stops evaluation before the cancel call, so ok is false.
        // A "Not found" result is still sent as a normal message, but the handler returns 0.
        final boolean ok = colony != null && TradeContracts.cancel(colony, id);
        ctx.getSource().sendSuccess(() -> Component.literal(
            ok ? "Cancelled (both mirrors, drain-down)" : "Not found"), false);
        return ok ? 1 : 0;
    }

    @Nullable
    private static EmpireTradeModule requireModule(final CommandSourceStack src) {
        final ServerPlayer player;
        try {
            player = src.getPlayerOrException();
        } catch (final CommandSyntaxException e) {
            src.sendFailure(Component.literal("Player context required"));
            return null;
        }
        final IColony colony = IColonyManager.getInstance()
            .getIColonyByOwner(player.level(), player.getUUID());
        if (colony == null) {
            src.sendFailure(Component.literal("You don't own a colony in this dimension"));
            return null;
        }
        for (final IBuilding b : colony.getServerBuildingManager().getBuildings().values()) {
            if (b instanceof BuildingStockKeeper sk) {
                final EmpireTradeModule mod =
                    sk.getFirstModuleOccurance(EmpireTradeModule.class);
                if (mod != null) {
                    return mod;
                }
            }
        }
        // Reached when no StockKeeper building exists, or when none of them has the trade module.
        src.sendFailure(Component.literal("No StockKeeper hut found in your colony"));
        return null;
    }
}
