/*
 * Sends a shift request from the client to the server each time the wolf-shift key registers a
 * press, and runs WerewolfAbilitySystem.requestShift for the sending player. The key mapping is
 * registered on the mod bus, and the client tick handler reads it. The channel is created at
 * common setup and used by both the tick handler and the packet handler.
 */
package net.mcreator.vampire.client;

import java.util.function.Supplier;

import net.mcreator.vampire.eventhandlers.WerewolfAbilitySystem;
import net.minecraft.client.KeyMapping;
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

// The wolf-shift key: each press asks the server to shift between human and wolf form.
public class WolfShiftKeybind {
	/**
	 * Null until onRegisterKeys runs; every client tick reads it.
	 */
	public static KeyMapping SHIFT_KEY = null;
	private static SimpleChannel CHANNEL = null;

	// Both sides register the channel at common setup, or a dedicated server refuses the client.
	@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD)
	public static class CommonMod {
		@SubscribeEvent
		public static void onCommonSetup(FMLCommonSetupEvent event) {
			// A separate channel from the feed key's, with its own name and version "1", which
			// both sides require.
			CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("vampire", "wolf_shift_key"), () -> "1", "1"::equals, "1"::equals);
			CHANNEL.registerMessage(0, ShiftPacket.class, ShiftPacket::encode, ShiftPacket::decode, ShiftPacket::handle);
		}
	}

	@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
	public static class ClientMod {
		@SubscribeEvent
		public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
			SHIFT_KEY = new KeyMapping("key.vampire.wolf_shift", GLFW.GLFW_KEY_G, "key.categories.vampire");
			event.register(SHIFT_KEY);
		}
	}

	@Mod.EventBusSubscriber(modid = "vampire", value = Dist.CLIENT)
	public static class ClientForge {
		@SubscribeEvent
		public static void onClientTick(TickEvent.ClientTickEvent event) {
			if (event.phase != TickEvent.Phase.END)
				return;
			// Sends one packet for each true returned by m_90859_, so several presses counted
			// before one tick send several requests, which the server handles in order.
			while (SHIFT_KEY.m_90859_())
				CHANNEL.sendToServer(new ShiftPacket());
		}
	}

	/**
	 * Carries no data, because the sending connection alone identifies the player to shift.
	 */
	public record ShiftPacket() {
		/**
		 * Writes nothing, and decode reads nothing, so the payload is empty.
		 */
		static void encode(ShiftPacket p, FriendlyByteBuf b) {
		}

		static ShiftPacket decode(FriendlyByteBuf b) {
			return new ShiftPacket();
		}

		/**
		 * Packets with no player sender are dropped. The request is queued onto the main server
		 * thread and still marked handled.
		 */
		static void handle(ShiftPacket p, Supplier<NetworkEvent.Context> ctx) {
			ServerPlayer sender = ctx.get().getSender();
			if (sender != null)
				ctx.get().enqueueWork(() -> WerewolfAbilitySystem.requestShift(sender));
			ctx.get().setPacketHandled(true);
		}
	}
}
