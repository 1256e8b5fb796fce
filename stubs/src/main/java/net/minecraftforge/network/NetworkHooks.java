// Stand-in for Forge's NetworkHooks (host, not rebuilt): the spawn packet of a mod entity; opening a menu on the
// server player and, in-process, its screen on the client.
package net.minecraftforge.network;

import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class NetworkHooks {
    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
        return new ClientboundAddEntityPacket(entity);
    }

    private static int containerCounter;

    public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraDataWriter) {
        // One counter is shared by all players, cycling 1 to 100; Forge uses each player's own
        // counter.
        int id = containerCounter = containerCounter % 100 + 1;
        FriendlyByteBuf extraData = new FriendlyByteBuf();
        extraDataWriter.accept(extraData);
        AbstractContainerMenu menu = provider.m_7208_(id, player.m_150109_(), player);
        if (menu == null) return;
        player.f_36096_ = menu;
        // Builds the client screen in-process, where Forge sends an open-menu packet with the
        // extra data instead.
        openClient(menu.m_6772_(), id, provider.m_5446_(), extraData);
    }

    private static <T extends AbstractContainerMenu> void openClient(MenuType<T> type, int id, Component title, FriendlyByteBuf extraData) {
        Minecraft mc = Minecraft.m_91087_();
        MenuScreens.getScreenFactory(type, mc, id, title).ifPresent(factory -> {
            Inventory inv = mc.f_91074_.m_150109_();
            T menu = type.create(id, inv, extraData);
            mc.f_91074_.f_36096_ = menu;
            mc.m_91152_(factory.m_96214_(menu, inv, title));
        });
    }
}
