// Stand-in for Mojang's brigadier CommandDispatcher (host, not rebuilt): a tree of registered commands that parses and runs command lines.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        return root.addChild(command.build());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        CommandContext<S> context = parse.getContext();
        if (parse.getReader().canRead()) {
            // Throws the kept error whenever there is one. Brigadier throws a child's error only
            // when exactly one child failed; otherwise it throws a general unknown-command or
            // incorrect-argument error.
            if (parse.getError() != null) throw parse.getError();
            throw new CommandSyntaxException(context.parsedTo() == 0 ? "Unknown or incomplete command, see below for error"
                : "Incorrect argument for command", parse.getReader());
        }
        if (context.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command, see below for error", parse.getReader());
        return context.getCommand().run(context);
    }

    public ParseResults<S> parse(String input, S source) {
        return parseNodes(root, new StringReader(input), new CommandContext<>(source, new LinkedHashMap<>(), null, 0));
    }

    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader reader, CommandContext<S> context) {
        ParseResults<S> best = null;
        CommandSyntaxException error = null;
        for (CommandNode<S> child : node.relevantChildren(reader)) {
            if (!child.canUse(context.getSource())) continue;
            StringReader r = new StringReader(reader);
            Map<String, Object> arguments = new LinkedHashMap<>(context.arguments());
            try {
                child.parse(r, arguments);
                if (r.canRead() && r.peek() != ' ')
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", r);
            } catch (CommandSyntaxException e) {
                // Only the first child failure is kept, where brigadier collects each failing
                // child's error.
                if (error == null) error = e;
                continue;
            }
            CommandContext<S> parsed = new CommandContext<>(context.getSource(), arguments, child.getCommand(), r.getCursor());
            ParseResults<S> result;
            if (r.canRead(2)) {
                r.skip();
                result = parseNodes(child, r, parsed);
            } else {
                result = new ParseResults<>(parsed, r, null);
            }
            if (best == null || score(result) < score(best)) best = result;
        }
        return best != null ? best : new ParseResults<>(context, reader, error);
    }

    private static int score(ParseResults<?> result) {
        return (result.getReader().canRead() ? 2 : 0) + (result.getError() != null ? 1 : 0);
    }
}
