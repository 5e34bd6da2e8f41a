// Stand-in for Minecraft 1.21.1 (net.minecraft.commands.Commands): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.commands;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

/** Builder shortcuts typed for {@link CommandSourceStack}. */
public class Commands {
    public static final int LEVEL_ALL = 0;
    public static final int LEVEL_GAMEMASTERS = 2;
    public static final int LEVEL_OWNERS = 4;

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }
}
