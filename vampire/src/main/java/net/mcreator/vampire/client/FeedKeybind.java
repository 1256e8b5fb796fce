/*
 * Carries the feed key's held state from the client to the server and hands it to BloodSystem. On
 * the client, the key mapping is registered on the mod bus. At the end of each client tick the
 * current held state is compared with the last one sent, and a FeedHeldPacket goes out only when
 * it differs. The server decodes the packet and, on its main thread, records the state for the
 * sending player through BloodSystem.setFeedKeyHeld. CHANNEL is created by the common-setup
 * handler and then used by both the tick handler and the packet handler.
 */
package net.mcreator.vampire.client;

import java.util.function.Supplier;

import net.mcreator.vampire.procedures.BloodSystem;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

import org.lwjgl.glfw.GLFW;

// The feed key: while it is held, BloodSystem bites the target every 10 ticks.
public class FeedKeybind {
	/**
	 * Null until onRegisterKeys runs; the client tick handler reads it every tick.
	 */
	public static KeyMapping FEED_KEY = null;
	private static SimpleChannel CHANNEL = null;
	/**
	 * The state last sent to the server. It starts false, so nothing is sent until the key is
	 * first held.
	 */
	private static boolean wasHeld = false;

	// Both sides register the channel at common setup, or a dedicated server refuses the client.
	@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD)
	public static class CommonMod {
		@SubscribeEvent
		public static void onCommonSetup(FMLCommonSetupEvent event) {
			// Both sides report protocol version "1" and accept only "1", so a peer with a
			// different version string is rejected.
			CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("vampire", "feed_key"), () -> "1", "1"::equals, "1"::equals);
			CHANNEL.registerMessage(0, FeedHeldPacket.class, FeedHeldPacket::encode, FeedHeldPacket::decode, FeedHeldPacket::handle);
		}
	}

	@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
	public static class ClientMod {
		@SubscribeEvent
		public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
			FEED_KEY = new KeyMapping("key.vampire.feed", GLFW.GLFW_KEY_V, "key.categories.vampire");
			event.register(FEED_KEY);
		}
	}

	@Mod.EventBusSubscriber(modid = "vampire", value = Dist.CLIENT)
	public static class ClientForge {
		@SubscribeEvent
		public static void onClientTick(TickEvent.ClientTickEvent event) {
			if (event.phase != TickEvent.Phase.END)
				return;
			Minecraft mc = Minecraft.m_91087_();
			// An open screen counts as a release.
			boolean held = mc.f_91074_ != null && mc.f_91080_ == null && FEED_KEY.m_90857_();
			// Sends only on changes. Holding the key for 40 ticks and then releasing it sends two
			// packets, true then false, not 40.
			if (held != wasHeld) {
				wasHeld = held;
				CHANNEL.sendToServer(new FeedHeldPacket(held));
			}
		}
	}

	public record FeedHeldPacket(boolean held) {
		static void encode(FeedHeldPacket p, FriendlyByteBuf b) {
			b.writeBoolean(p.held);
		}

		static FeedHeldPacket decode(FriendlyByteBuf b) {
			return new FeedHeldPacket(b.readBoolean());
		}

		/**
		 * getSender is null when the packet did not come from a player connection, and then
		 * nothing is recorded. The BloodSystem call is queued onto the main server thread instead
		 * of running on the network thread, and the state is keyed by the value of
		 * sender.m_20148_().
		 */
		static void handle(FeedHeldPacket p, Supplier<NetworkEvent.Context> ctx) {
			ServerPlayer sender = ctx.get().getSender();
			if (sender != null)
				ctx.get().enqueueWork(() -> BloodSystem.setFeedKeyHeld(sender.m_20148_(), p.held));
			// Marked handled even when no sender was found.
			ctx.get().setPacketHandled(true);
		}
	}
}
