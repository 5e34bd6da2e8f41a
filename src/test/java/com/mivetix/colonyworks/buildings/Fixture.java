/*
 * Shared helpers that put the buildings tests into the hosted server. It makes players from a name
 * and colonies at fixed slots. It places hut blocks so the host's own placement creates the
 * building. It also builds a client view of a building from the server state. Server-side reads go
 * straight to the colony. A view, by contrast, copies type and level at the moment it is made, so
 * a test must make a new view after the building changes. ColonyView passes almost everything to
 * the server colony, but answers building lookups from its own map.
 */
package com.mivetix.colonyworks.buildings;

import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.IColonyView;
import com.minecolonies.api.colony.buildings.IBuilding;
import com.minecolonies.api.colony.buildings.views.IBuildingView;
import com.minecolonies.api.colony.managers.interfaces.ICitizenManager;
import com.minecolonies.api.colony.managers.interfaces.IClientBuildingManager;
import com.minecolonies.api.colony.managers.interfaces.IRegisteredStructureManager;
import com.minecolonies.api.colony.permissions.IPermissions;
import com.minecolonies.api.colony.requestsystem.manager.IRequestManager;
import com.minecolonies.api.colony.requestsystem.requester.IRequester;
import com.minecolonies.api.research.IResearchManager;
import com.minecolonies.core.colony.Colony;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.minecolonies.core.colony.buildings.views.AbstractBuildingView;
import com.mivetix.colonyworks.InHost;
import com.mojang.authlib.GameProfile;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.network.PacketDistributor;

/** Shared set-up of the buildings tests: own colonies in band 1 (x 10000..19999), players, huts and client views. */
final class Fixture {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private Fixture() {
    }

    static ServerLevel level() {
        return InHost.host().server().overworld();
    }

    static ServerPlayer player(final String name) {
        // UUID.nameUUIDFromBytes gives a name-based UUID, so the same name always yields the same
        // profile UUID. getBytes uses the platform default charset.
        return new ServerPlayer(InHost.host().server(), level(), new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name));
    }

    /** A colony of its own, owned by {@code owner}; slots lie 600 blocks apart. */
    static Colony colony(final int slot, final Player owner) {
        // For example, slot 4 gives centre (12400, 64, 600). Slots up to 16 stay in band 1 (10000
        // + 600 * 16 = 19600); slot 17 would reach 20200.
        final BlockPos center = new BlockPos(10000 + 600 * slot, 64, 600);
        return (Colony) IColonyManager.getInstance().createColony(level(), center, owner, "T1 colony " + slot, "ColonyWorks");
    }

    /** Sets the hut block {@code dx} blocks east of the colony center (as a blueprint paste does); the building made, or null. */
    @SuppressWarnings("unchecked")
    static <B extends IBuilding> B place(final Colony colony, final Block hut, final int dx) {
        final BlockPos pos = colony.getCenter().offset(dx, 0, 0);
        // Flag 3 is the usual Minecraft mask of block update plus send to clients. The host reacts
        // to the new block the same way as to a pasted hut.
        level().setBlock(pos, hut.defaultBlockState(), 3);
        // Returns null when no building was registered at the position. The unchecked cast
        // surfaces a wrong type only at the caller's assignment.
        return (B) colony.getServerBuildingManager().getBuilding(pos);
    }

    /** A player placing a hut: the host asks the hut block first and sets it only when it allows. */
    static boolean playerPlaces(final Player player, final Colony colony, final Block hut, final int dx) {
        final BlockPos pos = colony.getCenter().offset(dx, 0, 0);
        // The hut must be an AbstractBlockHut or the cast throws. On refusal the world is left
        // untouched and false is returned.
        if (!((com.minecolonies.api.blocks.AbstractBlockHut<?>) hut).canPlaceAt(pos, player)) {
            return false;
        }
        // Returns setBlock's own result. A later check by the host can still remove the building
        // after this returns true.
        return level().setBlock(pos, hut.defaultBlockState(), 3);
    }

    /** Translation keys of the chat lines the player received. */
    static java.util.List<String> chatKeys(final Player player) {
        // Delegates to the empire tests' helper. PlacementRulesTest expects its list to keep
        // earlier keys, so keys accumulate per player.
        return com.mivetix.colonyworks.empire.EmpireWorld.chatKeys(player);
    }

    /** The client view of {@code building} as the host syncs it (type and level), in the view of its colony. */
    @SuppressWarnings("unchecked")
    static <V extends IBuildingView> V view(final AbstractBuilding building, final Player sender) {
        // The sending player is global state set here, not stored in the view. Messages go out as
        // whoever was passed to the most recent view call.
        PacketDistributor.setSendingPlayer(sender);
        // Each call makes a new colony view, so views of different buildings never share a
        // building map.
        final ColonyView colony = new ColonyView((Colony) building.getColony());
        final IBuildingView view = building.getBuildingType().produceBuildingView(building.getPosition(), colony);
        // Copies type and level from the server building now; later server changes do not reach
        // this view.
        view.setBuildingType(building.getBuildingType());
        ((AbstractBuildingView) view).setBuildingLevel(building.getBuildingLevel());
        // Registers the view so lookups through this colony view's client building manager find it
        // by position.
        colony.buildings.put(building.getPosition(), view);
        return (V) view;
    }

    /** Client view of a server colony. */
    static final class ColonyView implements IColonyView {
        private final Colony colony;
        /**
         * Insertion-ordered map of the views registered through Fixture.view for this colony view.
         */
        final Map<BlockPos, IBuildingView> buildings = new LinkedHashMap<>();

        ColonyView(final Colony colony) {
            this.colony = colony;
        }

        @Override
        public IClientBuildingManager getClientBuildingManager() {
            // A new manager object is made per call, but each one reads and returns the same map,
            // so views added later are still seen.
            return new IClientBuildingManager() {
                @Override
                public IBuildingView getBuilding(final BlockPos pos) {
                    return buildings.get(pos);
                }

                @Override
                public Map<BlockPos, IBuildingView> getBuildings() {
                    return buildings;
                }
            };
        }

        /**
         * The remaining accessors read straight through to the server colony, so ID, permissions
         * and research always match it.
         */
        @Override public int getID() { return colony.getID(); }
        @Override public String getName() { return colony.getName(); }
        @Override public BlockPos getCenter() { return colony.getCenter(); }
        @Override public ResourceKey<Level> getDimension() { return colony.getDimension(); }
        @Override public Level getWorld() { return colony.getWorld(); }
        @Override public IPermissions getPermissions() { return colony.getPermissions(); }
        @Override public ICitizenManager getCitizenManager() { return colony.getCitizenManager(); }
        @Override public IRegisteredStructureManager getServerBuildingManager() { return colony.getServerBuildingManager(); }
        @Override public IRequestManager getRequestManager() { return colony.getRequestManager(); }
        @Override public IRequester getRequesterBuildingForPosition(final BlockPos pos) { return colony.getRequesterBuildingForPosition(pos); }
        @Override public IResearchManager getResearchManager() { return colony.getResearchManager(); }
    }
}
