package net.mcreator.vampire.procedures;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.mcreator.vampire.network.VampireModVariables;
import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Witch Ritual - power comes from setup, spirits and magic, not carried items.
 * Speak a verse, but only at the centre of the ritual circle:
 *
 *   4 pillars (2 blocks out on both axes from the circle) must exist, each with
 *   a LIT candle on top - the total lit-candle count scales the ritual power.
 *
 * The 5x5 platform under the circle is not checked.
 */
@Mod.EventBusSubscriber(modid = "vampire")
public class AncestralRitualSystem {

	private static final ResourceLocation PILLAR_ID = new ResourceLocation("vampire", "ritual_pillar_block");
	private static final ResourceLocation CIRCLE_ID = new ResourceLocation("vampire", "ritual_circle");

	private static final BlockPos[] PILLAR_OFFSETS = {
			new BlockPos(2, 0, 2), new BlockPos(2, 0, -2),
			new BlockPos(-2, 0, 2), new BlockPos(-2, 0, -2)
	};

	// Platform gate
	private static final boolean REQUIRE_PLATFORM = false;

	// Cycle gate
	// The ancestral covenant only answers witches who travel the Ancestral cycle.
	private static final boolean REQUIRE_ANCESTRAL_CYCLE = true;

	private static final double CANDLE_POWER_STEP = 0.04;

	// Max-magic boost from remains
	private static final double REMAINS_WEAK_GAIN = 300;
	private static final double REMAINS_STRONG_GAIN = 1500;
	// Consume + abuse punishment.
	private static final boolean CONSUME_REMAINS = true; // used up on Reliquiae Maiorum
	private static final long ABUSE_WINDOW_TICKS = 72000L; // rolling one-hour window
	private static final int ABUSE_WARN_AT = 3;   // 3rd use in window -> warning
	private static final int ABUSE_PUNISH_AT = 4; // 4th use in window -> take 20%
	private static final double ABUSE_TAKEN_PERCENT = 0.20;

	private static final boolean REMAINS_APPLY_DIRECTLY = true;
	private static final String KEY_REMAINS_BONUS = "vampire_remnants_bonus";
	// Rolling uses of the remains power (timestamps in ticks).
	private static final String KEY_REMAINS_HISTORY = "vampire_remnants_history";

	public static double getRemnantsBonus(ServerPlayer player) {
		// A missing key reads as 0, so players who never consecrated remains report no bonus.
		return player.getPersistentData().m_128459_(KEY_REMAINS_BONUS);
	}

	@FunctionalInterface
	private interface Effect {
		void apply(ServerPlayer caster, ServerLevel level, BlockPos center, double power);
	}

	/**
	 * The seven-argument constructor leaves needsRemains false. Only Reliquiae Maiorum passes
	 * true.
	 */
	private record Ritual(String word, String title, int spirits, double magic,
						  int minWitchLevel, int cooldownSeconds, Effect effect, boolean needsRemains) {
		Ritual(String word, String title, int spirits, double magic,
			   int minWitchLevel, int cooldownSeconds, Effect effect) {
			this(word, title, spirits, magic, minWitchLevel, cooldownSeconds, effect, false);
		}
	}

	private static final List<Ritual> RITUALS = List.of(
			new Ritual("ancestra benedic", "Ancestra Benedic", 2, 2000, 1, 60, AncestralRitualSystem::blessing),
			new Ritual("reditus animae", "Reditus Animae", 1, 1500, 2, 120, AncestralRitualSystem::recall),
			new Ritual("vigil animarum", "Vigil Animarum", 3, 4000, 3, 90, AncestralRitualSystem::ward),
			new Ritual("ira maiorum", "Ira Maiorum", 4, 8000, 5, 120, AncestralRitualSystem::wrath),
			new Ritual("reliquiae maiorum", "Reliquiae Maiorum", 3, 3000, 4, 60, AncestralRitualSystem::reliquiae, true)
	);

	// State
	private static final Map<UUID, Map<String, Long>> cooldownUntil = new HashMap<>();

	@SubscribeEvent
	public static void onChat(ServerChatEvent event) {
		ServerPlayer player = event.getPlayer();
		if (player == null) return;
		String msg = event.getRawText().toLowerCase().trim();
		Ritual ritual = null;
		for (Ritual r : RITUALS) if (r.word().equals(msg)) {
			ritual = r;
			break;
		}
		if (ritual == null) return;
		// Only an exact verse is cancelled, after case folding and trimming. It stays hidden even
		// if the ritual then fails, while any other chat passes through.
		event.setCanceled(true); // keep the incantation out of public chat
		castRitual(player, ritual);
	}

	// Core: verse is a trigger
	private static void castRitual(ServerPlayer player, Ritual ritual) {
		if (!isWitch(player)) {
			player.m_213846_(Component.m_237113_("\u00a74You have no witch lineage. \u2727"));
			return;
		}
		// Cycle type 1 is the one this check requires for the Ancestral cycle.
		if (REQUIRE_ANCESTRAL_CYCLE && net.mcreator.vampire.procedures.MagicCycleSystem.getMagicType(player) != 1) {
			player.m_213846_(Component.m_237113_("\u00a78You must be on the \u00a7dAncestral \u00a78cycle to perform this ritual. \u2727"));
			return;
		}
		// Vampires are severed from the ancestral spirits.
		if (!net.mcreator.vampire.procedures.HereticSystem.canUseAncestral(player)) {
			player.m_213846_(Component.m_237113_("\u00a74The spirits do not answer the undead. \u00a78Your vampire nature severs the ancestral bond. \u2727"));
			return;
		}
		ServerLevel level = player.m_284548_();
		ScanResult scan = scan(level, player.m_20183_());
		if (scan.setup() == null) {
			player.m_213846_(Component.m_237113_(scan.problem()));
			return;
		}
		Setup setup = scan.setup();

		// Reliquiae Maiorum only answers with remains inside the circle.
		if (ritual.needsRemains() && findRemains(level, setup.center()) == null) {
			failFx(level, setup.center());
			player.m_213846_(Component.m_237113_("\u00a78There is nothing to consecrate. \u00a77Lay a witch's remains inside the circle. \u2727"));
			return;
		}

		VampireModVariables.PlayerVariables vars = getVars(player);
		if (vars == null) return;

		// The level is truncated toward zero, so 2.9 counts as level 2.
		int witchLevel = (int) vars.witch_level;
		if (witchLevel < ritual.minWitchLevel()) {
			failFx(level, setup.center());
			player.m_213846_(Component.m_237113_("\u00a78The spirits refuse you. \u00a77" + ritual.title()
					+ " needs witch level \u00a7c" + ritual.minWitchLevel()
					+ "\u00a77. \u00a78You are level \u00a7c" + witchLevel + "\u00a78. \u2727"));
			return;
		}
		long now = level.m_46467_();
		// Cooldowns live only in this in-memory map, keyed by player UUID. A server restart clears
		// them, and entries are never removed.
		Map<String, Long> cds = cooldownUntil.computeIfAbsent(player.m_20148_(), k -> new HashMap<>());
		long until = cds.getOrDefault(ritual.word(), 0L);
		if (now < until) {
			// Integer division plus one rounds up, so the message never shows 0 s. For example, 30
			// ticks left shows 2 s.
			player.m_213846_(Component.m_237113_("\u00a78The circle is still cooling \u2014 \u00a7d"
					+ ((until - now) / 20 + 1) + "s \u00a78remaining. \u2727"));
			return;
		}
		int spirits = SpiritSystem.getSpiritCount(player);
		if (spirits < ritual.spirits()) {
			failFx(level, setup.center());
			player.m_213846_(Component.m_237113_("\u00a78The spirits are too few. \u00a77" + ritual.title()
					+ " needs \u00a7d" + ritual.spirits() + " \u00a77spirits. \u00a78You have \u00a7d" + spirits + "\u00a78. \u2727"));
			return;
		}
		if (vars.magic_bar < ritual.magic()) {
			failFx(level, setup.center());
			player.m_213846_(Component.m_237113_("\u00a78Not enough magic. \u00a77" + ritual.title()
					+ " needs \u00a7d" + (int) ritual.magic() + " \u00a77magic. \u00a78You have \u00a7d"
					+ (int) vars.magic_bar + "\u00a78. \u2727"));
			return;
		}
		// All requirements met -> spend resources, then build suspense.
		if (!SpiritSystem.consumeSpirits(player, ritual.spirits())) return;
		// The check above ensures the bar covers the cost; the clamp keeps it from going negative
		// regardless.
		vars.magic_bar = Math.max(0, vars.magic_bar - ritual.magic());
		vars.syncPlayerVariables(player);
		CandleRitualSystem.shareMagicCost(player, ritual.magic());
		// The cooldown starts at cast time, not when the effect resolves. For example, 60 s
		// becomes now + 1200 ticks.
		cds.put(ritual.word(), now + ritual.cooldownSeconds() * 20L);
		// Power is the spirit multiplier times a candle factor. Every pillar must hold a lit
		// candle, so at least 4 candles are counted and the factor never drops below 1. A candle
		// block holds 1 to 4 candles, so the factor ranges from 1.0 (4 candles) to 1 + 0.04 × 12 =
		// 1.48 (16 candles).
		double power = SpiritSystem.getSpiritPowerMultiplier(player)
				* (1 + CANDLE_POWER_STEP * (setup.totalCandles() - PILLAR_OFFSETS.length));
		net.mcreator.vampire.eventhandlers.RitualAnimation.play(player);

		preRitualFx(level, setup.center());
		snuffCandles(level, setup.center());
		player.m_213846_(Component.m_237113_("\u00a7d\u2726 " + ritual.title()
				+ " \u2014 \u00a75the candles gutter and the ancestors gather... \u2727"));

		// The effect resolves once the spirit body has finished acting.
		BlockPos center = setup.center();
		// The effect runs later, through the spirit callback. It keeps the centre and power
		// computed now, but the world can change before it fires.
		net.mcreator.vampire.entity.SpiritEntity.spawnActingSelf(level, player, 50, () -> {
			ritual.effect().apply(player, level, center, power);
			finishFx(level, center);
		});
	}

	// ===== Ritual implementations =====

	/** Buffs every player within range of the circle. */
	private static void blessing(ServerPlayer caster, ServerLevel level, BlockPos center, double power) {
		// For example, power 1.48 gives 1776 ticks. The radius is 16 × power, capped at 32 blocks.
		int dur = (int) (1200 * power);
		int count = 0;
		for (ServerPlayer p : level.m_45976_(ServerPlayer.class,
				new AABB(center).m_82400_(16 * Math.min(power, 2.0)))) {
			p.m_7292_(new MobEffectInstance(MobEffects.f_19605_, dur, 1));  // regeneration
			p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, dur, 0));  // resistance
			p.m_7292_(new MobEffectInstance(MobEffects.f_19600_, dur, 0));  // strength
			level.m_8767_(ParticleTypes.f_123750_, p.m_20185_(), p.m_20186_() + 1.8,
					p.m_20189_(), 8, 0.4, 0.3, 0.4, 0.02);
			// The caster is buffed like everyone else in range but gets the summary message below
			// instead of this one.
			if (p != caster) p.m_213846_(Component.m_237113_("\u00a7d\u2726 The ancestors bless you. \u2727"));
			count++;
		}
		level.m_5594_(null, center, SoundEvents.f_11736_, SoundSource.BLOCKS, 1.2f, 1.2f);
		caster.m_213846_(Component.m_237113_("\u00a75\u00a7l\u2726 ANCESTRA BENEDIC \u2726 \u00a7r\u00a77"
				+ count + " player" + (count == 1 ? "" : "s") + " blessed. \u2727"));
	}

	/** Sends the caster home to their respawn point (or world spawn). */
	private static void recall(ServerPlayer caster, ServerLevel level, BlockPos center, double power) {
		MinecraftServer server = caster.m_20194_();
		if (server == null) return;
		ServerLevel dest = server.m_129880_(caster.m_8963_());
		BlockPos spawn = caster.m_8961_();
		// The respawn block (bed or anchor) gives a safe standing spot beside it, as on respawn.
		java.util.Optional<Vec3> stand = (dest == null || spawn == null) ? java.util.Optional.empty()
				: net.minecraft.world.entity.player.Player.m_36130_(dest, spawn, caster.m_8962_(), caster.m_8964_(), true);
		// With no respawn point, a respawn dimension that no longer exists, or a spawn block that
		// is gone or blocked, the caster falls back to the overworld's shared spawn.
		if (stand.isEmpty()) {
			dest = server.m_129783_();
			spawn = dest.m_220360_();
			stand = java.util.Optional.of(new Vec3(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5));
		}
		Vec3 to = stand.get();
		Vec3 from = caster.m_20182_();
		level.m_8767_(ParticleTypes.f_123746_, from.f_82479_, from.f_82480_ + 1, from.f_82481_, 40, 0.4, 0.8, 0.4, 0.05);
		level.m_5594_(null, caster.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 1f, 0.6f);

		// The caster is placed at the standing spot found above.
		caster.m_8999_(dest, to.f_82479_, to.f_82480_, to.f_82481_,
				caster.m_146908_(), caster.m_146909_());

		dest.m_8767_(ParticleTypes.f_123746_, to.f_82479_, to.f_82480_ + 1, to.f_82481_, 40, 0.4, 0.8, 0.4, 0.05);
		caster.m_213846_(Component.m_237113_("\u00a75\u00a7l\u2726 REDITUS ANIMAE \u2726 \u00a7r\u00a77The spirits carry you home. \u2727"));
	}

	/** Repels hostiles and grants protection to allies in a radius. */
	private static void ward(ServerPlayer caster, ServerLevel level, BlockPos center, double power) {
		// The radius is capped at 28 blocks. The duration is not capped, for example 3552 ticks at
		// power 1.48.
		double radius = 14 * Math.min(power, 2.0);
		int dur = (int) (2400 * power);
		// allies get absorption + resistance
		Vec3 c = Vec3.m_82512_(center);
		int allies = 0;
		for (ServerPlayer p : level.m_45976_(ServerPlayer.class, new AABB(center).m_82400_(radius))) {
			p.m_7292_(new MobEffectInstance(MobEffects.f_19617_, dur, 2));  // absorption
			p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, dur, 1));  // resistance
			allies++;
		}
		// hostiles are shoved outward and made to glow
		int repelled = 0;
		for (Monster m : level.m_45976_(Monster.class, new AABB(center).m_82400_(radius))) {
			Vec3 dir = m.m_20182_().m_82546_(c).m_82541_();
			m.m_5997_(dir.f_82479_ * 1.8, 0.5, dir.f_82481_ * 1.8);
			// Flags the entity so the new motion is sent to clients right away.
			m.f_19864_ = true;
			m.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 200, 0)); // glowing, brief
			repelled++;
		}
		level.m_5594_(null, center, SoundEvents.f_12513_, SoundSource.BLOCKS, 1f, 0.8f);
		caster.m_213846_(Component.m_237113_("\u00a75\u00a7l\u2726 VIGIL ANIMARUM \u2726 \u00a7r\u00a77"
				+ allies + " warded, \u00a7c" + repelled + " \u00a77driven back. \u2727"));
	}

	/** Strikes every living entity but the caster in a radius around the circle. */
	private static void wrath(ServerPlayer caster, ServerLevel level, BlockPos center, double power) {
		// Everything living in range is struck except the caster, including other players. For
		// example, damage is 20.72 at power 1.48, and the radius is capped at 20.
		double radius = 10 * Math.min(power, 2.0);
		float damage = (float) (14 * power);
		int hit = 0;
		for (LivingEntity t : level.m_6443_(LivingEntity.class, new AABB(center).m_82400_(radius),
				e -> e != caster)) {
			t.m_6469_(caster.m_269291_().m_269425_(), damage);
			t.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 100, 0)); // blindness, brief

			level.m_8767_(ParticleTypes.f_123746_, t.m_20185_(), t.m_20186_() + 1, t.m_20189_(), 15, 0.3, 0.5, 0.3, 0.05);
			hit++;
		}
		level.m_5594_(null, center, SoundEvents.f_215771_, SoundSource.BLOCKS, 1.5f, 0.5f);
		caster.m_213846_(Component.m_237113_("\u00a75\u00a7l\u2726 IRA MAIORUM \u2726 \u00a7r\u00a77The ancestors strike \u00a7c"
				+ hit + " \u00a77" + (hit == 1 ? "target" : "targets") + ". \u2727"));
	}

	/** Consumes witch remains in the circle to raise the caster's max magic. */
	private static void reliquiae(ServerPlayer caster, ServerLevel level, BlockPos center, double power) {
		// The remains are looked up again because they may have been broken while the spirit was
		// acting. The earlier check in castRitual only confirms they existed at cast time.
		BlockPos remainsPos = findRemains(level, center);
		VampireModVariables.PlayerVariables vars = getVars(caster);
		// Missing remains or missing player variables end the ritual. Spirits, magic and cooldown
		// stay spent.
		if (remainsPos == null || vars == null) {
			caster.m_213846_(Component.m_237113_("\u00a78The remains crumble before the ancestors can answer. \u2727"));
			return;
		}
		// Strong remains give far more than weak ones.
		boolean strong = level.m_8055_(remainsPos).m_61143_(net.mcreator.vampire.block.WitchRemanantsBlock.STRONG);
		// Power is capped at 2, so one relic gives at most 3000 (strong) or 600 (weak).
		double gain = (strong ? REMAINS_STRONG_GAIN : REMAINS_WEAK_GAIN) * Math.min(power, 2.0);
		// The separate bonus tag tracks how much of the ceiling came from remains. Penalties
		// subtract from it too.
		addRemnantsBonus(caster, gain);
		vars.magic_bar_max += gain; // raise the magic ceiling itself, not just a per-ritual bonus
		if (CONSUME_REMAINS) level.m_46961_(remainsPos, false);

		Vec3 r = Vec3.m_82512_(remainsPos);
		level.m_8767_(ParticleTypes.f_123746_, r.f_82479_, r.f_82480_ + 0.5, r.f_82481_, 30, 0.3, 0.6, 0.3, 0.06);
		level.m_8767_(ParticleTypes.f_123809_, caster.m_20185_(), caster.m_20186_() + 1, caster.m_20189_(), 40, 0.5, 0.8, 0.5, 0.5);
		level.m_5594_(null, center, SoundEvents.f_11739_, SoundSource.BLOCKS, 1.2f, 0.7f);
		caster.m_213846_(Component.m_237113_(strong
				? "\u00a75\u00a7l\u2726 RELIQUIAE MAIORUM \u2726 \u00a7r\u00a77A mighty witch's power flows into you. \u00a7d+" + (int) gain + " \u00a77max magic. \u2727"
				: "\u00a75\u00a7l\u2726 RELIQUIAE MAIORUM \u2726 \u00a7r\u00a77A faint echo of power is yours. \u00a7d+" + (int) gain + " \u00a77max magic. \u2727"));

		// Repeated use within the hour -> warning, then a 20% penalty.
		int uses = recordRemnantsUse(caster, level.m_46467_());
		if (uses == ABUSE_WARN_AT) {
			caster.m_213846_(Component.m_237113_("\u00a78The ancestors grow wary. \u00a77You take much and give nothing. \u2727"));
		} else if (uses >= ABUSE_PUNISH_AT) {
			// The penalty is based on the current ceiling, including the gain just added. For
			// example, a max of 10000 loses 2000.
			double taken = vars.magic_bar_max * ABUSE_TAKEN_PERCENT; // 20% of CURRENT max magic
			addRemnantsBonus(caster, -taken);
			// The ceiling never drops below 1. The current bar is clamped to the new ceiling on
			// the next line.
			vars.magic_bar_max = Math.max(1, vars.magic_bar_max - taken);
			vars.magic_bar = Math.min(vars.magic_bar, vars.magic_bar_max); // don't exceed the new ceiling
			// Clearing the history means the next use counts as the first again.
			caster.getPersistentData().m_128388_(KEY_REMAINS_HISTORY, new long[0]);
			Vec3 c = Vec3.m_82512_(center);
			level.m_8767_(ParticleTypes.f_123755_, c.f_82479_, c.f_82480_ + 0.2, c.f_82481_, 40, 1.0, 0.1, 1.0, 0.02);
			level.m_5594_(null, center, SoundEvents.f_215762_, SoundSource.BLOCKS, 1.5f, 0.5f);
			caster.m_213846_(Component.m_237113_("\u00a74\u00a7l\u2726 THE ANCESTORS RECLAIM \u2726 \u00a7r\u00a77Your greed is answered. \u00a7c"
					+ (int) taken + " \u00a77magic (20%) returns to the earth. \u2727"));
		}
		vars.syncPlayerVariables(caster); // sync the new max to the client
	}

	// Nearest remains inside the circle (pillar corners and centre excluded), or null.
	private static BlockPos findRemains(ServerLevel level, BlockPos center) {
		// 25 columns minus the centre and the four pillar corners leaves 20 columns, each checked
		// at two heights. The nearest match wins, and ties keep the first one scanned.
		BlockPos best = null; double bestD = Double.MAX_VALUE;
		for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
			if (dx == 0 && dz == 0) continue;
			if (Math.abs(dx) == 2 && Math.abs(dz) == 2) continue;
			for (int dy = 0; dy <= 1; dy++) {
				BlockPos p = center.m_7918_(dx, dy, dz);
				if (level.m_8055_(p).m_60734_() instanceof net.mcreator.vampire.block.WitchRemanantsBlock) {
					double d = p.m_123331_(center);
					if (d < bestD) { bestD = d; best = p; }
				}
			}
		}
		return best;
	}

	private static void addRemnantsBonus(ServerPlayer p, double delta) {
		net.minecraft.nbt.CompoundTag d = p.getPersistentData();
		d.m_128347_(KEY_REMAINS_BONUS, d.m_128459_(KEY_REMAINS_BONUS) + delta);
	}

	/** Rolling window of power-taking uses. Prunes, records now, returns count. */
	private static int recordRemnantsUse(ServerPlayer p, long now) {
		net.minecraft.nbt.CompoundTag d = p.getPersistentData();
		long[] kept = java.util.Arrays.stream(d.m_128467_(KEY_REMAINS_HISTORY))
				.filter(t -> t <= now && now - t < ABUSE_WINDOW_TICKS).toArray(); // also drops future timestamps
		long[] next = java.util.Arrays.copyOf(kept, kept.length + 1);
		next[kept.length] = now;
		d.m_128388_(KEY_REMAINS_HISTORY, next);
		return next.length;
	}

	private record Setup(BlockPos center, int totalCandles) {
	}

	// Either a valid setup or a message describing the problem.
	private record ScanResult(Setup setup, String problem) {
	}

	// Reports the first problem found (circle, then pillars, then candles) so the
	// caster can fix one gap at a time.
	private static ScanResult scan(ServerLevel level, BlockPos near) {
		BlockPos center = findCircle(level, near); // null -> nothing valid nearby
		if (center == null)
			return new ScanResult(null, "\u00a78You feel nothing. \u00a77Stand on the \u00a7dritual circle \u00a77at the centre of the ancestral setup. \u2727");
		// The platform is not checked here.
		int missingPillars = 0, noCandle = 0, unlit = 0, total = 0;
		for (BlockPos off : PILLAR_OFFSETS) {
			BlockPos pillar = center.m_121955_(off);
			if (!isBlock(level.m_8055_(pillar), PILLAR_ID)) {
				missingPillars++;
			} else {
				BlockState above = level.m_8055_(pillar.m_7494_());
				if (!(above.m_60734_() instanceof CandleBlock)) {
					noCandle++;
				} else if (!above.m_61143_(CandleBlock.f_152791_)) {
					unlit++;
				} else total += above.m_61143_(CandleBlock.f_152790_);
			}
		}
		// Problems are reported in a fixed order: missing pillars, then missing candles, then
		// unlit candles. Only one message is shown per cast.
		if (missingPillars > 0)
			return new ScanResult(null, "\u00a78The circle is incomplete. \u00a77" + missingPillars + " of 4 ritual pillars are missing \u2014 they stand 2 blocks out on both axes from the circle. \u2727");
		if (noCandle > 0)
			return new ScanResult(null, "\u00a78The pillars are bare. \u00a77" + noCandle + " of 4 have no candle on top. \u2727");
		if (unlit > 0)
			return new ScanResult(null, "\u00a78The candles are cold. \u00a77" + unlit + " of 4 candles are not lit. \u2727");
		return new ScanResult(new Setup(center, total), null);
	}

	/**
	 * Finds the ritual circle: first directly below the feet, then at the feet,
	 * then anywhere in the 3x3 area at those two levels.
	 */
	private static BlockPos findCircle(ServerLevel level, BlockPos pos) {
		// The block under the feet is checked first, so standing on the circle always wins over a
		// neighbouring circle. The 3x3 fallback returns the first match in scan order.
		BlockPos[] exact = {pos.m_7495_(), pos};
		for (BlockPos p : exact) if (isBlock(level.m_8055_(p), CIRCLE_ID)) return p;
		for (int dy = -1; dy <= 0; dy++) // fallback (covers jumping/straddling the rim)
			for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
				BlockPos p = pos.m_7918_(dx, dy, dz);
				if (isBlock(level.m_8055_(p), CIRCLE_ID)) return p;
			}
		return null;
	}

	// True when all 25 cells of the 5x5 floor beneath the circle are the platform slab:
	// double slabs on the 3x3 core and the corners, bottom slabs on the rest of the ring.
	private static boolean platformValid(ServerLevel level, BlockPos center) {
		// Of the 25 floor cells, the 3x3 core and the 4 corners (13) must be double slabs. The
		// other 12 ring cells must be bottom slabs.
		BlockPos floor = center.m_7495_(); // floor is one below the circle
		for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
			BlockState s = level.m_8055_(floor.m_7918_(dx, 0, dz));
			if (!s.m_60713_(Blocks.f_50411_)) return false;
			boolean corner = Math.abs(dx) == 2 && Math.abs(dz) == 2;
			boolean inner = Math.abs(dx) <= 1 && Math.abs(dz) <= 1;
			SlabType want = (corner || inner) ? SlabType.DOUBLE : SlabType.BOTTOM;
			if (s.m_61143_(SlabBlock.f_56353_) != want) return false;
		}
		return true;
	}

	private static boolean isBlock(BlockState state, ResourceLocation id) {
		// Blocks are matched by registry name, so only the exact registered ids count.
		return id.equals(ForgeRegistries.BLOCKS.getKey(state.m_60734_()));
	}

	/** The conditions hold: extinguish the lit candles (the fuel for the magic). */
	private static void snuffCandles(ServerLevel level, BlockPos center) {
		for (BlockPos off : PILLAR_OFFSETS) {
			BlockPos candle = center.m_121955_(off).m_7494_();
			BlockState s = level.m_8055_(candle);
			// Only lit candles are changed. Flag 3 updates neighbours and sends the change to
			// clients, and the candles must be relit before the next cast.
			if (s.m_60734_() instanceof CandleBlock && s.m_61143_(CandleBlock.f_152791_))
				level.m_7731_(candle, s.m_61124_(CandleBlock.f_152791_, false), 3);
		}
	}

	/** The countdown: particles rise from the candles and gather over the circle. */
	private static void preRitualFx(ServerLevel level, BlockPos center) {
		Vec3 c = Vec3.m_82512_(center);
		for (BlockPos off : PILLAR_OFFSETS) {
			BlockPos candle = center.m_121955_(off).m_7494_();
			level.m_8767_(ParticleTypes.f_123745_, candle.m_123341_() + 0.5, candle.m_123342_() + 0.6,
					candle.m_123343_() + 0.5, 10, 0.1, 0.2, 0.1, 0.03);
		}
		level.m_8767_(ParticleTypes.f_123789_, c.f_82479_, c.f_82480_ + 1.0, c.f_82481_, 30, 1.2, 0.4, 1.2, 0.05);
		level.m_5594_(null, center, SoundEvents.f_11868_, SoundSource.BLOCKS, 1f, 0.6f);
	}

	/** ACT: a spirit ring around the circle plus a burst above it. */
	private static void finishFx(ServerLevel level, BlockPos center) {
		Vec3 c = Vec3.m_82512_(center);
		for (int i = 0; i < 32; i++) {
			// 32 points on a radius of 2.8, spaced 11.25 degrees apart.
			double a = (i / 32.0) * Math.PI * 2;
			level.m_8767_(ParticleTypes.f_123746_, c.f_82479_ + Math.cos(a) * 2.8, c.f_82480_ + 0.5,
					c.f_82481_ + Math.sin(a) * 2.8, 1, 0, 0.4, 0, 0.03);
		}
		level.m_8767_(ParticleTypes.f_123810_, c.f_82479_, c.f_82480_ + 1.5, c.f_82481_, 25, 0.5, 0.8, 0.5, 0.05);
		level.m_5594_(null, center, SoundEvents.f_11887_, SoundSource.BLOCKS, 1.4f, 0.6f);
	}

	/** FAIL: particles and a sound over the circle; no candles are extinguished. */
	private static void failFx(ServerLevel level, BlockPos center) {
		Vec3 c = Vec3.m_82512_(center);
		level.m_8767_(ParticleTypes.f_123762_, c.f_82479_, c.f_82480_ + 1.0, c.f_82481_, 30, 0.8, 0.4, 0.8, 0.03);
		level.m_5594_(null, center, SoundEvents.f_11937_, SoundSource.BLOCKS, 1f, 0.8f);
	}

	// ===== Access helpers =====
	private static boolean isWitch(ServerPlayer player) {
		// Either advancement is enough to count as a witch.
		return hasAdv(player, "vampire:bloodline_knowledge") || hasAdv(player, "vampire:siphoner");
	}

	private static boolean hasAdv(ServerPlayer player, String id) {
		Advancement adv = player.f_8924_.m_129889_().m_136041_(new ResourceLocation(id));
		// An advancement id that is not loaded counts as not earned.
		return adv != null && player.m_8960_().m_135996_(adv).m_8193_();
	}

	private static VampireModVariables.PlayerVariables getVars(ServerPlayer player) {
		return player.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
	}
}
