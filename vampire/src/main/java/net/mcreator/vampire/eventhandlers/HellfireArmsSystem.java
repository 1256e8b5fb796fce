/*
 * Gives players a toggleable hellfire state that boosts and ignites their direct melee hits and
 * draws particles on their arms, and mirrors that state to clients. The server keeps the UUIDs of
 * active players in one in-memory set, and every change passes through set, which sends a
 * FirePacket to the player and everyone tracking them. onPlayerTick runs the ongoing effects and
 * switches the state off once the player dies or stops being a ruler; death, logout and server
 * start or stop also clear it. Clients store the UUIDs from these packets in
 * ClientHellfire.burning, and onStartTracking sends the state to players who start watching an
 * active player later.
 */
package net.mcreator.vampire.eventhandlers;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

@Mod.EventBusSubscriber(modid = "vampire")
public class HellfireArmsSystem {

	/**
	 * Added to the hit's damage, with the _FOCUSED value used instead when PsychicAbilitySystem
	 * reports the attacker focused, so a 6-damage hit becomes 9, or 11 when focused.
	 */
	private static final float BONUS_DAMAGE = 3.0F;

	private static final float BONUS_DAMAGE_FOCUSED = 5.0F;

	/**
	 * Passed to m_20254_ on the target, with 12 used in place of 8 when the attacker is focused.
	 */
	private static final int BURN_SECONDS = 8;

	private static final int BURN_SECONDS_FOCUSED = 12;

	private static final boolean FIRE_PROOF = true;

	/**
	 * Persistent-data key on a servant holding its owner's UUID as a string; onHurt compares it
	 * with the attacker's UUID.
	 */
	private static final String NBT_OWNER = "vampire:servant_owner";

	/**
	 * Server-only and never saved, so hellfire does not survive a restart; add and remove only
	 * through set, otherwise clients holding ClientHellfire.burning drift out of sync.
	 */
	private static final Set<UUID> active = new HashSet<>();

	public static boolean isActive(ServerPlayer player) {
		return active.contains(player.m_20148_());
	}

	/**
	 * Switches an active player off and an inactive one on, with matching text, sounds and
	 * particles for each direction; both branches return true, and focused plays no part in the
	 * result.
	 */
	public static boolean toggle(ServerPlayer player, boolean focused) {
		if (active.contains(player.m_20148_())) {
			set(player, false);
			player.m_5661_(Component.m_237113_("\u00a76\u00a7lHELLFIRE \u00a77\u2014 the flames die down and sink back into Hell."), true);
			if (player.m_9236_() instanceof ServerLevel level) {
				level.m_5594_(null, player.m_20183_(), SoundEvents.f_11937_, SoundSource.PLAYERS, 0.8F, 0.7F);
				level.m_8767_(ParticleTypes.f_123755_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 10, 0.4, 0.4, 0.4, 0.02);
			}
			return true;
		}
		set(player, true);
		player.m_5661_(Component.m_237113_("\u00a76\u00a7lHELLFIRE \u00a7e\u2014 you conjure hell fire onto your arms."), true);
		player.m_213846_(Component.m_237113_("\u00a7eHell fire pours up through your hands and wraps your arms in blinding gold. \u00a78(cast again to put it out)"));
		if (player.m_9236_() instanceof ServerLevel level) {
			level.m_5594_(null, player.m_20183_(), SoundEvents.f_11705_, SoundSource.PLAYERS, 1.0F, 0.6F);
			level.m_5594_(null, player.m_20183_(), SoundEvents.f_11874_, SoundSource.PLAYERS, 1.0F, 0.5F);
			level.m_8767_(ParticleTypes.f_123744_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 40, 0.5, 0.6, 0.5, 0.08);
			level.m_8767_(ParticleTypes.f_175834_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 25, 0.4, 0.6, 0.4, 0.05);
		}
		return true;
	}

	/**
	 * Changes the set first and then sends the packet to TRACKING_ENTITY_AND_SELF, so the caster's
	 * own client also hears about the change along with everyone watching them.
	 */
	private static void set(ServerPlayer player, boolean on) {
		if (on) {
			active.add(player.m_20148_());
		} else {
			active.remove(player.m_20148_());
		}
		CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), new FirePacket(player.m_20148_(), on));
	}

	/**
	 * Adds bonus damage and fire to hits from an active player; the hit has to come from a real
	 * ServerPlayer that is not a FakePlayer and is both the source's m_7639_ and m_7640_ entity.
	 */
	@SubscribeEvent
	public static void onHurt(LivingHurtEvent event) {
		// Cheap exit for the common case where nobody has hellfire on, taken before any casting or
		// lookups.
		if (active.isEmpty())
			return;
		if (!(event.getSource().m_7639_() instanceof ServerPlayer player) || player instanceof FakePlayer)
			return;
		if (!active.contains(player.m_20148_()))
			return;
		// only direct melee hits from the player count
		if (event.getSource().m_7640_() != player)
			return;
		LivingEntity target = event.getEntity();
		// A player hurting themselves is left unchanged.
		if (target == player)
			return;
		// never burn the player's own servants
		if (target.getPersistentData().m_128461_(NBT_OWNER).equals(player.m_20148_().toString()))
			return;
		// Focus is read once, so the damage bonus and the burn length always use the same tier.
		boolean focused = PsychicAbilitySystem.isFocused(player);
		event.setAmount(event.getAmount() + (focused ? BONUS_DAMAGE_FOCUSED : BONUS_DAMAGE));
		target.m_20254_(focused ? BURN_SECONDS_FOCUSED : BURN_SECONDS);
		if (target.m_9236_() instanceof ServerLevel level) {
			level.m_8767_(ParticleTypes.f_123744_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), 12, 0.3, 0.4, 0.3, 0.06);
			level.m_8767_(ParticleTypes.f_123756_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), 2, 0.2, 0.2, 0.2, 0.0);
		}
	}

	/**
	 * Runs at the END phase on the server side only, and only for players in active.
	 */
	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		if (event.phase == TickEvent.Phase.END && event.side == LogicalSide.SERVER && !active.isEmpty()) {
			if (!(event.player instanceof ServerPlayer player) || !active.contains(player.m_20148_()))
				return;
			// Turns the state off, with a packet, once the player is no longer m_6084_ or stops
			// being a ruler; the cosmetic steps below never run for such a player.
			if (!player.m_6084_() || !RulerOfHellPassiveSystem.isRuler(player)) {
				set(player, false);
				return;
			}
			if (!(player.m_9236_() instanceof ServerLevel level))
				return;
			int tick = player.f_19797_;
			// Every 20 ticks it applies an effect lasting 60 ticks, which renews it well before it
			// expires; the m_6060_ check shares this 20-tick cadence.
			if (tick % 20 == 0) {
				player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 60, 0, true, false, false));
				if (player.m_6060_()) {
					player.m_20095_();
				}
			}
			// Runs every other tick; the tick%6 and tick%30 steps inside are also even, so they
			// fire every 6 and every 30 ticks.
			if (tick % 2 == 0 && !player.m_20145_() && !player.m_5833_()) {
				// forward and right vectors from the body rotation, to place particles on each arm
				double yaw = Math.toRadians(player.f_20883_);
				double fx = -Math.sin(yaw), fz = Math.cos(yaw);
				double rx = -Math.cos(yaw), rz = -Math.sin(yaw);
				double y = player.m_20186_() + (player.m_6047_() ? 0.8 : 1.05);
				// side takes the values -1 and +1, one per arm; at yaw 0 the right vector is (-1,
				// 0), so a player at x=10, z=20 gets points (10.4, 20.2) and (9.6, 20.2).
				for (int side = -1; side <= 1; side += 2) {
					double x = player.m_20185_() + rx * 0.4 * side + fx * 0.2;
					double z = player.m_20189_() + rz * 0.4 * side + fz * 0.2;
					level.m_8767_(ParticleTypes.f_123744_, x, y, z, 1, 0.08, 0.25, 0.08, 0.01);
					if (tick % 6 == 0) {
						level.m_8767_(ParticleTypes.f_175834_, x, y + 0.2, z, 1, 0.1, 0.2, 0.1, 0.02);
					}
					if (tick % 30 == 0) {
						level.m_8767_(ParticleTypes.f_123756_, x, y + 0.3, z, 1, 0.1, 0.1, 0.1, 0.0);
					}
				}
			}
			// Sound plays once every 40 ticks while active.
			if (tick % 40 == 0) {
				level.m_5594_(null, player.m_20183_(), SoundEvents.f_11936_, SoundSource.PLAYERS, 0.6F, 0.9F);
			}
		}
	}

	/**
	 * Clears the state through set on death, so clients also see it switched off.
	 */
	@SubscribeEvent
	public static void onDeath(LivingDeathEvent event) {
		if (event.getEntity() instanceof ServerPlayer player && active.contains(player.m_20148_())) {
			set(player, false);
		}
	}

	@SubscribeEvent
	public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		if (event.getEntity() instanceof ServerPlayer player && active.contains(player.m_20148_())) {
			set(player, false);
		}
	}

	/**
	 * Sends only an "on" packet, and only to the new watcher, so a client that begins tracking an
	 * already active player still learns its state; nothing is sent when the target is inactive.
	 */
	@SubscribeEvent
	public static void onStartTracking(PlayerEvent.StartTracking event) {
		Entity target = event.getTarget();
		if (active.isEmpty() || !(event.getEntity() instanceof ServerPlayer watcher))
			return;
		if (active.contains(target.m_20148_())) {
			CHANNEL.send(PacketDistributor.PLAYER.with(() -> watcher), new FirePacket(target.m_20148_(), true));
		}
	}

	/**
	 * Emptying the set on both start and stop keeps UUIDs from an earlier server run in the same
	 * JVM out of the new one.
	 */
	@SubscribeEvent
	public static void onServerStarting(ServerStartingEvent event) {
		active.clear();
	}

	@SubscribeEvent
	public static void onServerStopped(ServerStoppedEvent event) {
		active.clear();
	}

	/**
	 * Client-side mirror that FirePacket.handle fills; it is a concurrent set so other threads may
	 * read it while updates arrive.
	 */
	public static class ClientHellfire {

		public static final Set<UUID> burning = ConcurrentHashMap.newKeySet();

		public static boolean isBurning(UUID id) {
			return burning.contains(id);
		}

		public static void clear() {
			burning.clear();
		}
	}

	private static final String NET_VERSION = "1";

	/**
	 * The version supplier and both predicates compare against NET_VERSION, so each side accepts
	 * only a peer reporting the same string.
	 */
	public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("vampire", "hellfire_arms"), () -> NET_VERSION, v -> NET_VERSION.equals(v), v -> NET_VERSION.equals(v));
	static {
		CHANNEL.registerMessage(0, FirePacket.class, FirePacket::encode, FirePacket::decode, FirePacket::handle);
	}

	/**
	 * Carries one player's UUID and the new on/off state.
	 */
	public static class FirePacket {
		final UUID id;
		final boolean on;

		public FirePacket(UUID id, boolean on) {
			this.id = id;
			this.on = on;
		}

		/**
		 * decode has to read the UUID and then the boolean, in the same order encode writes them.
		 */
		static void encode(FirePacket p, FriendlyByteBuf b) {
			b.m_130077_(p.id);
			b.writeBoolean(p.on);
		}

		static FirePacket decode(FriendlyByteBuf b) {
			return new FirePacket(b.m_130259_(), b.readBoolean());
		}

		/**
		 * Defers the set change to the work queue through enqueueWork, and marks the packet
		 * handled right away.
		 */
		static void handle(FirePacket p, Supplier<NetworkEvent.Context> ctx) {
			ctx.get().enqueueWork(() -> {
				if (p.on) {
					ClientHellfire.burning.add(p.id);
				} else {
					ClientHellfire.burning.remove(p.id);
				}
			});
			ctx.get().setPacketHandled(true);
		}
	}
}
