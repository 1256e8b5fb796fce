package net.mcreator.vampire.entity;

import java.util.UUID;

import net.mcreator.vampire.eventhandlers.VampireAbilitySystem;
import net.mcreator.vampire.init.VampireModEntities;
import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;
import net.minecraftforge.registries.ForgeRegistries;

public class VampireEntityEntity extends Monster {

	// Advancement that marks a player as a vampire. Such players are never
	// targeted and get no ability or punch effects from this mob.
	private static final ResourceLocation VAMPIRE_BASE_ADV =
			new ResourceLocation("vampire", "vampire_base");

	// Heal-on-hit: vampire heals 2 HP on every successful melee hit.
	private static final float BLOOD_HEAL_AMOUNT = 2.0F;

	// Safety floor: this mob never falls below 1 HP from a hit, except from a
	// stake or from sunlight.
	private static final float MIN_HEALTH_AFTER_HIT = 1.0F;

	/**
	 * Returns false when there is no server or the advancement is not registered. Then every
	 * player is treated as a normal target.
	 */
	private static boolean isVampirePlayer(ServerPlayer player) {
		if (player.m_20194_() == null)
			return false;
		Advancement adv = player.m_20194_().m_129889_().m_136041_(VAMPIRE_BASE_ADV);
		if (adv == null)
			return false;
		return player.m_8960_().m_135996_(adv).m_8193_();
	}

	// ── Wooden-stake bypass ───────────────────────────────────────────────
	// Stake item IDs:
	//   vampire:stake
	//   vampire:white_oak_stake
	//   vampire:red_oak_stake
	private static final ResourceLocation STAKE_ID           = new ResourceLocation("vampire", "stake");
	private static final ResourceLocation WHITE_OAK_STAKE_ID = new ResourceLocation("vampire", "white_oak_stake");
	private static final ResourceLocation RED_OAK_STAKE_ID   = new ResourceLocation("vampire", "red_oak_stake");

	// True when the damage source was caused by a player holding one of the
	// stakes in the main hand. Compares registry IDs.
	private static boolean isStakeDamage(DamageSource source) {
		// Only the attacking entity's main hand counts; a stake held anywhere else does not bypass
		// the floor.
		if (!(source.m_7639_() instanceof Player attacker))
			return false;
		ItemStack main = attacker.m_21205_();
		if (main.m_41619_())
			return false;
		ResourceLocation key = ForgeRegistries.ITEMS.getKey(main.m_41720_());
		if (key == null)
			return false;
		return key.equals(STAKE_ID) || key.equals(WHITE_OAK_STAKE_ID) || key.equals(RED_OAK_STAKE_ID);
	}

	// ── No fall damage ───────────────────────────────────────────────────────
	@Override
	public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
		return false;
	}

	protected void m_8024_() {
		super.m_8024_();
		if (!(m_9236_() instanceof ServerLevel level))
			return;
		tickCompelledPlayer(level);
		// Abilities are chosen only every 5 ticks, while the compelled player is steered every
		// tick. A cooldown that ends between checks waits for the next multiple of 5; a heal ready
		// at tick 603 is first used at tick 605.
		if (f_19797_ % 5 == 0)
			tickAbilities(level);

		// Sunlight weakness: burn on the surface during daytime.
		sunTickCounter++;
		// This counts mob ticks, not day time. The first burn comes at most 20 ticks after
		// exposure starts, then one every 20 ticks: 2 HP per second.
		if (sunTickCounter < SUN_TICK_INTERVAL)
			return;
		sunTickCounter = 0;
		if (!isExposedToSun(level))
			return;
		// The flag is set before the call and cleared right after it because m_6469_ reads it to
		// skip the health floor. Outside this window every other damage source stays clamped.
		sunBurnDamageInProgress = true;
		this.m_6469_(m_269291_().m_269387_(), SUN_BURN_DAMAGE_PER_SECOND);
		sunBurnDamageInProgress = false;
		this.m_20254_(2);
	}

	// ── Sunlight weakness ────────────────────────────────────────────────────
	// Cadence: one damage tick per second while exposed (checked every 20 ticks).
	// Damage per tick: 2.0 HP.
	// sunBurnDamageInProgress lets the burn bypass the MIN_HEALTH_AFTER_HIT
	// floor, so sunlight can kill the mob.
	private static final int   SUN_TICK_INTERVAL         = 20;
	private static final float SUN_BURN_DAMAGE_PER_SECOND = 2.0F;
	private int  sunTickCounter      = 0;
	private boolean sunBurnDamageInProgress = false;

	private boolean isExposedToSun(ServerLevel level) {
		if (!level.m_46461_()) // only during the day
			return false;
		if (level.m_46470_()) // no burning in a thunderstorm
			return false;
		BlockPos head = this.m_20183_().m_7494_();
		// Sky light must be the full 15 at the block above the mob's position.
		if (level.m_45517_(LightLayer.SKY, head) < 15)
			return false;
		if (!level.m_45527_(head)) // open sky above the head
			return false;
		if (level.m_46758_(head)) // rain at the head shields it
			return false;
		return true;
	}

	// ── Active ability system ────────────────────────────────────────────────
	// Five powers, prioritized by what the vampire needs most. While targeting,
	// one ability that is off cooldown and fits the distance is used. Spam is
	// prevented by per-ability cooldowns stored as next-ready ticks.
	private static final int COMPULSION_COOLDOWN = 400; // 20s  compulsion
	private static final int PUNCH_COOLDOWN      = 160; // 8s   super punch
	private static final int THROW_COOLDOWN      = 300; // 15s  throw a target away
	private static final int LEAP_COOLDOWN       = 200; // 10s  pounce toward the target
	private static final int SPEED_COOLDOWN      = 400; // 20s  burst of speed
	private static final int HEAL_COOLDOWN       = 600; // 30s  self-heal
	private static final int COMPULSION_FAIL_COOLDOWN = 200; // 10s  reduced cooldown when the target has vervain
	private static final double COMPULSION_RANGE = 10.0D;
	private static final int COMPULSION_FREEZE_TICKS = 80; // 4s   "stay" — freeze the target in place
	private static final int COMPULSION_COME_TICKS = 80; // 4s   "come here" — target walks toward the vampire
	// Super punch: a heavy, knock-back hit.
	private static final double PUNCH_BONUS_DAMAGE = 8.0D;
	private static final double PUNCH_KNOCKBACK = 2.4D;
	private static final double PUNCH_LIFT = 0.55D; // slight upward arc on launch
	private static final UUID PUNCH_MODIFIER_ID = UUID.fromString("5e1f3c46-7b0a-4d5e-9a41-2f6c8d0b7a11");
	// Self-heal trigger: below this health fraction, prioritize healing.
	private static final float HEAL_BELOW_FRACTION = 0.4F;
	private static final float HEAL_AMOUNT         = 10.0F; // 5 hearts

	// ── Ability state. All cooldown fields hold NEXT-READY game tick. ─────
	private long compulsionReadyAt = 0L;
	private long throwReadyAt      = 0L;
	private long leapReadyAt       = 0L;
	private long speedReadyAt      = 0L;
	private long healReadyAt       = 0L;

	// Compel state — the one compelled player has their velocity rewritten
	// each tick until the timer expires or the compulsion breaks.
	private UUID compelledId = null;
	private long compelEnd  = 0L;

	private enum Order { STAY_STILL, DROP_WEAPON, COME_HERE }

	private void tickAbilities(ServerLevel level) {
		long now = f_19797_;
		// This check comes before the heal, so a slowed vampire cannot self-heal either. The heal
		// needs no target; with max health 40 it triggers below 16.
		if (m_21023_(MobEffects.f_19597_)) return; // no abilities while slowed

		// ── 1. Self-heal — checked first ─────────────────────────────────────
		// If self-heal is ready and mob is below 40% HP, heal before doing anything
		// else — even if we have a target.
		if (now >= healReadyAt && m_21223_() < m_21233_() * HEAL_BELOW_FRACTION) {
			useHealing(level);
			return;
		}

		// ── 2. Target must be a valid, live, visible entity ──────────────────
		LivingEntity target = this.m_5448_();
		if (!validAbilityTarget(target)) return;
		if (!this.m_142582_(target)) return; // line of sight required — no wall attacks
		// Each ability has a distance band: compulsion 3 to 10, throw up to 3, leap 5 to 14 while
		// on the ground, speed above 8 up to 24. At exactly 3 blocks a ready compulsion wins over
		// throw. No new compulsion starts while a come-here order is active.
		double dist = this.m_20270_(target);

		// ── 3. Pick ONE ability this tick based on distance + cooldown ──
		// Priority order: compulsion > throw > leap > speed.
		if (now >= compulsionReadyAt && dist <= COMPULSION_RANGE && dist >= 3.0D && compelledId == null) {
			useCompulsion(level, target); return;
		}
		if (now >= throwReadyAt && dist <= 3.0D) {
			useThrow(level, target); return;
		}
		if (now >= leapReadyAt && dist >= 5.0D && dist <= 14.0D && this.m_20096_()) {
			useLeap(level, target); return;
		}
		if (now >= speedReadyAt && dist > 8.0D && dist <= 24.0D) {
			useSpeed(level); return;
		}
	}

	/** True if the target qualifies for an ability attack. Filters out
	 *  self-reference, dead targets, creative/spectator players and vampire
	 *  players. */
	private boolean validAbilityTarget(LivingEntity t) {
		if (t == null || !t.m_6084_() || t == this) return false;
		// Hard-disqualify only the two un-targetable player states.
		if (t instanceof Player p && (p.m_7500_() || p.m_5833_())) return false;
		// Vampire players are never valid targets.
		if (t instanceof ServerPlayer sp && isVampirePlayer(sp)) return false;
		return true;
	}

	// ── Compulsion ──────────────────────────────────────────────────────────
	// Stay (freeze), Come (walk to caster), DropWeapon (drop the held item).
	// Targets with vervain resist — no effect at all.
	private void useCompulsion(ServerLevel level, LivingEntity target) {
		long now = f_19797_;

		// Vervain check — the compulsion breaks instantly and the ability
		// gets a shorter cooldown.
		if (VampireAbilitySystem.hasVervain(target)) {
			// A resisted compulsion still costs 200 ticks, half the 400 of a successful one, so
			// the vampire retries sooner.
			compulsionReadyAt = now + COMPULSION_FAIL_COOLDOWN;
			level.m_8767_(ParticleTypes.f_123762_,
					target.m_20185_(), target.m_20188_(), target.m_20189_(), 10,
					0.2, 0.2, 0.2, 0.02);
			level.m_5594_(null, target.m_20183_(),
					SoundEvents.f_11937_, SoundSource.HOSTILE, 0.6F, 1.4F);
			tell(target, "§aThe vervain burns — you shake off a vampire's compulsion.");
			return;
		}

		compulsionReadyAt = now + COMPULSION_COOLDOWN;
		this.m_21573_().m_26573_(); // stop navigation on successful ability

		Order order = Order.STAY_STILL;
		if (target instanceof Player) {
			Order[] orders = Order.values();
			// Only players can get DROP_WEAPON or COME_HERE, each of the three orders equally
			// likely. Any other target always gets STAY_STILL.
			order = orders[this.f_19796_.m_188503_(orders.length)];
		}

		// Cast effect; the orders below are what matter mechanically.
		level.m_8767_(ParticleTypes.f_123809_,
				target.m_20185_(), target.m_20188_(), target.m_20189_(), 30,
				0.4, 0.5, 0.4, 0.5);
		level.m_5594_(null, this.m_20183_(),
				SoundEvents.f_11851_, SoundSource.HOSTILE, 0.8F, 0.8F);
		tell(target, "§5You meet a vampire's eyes... and your will slips away.");

		switch (order) {
			case STAY_STILL -> {
				freeze(target, COMPULSION_FREEZE_TICKS);
				tell(target, "§5\"Don't move.\" §7Your feet won't obey you.");
			}
			case DROP_WEAPON -> {
				freeze(target, 40);
				dropHeldItem(target);
				tell(target, "§5\"Drop it.\" §7Your fingers open on their own.");
			}
			case COME_HERE -> {
				// Only one player can be compelled at a time. The order lasts 80 ticks, and
				// compulsion is not picked again until tickCompelledPlayer clears it.
				compelledId = target.m_20148_();
				compelEnd = now + COMPULSION_COME_TICKS;
				tell(target, "§5\"Come here.\" §7You walk to them without deciding to.");
			}
			default -> {}
		}
	}

	/** Slowness + no jumping + weakness combo. */
	private static void freeze(LivingEntity t, int ticks) {
		// All three effects last the same number of ticks. The two false flags make them
		// non-ambient and hide their particles.
		t.m_7292_(new MobEffectInstance(MobEffects.f_19597_,       ticks, 6,   false, false));
		t.m_7292_(new MobEffectInstance(MobEffects.f_19603_,      ticks, 128, false, false));
		t.m_7292_(new MobEffectInstance(MobEffects.f_19613_,    ticks, 1,   false, false));
	}

	private static void dropHeldItem(LivingEntity t) {
		if (!(t instanceof Player p))
			return;
		int slot = p.m_150109_().f_35977_;
		ItemStack held = p.m_150109_().m_8020_(slot);
		if (held.m_41619_())
			return;
		// The stack is copied before the slot is emptied, so the dropped item keeps its count and
		// data.
		ItemStack dropped = held.m_41777_();
		p.m_150109_().m_6836_(slot, ItemStack.f_41583_);
		p.m_36176_(dropped, false);
	}

	/** Steers a compelled player each tick toward the vampire. No-ops when not in use. */
	private void tickCompelledPlayer(ServerLevel level) {
		if (compelledId == null)
			return;
		Player p = level.m_46003_(compelledId);
		// The order ends when the player is no longer found in the level, is dead, runs out of
		// time or has vervain. Clearing compelledId also lets compulsion be picked again.
		if (p == null || !p.m_6084_() || f_19797_ >= compelEnd || VampireAbilitySystem.hasVervain(p)) {
			compelledId = null;
			return;
		}
		// Rewrite the player's horizontal velocity toward the vampire.
		double dx = this.m_20185_() - p.m_20185_();
		double dz = this.m_20189_() - p.m_20189_();
		double distSqr = dx * dx + dz * dz;
		if (distSqr < 4.0D) { // within 2m stop pulling — player "has arrived"
			// Vertical velocity is kept so gravity and jumps still act; only horizontal motion
			// stops.
			p.m_20334_(0, p.m_20184_().f_82480_, 0);
			p.f_19864_ = true;
			return;
		}
		Vec3 toward = new Vec3(dx, 0, dz).m_82541_();
		// The pull is a fixed 0.28 blocks per tick horizontally, whatever the distance, toward
		// where the vampire stands this tick.
		p.m_20334_(toward.f_82479_ * 0.28D, p.m_20184_().f_82480_, toward.f_82481_ * 0.28D);
		p.f_19864_ = true;
	}

	// Throw — hurls the target horizontally away with a mid-weight knockback.
	private void useThrow(ServerLevel level, LivingEntity target) {
		this.throwReadyAt = f_19797_ + THROW_COOLDOWN;
		Vec3 dir = new Vec3(target.m_20185_() - this.m_20185_(), 0, target.m_20189_() - this.m_20189_());
		// When the target stands at the same X and Z, the mob's horizontal look direction is used
		// instead.
		if (dir.m_82556_() < 1.0E-4D)
			dir = new Vec3(this.m_20154_().f_82479_, 0, this.m_20154_().f_82481_);
		dir = dir.m_82541_();
		target.m_6469_(m_269291_().m_269333_(this), 2.0F);
		// Velocity is set after the damage call, so it replaces any knockback the hit applied: 1.9
		// blocks per tick horizontally and 0.6 up.
		target.m_20334_(dir.f_82479_ * 1.9D, 0.6D, dir.f_82481_ * 1.9D);
		target.f_19864_ = true;
		level.m_8767_(ParticleTypes.f_123759_,
				target.m_20185_(), target.m_20186_() + 0.5D, target.m_20189_(), 10,
				0.3D, 0.3D, 0.3D, 0.05D);
		level.m_5594_(null, this.m_20183_(),
				SoundEvents.f_12314_, SoundSource.HOSTILE, 1.0F, 0.6F);
		tell(target, "§cThe vampire seizes you and hurls you away!");
	}

	// Leap — launches the vampire toward the target with an upward hop.
	private void useLeap(ServerLevel level, LivingEntity target) {
		// The cooldown is spent before the direction check. A leap aborted because the target is
		// straight above or below still waits the full 200 ticks.
		this.leapReadyAt = f_19797_ + LEAP_COOLDOWN;
		Vec3 dir = new Vec3(target.m_20185_() - this.m_20185_(), 0, target.m_20189_() - this.m_20189_());
		if (dir.m_82556_() < 1.0E-4D)
			return;
		dir = dir.m_82541_();
		this.m_20334_(dir.f_82479_ * 1.3D, 0.85D, dir.f_82481_ * 1.3D);
		this.f_19864_ = true;
		level.m_8767_(ParticleTypes.f_123796_,
				this.m_20185_(), this.m_20186_() + 0.1D, this.m_20189_(), 12,
				0.3D, 0.05D, 0.3D, 0.05D);
		level.m_5594_(null, this.m_20183_(),
				SoundEvents.f_12230_, SoundSource.HOSTILE, 1.0F, 0.7F);
	}

	// Speed — a short speed burst for repositioning in a chase.
	private void useSpeed(ServerLevel level) {
		this.speedReadyAt = f_19797_ + SPEED_COOLDOWN;
		// The third false also hides the effect icon.
		this.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 100, 2, false, false, false));
		level.m_8767_(ParticleTypes.f_123796_,
				this.m_20185_(), this.m_20186_() + 0.2D, this.m_20189_(), 15,
				0.3D, 0.1D, 0.3D, 0.05D);
		level.m_5594_(null, this.m_20183_(),
				SoundEvents.f_11893_, SoundSource.HOSTILE, 0.6F, 1.6F);
	}

	// Heal — restores a chunk of health and adds a short regeneration.
	private void useHealing(ServerLevel level) {
		this.healReadyAt = f_19797_ + HEAL_COOLDOWN;
		this.m_5634_(HEAL_AMOUNT);
		this.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 100, 1, false, false, false));
		level.m_8767_(ParticleTypes.f_123750_,
				this.m_20185_(), this.m_20186_() + this.m_20206_() + 0.2D, this.m_20189_(), 5,
				0.3D, 0.2D, 0.3D, 0.0D);
		level.m_5594_(null, this.m_20183_(),
				SoundEvents.f_12320_, SoundSource.HOSTILE, 1.0F, 0.8F);
	}

	/** Plain chat line to a player hit by an ability. */
	private static void tell(LivingEntity t, String msg) {
		// Only server players get the text; other targets are skipped. The § sequences are
		// Minecraft chat formatting codes.
		if (t instanceof ServerPlayer sp) sp.m_213846_(net.minecraft.network.chat.Component.m_237113_(msg));
	}

	/**
	 * The Forge spawning packet is what lets the client build this mob through the
	 * PlayMessages.SpawnEntity constructor.
	 */
	public Packet<ClientGamePacketListener> m_5654_() {
		return NetworkHooks.getEntitySpawningPacket(this);
	}

	/**
	 * The packet's contents are ignored; the registered entity type is used.
	 */
	public VampireEntityEntity(PlayMessages.SpawnEntity packet, Level world) {
		this(VampireModEntities.VAMPIRE_ENTITY.get(), world);
	}

	public VampireEntityEntity(EntityType<VampireEntityEntity> type, Level world) {
		super(type, world);
		m_274367_(0.6F);
		f_21364_ = 0;
		m_21557_(false);
	}

	@Override
	protected void m_8099_() {
		super.m_8099_();
		this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.2D, false) {
			@Override
			protected double m_6639_(LivingEntity entity) {
				// The reach is a squared distance: the mob's width squared plus the target's
				// width. If both are 0.6 wide, 0.36 + 0.6 = 0.96, so hits land within about 0.98
				// blocks.
				return (double) (this.f_25540_.m_20205_() * this.f_25540_.m_20205_() + entity.m_20205_());
			}
		});
		this.f_21345_.m_25352_(2, new RandomStrollGoal(this, 1.0D));
		this.f_21345_.m_25352_(4, new RandomLookAroundGoal(this));
		this.f_21345_.m_25352_(5, new FloatGoal(this));
		// Retaliation against a vampire player is refused. A vampire player already set as target
		// is cleared when this goal checks whether to continue.
		this.f_21346_.m_25352_(1, new HurtByTargetGoal(this) {
			@Override
			public boolean m_8036_() {
				if (!super.m_8036_())
					return false;
				LivingEntity attacker = this.f_26135_.m_21188_();
				if (attacker instanceof ServerPlayer sp && isVampirePlayer(sp))
					return false;
				return true;
			}

			@Override
			public boolean m_8045_() {
				LivingEntity target = this.f_26135_.m_5448_();
				if (target instanceof ServerPlayer sp && isVampirePlayer(sp)) {
					this.f_26135_.m_6710_(null);
					return false;
				}
				return super.m_8045_();
			}
		});
		// Players are targeted only if visible (true), need not be reachable (false) and are
		// searched with a random interval of 10. Vampire players are filtered out.
		this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal(this, Player.class, 10, true, false,
				target -> !(target instanceof ServerPlayer sp && isVampirePlayer(sp))));
		// Animals have no filter, so any animal can be targeted.
		this.f_21346_.m_25352_(3,
				new NearestAttackableTargetGoal(this, Animal.class, 10, true, false, null));
	}

	// Next tick at which the super punch is ready.
	private long punchReadyAt = 0L;

	/**
	 * Melee hit with an optional super punch. The punch cooldown is set only in superPunchEffects,
	 * so a swing that fails does not spend it. Vampire players never get the bonus, the punch
	 * effects or the blood heal.
	 */
	public boolean m_7327_(Entity target) {
		// Is this a super-punch? Requires off-cooldown and a living, non-vampire target.
		boolean punch = (f_19797_ >= punchReadyAt)
				&& target instanceof LivingEntity
				&& !(target instanceof ServerPlayer vp && isVampirePlayer(vp));

		// Apply a temporary additive damage bonus to the attack-damage
		// attribute so the vanilla damage path still does its math. The
		// modifier is removed after the swing so the bonus is strictly one-shot.
		AttributeInstance atk = this.m_21051_(Attributes.f_22281_);
		boolean modded = false;
		// The modifier is added only if none with this UUID is present, so the bonus never stacks.
		// With the attack-damage base of 6 from createAttributes, the punch swing works from 14.
		if (punch && atk != null && atk.m_22111_(PUNCH_MODIFIER_ID) == null) {
			atk.m_22118_(new AttributeModifier(PUNCH_MODIFIER_ID, "vampire_super_punch",
					PUNCH_BONUS_DAMAGE, AttributeModifier.Operation.ADDITION));
			modded = true;
		}

		boolean success;
		try {
			success = super.m_7327_(target);
		} finally {
			// Removal sits in finally so the bonus cannot outlive this swing, even if the attack
			// throws.
			if (modded && atk != null)
				atk.m_22120_(PUNCH_MODIFIER_ID);
		}
		if (!success)
			return false;

		// No punch effects or blood drinking on vampire players.
		if (target instanceof ServerPlayer sp && isVampirePlayer(sp))
			return true;

		if (target instanceof LivingEntity livingTarget) {
			// Visible big-hit feedback when this was a super-punch.
			if (punch)
				superPunchEffects(livingTarget);
			drinkBloodFrom(livingTarget);
		}
		return true;
	}

	/** Big-hit feedback + launch target. Vertical lift + horizontal knockback
	 *  away from this mob. */
	private void superPunchEffects(LivingEntity victim) {
		// The cooldown starts here, after a successful hit, not when the punch is decided.
		this.punchReadyAt = f_19797_ + PUNCH_COOLDOWN;

		// Launch the victim away from the attacker with a slight upward lift.
		Vec3 dir = new Vec3(victim.m_20185_() - this.m_20185_(), 0, victim.m_20189_() - this.m_20189_());
		// There are two fallbacks. When the two stand at the same X and Z, the look direction is
		// used. If that is vertical too, a fixed +Z push keeps the launch from being zero.
		if (dir.m_82556_() < 1.0E-4D)
			dir = new Vec3(this.m_20154_().f_82479_, 0, this.m_20154_().f_82481_);
		if (dir.m_82556_() < 1.0E-4D)
			dir = new Vec3(0, 0, 1);
		dir = dir.m_82541_();
		victim.m_20334_(dir.f_82479_ * PUNCH_KNOCKBACK, PUNCH_LIFT, dir.f_82481_ * PUNCH_KNOCKBACK);
		victim.f_19864_ = true; // force the velocity packet on this tick

		if (m_9236_() instanceof ServerLevel level) {
			double y = victim.m_20186_() + victim.m_20206_() * 0.5D;
			level.m_8767_(ParticleTypes.f_123813_,
					victim.m_20185_(), y, victim.m_20189_(), 1, 0, 0, 0, 0);
			level.m_8767_(ParticleTypes.f_123797_,
					victim.m_20185_(), y, victim.m_20189_(), 25, 0.4D, 0.4D, 0.4D, 0.3D);
			level.m_5594_(null, this.m_20183_(),
					SoundEvents.f_11913_, SoundSource.HOSTILE, 0.8F, 1.3F);
		}
		tell(victim, "§4§lSUPER PUNCH!");
	}

	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		// Wooden stakes (and their variants) bypass the 1-HP floor — they are
		// the intended way to finally put a vampire down.
		if (isStakeDamage(source))
			return super.m_6469_(source, amount);

		// Sunlight burn also bypasses the floor.
		if (sunBurnDamageInProgress)
			return super.m_6469_(source, amount);

		// Safety floor: clamp the damage so the vampire is never reduced
		// below MIN_HEALTH_AFTER_HIT by anything else.
		float currentHealth = this.m_21223_();
		// Worked example: at 5 HP a 6-damage hit gives 5 - 6 = -1, so the amount becomes 4 and the
		// mob ends at 1 HP. At exactly 1 HP the amount becomes 0 and the hit is refused with
		// false. A hit that would leave exactly 1 HP passes unchanged.
		if (currentHealth - amount <= MIN_HEALTH_AFTER_HIT) {
			amount = Math.max(currentHealth - MIN_HEALTH_AFTER_HIT, 0);
			if (amount <= 0)
				return false; // blocked entirely
		}

		return super.m_6469_(source, amount);
	}

	private void drinkBloodFrom(LivingEntity target) {
		this.m_5634_(BLOOD_HEAL_AMOUNT); // heal on each successful hit
		if (m_9236_() instanceof ServerLevel level) {
			level.m_8767_(ParticleTypes.f_123784_,
					target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), 10,
					0.2, 0.3, 0.2, 0.05);
			level.m_5594_(null, this.m_20183_(),
					SoundEvents.f_12325_.get(), SoundSource.HOSTILE, 0.5F, 1.6F);
		}
	}

	public MobType m_6336_() {
		return MobType.f_21640_;
	}

	public SoundEvent m_7975_(DamageSource ds) {
		return ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.generic.hurt"));
	}

	public SoundEvent m_5592_() {
		return ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.generic.death"));
	}
	// ── Vampires only spawn at night ─────────────────────────────────────────
	// A full day is 24000 ticks; night is taken as ticks 13000 to 23000.
	private static final long NIGHT_START_TICK = 13000L;
	private static final long NIGHT_END_TICK   = 23000L;

	private static boolean isNightTime(ServerLevelAccessor levelAccessor) {
		// Both ends are inclusive. Day time 37000 gives 13000, the first night tick.
		long dayTime = levelAccessor.m_6018_().m_46468_() % 24000L;
		return dayTime >= NIGHT_START_TICK && dayTime <= NIGHT_END_TICK;
	}

	public static void init() {
		SpawnPlacements.m_21754_(VampireModEntities.VAMPIRE_ENTITY.get(), SpawnPlacements.Type.ON_GROUND,
				Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (entityType, world, reason, pos,
						random) -> (world.m_46791_() != Difficulty.PEACEFUL && isNightTime(world)
								&& Monster.m_219009_(world, pos, random)
								&& Mob.m_217057_(entityType, world, reason, pos, random)));
	}

	public static AttributeSupplier.Builder createAttributes() {
		AttributeSupplier.Builder builder = Mob.m_21552_();
		builder = builder.m_22268_(Attributes.f_22279_, 0.3D);
		builder = builder.m_22268_(Attributes.f_22276_, 40);
		builder = builder.m_22268_(Attributes.f_22284_, 8);
		builder = builder.m_22268_(Attributes.f_22281_, 6);
		builder = builder.m_22268_(Attributes.f_22277_, 24);
		builder = builder.m_22268_(Attributes.f_22278_, 0.4D);
		return builder;
	}
}
