/*
 * Casts two spells for players who pass the Tribrid checks and tells the client whether it
 * qualifies. A client's CastPacket is checked on the server's work queue, then cast() re-checks
 * the player, enforces a per-player, per-spell cooldown in level game time, and runs the scream or
 * gives the sword. FlagPacket carries the boolean back to the client; it is sent at login and on
 * each RequestFlagPacket, and all three messages share the FLAGS channel.
 */
package net.mcreator.vampire;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.mcreator.vampire.init.VampireModItems;
import net.mcreator.vampire.init.VampireModParticleTypes;
import net.mcreator.vampire.procedures.HereticSystem;
import net.mcreator.vampire.procedures.NaturesRejectSystem;
import net.mcreator.vampire.procedures.TribridLimit;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

// The Tribrid's spells on the spell wheel, and the tribrid flag that shows their tab. Only the
// holder of the Tribrid title (see TribridLimit) may cast them; qualifying for it earns the
// vampire:tribrid advancement.
@Mod.EventBusSubscriber(modid = "vampire")
public class TribridSpellSystem {

	/**
	 * Spell keys as sent in CastPacket; displayName, description and cooldownTicks treat any key
	 * other than SCREAM as the Blood Sword, so callers check isTribridKey first.
	 */
	private static final String SCREAM = "tribrid_scream", BLOOD_SWORD = "tribrid_blood_sword";
	/**
	 * Maps player UUID to spell key to the level game time at which that spell may be cast again;
	 * it is held only in memory, so a restart clears every cooldown.
	 */
	private static final Map<UUID, Map<String, Long>> COOLDOWNS = new HashMap<>();

	public static boolean isTribridKey(String key) {
		return SCREAM.equals(key) || BLOOD_SWORD.equals(key);
	}

	public static String displayName(String key) {
		return SCREAM.equals(key) ? "Tribrid Scream" : "Blood Sword";
	}

	public static String description(String key) {
		return SCREAM.equals(key) ? "A scream of all three natures: hurts, slows and throws back everything within 8 blocks."
				: "Forms the Blood Sword in your hand.";
	}

	/**
	 * In ticks: at 20 per second, 400 is 20 seconds and 600 is 30.
	 */
	public static int cooldownTicks(String key) {
		return SCREAM.equals(key) ? 400 : 600;
	}

	// The holder of the title with every tribrid advancement; a player who qualifies but is refused is told why.
	private static boolean isTribrid(ServerPlayer p) {
		// sendFlag also calls this, so logging in or asking for the flag can grant vampire:tribrid
		// or send the refusal, not only casting.
		if (!TribridLimit.canBeTribrid(p)) {
			if (HereticSystem.hasTribridAdvancements(p))
				TribridLimit.notifyDenied(p);
			return false;
		}
		if (!NaturesRejectSystem.hasAdv(p, "vampire:tribrid"))
			NaturesRejectSystem.grantAdv(p, "vampire:tribrid");
		return true;
	}

	private static void cast(ServerPlayer p, String key) {
		if (!isTribrid(p)) {
			p.m_5661_(Component.m_237113_("\u00A7cOnly the Tribrid can use this."), true);
			return;
		}
		ServerLevel lv = p.m_284548_();
		long now = lv.m_46467_();
		Map<String, Long> cds = COOLDOWNS.computeIfAbsent(p.m_20148_(), k -> new HashMap<>());
		// A spell never cast has no entry and reads as 0, so it is ready. Example: a scream cast
		// at game time 1000 stores 1400; at 1390 the wait shown is ceil(10 / 20.0) = 1 s.
		long until = cds.getOrDefault(key, 0L);
		if (now < until) {
			p.m_5661_(Component.m_237113_("\u00A77Recharging... \u00A7e" + (int) Math.ceil((until - now) / 20.0) + "s"), true);
			return;
		}
		if (SCREAM.equals(key)) {
			// The player's box is grown by 8 on every side, so targets near its corners can be
			// farther than 8 blocks away; the caster is skipped.
			for (LivingEntity e : lv.m_45976_(LivingEntity.class, p.m_20191_().m_82400_(8))) {
				if (e == p)
					continue;
				e.m_6469_(p.m_269291_().m_269104_(p, p), 6);
				e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 2));
				e.m_147240_(1.5, p.m_20185_() - e.m_20185_(), p.m_20189_() - e.m_20189_());
			}
			lv.m_8767_(VampireModParticleTypes.TRIBRID_SCREAM_PARTICLE.get(), p.m_20185_(), p.m_20186_() + 1.5, p.m_20189_(), 60, 2, 1, 2, 0.1);
			lv.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_12554_, SoundSource.PLAYERS, 1.5f, 1.2f);
		} else {
			ItemStack sword = new ItemStack(VampireModItems.BLOOD_SWORD.get());
			// An empty main hand takes the sword; otherwise it goes into the inventory, and if
			// that fails the cast ends before the cooldown is set, so nothing is spent.
			if (p.m_21205_().m_41619_())
				p.m_21008_(InteractionHand.MAIN_HAND, sword);
			else if (!p.m_36356_(sword)) {
				p.m_5661_(Component.m_237113_("\u00A7cNo room for the Blood Sword."), true);
				return;
			}
			lv.m_8767_(VampireModParticleTypes.TRIBRID_SCREAM_PARTICLE.get(), p.m_20185_(), p.m_20186_() + 1, p.m_20189_(), 20, 0.3, 0.5, 0.3, 0.02);
		}
		// Reached only after an effect ran; the scream starts its cooldown even when nothing was
		// in range.
		cds.put(key, now + cooldownTicks(key));
	}

	public static class ClientTribridFlag {
		public static volatile boolean isTribrid = false;
	}

	public static final SimpleChannel FLAGS = NetworkRegistry.newSimpleChannel(new ResourceLocation("vampire", "tribrid"), () -> "1", "1"::equals, "1"::equals);

	static {
		// Indices 0 to 2 per message class; sending a class not registered here throws, and
		// running this in the static initialiser registers all three before any send from this
		// class.
		FLAGS.registerMessage(0, FlagPacket.class, FlagPacket::encode, FlagPacket::decode, FlagPacket::handle);
		FLAGS.registerMessage(1, RequestFlagPacket.class, RequestFlagPacket::encode, RequestFlagPacket::decode, RequestFlagPacket::handle);
		FLAGS.registerMessage(2, CastPacket.class, CastPacket::encode, CastPacket::decode, CastPacket::handle);
	}

	@SubscribeEvent
	public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer p)
			sendFlag(p);
	}

	private static void sendFlag(ServerPlayer p) {
		// The flag is computed when sent, so a later change in the checks reaches the client only
		// at its next login or RequestFlagPacket.
		FLAGS.send(PacketDistributor.PLAYER.with(() -> p), new FlagPacket(isTribrid(p)));
	}

	//  Client → server: send me my tribrid flag.
	public static class RequestFlagPacket {
		static void encode(RequestFlagPacket p, FriendlyByteBuf b) {}

		static RequestFlagPacket decode(FriendlyByteBuf b) {
			return new RequestFlagPacket();
		}

		static void handle(RequestFlagPacket p, Supplier<NetworkEvent.Context> ctx) {
			ServerPlayer sender = ctx.get().getSender();
			ctx.get().enqueueWork(() -> {
				if (sender != null)
					sendFlag(sender);
			});
			ctx.get().setPacketHandled(true);
		}
	}

	//  Client → server: a tribrid spell cast from the wheel.
	public static class CastPacket {
		final String key;

		public CastPacket(String key) {
			this.key = key;
		}

		static void encode(CastPacket p, FriendlyByteBuf b) {
			b.m_130072_(p.key, 64);
		}

		static CastPacket decode(FriendlyByteBuf b) {
			return new CastPacket(b.m_130136_(64));
		}

		static void handle(CastPacket p, Supplier<NetworkEvent.Context> ctx) {
			ServerPlayer sender = ctx.get().getSender();
			ctx.get().enqueueWork(() -> {
				// The key check keeps any other string from reaching cast(), whose else branch
				// would otherwise hand out the sword.
				if (sender != null && isTribridKey(p.key))
					cast(sender, p.key);
			});
			ctx.get().setPacketHandled(true);
		}
	}

	//  Server → client: whether the player is the Tribrid.
	static class FlagPacket {
		final boolean tribrid;

		FlagPacket(boolean tribrid) {
			this.tribrid = tribrid;
		}

		static void encode(FlagPacket p, FriendlyByteBuf b) {
			b.writeBoolean(p.tribrid);
		}

		static FlagPacket decode(FriendlyByteBuf b) {
			return new FlagPacket(b.readBoolean());
		}

		static void handle(FlagPacket p, Supplier<NetworkEvent.Context> ctx) {
			ctx.get().enqueueWork(() -> ClientTribridFlag.isTribrid = p.tribrid);
			ctx.get().setPacketHandled(true);
		}
	}
}
