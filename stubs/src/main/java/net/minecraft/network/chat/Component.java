// Stand-in for Minecraft 1.21.1 (net.minecraft.network.chat.Component): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.network.chat;

import java.util.List;

import com.mojang.brigadier.Message;

import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

/** Chat text: own contents, a style and appended siblings; {@link #getString()} gives the plain text. */
public interface Component extends Message, FormattedText {
    ComponentContents getContents();

    Style getStyle();

    List<Component> getSiblings();

    /** A mutable copy of this component (siblings included). */
    MutableComponent copy();

    static MutableComponent empty() {
        return MutableComponent.create(PlainTextContents.EMPTY);
    }

    static MutableComponent literal(String text) {
        return MutableComponent.create(PlainTextContents.create(text));
    }

    static MutableComponent translatable(String key) {
        return MutableComponent.create(new TranslatableContents(key, null, new Object[0]));
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.create(new TranslatableContents(key, null, args));
    }

    static MutableComponent translatableEscape(String key, Object... args) {
        return translatable(key, args);
    }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return MutableComponent.create(new TranslatableContents(key, fallback, args));
    }
}
