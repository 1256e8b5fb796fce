/*
 * Client key presses travel to the server as held-state packets, and the server can broadcast each
 * player's state back to every client. Key mappings are created at key registration on the client,
 * and the shared channel with its four message types is created at common setup. Until both have
 * run, the tick handler and the broadcast helpers do nothing, because they check for null. On each
 * client tick, a held key sends true every tick, and a release sends one false. Sync packets from
 * the server add or remove a player's UUID in two client-side sets, and logout empties both sets.
 */
package net.mcreator.vampire.client;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import org.lwjgl.glfw.GLFW;

import net.mcreator.vampire.eventhandlers.SiphonerSystem;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Keybinds fuer Siphon und Self-Siphon samt Netzwerk-Sync.
 *
 * - SIPHON_KEY liegt standardmaessig auf der Grave-Accent-Taste
 * - SELF_SIPHON_KEY standardmaessig deaktiviert
 */
public class SiphonerKeybind {

	public static final String CATEGORY = "key.categories.witch";

	/**
	 * These are null until onRegisterKeys runs, and the tick handler skips every tick while either
	 * one is still null.
	 */
	public static KeyMapping SIPHON_KEY = null;
	public static KeyMapping SELF_SIPHON_KEY = null;

	// Client-seitige Cache-Sets
	public static final Set<UUID> activeSiphoners = new HashSet<>();
	/**
	 * Entries are removed by a sync packet with held false; both sets are cleared when the client
	 * logs out.
	 */
	public static final Set<UUID> activeSelfSiphoners = new HashSet<>();

	// Netzwerk
	private static final String PROTOCOL = "1";
	/**
	 * This is assigned in onCommonSetup, and every method that sends a packet checks it for null
	 * first.
	 */
	private static SimpleChannel CHANNEL = null;

	// Client: merkt sich, ob die Taste im letzten Tick gedrueckt war (fuer das Loslassen-Paket)
	private static boolean siphonWasHeld = false;
	/**
	 * These flags record whether true was last sent, so false goes out once per release and not on
	 * every idle tick.
	 */
	private static boolean selfSiphonWasHeld = false;

	// --- Client keymapping registration ---
	@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
	public static class ClientMod {
		@SubscribeEvent
		public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
			// Both mappings are created here rather than at class load, which is why they can be
			// null earlier.
			SIPHON_KEY = new KeyMapping("key.vampire.siphon", GLFW.GLFW_KEY_GRAVE_ACCENT, CATEGORY);
			// Standardmaessig deaktiviert
			SELF_SIPHON_KEY = new KeyMapping("key.vampire.self_siphon", GLFW.GLFW_KEY_UNKNOWN, CATEGORY);
			event.register(SIPHON_KEY);
			event.register(SELF_SIPHON_KEY);
		}
	}

	// --- Common network registration ---
	@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD)
	public static class CommonMod {
		@SubscribeEvent
		public static void onCommonSetup(FMLCommonSetupEvent event) {
			// A peer is accepted only if its protocol string equals "1" on both the client side
			// and the server side. A peer that reports "2" is rejected.
			CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("vampire", "siphon_held"), () -> PROTOCOL, PROTOCOL::equals,
					PROTOCOL::equals);

			// Discriminators 0 to 3 identify each message on the wire. Renumbering or reordering
			// these calls on only one side would decode packets as the wrong class.
			CHANNEL.registerMessage(0, SiphonHeldPacket.class, SiphonHeldPacket::encode, SiphonHeldPacket::decode, SiphonHeldPacket::handle);
			CHANNEL.registerMessage(1, SiphonSyncPacket.class, SiphonSyncPacket::encode, SiphonSyncPacket::decode, SiphonSyncPacket::handle);

			// Self-Siphon
			CHANNEL.registerMessage(2, SelfSiphonHeldPacket.class, SelfSiphonHeldPacket::encode, SelfSiphonHeldPacket::decode, SelfSiphonHeldPacket::handle);
			CHANNEL.registerMessage(3, SelfSiphonSyncPacket.class, SelfSiphonSyncPacket::encode, SelfSiphonSyncPacket::decode, SelfSiphonSyncPacket::handle);
		}
	}

	// --- Client tick -> send state to server ---
	@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
	public static class ClientForge {
		@SubscribeEvent
		public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
			// This clears the caches so UUIDs from one server session do not carry over into the
			// next.
			activeSiphoners.clear();
			activeSelfSiphoners.clear();
		}

		@SubscribeEvent
		public static void onClientTick(TickEvent.ClientTickEvent event) {
			// The tick event fires in two phases, and filtering to END sends at most one packet
			// per key per tick.
			if (event.phase != TickEvent.Phase.END)
				return;
			if (CHANNEL == null || SIPHON_KEY == null || SELF_SIPHON_KEY == null)
				return;

			Minecraft mc = Minecraft.m_91087_();
			// In this case no key state is read. Only a pending release is sent, so the server
			// does not keep a stale true.
			if (mc.f_91074_ == null || mc.f_91080_ != null) {
				// Wenn ein Screen offen ist, sicherheitshalber als "losgelassen" senden (falls vorher gedrueckt war)
				if (siphonWasHeld) {
					CHANNEL.sendToServer(new SiphonHeldPacket(false));
					siphonWasHeld = false;
				}
				if (selfSiphonWasHeld) {
					CHANNEL.sendToServer(new SelfSiphonHeldPacket(false));
					selfSiphonWasHeld = false;
				}
				return;
			}

			// Siphoner key
			boolean siphonHeld = SIPHON_KEY.m_90857_();
			// True is resent on every tick while the key is held, not only when it is first
			// pressed. A key held for 20 ticks sends 20 true packets and then one false.
			if (siphonHeld) {
				CHANNEL.sendToServer(new SiphonHeldPacket(true));
				siphonWasHeld = true;
			} else if (siphonWasHeld) {
				CHANNEL.sendToServer(new SiphonHeldPacket(false));
				siphonWasHeld = false;
			}

			// Self-Siphoner key (default: deaktiviert)
			boolean selfSiphonHeld = SELF_SIPHON_KEY.m_90857_();
			// This mirrors the siphon branch with its own flag, so the release packets of the two
			// keys are tracked separately.
			if (selfSiphonHeld) {
				CHANNEL.sendToServer(new SelfSiphonHeldPacket(true));
				selfSiphonWasHeld = true;
			} else if (selfSiphonWasHeld) {
				CHANNEL.sendToServer(new SelfSiphonHeldPacket(false));
				selfSiphonWasHeld = false;
			}
		}
	}

	// --- Server broadcast helper ---
	public static void broadcastSiphonState(UUID uuid, boolean held) {
		// If this is called before common setup, it silently does nothing. The packet goes to all
		// connected players, including the player whose UUID it carries.
		if (CHANNEL == null)
			return;
		CHANNEL.send(PacketDistributor.ALL.noArg(), new SiphonSyncPacket(uuid, held));
	}

	public static void broadcastSelfSiphonState(UUID uuid, boolean held) {
		if (CHANNEL == null)
			return;
		CHANNEL.send(PacketDistributor.ALL.noArg(), new SelfSiphonSyncPacket(uuid, held));
	}

	// --- Packets ---
	public static class SiphonHeldPacket {
		public final boolean held;

		public SiphonHeldPacket(boolean held) {
			this.held = held;
		}

		/**
		 * The wire format is one boolean, and decode must read exactly what encode writes.
		 */
		public static void encode(SiphonHeldPacket pkt, FriendlyByteBuf buf) {
			buf.writeBoolean(pkt.held);
		}

		public static SiphonHeldPacket decode(FriendlyByteBuf buf) {
			return new SiphonHeldPacket(buf.readBoolean());
		}

		public static void handle(SiphonHeldPacket pkt, Supplier<NetworkEvent.Context> ctx) {
			// The packet is marked handled at once. enqueueWork moves the state change onto the
			// main thread instead of running it on the network thread.
			ctx.get().setPacketHandled(true);
			ctx.get().enqueueWork(() -> {
				ServerPlayer sp = ctx.get().getSender();
				// Without a sending player there is nobody to update, so the packet is dropped.
				if (sp == null)
					return;
				SiphonerSystem.setSiphonHeld(sp, pkt.held);
			});
		}
	}

	public static class SiphonSyncPacket {
		public final UUID uuid;
		public final boolean held;

		public SiphonSyncPacket(UUID uuid, boolean held) {
			this.uuid = uuid;
			this.held = held;
		}

		public static void encode(SiphonSyncPacket pkt, FriendlyByteBuf buf) {
			// The UUID is written before the boolean, and decode reads them back in that same
			// order.
			buf.m_130077_(pkt.uuid);
			buf.writeBoolean(pkt.held);
		}

		public static SiphonSyncPacket decode(FriendlyByteBuf buf) {
			return new SiphonSyncPacket(buf.m_130259_(), buf.readBoolean());
		}

		public static void handle(SiphonSyncPacket pkt, Supplier<NetworkEvent.Context> ctx) {
			ctx.get().setPacketHandled(true);
			ctx.get().enqueueWork(() -> {
				// Set semantics make repeated packets harmless: adding a UUID that is already
				// present does nothing, and so does removing one that is absent.
				if (pkt.held)
					activeSiphoners.add(pkt.uuid);
				else
					activeSiphoners.remove(pkt.uuid);
			});
		}
	}

	public static class SelfSiphonHeldPacket {
		public final boolean held;

		public SelfSiphonHeldPacket(boolean held) {
			this.held = held;
		}

		public static void encode(SelfSiphonHeldPacket pkt, FriendlyByteBuf buf) {
			buf.writeBoolean(pkt.held);
		}

		public static SelfSiphonHeldPacket decode(FriendlyByteBuf buf) {
			return new SelfSiphonHeldPacket(buf.readBoolean());
		}

		public static void handle(SelfSiphonHeldPacket pkt, Supplier<NetworkEvent.Context> ctx) {
			ctx.get().setPacketHandled(true);
			ctx.get().enqueueWork(() -> {
				ServerPlayer sp = ctx.get().getSender();
				if (sp == null)
					return;
				// This uses the same threading and sender check as SiphonHeldPacket.handle, but
				// updates the self-siphon state instead.
				SiphonerSystem.setSelfSiphonHeld(sp, pkt.held);
			});
		}
	}

	public static class SelfSiphonSyncPacket {
		public final UUID uuid;
		public final boolean held;

		public SelfSiphonSyncPacket(UUID uuid, boolean held) {
			this.uuid = uuid;
			this.held = held;
		}

		public static void encode(SelfSiphonSyncPacket pkt, FriendlyByteBuf buf) {
			buf.m_130077_(pkt.uuid);
			buf.writeBoolean(pkt.held);
		}

		public static SelfSiphonSyncPacket decode(FriendlyByteBuf buf) {
			return new SelfSiphonSyncPacket(buf.m_130259_(), buf.readBoolean());
		}

		public static void handle(SelfSiphonSyncPacket pkt, Supplier<NetworkEvent.Context> ctx) {
			ctx.get().setPacketHandled(true);
			// Like SiphonSyncPacket, this runs on the main thread and keeps activeSelfSiphoners as
			// one entry per player whose last broadcast was held.
			ctx.get().enqueueWork(() -> {
				if (pkt.held)
					activeSelfSiphoners.add(pkt.uuid);
				else
					activeSelfSiphoners.remove(pkt.uuid);
			});
		}
	}
}
