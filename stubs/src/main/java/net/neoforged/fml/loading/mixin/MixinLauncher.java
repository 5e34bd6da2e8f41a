// Stand-in for NeoForge FML 1.21.1 (the mod loader's launch: Mixin bootstrap, then the game through the transforming loader).
package net.neoforged.fml.loading.mixin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.service.MixinService;

/**
 * Starts the game as the mod loader does: boots Mixin with the configs that the mods' {@code [[mixins]]} entries
 * name, moves it to the DEFAULT phase, then loads everything else through a {@link TransformingClassLoader}.
 *
 * <p>Command line: {@code java -cp <class path> net.neoforged.fml.loading.mixin.MixinLauncher <main class> [args]}.
 * Tests use {@link #classLoader()}: a class loaded through it runs with the mixins applied (hand results back
 * through JDK types such as {@code Runnable} or {@code Supplier}, which both sides share).
 */
public final class MixinLauncher {
    private static final Logger LOGGER = LogManager.getLogger("FML");
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final Pattern CONFIG = Pattern.compile("^\\s*config\\s*=\\s*\"([^\"]+)\"");
    private static volatile TransformingClassLoader loader;

    private MixinLauncher() {
    }

    public static void main(String[] args) throws Throwable {
        if (args.length == 0) throw new IllegalArgumentException("usage: MixinLauncher <main class> [args...]");
        launch(args[0], Arrays.copyOfRange(args, 1, args.length));
    }

    /** Loads {@code mainClass} through the transforming loader (as the thread's context loader) and runs its main. */
    public static void launch(String mainClass, String[] args) throws Throwable {
        ClassLoader cl = classLoader();
        Thread.currentThread().setContextClassLoader(cl);
        try {
            Class.forName(mainClass, true, cl).getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** The transforming loader; the first call boots Mixin. */
    public static synchronized ClassLoader classLoader() {
        if (loader == null) loader = boot();
        return loader;
    }

    /** Where Mixin's class lookups go: the game's loader once it exists (Mixin may ask while it boots). */
    static ClassLoader gameLoader() {
        TransformingClassLoader cl = loader;
        return cl != null ? cl : MixinLauncher.class.getClassLoader();
    }

    private static TransformingClassLoader boot() {
        // Named outright: Mixin's jar also lists the LaunchWrapper and ModLauncher services, and whichever
        // comes first on the class path would fail to load here.
        if (System.getProperty("mixin.service") == null) {
            System.setProperty("mixin.service", StandInMixinService.class.getName());
        }
        MixinBootstrap.init();
        Set<String> configs = mixinConfigs();
        configs.forEach(Mixins::addConfiguration);
        // FML runs mods' mixins in the DEFAULT phase; configs added before that wait for it.
        StandInMixinService.gotoPhase(Phase.DEFAULT);
        // The stand-in host is a dedicated server: common and server mixins apply.
        MixinEnvironment.getCurrentEnvironment().setSide(MixinEnvironment.Side.SERVER);
        List<String> mixins = new ArrayList<>();
        for (String config : configs) {
            List<String> declared = declaredMixins(config);
            LOGGER.info("Mixin config {}: {} mixin(s) declared", config, declared.size());
            mixins.addAll(declared);
        }
        StandInMixinService service = (StandInMixinService) MixinService.getService();
        return new TransformingClassLoader(MixinLauncher.class.getClassLoader(), service.transformer(), mixins);
    }

    /** The mixin classes a config lists for this side (Mixin itself names them only in verbose mode). */
    private static List<String> declaredMixins(String config) {
        List<String> mixins = new ArrayList<>();
        try (InputStream in = MixinLauncher.class.getClassLoader().getResourceAsStream(config)) {
            if (in == null) return mixins;
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            String pkg = json.has("package") ? json.get("package").getAsString() + "." : "";
            for (String key : new String[] {"mixins", "server"}) {
                if (json.has(key)) json.getAsJsonArray(key).forEach(e -> mixins.add(pkg + e.getAsString()));
            }
        } catch (IOException e) {
            LOGGER.warn("Cannot read mixin config {}", config, e);
        }
        return mixins;
    }

    /** The {@code config} of each {@code [[mixins]]} table in every mods.toml on the class path. */
    private static Set<String> mixinConfigs() {
        // A mods.toml seen twice on the class path (e.g. classes and a jar) names its configs once.
        Set<String> configs = new LinkedHashSet<>();
        try {
            Enumeration<URL> tomls = MixinLauncher.class.getClassLoader().getResources(MODS_TOML);
            while (tomls.hasMoreElements()) {
                try (BufferedReader in = new BufferedReader(
                        new InputStreamReader(tomls.nextElement().openStream(), StandardCharsets.UTF_8))) {
                    boolean inMixins = false;
                    for (String line; (line = in.readLine()) != null; ) {
                        String t = line.trim();
                        if (t.startsWith("[")) inMixins = t.equals("[[mixins]]");
                        Matcher m = CONFIG.matcher(t);
                        if (inMixins && m.find()) configs.add(m.group(1));
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + MODS_TOML, e);
        }
        if (configs.isEmpty()) LOGGER.warn("No [[mixins]] config in any {}; no mixins will apply", MODS_TOML);
        return configs;
    }
}
