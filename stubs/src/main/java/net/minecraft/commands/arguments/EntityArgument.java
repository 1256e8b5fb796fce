// Stand-in for Minecraft's EntityArgument (host, not rebuilt): a one-player argument (name or selector).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

/**
 * Reads the argument only up to the next space, accepting no bracketed options or UUIDs, unlike
 * Minecraft, which parses full selector syntax.
 */
public class EntityArgument implements ArgumentType<EntitySelector> {
    public static EntityArgument m_91466_() {
        return new EntityArgument();
    }

    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).m_9809_(context.getSource());
    }

    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String token = reader.getString().substring(start, reader.getCursor());
        String error = token.isEmpty() ? "Invalid name or UUID"
            : token.equals("@a") ? "Only one player is allowed, but the provided selector allows more than one"
            : token.equals("@e") ? "Only players may be affected by this command, but the provided selector includes entities"
            : token.startsWith("@") && !token.matches("@[spr]") ? "Unknown selector type '" + token + "'" : null;
        if (error != null) {
            reader.setCursor(start);
            throw new CommandSyntaxException(error, reader);
        }
        return new EntitySelector(token);
    }
}
