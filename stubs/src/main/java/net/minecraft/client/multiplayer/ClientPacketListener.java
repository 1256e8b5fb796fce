// Stand-in for Minecraft's ClientPacketListener (host, not rebuilt): chat from the client goes to the in-process server.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public class ClientPacketListener {
    public void m_246175_(String text) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || Minecraft.m_91087_().f_91074_ == null) {
            return;
        }
        ServerPlayer sp = server.m_6846_().m_11259_(Minecraft.m_91087_().f_91074_.m_20148_());
        if (sp == null) {
            return;
        }
        // The event is posted straight from the client, and the raw text is broadcast even if a
        // handler changed the event's message.
        if (!MinecraftForge.EVENT_BUS.post(new ServerChatEvent(sp, text, Component.m_237113_(text)))) {
            for (ServerPlayer p : server.m_6846_().m_11314_()) {
                p.m_213846_(Component.m_237113_("<" + sp.m_36316_().getName() + "> " + text));
            }
        }
    }
}
