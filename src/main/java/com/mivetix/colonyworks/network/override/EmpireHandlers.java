/*
 * Serves four client-to-server colony requests: founding a colony at a town hall block, checking
 * whether a clicked town hall may found one, and abandoning or deleting the sender's colony. Each
 * handler stops at once unless the context player is a ServerPlayer, then queues its body through
 * the payload context. The founding and info handlers read payload fields by name through
 * reflection, keep the Field objects in static fields filled on first use, and catch every
 * Throwable so that a failure is only logged. The abandon and delete handlers both rely on
 * ownedColoniesIn to narrow the sender's empire to the current dimension.
 */
package com.mivetix.colonyworks.network.override;

import com.mivetix.colonyworks.advancements.Milestones;
import com.mivetix.colonyworks.api.EmpireApi;
import com.mivetix.colonyworks.onboarding.CharterBook;
import com.ldtteam.structurize.storage.StructurePacks;
import com.minecolonies.api.IMinecoloniesAPI;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.configuration.ServerConfiguration;
import com.minecolonies.api.eventbus.events.colony.ColonyCreatedModEvent;
import com.minecolonies.api.util.BlockPosUtil;
import com.minecolonies.api.util.MessageUtils;
import com.minecolonies.core.MineColonies;
import com.minecolonies.core.colony.Colony;
import com.minecolonies.core.network.messages.client.OpenCantFoundColonyWarningMessage;
import com.minecolonies.core.network.messages.client.OpenColonyFoundingCovenantMessage;
import com.minecolonies.core.network.messages.client.OpenReactivateColonyMessage;
import com.minecolonies.core.network.messages.client.colony.OpenBuildingUIMessage;
import com.minecolonies.core.tileentities.TileEntityColonyBuilding;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Replacement C→S handlers for the founding, colony-info, abandon and delete
 * payloads. Differences from the stock handlers:
 *
 * <ol>
 *   <li>Abandon/delete look up the colonies in the player's empire within the
 *       player's current dimension.</li>
 *   <li>The owner check when founding is skipped; only the spawn-distance and
 *       colony-distance guards remain.</li>
 *   <li>Abandon/delete are rejected with a translatable "multiple" message
 *       when the player owns more than one colony in the dimension.</li>
 * </ol>
 */
public final class EmpireHandlers
{
    private static final Logger LOGGER = LoggerFactory.getLogger(EmpireHandlers.class);

    // Cached reflection fields — the payload values are read by field name.
    private static Field createTownHall, createClaim, createColonyName, createPackName, createPathName;
    /**
     * Filled once by resolveGetInfoFields and shared by every later get-colony-info call; null
     * means it has not been resolved yet.
     */
    private static Field getInfoPos;

    /**
     * No instances; the handlers are static and are passed as method references.
     */
    private EmpireHandlers() {}

    /**
     * Looks up the five founding fields on the payload's runtime class and makes them readable.
     * Only createTownHall is tested, so the first payload class seen fixes the fields for every
     * later call. A missing field throws NoSuchFieldException, which the catch in
     * handleCreateColony logs.
     */
    private static void resolveCreateFields(Class<?> msgCls) throws ReflectiveOperationException
    {
        if (createTownHall != null) return;
        createTownHall = msgCls.getDeclaredField("townHall");
        createClaim = msgCls.getDeclaredField("claim");
        createColonyName = msgCls.getDeclaredField("colonyName");
        createPackName = msgCls.getDeclaredField("packName");
        createPathName = msgCls.getDeclaredField("pathName");
        // setAccessible lets Field.get and getBoolean read the values even when the fields are
        // private.
        for (Field f : new Field[]{createTownHall, createClaim, createColonyName, createPackName, createPathName})
        {
            f.setAccessible(true);
        }
    }

    /**
     * The same once-only lazy lookup, for the single pos field of the colony-info payload.
     */
    private static void resolveGetInfoFields(Class<?> msgCls) throws ReflectiveOperationException
    {
        if (getInfoPos != null) return;
        getInfoPos = msgCls.getDeclaredField("pos");
        getInfoPos.setAccessible(true);
    }

    // ===== create_colony =====

    public static void handleCreateColony(final CustomPacketPayload payload, final IPayloadContext context)
    {
        // With no player, or a player that is not a ServerPlayer, nothing is queued and the client
        // gets no reply.
        if (!(context.player() instanceof ServerPlayer sender)) return;
        // The body runs later through enqueueWork rather than on the thread that decoded the
        // payload.
        context.enqueueWork(() -> {
            try
            {
                // Resolving from payload.getClass() avoids compiling against the payload type. The
                // casts below assume the fields hold a BlockPos, a boolean and three Strings.
                resolveCreateFields(payload.getClass());
                BlockPos townHall = (BlockPos) createTownHall.get(payload);
                boolean claim = createClaim.getBoolean(payload);
                String colonyName = (String) createColonyName.get(payload);
                String packName = (String) createPackName.get(payload);
                String pathName = (String) createPathName.get(payload);

                LOGGER.info("[ColonyWorks] Empire create-colony: player {} ({}) founding '{}' at {} in {}",
                    sender.getName().getString(), sender.getUUID(), colonyName, townHall,
                    sender.serverLevel().dimension().location());

                ServerLevel world = sender.serverLevel();
                // The nearest colony is fetched before any check; it is only used below to name a
                // colony in the too-close message.
                IColony nearest = IColonyManager.getInstance().getClosestColony(world, townHall);
                BlockEntity tileEntity = world.getBlockEntity(townHall);

                // Founding needs the colony-building block entity at the sent position. Anything
                // else gets a danger message and changes nothing.
                if (!(tileEntity instanceof TileEntityColonyBuilding hut))
                {
                    LOGGER.debug("[ColonyWorks] create-colony → no TileEntityColonyBuilding at {}, aborted", townHall);
                    MessageUtils.format("com.minecolonies.coremod.gui.colony.create.notileentity")
                        .withPriority(MessageUtils.MessagePriority.DANGER).sendTo(sender);
                    return;
                }

                // Pack resolution
                String pack = packName;
                // When claim is set and the hut already carries a structure pack, that pack
                // replaces the name the client sent.
                if (hut.getStructurePack() != null && claim)
                {
                    pack = hut.getStructurePack().getName();
                }

                // A hut tagged deactivated at the BlockPos.ZERO offset is treated as a
                // reactivation. getOrDefault with an empty list makes a hut with no tags count as
                // not deactivated.
                boolean reactivate = hut.getPositionedTags().getOrDefault(BlockPos.ZERO, new ArrayList<>())
                                         .contains("deactivated");
                if (reactivate)
                {
                    // Reactivation runs before the pack is read again, so a pack on the hut after
                    // reactivate wins over both the client's name and the claim choice.
                    hut.reactivate();
                    if (hut.getStructurePack() != null)
                    {
                        pack = hut.getStructurePack().getName();
                    }
                }

                // Pack and blueprint path are written to the hut before the distance checks, so
                // they stay set even when a check below returns early.
                hut.setStructurePack(StructurePacks.getStructurePack(pack));
                hut.setBlueprintPath(pathName);

                // Distance bounds — only the geometric guards are checked.
                ServerConfiguration cfg = MineColonies.getConfig().getServer();
                // The squared 2D distance is square-rooted into blocks, e.g. a squared value of
                // 250000 gives 500.
                double spawnDistance = Math.sqrt(BlockPosUtil.getDistanceSquared2D(townHall, world.getSharedSpawnPos()));
                if (spawnDistance < cfg.minDistanceFromWorldSpawn.get())
                {
                    LOGGER.debug("[ColonyWorks] create-colony → too close to world spawn, aborted");
                    // The argument is the shortfall: with a minimum of 1000 and a distance of 600,
                    // 400 is sent.
                    MessageUtils.format("com.minecolonies.core.founding.tooclosetospawn",
                        (cfg.minDistanceFromWorldSpawn.get() - spawnDistance)).sendTo(sender);
                    return;
                }
                // The upper bound is checked only after the lower one; the argument is the excess
                // over the maximum.
                if (spawnDistance > cfg.maxDistanceFromWorldSpawn.get())
                {
                    LOGGER.debug("[ColonyWorks] create-colony → too far from world spawn, aborted");
                    MessageUtils.format("com.minecolonies.core.founding.toofarfromspawn",
                        (spawnDistance - cfg.maxDistanceFromWorldSpawn.get())).sendTo(sender);
                    return;
                }
                // Colony spacing is checked only when some colony exists, and that nearest
                // colony's name is what the message shows.
                if (nearest != null && !IColonyManager.getInstance().isFarEnoughFromColonies(world, townHall))
                {
                    LOGGER.debug("[ColonyWorks] create-colony → too close to colony {}, aborted", nearest.getName());
                    MessageUtils.format("com.minecolonies.coremod.gui.colony.denied.tooclose",
                        nearest.getName()).sendTo(sender);
                    return;
                }

                // The sender is passed as the creator, with the resolved pack and the name the
                // client chose.
                IColony createdColony = IColonyManager.getInstance().createColony(world, townHall, sender, colonyName, pack);
                LOGGER.info("[ColonyWorks] create-colony → created colony id={} name='{}' for {} (owner check skipped)",
                    createdColony.getID(), createdColony.getName(), sender.getName().getString());

                // The hut becomes the new colony's first building; the returned building is what
                // the client window is opened for at the end.
                IBuilding building = createdColony.getServerBuildingManager().addNewBuilding(hut, world);
                if (reactivate)
                {
                    MessageUtils.format("com.minecolonies.coremod.progress.colony_reactivated", colonyName)
                        .withPriority(MessageUtils.MessagePriority.IMPORTANT).sendTo(sender);
                }
                else
                {
                    MessageUtils.format("com.minecolonies.coremod.progress.colony_founded")
                        .withPriority(MessageUtils.MessagePriority.IMPORTANT).sendTo(sender);
                }
                // Posted only after the town hall building has been added to the colony.
                IMinecoloniesAPI.getInstance().getEventBus().post(new ColonyCreatedModEvent(createdColony));

                // Hand out the Charter Book on the player's first colony.
                int owned = EmpireApi.getColoniesInEmpire(sender.getUUID()).size();
                // owned is the size of the sender's empire as EmpireApi reports it, with no
                // dimension filter; the book is handed out only when that count is exactly 1.
                if (owned == 1)
                {
                    CharterBook.give(sender);
                }

                // Advancements.
                Milestones.fire(sender, "colony_founded");
                // colony_founded fires on every founding; second_colony fires only when the count
                // is exactly 2, so a third colony triggers neither count-based step.
                if (owned == 2) Milestones.fire(sender, "second_colony");

                // Sent last, after all messages and advancements, to open the town hall's window
                // on the client.
                new OpenBuildingUIMessage(building).sendToPlayer(sender);
            }
            catch (Throwable t)
            {
                // Any Throwable, from a reflection lookup to a failed cast, ends here; the player
                // gets no message about it.
                LOGGER.error("[ColonyWorks] Empire create-colony handler crashed", t);
            }
        });
    }

    // ===== get_colony_info =====
    // The "ask to delete abandoned colony" warning path is skipped.

    public static void handleGetColonyInfo(final CustomPacketPayload payload, final IPayloadContext context)
    {
        // Same gate as founding: only a ServerPlayer gets its work queued.
        if (!(context.player() instanceof ServerPlayer sender)) return;
        context.enqueueWork(() -> {
            try
            {
                // The position is read through the cached pos field; a failure here falls to the
                // catch below.
                resolveGetInfoFields(payload.getClass());
                BlockPos pos = (BlockPos) getInfoPos.get(payload);
                // The sender's current level is used, so the position is taken to lie in the
                // sender's dimension.
                Level world = sender.level();

                LOGGER.debug("[ColonyWorks] Empire get-colony-info: player {} ({}) clicked town hall at {} in {}",
                    sender.getName().getString(), sender.getUUID(), pos, world.dimension().location());

                // A colony already exists at this position.
                if (IColonyManager.getInstance().getColonyByPosFromWorld(world, pos) instanceof Colony)
                {
                    // A position already inside a Colony ends with the nobuilding message and
                    // opens no founding window.
                    LOGGER.debug("[ColonyWorks] get-colony-info → existing colony already at {} (nobuilding)", pos);
                    MessageUtils.format("com.minecolonies.coremod.gui.nobuilding").sendTo(sender);
                    return;
                }

                // May be null when no colony exists; every use below checks for that.
                IColony nextColony = IColonyManager.getInstance().getClosestColony(world, pos);
                ServerConfiguration cfg = MineColonies.getConfig().getServer();

                // Spacing to other colonies is tested before spawn distance, so that warning wins
                // when both fail.
                if (!IColonyManager.getInstance().isFarEnoughFromColonies(world, pos))
                {
                    // When too close but no colony can be named, the handler returns without
                    // sending anything.
                    if (nextColony == null) return;
                    LOGGER.debug("[ColonyWorks] get-colony-info → too close to colony {}, sending CantFoundColonyWarning",
                        nextColony.getName());
                    // blockRange is the larger of the two config values multiplied by 16. With 8
                    // and 4 it is 128; a colony centre 60 blocks away leaves 68, but Math.max with
                    // 100 sends 100.
                    int blockRange = Math.max(cfg.minColonyDistance.get(), cfg.initialColonySize.get()) << 4;
                    int distance = (int) BlockPosUtil.getDistance(pos, nextColony.getCenter());
                    new OpenCantFoundColonyWarningMessage(
                        Component.translatable("com.minecolonies.core.founding.tooclosetocolony",
                            Math.max(100, blockRange - distance)),
                        pos, false).sendToPlayer(sender);
                    return;
                }

                // Spawn distance is square-rooted as in founding; the amounts below are truncated
                // to int before being sent.
                double spawnDistance = Math.sqrt(BlockPosUtil.getDistanceSquared2D(pos, world.getSharedSpawnPos()));
                if (spawnDistance < cfg.minDistanceFromWorldSpawn.get())
                {
                    LOGGER.debug("[ColonyWorks] get-colony-info → too close to world spawn, sending CantFoundColonyWarning");
                    new OpenCantFoundColonyWarningMessage(
                        Component.translatable("com.minecolonies.core.founding.tooclosetospawn",
                            (int) (cfg.minDistanceFromWorldSpawn.get() - spawnDistance)),
                        pos, true).sendToPlayer(sender);
                    return;
                }
                if (spawnDistance > cfg.maxDistanceFromWorldSpawn.get())
                {
                    LOGGER.debug("[ColonyWorks] get-colony-info → too far from world spawn, sending CantFoundColonyWarning");
                    new OpenCantFoundColonyWarningMessage(
                        Component.translatable("com.minecolonies.core.founding.toofarfromspawn",
                            (int) (spawnDistance - cfg.maxDistanceFromWorldSpawn.get())),
                        pos, true).sendToPlayer(sender);
                    return;
                }

                BlockEntity blockEntity = world.getBlockEntity(pos);
                // The same deactivated test as in founding, using containsKey and get instead of a
                // default list.
                if (blockEntity instanceof TileEntityColonyBuilding townhall
                    && townhall.getPositionedTags().containsKey(BlockPos.ZERO)
                    && townhall.getPositionedTags().get(BlockPos.ZERO).contains("deactivated"))
                {
                    LOGGER.debug("[ColonyWorks] get-colony-info → deactivated town hall, sending OpenReactivateColonyMessage");
                    // The distance argument is the distance to the nearest centre minus
                    // initialColonySize times 16: 200 blocks with size 4 gives 200 - 64 = 136, and
                    // it can go negative. With no colony the name is empty and the distance is
                    // Integer.MAX_VALUE.
                    new OpenReactivateColonyMessage(
                        nextColony == null ? "" : nextColony.getName(),
                        nextColony == null ? Integer.MAX_VALUE
                            : (int) BlockPosUtil.getDistance(nextColony.getCenter(), pos) - (cfg.initialColonySize.get() << 4),
                        pos).sendToPlayer(sender);
                    return;
                }

                LOGGER.debug("[ColonyWorks] get-colony-info → sending OpenColonyFoundingCovenantMessage (delete-abandon warning intentionally skipped)");
                // Reached only when every check passed and the hut is not deactivated; it carries
                // the same name and distance values as the reactivate window.
                new OpenColonyFoundingCovenantMessage(
                    nextColony == null ? "" : nextColony.getName(),
                    nextColony == null ? Integer.MAX_VALUE
                        : (int) BlockPosUtil.getDistance(nextColony.getCenter(), pos) - (cfg.initialColonySize.get() << 4),
                    pos).sendToPlayer(sender);
            }
            catch (Throwable t)
            {
                // Errors are logged and nothing is sent back to the client.
                LOGGER.error("[ColonyWorks] Empire get-colony-info handler crashed", t);
            }
        });
    }

    // ===== colony_abandon_own =====

    /**
     * Abandons the player's only colony in the current dimension. When the
     * player owns more than one there, the request is rejected with a
     * "multiple" message instead.
     */
    public static void handleAbandonOwn(final CustomPacketPayload payload, final IPayloadContext context)
    {
        if (!(context.player() instanceof ServerPlayer player)) return;
        context.enqueueWork(() -> {
            // Only colonies in the player's current dimension count; colonies elsewhere in the
            // empire play no part here.
            List<IColony> owned = ownedColoniesIn(player.serverLevel(), player.getUUID());
            // More than one match is refused before the empty check, so exactly one match is
            // needed to go on.
            if (owned.size() > 1)
            {
                MessageUtils.format("com.colonyworks.empire.abandon.multiple")
                    .withPriority(MessageUtils.MessagePriority.DANGER).sendTo(player);
                return;
            }
            if (owned.isEmpty())
            {
                MessageUtils.format("com.minecolonies.coremod.colony.notfound").sendTo(player);
                return;
            }
            IColony colony = owned.get(0);
            // The owner is marked abandoned first, then the player is added back with the officer
            // rank.
            colony.getPermissions().setOwnerAbandoned();
            colony.getPermissions().addPlayer(player.getGameProfile(), colony.getPermissions().getRankOfficer());
            MessageUtils.format("com.minecolonies.core.gui.colony.abandon.success").sendTo(player);
        });
    }

    // ===== colony_delete_own =====

    /**
     * Deletes the player's only colony in the current dimension, with the same
     * multi-colony guard as abandon.
     */
    public static void handleDeleteOwn(final CustomPacketPayload payload, final IPayloadContext context)
    {
        if (!(context.player() instanceof ServerPlayer player)) return;
        context.enqueueWork(() -> {
            List<IColony> owned = ownedColoniesIn(player.serverLevel(), player.getUUID());
            if (owned.size() > 1)
            {
                MessageUtils.format("com.colonyworks.empire.delete.multiple")
                    .withPriority(MessageUtils.MessagePriority.DANGER).sendTo(player);
                return;
            }
            if (owned.isEmpty())
            {
                MessageUtils.format("com.minecolonies.coremod.colony.notfound").sendTo(player);
                return;
            }
            IColony colony = owned.get(0);
            // Deletion goes by colony id and the colony's own dimension, which here matches the
            // player's level.
            IColonyManager.getInstance().deleteColonyByDimension(colony.getID(), false, colony.getDimension());
            MessageUtils.format("com.minecolonies.core.gui.colony.destroy.success").sendTo(player);
        });
    }

    // ===== Helpers =====

    /**
     * Returns the colonies in {@code playerUUID}'s empire that lie in the
     * given level's dimension.
     */
    private static List<IColony> ownedColoniesIn(ServerLevel level, UUID playerUUID)
    {
        // A linear filter that keeps the empire's order. The result is a new list, empty rather
        // than null when nothing matches.
        ResourceKey<Level> dim = level.dimension();
        List<IColony> out = new ArrayList<>();
        for (IColony c : EmpireApi.getColoniesInEmpire(playerUUID))
        {
            if (c.getDimension().equals(dim))
            {
                out.add(c);
            }
        }
        return out;
    }
}
