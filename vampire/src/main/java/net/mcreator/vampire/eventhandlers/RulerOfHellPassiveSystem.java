package net.mcreator.vampire.eventhandlers;

import java.util.List;

import net.mcreator.vampire.network.VampireModVariables;
import net.mcreator.vampire.procedures.ImmortalPassiveSystem;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * "Ruler of Hell" passive.
 *
 * Grants total immortality INSIDE hell, provided the player holds the
 * {vampire:ruler_of_hell} advancement and has not eaten the cure. While in
 * hell (and protected) the player:
 *   - cannot die (all damage is cancelled, a death resets him to full health)
 *   - keeps full air, is extinguished and takes no fall damage
 *   - has two harmful effects cleared every 5 ticks
 *   - cannot be targeted by mobs in hell, and mobs within 48 blocks that
 *     already target him or are angry at him lose it every 20 ticks
 *
 * Ruler of Hell does NOT grant immortality outside hell. There, as his body
 * goes down he enters Hell's Knockout:
 *   - a hit that would leave him at or under 3 HP knocks him out
 *   - a death is cancelled and causes the same knockout
 *   - falling deep into the void moves him to his spawn point and knocks him out
 *   - never drops below 1 HP
 *   - becomes unable to act for 15 seconds / 300 ticks: no jumping, attacking,
 *     breaking blocks, using items, or interacting with blocks or entities;
 *     he is slowed and blinded
 *   - nearby mobs lose aggro as soon as knockout starts
 *   - wakes at 25% max HP, with 3 seconds / 60 ticks of grace
 *   During knockout and grace he cannot take any kind of damage.
 *
 * Immortal players do not use the knockout system.
 *
 * Cure behaviour: eating the cure sets the persistent flag NBT_CURED. Once
 * set, protection is removed everywhere and a post-cure death revokes Ruler
 * of Hell.
 */
@Mod.EventBusSubscriber(modid = "vampire")
public class RulerOfHellPassiveSystem {

	private static final Logger LOGGER = LogManager.getLogger();

	private static final ResourceLocation RULER_ADV = new ResourceLocation("vampire", "ruler_of_hell");
	private static final int MAINTENANCE_INTERVAL = 5;
	private static final int AGGRO_SWEEP_INTERVAL = 20;
	private static final double AGGRO_SWEEP_RADIUS = 48.0D;

	private static final float KNOCKOUT_HP_THRESHOLD = 3.0F;
	private static final float KNOCKOUT_LEFT_HP = 1.0F;
	private static final int KNOCKOUT_TICKS = 300;
	private static final float KNOCKOUT_WAKE_FRACTION = 0.25F;
	private static final int WAKE_GRACE_TICKS = 60;

	private static final String NBT_KNOCKOUT = "vampire:ruler_knockout";
	private static final String NBT_GRACE = "vampire:ruler_grace";

	private static final String NBT_CURED = "vampire:ruler_cured";
	private static final String NBT_HOSTILE_KILLS = "vampire:hostile_kills";
	private static final ResourceLocation IMMORTAL_ADV = new ResourceLocation("vampire", "immortal");
	private static final ResourceLocation IMMORTAL_PSYCHIC_ADV = new ResourceLocation("vampire",
			"immortal_psychic");
	private static final ResourceLocation PSYCHIC_ADV = new ResourceLocation("vampire", "psychic");
	private static final ResourceLocation BLOODLINE_KNOWLEDGE_ADV = new ResourceLocation("vampire",
			"bloodline_knowledge");
	private static final String NBT_STORED_WITCH_LEVEL = "vampire:stored_witch_level";
	private static final String NBT_STORED_MAGIC = "vampire:stored_magic";
	private static final String NBT_LOST_BLOODLINE = "vampire:lost_bloodline_knowledge";

	/** Every vampire-lineage advancement stripped when underlying form is cured. */
	private static final ResourceLocation[] CURE_STRIPS = {new ResourceLocation("vampire", "vampire_base"),
			new ResourceLocation("vampire", "original_vampire"), IMMORTAL_ADV};

	/**
	 * Shared across all players and never reset, so the missing-advancement warning is logged once
	 * per run however often isRuler is polled.
	 */
	private static boolean warnedMissingAdv = false;

	// Advancement-gated eligibility checks.
	public static boolean isRuler(ServerPlayer p) {
		if (p.m_20194_() == null)
			return false;
		var adv = p.m_20194_().m_129889_().m_136041_(RULER_ADV);
		if (adv == null) {
			if (!warnedMissingAdv) {
				warnedMissingAdv = true;
				LOGGER.warn("[RulerOfHellPassive] Advancement '{}' not found. "
						+ "Check data/vampire/advancements/ruler_of_hell.json.", RULER_ADV);
			}
			return false;
		}
		return p.m_8960_().m_135996_(adv).m_8193_();
	}

	public static boolean isProtectedRuler(ServerPlayer p) {
		return HellDimension.isInHell(p) && !isCured(p) && isRuler(p);
	}

	private static boolean usesKnockout(ServerPlayer p) {
		// Immortal players are excluded. Cured players and non-Rulers never enter knockout.
		return !HellDimension.isInHell(p) && !isCured(p) && isRuler(p) && !ImmortalPassiveSystem.isImmortal(p);
	}

	/** True once the player has eaten the cure. Defensive against missing keys on old saves. */
	public static boolean isCured(ServerPlayer p) {
		// A missing key reads as false, so old saves count as uncured.
		return p.getPersistentData().m_128471_(NBT_CURED);
	}

	private static boolean hasAdv(ServerPlayer p, ResourceLocation id) {
		if (p.m_20194_() == null)
			return false;
		var adv = p.m_20194_().m_129889_().m_136041_(id);
		return adv != null && p.m_8960_().m_135996_(adv).m_8193_();
	}

	private static void revokeAdv(ServerPlayer p, ResourceLocation id) {
		if (p.m_20194_() == null)
			return;
		var adv = p.m_20194_().m_129889_().m_136041_(id);
		if (adv == null)
			return;
		var gp = p.m_8960_().m_135996_(adv);
		java.util.List<String> done = new java.util.ArrayList<>();
		// Criteria are copied first, so revoking never runs while iterating the progress's own
		// collection.
		for (String c : gp.m_8220_())
			done.add(c);
		for (String c : done)
			p.m_8960_().m_135998_(adv, c);
	}

	private static void grantAdv(ServerPlayer p, ResourceLocation id) {
		// Award only the criteria the player has not completed yet.
		if (p.m_20194_() == null)
			return;
		var adv = p.m_20194_().m_129889_().m_136041_(id);
		if (adv == null)
			return;
		java.util.List<String> remaining = new java.util.ArrayList<>();
		for (String c : p.m_8960_().m_135996_(adv).m_8219_())
			remaining.add(c);
		for (String c : remaining)
			p.m_8960_().m_135988_(adv, c);
	}

	private static boolean restoreWitchMagic(ServerPlayer p) {
		CompoundTag d = p.getPersistentData();
		// Returns false only when both keys are absent. If just one exists, the other reads as
		// 0.0.
		if (!d.m_128441_(NBT_STORED_WITCH_LEVEL) && !d.m_128441_(NBT_STORED_MAGIC))
			return false;
		double level = d.m_128459_(NBT_STORED_WITCH_LEVEL);
		double magic = d.m_128459_(NBT_STORED_MAGIC);
		d.m_128473_(NBT_STORED_WITCH_LEVEL);
		d.m_128473_(NBT_STORED_MAGIC);
		VampireModVariables.PlayerVariables vars = p.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null)
				.orElse(null);
		if (vars == null)
			return false;
		vars.witch_level = level;
		vars.magic_bar = magic;
		vars.syncPlayerVariables(p);
		return true;
	}

	/**
	 * Called when the player eats the cure: strips vampire-lineage advancements,
	 * restores stored bloodline knowledge and witch magic, and marks a Ruler as cured.
	 */
	public static void onCureEaten(ServerPlayer p) {
		// Taken before stripping, since revoking IMMORTAL_ADV would make this false afterwards.
		boolean wasImmortalPsychic = hasAdv(p, IMMORTAL_ADV) && hasAdv(p, IMMORTAL_PSYCHIC_ADV);
		java.util.List<String> stripped = new java.util.ArrayList<>();
		for (ResourceLocation id : CURE_STRIPS) {
			if (hasAdv(p, id)) {
				revokeAdv(p, id);
				stripped.add(id.m_135815_());
			}
		}
		// Immortal Psychic is an evolution of Immortal + Psychic; when Immortal
		// is lost its dependents go with it, and bloodline knowledge is granted
		// in their place.
		if (wasImmortalPsychic) {
			revokeAdv(p, IMMORTAL_PSYCHIC_ADV);
			stripped.add(IMMORTAL_PSYCHIC_ADV.m_135815_());
			if (hasAdv(p, PSYCHIC_ADV)) {
				revokeAdv(p, PSYCHIC_ADV);
				stripped.add(PSYCHIC_ADV.m_135815_());
			}
			grantAdv(p, BLOODLINE_KNOWLEDGE_ADV);
		}
		if (!stripped.isEmpty()) {
			p.m_213846_(Component.m_237113_(
					"\u00a7aThe cure burns through your blood. \u00a77Lost: \u00a7f" + String.join("\u00a77, \u00a7f", stripped)));
		}
		if (wasImmortalPsychic) {
			p.m_213846_(Component
					.m_237113_("\u00a77The power fades, but \u00a7ethe knowledge remains\u00a77." ));
		}
		// Restore bloodline knowledge that was lost earlier.
		if (p.getPersistentData().m_128471_(NBT_LOST_BLOODLINE)) {
			p.getPersistentData().m_128473_(NBT_LOST_BLOODLINE);
			if (!hasAdv(p, BLOODLINE_KNOWLEDGE_ADV)) {
				grantAdv(p, BLOODLINE_KNOWLEDGE_ADV);
				if (!wasImmortalPsychic) {
					p.m_213846_(Component
							.m_237113_("\u00a77Your \u00a7ebloodline knowledge\u00a77 returns to you."));
				}
			}
		}
		if (restoreWitchMagic(p)) {
			p.m_213846_(Component.m_237113_("\u00a75Your magic returns to you."));
		}
		// Only a Ruler is marked cured. Any knockout or grace ends at once, because a cured player
		// leaves the knockout system.
		if (isRuler(p) && !isCured(p)) {
			p.getPersistentData().m_128379_(NBT_CURED, true);
			clearKnockout(p);
			p.m_213846_(Component.m_237113_("\u00a74\u00a7lHell's protection burns out of you."));
			p.m_213846_(Component
					.m_237113_("\u00a78You are mortal now. \u00a77If you die, you will no longer be the Ruler of Hell."));
			if (p.m_9236_() instanceof ServerLevel level) {
				Vec3 pos = p.m_20182_();
				level.m_8767_(ParticleTypes.f_123745_, pos.f_82479_, pos.f_82480_ + 1.0D, pos.f_82481_, 40, 0.5D,
						0.8D, 0.5D, 0.06D);
				level.m_8767_(ParticleTypes.f_123762_, pos.f_82479_, pos.f_82480_ + 1.0D, pos.f_82481_, 20, 0.4D,
						0.6D, 0.4D, 0.02D);
				level.m_5594_(null, p.m_20183_(), SoundEvents.f_11738_, SoundSource.PLAYERS, 1.0F, 0.5F);
			}
		}
	}

	/** True while Hell's Knockout has the player helpless. */
	public static boolean isKnockedOut(ServerPlayer p) {
		// A missing key reads as 0, so a player who was never knocked out is not out.
		return p.getPersistentData().m_128451_(NBT_KNOCKOUT) > 0;
	}

	private static boolean isShielded(ServerPlayer p) {
		CompoundTag d = p.getPersistentData();
		return d.m_128451_(NBT_KNOCKOUT) > 0 || d.m_128451_(NBT_GRACE) > 0;
	}

	// Block every damage type from reaching a protected Ruler, or a Ruler in knockout or grace.
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onAttack(LivingAttackEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer p))
			return;
		if (isProtectedRuler(p)) {
			event.setCanceled(true);
			// Belt-and-braces: stop whatever attacked us from holding him as a target.
			if (event.getSource().m_7639_() instanceof Mob mob && mob.m_5448_() == p) {
				mob.m_6710_(null);
			}
			return;
		}
		// The shield counts only while knockout applies. In hell it is ignored and then cleared by
		// the tick handler.
		if (isShielded(p) && usesKnockout(p)) {
			event.setCanceled(true);
		}
	}

	// Safety net: cancel the damage too, in case something slips past the attack cancel.
	// Outside hell, damage that would leave the Ruler at or under the threshold knocks him out.
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onDamage(LivingDamageEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer p))
			return;
		if (isProtectedRuler(p)) {
			event.setCanceled(true);
			return;
		}
		if (!usesKnockout(p))
			return;
		if (isShielded(p)) {
			event.setCanceled(true);
			return;
		}
		float hp = p.m_21223_();
		float dmg = event.getAmount();
		// The test is inclusive: at 6 HP a 3-point hit leaves 3 and still knocks him out.
		if (hp - dmg <= KNOCKOUT_HP_THRESHOLD) {
			// Shrinks the hit so exactly KNOCKOUT_LEFT_HP remains. At 10 HP a 20-point hit becomes
			// 9, leaving 1. At or below 1 HP the amount becomes 0 rather than negative.
			event.setAmount(Math.max(hp - KNOCKOUT_LEFT_HP, 0.0F));
			knockOut(p);
		}
	}

	// If death somehow still reaches us, undo it and snap to full health.
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onDeath(LivingDeathEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer p))
			return;
		if (isProtectedRuler(p)) {
			event.setCanceled(true);
			p.m_21153_(p.m_21233_());
			p.m_20095_();
			p.f_19789_ = 0.0F;
			p.m_20301_(p.m_6062_());
			return;
		}
		if (!usesKnockout(p))
			return;
		// Health is pinned at 1 even if a knockout is already running; in that case knockOut
		// returns early.
		event.setCanceled(true);
		p.m_21153_(KNOCKOUT_LEFT_HP);
		knockOut(p);
	}

	/**
	 * After a post-cure death, the advancement is revoked here, while the player remains vulnerable.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onCuredRulerDeath(LivingDeathEvent event) {
		// Canceled events are not delivered here. A cured player is neither protected nor on the
		// knockout system, so the HIGHEST handlers leave his death uncanceled and it reaches this
		// handler.
		if (!(event.getEntity() instanceof ServerPlayer p) || p instanceof FakePlayer)
			return;
		if (!isCured(p))
			return;
		MinecraftServer server = p.m_20194_();
		if (server == null)
			return;
		CompoundTag d = p.getPersistentData();
		// Clearing NBT_CURED lets a later Ruler start uncured. Knockout, grace and the kill count
		// restart from zero.
		d.m_128473_(NBT_CURED);
		d.m_128405_(NBT_KNOCKOUT, 0);
		d.m_128405_(NBT_GRACE, 0);
		d.m_128405_(NBT_HOSTILE_KILLS, 0);
		if (isRuler(p)) {
			revokeAdv(p, RULER_ADV);
			PsychicRulerOfHell.ClaimData.get(server).reset();
			server.m_6846_().m_240416_(
					Component.m_237113_("\u00a77" + p.m_36316_().getName() + "\u00a78 has fallen. \u00a77Hell has no Ruler."),
					false);
			p.m_213846_(Component.m_237113_("\u00a78You are no longer the Ruler of Hell."));
		}
	}

	// Knocked-out players can't be targeted anywhere; in hell no mob may target a protected Ruler.
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onChangeTarget(LivingChangeTargetEvent event) {
		if (!(event.getEntity() instanceof Mob mob))
			return;
		if (event.getNewTarget() instanceof ServerPlayer target) {
			if (isKnockedOut(target)) {
				event.setCanceled(true);
				return;
			}
			// The hell check uses the mob's dimension. A knocked-out player is refused as a target
			// anywhere.
			if (!HellDimension.isInHell(mob))
				return;
			if (!isProtectedRuler(target))
				return;
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		// Runs once per tick on the server, in the end phase.
		if (event.phase != TickEvent.Phase.END || event.side != LogicalSide.SERVER)
			return;
		if (!(event.player instanceof ServerPlayer p))
			return;

		if (!HellDimension.isInHell(p)) {
			tickOutsideHell(p);
			return;
		}
		CompoundTag d = p.getPersistentData();
		// This runs before the interval gate, so knockout and grace end on the first tick in hell
		// whatever the player's status.
		if (d.m_128451_(NBT_KNOCKOUT) > 0 || d.m_128451_(NBT_GRACE) > 0) {
			clearKnockout(p);
		}
		if (p.f_19797_ % MAINTENANCE_INTERVAL != 0)
			return;
		if (!isProtectedRuler(p))
			return;

		if (p.m_6060_())
			p.m_20095_();
		p.m_20301_(p.m_6062_());
		p.f_19789_ = 0.0F;
		// Clear the two damaging effects.
		p.m_21195_(MobEffects.f_19615_);
		p.m_21195_(MobEffects.f_19614_);

		// HUNTER: every second, drop the target and persistent anger of any mob nearby that is
		// after this Ruler.
		if (p.f_19797_ % AGGRO_SWEEP_INTERVAL == 0 && p.m_9236_() instanceof ServerLevel level) {
			// The sweep only runs on ticks that already passed the 5-tick gate, so
			// AGGRO_SWEEP_INTERVAL must stay a multiple of MAINTENANCE_INTERVAL or it fires less
			// often. It catches mobs targeting p and neutral mobs whose stored anger value matches
			// his. p's value is the receiver of equals, so a mob with none simply fails the test.
			List<Mob> hunters = level.m_6443_(Mob.class,
					p.m_20191_().m_82400_(AGGRO_SWEEP_RADIUS),
					m -> m.m_5448_() == p || (m instanceof NeutralMob n && p.m_20148_().equals(n.m_6120_())));
			for (Mob m : hunters) {
				m.m_6710_(null);
				if (m instanceof NeutralMob n)
					n.m_21662_();
			}
		}
	}

	private static void tickOutsideHell(ServerPlayer p) {
		CompoundTag d = p.getPersistentData();
		int ko = d.m_128451_(NBT_KNOCKOUT);
		int grace = d.m_128451_(NBT_GRACE);
		boolean flagged = ko > 0 || grace > 0;
		// While knockout or grace is set, this runs every tick, so both counters count real ticks.
		// Otherwise it runs only every fifth tick, which is also how often the void check runs.
		if (!flagged && p.f_19797_ % MAINTENANCE_INTERVAL != 0)
			return;
		if (!usesKnockout(p)) {
			if (flagged)
				clearKnockout(p);
			return;
		}

		rescueFromVoid(p);
		// Re-read because rescueFromVoid may have just started a knockout. The stale grace value
		// is then ignored, since the knockout branch is taken first.
		ko = d.m_128451_(NBT_KNOCKOUT);
		if (ko > 0) {
			tickKnockout(p, d, ko);
		} else if (grace > 0) {
			d.m_128405_(NBT_GRACE, grace - 1);
		}
	}

	private static void tickKnockout(ServerPlayer p, CompoundTag d, int ko) {
		int remaining = ko - 1;
		d.m_128405_(NBT_KNOCKOUT, remaining);

		// Restore air, put out fire and slowly heal toward the wake-up health.
		p.m_20301_(p.m_6062_());
		p.m_20095_();
		float target = p.m_21233_() * KNOCKOUT_WAKE_FRACTION;
		if (p.m_21223_() < target) {
			// Heals (target - 1) / 300 per tick. With 20 max HP the target is 5, so he gains about
			// 0.0133 per tick and climbs from 1 to 5 over the full knockout. wakeUp tops up any
			// shortfall.
			p.m_5634_(Math.max(0.0F, target - KNOCKOUT_LEFT_HP) / KNOCKOUT_TICKS);
		}

		// The effects last 30 ticks and are renewed every 10, so they never lapse mid-knockout.
		// remaining / 20 + 1 rounds up: 290 shows 15s and 10 shows 1s.
		if (remaining % 10 == 0 && remaining > 0) {
			applyKnockoutEffects(p);
			if (p.m_9236_() instanceof ServerLevel level) {
				Vec3 pos = p.m_20182_();
				level.m_8767_(ParticleTypes.f_123745_, pos.f_82479_, pos.f_82480_ + 0.5D, pos.f_82481_, 3, 0.3D,
						0.2D, 0.3D, 0.01D);
			}
			p.m_5661_(Component.m_237113_("\u00a74\u2726 Knocked out \u00a78\u2014 Hell will not let you die... \u00a77("
					+ (remaining / 20 + 1) + "s)"), true);
		}
		if (remaining % 20 == 0 && remaining > 0 && p.m_9236_() instanceof ServerLevel level) {
			level.m_5594_(null, p.m_20183_(), SoundEvents.f_215762_, SoundSource.PLAYERS, 0.6F, 0.7F);
		}
		if (remaining <= 0)
			wakeUp(p, d);
	}

	private static void knockOut(ServerPlayer p) {
		CompoundTag d = p.getPersistentData();
		// Does nothing if he is already knocked out, so repeated hits or deaths never restart the
		// 300-tick timer.
		if (d.m_128451_(NBT_KNOCKOUT) > 0)
			return;
		d.m_128405_(NBT_KNOCKOUT, KNOCKOUT_TICKS);
		// Grace is zeroed because knockout and grace never overlap.
		d.m_128405_(NBT_GRACE, 0);
		p.m_5810_();
		p.m_6858_(false);
		p.m_6915_();
		applyKnockoutEffects(p);
		releaseHunters(p);
		if (p.m_9236_() instanceof ServerLevel level) {
			Vec3 pos = p.m_20182_();
			level.m_8767_(ParticleTypes.f_123745_, pos.f_82479_, pos.f_82480_ + 1.0D, pos.f_82481_, 25, 0.4D, 0.5D,
					0.4D, 0.04D);
			level.m_8767_(ParticleTypes.f_123755_, pos.f_82479_, pos.f_82480_ + 0.5D, pos.f_82481_, 12, 0.4D, 0.2D,
					0.4D, 0.02D);
			level.m_5594_(null, p.m_20183_(), SoundEvents.f_12322_, SoundSource.PLAYERS, 0.8F, 0.5F);
		}
		p.m_213846_(Component.m_237113_("\u00a74\u00a7l\u2726 Knocked Out \u2726"));
		p.m_213846_(Component.m_237113_(
				"\u00a78You cannot die \u2014 \u00a74the Ruler of Hell falls, but Hell refuses to claim you. \u2727"));
	}

	private static void wakeUp(ServerPlayer p, CompoundTag d) {
		d.m_128405_(NBT_KNOCKOUT, 0);
		// tickOutsideHell counts grace down one per tick, and only outside hell.
		d.m_128405_(NBT_GRACE, WAKE_GRACE_TICKS);
		p.m_21195_(MobEffects.f_19597_);
		p.m_21195_(MobEffects.f_19610_);
		// Wake health is the larger of current health and a quarter of max: 20 max gives 5.
		float target = p.m_21233_() * KNOCKOUT_WAKE_FRACTION;
		if (p.m_21223_() < target)
			p.m_21153_(target);
		if (p.m_9236_() instanceof ServerLevel level) {
			Vec3 pos = p.m_20182_();
			level.m_8767_(ParticleTypes.f_123744_, pos.f_82479_, pos.f_82480_ + 1.0D, pos.f_82481_, 30, 0.4D, 0.6D,
					0.4D, 0.05D);
			level.m_8767_(ParticleTypes.f_123745_, pos.f_82479_, pos.f_82480_ + 0.5D, pos.f_82481_, 20, 0.4D, 0.3D,
					0.4D, 0.04D);
			level.m_5594_(null, p.m_20183_(), SoundEvents.f_12513_, SoundSource.PLAYERS, 0.6F, 0.8F);
		}
		p.m_213846_(Component.m_237113_("\u00a74\u2726 You rise. \u00a78Hell is not done with you. \u2727"));
	}

	private static void clearKnockout(ServerPlayer p) {
		CompoundTag d = p.getPersistentData();
		// Grace alone carries no effects, so only a real knockout removes them.
		boolean wasOut = d.m_128451_(NBT_KNOCKOUT) > 0;
		d.m_128405_(NBT_KNOCKOUT, 0);
		d.m_128405_(NBT_GRACE, 0);
		if (wasOut) {
			p.m_21195_(MobEffects.f_19597_);
			p.m_21195_(MobEffects.f_19610_);
		}
	}

	private static void applyKnockoutEffects(ServerPlayer p) {
		// Amplifier 9 means level 10. The three false flags turn off ambient, particles and icon.
		p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 9, false, false, false));
		p.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 30, 0, false, false, false));
	}

	private static void releaseHunters(ServerPlayer p) {
		// This radius is 32, smaller than the 48-block sweep in hell.
		AABB box = p.m_20191_().m_82400_(32.0D);
		for (Mob mob : p.m_9236_().m_6443_(Mob.class, box, m -> m.m_5448_() == p)) {
			mob.m_6710_(null);
			mob.m_6703_(null);
		}
		// Every warden in the box is handed p, whether or not it currently targets him.
		for (Warden warden : p.m_9236_().m_45976_(Warden.class, box)) {
			warden.m_219428_(p);
		}
	}

	private static void rescueFromVoid(ServerPlayer p) {
		// Acts only once the player is more than 24 blocks below the level's minimum height.
		if (!(p.m_9236_() instanceof ServerLevel level) || p.m_20186_() >= level.m_141937_() - 24) {
			return;
		}
		BlockPos dest = p.m_8961_();
		// The teleport stays in this level, so a respawn point that is missing or in another
		// dimension is replaced by a position taken from this level.
		if (dest == null || p.m_8963_() != level.m_46472_()) {
			dest = level.m_220360_();
		}
		p.f_19789_ = 0.0F;
		p.m_20256_(Vec3.f_82478_);
		// Adds 0.5 to centre on the block and 1 to stand above it.
		p.m_8999_(level, dest.m_123341_() + 0.5D, dest.m_123342_() + 1.0D, dest.m_123343_() + 0.5D,
				p.m_146908_(), p.m_146909_());
		// Lowers but never raises health before knocking out.
		if (p.m_21223_() > KNOCKOUT_LEFT_HP)
			p.m_21153_(KNOCKOUT_LEFT_HP);
		knockOut(p);
	}

	@SubscribeEvent
	public static void onJump(LivingEvent.LivingJumpEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer p) || !isKnockedOut(p))
			return;
		// Zeroes vertical motion only, so the jump is lost but sideways movement stays.
		Vec3 m = p.m_20184_();
		p.m_20334_(m.f_82479_, 0.0D, m.f_82481_);
	}

	@SubscribeEvent
	public static void onAttackEntity(AttackEntityEvent event) {
		if (event.getEntity() instanceof ServerPlayer p && isKnockedOut(p))
			event.setCanceled(true);
	}

	@SubscribeEvent
	public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
		if (event.getEntity() instanceof ServerPlayer p && isKnockedOut(p))
			event.setCanceled(true);
	}

	@SubscribeEvent
	public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
		if (event.getEntity() instanceof ServerPlayer p && isKnockedOut(p))
			event.setCanceled(true);
	}

	@SubscribeEvent
	public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
		if (event.getEntity() instanceof ServerPlayer p && isKnockedOut(p))
			event.setCanceled(true);
	}

	@SubscribeEvent
	public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
		if (event.getEntity() instanceof ServerPlayer p && isKnockedOut(p))
			event.setCanceled(true);
	}
}
