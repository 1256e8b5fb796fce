// Stand-in for Minecraft's MultiPlayerGameMode (host, not rebuilt): the client's game mode.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.GameType;

public class MultiPlayerGameMode {
    private GameType f_105197_ = GameType.SURVIVAL;

    public GameType m_105295_() {
        return f_105197_;
    }
}
