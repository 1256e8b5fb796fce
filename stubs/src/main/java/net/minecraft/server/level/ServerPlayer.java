// Stand-in for Minecraft's ServerPlayer (host, not rebuilt): the server side of a player; chat it is sent is kept in `received`, in order.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl(this);
    public final ServerPlayerGameMode f_8941_ = new ServerPlayerGameMode(this);
    private final PlayerAdvancements advancements = new PlayerAdvancements(this);
    public final List<Component> received = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, BlockPos.f_121853_, 0.0F, profile);
        this.f_8924_ = server;
        this.server = server;
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    public ServerLevel serverLevel() {
        return m_284548_();
    }

    public PlayerAdvancements m_8960_() {
        return advancements;
    }

    public PlayerAdvancements getAdvancements() {
        return m_8960_();
    }

    /**
     * Always permission level 4. The game takes the level from the server's permissions for this
     * player's profile.
     */
    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(m_284548_(), 4, f_8924_, this);
    }

    @Override
    public void m_213846_(Component message) {
        received.add(message);
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        received.add(message);
    }

    /**
     * Unlike Forge, no game-mode change event is posted, so no listener can cancel or alter the
     * change, and no packet tells the client.
     */
    public boolean m_143403_(GameType type) {
        if (!f_8941_.m_143473_(type))
            return false;
        if (type == GameType.SPECTATOR)
            m_8127_();
        m_6885_();
        return true;
    }

    @Override
    public boolean m_7500_() {
        return f_8941_.m_9290_() == GameType.CREATIVE;
    }

    @Override
    public boolean m_5833_() {
        return f_8941_.m_9290_() == GameType.SPECTATOR;
    }

    /**
     * Always null. The game returns the respawn position the player has set.
     */
    public BlockPos m_8961_() {
        return null;
    }

    /**
     * The respawn data is fixed: the overworld, angle 0 and not forced. The game returns the
     * player's stored values.
     */
    public ResourceKey<Level> m_8963_() {
        return Level.f_46428_;
    }

    public float m_8962_() {
        return 0.0F;
    }

    public boolean m_8964_() {
        return false;
    }

    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = m_284548_();
        if (level == from) {
            m_7678_(x, y, z, yRot, xRot);
            return;
        }
        m_8127_();
        from.m_143261_(this, RemovalReason.CHANGED_DIMENSION);
        m_146912_();
        m_7678_(x, y, z, yRot, xRot);
        level.m_7967_(this);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.m_46472_(), level.m_46472_()));
    }
}
