// Stand-in for Minecraft's ServerPlayerGameMode (host, not rebuilt): a player's game mode; changing it sets the abilities as vanilla does.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    protected final ServerPlayer f_9245_;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.f_9245_ = player;
    }

    public GameType m_9290_() {
        return gameModeForPlayer;
    }

    /**
     * The previous game mode is not kept, and no player-info update is sent, unlike the game.
     */
    public boolean m_143473_(GameType type) {
        if (type == gameModeForPlayer)
            return false;
        gameModeForPlayer = type;
        Abilities a = f_9245_.m_150110_();
        boolean creative = type == GameType.CREATIVE;
        boolean spectator = type == GameType.SPECTATOR;
        a.f_35936_ = creative || spectator;
        a.f_35937_ = creative;
        a.f_35934_ = creative || spectator;
        a.f_35935_ = spectator || creative && a.f_35935_;
        a.f_35938_ = type == GameType.SURVIVAL || creative;
        return true;
    }
}
