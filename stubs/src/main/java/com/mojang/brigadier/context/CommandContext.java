// Stand-in for Mojang's brigadier CommandContext (host, not rebuilt): the source and the parsed arguments of one command line.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments;
    private final Command<S> command;
    private final int parsedTo;

    public CommandContext(S source, Map<String, Object> arguments, Command<S> command, int parsedTo) {
        this.source = source;
        this.arguments = arguments;
        this.command = command;
        this.parsedTo = parsedTo;
    }

    public S getSource() {
        return source;
    }

    public Command<S> getCommand() {
        return command;
    }

    public int parsedTo() {
        return parsedTo;
    }

    public Map<String, Object> arguments() {
        return arguments;
    }

    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = arguments.get(name);
        if (value == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        // Brigadier maps a primitive class such as int.class to its wrapper. Here a primitive
        // class always fails this check.
        if (!clazz.isInstance(value))
            throw new IllegalArgumentException("Argument '" + name + "' is defined as " + value.getClass().getSimpleName() + ", not " + clazz);
        return clazz.cast(value);
    }
}
