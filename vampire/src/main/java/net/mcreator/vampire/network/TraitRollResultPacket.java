package net.mcreator.vampire.network;

import java.util.function.Supplier;

import net.mcreator.vampire.procedures.NaturesRejectSystem;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Client -> server. Tells the server the player is ready for the birth trait
 * roll, so the roll is resolved now and the roll sound is finished.
 */
@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD)
public class TraitRollResultPacket {

	private static final String PROTOCOL = "1";
	/**
	 * This stays null until common setup runs, and sendToServer drops the message silently before
	 * then.
	 */
	private static SimpleChannel CHANNEL = null;
	// the looping roll sound is stopped once the roll resolves; one of the two
	// finishers plays after it.
	private static final ResourceLocation SND_LOOP = new ResourceLocation("vampire", "race_roll_sound");
	private static final ResourceLocation SND_RARE = new ResourceLocation("vampire", "rare_race_roll");
	private static final ResourceLocation SND_COMMON = new ResourceLocation("vampire", "common_race_roll");

	@SubscribeEvent
	public static void onCommonSetup(FMLCommonSetupEvent event) {
		// Both sides must report the same protocol string, and a peer with any other version is
		// refused.
		CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("vampire", "trait_roll_result"),
				() -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);
		CHANNEL.registerMessage(0, TraitRollResultPacket.class, TraitRollResultPacket::encode,
				TraitRollResultPacket::decode, TraitRollResultPacket::handle);
	}

	public TraitRollResultPacket() {
	}

	/**
	 * The message carries no fields, so encode writes nothing and decode reads nothing.
	 */
	private static TraitRollResultPacket decode(FriendlyByteBuf buffer) {
		return new TraitRollResultPacket();
	}

	private static void encode(TraitRollResultPacket msg, FriendlyByteBuf buffer) {
	}

	private static void handle(TraitRollResultPacket msg, Supplier<NetworkEvent.Context> ctx) {
		// The packet is marked handled at once, and the work runs later on the main server thread.
		ctx.get().setPacketHandled(true);
		ctx.get().enqueueWork(() -> {
			ServerPlayer player = ctx.get().getSender();
			if (player == null) return;
			// Only act on a player who is actually awaiting the roll result.
			if (!player.getPersistentData().m_128471_("vampire:birthTraitPending")) return;
			// This must run before finishRollSound, because isRareRoll reads the advancements as
			// they stand after the roll resolves.
			NaturesRejectSystem.performRoll(player, false);
			finishRollSound(player);
		});
	}

	// true if the player holds one of the rare trait advancements.
	private static boolean isRareRoll(ServerPlayer player) {
		// A psychic roll counts as rare here, as do the other two.
		return NaturesRejectSystem.hasAdv(player, "vampire:natures_reject")
				|| NaturesRejectSystem.hasAdv(player, "vampire:traveler")
				|| NaturesRejectSystem.hasAdv(player, "vampire:psychic");
	}

	private static void finishRollSound(ServerPlayer player) {
		// Stops the loop on the music channel; the finisher plays there too, at volume and pitch
		// 1.0.
		player.f_8906_.m_9829_(new ClientboundStopSoundPacket(SND_LOOP, SoundSource.MUSIC));
		SoundEvent finisher = ForgeRegistries.SOUND_EVENTS
				.getValue(isRareRoll(player) ? SND_RARE : SND_COMMON);
		// If the finisher is not registered, no finisher plays, but the loop is still stopped.
		if (finisher != null)
			player.m_6330_(finisher, SoundSource.MUSIC, 1.0f, 1.0f);
	}

	public static void sendToServer() {
		if (CHANNEL == null) return;
		CHANNEL.sendToServer(new TraitRollResultPacket());
	}
}
