// Stand-in for Mojang's brigadier CommandSyntaxException (host, not rebuilt): why a command line failed, and where.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.StringReader;

public class CommandSyntaxException extends Exception {
    private final String message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message, StringReader at) {
        // Stack traces are never filled in here; brigadier fills them unless command stack traces
        // are switched off.
        super(message, null, false, false);
        this.message = message;
        this.input = at == null ? null : at.getString();
        this.cursor = at == null ? -1 : at.getCursor();
    }

    public Message getRawMessage() {
        return () -> message;
    }

    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }

    public String getContext() {
        if (input == null || cursor < 0) return null;
        int c = Math.min(input.length(), cursor);
        return (c > 10 ? "..." : "") + input.substring(Math.max(0, c - 10), c) + "<--[HERE]";
    }

    @Override
    public String getMessage() {
        String context = getContext();
        return context == null ? message : message + " at position " + cursor + ": " + context;
    }
}
