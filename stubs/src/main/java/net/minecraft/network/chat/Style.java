// Stand-in for Minecraft 1.21.1 (net.minecraft.network.chat.Style): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.ChatFormatting;

import org.jetbrains.annotations.Nullable;

/** Immutable text style: a colour and a set of formats (held only; nothing is rendered). */
public final class Style {
    public static final Style EMPTY = new Style(null, EnumSet.noneOf(ChatFormatting.class));

    /**
     * Holds a ChatFormatting where the game's Style holds a TextColor, and this stub keeps no
     * click or hover event, insertion or font.
     */
    @Nullable
    private final ChatFormatting color;
    private final Set<ChatFormatting> formats;

    private Style(@Nullable ChatFormatting color, Set<ChatFormatting> formats) {
        this.color = color;
        this.formats = formats;
    }

    /**
     * Returns a ChatFormatting rather than the game's TextColor.
     */
    @Nullable
    public ChatFormatting getColor() {
        return color;
    }

    public boolean isEmpty() {
        return this == EMPTY || color == null && formats.isEmpty();
    }

    public Style withColor(@Nullable ChatFormatting newColor) {
        return new Style(newColor != null && newColor.isColor() ? newColor : null, formats);
    }

    public Style applyFormat(ChatFormatting format) {
        if (format == ChatFormatting.RESET) return EMPTY;
        if (format.isColor()) return withColor(format);
        Set<ChatFormatting> f = formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.copyOf(formats);
        f.add(format);
        return new Style(color, f);
    }

    public Style applyFormats(ChatFormatting... fs) {
        Style s = this;
        for (ChatFormatting f : fs) s = s.applyFormat(f);
        return s;
    }

    public boolean has(ChatFormatting format) {
        return format == color || formats.contains(format);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof Style s && color == s.color && formats.equals(s.formats);
    }

    @Override
    public int hashCode() {
        return 31 * (color == null ? 0 : color.hashCode()) + formats.hashCode();
    }

    @Override
    public String toString() {
        return "Style{color=" + color + ", formats=" + formats + "}";
    }
}
