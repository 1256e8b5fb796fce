// Stand-in for Minecraft's PlayerList (host, not rebuilt): the server's online players (a mutable list), look-ups and broadcasts.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final GameProfileCache profiles;
    /**
     * Adding a player to this list stands in for a login. Each add also records the player's
     * profile in the cache, so later look-ups by UUID find it.
     */
    private final List<ServerPlayer> players = new ArrayList<>() {
        @Override
        public boolean add(ServerPlayer player) {
            profiles.remember(player.m_36316_());
            return super.add(player);
        }
    };

    public PlayerList(GameProfileCache profiles) {
        this.profiles = profiles;
    }

    public List<ServerPlayer> m_11314_() {
        return players;
    }

    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    public ServerPlayer getPlayer(UUID id) {
        return m_11259_(id);
    }

    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer p : players) if (p.m_36316_().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public void m_240416_(Component message, boolean overlay) {
        for (ServerPlayer p : new ArrayList<>(players)) p.m_5661_(message, overlay);
    }
}
