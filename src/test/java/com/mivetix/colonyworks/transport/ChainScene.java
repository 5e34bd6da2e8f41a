/*
 * Builds the world the chain-transport tests run in: a player-owned colony, huts placed east of a
 * center, and Create terminals stacked on each hut's rack. A test constructs a scene, optionally
 * applies chain logistics research and registers the courier, places huts, then fits terminals
 * with sendTerminal, receivePort or packagerStack. Each terminal helper first lays down the rack,
 * packager and frogport column at rackPos, so the column's fixed offsets are what the link, port
 * and tests all rely on. deliver creates Delivery requests on the target hut, and requests()
 * exposes the manager the tests inspect.
 */
package com.mivetix.colonyworks.transport;

import com.google.common.collect.ImmutableList;
import com.google.common.reflect.TypeToken;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.requestsystem.manager.IRequestManager;
import com.minecolonies.api.colony.requestsystem.request.IRequest;
import com.minecolonies.api.colony.requestsystem.requestable.deliveryman.Delivery;
import com.minecolonies.api.colony.requestsystem.resolver.IRequestResolver;
import com.minecolonies.api.colony.requestsystem.resolver.IRequestResolverProvider;
import com.minecolonies.api.colony.requestsystem.token.IToken;
import com.minecolonies.api.colony.requestsystem.token.StandardToken;
import com.minecolonies.api.util.constant.TypeConstants;
import com.minecolonies.core.MineColonies;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.minecolonies.core.colony.requestsystem.locations.StaticLocation;
import com.minecolonies.core.colony.requestsystem.management.manager.StandardRequestManager;
import com.minecolonies.core.colony.requestsystem.resolvers.core.AbstractRequestResolver;
import com.minecolonies.core.research.ResearchManager;
import com.mivetix.colonyworks.InHost;
import com.mivetix.colonyworks.advancements.MilestoneTrigger;
import com.mivetix.colonyworks.util.ResearchEffects;
import com.mojang.authlib.GameProfile;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;
import com.simibubi.create.content.logistics.packagerLink.LogisticallyLinkedBehaviour;
import com.simibubi.create.content.logistics.packagerLink.PackagerLinkBlockEntity;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

/** Scene for the chain-transport tests: an owned colony in band 5, huts with corners, racks and Create terminals. */
final class ChainScene {
    /**
     * Fields are set once by the constructor and read directly by the tests.
     */
    final ServerLevel level;
    final ServerPlayer owner;
    final IColony colony;
    final BlockPos center;

    /**
     * x only sets the colony's east-west position and the names; each test passes its own x so
     * colonies from different tests sit apart in one shared overworld.
     */
    ChainScene(final int x) {
        final var server = InHost.host().server();
        level = server.overworld();
        owner = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "t5_" + x));
        // The owner is added to the player list before the colony is created for them.
        server.getPlayerList().placeNewPlayer(owner);
        // Every scene shares y 64 and z 55,000, so only x separates scenes.
        center = new BlockPos(x, 64, 55_000);
        colony = IColonyManager.getInstance().createColony(level, center, owner, "t5 " + x, "pack");
    }

    /**
     * Applies the CHAIN_LOGISTICS effect at level 1 straight to the research effects, without
     * running any research.
     */
    void research() {
        ((ResearchManager) colony.getResearchManager()).getResearchEffects().applyEffect(ResearchEffects.CHAIN_LOGISTICS, 1);
    }

    /**
     * Cast to the standard manager so tests can use getResolverForRequest, getRequestForToken and
     * onProviderAddedToColony.
     */
    StandardRequestManager requests() {
        return (StandardRequestManager) colony.getRequestManager();
    }

    /** A hut placed {@code dx} east of the center; its corners span 9x5x9 blocks from the hut. */
    AbstractBuilding hut(final Block hut, final int dx) {
        // Tests use dx 0, 12 and 24, so each hut's 9-wide footprint (dx to dx+8) stays clear of
        // the next.
        final BlockPos pos = center.offset(dx, 0, 0);
        level.setBlock(pos, hut.defaultBlockState(), 3);
        // The building is looked up by the hut's position after placing the block and is cast
        // without a null check.
        final AbstractBuilding building = (AbstractBuilding) colony.getServerBuildingManager().getBuilding(pos);
        building.setCorners(pos, pos.offset(8, 4, 8));
        return building;
    }

    BlockPos rackPos(final AbstractBuilding b) {
        // Three blocks east and south of the hut, inside its corners; every terminal helper builds
        // upward from here.
        return b.getPosition().offset(3, 0, 3);
    }

    IItemHandler rack(final AbstractBuilding b) {
        // Reads the item handler at the rack position with no side given; before a rack is placed
        // the lookup finds no handler.
        return level.getCapability(Capabilities.ItemHandler.BLOCK, rackPos(b), null);
    }

    /** Rack, packager on it, frogport on the packager: the packager unpacks into the rack. */
    IItemHandler packagerStack(final AbstractBuilding b) {
        // Column from the bottom: rack at rackPos, packager one above, frogport two above;
        // receivePort looks up the frogport at above(2).
        level.setBlock(rackPos(b), MineColonies.RACK.get().defaultBlockState(), 3);
        level.setBlock(rackPos(b).above(), AllBlocks.PACKAGER.get().defaultBlockState(), 3);
        level.setBlock(rackPos(b).above(2), AllBlocks.FROGPORT.get().defaultBlockState(), 3);
        return rack(b);
    }

    /** A send terminal: the packager stack plus a packager link beside the packager, paired on {@code freq}. */
    PackagerLinkBlockEntity sendTerminal(final AbstractBuilding b, final UUID freq) {
        packagerStack(b);
        // The link sits east of the packager and faces east.
        final BlockPos linkPos = rackPos(b).above().east();
        level.setBlock(linkPos, AllBlocks.PACKAGER_LINK.get().defaultBlockState().setValue(BlockStateProperties.FACING, Direction.EAST), 3);
        final PackagerLinkBlockEntity link = (PackagerLinkBlockEntity) level.getBlockEntity(linkPos);
        // The frequency is set before keepAlive runs, so keepAlive is called with the chosen
        // frequency already in place.
        link.behaviour.freqId = freq;
        LogisticallyLinkedBehaviour.keepAlive(link.behaviour);
        return link;
    }

    /** A receive terminal: the packager stack with its frogport filtered to {@code address}. */
    FrogportBlockEntity receivePort(final AbstractBuilding b, final String address) {
        packagerStack(b);
        // The frogport's block entity is read from the position packagerStack just placed it at,
        // then its filter is overwritten.
        final FrogportBlockEntity port = (FrogportBlockEntity) level.getBlockEntity(rackPos(b).above(2));
        port.addressFilter = address;
        return port;
    }

    /** A delivery from the source's rack to the target hut, requested by the target. */
    IToken<?> deliver(final AbstractBuilding source, final AbstractBuilding target, final ItemStack stack) {
        // The start is the source rack, not the source hut, and the request is created by the
        // target hut, so the target is the requester.
        return target.createRequest(new Delivery(new StaticLocation(rackPos(source), level.dimension()), target.getLocation(), stack, 0), false);
    }

    /** A milestone listener for the owner. */
    MilestoneTrigger.TriggerInstance milestone(final String name) {
        // Returns the listener so a test can later pass it to fired().
        return com.mivetix.colonyworks.empire.EmpireWorld.listen(owner, name);
    }

    boolean fired(final MilestoneTrigger.TriggerInstance listener) {
        // Counts fires for this listener; any fire above zero counts as fired.
        return com.mivetix.colonyworks.empire.EmpireWorld.fires(listener) > 0;
    }

    /** A stand-in courier: takes any delivery offered to it, below the chain resolver's priority. */
    Courier courier() {
        // The courier's own token and the provider's id are two separate random tokens.
        final Courier courier = new Courier(new StaticLocation(center, level.dimension()), new StandardToken(UUID.randomUUID()));
        final IToken<?> id = new StandardToken(UUID.randomUUID());
        // Registered as a colony provider so the request manager offers its resolvers deliveries
        // alongside the chain resolver.
        requests().onProviderAddedToColony(new IRequestResolverProvider() {
            @Override
            public IToken<?> getId() {
                return id;
            }

            @Override
            public ImmutableList<IRequestResolver<?>> getResolvers() {
                return ImmutableList.of(courier);
            }
        });
        return courier;
    }

    /**
     * Resolver for Delivery requests that accepts every request, as its priority of 0 and the
     * always-true checks below show.
     */
    static final class Courier extends AbstractRequestResolver<Delivery> {
        Courier(final StaticLocation location, final IToken<?> token) {
            super(location, token);
        }

        @Override
        public TypeToken<? extends Delivery> getRequestType() {
            return TypeConstants.DELIVERY;
        }

        @Override
        public boolean canResolveRequest(final IRequestManager manager, final IRequest<? extends Delivery> request) {
            // Accepts any delivery, so whatever the chain resolver does not take can be assigned
            // here.
            return true;
        }

        @Override
        public List<IToken<?>> attemptResolveRequest(final IRequestManager manager, final IRequest<? extends Delivery> request) {
            // An empty list means no child requests are made for the delivery.
            return List.of();
        }

        /**
         * Resolving and the cancel and completion callbacks do nothing, so a request assigned here
         * stays with the courier; tests only check that it was assigned.
         */
        @Override
        public void resolveRequest(final IRequestManager manager, final IRequest<? extends Delivery> request) {
        }

        @Override
        public void onAssignedRequestBeingCancelled(final IRequestManager manager, final IRequest<? extends Delivery> request) {
        }

        @Override
        public void onAssignedRequestCancelled(final IRequestManager manager, final IRequest<? extends Delivery> request) {
        }

        @Override
        public void onRequestedRequestComplete(final IRequestManager manager, final IRequest<?> request) {
        }

        @Override
        public void onRequestedRequestCancelled(final IRequestManager manager, final IRequest<?> request) {
        }

        @Override
        public int getPriority() {
            return 0;
        }

        @Override
        public boolean isValid() {
            // Always valid, so the manager keeps the courier registered for the whole test.
            return true;
        }
    }
}
