// Stand-in for Minecraft 1.21.1 (net.minecraft.commands.CommandSourceStack): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Who runs a command: a player (or none, for the console) with a permission level. Feedback is logged as plain
 * text and kept in {@link #getSuccessMessages()} / {@link #getFailureMessages()}.
 */
public class CommandSourceStack {
    private static final Logger LOGGER = LoggerFactory.getLogger(CommandSourceStack.class);
    private static final SimpleCommandExceptionType ERROR_NOT_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));

    private final String textName;
    @Nullable
    private final ServerPlayer player;
    private final int permissionLevel;
    private final List<String> successMessages = new ArrayList<>();
    private final List<String> failureMessages = new ArrayList<>();

    public CommandSourceStack(String textName, @Nullable ServerPlayer player, int permissionLevel) {
        this.textName = textName;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public String getTextName() {
        return textName;
    }

    @Nullable
    public ServerPlayer getPlayer() {
        return player;
    }

    public boolean isPlayer() {
        return player != null;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw ERROR_NOT_PLAYER.create();
        return player;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    /**
     * This stub ignores broadcastToAdmins and only logs and keeps the text, unlike Minecraft,
     * which sends the message to the source and, when the flag is set, also to operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        String text = message.get().getString();
        successMessages.add(text);
        LOGGER.info("[{}] {}", textName, text);
    }

    public void sendFailure(Component message) {
        String text = message.getString();
        failureMessages.add(text);
        LOGGER.warn("[{}] {}", textName, text);
    }

    public List<String> getSuccessMessages() {
        return successMessages;
    }

    public List<String> getFailureMessages() {
        return failureMessages;
    }
}
