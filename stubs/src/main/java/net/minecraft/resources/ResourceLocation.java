// Stand-in for Minecraft 1.21.1 (net.minecraft.resources.ResourceLocation): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.resources;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import com.mojang.brigadier.LiteralMessage;

import net.minecraft.ResourceLocationException;

/** A namespaced id {@code namespace:path}; the namespace defaults to {@code minecraft}. */
public final class ResourceLocation implements Comparable<ResourceLocation> {
    public static final String DEFAULT_NAMESPACE = "minecraft";
    /**
     * The game's message is the translatable key argument.id.invalid; this stub uses a fixed
     * English literal.
     */
    private static final SimpleCommandExceptionType ERROR_INVALID =
            new SimpleCommandExceptionType(new LiteralMessage("Invalid ID"));

    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        if (!isValidNamespace(namespace)) {
            throw new ResourceLocationException("Non [a-z0-9_.-] character in namespace of location: " + namespace + ":" + path);
        }
        if (!isValidPath(path)) {
            throw new ResourceLocationException("Non [a-z0-9/._-] character in path of location: " + namespace + ":" + path);
        }
        return new ResourceLocation(namespace, path);
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return fromNamespaceAndPath(DEFAULT_NAMESPACE, path);
    }

    /** Parses {@code ns:path} or {@code path}; throws {@link ResourceLocationException} when malformed. */
    public static ResourceLocation parse(String id) {
        int colon = id.indexOf(':');
        if (colon < 0) return withDefaultNamespace(id);
        String ns = colon == 0 ? DEFAULT_NAMESPACE : id.substring(0, colon);
        return fromNamespaceAndPath(ns, id.substring(colon + 1));
    }

    /** Like {@link #parse} but returns null when malformed. */
    public static ResourceLocation tryParse(String id) {
        if (id == null) return null;
        try {
            return parse(id);
        } catch (ResourceLocationException e) {
            return null;
        }
    }

    /** Reads an id from a command line. */
    public static ResourceLocation read(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && isAllowedInResourceLocation(reader.peek())) reader.skip();
        String s = reader.getString().substring(start, reader.getCursor());
        ResourceLocation rl = tryParse(s);
        // Also rejects an empty id, which the game's read accepts as the minecraft namespace with
        // an empty path.
        if (rl == null || s.isEmpty()) {
            reader.setCursor(start);
            throw ERROR_INVALID.createWithContext(reader);
        }
        return rl;
    }

    public static boolean isAllowedInResourceLocation(char c) {
        return c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c == '_' || c == ':' || c == '/' || c == '.' || c == '-';
    }

    public static boolean isValidNamespace(String ns) {
        for (int i = 0; i < ns.length(); i++) {
            char c = ns.charAt(i);
            if (!(c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c == '_' || c == '.' || c == '-')) return false;
        }
        return true;
    }

    public static boolean isValidPath(String path) {
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (!(c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c == '_' || c == '.' || c == '-' || c == '/')) return false;
        }
        return true;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    public ResourceLocation withPath(String newPath) {
        return fromNamespaceAndPath(namespace, newPath);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof ResourceLocation r && namespace.equals(r.namespace) && path.equals(r.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public int compareTo(ResourceLocation o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
