/*
 * On login, and again after any advancement is earned, the server sends each player one boolean:
 * whether NaturesRejectSystem.hasAdv reports vampire:traveler for them. The client handler stores
 * it in ClientTravelerFlag.isTraveler for client code to read. The channel carries a single
 * message type, and the flag is recomputed each time rather than sent only for the traveler
 * advancement.
 */
package net.mcreator.vampire.eventhandlers;

import java.util.function.Supplier;

import net.mcreator.vampire.procedures.NaturesRejectSystem;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.AdvancementEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

// Whether a player is a traveler (the vampire:traveler advancement), sent to their client on login and
// whenever an advancement is earned, so the spell wheel shows the TRAVELER page.
@Mod.EventBusSubscriber(modid = "vampire")
public class TravelerPossessionSystem {
	public static class ClientTravelerFlag {
		/**
		 * volatile, so any reading thread sees the newest value. It is false until the first
		 * packet arrives and is not reset by this class.
		 */
		public static volatile boolean isTraveler = false;
	}

	/**
	 * Both sides must report protocol version "1"; a side with any other version is not accepted.
	 */
	static final SimpleChannel FLAGS = NetworkRegistry.newSimpleChannel(new ResourceLocation("vampire", "traveler"), () -> "1", "1"::equals, "1"::equals);

	static {
		FLAGS.registerMessage(0, FlagPacket.class, FlagPacket::encode, FlagPacket::decode, FlagPacket::handle);
	}

	@SubscribeEvent
	public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer p)
			sendFlag(p);
	}

	@SubscribeEvent
	public static void onAdvancement(AdvancementEvent.AdvancementEarnEvent event) {
		// Fires for every advancement, so the flag is recomputed each time.
		if (event.getEntity() instanceof ServerPlayer p)
			sendFlag(p);
	}

	private static void sendFlag(ServerPlayer p) {
		FLAGS.send(PacketDistributor.PLAYER.with(() -> p), new FlagPacket(NaturesRejectSystem.hasAdv(p, "vampire:traveler")));
	}

	static class FlagPacket {
		final boolean traveler;

		FlagPacket(boolean traveler) {
			this.traveler = traveler;
		}

		static void encode(FlagPacket p, FriendlyByteBuf b) {
			b.writeBoolean(p.traveler);
		}

		static FlagPacket decode(FriendlyByteBuf b) {
			return new FlagPacket(b.readBoolean());
		}

		static void handle(FlagPacket p, Supplier<NetworkEvent.Context> ctx) {
			// The write is queued onto the main thread; only the handled mark is set directly in
			// the handler.
			ctx.get().enqueueWork(() -> ClientTravelerFlag.isTraveler = p.traveler);
			ctx.get().setPacketHandled(true);
		}
	}
}
