/*
 * Tracks a psychic energy pool per player, stored as a double in persistent data, and spends,
 * regenerates and temporarily raises its cap. Ability costs come from a fixed table; spend records
 * the tick of spending, which holds off regeneration for 40 ticks. startSurge raises the cap to a
 * random value for a limited time, and onPlayerTick ends expired surges, adds regeneration every 5
 * ticks and syncs. All values reach the owning client through EnergyPacket, and a fingerprint per
 * player skips sends the client would not notice unless a send is forced. Surges, spend times and
 * fingerprints exist only in memory and are cleared on logout and on server start and stop.
 */
package net.mcreator.vampire.eventhandlers;

import com.mojang.brigadier.arguments.DoubleArgumentType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod.EventBusSubscriber(modid = "vampire")
public class PsychicEnergySystem {

	private static final Logger LOGGER = LogManager.getLogger();

	public static final double MAX_ENERGY = 100.0;

	/**
	 * Bounds of the random surge cap, both inclusive.
	 */
	private static final int SURGE_MIN_MAX = 170;

	private static final int SURGE_MAX_MAX = 250;

	/**
	 * A surge ending more than 1200 ticks in the future is treated as invalid and gives no raised
	 * cap.
	 */
	private static final int SURGE_SANITY_TICKS = 1200;

	/**
	 * With STEP 5 this gives 0.5 energy per regen step, or 0.75 when focused.
	 */
	private static final double REGEN_PER_TICK = 0.1;

	private static final double FOCUS_REGEN_MULT = 1.5;

	private static final int REGEN_DELAY_TICKS = 40;

	/**
	 * Ability key to energy cost; unknown keys cost 0 through cost(), which makes spend do
	 * nothing.
	 */
	private static final Map<String, Integer> COSTS = new HashMap<>();
	static {
		COSTS.put("psy_mind_read", 10);
		COSTS.put("psy_mind_sense", 15);
		COSTS.put("psy_focus", 20);
		COSTS.put("psy_quell", 25);
		COSTS.put("psy_siren_call", 30);
		COSTS.put("psy_dominate", 35);
		COSTS.put("psy_mind_blast", 45);
	}

	private static final String NBT_KEY = "vampire:psychic_energy";

	/**
	 * onPlayerTick does all its work only on ticks divisible by this.
	 */
	private static final int STEP = 5;

	/**
	 * Server tick of each player's latest spend, used for the regen delay.
	 */
	private static final Map<UUID, Long> lastSpend = new HashMap<>();

	/**
	 * Fingerprint of the latest EnergyPacket sent to each player.
	 */
	private static final Map<UUID, Integer> lastSent = new HashMap<>();

	/**
	 * Active surge for each player; once expired it remains stored until onPlayerTick or logout
	 * removes it.
	 */
	private static final Map<UUID, Surge> surges = new HashMap<>();

	public static int cost(String abilityKey) {
		return COSTS.getOrDefault(abilityKey, 0);
	}

	/**
	 * Returns the surge cap only while a surge exists, a server is present, and the surge has
	 * neither ended nor lies more than SURGE_SANITY_TICKS ahead; in every other case it returns
	 * 100.
	 */
	public static double maxFor(ServerPlayer player) {
		Surge s = surges.get(player.m_20148_());
		if (s == null)
			return MAX_ENERGY;
		MinecraftServer server = player.m_20194_();
		if (server == null)
			return MAX_ENERGY;
		long now = server.m_129921_();
		// an expired surge, or one ending implausibly far ahead, no longer raises the cap
		if (now >= s.end || s.end - now > SURGE_SANITY_TICKS)
			return MAX_ENERGY;
		return s.cap;
	}

	public static boolean isSurging(ServerPlayer player) {
		return maxFor(player) > MAX_ENERGY;
	}

	/**
	 * A player with no stored value reads as full, for example 100, or a surge's cap. A stored
	 * value is clamped to 0..max, so 180 reads as 100 once the surge has ended.
	 */
	public static double get(ServerPlayer player) {
		double max = maxFor(player);
		CompoundTag nbt = player.getPersistentData();
		if (!nbt.m_128441_(NBT_KEY))
			return max;
		return Math.max(0.0, Math.min(max, nbt.m_128459_(NBT_KEY)));
	}

	/**
	 * The 1e-6 slack lets a stored value like 9.9999999 still afford a cost of 10.
	 */
	public static boolean canAfford(ServerPlayer player, String abilityKey) {
		return get(player) + 1.0E-6 >= cost(abilityKey);
	}

	/**
	 * Costs of 0 or less return early, so no spend time is recorded and regen is not delayed.
	 * Otherwise the value is lowered, the spend tick is recorded, and a sync is forced.
	 */
	public static void spend(ServerPlayer player, String abilityKey) {
		int c = cost(abilityKey);
		if (c <= 0)
			return;
		store(player, get(player) - c);
		MinecraftServer server = player.m_20194_();
		if (server != null)
			lastSpend.put(player.m_20148_(), (long) server.m_129921_());
		sync(player, true, true);
	}

	/**
	 * Returns 100 with no surge started when there is no server; otherwise it returns the new cap.
	 */
	public static int startSurge(ServerPlayer player, int durationTicks) {
		MinecraftServer server = player.m_20194_();
		if (server == null)
			return 100;
		// The bound is 250 - 170 + 1 = 81, so an offset of 0..80 gives a cap from 170 to 250.
		int cap = SURGE_MIN_MAX + player.m_217043_().m_188503_(SURGE_MAX_MAX - SURGE_MIN_MAX + 1);
		surges.put(player.m_20148_(), new Surge(server.m_129921_() + durationTicks, cap));
		// The surge is stored first so that store clamps to the new cap; energy fills to the cap,
		// and dropping the spend time lets regen start at once.
		store(player, cap);
		lastSpend.remove(player.m_20148_());
		sync(player, true, true);
		return cap;
	}

	/**
	 * Clamps against maxFor at the time of the call, so the order matters: writing before a surge
	 * is added or after one is removed clamps to 100.
	 */
	private static void store(ServerPlayer player, double value) {
		player.getPersistentData().m_128347_(NBT_KEY, Math.max(0.0, Math.min(maxFor(player), value)));
	}

	private static final class Surge {
		final long end;
		final double cap;

		Surge(long end, double cap) {
			this.end = end;
			this.cap = cap;
		}
	}

	@SubscribeEvent
	public static void onServerStarting(ServerStartingEvent event) {
		clearState();
	}

	@SubscribeEvent
	public static void onServerStopped(ServerStoppedEvent event) {
		clearState();
	}

	private static void clearState() {
		lastSpend.clear();
		lastSent.clear();
		surges.clear();
	}

	/**
	 * Every 5 ticks on the server it ends stale surges, adds regeneration and syncs, and every
	 * 40th tick it forces a send.
	 */
	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		if (event.phase != TickEvent.Phase.END || event.side != LogicalSide.SERVER)
			return;
		if (!(event.player instanceof ServerPlayer player))
			return;
		if (player.f_19797_ % STEP != 0)
			return;
		// 40 is a multiple of STEP, so this check can pass.
		boolean periodic = player.f_19797_ % 40 == 0;
		// For players who are not psychic it drops any surge and sends an inactive packet at most
		// every 40 ticks, since the constant key 0 skips the others.
		if (!PsychicAbilitySystem.isPsychic(player)) {
			surges.remove(player.m_20148_());
			sync(player, false, periodic);
			return;
		}
		MinecraftServer server = player.m_20194_();
		if (server == null)
			return;
		long now = server.m_129921_();
		Surge s = surges.get(player.m_20148_());
		if (s != null && (now >= s.end || s.end - now > SURGE_SANITY_TICKS)) {
			// Reads the raw stored value, because get would already clamp. Store then clamps it to
			// 100, so 220 left from a surge becomes 100, and a missing value also becomes 100.
			double overflow = player.getPersistentData().m_128441_(NBT_KEY) ? player.getPersistentData().m_128459_(NBT_KEY) : MAX_ENERGY;
			surges.remove(player.m_20148_());
			store(player, overflow);
			player.m_213846_(Component.m_237113_("\u00a77Your surge of psychic energy fades."));
			periodic = true;
		}
		double max = maxFor(player);
		double cur = get(player);
		Long last = lastSpend.get(player.m_20148_());
		// a spend time in the future is stale (e.g. from before a restart)
		if (last != null && last > now) {
			lastSpend.remove(player.m_20148_());
			last = null;
		}
		// If the spend was at tick 1000, regen is skipped until tick 1040.
		boolean cooling = last != null && now - last < REGEN_DELAY_TICKS;
		if (!cooling && cur < max) {
			double rate = REGEN_PER_TICK * (PsychicAbilitySystem.isFocused(player) ? FOCUS_REGEN_MULT : 1.0);
			// From empty with no spending it takes 200 steps, or 1000 ticks, to reach 100; the
			// value never goes above max.
			cur = Math.min(max, cur + rate * STEP);
			store(player, cur);
		}
		sync(player, true, periodic);
	}

	/**
	 * Sends the current and max energy with the active flag; inactive players are sent cur 0 and
	 * max 100.
	 */
	private static void sync(ServerPlayer player, boolean active, boolean force) {
		// CHANNEL is assigned by a static initializer placed after the maps, so this guard covers
		// calls made before that assignment.
		if (CHANNEL == null)
			return;
		double max = active ? maxFor(player) : MAX_ENERGY;
		double cur = active ? get(player) : 0.0;
		// compact fingerprint of what the client last saw, to skip redundant packets
		int key = active ? (1 + (int) Math.floor(cur)) + 1000 * (int) max : 0;
		Integer prev = lastSent.get(player.m_20148_());
		if (!force && prev != null && prev == key)
			return;
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new EnergyPacket(cur, max, active));
		lastSent.put(player.m_20148_(), key);
	}

	private static void syncNow(ServerPlayer player) {
		sync(player, PsychicAbilitySystem.isPsychic(player), true);
	}

	@SubscribeEvent
	public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player)
			syncNow(player);
	}

	@SubscribeEvent
	public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
		if (event.getEntity() instanceof ServerPlayer player)
			syncNow(player);
	}

	@SubscribeEvent
	public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
		if (event.getEntity() instanceof ServerPlayer player)
			syncNow(player);
	}

	/**
	 * Surges end on logout, so a player who logs back in reads with cap 100 and any higher stored
	 * value is clamped.
	 */
	@SubscribeEvent
	public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		UUID id = event.getEntity().m_20148_();
		lastSent.remove(id);
		lastSpend.remove(id);
		surges.remove(id);
	}

	/**
	 * Registers "penergy" to show the integer energy and max, plus a "set" subcommand behind a
	 * requires check whose amount is limited to 0..250.
	 */
	@SubscribeEvent
	public static void onRegisterCommands(RegisterCommandsEvent event) {
		event.getDispatcher().register(Commands.m_82127_("penergy").executes(ctx -> {
			ServerPlayer p = ctx.getSource().m_81375_();
			p.m_213846_(Component.m_237113_("\u00a73Psychic energy: \u00a7f" + (int) get(p) + "/" + (int) maxFor(p)));
			return 1;
		}).then(Commands.m_82127_("set").requires(src -> src.m_6761_(2)).then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(0, SURGE_MAX_MAX)).executes(ctx -> {
			ServerPlayer p = ctx.getSource().m_81375_();
			// Store clamps to the current max, so setting 200 with no surge stores 100.
			store(p, DoubleArgumentType.getDouble(ctx, "amount"));
			sync(p, true, true);
			p.m_213846_(Component.m_237113_("\u00a73Psychic energy set to \u00a7f" + (int) get(p)));
			return 1;
		}))));
	}

	/**
	 * Client copy written from the packet handler's queued work; the fields are volatile so other
	 * threads see the latest values.
	 */
	public static class ClientPsychicEnergy {

		public static volatile double energy = 0.0;

		public static volatile double max = MAX_ENERGY;

		public static volatile boolean active = false;
	}

	private static final String NET_VERSION = "1";

	public static final SimpleChannel CHANNEL = createChannel();

	/**
	 * The message is registered here rather than in a static block, so the channel is fully set up
	 * when CHANNEL is assigned.
	 */
	private static SimpleChannel createChannel() {
		SimpleChannel ch = NetworkRegistry.newSimpleChannel(new ResourceLocation("vampire", "psychic_energy"), () -> NET_VERSION, v -> NET_VERSION.equals(v), v -> NET_VERSION.equals(v));
		ch.registerMessage(0, EnergyPacket.class, EnergyPacket::encode, EnergyPacket::decode, EnergyPacket::handle);
		LOGGER.info("[PsychicEnergy] network channel vampire:psychic_energy registered");
		return ch;
	}

	public static class EnergyPacket {
		final double energy;
		final double max;
		final boolean active;

		public EnergyPacket(double energy, double max, boolean active) {
			this.energy = energy;
			this.max = max;
			this.active = active;
		}

		/**
		 * The layout is energy, then max, then the flag; decode reads them in the same order.
		 */
		static void encode(EnergyPacket p, FriendlyByteBuf b) {
			b.writeDouble(p.energy);
			b.writeDouble(p.max);
			b.writeBoolean(p.active);
		}

		static EnergyPacket decode(FriendlyByteBuf b) {
			return new EnergyPacket(b.readDouble(), b.readDouble(), b.readBoolean());
		}

		/**
		 * Updates the three client fields together inside the queued work and marks the packet
		 * handled right away.
		 */
		static void handle(EnergyPacket p, Supplier<NetworkEvent.Context> ctx) {
			ctx.get().enqueueWork(() -> {
				ClientPsychicEnergy.energy = p.energy;
				ClientPsychicEnergy.max = p.max;
				ClientPsychicEnergy.active = p.active;
			});
			ctx.get().setPacketHandled(true);
		}
	}
}
