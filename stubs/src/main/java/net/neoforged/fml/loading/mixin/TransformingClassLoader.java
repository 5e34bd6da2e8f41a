// Stand-in for NeoForge FML 1.21.1 (the mod loader's transforming class loader): plain replacement for the stand-in host.
package net.neoforged.fml.loading.mixin;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Loads the game's classes (the mod, the stand-in host, the start) child-first from the launch class path and
 * runs Mixin's transformer on each as it is defined. Libraries, the JDK and this loader's own package load from
 * the parent, so there is one Mixin, one log and one event bus.
 */
final class TransformingClassLoader extends ClassLoader {
    static {
        registerAsParallelCapable();
    }

    private static final Logger LOGGER = LogManager.getLogger("FML");
    /** Packages served by the parent; everything else on the class path is the game's and is transformed. */
    private static final String[] PARENT_FIRST = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.w3c.", "org.xml.",
        "org.spongepowered.", "org.objectweb.asm.", "org.apache.logging.", "org.slf4j.", "net.neoforged.bus.",
        "com.google.", "org.apache.commons.", "io.netty.", "net.jodah.", "org.jetbrains.annotations.",
        "org.jspecify.", "org.junit.", "org.opentest4j.", "org.apiguardian.", "net.neoforged.fml.loading.mixin.",
    };
    private static final Set<String> LOADED = ConcurrentHashMap.newKeySet();
    private static final Set<String> INVALID = ConcurrentHashMap.newKeySet();

    private final IMixinTransformer transformer;
    private final Map<String, ProtectionDomain> domains = new ConcurrentHashMap<>();
    /** Declared mixin classes not applied yet, and how many were declared. */
    private final Set<String> pending = ConcurrentHashMap.newKeySet();
    private final int declared;

    TransformingClassLoader(ClassLoader parent, IMixinTransformer transformer, Collection<String> mixins) {
        super("fml-transforming", parent);
        this.transformer = transformer;
        this.pending.addAll(mixins);
        this.declared = pending.size();
    }

    /** Whether the game's copy of {@code name} has been defined (Mixin asks before it adds late configs). */
    static boolean isLoaded(String name) {
        return LOADED.contains(name.replace('/', '.'));
    }

    /** Mixin marks classes that must never load (broken mixins); they are refused from then on. */
    static void markInvalid(String name) {
        INVALID.add(name.replace('/', '.'));
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (isParentFirst(name)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) c = findClass(name);
            if (resolve) resolveClass(c);
            return c;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        if (INVALID.contains(name)) throw new ClassNotFoundException(name + " was marked invalid by Mixin");
        String path = name.replace('.', '/') + ".class";
        URL url = getParent().getResource(path);
        // JDK module classes (jrt:) stay with the parent even outside the listed packages.
        if (url != null && "jrt".equals(url.getProtocol())) return getParent().loadClass(name);
        // Mixin may synthesise classes that exist nowhere on the class path.
        byte[] bytes = url != null ? read(url, name)
                : transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
        if (bytes == null) throw new ClassNotFoundException(name);
        bytes = transformer.transformClassBytes(name, name, bytes);
        logApplied();
        Class<?> c = defineClass(name, bytes, 0, bytes.length, url == null ? null : domainOf(url, path));
        LOADED.add(name);
        return c;
    }

    private static boolean isParentFirst(String name) {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) return true;
        }
        return false;
    }

    private static byte[] read(URL url, String name) throws ClassNotFoundException {
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }

    /** One protection domain per class path entry, so code sources point at the jar or folder as usual. */
    private ProtectionDomain domainOf(URL url, String path) {
        String s = url.toString();
        String root = s.substring(0, s.length() - path.length());
        if (root.startsWith("jar:") && root.endsWith("!/")) root = root.substring(4, root.length() - 2);
        return domains.computeIfAbsent(root, r -> {
            try {
                return new ProtectionDomain(new CodeSource(URI.create(r).toURL(), (Certificate[]) null), null, this, null);
            } catch (MalformedURLException | IllegalArgumentException e) {
                return null;
            }
        });
    }

    /** Logs each declared mixin once Mixin has applied it (Mixin records this on the mixin class). */
    private void logApplied() {
        for (String mixin : pending) {
            Set<IMixinInfo> applied = Mixins.getMixinsForClass(mixin);
            if (applied.isEmpty() || !pending.remove(mixin)) continue;
            IMixinInfo info = applied.iterator().next();
            LOGGER.info("Applied mixin {} from {} to {} ({} of {} applied)", info.getName(), info.getConfig().getName(),
                    info.getTargetClasses().stream().map(t -> t.replace('/', '.')).toList(),
                    declared - pending.size(), declared);
        }
    }
}
