/*
 * Runs the vampire abilities on the server. A cast request comes from the /vability command or
 * from a network packet and goes through castFromWheel and cast, which check vampire status and a
 * per-player cooldown before handing off to one method per Ability. Several abilities leave
 * short-lived state in static maps keyed by UUID and by absolute server tick: armed punches, leap
 * landing grace, waiting compulsions and running orders. Forge event handlers for hurt, fall,
 * chat, target change and tick events use that state later. Delayed effects go through a small
 * list-based scheduler that is drained at the end of each server tick, and all of this state is
 * wiped when a server starts or stops.
 */
package net.mcreator.vampire.eventhandlers;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import net.mcreator.vampire.procedures.VampirePassiveSystem;
import net.minecraft.commands.Commands;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Vampire abilities: thirteen powers cast from the ability wheel or the {@code /vability} command.
 *
 * <h3>Tiers</h3>
 * Only vampires can use any of this. A <b>normal vampire</b> gets the base power of every ability; an
 * <b>Original</b> (or Tribrid) gets a stronger version of every ability and shorter cooldowns.
 *
 * <h3>Networking</h3>
 * Two small packets: a server→client flag packet telling each client whether they are a vampire and an
 * Original, and a client→server cast request keyed by ability id. The server re-runs every check on cast —
 * the client's flags are advisory only.
 */
@Mod.EventBusSubscriber(modid = "vampire")
public class VampireAbilitySystem {

	/**
	 * Used only to log exceptions thrown by scheduled tasks, so one failing task does not stop the
	 * rest of the due list.
	 */
	private static final Logger LOGGER = LogManager.getLogger();

	// ══════════════════════════════════════ ability registry ══════════════════════════════════════

	/** The abilities, in wheel order. Cooldowns are the Normal tier; Originals run on 60% of that. */
	public enum Ability {
		/**
		 * Declaration order sets the wheel order, the order KEYS is filled in and the order of the
		 * bare /vability listing. Every key starts with vamp_, which the command code strips by
		 * length, so a new entry needs that prefix too.
		 */
		SUPER_PUNCH("vamp_super_punch", "Super Punch",
				"Super strength: next punch sends them flying.", 240),
		EYE_GOUGE("vamp_eye_gouge", "Eye Gouge",
				"Dig your fingers into their eyes. Blinds them.", 200),
		SUPER_SPEED("vamp_super_speed", "Vampire Speed",
				"Move faster than the eye can follow.", 300),
		LEAP("vamp_leap", "Vampire Leap",
				"Inhuman agility: spring far through the air.", 100),
		COMPULSION("vamp_compulsion", "Compulsion",
				"Bend their will, then give an order in chat. Only Originals can compel vampires. Fails on vervain.", 300),
		NECK_SNAP("vamp_neck_snap", "Neck Snap",
				"Kills small prey. Knocks players out cold.", 200),
		THROW("vamp_throw", "Throw",
				"Seize something and hurl it away.", 200),
		SENSES("vamp_senses", "Heightened Senses",
				"Night vision and the heartbeats around you.", 300),
		TRACK("vamp_track", "Scent Track",
				"Follow the scent of the nearest player.", 200),
		HEALING("vamp_healing", "Vampire Healing",
				"Wounds knit shut and toxins burn out.", 400),
		HEALING_BLOOD("vamp_healing_blood", "Healing Blood",
				"Give your blood to heal someone. Costs you health.", 300),
		BLOODLUST("vamp_bloodlust", "Bloodlust",
				"Give in to the hunger. Power, then a crash.", 900),
		HUMANITY_OFF("vamp_humanity_off", "Switch Off Humanity",
				"Feel nothing — until it all comes back.", 1200);

		/**
		 * Id used in packets, maps and commands. If two constants shared one, the later constant
		 * would replace the earlier one in BY_KEY.
		 */
		public final String key;
		public final String displayName;
		public final String description;
		/** Normal-tier cooldown in ticks; Originals/Tribrids use {@link #cooldownFor(boolean)}. */
		public final int cooldown;

		Ability(String key, String displayName, String description, int cooldown) {
			this.key = key;
			this.displayName = displayName;
			this.description = description;
			this.cooldown = cooldown;
		}

		/** Original/Tribrid vampires recharge the wheel 40% faster. */
		public int cooldownFor(boolean original) {
			// Scales the Normal cooldown by 0.6, truncates it, and never goes below 20 ticks:
			// SUPER_PUNCH 240 gives 144 and LEAP 100 gives 60. The smallest entry in the table is
			// 100, so no current entry reaches the floor.
			return original ? Math.max(20, (int) (this.cooldown * 0.6D)) : this.cooldown;
		}
	}

	/**
	 * Both collections are filled once from Ability.values() in the static block below. BY_KEY
	 * maps a key to its constant, and KEYS keeps declaration order for command suggestions.
	 */
	private static final Map<String, Ability> BY_KEY = new HashMap<>();
	private static final List<String> KEYS = new ArrayList<>();

	static {
		for (Ability a : Ability.values()) {
			BY_KEY.put(a.key, a);
			KEYS.add(a.key);
		}
	}

	/**
	 * Returns false for null. The command and the cast packet use this check before casting, so an
	 * unknown key is turned away here, before it reaches cast.
	 */
	public static boolean isAbilityKey(String key) {
		return key != null && BY_KEY.containsKey(key);
	}

	public static List<String> keys() {
		return KEYS;
	}

	/**
	 * An unknown key falls back to the key itself, so callers always get printable text.
	 * description falls back to an empty string and cooldownTicks falls back to 0.
	 */
	public static String displayName(String key) {
		Ability a = BY_KEY.get(key);
		return a == null ? key : a.displayName;
	}

	public static String description(String key) {
		Ability a = BY_KEY.get(key);
		return a == null ? "" : a.description;
	}

	/**
	 * Returns the cooldown length adjusted for tier, not the time remaining. For example,
	 * vamp_bloodlust with original true gives 900 × 0.6 = 540 ticks.
	 */
	public static int cooldownTicks(String key, boolean original) {
		Ability a = BY_KEY.get(key);
		return a == null ? 0 : a.cooldownFor(original);
	}

	// ══════════════════════════════════════ tuning ══════════════════════════════════════

	// Super Punch window
	private static final int SUPER_PUNCH_WINDOW = 200;
	// Leap
	private static final double LEAP_FORWARD_NORMAL = 1.7D;
	/**
	 * Leap launch velocity: the normalised horizontal look direction is scaled by FORWARD, and UP
	 * is set directly as the vertical component.
	 */
	private static final double LEAP_UP_NORMAL = 1.1D;
	private static final double LEAP_FORWARD_ORIGINAL = 2.0D;
	private static final double LEAP_UP_ORIGINAL = 1.3D;
	/**
	 * Ticks of fall-damage immunity after a leap. onFall accepts an expiry up to 160 ticks ahead,
	 * and this value stays under that bound.
	 */
	private static final int LEAP_LANDING_GRACE = 120;
	// Compulsion
	private static final int COMPULSION_WINDOW_NORMAL = 160;
	/**
	 * Each window is used both as the length of the holding effects and as the Compulsion expiry,
	 * so the target is held for exactly as long as an order can be given.
	 */
	private static final int COMPULSION_WINDOW_STRONG = 300;
	// Run / jump orders (ticks)
	private static final int RUN_TICKS_NORMAL = 120;
	/**
	 * Order lengths in ticks, counted from the moment an order is accepted. For example, a strong
	 * run order lasts 200 ticks, ten seconds at 20 ticks per second.
	 */
	private static final int RUN_TICKS_STRONG = 200;
	private static final int JUMP_TICKS_NORMAL = 100;
	private static final int JUMP_TICKS_STRONG = 160;

	/** Registry ids of the items that protect their carrier from compulsion. */
	private static final String[] VERVAIN_ITEMS = {"vampire:vervain"};

	// ══════════════════════════════════════ per-server live state ══════════════════════════════════════

	private static final Map<UUID, Map<String, Long>> cooldowns = new HashMap<>();
	/**
	 * Player UUID → the tick after which an armed Super Punch lapses. The first qualifying hit in
	 * onHurt uses it up, and logout also removes it.
	 */
	private static final Map<UUID, Long> superPunchExpiry = new HashMap<>();
	/**
	 * Player UUID → the tick until which the next fall is fully cushioned. leap sets it; the first
	 * fall, logout or the periodic sweep clears it.
	 */
	private static final Map<UUID, Long> leapGrace = new HashMap<>();
	/** Mobs barred from picking a new target: entity UUID → expiry (server ticks). */
	private static final Map<UUID, Long> compelled = new HashMap<>();
	/** Last flag set sent to each player, so packets only fire on change. */
	private static final Map<UUID, Integer> lastFlags = new HashMap<>();
	/** Text-driven compulsions waiting on an order: target UUID → (compeller UUID, expiry). */
	private static final Map<UUID, Compulsion> compulsions = new HashMap<>();
	/** Orders currently being carried out: target UUID → live order. */
	private static final Map<UUID, ActiveOrder> activeOrders = new HashMap<>();

	/**
	 * Every map here is keyed by UUID and holds absolute server ticks, so entries left over from
	 * an earlier server in the same JVM would be wrong against a new clock. Both lifecycle
	 * handlers call this so each server run starts and ends empty.
	 */
	private static void clearServerState() {
		cooldowns.clear();
		superPunchExpiry.clear();
		leapGrace.clear();
		compelled.clear();
		lastFlags.clear();
		compulsions.clear();
		activeOrders.clear();
		scheduled.clear();
	}

	// ══════════════════════════════════════ casting ══════════════════════════════════════

	/** Cast by key from the wheel / command. */
	public static boolean castFromWheel(ServerPlayer p, String key) {
		// The single entry point for the command and the cast packet. An unknown key returns false
		// without any message to the player.
		Ability a = BY_KEY.get(key);
		if (a == null)
			return false;
		return cast(p, a);
	}

	private static boolean cast(ServerPlayer p, Ability a) {
		// With no server the method returns false silently, before the vampire check and before
		// any chat feedback.
		MinecraftServer server = p.m_20194_();
		if (server == null)
			return false;
		if (!VampirePassiveSystem.isVampire(p)) {
			fail(p, "Only vampires can use these abilities.");
			return false;
		}
		long now = server.m_129921_();
		// cooldowns holds, for each player, ability key → the absolute tick when that ability is
		// next ready. The inner map is created on the player's first cast.
		Map<String, Long> cds = cooldowns.computeIfAbsent(p.m_20148_(), k -> new HashMap<>());
		// an expiry more than one cooldown + fudge past "now" can't be right (e.g. the game clock went
		// back) — treat the ability as ready rather than locked out.
		long ready = cds.getOrDefault(a.key, 0L);
		// Compares against the Normal cooldown plus 40 ticks. Super Punch, for example, tolerates
		// a ready tick up to 280 ahead; anything further is dropped and the cast goes ahead.
		if (ready - now > a.cooldown + 40) {
			ready = 0L;
			cds.remove(a.key);
		}
		if (now < ready) {
			// Rounds the remaining ticks up to whole seconds: 21 ticks gives (21 + 19) / 20 = 2,
			// and 1 tick gives 1, so the message never shows 0s while the ability is locked.
			long secs = (ready - now + 19) / 20;
			p.m_5661_(Component.m_237113_("§7" + a.displayName + " recharging... §f" + secs + "s"), true);
			return false;
		}
		// The tier is read at cast time. The cooldown length stored below therefore follows
		// whatever VampirePassiveSystem reports at that moment.
		boolean strong = VampirePassiveSystem.isOriginalOrTribrid(p);
		boolean ok = execute(p, a, strong);
		// Only a true result starts the cooldown. Abilities return false when they find no target
		// or cannot pay a cost, so a miss does not spend the charge; compulsion against vervain
		// returns true, so that attempt does.
		if (ok)
			cds.put(a.key, now + a.cooldownFor(strong));
		return ok;
	}

	private static boolean execute(ServerPlayer p, Ability a, boolean strong) {
		// An exhaustive switch expression over Ability with no default. Adding a constant without
		// a case here stops this expression from compiling.
		return switch (a) {
			case SUPER_PUNCH -> superPunch(p, strong);
			case EYE_GOUGE -> eyeGouge(p, strong);
			case SUPER_SPEED -> superSpeed(p, strong);
			case LEAP -> leap(p, strong);
			case COMPULSION -> compulsion(p, strong);
			case NECK_SNAP -> neckSnap(p, strong);
			case THROW -> throwTarget(p, strong);
			case SENSES -> senses(p, strong);
			case TRACK -> track(p, strong);
			case HEALING -> healing(p, strong);
			case HEALING_BLOOD -> healingBlood(p, strong);
			case BLOODLUST -> bloodlust(p, strong);
			case HUMANITY_OFF -> humanityOff(p, strong);
		};
	}

	// ══════════════════════════════════════ ability implementations ══════════════════════════════════════

	private static boolean superPunch(ServerPlayer p, boolean strong) {
		// Arms the punch rather than striking: it stores an expiry 200 ticks ahead and always
		// returns true, so the cooldown starts even if no hit follows.
		superPunchExpiry.put(p.m_20148_(), p.m_20194_().m_129921_() + SUPER_PUNCH_WINDOW);
		ServerLevel level = p.m_284548_();
		level.m_8767_(ParticleTypes.f_123797_, p.m_20185_(), p.m_20186_() + 1.2D, p.m_20189_(), 18, 0.4D, 0.4D,
				0.4D, 0.15D);
		sound(level, p, SoundEvents.f_12057_, 1.0F, 0.6F);
		p.m_5661_(Component.m_237113_("§4Super Punch ready §7— strike within 10 seconds!"), true);
		return true;
	}

	/** A hit armed by Super Punch deals bonus damage and launches the target. */
	@SubscribeEvent
	public static void onHurt(LivingHurtEvent event) {
		// Three gates pick out a plain punch: both entity accessors on the source must return the
		// same ServerPlayer, and the message id must be "player". Other damage kinds return here
		// untouched.
		if (!(event.getSource().m_7639_() instanceof ServerPlayer p))
			return;
		if (event.getSource().m_7640_() != p)
			return; // not a direct melee hit
		if (!"player".equals(event.getSource().m_19385_()))
			return;
		// Players with no armed punch leave the event unchanged, which is the usual case on every
		// hit.
		Long expiry = superPunchExpiry.get(p.m_20148_());
		if (expiry == null)
			return;
		MinecraftServer server = p.m_20194_();
		if (server == null)
			return;
		long now = server.m_129921_();
		// A lapsed charge, or one more than 240 ticks ahead (past the 200-tick window, as after a
		// clock jump), is thrown away without boosting this hit.
		if (now > expiry || expiry - now > 240L) {
			superPunchExpiry.remove(p.m_20148_());
			return;
		}
		LivingEntity target = event.getEntity();
		if (target == p)
			return;
		// consume the charge regardless — the point is it rewards the FIRST follow-up hit
		superPunchExpiry.remove(p.m_20148_());
		boolean strong = VampirePassiveSystem.isOriginalOrTribrid(p);
		// Adds a flat 8 damage, or 16 for the strong tier, on top of whatever amount the event
		// already carries.
		event.setAmount(event.getAmount() + (strong ? 16.0F : 8.0F));
		// The knockback direction is the horizontal vector from puncher to target. If the two
		// overlap, it falls back to the puncher's horizontal look; if that is also near zero, it
		// falls back to +z, so normalising never divides by zero.
		Vec3 dir = new Vec3(target.m_20185_() - p.m_20185_(), 0, target.m_20189_() - p.m_20189_());
		if (dir.m_82556_() < 0.0001D)
			dir = new Vec3(p.m_20154_().f_82479_, 0, p.m_20154_().f_82481_);
		if (dir.m_82556_() < 0.0001D)
			dir = new Vec3(0, 0, 1);
		Vec3 push = dir.m_82541_();
		final double horizontal = strong ? 4.2D : 1.7D;
		final double vertical = strong ? 0.75D : 0.45D;
		// Velocity is set one tick later through the scheduler, after the current hit has finished
		// processing, and only if the target is still alive then. Strong hits launch at 4.2
		// horizontally and 0.75 upward, against 1.7 and 0.45.
		schedule(server, 1, () -> {
			if (!target.m_6084_())
				return;
			target.m_20334_(push.f_82479_ * horizontal, vertical, push.f_82481_ * horizontal);
			target.f_19864_ = true;
		});
		if (target.m_9236_() instanceof ServerLevel level) {
			level.m_8767_(ParticleTypes.f_123813_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5D,
					target.m_20189_(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
			level.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5D,
					target.m_20189_(), 25, 0.4D, 0.4D, 0.4D, 0.3D);
			sound(level, p, SoundEvents.f_11913_, 0.8F, 1.3F);
		}
		p.m_5661_(Component.m_237113_("§4§lSUPER PUNCH!"), true);
	}

	private static boolean eyeGouge(ServerPlayer p, boolean strong) {
		// Each targeted ability finds its target through targetInSight with its own range per
		// tier: here 3.5 blocks, or 5 for the strong tier, filtered by valid().
		LivingEntity t = targetInSight(p, strong ? 5.0D : 3.5D);
		if (t == null) {
			fail(p, "No one close enough to gouge.");
			return false;
		}
		// Damage is credited to the caster through dmg(). Two timed effects follow: one for 200
		// ticks (500 when strong) and a second for 40 ticks at amplifier 1.
		t.m_6469_(dmg(p), strong ? 4.0F : 2.0F);
		t.m_7292_(new MobEffectInstance(MobEffects.f_19610_, strong ? 500 : 200, 0));
		t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 1));
		ServerLevel level = p.m_284548_();
		level.m_8767_(ParticleTypes.f_123798_, t.m_20185_(), t.m_20188_(), t.m_20189_(), 8, 0.2D, 0.1D, 0.2D, 0.1D);
		sound(level, p, SoundEvents.f_12313_, 1.0F, 0.7F);
		p.m_5661_(Component.m_237113_("§4You gouge " + t.m_5446_().getString() + "'s eyes!"), true);
		if (t instanceof ServerPlayer victim)
			victim.m_213846_(Component.m_237113_("§c" + p.m_5446_().getString() + " digs into your eyes — you can't see!"));
		return true;
	}

	private static boolean superSpeed(ServerPlayer p, boolean strong) {
		// Applies a single effect for 120 ticks at amplifier 3, or 200 ticks at amplifier 5 when
		// strong. There is no target to miss, so this cast always succeeds.
		p.m_7292_(new MobEffectInstance(MobEffects.f_19596_, strong ? 200 : 120, strong ? 5 : 3, false, false, true));
		ServerLevel level = p.m_284548_();
		level.m_8767_(ParticleTypes.f_123796_, p.m_20185_(), p.m_20186_() + 0.2D, p.m_20189_(), 15, 0.3D, 0.1D, 0.3D,
				0.05D);
		sound(level, p, SoundEvents.f_11893_, 0.6F, 1.6F);
		return true;
	}

	private static boolean leap(ServerPlayer p, boolean strong) {
		Vec3 look = p.m_20154_();
		Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
		// When the look is nearly vertical the horizontal vector can't be normalised, so
		// Vec3.f_82478_ is used in its place and only the vertical component carries the leap.
		flat = flat.m_82556_() < 0.0001D ? Vec3.f_82478_ : flat.m_82541_();
		double forward = strong ? LEAP_FORWARD_ORIGINAL : LEAP_FORWARD_NORMAL;
		double up = strong ? LEAP_UP_ORIGINAL : LEAP_UP_NORMAL;
		p.m_20334_(flat.f_82479_ * forward, up, flat.f_82481_ * forward);
		p.f_19864_ = true;
		p.f_19789_ = 0.0F;
		// The grace lasts 120 ticks from launch. A landing later than that takes normal fall
		// damage.
		leapGrace.put(p.m_20148_(), p.m_20194_().m_129921_() + LEAP_LANDING_GRACE);
		ServerLevel level = p.m_284548_();
		level.m_8767_(ParticleTypes.f_123796_, p.m_20185_(), p.m_20186_() + 0.1D, p.m_20189_(), 12, 0.3D, 0.05D, 0.3D,
				0.05D);
		sound(level, p, SoundEvents.f_12230_, 1.0F, 0.7F);
		return true;
	}

	@SubscribeEvent
	public static void onFall(LivingFallEvent event) {
		// Only ServerPlayers are tracked, so every other entity passes straight through.
		if (!(event.getEntity() instanceof ServerPlayer p))
			return;
		Long until = leapGrace.get(p.m_20148_());
		if (until == null)
			return;
		MinecraftServer server = p.m_20194_();
		if (server == null)
			return;
		long now = server.m_129921_();
		// Uses the same staleness rule as the punch: past expiry, or more than 160 ticks ahead,
		// the grace entry is dropped and the fall is handled normally.
		if (now > until || until - now > 160L) {
			leapGrace.remove(p.m_20148_());
			return;
		}
		// Zeroing both distance and multiplier cancels damage for this one landing. The entry is
		// removed afterwards, so a second fall inside the window is not cushioned.
		event.setDistance(0.0F);
		event.setDamageMultiplier(0.0F);
		leapGrace.remove(p.m_20148_());
	}

	private static boolean compulsion(ServerPlayer p, boolean strong) {
		// Range is 24 blocks for the strong tier and 12 otherwise. isVampireLike counts both the
		// mod's vampire entity class and players that VampirePassiveSystem reports as vampires.
		LivingEntity t = targetInSight(p, strong ? 24.0D : 12.0D);
		if (t == null) {
			fail(p, "Look into someone's eyes to compel them.");
			return false;
		}
		// only an Original can will another vampire
		if (isVampireLike(t) && !strong) {
			fail(p, "Only an Original can compel another vampire.");
			return false;
		}
		// Vervain is checked only on players, through hasVervain. A resisted attempt still returns
		// true, so the cooldown is spent.
		if (hasVervain(t)) {
			fail(p, "Vervain! They resist your compulsion.");
			if (t instanceof ServerPlayer victim)
				victim.m_213846_(Component.m_237113_("§aThe vervain burns — you shake off a vampire's compulsion."));
			return true; // the attempt still costs the charge
		}
		// The two effects and the Compulsion expiry share one duration, so the target is held for
		// exactly the window in which an order is accepted.
		long now = p.m_20194_().m_129921_();
		int dur = strong ? COMPULSION_WINDOW_STRONG : COMPULSION_WINDOW_NORMAL;
		t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, dur, 6, false, false)); // dead still, they're "listening"
		t.m_7292_(new MobEffectInstance(MobEffects.f_19613_, dur, 2, false, false));
		// drop a mob's current target and keep it from picking a new one while compelled
		if (t instanceof Mob m) {
			// Clearing the mob's target and recording it in compelled lets onChangeTarget cancel
			// any new target until now + dur.
			m.m_6710_(null);
			compelled.put(m.m_20148_(), now + dur);
		}
		// Both maps hold one entry per target. A new compulsion therefore cancels any order still
		// running on that target and replaces an earlier waiting compulsion, even one held by
		// another vampire.
		activeOrders.remove(t.m_20148_()); // one order at a time
		compulsions.put(t.m_20148_(), new Compulsion(p.m_20148_(), now + dur));
		ServerLevel level = p.m_284548_();
		level.m_8767_(ParticleTypes.f_123809_, t.m_20185_(), t.m_20188_(), t.m_20189_(), 30, 0.4D, 0.5D, 0.4D, 0.5D);
		sound(level, p, SoundEvents.f_11851_, 0.8F, 0.8F);
		p.m_5661_(Component.m_237113_("§5\"Look at me.\" §7" + t.m_5446_().getString()
				+ " is compelled — §fgive an order in chat§7!"), true);
		p.m_213846_(Component.m_237113_("§8They will obey one order: §7run away§8, §7jump§8, §7give me your sword/pickaxe/axe§8, §7stake yourself§8... ✧"));
		if (t instanceof ServerPlayer victim)
			victim.m_213846_(Component.m_237113_("§5You meet a vampire's eyes... and your will slips away."));
		return true;
	}

	private static boolean neckSnap(ServerPlayer p, boolean strong) {
		// Reach is 3 blocks, or 4 when strong. The result depends on what is hit: players are put
		// out of action, tough or boss entities are only hurt, and anything else takes damage
		// scaled far past m_21233_.
		LivingEntity t = targetInSight(p, strong ? 4.0D : 3.0D);
		if (t == null) {
			fail(p, "No one within reach to snap.");
			return false;
		}
		ServerLevel level = p.m_284548_();
		sound(level, p, SoundEvents.f_11708_, 1.5F, 0.6F);
		level.m_8767_(ParticleTypes.f_123797_, t.m_20185_(), t.m_20188_(), t.m_20189_(), 12, 0.2D, 0.2D, 0.2D, 0.2D);
		if (t instanceof ServerPlayer victim) {
			// vampires come round sooner, Originals sooner still
			int ticks;
			// Knock-out length depends on the victim: 240 ticks for a non-vampire, 160 for a
			// vampire and 80 for an Original or Tribrid. All four effects use the same length.
			if (VampirePassiveSystem.isVampire(victim))
				ticks = VampirePassiveSystem.isOriginalOrTribrid(victim) ? 80 : 160;
			else
				ticks = 240;
			victim.m_7292_(new MobEffectInstance(MobEffects.f_19610_, ticks, 0, false, false));
			victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ticks, 6, false, false));
			victim.m_7292_(new MobEffectInstance(MobEffects.f_19599_, ticks, 4, false, false));
			victim.m_7292_(new MobEffectInstance(MobEffects.f_19613_, ticks, 3, false, false));
			victim.m_213846_(Component.m_237113_("§8" + p.m_5446_().getString() + " snaps your neck. Everything goes dark..."));
			p.m_5661_(Component.m_237113_("§4You snap " + victim.m_5446_().getString() + "'s neck."), true);
		} else if (t.m_6095_().m_204039_(net.minecraftforge.common.Tags.EntityTypes.BOSSES)
				|| t.m_21233_() > (strong ? 120.0F : 40.0F)) {
			// The cutoff is an m_21233_ value above 40 (120 for a strong caster) or membership in
			// the Forge bosses tag. Such targets take a flat 6 or 12 damage.
			t.m_6469_(dmg(p), strong ? 12.0F : 6.0F);
			p.m_5661_(Component.m_237113_("§6It's too strong to snap — but you hurt it."), true);
		} else {
			// Damage is set well above m_21233_: a value of 20 gives 20 × 10 + 20 = 220.
			t.m_6469_(dmg(p), t.m_21233_() * 10.0F + 20.0F);
			p.m_5661_(Component.m_237113_("§4*snap*"), true);
		}
		return true;
	}

	private static boolean throwTarget(ServerPlayer p, boolean strong) {
		// Reach is 4 blocks, or 6 when strong. The target takes 2 damage and is then given the
		// caster's full look vector times 1.8, or 3.0 when strong.
		LivingEntity t = targetInSight(p, strong ? 6.0D : 4.0D);
		if (t == null) {
			fail(p, "Nothing within reach to throw.");
			return false;
		}
		t.m_6469_(dmg(p), 2.0F);
		Vec3 look = p.m_20154_();
		double speed = strong ? 3.0D : 1.8D;
		// Vertical speed is the look's y component times speed, floored at 0, plus 0.5, so a throw
		// aimed downward still lifts the target. For example, a level look gives exactly 0.5
		// upward.
		t.m_20334_(look.f_82479_ * speed, Math.max(look.f_82480_ * speed, 0) + 0.5D, look.f_82481_ * speed);
		t.f_19864_ = true;
		ServerLevel level = p.m_284548_();
		level.m_8767_(ParticleTypes.f_123759_, t.m_20185_(), t.m_20186_() + 0.5D, t.m_20189_(), 10, 0.3D, 0.3D, 0.3D,
				0.05D);
		sound(level, p, SoundEvents.f_12314_, 1.0F, 0.6F);
		return true;
	}

	private static boolean senses(ServerPlayer p, boolean strong) {
		// Scans a box around the caster grown by r, then trims it to a sphere by comparing squared
		// distance with r². For the normal tier that is 32² = 1024.
		double r = strong ? 64.0D : 32.0D;
		ServerLevel level = p.m_284548_();
		int beats = 0;
		LivingEntity nearest = null;
		double nearestD = Double.MAX_VALUE;
		boolean silence = false;
		// Vampire-like entities set the silence flag and are never counted or considered for
		// nearest. Entities with the skipped MobType count as neither a heartbeat nor silence.
		for (LivingEntity e : level.m_6443_(LivingEntity.class, p.m_20191_().m_82400_(r),
				x -> valid(p, x) && x.m_20280_(p) <= r * r)) {
			if (isVampireLike(e)) {
				silence = true; // predators stand out by what is missing
				continue;
			}
			if (e.m_6336_() == MobType.f_21641_)
				continue; // no heartbeat to hear
			beats++;
			double d = e.m_20280_(p);
			if (d < nearestD) {
				nearestD = d;
				nearest = e;
			}
		}
		// The effect is granted whatever the scan finds: 400 ticks, or 800 when strong.
		p.m_7292_(new MobEffectInstance(MobEffects.f_19611_, strong ? 800 : 400, 0, false, false, true));
		sound(level, p, SoundEvents.f_12620_, 0.6F, 1.4F);
		// nearestD is a squared distance, so its square root is taken and truncated for display,
		// and compass gives the direction from the caster.
		if (beats > 0 && nearest != null) {
			p.m_213846_(Component.m_237113_("§5You hear §f" + beats + " §5heartbeat" + (beats == 1 ? "" : "s")
					+ " nearby. The closest is about §f" + (int) Math.sqrt(nearestD) + " blocks §5to the §f"
					+ compass(nearest.m_20185_() - p.m_20185_(), nearest.m_20189_() - p.m_20189_()) + "§5."));
		} else {
			p.m_213846_(Component.m_237113_("§5You hear no heartbeats nearby."));
		}
		if (silence)
			p.m_213846_(Component.m_237113_("§8...and somewhere close, a silence where a heartbeat should be."));
		return true;
	}

	private static boolean track(ServerPlayer p, boolean strong) {
		// Only players in the caster's own level are searched, skipping the caster and any player
		// for which m_5833_ is true. The range is 250 blocks, or 600 when strong.
		double max = strong ? 600.0D : 250.0D;
		ServerPlayer best = null;
		double bestD = Double.MAX_VALUE;
		for (ServerPlayer o : p.m_284548_().m_6907_()) {
			if (o == p || o.m_5833_())
				continue;
			double d = o.m_20280_(p);
			if (d < bestD) {
				bestD = d;
				best = o;
			}
		}
		// The range is tested only against the nearest player. So an empty level and one whose
		// nearest player is too far both fail, and the cooldown stays unspent.
		if (best == null || Math.sqrt(bestD) > max) {
			fail(p, "You catch no scent on the wind.");
			return false;
		}
		p.m_213846_(Component.m_237113_("§5You catch the scent of §f" + best.m_5446_().getString()
				+ " §5— about §f" + (int) Math.sqrt(bestD) + " blocks §5to the §f"
				+ compass(best.m_20185_() - p.m_20185_(), best.m_20189_() - p.m_20189_()) + "§5."));
		sound(p.m_284548_(), p, SoundEvents.f_11951_, 1.0F, 0.7F);
		return true;
	}

	private static boolean healing(ServerPlayer p, boolean strong) {
		// Restores 4 health (10 when strong), adds a 120-tick effect and removes four effects. It
		// needs no target, so it always succeeds.
		p.m_5634_(strong ? 10.0F : 4.0F);
		p.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 120, strong ? 3 : 2, false, false, true));
		p.m_21195_(MobEffects.f_19614_);
		p.m_21195_(MobEffects.f_19615_);
		p.m_21195_(MobEffects.f_19604_);
		p.m_21195_(MobEffects.f_19612_);
		ServerLevel level = p.m_284548_();
		level.m_8767_(ParticleTypes.f_123750_, p.m_20185_(), p.m_20186_() + 1.6D, p.m_20189_(), 5, 0.3D, 0.2D, 0.3D,
				0.0D);
		sound(level, p, SoundEvents.f_12320_, 1.0F, 0.8F);
		p.m_5661_(Component.m_237113_("§cYour wounds knit shut."), true);
		return true;
	}

	private static boolean healingBlood(ServerPlayer p, boolean strong) {
		// Unlike valid(), this filter has no tamable-animal exclusion, so blood can go to any
		// tamed animal as well.
		java.util.function.Predicate<LivingEntity> anyoneButMe = x -> x != p && x.m_6084_() && !x.m_5833_()
				&& !(x instanceof ArmorStand);
		LivingEntity t = targetInSight(p, strong ? 6.0D : 4.0D, anyoneButMe);
		if (t == null) {
			fail(p, "No one close enough to give your blood to.");
			return false;
		}
		float cost = strong ? 1.0F : 3.0F;
		// Refuses unless the caster would keep more than 1 health after paying. The normal cost of
		// 3 needs health above 4, so exactly 4 fails and 4.5 leaves 1.5.
		if (p.m_21223_() <= cost + 1.0F) {
			fail(p, "You're too weak to give your blood.");
			return false;
		}
		// The cost is subtracted before the receiver is healed by 8 (14 when strong), and the
		// check above ensures the caster ends with more than 1.
		p.m_21153_(p.m_21223_() - cost);
		t.m_5634_(strong ? 14.0F : 8.0F);
		t.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 100, 1, false, false));
		t.m_21195_(MobEffects.f_19614_);
		t.m_21195_(MobEffects.f_19615_);
		t.m_21195_(MobEffects.f_19613_);
		ServerLevel level = p.m_284548_();
		level.m_8767_(ParticleTypes.f_123750_, t.m_20185_(), t.m_20186_() + t.m_20206_() + 0.2D, t.m_20189_(), 6,
				0.3D, 0.2D, 0.3D, 0.0D);
		sound(level, p, SoundEvents.f_11911_, 1.0F, 1.2F);
		p.m_5661_(Component.m_237113_("§cYou give " + t.m_5446_().getString() + " your blood."), true);
		if (t instanceof ServerPlayer receiver)
			receiver.m_213846_(Component.m_237113_("§cVampire blood floods your veins — your wounds close."));
		return true;
	}

	private static boolean bloodlust(ServerPlayer p, boolean strong) {
		// Both tiers gain two 200-tick effects, each one amplifier higher when strong. After that
		// the tiers take different paths.
		final int dur = 200;
		p.m_7292_(new MobEffectInstance(MobEffects.f_19600_, dur, strong ? 2 : 1, false, false, true));
		p.m_7292_(new MobEffectInstance(MobEffects.f_19596_, dur, strong ? 1 : 0, false, false, true));
		// Strong casters get a third effect and no crash. Normal casters get a crash scheduled for
		// the moment the effects end, 200 ticks later, which is skipped if the player is no longer
		// alive.
		if (strong) {
			p.m_7292_(new MobEffectInstance(MobEffects.f_19605_, dur, 1, false, false, true));
		} else {
			schedule(p.m_20194_(), dur, () -> {
				if (!p.m_6084_())
					return;
				p.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 120, 1, false, false, true));
				p.m_7292_(new MobEffectInstance(MobEffects.f_19612_, 200, 2, false, false, true));
				p.m_5661_(Component.m_237113_("§8The bloodlust fades. The hunger gnaws at you."), true);
			});
		}
		ServerLevel level = p.m_284548_();
		level.m_8767_(ParticleTypes.f_123784_, p.m_20185_(), p.m_20186_() + 1.0D, p.m_20189_(), 25, 0.5D, 0.8D, 0.5D,
				0.05D);
		sound(level, p, SoundEvents.f_12363_, 0.8F, 0.8F);
		p.m_5661_(Component.m_237113_("§4§lBLOODLUST"), true);
		return true;
	}

	private static boolean humanityOff(ServerPlayer p, boolean strong) {
		// Clears eight effects first, then applies three for 400 ticks (800 when strong), and
		// schedules the return for the moment they run out.
		int dur = strong ? 800 : 400;
		p.m_21195_(MobEffects.f_19610_);
		p.m_21195_(MobEffects.f_19604_);
		p.m_21195_(MobEffects.f_19597_);
		p.m_21195_(MobEffects.f_19613_);
		p.m_21195_(MobEffects.f_19612_);
		p.m_21195_(MobEffects.f_19614_);
		p.m_21195_(MobEffects.f_19615_);
		p.m_21195_(MobEffects.f_19599_);
		p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, dur, strong ? 2 : 1, false, false, true));
		p.m_7292_(new MobEffectInstance(MobEffects.f_19600_, dur, strong ? 1 : 0, false, false, true));
		p.m_7292_(new MobEffectInstance(MobEffects.f_19617_, dur, strong ? 2 : 1, false, false, true));
		schedule(p.m_20194_(), dur, () -> {
			if (!p.m_6084_())
				return;
			// The crash is shorter for the strong tier, 80 ticks against 160, and its third effect
			// lasts half of that, for example 40 ticks when strong.
			int crash = strong ? 80 : 160;
			p.m_7292_(new MobEffectInstance(MobEffects.f_19604_, crash, 0, false, false, true));
			p.m_7292_(new MobEffectInstance(MobEffects.f_19613_, crash, 1, false, false, true));
			p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, crash / 2, 0, false, false, true));
			p.m_5661_(Component.m_237113_("§8Your humanity returns — and you feel everything at once."), true);
		});
		ServerLevel level = p.m_284548_();
		level.m_8767_(ParticleTypes.f_123746_, p.m_20185_(), p.m_20186_() + 1.0D, p.m_20189_(), 25, 0.4D, 0.8D, 0.4D,
				0.03D);
		sound(level, p, SoundEvents.f_12554_, 0.6F, 0.5F);
		p.m_5661_(Component.m_237113_("§8You switch it off. Nothing hurts. Nothing matters."), true);
		return true;
	}

	// ══════════════════════════════════════════════════════
	// COMPULSION ORDERS — given as plain chat
	// ══════════════════════════════════════════════════════

	/** What a compelled target can be ordered to do in chat. */
	private enum OrderType { RUN_AWAY, JUMP, GIVE, KILL_SELF, STAKE_SELF }

	/** The group the {@code give me your ___} order can demand. */
	private enum GiveKind {
		/**
		 * Each kind carries the word echoed back in chat and a test on the stack's item class. BOW
		 * also accepts crossbows, and WEAPON is a wider union that includes tridents.
		 */
		SWORD("sword", s -> s.m_41720_() instanceof net.minecraft.world.item.SwordItem),
		PICKAXE("pickaxe", s -> s.m_41720_() instanceof net.minecraft.world.item.PickaxeItem),
		AXE("axe", s -> s.m_41720_() instanceof net.minecraft.world.item.AxeItem),
		SHOVEL("shovel", s -> s.m_41720_() instanceof net.minecraft.world.item.ShovelItem),
		HOE("hoe", s -> s.m_41720_() instanceof net.minecraft.world.item.HoeItem),
		BOW("bow", s -> s.m_41720_() instanceof net.minecraft.world.item.BowItem
				|| s.m_41720_() instanceof net.minecraft.world.item.CrossbowItem),
		WEAPON("weapon", s -> s.m_41720_() instanceof net.minecraft.world.item.SwordItem
				|| s.m_41720_() instanceof net.minecraft.world.item.AxeItem
				|| s.m_41720_() instanceof net.minecraft.world.item.BowItem
				|| s.m_41720_() instanceof net.minecraft.world.item.CrossbowItem
				|| s.m_41720_() instanceof net.minecraft.world.item.TridentItem);

		final String label;
		final java.util.function.Predicate<ItemStack> test;

		GiveKind(String label, java.util.function.Predicate<ItemStack> test) {
			this.label = label;
			this.test = test;
		}
	}

	/**
	 * Maps a word captured by GIVE_PAT to a kind. "pick" and "crossbow" alias PICKAXE and BOW, and
	 * of the pattern's words only "weapon" reaches the default.
	 */
	private static GiveKind giveKind(String word) {
		return switch (word) {
			case "sword" -> GiveKind.SWORD;
			case "pickaxe", "pick" -> GiveKind.PICKAXE;
			case "axe" -> GiveKind.AXE;
			case "shovel" -> GiveKind.SHOVEL;
			case "hoe" -> GiveKind.HOE;
			case "bow", "crossbow" -> GiveKind.BOW;
			default -> GiveKind.WEAPON;
		};
	}

	/**
	 * type is always set. kind is non-null only for GIVE, which is the only case that reads it.
	 */
	private record ParsedOrder(OrderType type, GiveKind kind) {
	}

	/** A compulsion armed by {@link #compulsion}: waiting on the vampire to speak an order. */
	private static final class Compulsion {
		/** Who holds it — only they may order. */
		final UUID compeller;
		/** Game tick it expires. */
		final long expiry;

		/**
		 * Stored in compulsions under the target's UUID. onChat filters on both fields, and
		 * giveOrder checks them again before acting.
		 */
		Compulsion(UUID compeller, long expiry) {
			this.compeller = compeller;
			this.expiry = expiry;
		}
	}

	/** An order being carried out by ticker. */
	private static final class ActiveOrder {
		/**
		 * Stored in activeOrders under the target's UUID. endTick is absolute, and nextTick is the
		 * only mutable field, advanced by tickRun for mobs and by tickJump.
		 */
		final OrderType type;
		final UUID compeller;
		final long endTick;
		/** Next tick the order re-asserts itself (jump interval / path re-issue). */
		long nextTick = 0L;

		ActiveOrder(OrderType type, UUID compeller, long endTick) {
			this.type = type;
			this.compeller = compeller;
			this.endTick = endTick;
		}
	}

	/**
	 * Word-bounded order patterns. Self-destruction orders are checked first and only match when aimed at
	 * the target ("yourself"). The optional trailing "s" accepts plurals: "swords", "axes".
	 */
	private static final Pattern STAKE_PAT = Pattern.compile("\\b(stake|impale)\\s+(yourself|urself)\\b");
	/**
	 * Both self-destruction patterns need "yourself" or "urself" right after the verb, so "kill
	 * the zombie" matches neither; "end your life" is a separate alternative.
	 */
	private static final Pattern KILL_PAT = Pattern.compile("\\b(kill|end)\\s+(yourself|urself)\\b|\\bend\\s+your\\s+life\\b");
	/**
	 * The trailing \b means group 1 always holds a whole word from the list. For example, "hand
	 * over the pickaxes" yields pickaxe and "give me your swords" yields sword.
	 */
	private static final Pattern GIVE_PAT = Pattern.compile("\\b(?:give|hand|pass)\\s+(?:me|over)\\s+(?:your|ur|the)\\s+(sword|pickaxe|pick|axe|shovel|hoe|crossbow|bow|weapon)s?\\b");
	/**
	 * JUMP_PAT matches the bare word anywhere in the message. RUN_PAT needs one of three phrases
	 * written with a single space.
	 */
	private static final Pattern JUMP_PAT = Pattern.compile("\\bjump\\b");
	private static final Pattern RUN_PAT = Pattern.compile("\\b(run away|flee|go away)\\b");

	private static ParsedOrder parseOrder(String raw) {
		// Lower-casing with Locale.ROOT keeps matching independent of the server's default locale.
		// Patterns are tried in a fixed priority and the first hit wins: "stake yourself then
		// jump" gives STAKE_SELF, and "jump and run away" gives JUMP.
		String msg = raw.toLowerCase(java.util.Locale.ROOT);
		// self-destruction orders take priority
		if (STAKE_PAT.matcher(msg).find())
			return new ParsedOrder(OrderType.STAKE_SELF, null);
		if (KILL_PAT.matcher(msg).find())
			return new ParsedOrder(OrderType.KILL_SELF, null);
		java.util.regex.Matcher g = GIVE_PAT.matcher(msg);
		if (g.find())
			return new ParsedOrder(OrderType.GIVE, giveKind(g.group(1)));
		if (JUMP_PAT.matcher(msg).find())
			return new ParsedOrder(OrderType.JUMP, null);
		if (RUN_PAT.matcher(msg).find())
			return new ParsedOrder(OrderType.RUN_AWAY, null);
		return null;
	}

	/**
	 * Reads whatever the compelling vampire says in chat and turns it into an order for every target they
	 * currently hold under compulsion.
	 */
	@SubscribeEvent
	public static void onChat(net.minecraftforge.event.ServerChatEvent event) {
		// Returns before any lookup in the usual case, where nobody is under compulsion.
		if (compulsions.isEmpty())
			return;
		ServerPlayer speaker = event.getPlayer();
		if (speaker == null)
			return;
		MinecraftServer server = speaker.m_20194_();
		if (server == null)
			return;
		long now = server.m_129921_();
		java.util.List<UUID> targets = null;
		// Collects every unexpired compulsion held by the speaker, so one message orders all of
		// their targets at once. The list stays null when there are none, and then the message is
		// never parsed.
		for (var e : compulsions.entrySet()) {
			Compulsion c = e.getValue();
			if (!c.compeller.equals(speaker.m_20148_()) || c.expiry < now)
				continue;
			if (targets == null)
				targets = new java.util.ArrayList<>();
			targets.add(e.getKey());
		}
		if (targets == null)
			return;
		// The parse comes after the holder check. This handler does not cancel the event, so an
		// order still shows in chat like any other message.
		ParsedOrder order = parseOrder(event.getRawText());
		if (order == null)
			return; // not an order — plain conversation passes through and nothing happens
		// carry the orders out on the server thread
		final List<UUID> resolved = targets;
		// The orders run later through server.execute, so giveOrder re-reads compulsions and
		// repeats every check in case the state changed in between.
		server.execute(() -> {
			for (UUID id : resolved)
				giveOrder(server, speaker, id, order);
		});
	}

	private static void giveOrder(MinecraftServer server, ServerPlayer speaker, UUID targetId, ParsedOrder order) {
		// Rechecks in order: the compulsion still exists and belongs to the speaker, has not
		// expired, the speaker is still a vampire, and the target is found alive. Every failure
		// after the first also drops the entry.
		Compulsion c = compulsions.get(targetId);
		if (c == null || !c.compeller.equals(speaker.m_20148_()))
			return;
		long now = server.m_129921_();
		if (c.expiry < now) {
			compulsions.remove(targetId);
			return;
		}
		if (!VampirePassiveSystem.isVampire(speaker)) {
			compulsions.remove(targetId); // no longer a vampire
			return;
		}
		LivingEntity t = findLiving(server, targetId);
		if (t == null || !t.m_6084_()) {
			compulsions.remove(targetId);
			return;
		}
		// Any accepted order ends the compulsion, including a GIVE that finds nothing. Two of the
		// effects applied in compulsion are removed so the target can act.
		compulsions.remove(targetId); // one accepted order, then the entrancement ends
		t.m_21195_(MobEffects.f_19597_); // SLOWNESS — they can walk now
		t.m_21195_(MobEffects.f_19613_); // WEAKNESS

		// The tier is read from the speaker now, not at cast time, and it only changes how long
		// run and jump orders last.
		boolean strong = VampirePassiveSystem.isOriginalOrTribrid(speaker);
		String name = t.m_5446_().getString();
		switch (order.type) {
			case RUN_AWAY -> {
				// Run lasts 120 ticks, or 200 when strong, counted from now. A mob also goes into
				// compelled for that span so it cannot pick a target while fleeing.
				long end = now + (strong ? RUN_TICKS_STRONG : RUN_TICKS_NORMAL);
				activeOrders.put(targetId, new ActiveOrder(OrderType.RUN_AWAY, speaker.m_20148_(), end));
				if (t instanceof Mob m) {
					m.m_6710_(null);
					compelled.put(m.m_20148_(), end); // no retargeting while the order runs
				}
				// The effect length is end minus now, so it runs out together with the order.
				t.m_7292_(new MobEffectInstance(MobEffects.f_19596_, (int) (end - now), 1, false, false, false));
				tell(t, "§5\"Run.\" §7Your legs move before you can think.");
				speaker.m_5661_(Component.m_237113_("§5" + name + " runs from you."), true);
			}
			case JUMP -> {
				long end = now + (strong ? JUMP_TICKS_STRONG : JUMP_TICKS_NORMAL);
				activeOrders.put(targetId, new ActiveOrder(OrderType.JUMP, speaker.m_20148_(), end));
				if (t instanceof Mob m) {
					m.m_6710_(null);
					compelled.put(m.m_20148_(), end); // no retargeting while the order runs
				}
				tell(t, "§5\"Jump.\" §7Your body obeys before your mind can object.");
				speaker.m_5661_(Component.m_237113_("§5" + name + " starts jumping."), true);
			}
			case GIVE -> {
				// takeFirstMatching removes the stack from the target before anything is handed
				// over, and returns an empty stack when nothing matches.
				ItemStack taken = takeFirstMatching(t, order.kind.test);
				if (taken.m_41619_()) {
					speaker.m_5661_(Component.m_237113_("§6" + name + " has no " + order.kind.label + " to give."), true);
					tell(t, "§5You feel the urge to hand something over — but you have nothing to give.");
					return;
				}
				String itemName = taken.m_41786_().getString();
				if (!speaker.m_36356_(taken))
					speaker.m_36176_(taken, false); // inventory full: it lands at the compeller's feet
				if (t.m_9236_() instanceof ServerLevel level) {
					level.m_8767_(ParticleTypes.f_123809_, t.m_20185_(), t.m_20188_(), t.m_20189_(), 15, 0.3D, 0.4D, 0.3D, 0.3D);
					sound(level, speaker, net.minecraft.sounds.SoundEvents.f_12019_, 0.8F, 0.8F);
				}
				tell(t, "§5Your hand moves on its own — you give up your §f" + itemName + "§5.");
				speaker.m_5661_(Component.m_237113_("§5" + name + " hands you their §f" + itemName + "§5."), true);
			}
			// Both death orders share one path; the boolean only changes the wording.
			case KILL_SELF, STAKE_SELF -> obeyDeathOrder(server, speaker, t, order.type == OrderType.STAKE_SELF);
		}
	}

	/** Carries out a "kill yourself" / "stake yourself" order. */
	private static void obeyDeathOrder(MinecraftServer server, ServerPlayer speaker, LivingEntity t, boolean staking) {
		String name = t.m_5446_().getString();
		// VampirePassiveSystem.forceSelfStake decides everything for vampire players. Only its
		// three named results produce messages here; any other result is silent.
		if (t instanceof ServerPlayer tp && VampirePassiveSystem.isVampire(tp)) {
			VampirePassiveSystem.ForcedStakeResult result = VampirePassiveSystem.forceSelfStake(tp);
			switch (result) {
				case STAKED -> speaker.m_5661_(Component.m_237113_("§4" + name + " drives a stake through their own heart."), true);
				case WRONG_STAKE -> speaker.m_5661_(Component.m_237113_("§6" + name + " tries — but the wood they carry can't end them."), true);
				case NO_STAKE -> {
					speaker.m_5661_(Component.m_237113_("§6" + name + " has no stake to turn on themselves — your order fails."), true);
					tp.m_213846_(Component.m_237113_("§5A vampire's voice tells you to end it — §7but you have nothing to end it with. The urge fades."));
				}
				default -> {
				}
			}
			return; // the vampire system decides the outcome for vampire players
		}
		// vampire mobs and bosses refuse; anything else dies
		if (t instanceof net.mcreator.vampire.entity.VampireEntityEntity) {
			speaker.m_5661_(Component.m_237113_("§6A vampire won't end itself without a stake in hand."), true);
			return;
		}
		// Bosses refuse once vampire mobs have been ruled out by the check above. Only what
		// remains reaches the damage below.
		if (t.m_6095_().m_204039_(net.minecraftforge.common.Tags.EntityTypes.BOSSES)) {
			speaker.m_5661_(Component.m_237113_("§6" + name + " is too powerful to be made to do that."), true);
			return;
		}
		tell(t, staking ? "§4Your hands find a stake. §8You cannot stop them." : "§4Something inside you simply... stops. §8You cannot stop it.");
		if (t.m_9236_() instanceof ServerLevel level)
			level.m_8767_(ParticleTypes.f_123746_, t.m_20185_(), t.m_20186_() + 1.0D, t.m_20189_(), 15, 0.3D, 0.5D, 0.3D, 0.03D);
		// The kill is Float.MAX_VALUE damage credited to the speaker through dmg().
		t.m_6469_(dmg(speaker), Float.MAX_VALUE);
		speaker.m_5661_(Component.m_237113_("§4" + name + (staking ? " stakes themselves." : " ends their own life.")), true);
	}

	/** Finds the first item matching the demanded kind and removes it from the target's gear. */
	private static ItemStack takeFirstMatching(LivingEntity t, java.util.function.Predicate<ItemStack> test) {
		// Players are searched in a fixed order: the selected slot, then the main inventory list
		// from index 0, then offhand slot 0. Other entities are searched in mainhand, then
		// offhand. The first match is copied, its slot is emptied and the copy is returned.
		if (t instanceof ServerPlayer tp) {
			Inventory inv = tp.m_150109_();
			ItemStack held = inv.m_8020_(inv.f_35977_); // the slot they're holding in
			if (!held.m_41619_() && test.test(held)) {
				ItemStack copy = held.m_41777_();
				inv.m_6836_(inv.f_35977_, ItemStack.f_41583_);
				return copy;
			}
			for (int i = 0; i < inv.f_35974_.size(); i++) {
				ItemStack s = inv.f_35974_.get(i);
				if (!s.m_41619_() && test.test(s)) {
					ItemStack copy = s.m_41777_();
					inv.f_35974_.set(i, ItemStack.f_41583_);
					return copy;
				}
			}
			ItemStack off = inv.f_35976_.get(0); // offhand
			if (!off.m_41619_() && test.test(off)) {
				ItemStack copy = off.m_41777_();
				inv.f_35976_.set(0, ItemStack.f_41583_);
				return copy;
			}
			return ItemStack.f_41583_;
		}
		for (EquipmentSlot slot : new EquipmentSlot[]{ EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND }) {
			ItemStack s = t.m_6844_(slot);
			if (!s.m_41619_() && test.test(s)) {
				ItemStack copy = s.m_41777_();
				t.m_8061_(slot, ItemStack.f_41583_);
				return copy;
			}
		}
		return ItemStack.f_41583_;
	}

	/** Drives the running/jumping orders each tick until expiry, the target's death, or the compeller leaving. */
	private static void tickActiveOrders(MinecraftServer server, long now) {
		// Iterates over a copy, because tickRun and the default branch remove entries from
		// activeOrders during the loop.
		for (var entry : new java.util.ArrayList<>(activeOrders.entrySet())) {
			UUID id = entry.getKey();
			ActiveOrder o = entry.getValue();
			LivingEntity t = findLiving(server, id);
			// An order ends when its target can't be found or isn't alive, or when endTick is
			// reached. Its compelled entry is removed with it.
			if (t == null || !t.m_6084_() || now >= o.endTick) {
				activeOrders.remove(id);
				compelled.remove(id);
				continue;
			}
			switch (o.type) {
				case RUN_AWAY -> tickRun(server, t, o, now);
				case JUMP -> tickJump(t, o, now);
				// giveOrder stores only RUN_AWAY and JUMP here, so any other type is simply
				// dropped.
				default -> activeOrders.remove(id);
			}
		}
	}

	private static void tickRun(MinecraftServer server, LivingEntity t, ActiveOrder o, long now) {
		// Running away needs the compeller online and in the target's level, because the direction
		// is worked out from their position on every tick.
		ServerPlayer from = server.m_6846_().m_11259_(o.compeller);
		// the order breaks once the compeller is offline or in another level
		if (from == null || from.m_9236_() != t.m_9236_()) {
			activeOrders.remove(t.m_20148_());
			compelled.remove(t.m_20148_());
			return;
		}
		// Points away from the compeller in the horizontal plane. If the two overlap, the
		// direction comes from two m_188500_ values minus 0.5; if even that is near zero, it falls
		// back to +x.
		Vec3 away = new Vec3(t.m_20185_() - from.m_20185_(), 0, t.m_20189_() - from.m_20189_());
		if (away.m_82556_() < 0.0001D)
			away = new Vec3(t.m_217043_().m_188500_() - 0.5D, 0, t.m_217043_().m_188500_() - 0.5D);
		if (away.m_82556_() < 0.0001D)
			away = new Vec3(1, 0, 0);
		away = away.m_82541_();
		if (t instanceof ServerPlayer tp) {
			Vec3 dm = tp.m_20184_();
			// Players are steered by velocity on every tick and keep their current vertical
			// component. 0.32 blocks per tick × 20 ticks gives 6.4 blocks per second.
			tp.m_20334_(away.f_82479_ * 0.32D, dm.f_82480_, away.f_82481_ * 0.32D); // ~6.4 blocks/second
			tp.f_19864_ = true;
		} else if (t instanceof Mob m && now >= o.nextTick) {
			// Mobs get a path target 14 blocks away along the flee direction at speed 1.5. It is
			// re-issued every 10 ticks because the direction changes as they move.
			Vec3 dest = t.m_20182_().m_82549_(away.m_82490_(14.0D));
			m.m_21573_().m_26519_(dest.f_82479_, dest.f_82480_, dest.f_82481_, 1.5D);
			o.nextTick = now + 10L; // re-issue so it keeps running when it reaches a turn
		}
	}

	private static void tickJump(LivingEntity t, ActiveOrder o, long now) {
		// Hops only when one is due and m_20096_() is true. Horizontal motion is kept, vertical
		// motion is set to 0.5, and the next hop is due 12 ticks later.
		if (now < o.nextTick || !t.m_20096_())
			return;
		Vec3 dm = t.m_20184_();
		t.m_20334_(dm.f_82479_, 0.5D, dm.f_82481_);
		t.f_19864_ = true;
		o.nextTick = now + 12L; // a rhythmic hop, not a strobe
	}

	/** Sends a message to the target if it is a player. */
	private static void tell(LivingEntity t, String msg) {
		if (t instanceof ServerPlayer sp)
			sp.m_213846_(Component.m_237113_(msg));
	}

	/** Looks up any live entity (player or mob) by UUID across every level. */
	private static LivingEntity findLiving(MinecraftServer server, UUID id) {
		// Players are checked first through the player list. Other entities are searched level by
		// level and the first LivingEntity found wins; a non-living entity with this UUID counts
		// as not found.
		ServerPlayer sp = server.m_6846_().m_11259_(id);
		if (sp != null)
			return sp;
		for (ServerLevel lvl : server.m_129785_()) {
			net.minecraft.world.entity.Entity e = lvl.m_8791_(id);
			if (e instanceof LivingEntity le)
				return le;
		}
		return null;
	}

	// ══════════════════════════════════════ helpers ══════════════════════════════════════

	private static DamageSource dmg(ServerPlayer p) {
		// All ability damage goes through this one source, built with the caster passed as both
		// arguments, so the damage is credited to the vampire.
		return p.m_269291_().m_269104_(p, p);
	}

	/** Friendly-fire guard + sanity filter. */
	private static boolean valid(ServerPlayer p, LivingEntity e) {
		// The shared target filter for targetInSight and senses. It rejects the caster, anything
		// not alive, anything for which m_5833_ is true, armour stands, and tamable animals for
		// which m_21830_(p) holds.
		if (e == p || !e.m_6084_() || e.m_5833_() || e instanceof ArmorStand)
			return false;
		if (e instanceof TamableAnimal t && t.m_21830_(p))
			return false;
		return true;
	}

	/**
	 * True for the mod's vampire mob class, or for a ServerPlayer that VampirePassiveSystem
	 * reports as a vampire.
	 */
	private static boolean isVampireLike(LivingEntity e) {
		if (e instanceof net.mcreator.vampire.entity.VampireEntityEntity)
			return true;
		return e instanceof ServerPlayer sp && VampirePassiveSystem.isVampire(sp);
	}

	/**
	 * Non-players always return false here, so compelled mobs never resist. Each listed id is
	 * resolved through the item registry on every call, and an id that resolves to null or to
	 * Items.f_41852_ is skipped.
	 */
	private static boolean hasVervain(LivingEntity e) {
		if (!(e instanceof Player player))
			return false;
		for (String id : VERVAIN_ITEMS) {
			ResourceLocation rl = ResourceLocation.m_135820_(id);
			Item item = rl == null ? null : ForgeRegistries.ITEMS.getValue(rl);
			if (item == null || item == Items.f_41852_)
				continue;
			// All three of the inventory's lists are scanned, and one matching stack anywhere is
			// enough.
			for (ItemStack s : player.m_150109_().f_35974_)
				if (s.m_150930_(item))
					return true;
			for (ItemStack s : player.m_150109_().f_35975_)
				if (s.m_150930_(item))
					return true;
			for (ItemStack s : player.m_150109_().f_35976_)
				if (s.m_150930_(item))
					return true;
		}
		return false;
	}

	private static String compass(double dx, double dz) {
		String[] names = {"east", "south-east", "south", "south-west", "west", "north-west", "north", "north-east"};
		// Divides atan2(dz, dx) in degrees by 45 and rounds it to an octant, and floorMod wraps
		// negatives into 0–7. dx 0, dz 10 gives 90° → 2 → south; dx -5, dz -5 gives -135° → -3 → 5
		// → north-west.
		int idx = Math.floorMod((int) Math.round(Math.toDegrees(Math.atan2(dz, dx)) / 45.0D), 8);
		return names[idx];
	}

	private static LivingEntity targetInSight(ServerPlayer p, double range) {
		// Uses valid() as the default filter.
		return targetInSight(p, range, x -> valid(p, x));
	}

	private static LivingEntity targetInSight(ServerPlayer p, double range,
				java.util.function.Predicate<LivingEntity> filter) {
		// Casts a ray from m_146892_ along the look vector for range blocks. Candidates come from
		// the caster's box stretched along that ray and grown by 1.
		Vec3 start = p.m_146892_();
		Vec3 look = p.m_20154_();
		Vec3 end = start.m_82549_(look.m_82490_(range));
		AABB search = p.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(1.0D);
		LivingEntity best = null;
		double bestD = Double.MAX_VALUE;
		for (Entity e : p.m_9236_().m_6249_(p, search, x -> x instanceof LivingEntity le && filter.test(le))) {
			// Each candidate is tested against its own box grown by m_6143_() + 0.2, which makes
			// thin entities easier to hit.
			AABB box = e.m_20191_().m_82400_(e.m_6143_() + 0.2D);
			Optional<Vec3> hit = box.m_82371_(start, end);
			double d;
			// The distance is squared, from the ray start to the point where the ray enters the
			// box. A start point already inside a box counts as 0, and a box the ray misses is
			// skipped.
			if (hit.isPresent())
				d = start.m_82557_(hit.get());
			else if (box.m_82390_(start))
				d = 0.0D;
			else
				continue;
			// The closest hit wins, but only if m_142582_ passes for it. A nearer entity that
			// fails that check does not hide a farther one that passes.
			if (d < bestD && p.m_142582_(e)) {
				bestD = d;
				best = (LivingEntity) e;
			}
		}
		return best;
	}

	private static void sound(ServerLevel level, ServerPlayer p, net.minecraft.sounds.SoundEvent ev, float vol,
				float pitch) {
		// The sound is always placed at the caster's block position, even when the effect happens
		// at a target.
		level.m_5594_(null, p.m_20183_(), ev, net.minecraft.sounds.SoundSource.PLAYERS, vol, pitch);
	}

	private static void fail(ServerPlayer p, String why) {
		// Failures use the same true flag as the other status messages here, with a red colour
		// prefix.
		p.m_5661_(Component.m_237113_("§c" + why), true);
	}

	// ── tiny server tick scheduler (delayed effects: super punch knockback, bloodlust crash, humanity return) ──

	private static final class Scheduled {
		/**
		 * runAt is an absolute server tick. The task runs on the first end-of-tick pass that sees
		 * the tick count at or past it.
		 */
		final long runAt;
		final Runnable task;

		Scheduled(long runAt, Runnable task) {
			this.runAt = runAt;
			this.task = task;
		}
	}

	/**
	 * A plain list that is scanned in full on each tick; tasks that fall due together run in the
	 * order they were added.
	 */
	private static final List<Scheduled> scheduled = new ArrayList<>();

	private static void schedule(MinecraftServer server, int delayTicks, Runnable task) {
		// The delay is added to the current tick count. A task scheduled while others run is added
		// to this list and picked up on a later tick.
		scheduled.add(new Scheduled(server.m_129921_() + delayTicks, task));
	}

	// ══════════════════════════════════════════════════════
	// SERVER EVENTS
	// ══════════════════════════════════════════════════════

	@SubscribeEvent
	public static void onServerStarting(net.minecraftforge.event.server.ServerStartingEvent event) {
		// Gives each server run a fresh start.
		clearServerState();
	}

	@SubscribeEvent
	public static void onServerStopped(net.minecraftforge.event.server.ServerStoppedEvent event) {
		clearServerState();
	}

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		// Acts once per tick, in the END phase only; the server is taken from the lifecycle hooks.
		if (event.phase != TickEvent.Phase.END)
			return;
		MinecraftServer server = net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
		if (server == null)
			return;
		long now = server.m_129921_();

		// Every 200 ticks, expired entries are swept from compelled, leapGrace and compulsions.
		// Between sweeps, those maps shrink only when a handler meets a stale entry or an order
		// ends.
		if (now % 200 == 0) {
			compelled.values().removeIf(t -> t < now);
			leapGrace.values().removeIf(t -> t < now);
			compulsions.values().removeIf(c -> c.expiry < now);
		}

		// drive the running / jumping orders every tick so they read as motion, not a strobe
		if (!activeOrders.isEmpty())
			tickActiveOrders(server, now);

		// Due tasks are first copied out and removed, then run, so a task that schedules another
		// cannot change the list being iterated. An exception from one task is logged and the
		// remaining tasks still run.
		if (scheduled.isEmpty())
			return;
		List<Scheduled> due = new ArrayList<>();
		for (Scheduled s : scheduled)
			if (s.runAt <= now)
				due.add(s);
		if (due.isEmpty())
			return;
		scheduled.removeAll(due);
		for (Scheduled s : due) {
			try {
				s.task.run();
			} catch (Exception e) {
				LOGGER.warn("[VampireAbility] scheduled task failed", e);
			}
		}
	}

	/** While compelled, a mob cannot acquire a new target. */
	@SubscribeEvent
	public static void onChangeTarget(LivingChangeTargetEvent event) {
		// Returns before any lookup in the normal case, where no mob is compelled.
		if (compelled.isEmpty())
			return;
		if (event.getEntity() instanceof Mob mob) {
			Long until = compelled.get(mob.m_20148_());
			if (until == null)
				return;
			MinecraftServer server = mob.m_20194_();
			if (server == null)
				return;
			// Expired entries are dropped lazily here. While an entry is still valid, only a
			// change to a non-null target is cancelled, so a mob may still lose its target.
			if (server.m_129921_() > until) {
				compelled.remove(mob.m_20148_());
				return;
			}
			if (event.getNewTarget() != null)
				event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		// Only the server-side END phase for ServerPlayers gets through.
		if (event.phase != TickEvent.Phase.END || event.side != net.minecraftforge.fml.LogicalSide.SERVER)
			return;
		if (!(event.player instanceof ServerPlayer sp))
			return;
		if (sp.f_19797_ % 20 != 0)
			return; // vampire state changes slowly; once a second is plenty
		// syncFlags sends nothing unless the bits changed, so most of these calls end after one
		// map lookup.
		syncFlags(sp, false);
	}

	@SubscribeEvent
	public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
		// Login forces a send, so the client starts with the current flags even if lastFlags
		// already matches.
		if (event.getEntity() instanceof ServerPlayer sp)
			syncFlags(sp, true);
	}

	@SubscribeEvent
	public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		// Drops the leaving player's own entries. compulsions and activeOrders are keyed by
		// target, so this ends only compulsions and orders on this player, not ones the player
		// gave; cooldowns are kept.
		UUID id = event.getEntity().m_20148_();
		lastFlags.remove(id);
		superPunchExpiry.remove(id);
		leapGrace.remove(id);
		compulsions.remove(id);
		activeOrders.remove(id);
	}

	private static void syncFlags(ServerPlayer p, boolean force) {
		boolean vampire = VampirePassiveSystem.isVampire(p);
		boolean original = vampire && VampirePassiveSystem.isOriginalOrTribrid(p);
		// Packs the two flags as bit 1 for vampire and bit 2 for Original. original is false
		// unless vampire, so the value is 0, 1 or 3.
		int bits = (vampire ? 1 : 0) | (original ? 2 : 0);
		Integer last = lastFlags.get(p.m_20148_());
		if (!force && last != null && last == bits)
			return;
		lastFlags.put(p.m_20148_(), bits);
		// FLAGS is null until registerNetwork has run, and then the send is skipped. lastFlags is
		// already updated by then, so that state is not resent until it changes or the player logs
		// in again.
		if (FLAGS != null)
			FLAGS.send(PacketDistributor.PLAYER.with(() -> p), new FlagPacket(vampire, original));
	}

	// ══════════════════════════════════════════════════════
	// COMMANDS
	// ══════════════════════════════════════════════════════

	@SubscribeEvent
	public static void onRegisterCommands(RegisterCommandsEvent event) {
		// command-friendly names next to the wheel labels: "/vability leap"
		List<String> shortNames = new ArrayList<>();
		// Strips the five-character vamp_ prefix for tab completion, for example
		// vamp_healing_blood → healing_blood.
		for (String k : KEYS)
			shortNames.add(k.substring("vamp_".length()));

		// With no argument the command lists every ability; with one it casts.
		// StringArgumentType.word() keeps the argument to a single word.
		event.getDispatcher().register(Commands.m_82127_("vability")
				.executes(ctx -> {
					ServerPlayer p = ctx.getSource().m_81375_();
					p.m_213846_(Component.m_237113_("§5§l✦ Vampire Abilities ✦"));
					for (Ability a : Ability.values())
						p.m_213846_(Component.m_237113_("§7/vability §f" + a.key.substring("vamp_".length())
								+ " §8— §7" + a.description));
					return 1;
				})
				.then(Commands.m_82129_("ability", StringArgumentType.word())
						.suggests((c, b) -> net.minecraft.commands.SharedSuggestionProvider.m_82970_(shortNames, b))
						.executes(ctx -> {
							ServerPlayer p = ctx.getSource().m_81375_();
							String name = StringArgumentType.getString(ctx, "ability");
							// Accepts the name with or without the prefix: "leap" and "vamp_leap"
							// both become vamp_leap. Returns 1 for a successful cast and 0 for an
							// unknown name or a failed cast.
							String key = name.startsWith("vamp_") ? name : "vamp_" + name;
							if (!isAbilityKey(key)) {
								p.m_213846_(Component.m_237113_("§cUnknown ability. Use §f/vability §cto list them."));
								return 0;
							}
							return castFromWheel(p, key) ? 1 : 0;
						})));
	}

	// ══════════════════════════════════════════════════════
	// NETWORKING
	// ══════════════════════════════════════════════════════

	/** Client-side mirror of the local player's vampire flags. */
	public static class ClientVampireFlag {
		/**
		 * FlagPacket.handle writes these inside enqueued work; volatile makes the latest values
		 * visible to other threads. Both stay false until the first packet arrives.
		 */
		public static volatile boolean isVampire = false;
		public static volatile boolean isOriginal = false;
	}

	/**
	 * Both version predicates compare with this exact string, so the channel only connects to
	 * peers reporting the same version.
	 */
	private static final String NET_VERSION = "1";
	public static net.minecraftforge.network.simple.SimpleChannel FLAGS;

	@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD)
	public static class NetSetup {
		@SubscribeEvent
		public static void onCommonSetup(FMLCommonSetupEvent event) {
			// enqueueWork defers channel creation to the main thread after common setup.
			event.enqueueWork(VampireAbilitySystem::registerNetwork);
		}
	}

	static void registerNetwork() {
		FLAGS = net.minecraftforge.network.NetworkRegistry.newSimpleChannel(
				new ResourceLocation("vampire", "vampire_flags"), () -> NET_VERSION,
				NET_VERSION::equals, NET_VERSION::equals);
		// Message ids 0 and 1 must match on both sides. Both packet types share this one channel.
		FLAGS.registerMessage(0, FlagPacket.class, FlagPacket::encode, FlagPacket::decode, FlagPacket::handle);
		FLAGS.registerMessage(1, AbilityCastPacket.class, AbilityCastPacket::encode, AbilityCastPacket::decode,
				AbilityCastPacket::handle);
	}

	/** Server → client: whether the player is a vampire and whether they are an Original. */
	public static class FlagPacket {
		final boolean vampire;
		final boolean original;

		public FlagPacket(boolean vampire, boolean original) {
			this.vampire = vampire;
			this.original = original;
		}

		static void encode(FlagPacket p, FriendlyByteBuf b) {
			// Field order must mirror decode: vampire first, then original.
			b.writeBoolean(p.vampire);
			b.writeBoolean(p.original);
		}

		static FlagPacket decode(FriendlyByteBuf b) {
			return new FlagPacket(b.readBoolean(), b.readBoolean());
		}

		static void handle(FlagPacket p, Supplier<NetworkEvent.Context> ctx) {
			// The flags are applied inside enqueueWork rather than on the network thread.
			ctx.get().enqueueWork(() -> {
				ClientVampireFlag.isVampire = p.vampire;
				ClientVampireFlag.isOriginal = p.original;
			});
			ctx.get().setPacketHandled(true);
		}
	}

	/** Client → server: "cast this wheel slot" (keyed by ability id, re-validated server-side). */
	public static class AbilityCastPacket {
		final String key;

		public AbilityCastPacket(String key) {
			this.key = key;
		}

		static void encode(AbilityCastPacket p, FriendlyByteBuf b) {
			// The key is capped at 64 characters on both write and read, and every ability key is
			// well under that.
			b.m_130072_(p.key, 64);
		}

		static AbilityCastPacket decode(FriendlyByteBuf b) {
			return new AbilityCastPacket(b.m_130136_(64));
		}

		static void handle(AbilityCastPacket p, Supplier<NetworkEvent.Context> ctx) {
			NetworkEvent.Context c = ctx.get();
			// The sender is read on the network thread and captured for the queued work, which
			// returns early if it is null.
			ServerPlayer sender = c.getSender();
			c.enqueueWork(() -> {
				// An unknown key stops here with no feedback. A known key takes the same path as
				// the command, so castFromWheel and cast repeat every check.
				if (sender == null || !VampireAbilitySystem.isAbilityKey(p.key))
					return;
				VampireAbilitySystem.castFromWheel(sender, p.key);
			});
			c.setPacketHandled(true);
		}
	}
}
