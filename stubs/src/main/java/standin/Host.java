// Stand-in for the Minecraft single-player host (host, not rebuilt): the loader with the mods, a server with its
// levels, server start and command registration, one player who joins, the client with its player, and ticks.
package standin;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public class Host {
    public final Loader loader = new Loader();
    public final MinecraftServer server;
    public final ServerPlayer player;
    public final Minecraft client = Minecraft.m_91087_();

    private Host() throws Exception {
        loader.load();
        server = new MinecraftServer();
        ServerLifecycleHooks.setServer(server);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes()), "Player");
        ServerLevel overworld = server.m_129783_();
        player = new ServerPlayer(server, overworld, profile);
        server.m_6846_().m_11314_().add(player);
        overworld.m_7967_(player);
        client.f_91073_ = new ClientLevel(overworld.m_46472_());
        client.f_91074_ = new LocalPlayer(client.f_91073_, profile);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public static Host start() throws Exception {
        return new Host();
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        }
    }

    public List<Component> command(String line) {
        int from = player.received.size();
        server.m_129892_().m_230957_(player.m_20203_(), line);
        return new ArrayList<>(player.received.subList(from, player.received.size()));
    }

    public List<Component> chat(String line) {
        int from = player.received.size();
        Component message = Component.m_237113_(line);
        if (!MinecraftForge.EVENT_BUS.post(new ServerChatEvent(player, line, message))) {
            for (ServerPlayer p : server.m_6846_().m_11314_()) {
                p.m_213846_(Component.m_237113_("<" + player.m_36316_().getName() + "> " + line));
            }
        }
        return new ArrayList<>(player.received.subList(from, player.received.size()));
    }
}
