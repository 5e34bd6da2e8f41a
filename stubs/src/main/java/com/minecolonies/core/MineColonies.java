// Stand-in for MineColonies (com.minecolonies.core.MineColonies): plain replacement for the stand-in host; the mod's entry point, config and registries.
package com.minecolonies.core;

import com.minecolonies.api.MinecoloniesAPIProxy;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.registry.BuildingEntry;
import com.minecolonies.api.colony.jobs.registry.JobEntry;
import com.minecolonies.api.configuration.ServerConfiguration;
import com.minecolonies.apiimp.ColonyManager;
import com.minecolonies.apiimp.CommonMinecoloniesAPIImpl;
import com.minecolonies.api.tileentities.MinecoloniesTileEntities;
import com.minecolonies.core.colony.Colony;
import com.minecolonies.core.datalistener.CrafterRecipeListener;
import com.minecolonies.core.network.messages.client.OpenCantFoundColonyWarningMessage;
import com.minecolonies.core.network.messages.client.OpenColonyFoundingCovenantMessage;
import com.minecolonies.core.network.messages.client.OpenReactivateColonyMessage;
import com.minecolonies.core.network.messages.client.colony.OpenBuildingUIMessage;
import com.minecolonies.core.network.messages.server.ColonyAbandonOwnMessage;
import com.minecolonies.core.network.messages.server.ColonyDeleteOwnMessage;
import com.minecolonies.core.network.messages.server.CreateColonyMessage;
import com.minecolonies.core.network.messages.server.GetColonyInfoMessage;
import com.minecolonies.core.network.messages.server.colony.building.BuildRequestMessage;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * The colony mod as the loader would construct it: owns the building and job registries
 * ({@code minecolonies:buildings}, {@code minecolonies:jobs}, listed in the root registry so RegisterEvent fills
 * them), installs the API with a colony manager that makes {@link Colony} instances, registers its payloads and
 * ticks the colonies after each server tick. Its block entity register joins the mod bus.
 */
public class MineColonies
{
    public static final String MOD_ID = "minecolonies";

    public static final Registry<BuildingEntry> BUILDINGS = newRegistry("buildings");
    public static final Registry<JobEntry> JOBS = newRegistry("jobs");

    private static final Configuration CONFIG = new Configuration();

    /** The host's blocks: the rack, whose block entity exposes its inventory as the item handler capability. */
    public static final net.neoforged.neoforge.registries.DeferredRegister<net.minecraft.world.level.block.Block> BLOCKS =
        net.neoforged.neoforge.registries.DeferredRegister.create(net.minecraft.core.registries.Registries.BLOCK, MOD_ID);
    public static final net.neoforged.neoforge.registries.DeferredHolder<net.minecraft.world.level.block.Block, com.minecolonies.core.blocks.BlockMinecoloniesRack> RACK =
        BLOCKS.register("blockminecoloniesrack", () -> new com.minecolonies.core.blocks.BlockMinecoloniesRack(
            net.minecraft.world.level.block.state.BlockBehaviour.Properties.of()));
    public static final net.neoforged.neoforge.registries.DeferredHolder<net.minecraft.world.level.block.Block, com.minecolonies.core.blocks.huts.BlockHutWareHouse> BLOCK_HUT_WAREHOUSE =
        BLOCKS.register("blockhutwarehouse", () -> new com.minecolonies.core.blocks.huts.BlockHutWareHouse(
            net.minecraft.world.level.block.state.BlockBehaviour.Properties.of()));

    public MineColonies(final IEventBus modBus)
    {
        installApi();
        BLOCKS.register(modBus);
        MinecoloniesTileEntities.TILE_ENTITIES.register(modBus);
        net.neoforged.neoforge.capabilities.Capabilities.ItemHandler.BLOCK.registerBlockEntity(
            com.minecolonies.api.tileentities.AbstractTileEntityRack.class, (rack, side) -> rack.getInventory());
        com.minecolonies.api.colony.jobs.ModJobs.JOBS.register(modBus);
        com.minecolonies.api.colony.buildings.ModBuildings.BUILDINGS.register(modBus);
        com.minecolonies.api.creativetab.ModCreativeTabs.TAB_REG.register(modBus);
        modBus.addListener(RegisterPayloadHandlersEvent.class, MineColonies::onRegisterPayloads);
        // Each colony advances once per server tick here, across every world; the mod itself ticks
        // its colonies from each world's tick instead.
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, event -> tickColonies());
        NeoForge.EVENT_BUS.addListener(AddReloadListenerEvent.class, event -> event.addListener(new CrafterRecipeListener()));
    }

    public static Configuration getConfig()
    {
        return CONFIG;
    }

    /** Puts the API instance behind the proxy, with a colony manager that creates {@link Colony} objects. */
    public static void installApi()
    {
        final ColonyManager manager = new ColonyManager();
        manager.setColonyFactory(Colony::new);
        manager.setClaimRadius(CONFIG.getServer().initialColonySize.get());
        manager.setMinColonyDistance(Math.max(CONFIG.getServer().minColonyDistance.get(), CONFIG.getServer().initialColonySize.get()));
        MinecoloniesAPIProxy.getInstance().setApiInstance(new CommonMinecoloniesAPIImpl(manager));
    }

    /** One server tick for every colony. */
    public static void tickColonies()
    {
        for (final IColony colony : MinecoloniesAPIProxy.getInstance().getColonyManager().getAllColonies())
        {
            if (colony instanceof Colony c)
            {
                c.onServerTick();
            }
        }
    }

    public static void onRegisterPayloads(final RegisterPayloadHandlersEvent event)
    {
        final PayloadRegistrar registrar = event.registrar(MOD_ID);
        CreateColonyMessage.TYPE.register(registrar);
        GetColonyInfoMessage.TYPE.register(registrar);
        ColonyAbandonOwnMessage.TYPE.register(registrar);
        ColonyDeleteOwnMessage.TYPE.register(registrar);
        BuildRequestMessage.TYPE.register(registrar);
        OpenBuildingUIMessage.TYPE.register(registrar);
        OpenCantFoundColonyWarningMessage.TYPE.register(registrar);
        OpenColonyFoundingCovenantMessage.TYPE.register(registrar);
        OpenReactivateColonyMessage.TYPE.register(registrar);
    }

    /**
     * Builds a plain MappedRegistry and puts it straight into the root registry when the class
     * loads; the mod itself creates its building and job registries through NeoForge's
     * NewRegistryEvent with a RegistryBuilder.
     */
    private static <T> Registry<T> newRegistry(final String name)
    {
        final ResourceKey<Registry<T>> key = ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath(MOD_ID, name));
        final MappedRegistry<T> registry = new MappedRegistry<>(key);
        Registry.register(BuiltInRegistries.REGISTRY, key.location(), registry);
        return registry;
    }

    /** The mod's configuration (defaults until a config file is loaded). */
    public static class Configuration
    {
        private final ServerConfiguration server;
        private final ModConfigSpec serverSpec;

        public Configuration()
        {
            final ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
            this.server = new ServerConfiguration(builder);
            this.serverSpec = builder.build();
        }

        public ServerConfiguration getServer()
        {
            return server;
        }

        public ModConfigSpec getServerSpec()
        {
            return serverSpec;
        }
    }
}
