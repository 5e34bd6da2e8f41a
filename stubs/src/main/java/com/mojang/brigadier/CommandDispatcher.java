// Stand-in for Brigadier (com.mojang.brigadier.CommandDispatcher): plain replacement for the stand-in host; only what the mod calls.
package com.mojang.brigadier;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.ParsedArgument;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

/**
 * Holds the command tree and runs command lines: words are separated by single spaces; at each node the usable
 * children are tried (literals first, then arguments) and the first that parses the rest of the line wins.
 */
public class CommandDispatcher<S> {
    public static final char ARGUMENT_SEPARATOR_CHAR = ' ';
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND =
            new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command"));
    private static final SimpleCommandExceptionType EXPECTED_SEPARATOR = new SimpleCommandExceptionType(
            new LiteralMessage("Expected whitespace to end one argument, but found trailing data"));

    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses and runs a command line (without leading slash) for the source; returns the command's result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(new StringReader(input), source);
    }

    public int execute(StringReader input, S source) throws CommandSyntaxException {
        Map<String, ParsedArgument<S, ?>> arguments = new LinkedHashMap<>();
        Command<S> command = parseNodes(root, new StringReader(input), source, arguments);
        return command.run(new CommandContext<>(source, input.getString(), arguments, command));
    }

    private Command<S> parseNodes(CommandNode<S> node, StringReader reader, S source,
                                  Map<String, ParsedArgument<S, ?>> arguments) throws CommandSyntaxException {
        if (!reader.canRead()) {
            if (node.getCommand() != null) return node.getCommand();
            throw UNKNOWN_COMMAND.createWithContext(reader);
        }
        if (node != root) {
            if (reader.peek() != ARGUMENT_SEPARATOR_CHAR) throw EXPECTED_SEPARATOR.createWithContext(reader);
            reader.skip();
        }
        CommandSyntaxException firstError = null;
        for (int pass = 0; pass < 2; pass++) {
            for (CommandNode<S> child : node.getChildren()) {
                if ((child instanceof LiteralCommandNode) != (pass == 0) || !child.canUse(source)) continue;
                StringReader r = new StringReader(reader);
                Map<String, ParsedArgument<S, ?>> a = new LinkedHashMap<>(arguments);
                try {
                    child.parse(r, a);
                    if (r.canRead() && r.peek() != ARGUMENT_SEPARATOR_CHAR) {
                        throw EXPECTED_SEPARATOR.createWithContext(r);
                    }
                } catch (CommandSyntaxException e) {
                    // A literal that does not match is not an error worth reporting; a bad argument is.
                    if (firstError == null && !(child instanceof LiteralCommandNode)) firstError = e;
                    continue;
                }
                try {
                    Command<S> found = parseNodes(child, r, source, a);
                    arguments.clear();
                    arguments.putAll(a);
                    return found;
                } catch (CommandSyntaxException e) {
                    if (firstError == null) firstError = e;
                }
            }
        }
        if (firstError != null) throw firstError;
        throw UNKNOWN_COMMAND.createWithContext(reader);
    }
}
