// Stand-in for Minecraft's AbstractClientPlayer (host, not rebuilt): a player on the client, with its skin.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    private static final ResourceLocation STEVE = new ResourceLocation("minecraft", "textures/entity/player/wide/steve.png");

    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, new BlockPos(0, 0, 0), 0.0f, profile);
    }

    public ResourceLocation m_108560_() {
        return STEVE;
    }

    /**
     * Always "default" here, whereas Minecraft can give "slim" by skin or UUID.
     */
    public String m_108564_() {
        return "default";
    }
}
