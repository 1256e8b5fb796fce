package net.mcreator.vampire.procedures;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.mcreator.vampire.client.TraitRollScreen;
import net.minecraft.advancements.Advancement;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

// The birth trait roll. A player who has never rolled gets the Book of Fates (TraitRollScreen) on
// login; when its roll ends the client sends TraitRollResultPacket and the server rolls here.
// Every trait is an advancement, granted by code.
@Mod.EventBusSubscriber(modid = "vampire")
public class NaturesRejectSystem {

	private static final String NBT_PENDING = "vampire:birthTraitPending";
	private static final String NBT_ROLLED = "vampire:birthTraitRolled";
	private static final String[] TRAITS = {"natures_reject", "doppleganger", "lycanthropy", "twin", "siphoner", "bloodline_knowledge", "traveler", "psychic"};
	private static final String[] NAMES = {"Nature's Reject", "Doppleganger", "Lycanthropy", "Twin", "Siphoner", "Bloodline Knowledge", "Traveler", "Psychic"};

	private static final String PROTOCOL = "1";
	private static SimpleChannel CHANNEL;

	@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD)
	public static class NetSetup {
		@SubscribeEvent
		public static void onCommonSetup(FMLCommonSetupEvent event) {
			CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("vampire", "trait_roll"), () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);
			CHANNEL.registerMessage(0, OpenRollPacket.class, (m, buf) -> {}, buf -> new OpenRollPacket(), OpenRollPacket::handle);
		}
	}

	@SubscribeEvent
	public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer p) || p.getPersistentData().m_128471_(NBT_ROLLED))
			return;
		// Also reopens the book for a player who left before the roll resolved.
		p.getPersistentData().m_128379_(NBT_PENDING, true);
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new OpenRollPacket());
	}

	@SubscribeEvent
	public static void onClone(PlayerEvent.Clone event) {
		CompoundTag old = event.getOriginal().getPersistentData();
		if (old.m_128471_(NBT_ROLLED))
			event.getEntity().getPersistentData().m_128379_(NBT_ROLLED, true);
	}

	// Rolls one primary trait (or none), one secondary, the Traveler's curse (only on a Siphoner or
	// Bloodline witch) and the psychic gift, grants them and tells the player. A reroll first takes
	// back every birth trait.
	public static void performRoll(ServerPlayer player, boolean reroll) {
		CompoundTag d = player.getPersistentData();
		d.m_128473_(NBT_PENDING);
		d.m_128379_(NBT_ROLLED, true);
		if (reroll)
			for (String t : TRAITS)
				revokeAdv(player, "vampire:" + t);
		RandomSource r = player.m_217043_();
		List<Integer> got = new ArrayList<>();
		float primary = r.m_188501_();
		// 2% Nature's Reject, 8% Doppleganger, 10% Lycanthropy, 8% Twin; most get nothing.
		if (primary < 0.28f)
			got.add(primary < 0.02f ? 0 : primary < 0.10f ? 1 : primary < 0.20f ? 2 : 3);
		float secondary = r.m_188501_();
		// 5% Siphoner, 15% Bloodline Knowledge.
		if (secondary < 0.20f) {
			got.add(secondary < 0.05f ? 4 : 5);
			if (r.m_188501_() < 0.10f)
				got.add(6);
		}
		if (r.m_188501_() < 0.01f)
			got.add(7);
		player.m_213846_(Component.m_237113_("\u00a76\u2726 The Book of Fates \u2726"));
		if (got.isEmpty())
			player.m_213846_(Component.m_237113_("\u00a77You were born with nothing. It is a mercy."));
		for (int i : got) {
			grantAdv(player, "vampire:" + TRAITS[i]);
			player.m_213846_(Component.m_237113_("\u00a77Your birth trait: \u00a7f" + NAMES[i]));
		}
	}

	private static Advancement find(ServerPlayer player, String id) {
		MinecraftServer server = player.m_20194_();
		// Without a server or with an unknown id there is nothing to read or change.
		return server == null ? null : server.m_129889_().m_136041_(new ResourceLocation(id));
	}

	public static boolean hasAdv(ServerPlayer player, String id) {
		Advancement adv = find(player, id);
		return adv != null && player.m_8960_().m_135996_(adv).m_8193_();
	}

	public static void grantAdv(ServerPlayer player, String id) {
		Advancement adv = find(player, id);
		if (adv != null)
			for (String c : player.m_8960_().m_135996_(adv).m_8219_())
				player.m_8960_().m_135988_(adv, c);
	}

	public static void revokeAdv(ServerPlayer player, String id) {
		Advancement adv = find(player, id);
		if (adv != null)
			for (String c : player.m_8960_().m_135996_(adv).m_8220_())
				player.m_8960_().m_135998_(adv, c);
	}

	// Server -> client: open the Book of Fates.
	public static class OpenRollPacket {
		static void handle(OpenRollPacket m, Supplier<NetworkEvent.Context> ctx) {
			ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> Minecraft.m_91087_().m_91152_(new TraitRollScreen())));
			ctx.get().setPacketHandled(true);
		}
	}
}
