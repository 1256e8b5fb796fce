// Stand-in for Minecraft's EntitySelector (host, not rebuilt): a player name or @s/@p/@r, resolved over the server's players.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntitySelector {
    private final String selector;

    public EntitySelector(String selector) {
        this.selector = selector;
    }

    public ServerPlayer m_9809_(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> all = new ArrayList<>(source.m_81377_().m_6846_().m_11314_());
        ServerPlayer found = switch (selector) {
            // @p gives the source's player, else the first listed one; Minecraft takes the player
            // nearest the source's position.
            case "@s" -> source.m_81373_() instanceof ServerPlayer p ? p : null;
            case "@p" -> source.m_81373_() instanceof ServerPlayer p ? p : all.isEmpty() ? null : all.get(0);
            case "@r" -> all.isEmpty() ? null : all.get((int) (Math.random() * all.size()));
            default -> source.m_81377_().m_6846_().m_11255_(selector);
        };
        if (found == null) throw new CommandSyntaxException("No player was found", null);
        return found;
    }
}
