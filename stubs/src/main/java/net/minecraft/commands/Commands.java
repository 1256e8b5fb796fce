// Stand-in for Minecraft's Commands (host, not rebuilt): the server's command dispatcher, and running a command line with Minecraft's error replies.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Starts with an empty dispatcher, unlike Minecraft, whose constructor registers the vanilla
 * commands.
 */
public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return m_82127_(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return m_82129_(name, type);
    }

    public CommandDispatcher<CommandSourceStack> m_82094_() {
        return dispatcher;
    }

    public int m_230957_(CommandSourceStack source, String command) {
        if (command.startsWith("/")) command = command.substring(1);
        try {
            return dispatcher.execute(dispatcher.parse(command, source));
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getRawMessage().getString()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                String input = e.getInput();
                int c = Math.min(input.length(), e.getCursor());
                // This line has no click action here, unlike Minecraft, where clicking it suggests
                // the command.
                MutableComponent line = Component.m_237119_().m_130940_(ChatFormatting.GRAY);
                if (c > 10) line.m_7220_(Component.m_237113_("..."));
                line.m_7220_(Component.m_237113_(input.substring(Math.max(0, c - 10), c)));
                if (c < input.length())
                    line.m_7220_(Component.m_237113_(input.substring(c)).m_130940_(ChatFormatting.RED).m_130940_(ChatFormatting.UNDERLINE));
                line.m_7220_(Component.m_237113_("<--[HERE]").m_130940_(ChatFormatting.RED).m_130940_(ChatFormatting.ITALIC));
                source.m_81352_(line);
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            // Plain fixed text here, where Minecraft shows a message with the exception in its
            // hover text.
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command"));
            return 0;
        }
    }
}
