// Stand-in for Minecraft 1.21.1 (net.minecraft.network.chat.contents.TranslatableContents): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.function.Function;

import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;

import org.jetbrains.annotations.Nullable;

/**
 * A translation key with arguments. Plain text: when {@link #setLanguage language} knows the key, its pattern
 * with {@code %s} / {@code %n$s} filled in; otherwise the key, followed by the arguments in brackets.
 */
public class TranslatableContents implements ComponentContents {
    private static volatile Function<String, String> language = key -> null;

    private final String key;
    @Nullable
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, @Nullable String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    /** Sets the key-to-pattern lookup used for plain text (returns null for unknown keys). */
    public static void setLanguage(Function<String, String> lookup) {
        language = lookup == null ? key -> null : lookup;
    }

    public String getKey() {
        return key;
    }

    @Nullable
    public String getFallback() {
        return fallback;
    }

    public Object[] getArgs() {
        return args;
    }

    /** Equal when key, fallback and arguments are equal, as in the game. */
    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof TranslatableContents t && key.equals(t.key)
                && java.util.Objects.equals(fallback, t.fallback) && java.util.Arrays.equals(args, t.args);
    }

    @Override
    public int hashCode() {
        return 31 * (31 * key.hashCode() + java.util.Objects.hashCode(fallback)) + java.util.Arrays.hashCode(args);
    }

    private static String argText(Object arg) {
        return arg instanceof FormattedText t ? t.getString() : String.valueOf(arg);
    }

    /** The plain text of this content. */
    public String render() {
        String pattern = language.apply(key);
        if (pattern == null) pattern = fallback;
        if (pattern == null) {
            if (args.length == 0) return key;
            StringBuilder sb = new StringBuilder(key).append('[');
            for (int i = 0; i < args.length; i++) sb.append(i == 0 ? "" : ", ").append(argText(args[i]));
            return sb.append(']').toString();
        }
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                out.append(c);
                continue;
            }
            char d = pattern.charAt(i + 1);
            if (d == '%') {
                out.append('%');
                i++;
            } else if (d == 's') {
                out.append(next < args.length ? argText(args[next]) : "");
                next++;
                i++;
            } else if (Character.isDigit(d)) {
                int j = i + 1;
                while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) j++;
                if (j + 1 < pattern.length() && pattern.charAt(j) == '$' && pattern.charAt(j + 1) == 's') {
                    int idx = Integer.parseInt(pattern.substring(i + 1, j)) - 1;
                    out.append(idx >= 0 && idx < args.length ? argText(args[idx]) : "");
                    i = j + 1;
                } else {
                    out.append(c);
                }
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
