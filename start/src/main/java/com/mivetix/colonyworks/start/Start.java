package com.mivetix.colonyworks.start;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ldtteam.structurize.placement.handlers.placement.PlacementHandlers;
import com.minecolonies.api.colony.interactionhandling.InteractionValidatorRegistry;
import com.minecolonies.api.sounds.ModSoundEvents;
import com.minecolonies.core.MineColonies;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.simibubi.create.Create;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.util.profiling.InactiveProfiler;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.mixin.MixinLauncher;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.BlockEntityTypeAddBlocksEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the mod as NeoForge would and runs a stand-in dedicated server on the console: NeoForge's part
 * and no more. Everything the mod does, it does from its own constructor and listeners.
 */
public final class Start {
    static {
        // Without a log4j2 config file log4j logs only errors; INFO shows the mod's start-up lines. This
        // runs before the first logger exists, and the mod's -Dcw.trace levels are set later on top of it.
        if (System.getProperty("org.apache.logging.log4j.level") == null) {
            System.setProperty("org.apache.logging.log4j.level", "INFO");
        }
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(Start.class);
    private static final String MOD_PACKAGE = "com/mivetix/colonyworks";
    /** Queued when the console closes; compared by identity, so no typed line can be mistaken for it. */
    private static final String EOF = new String("<end of input>");

    private Start() {
    }

    /** NeoForge's launch: Mixin boots, then the game's classes (this one included) load through the transforming loader. */
    public static void main(final String[] args) throws Throwable {
        MixinLauncher.launch(Game.class.getName(), args);
    }

    /** The start's own main, run inside the transforming loader so the mod's mixins apply. */
    public static final class Game {
        private Game() {
        }

        public static void main(final String[] args) throws Exception {
            run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
        }
    }

    /** The started server and its command dispatcher. */
    public record Host(MinecraftServer server, CommandDispatcher<CommandSourceStack> dispatcher) {
    }

    /** Boots the mod and the server, runs the console until {@code stop} or end of input, and stops. */
    public static MinecraftServer run(final BufferedReader console) throws Exception {
        final Host host = boot();
        final MinecraftServer server = host.server();
        final CommandDispatcher<CommandSourceStack> dispatcher = host.dispatcher();

        // 5. Tick every 50 ms and run console lines between ticks; the reader thread keeps ticks going
        // while nobody types.
        final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        final Thread reader = new Thread(() -> readLines(console, lines), "Server console handler");
        reader.setDaemon(true);
        reader.start();
        final CommandSourceStack source = new CommandSourceStack("Server", null, 4);
        while (true) {
            final String line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (line == EOF || line != null && line.trim().equals("stop")) {
                break;
            }
            if (line != null && !line.isBlank()) {
                runCommand(dispatcher, source, line.trim());
            }
            tick(server);
        }
        stop(server);
        return server;
    }

    /** One server tick as NeoForge runs it: the pre-tick event, the server's own tick, the post-tick event. */
    public static void tick(final MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(server));
        server.tickServer();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
    }

    /** Server stopping, saving, stopped. */
    public static void stop(final MinecraftServer server) {
        LOGGER.info("Stopping server");
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        server.saveAll();
        server.halt(false);
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        LOGGER.info("Server stopped after {} ticks", server.getTickCount());
    }

    /** Steps 1 to 4: the mod loaded and set up, and a started server with an overworld. */
    public static Host boot() throws Exception {
        // 1. The mod bus, the container from the mod's metadata, the hosts the mod builds on, the mod.
        final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        final ModContainer container = readModsToml(modBus);
        ModList.get().addContainer(container);
        Bootstrap.bootStrap();
        Create.init();
        new MineColonies(modBus);
        final Map<String, String> annotated = scanModClasses();
        constructMod(container, annotated);

        // 2. @EventBusSubscriber classes: each listener joins the bus its event type belongs to.
        for (final Map.Entry<String, String> e : annotated.entrySet()) {
            if (e.getValue().equals(EventBusSubscriber.class.getName())) {
                registerSubscriber(Class.forName(e.getKey()), modBus);
            }
        }

        // 3. Registration (blocks before items, as the game does: root registry order), then setup.
        for (final Registry<?> registry : BuiltInRegistries.REGISTRY.stream().toList()) {
            fill(modBus, registry, container.getModId());
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new BlockEntityTypeAddBlocksEvent()).getAdditions()
                .forEach((type, blocks) -> type.getValidBlocks().addAll(blocks));
        for (final CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            modBus.post(new BuildCreativeModeTabContentsEvent(tab)).getEntries()
                    .forEach(item -> tab.addDisplayItem(new ItemStack(item)));
        }
        modBus.post(new FMLCommonSetupEvent()).runEnqueuedWork();
        logSetupResults(container.getModId());

        // 4. The server: server configs load before about-to-start, data and tags, commands, started.
        final MinecraftServer server = new MinecraftServer();
        loadServerConfigs();
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
        final ResourceManager data = Start::listClasspathData;
        for (final PreparableReloadListener listener : NeoForge.EVENT_BUS.post(new AddReloadListenerEvent()).getListeners()) {
            listener.reload(data, InactiveProfiler.INSTANCE);
        }
        loadTags(data, BuiltInRegistries.BLOCK);
        loadTags(data, BuiltInRegistries.ITEM);
        LOGGER.info("Loaded {} advancements", server.getAdvancements().load(data));
        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent(TagsUpdatedEvent.UpdateCause.SERVER_DATA_LOAD));
        final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher, CommandBuildContext.simple()));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        LOGGER.info("Done: server started with {} registered commands; type 'stop' to stop", dispatcher.getRoot().getChildren().size());
        return new Host(server, dispatcher);
    }

    /** The first {@code [[mods]]} entry of META-INF/neoforge.mods.toml: its modId and version. */
    private static ModContainer readModsToml(final IEventBus modBus) throws IOException {
        try (InputStream in = Start.class.getClassLoader().getResourceAsStream("META-INF/neoforge.mods.toml")) {
            if (in == null) {
                throw new IllegalStateException("META-INF/neoforge.mods.toml is not on the classpath");
            }
            final String toml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            final String mods = toml.substring(Math.max(0, toml.indexOf("[[mods]]")));
            return new ModContainer(tomlString(mods, "modId"), tomlString(mods, "version"), modBus);
        }
    }

    private static String tomlString(final String toml, final String key) {
        final Matcher m = Pattern.compile("(?m)^\\s*" + key + "\\s*=\\s*\"([^\"]*)\"").matcher(toml);
        if (!m.find()) {
            throw new IllegalStateException("neoforge.mods.toml has no " + key);
        }
        return m.group(1);
    }

    /**
     * Class name → annotation ({@code @Mod} or {@code @EventBusSubscriber}) of the mod's classes. Only classes whose
     * constant pool names one of the annotations are loaded, so mixin classes (which must never be loaded directly)
     * stay unloaded.
     */
    private static Map<String, String> scanModClasses() throws IOException, ClassNotFoundException {
        final Map<String, String> found = new LinkedHashMap<>();
        for (final Path root : classpathDirs(MOD_PACKAGE)) {
            try (Stream<Path> files = Files.walk(root)) {
                for (final Path file : files.filter(p -> p.toString().endsWith(".class")).sorted().toList()) {
                    final String bytes = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
                    for (final Class<? extends Annotation> ann : List.of(Mod.class, EventBusSubscriber.class)) {
                        if (!bytes.contains(descriptor(ann))) {
                            continue;
                        }
                        final String rel = MOD_PACKAGE + "/" + root.relativize(file).toString().replace('\\', '/');
                        final String name = rel.substring(0, rel.length() - ".class".length()).replace('/', '.');
                        if (Class.forName(name, false, Start.class.getClassLoader()).isAnnotationPresent(ann)) {
                            found.put(name, ann.getName());
                        }
                    }
                }
            }
        }
        return found;
    }

    private static String descriptor(final Class<?> type) {
        return "L" + type.getName().replace('.', '/') + ";";
    }

    /** Constructs the {@code @Mod} class of the container, passing whichever of bus, container and dist it takes. */
    private static void constructMod(final ModContainer container, final Map<String, String> annotated) throws Exception {
        for (final Map.Entry<String, String> e : annotated.entrySet()) {
            final Class<?> type = Class.forName(e.getKey());
            if (!e.getValue().equals(Mod.class.getName()) || !type.getAnnotation(Mod.class).value().equals(container.getModId())) {
                continue;
            }
            final Constructor<?> ctor = type.getConstructors()[0];
            final Object[] args = Arrays.stream(ctor.getParameterTypes()).map(p -> p == IEventBus.class ? container.getEventBus()
                    : p == ModContainer.class ? container : p == Dist.class ? Dist.DEDICATED_SERVER : null).toArray();
            try {
                ctor.newInstance(args);
            } catch (InvocationTargetException ex) {
                throw new IllegalStateException("Failed to construct mod " + container.getModId(), ex.getCause());
            }
            return;
        }
        throw new IllegalStateException("No @Mod class for " + container.getModId());
    }

    /** Adds each static {@code @SubscribeEvent} method of a server-side subscriber to the bus its event belongs to. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void registerSubscriber(final Class<?> type, final IEventBus modBus) {
        final EventBusSubscriber ann = type.getAnnotation(EventBusSubscriber.class);
        if (!Arrays.asList(ann.value()).contains(Dist.DEDICATED_SERVER)) {
            return;
        }
        for (final Method m : type.getDeclaredMethods()) {
            final SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null || !Modifier.isStatic(m.getModifiers())) {
                continue;
            }
            final Class<? extends Event> event = (Class<? extends Event>) m.getParameterTypes()[0];
            // The event type decides (as the annotation documents), so a subscriber that leaves bus() at GAME still
            // receives its mod-bus events, such as the creative-tab contents.
            final IEventBus bus = IModBusEvent.class.isAssignableFrom(event) ? modBus : NeoForge.EVENT_BUS;
            m.setAccessible(true);
            bus.addListener(sub.priority(), sub.receiveCanceled(), (Class) event, (Consumer<Event>) ev -> invoke(m, ev));
        }
        LOGGER.debug("Registered event subscriber {}", type.getName());
    }

    private static void invoke(final Method m, final Event event) {
        try {
            m.invoke(null, event);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Posts the RegisterEvent of one registry; the entries every DeferredRegister supplies go into it. */
    @SuppressWarnings("unchecked")
    private static <T> void fill(final IEventBus modBus, final Registry<T> registry, final String modId) {
        modBus.post(new RegisterEvent(registry.key(), (id, value) -> Registry.register(registry, id, (T) value)));
        final List<String> own = registry.keySet().stream().filter(id -> id.getNamespace().equals(modId)).map(ResourceLocation::getPath).toList();
        if (!own.isEmpty()) {
            LOGGER.info("Registry {}: {} entries, {} from {}: {}", registry.key().location(), registry.size(), own.size(), modId, own);
        }
    }

    /** What common setup left in the hosts (the mod registers these silently): validators, citizen sounds, placement handlers. */
    private static void logSetupResults(final String modId) {
        final List<String> withSounds = MineColonies.JOBS.keySet().stream().filter(id -> id.getNamespace().equals(modId))
                .map(ResourceLocation::getPath).filter(ModSoundEvents.CITIZEN_SOUND_EVENTS::containsKey).toList();
        LOGGER.info("Common setup done: {} interaction validators; citizen sounds for {}; placement handlers {}",
                InteractionValidatorRegistry.size(), withSounds,
                PlacementHandlers.handlers.stream().map(h -> h.getClass().getSimpleName()).toList());
    }

    /**
     * Server configs load as the server starts, each from serverconfig/ in the working directory (NeoForge reads the
     * world's): a missing file is written with the defaults, and a missing, mistyped or out-of-range value is corrected
     * to its default in the file too. NightConfig reads and writes the TOML; their values are logged.
     */
    @SuppressWarnings("unchecked")
    public static void loadServerConfigs() throws IOException {
        for (final ModContainer mod : ModList.get().getSortedMods()) {
            for (final ModConfig config : mod.getConfigs()) {
                if (config.getType() != ModConfig.Type.SERVER || !(config.getSpec() instanceof ModConfigSpec spec)) {
                    continue;
                }
                final Path file = Path.of("serverconfig", config.getFileName());
                Files.createDirectories(file.getParent());
                try (CommentedFileConfig toml = CommentedFileConfig.builder(file, TomlFormat.instance()).sync().preserveInsertionOrder().build()) {
                    toml.load();
                    final Map<String, Object> values = new LinkedHashMap<>();
                    final List<String> corrected = new ArrayList<>();
                    spec.getValues().forEach((key, value) -> {
                        final ModConfigSpec.ConfigValue<Object> v = (ModConfigSpec.ConfigValue<Object>) value;
                        final Object raw = toml.get(v.getPath());
                        // A whole number in a decimal setting is that decimal.
                        final Object parsed = v.getDefault() instanceof Double && raw instanceof Number n ? n.doubleValue() : raw;
                        v.set(v.getDefault().getClass().isInstance(parsed) ? parsed : v.getDefault());
                        if (!v.get().equals(parsed)) {
                            toml.set(v.getPath(), v.get());
                            corrected.add(key);
                        }
                        values.put(key, v.get());
                    });
                    if (!corrected.isEmpty()) {
                        spec.getComments().forEach(toml::setComment);
                        toml.save();
                        LOGGER.warn("Server config {}: wrote the default of {}", file, corrected);
                    }
                    LOGGER.info("Loaded server config {}: {}", file, values);
                }
            }
        }
    }

    /** The files under data/&lt;ns&gt;/&lt;dir&gt;/ in every classpath entry, as {@code ns:dir/...} ids. */
    private static Map<ResourceLocation, Resource> listClasspathData(final String dir, final Predicate<ResourceLocation> filter) {
        final Map<ResourceLocation, Resource> out = new LinkedHashMap<>();
        try {
            for (final Path data : classpathDirs("data")) {
                try (Stream<Path> namespaces = Files.list(data)) {
                    for (final Path ns : namespaces.toList()) {
                        final Path base = ns.resolve(dir);
                        if (!Files.isDirectory(base)) {
                            continue;
                        }
                        try (Stream<Path> files = Files.walk(base)) {
                            for (final Path file : files.filter(Files::isRegularFile).sorted().toList()) {
                                final ResourceLocation id = ResourceLocation.fromNamespaceAndPath(ns.getFileName().toString().replace("/", ""),
                                        dir + "/" + base.relativize(file).toString().replace('\\', '/'));
                                if (filter.test(id)) {
                                    out.put(id, new Resource(data.toUri().toString(), () -> Files.newInputStream(file)));
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Failed to list data/*/" + dir, e);
        }
        return out;
    }

    /** Binds the tags of data/&lt;ns&gt;/tags/&lt;registry&gt;/ into the registry; {@code #tag} entries are expanded. */
    private static <T> void loadTags(final ResourceManager data, final Registry<T> registry) throws IOException {
        final String dir = "tags/" + registry.key().location().getPath();
        final Map<ResourceLocation, JsonArray> raw = new LinkedHashMap<>();
        for (final Map.Entry<ResourceLocation, Resource> e : data.listResources(dir, id -> id.getPath().endsWith(".json")).entrySet()) {
            final String path = e.getKey().getPath();
            final ResourceLocation tag = ResourceLocation.fromNamespaceAndPath(e.getKey().getNamespace(),
                    path.substring(dir.length() + 1, path.length() - ".json".length()));
            try (Reader reader = e.getValue().openAsReader()) {
                raw.computeIfAbsent(tag, t -> new JsonArray()).addAll(JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("values"));
            }
        }
        for (final ResourceLocation tag : raw.keySet()) {
            ((MappedRegistry<T>) registry).bindTag(TagKey.create(registry.key(), tag), tagMembers(registry, raw, tag, new HashSet<>()));
        }
        LOGGER.info("Loaded {} {} tags", raw.size(), registry.key().location().getPath());
    }

    private static <T> Set<T> tagMembers(final Registry<T> registry, final Map<ResourceLocation, JsonArray> raw,
                                         final ResourceLocation tag, final Set<ResourceLocation> seen) {
        final Set<T> out = new LinkedHashSet<>();
        if (!seen.add(tag) || !raw.containsKey(tag)) {
            return out;
        }
        for (final JsonElement entry : raw.get(tag)) {
            final String id = entry.isJsonObject() ? entry.getAsJsonObject().get("id").getAsString() : entry.getAsString();
            if (id.startsWith("#")) {
                out.addAll(tagMembers(registry, raw, ResourceLocation.parse(id.substring(1)), seen));
            } else if (registry.containsKey(ResourceLocation.parse(id))) {
                out.add(registry.get(ResourceLocation.parse(id)));
            }
        }
        return out;
    }

    /** Each classpath entry's copy of a directory (folders and jars alike). */
    private static List<Path> classpathDirs(final String dir) throws IOException {
        final List<Path> out = new ArrayList<>();
        for (final URL url : Collections.list(Start.class.getClassLoader().getResources(dir))) {
            final URI uri = URI.create(url.toString());
            if ("jar".equals(uri.getScheme())) {
                try {
                    FileSystems.newFileSystem(uri, Map.of());
                } catch (FileSystemAlreadyExistsException ignored) {
                    // Opened for an earlier directory of the same jar.
                }
            }
            out.add(Path.of(uri));
        }
        return out;
    }

    private static void readLines(final BufferedReader console, final BlockingQueue<String> lines) {
        try {
            for (String line; (line = console.readLine()) != null; ) {
                lines.add(line);
            }
        } catch (IOException e) {
            LOGGER.error("Console input failed", e);
        }
        lines.add(EOF);
    }

    /** Runs one console line; a failing command is answered to the console and the server goes on. */
    private static void runCommand(final CommandDispatcher<CommandSourceStack> dispatcher, final CommandSourceStack source, final String line) {
        final String command = line.startsWith("/") ? line.substring(1) : line;
        LOGGER.info("> {}", command);
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            LOGGER.error("Command '{}' failed", command, e);
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
        }
    }
}
