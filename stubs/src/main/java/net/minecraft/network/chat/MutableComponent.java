// Stand-in for Minecraft 1.21.1 (net.minecraft.network.chat.MutableComponent): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

/** The component implementation: contents + style + siblings. */
public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings;
    private Style style;

    MutableComponent(ComponentContents contents, List<Component> siblings, Style style) {
        this.contents = contents;
        this.siblings = siblings;
        this.style = style;
    }

    public static MutableComponent create(ComponentContents contents) {
        return new MutableComponent(contents, new ArrayList<>(), Style.EMPTY);
    }

    @Override
    public ComponentContents getContents() {
        return contents;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    public MutableComponent setStyle(Style style) {
        this.style = Objects.requireNonNull(style);
        return this;
    }

    /**
     * Replaces the whole style, unlike the game, where withStyle(Style) merges the given style
     * onto the current one through applyTo.
     */
    public MutableComponent withStyle(Style style) {
        return setStyle(style);
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        return setStyle(style.applyFormats(formats));
    }

    public MutableComponent withStyle(ChatFormatting format) {
        return setStyle(style.applyFormat(format));
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    @Override
    public MutableComponent copy() {
        // Copies each sibling recursively, while the game's copy only makes a new sibling list
        // that shares the same sibling components.
        List<Component> s = new ArrayList<>();
        for (Component c : siblings) s.add(c.copy());
        return new MutableComponent(contents, s, style);
    }

    /** Own text (literal text, or the rendered translation) followed by each sibling's text. */
    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder();
        if (contents instanceof PlainTextContents p) {
            sb.append(p.text());
        } else if (contents instanceof TranslatableContents t) {
            sb.append(t.render());
        }
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof MutableComponent m && contents.equals(m.contents)
                && style.equals(m.style) && siblings.equals(m.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(contents, style, siblings);
    }

    @Override
    public String toString() {
        // Gives the plain text, whereas the game's toString prints the contents, siblings and
        // style.
        return getString();
    }
}
