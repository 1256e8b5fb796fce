/*
 * Runs a server-side blood economy for vampire and immortal players: the per-tick player handler
 * recomputes level and max blood from stored XP, drains blood over time and in combat, applies
 * status effects, drives feeding while a key is held and sends the HUD and drain panel to the
 * client. Feeding goes through tryFeed, which either bites, sneak-drains, recoils from vervain or,
 * for a player in limbo, completes the transformation. XP lives in the player's persistent NBT and
 * reaches addVampireXp from feeding, passive kills and an operator command; the level change
 * itself is picked up on the next tick. Per-player feed state, recoil locks and panel views are
 * kept in static maps keyed by player UUID.
 */
package net.mcreator.vampire.procedures;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.mcreator.vampire.VampireAccessories;
import net.mcreator.vampire.entity.VampireEntityEntity;
import net.mcreator.vampire.eventhandlers.VampireSkillSystem;
import net.mcreator.vampire.network.BloodHudPacket;
import net.mcreator.vampire.network.BloodPanelPacket;
import net.mcreator.vampire.network.VampireModVariables;
import net.minecraft.commands.Commands;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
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
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered on the Forge event bus for the "vampire" mod id, so the static handlers marked with
 * SubscribeEvent below are called by the game without any instance being created.
 */
@Mod.EventBusSubscriber(modid = "vampire")
public class BloodSystem {

	/**
	 * Base drain applied once every 20 ticks; at this rate a full 100-blood pool at level 0
	 * empties in 2000 seconds with no combat.
	 */
	private static final double BLOOD_DRAIN_PER_SECOND = 0.05;
	/**
	 * Blood gained per bite, capped by the room left below max blood.
	 */
	private static final double BLOOD_PER_FEED = 15;
	/**
	 * Damage dealt to the victim by each bite before any accessory bonus.
	 */
	private static final float FEED_VICTIM_DAMAGE = 1.5f;

	// Max blood for vampire levels 0-25.
	public static final double[] MAX_BLOOD_PER_LEVEL = { 100, 130, 165, 205, 250, 300, 360, 430, 510, 600, 700, 720, 740, 760, 780, 800, 820, 840, 860, 880, 900, 920, 940, 960, 980, 1000 };

	/**
	 * Highest level index; used to clamp every lookup into MAX_BLOOD_PER_LEVEL and LEVEL_XP, both
	 * of which have 26 entries.
	 */
	public static final int MAX_VAMPIRE_LEVEL = 25;

	// ── Vampire progression XP (25 levels) ──
	public static final int[] LEVEL_XP = { 0, 100, 250, 450, 700, 1000, 1400, 1900, 2500, 3200, 4000, 4850, 5750, 6700, 7700, 8750, 9850, 11000, 12200, 13450, 14750, 16100, 17500, 18950, 20450, 22000 };
	/**
	 * Persistent-data key holding the raw XP as a double; the vampire level is always derived from
	 * it with levelForXp.
	 */
	public static final String NBT_VAMP_XP = "vampire:vampire_xp";

	/**
	 * Multiplies the blood actually taken, so a 6-point sneak pulse gives 3 XP before skill and
	 * baby multipliers.
	 */
	private static final double XP_PER_BLOOD = 0.5; // XP per point of blood drunk
	/**
	 * Kill bonus used when feeding kills the victim; clamped to KILL_XP_MIN..KILL_XP_MAX, so a
	 * 20-health victim adds 20 and a 100-health one adds 40.
	 */
	private static final double KILL_XP_PER_HEALTH = 1.0; // XP per point of target max health killed
	private static final double KILL_XP_MIN = 3.0;
	private static final double KILL_XP_MAX = 40.0;
	/**
	 * Used by onKill for kills made without feeding; a 10-health mob gives 5 XP, clamped to 2..20.
	 */
	private static final double PASSIVE_KILL_XP_PER_HEALTH = 0.5; // kills without feeding — slower
	private static final double PASSIVE_KILL_XP_MIN = 2.0;
	private static final double PASSIVE_KILL_XP_MAX = 20.0;
	private static final double BABY_XP_MULTIPLIER = 0.5; // baby mobs give half

	// Advancements that mark the vampire kinds.
	private static final ResourceLocation VAMPIRE_BASE_ADV = new ResourceLocation("vampire", "vampire_base");
	/**
	 * Holding this advancement halves combat and vervain penalties through getHitDrainMultiplier.
	 */
	private static final ResourceLocation ORIGINAL_VAMPIRE_ADV = new ResourceLocation("vampire", "original_vampire");
	/**
	 * Holding this advancement scales the same penalties by 0.4 and takes precedence over the
	 * original multiplier.
	 */
	private static final ResourceLocation TRIBRID_ADV = new ResourceLocation("vampire", "tribrid");
	/**
	 * Players with this advancement need blood even without the base vampire advancement.
	 */
	private static final ResourceLocation IMMORTAL_ADV = new ResourceLocation("vampire", "immortal");

	// Extra drain per second from recent combat, scaled down for originals and tribrids.
	private static final double BLOOD_DRAIN_PER_RECENT_HIT = 0.03;
	/**
	 * Per point of recent damage; 10 damage adds 0.08 drain per second before the kind multiplier.
	 */
	private static final double BLOOD_DRAIN_PER_RECENT_DAMAGE = 0.008;
	private static final double ORIGINAL_HIT_DRAIN_MULTIPLIER = 0.5;
	private static final double TRIBRID_HIT_DRAIN_MULTIPLIER = 0.4;

	// A vampire left bloodless for this many ticks desiccates (see DesiccationSystem); feeding
	// resets the count.
	private static final int DESICCATION_TICKS = 6000;
	/**
	 * Incremented once per tick while blood is zero and reset to 0 as soon as blood is above zero.
	 */
	public static final String NBT_BLOODLESS_TICKS = "vampire:bloodlessTicks";
	public static final String NBT_DESICCATED = "vampire:desiccated";

	// Per-player feed-key state.
	private static final Map<UUID, Boolean> feedKeyHeld = new HashMap<>();
	/**
	 * Counts ticks the feed key has been held; a bite or drain fires on every tenth tick.
	 */
	private static final Map<UUID, Integer> feedTickTimer = new HashMap<>();
	/**
	 * Last level seen per player, used to decide whether the level-up message should be shown.
	 */
	private static final Map<UUID, Integer> lastVampLevel = new HashMap<>();

	/**
	 * Main per-tick handler; every other timed effect in this class is keyed off the game time
	 * here, using modulo checks on `now`.
	 */
	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		// The event fires in two phases each tick; acting only on END keeps the work to once per
		// tick.
		if (event.phase != TickEvent.Phase.END) return;
		// Restricting to ServerPlayer keeps all blood state changes on the server side.
		if (!(event.player instanceof ServerPlayer player)) return;
		long now = player.m_284548_().m_46467_();

		VampireModVariables.PlayerVariables vars = player
				.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		// Without the capability there is nothing to read or write, so the tick is skipped
		// entirely.
		if (vars == null) return;

		// ── Limbo: a player mid-transformation runs its own tick ──
		if (vars.in_limbo) {
			// Limbo is checked before needsBlood, so a transforming player is handled here even
			// before earning the base advancement.
			tickLimboPlayer(player, vars, now);
			return;
		}

		// ── 1. Only vampires and immortals use blood. Others get the HUD and panel
		// sent hidden every 2s. ──
		if (!needsBlood(player)) {
			// Hidden updates are sent once every 40 ticks rather than each tick; the drain-panel
			// view is also dropped so a stale one can't reappear later.
			if (now % 40 == 0) {
				BloodHudPacket.sendTo(player, 0.0, 0.0, false, 0.0, false);
				BloodPanelPacket.sendTo(player, 0, 0, false, 0, false, false, 0, 0, "", true);
				FEED_VIEWS.remove(player.m_20148_());
			}
			return;
		}

		// ── 2. Recompute the vampire level from XP, refresh max blood and clamp current blood. ──
		ensureVampireXp(player, vars);
		// The level is derived from stored XP each tick; for example 260 XP passes the 250
		// threshold but not 450, giving level 2.
		int earnedVampLvl = levelForXp(getVampireXp(player));
		int currentVampLvl = (int) vars.vampire_level;
		if (earnedVampLvl != currentVampLvl) {
			vars.vampire_level = earnedVampLvl;
			int prev = lastVampLevel.getOrDefault(player.m_20148_(), currentVampLvl);
			// prev defaults to the stored level, so the message is sent only when the earned level
			// is higher than the last one seen, not on a drop.
			if (earnedVampLvl > prev) {
				player.m_213846_(Component
						.m_237113_("\u00A74\u2726 \u00A7cVampire level increased! \u00A74Level " + earnedVampLvl + "\u00A7c. \u00A78Max blood is now \u00A74"
								+ (int) (MAX_BLOOD_PER_LEVEL[earnedVampLvl] + VampireAccessories.getBonusMaxBlood(player))
								+ "\u00A78. \u2727"));
			}
		}
		// Recorded every tick so the next comparison uses the level actually applied.
		lastVampLevel.put(player.m_20148_(), earnedVampLvl);
		// Clamped to 0..25 so a stored level outside the table can't index past either end of
		// MAX_BLOOD_PER_LEVEL.
		int level = (int) Math.max(0, Math.min(MAX_VAMPIRE_LEVEL, vars.vampire_level));
		// Max blood is the level table value plus accessory and skill bonuses; removing an
		// accessory lowers it on the same tick.
		double expectedMax = MAX_BLOOD_PER_LEVEL[level] + VampireAccessories.getBonusMaxBlood(player)
				+ net.mcreator.vampire.eventhandlers.VampireSkillSystem.maxBloodBonus(player);
		if (vars.max_blood != expectedMax)
			vars.max_blood = expectedMax;
		// Clamping here keeps blood within 0..max after the max has just shrunk or a caller pushed
		// it out of range.
		vars.blood = Math.max(0.0, Math.min(vars.blood, vars.max_blood));

		// ── 3a. Vampires don't use the vanilla hunger bar: keep it full ──
		player.m_36324_().m_38705_(20);
		// Refilled every tick alongside the food level so the bar never drops and no vanilla
		// hunger effects apply.
		player.m_36324_().m_38717_(5.0f);
		player.m_36324_().m_150378_(0.0f);

		// ── 3b. Vervain: standing in the plant, or vervain in the system. ──
		if (isTouchingVervain(player))
			sizzleFromVervain(player, vars, now);
		// Checked only on ticks divisible by 40, which is why tickVervainInSystem's own 80 and 120
		// tick checks line up with it.
		if (now % 40 == 0 && isVampire(player) && hasVervainInSystem(player))
			tickVervainInSystem(player, vars, now);

		// ── 4. Drain once per second, plus a combat term from recent hits and damage taken.
		// Originals and tribrids take a reduced combat term. ──
		if (now % 20 == 0) {
			// Combat drain adds hits and damage from VampirePassiveSystem's recent window; 3 hits
			// and 10 damage give 0.09 + 0.08 = 0.17 per second, halved to 0.085 for an original,
			// then added to the 0.05 base and scaled by the skill drain multiplier.
			java.util.UUID uid = player.m_20148_();
			int recentHits = VampirePassiveSystem.getRecentHitCount(uid);
			double recentDamage = VampirePassiveSystem.getRecentDamageTaken(uid);
			double multiplier = getHitDrainMultiplier(player);
			double combatDrain = (recentHits * BLOOD_DRAIN_PER_RECENT_HIT + recentDamage * BLOOD_DRAIN_PER_RECENT_DAMAGE) * multiplier;
			vars.blood = Math.max(0.0, vars.blood - (BLOOD_DRAIN_PER_SECOND + combatDrain) * net.mcreator.vampire.eventhandlers.VampireSkillSystem.bloodDrainMultiplier(player));
		}

		// Falls back to 0 when max blood is zero so the division never happens.
		double ratio = vars.max_blood > 0 ? vars.blood / vars.max_blood : 0.0;

		// ── 5. Status: bloodless or low on blood. ──
		if (vars.blood <= 0) {
			// Both effects last 40 ticks and are reapplied each tick, so they stay on continuously
			// while bloodless and wear off within two seconds after feeding.
			player.m_7292_(new MobEffectInstance(MobEffects.f_19612_, 40, 1, false, false, false));
			player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 40, 0, false, false, false));
			if (now % 40 == 0) // only complain every 2s so it's not spammed
				player.m_5661_(Component
						.m_237113_("\u00A74\u00A7l\uD83E\uDE78 You are bloodless. You must feed. \u2727"), true);
			// Desiccation: accumulate bloodless time; feeding resets it.
			net.minecraft.nbt.CompoundTag d = player.getPersistentData();
			// Counts one per bloodless tick; 6000 ticks is five minutes at twenty ticks per
			// second.
			int bloodlessTicks = d.m_128451_(NBT_BLOODLESS_TICKS) + 1;
			d.m_128405_(NBT_BLOODLESS_TICKS, bloodlessTicks);
			// The desiccated flag guard means setDesiccated runs once when the threshold is
			// crossed instead of every later tick.
			if (bloodlessTicks >= DESICCATION_TICKS && !d.m_128471_(NBT_DESICCATED))
				DesiccationSystem.setDesiccated(player, true);
		} else {
			// Fed: reset the bloodless count and lift desiccation.
			net.minecraft.nbt.CompoundTag d = player.getPersistentData();
			// Written only when non-zero to avoid rewriting the tag every tick while fed.
			if (d.m_128451_(NBT_BLOODLESS_TICKS) != 0)
				d.m_128405_(NBT_BLOODLESS_TICKS, 0);
			if (d.m_128471_(NBT_DESICCATED))
				DesiccationSystem.setDesiccated(player, false);
			// Above half blood the player regenerates; between 20% and 50% nothing is applied. For
			// example 30 of 165 is about 0.18, which falls below 0.2 and gives weakness.
			if (ratio > 0.5) {
				player.m_7292_(new MobEffectInstance(MobEffects.f_19618_, 40, 0, false, false, false)); // Regeneration
			} else if (ratio < 0.2) {
				player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 40, 0, false, false, false)); // Weakness
				// The low-blood message repeats every 60 ticks instead of every tick.
				if (now % 60 == 0)
					player.m_5661_(Component
							.m_237113_("\u00A7c\uD83E\uDE78 Blood running low \u2014 find prey. \u2727"), true);
			}
		}

		// ── 6. Feeding: a held feed key bites every 10 ticks ──
		UUID id = player.m_20148_();
		// The timer starts at 1 on the first held tick, so the first feed attempt happens after
		// ten ticks of holding.
		if (feedKeyHeld.getOrDefault(id, false)) {
			int ftick = feedTickTimer.getOrDefault(id, 0) + 1;
			feedTickTimer.put(id, ftick);
			if (ftick % 10 == 0)
				tryFeed(player, vars, false);
		} else {
			// Resetting on release means a quick re-press starts a fresh ten-tick count.
			feedTickTimer.put(id, 0);
		}

		// ── 7. Sync to client (few times a second: enough to tick, cheap on the wire). ──
		if (now % 4 == 0) {
			// Sending every 4 ticks keeps the client close to current values without a packet each
			// tick.
			vars.syncPlayerVariables(player);
			BloodHudPacket.sendTo(player, vars.blood, vars.max_blood, vars.blood <= 0, vars.vampire_level, true);
			// sendPanel also expires a stale feed view, so this is where the drain panel times
			// out.
			sendPanel(player, vars, now);
		}
	}

	/**
	 * Limbo tick: defers to VampireDeathHandler, keeps food full and lets a held feed key complete
	 * the transformation; normal blood drain and effects are skipped.
	 */
	private static void tickLimboPlayer(ServerPlayer player, VampireModVariables.PlayerVariables vars, long now) {
		// Runs before feeding so the death handler's limbo logic sees the player before any
		// transformation this tick.
		VampireDeathHandler.tickLimbo(player);

		// Keep the food stats full while in limbo.
		player.m_36324_().m_38705_(20);
		player.m_36324_().m_38717_(5.0f);
		player.m_36324_().m_150378_(0.0f);

		// Feeding while in limbo completes the transformation.
		UUID id = player.m_20148_();
		// Same ten-tick feed cadence as the normal tick, but passes true so tryFeed takes the
		// transformation path.
		if (feedKeyHeld.getOrDefault(id, false)) {
			int ftick = feedTickTimer.getOrDefault(id, 0) + 1;
			feedTickTimer.put(id, ftick);
			if (ftick % 10 == 0)
				tryFeed(player, vars, true);
		} else {
			feedTickTimer.put(id, 0);
		}

		if (now % 4 == 0) {
			vars.syncPlayerVariables(player);
			// The HUD is sent with a fixed empty 0-of-100 pool flagged as bloodless while in
			// limbo.
			BloodHudPacket.sendTo(player, 0.0, 100.0, true, 0.0, true);
			BloodPanelPacket.sendTo(player, 0, 100, true, 0, true, false, 0, 0, "", true);
		}
	}

	/**
	 * Checks run in order and each may end the attempt: knockout, recoil lock, full blood, no
	 * target or an armor stand, the Augustine rule, vervain in the target, then sneaking; only
	 * then does a bite land. With transformingFeed true the lock, full-blood, vervain and sneak
	 * checks are skipped.
	 */
	private static void tryFeed(ServerPlayer player, VampireModVariables.PlayerVariables vars, boolean transformingFeed) {
		if (ImmortalPassiveSystem.isKnockedOut(player)) return;
		Long recoilLock = vervainRecoilUntil.get(player.m_20148_());
		// Holds feeding off until the game time reaches the tick stored by recoilFromVervainBlood,
		// 60 ticks after the recoil.
		if (!transformingFeed && recoilLock != null && player.m_284548_().m_46467_() < recoilLock) return; // vervain-recoil lock
		if (!transformingFeed && vars.blood >= vars.max_blood) return; // already full
		// Looks 4 blocks around the player within the look cone; see getNearestTarget for the cone
		// width.
		LivingEntity target = getNearestTarget(player, 4.0);
		if (target == null || target instanceof net.minecraft.world.entity.decoration.ArmorStand) return; // armor stands are not prey
		// Augustine virus: only vampire blood will do.
		if (VampirePassiveSystem.hasAugustineVirus(player)) {
			// With the virus, only the vampire entity or a player holding the base vampire
			// advancement can be fed on; all other targets end the attempt.
			if (!(target instanceof VampireEntityEntity) && !(target instanceof ServerPlayer targetPlayer && isVampire(targetPlayer))) return;
		}
		// Vervain in the target's blood makes the vampire recoil instead of feeding.
		if (!transformingFeed && hasVervainInSystem(target)) {
			recoilFromVervainBlood(player, vars, target);
			return;
		}
		// Sneaking: a slow, silent drain instead of a bite (not on players or armor stands).
		if (!transformingFeed && player.m_6047_() && !(target instanceof Player) && !(target instanceof net.minecraft.world.entity.decoration.ArmorStand)) {
			// Sneak feeding applies to mobs only, so sneaking at a player still falls through to a
			// normal bite.
			sneakFeed(player, vars, target);
			return;
		}
		// Deal bite damage. Accessory bonus bite damage is not applied to a transformation feed.
		float biteDamage = FEED_VICTIM_DAMAGE + (transformingFeed ? 0f : VampireAccessories.getBonusBiteDamage(player));
		// The bite is dealt as damage from the player as source, so the target reacts like it was
		// hit.
		target.m_6469_(player.m_269291_().m_269425_(), biteDamage);
		// Blood particles from the victim and a bite sound.
		if (player.m_9236_() instanceof ServerLevel sl2)
			sl2.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123784_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 12, 0.2, 0.3, 0.2, 0.05);
		player.m_284548_().m_5594_(null, player.m_20183_(), net.minecraft.sounds.SoundEvents.f_12325_.get(), net.minecraft.sounds.SoundSource.PLAYERS, 0.4f, 1.8f);
		// Screen pulse for the feeder and those tracking them.
		if (!transformingFeed)
			net.mcreator.vampire.network.BloodFeedPulsePacket.sendToTrackersAndSelf(player);
		// A transformation feed still deals damage and plays effects, but gives no blood or XP
		// here; completeTransformation sets the new blood values instead.
		if (transformingFeed) {
			completeTransformation(player, vars);
		} else {
			// Only the blood that fits is counted toward XP; at 95 of 100, gained is 5 even though
			// blood is capped the same way on the next line.
			double gained = Math.max(0, Math.min(BLOOD_PER_FEED, vars.max_blood - vars.blood));
			vars.blood = Math.min(vars.blood + BLOOD_PER_FEED, vars.max_blood);
			// Killed is judged after the bite damage, so a bite that finishes the victim earns the
			// kill bonus.
			awardFeedXp(player, gained, target, !target.m_6084_(), false);
			// Drain panel: the victim's missing health shown as drained blood (full if the bite killed it).
			double maxH = Math.max(1.0, target.m_21233_());
			double pool = maxH * BLOOD_POOL_PER_HEALTH;
			double frac = target.m_6084_() ? (1.0 - target.m_21223_() / maxH) : 1.0;
			long nowTick = player.m_284548_().m_46467_();
			// Stores the panel view with the current tick so sendPanel shows it for up to 12 more
			// ticks.
			FEED_VIEWS.put(player.m_20148_(), new FeedView(pool * Math.max(0, Math.min(1, frac)), pool, target.m_5446_().getString(), nowTick, false));
			vars.syncPlayerVariables(player);
			sendPanel(player, vars, nowTick);
		}
	}

	// View of a victim's blood pool for the drain panel, one entry per vampire.
	private static final double BLOOD_POOL_PER_HEALTH = 5.0;
	/**
	 * Blood removed per sneak pulse before capping by the vampire's room and the victim's
	 * remaining pool; a 12-tick panel timeout is longer than the 10-tick pulse gap, so the panel
	 * stays up while the key is held.
	 */
	private static final double SNEAK_DRAIN_PER_PULSE = 6;
	// Panel fades after this many ticks without a fresh feed.
	private static final int FEED_VIEW_TIMEOUT_TICKS = 12;

	// Total blood sneak-drained from this victim, across all vampires that fed on it.
	public static final String NBT_BLOOD_DRAINED = "vampire:bloodDrained";

	/**
	 * One view per feeding player; overwritten by each bite or drain and removed on timeout, on
	 * recoil or when the player stops needing blood.
	 */
	private static final java.util.Map<java.util.UUID, FeedView> FEED_VIEWS = new java.util.HashMap<>();

	/**
	 * Immutable snapshot of what the drain panel shows: amount drained, total pool, victim name,
	 * the tick it was made and the feed style.
	 */
	private static final class FeedView {
		final double drained, pool;
		final String name;
		final long lastTick;
		final boolean sneaky; // false = a bite, true = a sneak drain
		FeedView(double drained, double pool, String name, long lastTick, boolean sneaky) {
			this.drained = drained; this.pool = pool; this.name = name; this.lastTick = lastTick; this.sneaky = sneaky;
		}
	}

	/**
	 * Slow drain that tracks total blood taken on the victim itself, so several vampires share one
	 * pool. For a 20-health victim the pool is 100; at 90 drained with 50 room it takes min(6, 10)
	 * = 6, reaching 96 and cutting health to max(1, 0.8) = 1; the next pulse takes the last 4 and
	 * kills it.
	 */
	private static void sneakFeed(ServerPlayer player, VampireModVariables.PlayerVariables vars, LivingEntity victim) {
		CompoundTag data = victim.getPersistentData();
		// The victim's blood pool scales with max health, at least 20.
		double pool = Math.max(20, victim.m_21233_() * BLOOD_POOL_PER_HEALTH);
		// Stored on the victim, so the drained total persists across feeders and pulses.
		double drained = data.m_128459_(NBT_BLOOD_DRAINED);
		double room = vars.max_blood - vars.blood;
		// Take is the smallest of the pulse size, the vampire's room and what is left in the pool;
		// zero or less means full or empty, and the pulse is skipped without side effects.
		double take = Math.min(SNEAK_DRAIN_PER_PULSE, Math.min(room, pool - drained));
		if (take <= 0.0) return;
		drained += take;
		data.m_128347_(NBT_BLOOD_DRAINED, drained);
		vars.blood = Math.min(vars.blood + take, vars.max_blood);
		// The point of sneaking: the victim doesn't fight back or wander off.
		if (victim instanceof net.minecraft.world.entity.Mob mob) {
			// Clearing the target and stopping navigation keeps the mob from attacking or walking
			// away mid-drain.
			mob.m_6710_(null);
			mob.m_21573_().m_26573_();
		}
		// Applied for 15 ticks, just over the 10-tick pulse gap, so it stays on between pulses of
		// a held key.
		victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 15, 9, false, false, false));
		long now = player.m_284548_().m_46467_();
		// The view records the cumulative drain from the victim's tag, not just this pulse.
		FEED_VIEWS.put(player.m_20148_(), new FeedView(drained, pool, victim.m_5446_().getString(), now, true));
		if (player.m_9236_() instanceof ServerLevel sl2)
			sl2.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123784_, victim.m_20185_(), victim.m_20186_() + 1.0, victim.m_20189_(), 4, 0.15, 0.25, 0.15, 0.02);
		player.m_284548_().m_5594_(null, player.m_20183_(), net.minecraft.sounds.SoundEvents.f_12325_.get(), net.minecraft.sounds.SoundSource.PLAYERS, 0.12f, 1.9f);
		net.mcreator.vampire.network.BloodFeedPulsePacket.sendToTrackersAndSelf(player);
		// Drained dry kills the victim; otherwise its health follows the remaining pool.
		boolean drainedDry = drained >= pool - 1.0e-6;
		// XP is awarded before the kill so the victim is still readable when its health and baby
		// state are checked.
		awardFeedXp(player, take, victim, drainedDry, true);
		if (drainedDry) {
			victim.m_6074_();
		} else {
			// Health follows the fraction of pool left but never below 1, and is only lowered, so
			// a victim that already lost more health isn't healed.
			float newHealth = (float) Math.max(1, victim.m_21233_() * (1.0 - drained / pool));
			if (newHealth < victim.m_21223_()) victim.m_21153_(newHealth);
		}
		vars.syncPlayerVariables(player);
		sendPanel(player, vars, now);
	}

	private static void sendPanel(ServerPlayer player, VampireModVariables.PlayerVariables vars, long now) {
		UUID id = player.m_20148_();
		FeedView v = FEED_VIEWS.get(id);
		// A view older than FEED_VIEW_TIMEOUT_TICKS is treated as inactive and removed, so the
		// panel hides about 12 ticks after the last feed.
		boolean active = v != null && now - v.lastTick <= FEED_VIEW_TIMEOUT_TICKS;
		// When inactive, zeros and an empty name are sent with the style flag set to true.
		if (v != null && !active) FEED_VIEWS.remove(id);
		BloodPanelPacket.sendTo(player, vars.blood, vars.max_blood, vars.blood <= 0, vars.vampire_level, true,
				active, active ? v.drained : 0, active ? v.pool : 0, active ? v.name : "", active ? v.sneaky : true);
	}

	/**
	 * Turns a limbo player into a level-0 vampire with half of the 100 blood, zero XP, half health
	 * and some effects removed, then grants the advancements that mark the new kind.
	 */
	private static void completeTransformation(ServerPlayer player, VampireModVariables.PlayerVariables vars) {
		// Read before the field is cleared on the next lines, since it decides which advancement
		// and messages are given.
		boolean isOriginal = vars.is_original_vampire;
		vars.in_limbo = false;
		vars.is_original_vampire = false;
		vars.blood = MAX_BLOOD_PER_LEVEL[0] * 0.5;
		vars.max_blood = MAX_BLOOD_PER_LEVEL[0];
		vars.vampire_level = 0;
		// XP is written to zero so the next tick's levelForXp yields level 0 and doesn't restore
		// an old level.
		player.getPersistentData().m_128347_(NBT_VAMP_XP, 0);
		// Seeding the last level with 0 means the next tick sees no change and sends no level-up
		// message.
		lastVampLevel.put(player.m_20148_(), 0);
		vars.syncPlayerVariables(player);
		// The new vampire wakes at half health, with the transformation's effects cleared.
		player.m_21153_(player.m_21233_() * 0.5f);
		player.m_21195_(MobEffects.f_19613_);
		player.m_21195_(MobEffects.f_19597_);
		player.m_21195_(MobEffects.f_19610_);
		player.m_21195_(MobEffects.f_19604_);
		player.m_21195_(MobEffects.f_19599_);
		grantAdvancement(player, VAMPIRE_BASE_ADV);
		if (isOriginal) {
			grantAdvancement(player, ORIGINAL_VAMPIRE_ADV);
			player.m_213846_(Component.m_237113_(
					"\u00A75\u00A7l\u269C The ancient blood awakens. \u00A7d\u00A7lYou are an Original Vampire."));
			player.m_5661_(Component.m_237113_("\u00A75\u00A7l\u269C Transformation complete \u2014 you are an Original. \u2726"), true);
		} else {
			player.m_213846_(Component.m_237113_("\u00A74\u00A7l\u2726 THE TRANSFORMATION IS COMPLETE. \u2726"));
			player.m_213846_(Component.m_237113_(
					"\u00A78You are no longer among the living. \u00A74The hunger is yours now."));
			player.m_5661_(Component.m_237113_("\u00A74\u00A7l\uD83E\uDE78 You are a Vampire. \u2727"), true);
		}
		player.m_284548_().m_5594_(null, player.m_20183_(), net.minecraft.sounds.SoundEvents.f_12563_,
				net.minecraft.sounds.SoundSource.PLAYERS, 0.6f, 1.5f);
	}

	/**
	 * Awards every criterion still left on the advancement, which completes it; does nothing if
	 * the advancement isn't loaded.
	 */
	private static void grantAdvancement(ServerPlayer player, ResourceLocation id) {
		net.minecraft.advancements.Advancement adv = player.f_8924_.m_129889_().m_136041_(id);
		if (adv == null) return;
		net.minecraft.advancements.AdvancementProgress progress = player.m_8960_().m_135996_(adv);
		// The criteria list comes from the progress object, so only criteria not yet earned are
		// awarded.
		for (String criterion : progress.m_8219_())
			player.m_8960_().m_135988_(adv, criterion);
	}

	// Returns the nearest living entity roughly in the player's look-cone within range, or null.
	private static LivingEntity getNearestTarget(ServerPlayer player, double range) {
		// Scans entities inside the player's box grown by range in each direction and keeps the
		// one whose direction from the eye best matches the look vector.
		Vec3 eye = player.m_146892_();
		Vec3 look = player.m_20154_().m_82541_();
		LivingEntity best = null;
		// Only a dot product above 0.9 counts, about a 26-degree half-angle cone; the best match
		// is the most centred entity, not necessarily the closest.
		double bestDot = 0.9; // a bit of leniency so you don't need perfect aim
		for (Entity e : player.m_284548_().m_45933_(player, player.m_20191_().m_82400_(range))) {
			if (!(e instanceof LivingEntity living) || e == player)
				continue;
			// Both vectors are unit length, so the dot product is the cosine of the angle between
			// look and target direction.
			Vec3 to = living.m_146892_().m_82546_(eye).m_82541_();
			double dot = look.m_82526_(to);
			if (dot > bestDot) {
				bestDot = dot;
				best = living;
			}
		}
		return best;
	}

	// ── Feed key and blood API ──

	public static void setFeedKeyHeld(UUID id, boolean held) {
		// Called from outside with the key state; the per-tick handlers read it to decide when to
		// feed.
		feedKeyHeld.put(id, held);
		// Releasing the key resets the timer so holding it again waits a full ten ticks before the
		// next feed.
		if (!held) feedTickTimer.put(id, 0);
	}

	/**
	 * Adds blood capped at max and syncs immediately; does nothing without the capability.
	 */
	public static void addBlood(ServerPlayer player, double amount) {
		VampireModVariables.PlayerVariables vars = player
				.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		if (vars == null) return;
		// There's no lower clamp here, so a negative amount is passed through until the next tick
		// clamps blood to zero.
		vars.blood = Math.min(vars.blood + amount, vars.max_blood);
		vars.syncPlayerVariables(player);
	}

	public static void drainBlood(ServerPlayer player, double amount) {
		VampireModVariables.PlayerVariables vars = player
				.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		if (vars == null) return;
		// Floors at zero, so draining more than the player has simply empties the pool.
		vars.blood = Math.max(0, vars.blood - amount);
		vars.syncPlayerVariables(player);
	}

	/** Fill the player's blood up to their current max. */
	public static void fillBloodToMax(ServerPlayer player) {
		VampireModVariables.PlayerVariables vars = player
				.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		if (vars == null) return;
		vars.blood = vars.max_blood;
		vars.syncPlayerVariables(player);
	}

	/** Max blood for a given vampire level (clamped to 0-25). */
	public static double getMaxBloodForLevel(int level) {
		// Out-of-range levels are clamped; -3 gives level 0's 100 and 40 gives level 25's 1000.
		return MAX_BLOOD_PER_LEVEL[Math.max(0, Math.min(MAX_VAMPIRE_LEVEL, level))];
	}

	/** True if the player has no blood left. */
	public static boolean isBloodless(ServerPlayer player) {
		// A player without the capability is reported as bloodless.
		VampireModVariables.PlayerVariables vars = player
				.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		return vars == null || vars.blood <= 0;
	}

	// ── Vampire identity helper ──

	public static boolean isVampire(ServerPlayer player) {
		// Vampire status is the completion of the base advancement; if that advancement isn't
		// loaded, no one counts as a vampire.
		net.minecraft.advancements.Advancement adv = player.f_8924_.m_129889_().m_136041_(VAMPIRE_BASE_ADV);
		if (adv == null) return false;
		return player.m_8960_().m_135996_(adv).m_8193_();
	}

	/** Blood-dependent players: vampires, or players with the immortal advancement. */
	public static boolean needsBlood(ServerPlayer player) {
		// Either advancement is enough; this gate decides whether the tick handler and XP gain
		// apply at all.
		return isVampire(player) || hasAdvancement(player, IMMORTAL_ADV);
	}

	/**
	 * False when the advancement isn't loaded, otherwise whether the player has completed it.
	 */
	private static boolean hasAdvancement(ServerPlayer player, ResourceLocation id) {
		net.minecraft.advancements.Advancement adv = player.f_8924_.m_129889_().m_136041_(id);
		if (adv == null) return false;
		return player.m_8960_().m_135996_(adv).m_8193_();
	}

	private static boolean isOriginalVampire(ServerPlayer player) {
		return hasAdvancement(player, ORIGINAL_VAMPIRE_ADV);
	}

	private static boolean isTribridVampire(ServerPlayer player) {
		return hasAdvancement(player, TRIBRID_ADV);
	}

	/**
	 * Scales combat and vervain penalties by vampire kind; a player holding both tribrid and
	 * original advancements gets the tribrid 0.4.
	 */
	private static double getHitDrainMultiplier(ServerPlayer player) {
		if (isTribridVampire(player)) return TRIBRID_HIT_DRAIN_MULTIPLIER;
		if (isOriginalVampire(player)) return ORIGINAL_HIT_DRAIN_MULTIPLIER;
		return 1.0;
	}

	// ── Vampire progression XP API ──

	public static double getVampireXp(ServerPlayer player) {
		// Reads the stored double, which is 0 when the key hasn't been written yet.
		return player.getPersistentData().m_128459_(NBT_VAMP_XP);
	}

	/**
	 * Walks the ascending thresholds and keeps the last one reached; 999 gives 4 because 1000 is
	 * level 5's threshold. Negative XP stays at level 0.
	 */
	public static int levelForXp(double xp) {
		int lvl = 0;
		for (int i = 0; i < LEVEL_XP.length; i++)
			if (xp >= LEVEL_XP[i]) lvl = i;
		return Math.min(MAX_VAMPIRE_LEVEL, lvl);
	}

	/**
	 * Inverse of levelForXp for clamped levels; level 5 returns 1000, the lowest XP that still
	 * yields level 5.
	 */
	public static double xpForLevel(int level) {
		return LEVEL_XP[Math.max(0, Math.min(MAX_VAMPIRE_LEVEL, level))];
	}

	/** Initialise vampire XP from the current vampire level when none is stored yet. */
	private static void ensureVampireXp(ServerPlayer player, VampireModVariables.PlayerVariables vars) {
		// Seeds XP only when the key is absent, using the minimum XP for the stored level so the
		// derived level matches it.
		net.minecraft.nbt.CompoundTag d = player.getPersistentData();
		if (!d.m_128441_(NBT_VAMP_XP)) d.m_128347_(NBT_VAMP_XP, xpForLevel((int) vars.vampire_level));
	}

	/** Grant raw vampire progression XP and notify. The level-up itself is applied each tick in onPlayerTick. */
	public static void addVampireXp(ServerPlayer player, double amount, String reason) {
		// Zero or negative amounts and players who don't need blood get nothing, so the admin add
		// command has no effect on them.
		if (amount <= 0 || !needsBlood(player)) return;
		VampireModVariables.PlayerVariables vars = player
				.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		if (vars == null) return;
		ensureVampireXp(player, vars);
		// The skill multiplier is applied before capping and before the message, so the reported
		// amount includes it.
		amount *= net.mcreator.vampire.eventhandlers.VampireSkillSystem.xpMultiplier(player);
		net.minecraft.nbt.CompoundTag d = player.getPersistentData();
		// Cap is the level-25 threshold, 22000; 21990 plus 20 is stored as 22000.
		double cap = LEVEL_XP[MAX_VAMPIRE_LEVEL];
		double before = d.m_128459_(NBT_VAMP_XP);
		// Once at the cap, further gains are dropped silently with no message.
		if (before >= cap) return;
		d.m_128347_(NBT_VAMP_XP, Math.min(cap, before + amount));
		// The message shows the rounded amount earned, even when capping stored less, and is
		// skipped for amounts below 0.5.
		if (amount >= 0.5) player.m_5661_(Component.m_237113_("\u00A74+" + Math.round(amount) + " vampire XP \u00A78(" + reason + ")"), true);
	}

	/**
	 * Bounds v to the range lo..hi by taking the max with lo after the min with hi.
	 */
	private static double clamp(double v, double lo, double hi) { return Math.max(lo, Math.min(hi, v)); }

	/**
	 * Turns blood drunk into XP and skill counters: 0.5 XP per blood, plus a clamped kill bonus
	 * for a non-boss victim that died, halved for babies.
	 */
	private static void awardFeedXp(ServerPlayer player, double bloodTaken, LivingEntity victim, boolean killed, boolean sneak) {
		if (victim instanceof net.minecraft.world.entity.decoration.ArmorStand) return; // armor stands are not prey
		// The counter takes the rounded blood amount, so a 0.4-point pulse adds nothing to the
		// count.
		net.mcreator.vampire.eventhandlers.VampireSkillSystem.addCounter(player, "blood_drunk", (int) Math.round(bloodTaken));
		if (killed) net.mcreator.vampire.eventhandlers.VampireSkillSystem.addCounter(player, "victims_drained", 1);
		double xp = bloodTaken * XP_PER_BLOOD;
		// Boss-tagged victims never give the kill bonus, only the per-blood XP.
		if (killed && !victim.m_6095_().m_204039_(net.minecraftforge.common.Tags.EntityTypes.BOSSES))
			xp += clamp(victim.m_21233_() * KILL_XP_PER_HEALTH, KILL_XP_MIN, KILL_XP_MAX);
		if (victim.m_6162_()) xp *= BABY_XP_MULTIPLIER;
		// The reason shown with the XP distinguishes kill versus ongoing feed and sneak versus
		// bite.
		String why = killed ? (sneak ? "drained dry" : "bite kill") : (sneak ? "draining" : "feeding");
		addVampireXp(player, xp, why);
	}

	/**
	 * Passive kill XP for blood-dependent players killing non-hostile, non-player, non-boss living
	 * entities.
	 */
	@SubscribeEvent
	public static void onKill(LivingDeathEvent event) {
		LivingEntity dead = event.getEntity();
		if (dead.m_9236_().f_46443_) return;
		// Takes the entity credited for the damage source, so kills with thrown or shot
		// projectiles count for the player who fired them.
		Entity src = event.getSource().m_7639_();
		// Players, armor stands and anything implementing Enemy are excluded, so hostile mobs
		// never give passive kill XP.
		if (!(src instanceof ServerPlayer killer) || dead == killer || dead instanceof Player || dead instanceof net.minecraft.world.entity.decoration.ArmorStand || dead instanceof Enemy) return;
		if (dead.m_6095_().m_204039_(net.minecraftforge.common.Tags.EntityTypes.BOSSES)) return;
		if (!needsBlood(killer)) return;
		// Half XP per point of max health, clamped to 2..20; a 4-health mob gives 2 and a
		// 50-health one gives 20.
		double xp = clamp(dead.m_21233_() * PASSIVE_KILL_XP_PER_HEALTH, PASSIVE_KILL_XP_MIN, PASSIVE_KILL_XP_MAX);
		if (dead.m_6162_()) xp *= BABY_XP_MULTIPLIER;
		addVampireXp(killer, xp, "kill");
	}

	/**
	 * Copies the XP key from the old player object to the new one when the player entity is
	 * cloned; other keys are not copied here.
	 */
	@SubscribeEvent
	public static void onClone(net.minecraftforge.event.entity.player.PlayerEvent.Clone event) {
		net.minecraft.nbt.CompoundTag old = event.getOriginal().getPersistentData();
		// Copied only when present, so a new player without XP keeps an absent key and
		// ensureVampireXp seeds it later.
		if (old.m_128441_(NBT_VAMP_XP))
			event.getEntity().getPersistentData().m_128347_(NBT_VAMP_XP, old.m_128459_(NBT_VAMP_XP));
	}

	/**
	 * Registers an operator command with set and add subcommands, both limited to 0..22000 and
	 * acting on the player running it.
	 */
	@SubscribeEvent
	public static void onRegisterCommands(net.minecraftforge.event.RegisterCommandsEvent event) {
		int cap = LEVEL_XP[MAX_VAMPIRE_LEVEL];
		// The requires check limits the command to sources with permission level 2.
		event.getDispatcher().register(Commands
				.m_82127_("vampirexp").requires(s -> s.m_6761_(2))
				.then(Commands.m_82127_("set").then(Commands.m_82129_("xp", IntegerArgumentType.integer(0, cap)).executes(c -> {
					ServerPlayer p = c.getSource().m_81375_();
					double v = IntegerArgumentType.getInteger(c, "xp");
					// Set writes the raw value directly, skipping the multiplier, cap check and
					// needsBlood gate used by addVampireXp.
					p.getPersistentData().m_128347_(NBT_VAMP_XP, v);
					p.m_213846_(Component.m_237113_("\u00A74Vampire XP set to " + (int) v + " \u00A78(level " + levelForXp(v) + ")"));
					return 1;
				})))
				.then(Commands.m_82127_("add").then(Commands.m_82129_("xp", IntegerArgumentType.integer(1, cap)).executes(c -> {
					ServerPlayer p = c.getSource().m_81375_();
					// Add goes through addVampireXp, so the skill multiplier and cap apply and
					// non-vampires gain nothing, though the reply is still sent.
					addVampireXp(p, IntegerArgumentType.getInteger(c, "xp"), "admin");
					p.m_213846_(Component.m_237113_("\u00A74Vampire XP is now " + (int) getVampireXp(p) + " \u00A78(level " + levelForXp(getVampireXp(p)) + ")"));
					return 1;
				}))));
	}

	// ── Vervain interactions ──
	private static final net.minecraft.resources.ResourceLocation VERVAIN_ID = new net.minecraft.resources.ResourceLocation("vampire", "vervain");
	/**
	 * Drain per second while standing in the vervain block, applied by sizzleFromVervain.
	 */
	private static final double VERVAIN_BLOOD_DRAIN_PER_SECOND = 0.15;
	private static final net.minecraft.resources.ResourceLocation COMPULSION_PROTECTION_ID = new net.minecraft.resources.ResourceLocation("vampire", "compulsion_protection");
	/**
	 * Fraction of max blood lost when drinking vervain, before the kind multiplier; at 300 max an
	 * original loses 300 × 0.35 × 0.5 = 52.5.
	 */
	private static final double VERVAIN_DRINK_BLOOD_FRACTION = 0.35;
	/**
	 * Fraction of max blood lost when biting a victim with vervain in its blood.
	 */
	private static final double VERVAIN_BITE_BLOOD_FRACTION = 0.12;
	private static final double VERVAIN_SYSTEM_BLOOD_DRAIN = 0.4; // every 2s while vervain is in the system
	/**
	 * Length of the feed lockout after a vervain recoil.
	 */
	private static final int VERVAIN_RECOIL_TICKS = 60;
	// Game tick until which a vampire can't feed after biting into vervain blood.
	private static final Map<UUID, Long> vervainRecoilUntil = new HashMap<>();

	/** Vervain in the system is marked by the compulsion protection effect. */
	public static boolean hasVervainInSystem(LivingEntity e) {
		// Looks up the effect by id each call; if the effect isn't registered, nothing counts as
		// having vervain in its system.
		net.minecraft.world.effect.MobEffect eff = net.minecraftforge.registries.ForgeRegistries.MOB_EFFECTS.getValue(COMPULSION_PROTECTION_ID);
		return eff != null && e.m_21023_(eff);
	}

	// Vervain damage never takes a vampire below this much health.
	private static final float VERVAIN_HP_FLOOR = 2.0f;
	/**
	 * Damage is cut so it never takes health below 2; at 3 health a 4-point burn becomes 1, and at
	 * 2 or less nothing is dealt.
	 */
	private static void burnHurt(ServerPlayer player, float amount) {
		float safe = Math.min(amount, player.m_21223_() - VERVAIN_HP_FLOOR);
		if (safe > 0) player.m_6469_(player.m_269291_().m_269425_(), safe);
	}

	/** A vampire drank vervain: lose a large share of blood, get burned and weakened. */
	public static void burnFromVervainDrink(ServerPlayer player) {
		// Blood loss is skipped without the capability, but the burn and effects below still
		// apply.
		VampireModVariables.PlayerVariables vars = player
				.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		// The same kind multiplier scales blood loss, burn damage and effect durations, so an
		// original's effects last half as long.
		double mult = getHitDrainMultiplier(player);
		if (vars != null) {
			vars.blood = Math.max(0, vars.blood - vars.max_blood * VERVAIN_DRINK_BLOOD_FRACTION * mult);
			vars.syncPlayerVariables(player);
		}
		// Goes through burnHurt, so drinking vervain can never bring health below the floor.
		burnHurt(player, (float) (4.0 * mult));
		player.m_7292_(new MobEffectInstance(MobEffects.f_19604_, (int) (140 * mult), 0, false, false, false));
		player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, (int) (400 * mult), 1, false, false, true));
		player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, (int) (120 * mult), 0, false, false, true));
		if (player.m_9236_() instanceof ServerLevel sl) {
			Vec3 eye = player.m_146892_();
			sl.m_8767_(ParticleTypes.f_123762_, eye.f_82479_, eye.f_82480_ - 0.2, eye.f_82481_, 20, 0.2, 0.15, 0.2, 0.02);
			sl.m_8767_(ParticleTypes.f_123797_, eye.f_82479_, eye.f_82480_ - 0.2, eye.f_82481_, 10, 0.2, 0.15, 0.2, 0.05);
			sl.m_5594_(null, player.m_20183_(), SoundEvents.f_11937_, SoundSource.PLAYERS, 0.8f, 1.2f);
			sl.m_5594_(null, player.m_20183_(), SoundEvents.f_12273_, SoundSource.PLAYERS, 0.6f, 0.8f);
		}
		player.m_213846_(Component.m_237113_("\u00A72\uD83C\uDF3F The vervain scorches your throat \u2014 your blood burns away. \u00A78You choke it down."));
	}

	// Biting a victim with vervain in its blood: lose some blood, get burned, knocked back from
	// the victim and locked out of feeding for a moment.
	private static void recoilFromVervainBlood(ServerPlayer player, VampireModVariables.PlayerVariables vars, LivingEntity victim) {
		// Sets the lockout deadline checked in tryFeed, 60 ticks from now.
		long now = player.m_284548_().m_46467_();
		vervainRecoilUntil.put(player.m_20148_(), now + VERVAIN_RECOIL_TICKS);
		double mult = getHitDrainMultiplier(player);
		// Loses 12% of max blood scaled by kind; a vampire at 0 stays at 0.
		vars.blood = Math.max(0, vars.blood - vars.max_blood * VERVAIN_BITE_BLOOD_FRACTION * mult);
		vars.syncPlayerVariables(player);
		burnHurt(player, (float) (2.0 * mult));
		player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, (int) (300 * mult), 0, false, false, true));
		player.m_7292_(new MobEffectInstance(MobEffects.f_19604_, (int) (80 * mult), 0, false, false, false));
		// Knocks the player back along the horizontal line between victim and player.
		player.m_147240_(0.6, victim.m_20185_() - player.m_20185_(), victim.m_20189_() - player.m_20189_());
		player.f_19864_ = true;
		// Clearing the view hides the drain panel on the next sync, since no blood was taken.
		FEED_VIEWS.remove(player.m_20148_());
		if (player.m_9236_() instanceof ServerLevel sl) {
			Vec3 eye = player.m_146892_();
			sl.m_8767_(ParticleTypes.f_123762_, eye.f_82479_, eye.f_82480_ - 0.2, eye.f_82481_, 15, 0.2, 0.15, 0.2, 0.02);
			sl.m_5594_(null, player.m_20183_(), SoundEvents.f_11937_, SoundSource.PLAYERS, 0.7f, 1.4f);
		}
		player.m_5661_(Component.m_237113_("\u00A72\uD83C\uDF3F Vervain! \u00A77It burns your mouth \u2014 you spit the blood out."), true);
		// A player victim is told the vampire recoiled from them.
		if (victim instanceof ServerPlayer vp)
			vp.m_213846_(Component.m_237113_("\u00A7aThe vampire recoils \u2014 the vervain in your blood burns them."));
	}

	// Runs every 40 ticks while vervain is in a vampire's system: drains blood, burns every 80 ticks.
	private static void tickVervainInSystem(ServerPlayer player, VampireModVariables.PlayerVariables vars, long now) {
		// Drains 0.4 scaled by kind per call; since calls come every 40 ticks, the burn on
		// multiples of 80 happens on every second call.
		double mult = getHitDrainMultiplier(player);
		vars.blood = Math.max(0, vars.blood - VERVAIN_SYSTEM_BLOOD_DRAIN * mult);
		if (now % 80 == 0) burnHurt(player, (float) (1.0 * mult));
		if (player.m_9236_() instanceof ServerLevel sl)
			sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123762_, player.m_20185_(), player.m_20186_() + 1.4, player.m_20189_(), 3, 0.2, 0.2, 0.2, 0.01);
		if (now % 120 == 0) player.m_5661_(Component.m_237113_("\u00A72\uD83C\uDF3F The vervain in your system gnaws at you... \u2727"), true);
	}

	/** true while the player is standing in a vervain block. */
	private static boolean isTouchingVervain(ServerPlayer player) {
		// The block is looked up by id each call; if it isn't registered, the check is always
		// false.
		net.minecraft.world.level.block.Block vervainBlock = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getValue(VERVAIN_ID);
		if (vervainBlock == null) return false;
		net.minecraft.world.phys.AABB box = player.m_20191_();
		net.minecraft.world.level.Level level = player.m_9236_();
		// Floors each bound of the player's box to block coordinates, with both ends inclusive, so
		// every block the box overlaps is checked.
		int minX = net.minecraft.util.Mth.m_14107_(box.f_82288_), maxX = net.minecraft.util.Mth.m_14107_(box.f_82291_);
		int minY = net.minecraft.util.Mth.m_14107_(box.f_82289_), maxY = net.minecraft.util.Mth.m_14107_(box.f_82292_);
		int minZ = net.minecraft.util.Mth.m_14107_(box.f_82290_), maxZ = net.minecraft.util.Mth.m_14107_(box.f_82293_);
		net.minecraft.core.BlockPos.MutableBlockPos pos = new net.minecraft.core.BlockPos.MutableBlockPos();
		for (int x = minX; x <= maxX; x++) {
			for (int y = minY; y <= maxY; y++) {
				for (int z = minZ; z <= maxZ; z++) {
					pos.m_122178_(x, y, z);
					// Returns on the first vervain block found, so extra vervain blocks don't
					// stack the effect.
					if (level.m_8055_(pos).m_60713_(vervainBlock)) return true;
				}
			}
		}
		return false;
	}

	// Standing in vervain: slow blood drain, smoke particles and a periodic warning.
	private static void sizzleFromVervain(ServerPlayer player, VampireModVariables.PlayerVariables vars, long now) {
		// Blood drains once per 20 ticks while the particles run every 5 and the warning every 30,
		// all keyed off the same game time.
		if (now % 20 == 0) vars.blood = Math.max(0, vars.blood - VERVAIN_BLOOD_DRAIN_PER_SECOND);
		if (now % 5 == 0 && player.m_9236_() instanceof ServerLevel sl) {
			Vec3 pos = player.m_20182_();
			sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123762_, pos.f_82479_, pos.f_82480_ + 0.3, pos.f_82481_, 3, 0.25, 0.1, 0.25, 0.01);
			sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123797_, pos.f_82479_, pos.f_82480_ + 0.3, pos.f_82481_, 2, 0.25, 0.1, 0.25, 0.01);
		}
		// Sound and action-bar warning repeat every 30 ticks while the player keeps standing in
		// vervain.
		if (now % 30 == 0) {
			player.m_284548_().m_5594_(null, player.m_20183_(), net.minecraft.sounds.SoundEvents.f_11937_, net.minecraft.sounds.SoundSource.PLAYERS, 0.5f, 1.6f);
			player.m_5661_(Component.m_237113_("\u00A72\uD83C\uDF3F Vervain sears your skin... \u2727"), true);
		}
	}
}
