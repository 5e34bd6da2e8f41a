/*
 * Builds a colony for one GUI test and lets its hut windows be opened from views made directly
 * from server buildings. The constructor creates a fake player, a colony in its own slot and a
 * colony view proxy whose client building manager reads from a private map. place sets a hut block
 * and returns the server building. view turns that building into a client view, copies each
 * module's synced data into it and stores it in the map so the proxy can find it. closeWindows
 * closes only windows that were not open when the screen was made.
 */
package com.mivetix.colonyworks.gui;

import com.ldtteam.blockui.controls.Text;
import com.ldtteam.blockui.views.BOWindow;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.IColonyView;
import com.minecolonies.api.colony.buildings.modules.IBuildingModule;
import com.minecolonies.api.colony.buildings.modules.IBuildingModuleView;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;
import com.minecolonies.api.colony.buildings.views.IBuildingView;
import com.minecolonies.api.colony.managers.interfaces.IClientBuildingManager;
import com.minecolonies.core.colony.Colony;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.minecolonies.core.colony.buildings.views.AbstractBuildingView;
import com.mivetix.colonyworks.InHost;
import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.network.PacketDistributor;

/** Band 9 (x 90000..99999) set-up of the gui tests: a colony of its own, huts, and the client's synced hut views. */
final class HutScreen {
    /**
     * Fake player whose UUID is derived from the name's bytes, so the same name always gives the
     * same UUID; it owns the colony and is the sending player while views are built.
     */
    final ServerPlayer player;
    final Colony colony;
    /**
     * Views by hut position, filled by view and read by the client building manager below; a
     * second view of the same building replaces the first.
     */
    private final Map<BlockPos, IBuildingView> views = new LinkedHashMap<>();
    private final IColonyView colonyView;
    /**
     * Windows already open when the screen was made; closeWindows leaves these alone.
     */
    private final List<BOWindow> before = BOWindow.getOpenWindows();

    HutScreen(final String name, final int slot) {
        player = new ServerPlayer(InHost.host().server(), level(), new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name));
        // Each slot moves the center 600 blocks east within band 9, e.g. slot 2 gives x 91200 and
        // slot 3 gives x 91800, so tests using different slots get colonies far apart.
        colony = (Colony) IColonyManager.getInstance().createColony(level(), new BlockPos(90000 + 600 * slot, 64, 90000), player,
                "T9 " + name, "ColonyWorks");
        // Answers building lookups only from the views map, so a window asking the colony view for
        // a building sees exactly the views registered by view.
        final IClientBuildingManager manager = new IClientBuildingManager() {
            @Override
            public IBuildingView getBuilding(final BlockPos pos) {
                return views.get(pos);
            }

            @Override
            public Map<BlockPos, IBuildingView> getBuildings() {
                return views;
            }
        };
        // Colony view that hands back the local manager for getClientBuildingManager and invokes
        // every other method reflectively on the server colony, so views read the server's current
        // state.
        colonyView = (IColonyView) Proxy.newProxyInstance(IColonyView.class.getClassLoader(), new Class<?>[]{IColonyView.class},
                (proxy, method, args) -> method.getName().equals("getClientBuildingManager") ? manager : method.invoke(colony, args));
    }

    static ServerLevel level() {
        return InHost.host().server().overworld();
    }

    /** Sets the hut block {@code dx} east of the colony center; the building it made. */
    @SuppressWarnings("unchecked")
    <B extends AbstractBuilding> B place(final Block hut, final int dx) {
        final BlockPos pos = colony.getCenter().offset(dx, 0, 0);
        // Flags 3 notify neighbours and send the change to clients. The building is looked up at
        // pos right after; a wrong requested type fails with ClassCastException at the caller's
        // assignment.
        level().setBlock(pos, hut.defaultBlockState(), 3);
        return (B) colony.getServerBuildingManager().getBuilding(pos);
    }

    /** The hut's view as the server syncs it (type, level, each module's view data); this player sends from it. */
    @SuppressWarnings("unchecked")
    <V extends IBuildingView> V view(final AbstractBuilding building) {
        // Packets sent while this view is built or used are attributed to this player.
        PacketDistributor.setSendingPlayer(player);
        final BuildingEntry type = building.getBuildingType();
        final IBuildingView view = type.produceBuildingView(building.getPosition(), colonyView);
        ((AbstractBuildingView) view).setBuildingLevel(building.getBuildingLevel());
        // Index into the view's module views; it advances only for producers that have a view, so
        // with producers A (view), B (none), C (view), A gets view 0 and C gets view 1.
        int next = 0;
        for (final BuildingEntry.ModuleProducer<?, ?> producer : type.getModuleProducers()) {
            if (!producer.hasView()) {
                continue;
            }
            final IBuildingModuleView moduleView = ((AbstractBuildingView) view).getAllModuleViews().get(next++);
            final IBuildingModule module = building.getModule(producer);
            if (module != null) {
                // Each module gets a fresh buffer: serializeToView writes what the server would
                // send and deserialize reads it into the matching module view; without a server
                // module the view keeps its own data.
                final RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), level().registryAccess());
                module.serializeToView(buf);
                moduleView.deserialize(buf);
            }
        }
        // Registering the view lets the proxy's manager return it for this position.
        views.put(building.getPosition(), view);
        return (V) view;
    }

    /** The translation key of a text pane (or its plain text). */
    static String key(final Text text) {
        // Returns the key when the text is translatable, otherwise the displayed string, so tests
        // compare keys rather than translated words.
        return text.getText().getContents() instanceof TranslatableContents t ? t.getKey() : text.getTextAsString();
    }

    /** Opens the hut's window from its view and clicks Build; the window on top afterwards. */
    static BOWindow clickBuild(final IBuildingView view) {
        final BOWindow hut = ((AbstractBuildingView) view).getWindow();
        hut.open();
        // click returns false when no build button was clicked; the test then fails at once
        // instead of reading whatever window happens to be on top.
        if (!hut.click("build")) {
            throw new AssertionError("build did not click");
        }
        // Whatever window the click left on top.
        return BOWindow.getTopWindow();
    }

    /** Opens the module tab of {@code type} from the hut's view. */
    static BOWindow tab(final IBuildingView view, final Class<? extends IBuildingModuleView> type) {
        // Finds the module view of the given class on the hut view and opens its window; the view
        // should come from view so its module data is synced.
        final BOWindow window = ((AbstractBuildingView) view).getModuleViewByType(type).getWindow();
        window.open();
        return window;
    }

    /** Closes the windows opened since this screen was set up. */
    void closeWindows() {
        // Closes only windows absent from the snapshot, so windows open before this screen stay
        // open.
        BOWindow.getOpenWindows().stream().filter(w -> !before.contains(w)).forEach(BOWindow::close);
    }
}
