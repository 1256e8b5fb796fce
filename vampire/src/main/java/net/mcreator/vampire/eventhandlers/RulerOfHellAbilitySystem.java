package net.mcreator.vampire.eventhandlers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;

import net.mcreator.vampire.entity.HellPortalEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.common.Tags;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The Ruler of Hell's active abilities:
 *
 * Conjure — inside Hell, drag recently-killed mobs and players into Hell; the mobs
 * return as named servants under your control. Outside Hell, the same ability sends
 * servants in the field back to Hell, or lets you call resting ones by name.
 *
 * Imagine — in Hell, then type what you imagine into chat: "imagine 64 blackstone",
 * or an enchantment name to enchant the held item. Diamonds, nether stars and the
 * like are denied.
 *
 * Edit Mode — only inside Hell: flight plus instant mining. Leaving Hell, dying or
 * losing the Ruler role ends it.
 */
@Mod.EventBusSubscriber(modid = "vampire")
public class RulerOfHellAbilitySystem {

	// ===== Tunables (20 ticks = 1 second) =====
	private static final int CONJURE_WINDOW_NORMAL = 1200; // 60s to go back for the dead
	private static final int CONJURE_WINDOW_FOCUSED = 1800; // 90s when focused
	private static final int CONJURE_MAX_MOBS_NORMAL = 25;
	private static final int CONJURE_MAX_MOBS_FOCUSED = 40;
	/**
	 * The oldest records are dropped first once more than this many are held.
	 */
	private static final int MAX_RECORDS = 400;
	private static final int CALL_WINDOW = 600; // conjure outside Hell, then say a name

	// Servant buffs
	private static final double BUFF_HEALTH = 0.30;
	/**
	 * MULTIPLY_BASE adds amount × base value. A base health of 20 gains 6 (30%).
	 */
	private static final double BUFF_DAMAGE = 0.25;
	private static final double BUFF_SPEED = 0.10;

	// Servant leash distances
	private static final double FOLLOW_DISTANCE = 12.0; // a following servant walks back once farther than this
	/**
	 * Distances are compared squared: 48 becomes 2304. A servant in another level is relocated
	 * regardless of distance.
	 */
	private static final double TELEPORT_DISTANCE = 48.0; // beyond this distance, relocate next to you
	private static final double DEFEND_DISTANCE = 8.0; // a defending servant walks back once farther than this
	/**
	 * addBuff skips any attribute that already carries a modifier with this id. That keeps
	 * repeated buff() calls from stacking, and a new id would let old and new buffs stack.
	 */
	private static final java.util.UUID BUFF_ID = java.util.UUID.fromString("5d3c9a2e-7b41-4c0e-9f6a-2a8e1c0b4d77");

	// ===== Imagine tunables =====
	private static final int IMAGINE_WINDOW_NORMAL = 400; // 20 seconds
	private static final int IMAGINE_WINDOW_FOCUSED = 600; // 30 seconds when focused

	// ===== NBT tags =====
	private static final String NBT_BODY_MARKER = "vampire:psychic_body";
	private static final String NBT_CONJURED = "vampire:conjured_spirit";
	/**
	 * The owner's UUID as a string. Its mere presence marks a mob as a servant (see isServant).
	 * NBT_NAME keeps the original case; roster keys are lowercased.
	 */
	private static final String NBT_OWNER = "vampire:servant_owner";
	private static final String NBT_NAME = "vampire:servant_name";

	/** Non-block, non-tool items Imagine may still create. */
	private static final Set<String> IMAGINE_EXTRA = Set.of("minecraft:torch", "minecraft:soul_torch",
			"minecraft:lantern", "minecraft:soul_lantern", "minecraft:ladder", "minecraft:stick",
			"minecraft:bucket", "minecraft:water_bucket", "minecraft:lava_bucket", "minecraft:bread",
			"minecraft:cooked_beef", "minecraft:cooked_porkchop", "minecraft:bow", "minecraft:arrow",
			"minecraft:shield", "minecraft:iron_sword", "minecraft:iron_pickaxe", "minecraft:iron_axe",
			"minecraft:iron_shovel", "minecraft:iron_ingot");

	/** Absolute denylist — even Hell's thought will not conjure these. */
	private static final Set<String> DENIED_ITEMS = Set.of("minecraft:diamond", "minecraft:netherite_ingot",
			"minecraft:netherite_scrap", "minecraft:nether_star");

	/** Blocks Imagine will never conjure. */
	private static final Set<Block> DENIED_BLOCKS = Set.of(Blocks.f_50085_, Blocks.f_50077_,
			Blocks.f_50260_, Blocks.f_50273_, Blocks.f_50569_, Blocks.f_220863_, Blocks.f_50722_, Blocks.f_152491_,
			Blocks.f_50729_, Blocks.f_50724_, Blocks.f_50265_, Blocks.f_50258_, Blocks.f_50056_, Blocks.f_50057_);

	// One active Imagine per Ruler: end tick + whether deep-focused.
	private static final class Imagining {
		final long end;
		final boolean focused;

		Imagining(long end, boolean focused) {
			this.end = end;
			this.focused = focused;
		}
	}

	// Recent deaths that may be conjured. A custom name is captured at death;
	// nameless mobs later take their type's name.
	private static final class Death {
		final boolean player; // true = a player, who is dragged to Hell in person
		final UUID id;
		final EntityType<?> type;
		final Component name;
		final long tick;

		Death(boolean player, UUID id, EntityType<?> type, Component name, long tick) {
			this.player = player;
			this.id = id;
			this.type = type;
			this.name = name;
			this.tick = tick;
		}
	}

	// Per-player state: Edit Mode, open Imagine windows, open servant-call windows (end tick)
	private static final Set<UUID> editors = new HashSet<>();
	private static final Map<UUID, Imagining> imagining = new HashMap<>();
	private static final Map<UUID, Long> calling = new HashMap<>();
	private static final List<Death> recent = new ArrayList<>();

	// ===== Persistent roster: named servants owned by a player =====
	private enum Mode {
		/**
		 * Constant order is load-bearing. next() cycles STAY→DEFEND→FOLLOW→STAY, and the ordinal
		 * sets the mode-change pitch (0.8, 1.1, 1.4). Saves store name(), so a renamed constant
		 * loads as the default FOLLOW.
		 */
		STAY("Stay", "§9", "holds its ground"),
		DEFEND("Defend", "§c", "guards you and attacks hostile mobs near you"),
		FOLLOW("Follow", "§a", "follows you and fights what you fight");

		final String label;
		final String color;
		final String desc;

		Mode(String label, String color, String desc) {
			this.label = label;
			this.color = color;
			this.desc = desc;
		}

		Mode next() {
			return values()[(ordinal() + 1) % values().length];
		}
	}

	private static final class Servant {
		String name;
		/**
		 * Any mob carrying servant tags under another UUID counts as a stale copy. onJoin,
		 * removeServant and servantOf all ignore or reject it.
		 */
		UUID entity; // current live entity; rewritten on every relocation
		/**
		 * Null until the first successful snapshot. A record with neither a live entity nor a
		 * snapshot is dropped by the tick upkeep.
		 */
		CompoundTag snap; // last saved entity data; the servant is re-spawned from it
		Mode mode = Mode.FOLLOW;
		/**
		 * Set only when cycling into STAY. When null, follow uses the mob's current position, so
		 * the servant never walks back.
		 */
		Long home; // BlockPos.asLong of the Stay home, or null
		boolean out; // true = in the field (with you); false = resting in Hell

		Servant(String name, UUID entity, CompoundTag snap, boolean out) {
			this.name = name;
			this.entity = entity;
			this.snap = snap;
			this.out = out;
		}
	}

	public static final class Roster extends SavedData {
		/**
		 * LinkedHashMap keeps conjure order for the name lists shown to the player.
		 */
		final Map<UUID, Map<String, Servant>> data = new HashMap<>(); // owner -> lname -> servant

		Map<String, Servant> of(UUID owner) {
			return data.computeIfAbsent(owner, k -> new LinkedHashMap<>());
		}

		/**
		 * Unlike of(), a missing owner gets a fresh map that is not stored, so entries put into it
		 * are lost.
		 */
		Map<String, Servant> get(UUID owner) {
			Map<String, Servant> m = data.get(owner);
			return m == null ? new LinkedHashMap<>() : m;
		}

		public static Roster load(CompoundTag tag) {
			Roster r = new Roster();
			ListTag list = tag.m_128437_("servants", 10);
			for (int i = 0; i < list.size(); i++) {
				CompoundTag c = list.m_128728_(i);
				try {
					UUID owner = UUID.fromString(c.m_128461_("owner"));
					Servant s = new Servant(c.m_128461_("name"), UUID.fromString(c.m_128461_("entity")),
							c.m_128441_("snap") ? c.m_128469_("snap") : null, c.m_128471_("out"));
					try {
						s.mode = Mode.valueOf(c.m_128461_("mode"));
					} catch (IllegalArgumentException ignored) {
					}
					if (c.m_128441_("home"))
						s.home = c.m_128454_("home");
					// The key is re-derived from the stored name, matching how spawnSpirit keys
					// entries.
					r.of(owner).put(s.name.toLowerCase(Locale.ROOT), s);
				} catch (IllegalArgumentException ignored) {
					// malformed record: skip
				}
			}
			return r;
		}

		@Override
		public CompoundTag m_7176_(CompoundTag tag) {
			ListTag list = new ListTag();
			for (Map.Entry<UUID, Map<String, Servant>> e : data.entrySet()) {
				for (Servant s : e.getValue().values()) {
					CompoundTag c = new CompoundTag();
					c.m_128359_("owner", e.getKey().toString());
					c.m_128359_("name", s.name);
					c.m_128359_("entity", s.entity.toString());
					c.m_128379_("out", s.out);
					c.m_128359_("mode", s.mode.name());
					if (s.home != null)
						c.m_128356_("home", s.home);
					if (s.snap != null)
						c.m_128365_("snap", s.snap);
					list.add(c);
				}
			}
			tag.m_128365_("servants", list);
			return tag;
		}
	}

	private static Roster roster(MinecraftServer server) {
		return server.m_129783_().m_8895_().m_164861_(Roster::load, Roster::new, "vampire_hell_servants");
	}

	private static boolean isServant(Entity e) {
		return e != null && e.getPersistentData().m_128441_(NBT_OWNER);
	}

	private static Entity findLive(MinecraftServer server, UUID id) {
		for (ServerLevel l : server.m_129785_()) {
			Entity e = l.m_8791_(id);
			if (e != null)
				return e;
		}
		return null;
	}

	private static void snapshot(Servant s, Mob m) {
		CompoundTag t = new CompoundTag();
		// If the save call returns false, the previous snapshot is kept.
		if (m.m_20223_(t))
			s.snap = t;
	}

	/** Empty label → "Spirit"; any collision (case-insensitive) gets " 2", " 3"… */
	private static String uniqueName(Map<String, Servant> mine, String base) {
		// For example, "Zombie" with "zombie" and "zombie 2" taken becomes "Zombie 3".
		base = base.trim();
		if (base.isEmpty())
			base = "Spirit";
		String name = base;
		for (int n = 2; mine.containsKey(name.toLowerCase(Locale.ROOT)); n++)
			name = base + " " + n;
		return name;
	}

	private static void addBuff(Mob m, net.minecraft.world.entity.ai.attributes.Attribute attr, double amount) {
		AttributeInstance inst = m.m_21051_(attr);
		if (inst != null && inst.m_22111_(BUFF_ID) == null)
			inst.m_22125_(new AttributeModifier(BUFF_ID, "Hell servant", amount,
					AttributeModifier.Operation.MULTIPLY_BASE));
	}

	private static void buff(Mob m) {
		addBuff(m, Attributes.f_22276_, BUFF_HEALTH);
		addBuff(m, Attributes.f_22281_, BUFF_DAMAGE);
		addBuff(m, Attributes.f_22279_, BUFF_SPEED);
		m.m_21153_(m.m_21233_());
	}

	/**
	 * Re-creates a servant as a fresh entity in {@code target} at {@code pos}: any live copy is
	 * saved and discarded first, then the snapshot is loaded under a new UUID, added to the level
	 * and snapshotted again. Returns the new mob, or null if it failed.
	 */
	private static Mob relocate(MinecraftServer server, Roster roster, Servant s, ServerLevel target, BlockPos pos,
			boolean out) {
		Entity live = findLive(server, s.entity);
		if (live != null && live.m_6084_()) {
			CompoundTag t = new CompoundTag();
			if (live.m_20223_(t))
				s.snap = t;
			live.m_146870_();
		}
		if (s.snap == null)
			return null;
		Entity e = EntityType.m_20645_(s.snap.m_6426_(), target, en -> {
			// Each re-spawn takes a fresh UUID, so an old copy still in an unloaded chunk cannot
			// collide with the new one.
			en.m_20084_(UUID.randomUUID());
			en.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, en.m_146908_(), en.m_146909_());
			return en;
		});
		if (e instanceof Mob m) {
			m.m_6710_(null);
			// The roster must hold the new UUID before the mob joins the level, because onJoin
			// cancels any tagged mob whose UUID differs from its roster entry.
			s.entity = m.m_20148_();
			s.out = out;
			// On failure the servant keeps its snapshot and its new UUID. The tick upkeep
			// re-spawns an out, non-STAY servant from that snapshot later.
			if (!target.m_7967_(m))
				return null;
			snapshot(s, m);
			roster.m_77762_();
			return m;
		}
		return null;
	}

	/** A clear 1×2 spot within ~3 blocks of the player, for a servant to pop into. */
	private static BlockPos spotNear(ServerLevel level, ServerPlayer p) {
		RandomSource r = level.f_46441_;
		for (int i = 0; i < 20; i++) {
			// Offsets are −3..3 on x and z and −1..1 on y. After 20 tries it falls back to the
			// player's own position.
			BlockPos base = p.m_20183_().m_7918_(r.m_188503_(7) - 3, r.m_188503_(3) - 1, r.m_188503_(7) - 3);
			BlockPos up = base.m_7494_();
			BlockPos down = base.m_7495_();
			if (level.m_8055_(base).m_60812_(level, base).m_83281_()
					&& level.m_8055_(up).m_60812_(level, up).m_83281_()
					&& !level.m_8055_(down).m_60812_(level, down).m_83281_())
				return base;
		}
		return p.m_20183_();
	}

	@SubscribeEvent
	public static void onChangeTarget(LivingChangeTargetEvent event) {
		LivingEntity t = event.getNewTarget();
		if (t == null || !(event.getEntity() instanceof Mob m))
			return;
		String owner = m.getPersistentData().m_128461_(NBT_OWNER);
		if (owner.isEmpty())
			return;
		// A servant never targets its owner or any servant, including other owners' servants.
		if (t.m_20148_().toString().equals(owner) || isServant(t))
			event.setCanceled(true);
	}

	// purge any save-loaded duplicate of a servant UUID
	@SubscribeEvent
	public static void onJoin(EntityJoinLevelEvent event) {
		// A servant copy that reloads with an older UUID no longer matches its roster entry, so
		// its join is cancelled. Only the entity the roster names can exist, even after relocate
		// has moved the servant elsewhere.
		if (event.getLevel().m_5776_() || !(event.getEntity() instanceof Mob m))
			return;
		CompoundTag d = m.getPersistentData();
		if (!d.m_128441_(NBT_OWNER))
			return;
		MinecraftServer server = m.m_20194_();
		if (server == null)
			return;
		try {
			// An unknown owner gets an empty map from get(), so the lookup yields null and the
			// join is cancelled. A malformed owner UUID is cancelled in the catch.
			Servant s = roster(server).get(UUID.fromString(d.m_128461_(NBT_OWNER))).get(d.m_128461_(NBT_NAME).toLowerCase(Locale.ROOT));
			if (s == null || !s.entity.equals(m.m_20148_()))
				event.setCanceled(true);
		} catch (IllegalArgumentException ex) {
			event.setCanceled(true);
		}
	}

	// ===================================================================
	// Servant upkeep: snapshots, mode leashes, field respawns
	// ===================================================================

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		if (event.phase != TickEvent.Phase.END)
			return;
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		if (server == null)
			return;
		int t = server.m_129921_();
		// Upkeep runs every 10 ticks, and snapshots every 100 ticks (5 s). Because 100 is a
		// multiple of 10, snap is only ever true on ticks that pass this gate. For example, t=200
		// does both, while t=210 does upkeep only.
		if (t % 10 != 0)
			return;
		Roster roster = roster(server);
		// nothing to do while nobody owns a servant
		if (roster.data.isEmpty())
			return;
		boolean snap = (t % 100 == 0);
		// The loop walks copies of the maps because records are removed inside it.
		for (Map.Entry<UUID, Map<String, Servant>> e : new ArrayList<>(roster.data.entrySet())) {
			ServerPlayer owner = server.m_6846_().m_11259_(e.getKey());
			for (Servant s : new ArrayList<>(e.getValue().values())) {
				Entity live = findLive(server, s.entity);
				// A null here also covers a servant whose chunk is unloaded. An out, non-STAY
				// servant is then re-spawned next to its owner, and the stale copy is rejected by
				// onJoin if it loads.
				if (live instanceof Mob m && m.m_6084_()) {
					if (snap) {
						snapshot(s, m);
						roster.m_77762_();
					}
					if (s.out && owner != null)
						follow(server, roster, owner, s, m);
				} else if (s.snap == null) {
					// no live entity and nothing to re-spawn from: drop the record
					e.getValue().remove(s.name.toLowerCase(Locale.ROOT));
					roster.m_77762_();
				} else if (s.out && s.mode != Mode.STAY && owner != null && owner.m_6084_()
						&& !HellDimension.isInHell(owner)) {
					// rebuildable respawn for follow/defend
					relocate(server, roster, s, owner.m_284548_(), spotNear(owner.m_284548_(), owner), true);
				}
			}
		}
	}

	private static void follow(MinecraftServer server, Roster roster, ServerPlayer owner, Servant s, Mob m) {
		if (!owner.m_6084_() || HellDimension.isInHell(owner))
			return;

		if (s.mode == Mode.STAY) {
			// Resting spot: stay in place; attack anything within reach of home.
			BlockPos home = s.home != null ? BlockPos.m_122022_(s.home) : m.m_20183_();
			double hx = home.m_123341_() + 0.5, hy = home.m_123342_(), hz = home.m_123343_() + 0.5;
			LivingEntity tgt = m.m_5448_();
			// 100 is 10 blocks squared: a target more than 10 blocks from home is dropped.
			if (tgt != null && (!tgt.m_6084_() || tgt.m_20275_(hx, hy, hz) > 100)) {
				m.m_6710_(null);
				tgt = null;
			}
			if (tgt == null) {
				// The reach of 36 is 6 blocks squared. The hostile scan is centred on the servant
				// itself, 6 blocks out.
				tgt = pickTarget(owner, m, 36, m, 6.0);
				if (tgt != null)
					m.m_6710_(tgt);
			}
			// The servant walks home once it is more than 3 blocks away (9 squared).
			if (tgt == null && m.m_20275_(hx, hy, hz) > 9)
				m.m_21573_().m_26519_(hx, hy, hz, 1.0);
			return;
		}

		if (m.m_9236_() != owner.m_9236_() || m.m_20280_(owner) > TELEPORT_DISTANCE
				* TELEPORT_DISTANCE) {
			relocate(server, roster, s, owner.m_284548_(), spotNear(owner.m_284548_(), owner), true);
			return;
		}
		LivingEntity tgt = m.m_5448_();
		if (tgt == null || !tgt.m_6084_()) {
			// FOLLOW only retaliates; DEFEND also scans for hostiles near you
			tgt = pickTarget(owner, m, 30.0 * 30.0, owner, s.mode == Mode.DEFEND ? 16.0 : 0.0);
			if (tgt != null)
				m.m_6710_(tgt);
		}
		// with no target, walk back once farther than the mode's distance
		double keep = (s.mode == Mode.DEFEND ? DEFEND_DISTANCE : FOLLOW_DISTANCE);
		// Squared limits: 64 for DEFEND and 144 for FOLLOW.
		if (m.m_5448_() == null && m.m_20280_(owner) > keep * keep)
			m.m_21573_().m_5624_(owner, 1.2);
	}

	/**
	 * A servant's auto-target: the owner's recent attacker or victim within {@code reachSq}, else,
	 * if {@code scanRadius > 0}, the nearest hostile mob within {@code scanRadius} of {@code center},
	 * else null.
	 */
	private static LivingEntity pickTarget(ServerPlayer owner, Mob m, double reachSq, Entity center,
			double scanRadius) {
		// The attacker is preferred over the victim. Each counts only within 200 ticks (10 s).
		LivingEntity a = owner.m_21188_();
		if (a != null && a.m_6084_() && a != owner && !isServant(a)
			&& owner.f_19797_ - owner.m_21213_() < 200 && m.m_20280_(a) < reachSq)
			return a;
		LivingEntity b = owner.m_21214_();
		if (b != null && b.m_6084_() && b != owner && !isServant(b) && owner.f_19797_ - owner.m_21215_() < 200
				&& m.m_20280_(b) < reachSq)
			return b;
		if (scanRadius <= 0)
			return null; // no hostile scan allowed (follow mode)
		LivingEntity best = null;
		double bestDist = Double.MAX_VALUE;
		for (Mob o : m.m_9236_()
				.m_6443_(Mob.class, center.m_20191_().m_82400_(scanRadius),
						x -> x != m && x.m_6084_() && x instanceof net.minecraft.world.entity.monster.Enemy && !isServant(x))) {
			// The nearest hostile is measured from the servant, not from the scan centre.
			double d = m.m_20280_(o);
			if (d < bestDist) {
				bestDist = d;
				best = o;
			}
		}
		return best;
	}

	private static void removeServant(MinecraftServer server, Mob m) {
		CompoundTag d = m.getPersistentData();
		try {
			UUID owner = UUID.fromString(d.m_128461_(NBT_OWNER));
			String key = d.m_128461_(NBT_NAME).toLowerCase(Locale.ROOT);
			Roster roster = roster(server);
			Servant s = roster.get(owner).get(key);
			// A stale copy's death leaves the record alone. The owner is told only if online.
			if (s == null || !s.entity.equals(m.m_20148_()))
				return; // duplicate corpse: leave the record to its real entity
			roster.get(owner).remove(key);
			roster.m_77762_();
			ServerPlayer p = server.m_6846_().m_11259_(owner);
			if (p != null)
				p.m_213846_(Component.m_237113_("§8Your servant §7" + s.name + "§8 has fallen."));
		} catch (IllegalArgumentException ignored) {
		}
	}

	private static Servant servantOf(MinecraftServer server, Mob m) {
		try {
			Servant s = roster(server).get(UUID.fromString(m.getPersistentData().m_128461_(NBT_OWNER)))
					.get(m.getPersistentData().m_128461_(NBT_NAME).toLowerCase(Locale.ROOT));
			return s != null && s.entity.equals(m.m_20148_()) ? s : null;
		} catch (IllegalArgumentException ex) {
			return null;
		}
	}

	// Sneak + right-click your servant: cycle its mode HERE, in the field.
	@SubscribeEvent
	public static void onServantInteract(PlayerInteractEvent.EntityInteract event) {
		if (event.getLevel().m_5776_() || !(event.getEntity() instanceof ServerPlayer p) || !p.m_6144_())
			return;
		if (!(event.getTarget() instanceof Mob m) || !isServant(m))
			return;
		if (!m.getPersistentData().m_128461_(NBT_OWNER).equals(p.m_20148_().toString()))
			return;
		MinecraftServer server = p.m_20194_();
		if (server == null)
			return;
		Servant s = servantOf(server, m);
		// Resting servants cannot be cycled.
		if (s == null || !s.out)
			return;
		// Both hands' events are cancelled so neither runs the default interaction; only the main
		// hand changes the mode.
		event.setCanceled(true);
		event.setCancellationResult(InteractionResult.SUCCESS);
		if (event.getHand() != InteractionHand.MAIN_HAND)
			return; // both hands fire: act once
		s.mode = s.mode.next();
		// Entering STAY pins home to where the servant stands now; any other mode clears it.
		s.home = s.mode == Mode.STAY ? m.m_20183_().m_121878_() : null;
		m.m_6710_(null);
		m.m_21573_().m_26573_();
		roster(server).m_77762_();
		p.m_5661_(Component.m_237113_("§f" + s.name + " §7— " + s.mode.color + "§l" + s.mode.label
				+ "§r§8 (" + s.mode.desc + ")"), true);
		if (p.m_9236_() instanceof ServerLevel level) {
			level.m_8767_(ParticleTypes.f_123745_, m.m_20185_(), m.m_20186_() + m.m_20206_() + 0.3, m.m_20189_(), 8, 0.2, 0.2,
					0.2, 0.02);
			level.m_5594_(null, m.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 0.8f,
					0.8f + s.mode.ordinal() * 0.3f);
		}
	}

	// Any blow to the owner outside Hell (not from a servant) switches servants in the field to DEFEND.
	@SubscribeEvent
	public static void onOwnerHurt(LivingHurtEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer p) || p instanceof FakePlayer)
			return;
		// A null source entity is not a servant, so sourceless damage still switches servants.
		if (isServant(event.getSource().m_7639_()) || HellDimension.isInHell(p))
			return;
		MinecraftServer server = p.m_20194_();
		if (server == null)
			return;
		Roster roster = roster(server);
		int switched = 0;
		for (Servant s : roster.get(p.m_20148_()).values()) {
			// Resting servants are untouched. A STAY servant loses its home when switched.
			if (s.out && s.mode != Mode.DEFEND) {
				s.mode = Mode.DEFEND;
				s.home = null;
				switched++;
				Entity live = findLive(server, s.entity);
				if (live instanceof Mob m) {
					m.m_21573_().m_26573_();
				}
			}
		}
		if (switched > 0) {
			roster.m_77762_();
			p.m_5661_(Component.m_237113_("§4§lDEFEND §7— your servant" + (switched == 1 ? " rushes" : "s rush") + " to your side."), true);
		}
	}

	/** Opens a Hell portal; a focused cast keeps it open longer. */
	public static boolean hellGate(ServerPlayer p, boolean focused) {
		return HellPortalEntity.open(p, focused ? 900 : 600);
	}

	// ===================================================================
	// Imagination: use it in Hell, then name what you want in chat
	// within the window
	// ===================================================================
	public static boolean imagination(ServerPlayer p, boolean focused) {
		if (!HellDimension.isInHell(p) || !(p.m_9236_() instanceof ServerLevel level)) {
			fail(p, "Imagination only works inside Hell.");
			return false;
		}
		long now = p.m_20194_().m_129921_();
		int dur = focused ? IMAGINE_WINDOW_FOCUSED : IMAGINE_WINDOW_NORMAL;
		// Re-casting replaces the window, including its focused flag.
		imagining.put(p.m_20148_(), new Imagining(now + dur, focused));
		level.m_8767_(ParticleTypes.f_123745_, p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 25, 0.4, 0.6, 0.4, 0.05);
		level.m_5594_(null, p.m_20183_(), SoundEvents.f_276532_, SoundSource.PLAYERS, 1.0f, 0.5f);
		p.m_5661_(Component.m_237113_("§4§lIMAGINATION §7— Hell bends to your thought."), true);
		p.m_213846_(Component
				.m_237113_("§7Say §fimagine <amount> <item>§7 in chat within " + (dur / 20) + "s §8(e.g. imagine 64 blackstone, imagine torch)§7."));
		return true;
	}

	/**
	 * The amount is 1–3 digits with an optional "x": "imagine 64x blackstone" gives 64 and
	 * "blackstone". "imagine 1000 stone" has no amount group, so the name becomes "1000 stone".
	 * Three digits also keep parseInt from overflowing.
	 */
	private static final java.util.regex.Pattern IMAGINE = java.util.regex.Pattern
			.compile("^\\s*imagine\\s+(?:(\\d{1,3})\\s*x?\\s+)?(.+?)\\s*$");

	@SubscribeEvent
	public static void onChat(ServerChatEvent event) {
		// Fast path: chat costs nothing while no window is open.
		if (imagining.isEmpty() && calling.isEmpty())
			return;
		ServerPlayer p = event.getPlayer();
		if (p == null)
			return;
		MinecraftServer server = p.m_20194_();
		if (server == null)
			return;
		// Call your servants by name — from anywhere outside Hell.
		if (calling.containsKey(p.m_20148_())) {
			// "call zombie 2" becomes "zombie 2", lowercased to match roster keys.
			String msg = event.getRawText().trim().toLowerCase(Locale.ROOT).replaceAll("^(?:summon|call)\\s+", "");
			Map<String, Servant> mine = roster(server).get(p.m_20148_());
			boolean all = msg.equals("all");
			if (all || mine.containsKey(msg)) {
				event.setCanceled(true);
				// The work runs via server.execute, outside the chat handler.
				server.execute(() -> summon(server, p, all ? null : msg));
				return;
			}
			// neither a servant name nor "all": fall through to Imagine
		}
		if (!imagining.containsKey(p.m_20148_()))
			return;
		Matcher m = IMAGINE.matcher(event.getRawText().toLowerCase(Locale.ROOT));
		// Chat that does not match is not cancelled.
		if (!m.matches())
			return; // ordinary chat while imagining is untouched
		event.setCanceled(true);
		// -1 means no amount was given. Both -1 and 0 produce one full stack.
		int amount = m.group(1) == null ? -1 : Integer.parseInt(m.group(1));
		String name = m.group(2);
		server.execute(() -> shape(server, p, name, amount));
	}

	private static void shape(MinecraftServer server, ServerPlayer p, String rawName, int amount) {
		Imagining w = imagining.get(p.m_20148_());
		if (w == null)
			return;
		// Windows expire only when checked here. The map entry otherwise lives until logout or
		// server start/stop.
		if (server.m_129921_() > w.end || !HellDimension.isInHell(p) || !RulerOfHellPassiveSystem.isRuler(p)) {
			imagining.remove(p.m_20148_());
			p.m_213846_(Component.m_237113_("§7Your thought fades."));
			return;
		}
		// An enchantment name enchants the held item instead.
		Enchantment ench = lookupEnchantment(rawName);
		if (ench != null) {
			enchantHeld(p, ench);
			return; // a recognized enchantment is never also read as an item
		}
		Item item = lookup(rawName);
		if (item == null) {
			p.m_213846_(Component
					.m_237113_("§cHell can't shape \"" + rawName.trim() + "\". Try an item name like §fblackstone§c."));
			return;
		}
		if (!allowed(item)) {
			p.m_213846_(Component.m_237113_("§cEven Hell will not shape that."));
			return;
		}
		// Example with a 64-stack item: "imagine 200 stone" gives 64, or 128 as two stacks when
		// focused. With no amount it gives 64 either way. The Math.max guards against a stack size
		// of 0.
		int max = Math.max(1, item.m_41459_()); // one stack's worth per thought
		int cap = w.focused ? max * 2 : max; // two stacks when focused
		int count = amount <= 0 ? max : Math.min(amount, cap);
		int remaining = count;
		while (remaining > 0) {
			int n = Math.min(remaining, max);
			ItemStack stack = new ItemStack(item, n);
			if (!p.m_36356_(stack))
				p.m_36176_(stack, false);
			remaining -= n;
		}
		// The window closes only on success. An unknown or denied name leaves it open for another
		// try.
		imagining.remove(p.m_20148_());
		p.m_213846_(
				Component.m_237113_("§4Hell shapes itself to your thought: §f" + count + "× " + new ItemStack(item).m_41786_().getString()));
		if (p.m_9236_() instanceof ServerLevel level) {
			level.m_8767_(ParticleTypes.f_123745_, p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 20, 0.4, 0.5, 0.4, 0.04);
			level.m_5594_(null, p.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 1.0f, 0.6f);
		}
	}

	/**
	 * Resolve an Imagine phrase to an enchantment, or null if it isn't one (so it is read as an
	 * item). It matches an enchantment registry id ("mending", "the mending", "minecraft:mending"),
	 * or failing that an enchantment's display name ("feather falling", "sweeping edge").
	 */
	private static Enchantment lookupEnchantment(String rawName) {
		// "the mending" becomes "mending". In the id form, "feather falling" becomes
		// "feather_falling".
		String cleaned = rawName.trim().replaceAll("^(?:the)\\s+", "").replaceAll("\\s+", " ");
		if (cleaned.isEmpty())
			return null;
		String id = cleaned.replaceAll("[^a-z0-9_:/.\\-\\s]", "").trim().replaceAll("\\s+", "_");
		ResourceLocation rl = ResourceLocation.m_135820_(id);
		if (rl != null && ForgeRegistries.ENCHANTMENTS.containsKey(rl))
			return ForgeRegistries.ENCHANTMENTS.getValue(rl);
		// The display-name fallback compares the lowercased display text with the already
		// lowercased phrase.
		for (Enchantment e : ForgeRegistries.ENCHANTMENTS)
			if (Component.m_237115_(e.m_44704_()).getString().toLowerCase(Locale.ROOT).equals(cleaned))
				return e;
		return null; // not an enchantment: read it as an item
	}

	/** Enchant the held item with the enchantment, at its maximum level. */
	private static void enchantHeld(ServerPlayer p, Enchantment ench) {
		ItemStack held = p.m_21205_();
		String enchName = Component.m_237115_(ench.m_44704_()).getString();
		if (held.m_41619_()) {
			p.m_213846_(Component.m_237113_("§cHold the item you want to enchant with " + enchName + "."));
			return;
		}
		if (!ench.m_6081_(held)) {
			p.m_213846_(Component.m_237113_("§c" + enchName + " cannot be placed on that item."));
			return;
		}
		Map<Enchantment, Integer> current = EnchantmentHelper.m_44831_(held);
		for (Enchantment other : current.keySet()) {
			// An enchantment already present is not a clash. Re-applying it overwrites its level
			// with the maximum.
			if (other != ench && !ench.m_44695_(other)) {
				p.m_213846_(Component.m_237113_("§c" + enchName + " clashes with "
						+ Component.m_237115_(other.m_44704_()).getString() + " already on the item."));
				return;
			}
		}
		int level = ench.m_6586_(); // always the enchantment's maximum level
		current.put(ench, level);
		EnchantmentHelper.m_44865_(current, held);
		// Like shape, only a successful enchant ends the window.
		imagining.remove(p.m_20148_());
		p.m_213846_(Component
				.m_237113_("§4Hell bends your " + held.m_41786_().getString() + "§4: §f" + enchName + " " + level));
		if (p.m_9236_() instanceof ServerLevel level2) {
			level2.m_8767_(ParticleTypes.f_123809_, p.m_20185_(), p.m_20186_() + 1.2, p.m_20189_(), 40, 0.5, 0.6, 0.5, 0.5);
			level2.m_8767_(ParticleTypes.f_123745_, p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 20, 0.4, 0.5, 0.4, 0.04);
			level2.m_5594_(null, p.m_20183_(), SoundEvents.f_11887_, SoundSource.PLAYERS, 1.0f,
					0.7f);
		}
	}

	private static Item lookup(String rawName) {
		// The article is stripped and spaces become underscores, so "some iron ingots" becomes
		// "iron_ingots". The plural fallback then finds "iron_ingot".
		String s = rawName.trim().replaceAll("^(?:a|an|some|the)\\s+", "").replaceAll("[^a-z0-9_:/.\\-\\s]", "")
				.trim().replaceAll("\\s+", "_");
		if (s.isEmpty())
			return null;
		Item it = byId(s);
		if (it == null && s.endsWith("s"))
			it = byId(s.substring(0, s.length() - 1)); // crude plural fallback
		return it;
	}

	private static Item byId(String id) {
		ResourceLocation rl = ResourceLocation.m_135820_(id);
		if (rl == null || !ForgeRegistries.ITEMS.containsKey(rl))
			return null;
		Item item = ForgeRegistries.ITEMS.getValue(rl);
		return item == null || item == Items.f_41852_ ? null : item;
	}

	/** Tools, weapons, fishing gear and the like: always conjurable. */
	private static boolean isTool(Item item) {
		return item instanceof TieredItem || item instanceof ShearsItem || item instanceof FlintAndSteelItem
				|| item instanceof FishingRodItem || item instanceof BowItem || item instanceof CrossbowItem
				|| item instanceof ShieldItem;
	}

	/**
	 * Order matters. The denylist wins over everything; a listed extra skips the block checks; any
	 * tool passes. Any other non-block item is refused.
	 */
	private static boolean allowed(Item item) {
		ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
		if (key != null && DENIED_ITEMS.contains(key.toString()))
			return false;
		if (key != null && IMAGINE_EXTRA.contains(key.toString()))
			return true; // named convenience items
		if (isTool(item))
			return true;
		if (item instanceof BlockItem bi) {
			Block b = bi.m_40614_();
			if (DENIED_BLOCKS.contains(b))
				return false;
			if (b instanceof net.minecraft.world.level.block.AbstractSkullBlock)
				return false; // no heads or skulls
			BlockState st = b.m_49966_();
			// Hardness is read from the default state in an empty world, so position-dependent
			// hardness is not considered.
			if (st.m_60800_(EmptyBlockGetter.INSTANCE, BlockPos.f_121853_) < 0)
				return false; // unbreakable
			if (st.m_204336_(Tags.Blocks.ORES) || st.m_204336_(Tags.Blocks.STORAGE_BLOCKS))
				return false; // ore and block economy stay earned
			return true; // any other breakable block
		}
		return false;
	}

	/**
	 * Edit Mode — Hell-only free-build: flight + instant mining. Using it again
	 * turns it off; it ends by itself when you leave Hell, die or lose the Ruler role.
	 */
	public static boolean editMode(ServerPlayer p, boolean focused) {
		// Turning the mode off works anywhere, so it can always be ended.
		if (editors.contains(p.m_20148_())) { // already editing — this press turns it OFF
			setEditMode(p, false);
			p.m_5661_(Component.m_237113_("§4§lEDIT MODE §7— off."), true);
			return true;
		}
		if (!HellDimension.isInHell(p)) {
			fail(p, "Edit Mode only works inside Hell.");
			return false;
		}
		setEditMode(p, true);
		if (p.m_9236_() instanceof ServerLevel level) {
			level.m_8767_(ParticleTypes.f_123745_, p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 30, 0.5, 0.7, 0.5, 0.05);
			level.m_5594_(null, p.m_20183_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 1.0f, 0.5f);
		}
		p.m_5661_(Component.m_237113_("§4§lEDIT MODE §7— on. Fly, break anything instantly."), true);
		return true;
	}

	private static void setEditMode(ServerPlayer p, boolean on) {
		if (on)
			editors.add(p.m_20148_());
		else
			editors.remove(p.m_20148_());
		// grant/revoke flight only in survival: never touch creative/spectator players
		if (p.f_8941_.m_9290_().m_46409_()) {
			p.m_150110_().f_35936_ = on;
			if (!on) {
				p.m_150110_().f_35935_ = false;
			}
			p.m_6885_();
		}
	}

	// instant mining while editing
	@SubscribeEvent
	public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
		if (editors.isEmpty() || !(event.getEntity() instanceof ServerPlayer p))
			return;
		if (editors.contains(p.m_20148_()))
			event.setNewSpeed(1_000_000f);
	}

	// no fall damage while editing
	@SubscribeEvent
	public static void onFall(LivingFallEvent event) {
		if (editors.isEmpty() || !(event.getEntity() instanceof ServerPlayer p))
			return;
		if (editors.contains(p.m_20148_()))
			event.setCanceled(true);
	}

	// instant mining must work for real drops, not just the break speed
	@SubscribeEvent
	public static void onHarvestCheck(PlayerEvent.HarvestCheck event) {
		if (editors.isEmpty() || !(event.getEntity() instanceof ServerPlayer p))
			return;
		if (editors.contains(p.m_20148_()))
			event.setCanHarvest(true);
	}

	// auto-end: left Hell / died / lost the Ruler role
	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		if (event.phase != TickEvent.Phase.END || editors.isEmpty())
			return;
		if (!(event.player instanceof ServerPlayer p) || !editors.contains(p.m_20148_()))
			return;
		if (!p.m_6084_() || !HellDimension.isInHell(p) || !RulerOfHellPassiveSystem.isRuler(p)) {
			setEditMode(p, false);
			p.m_5661_(Component.m_237113_("§4§lEDIT MODE §7— ended."), true);
			return;
		}
		// Each tick the mode checks its end conditions and restores flight if it was removed.
		if (p.f_8941_.m_9290_().m_46409_() && !p.m_150110_().f_35936_)
			setEditMode(p, true); // re-grant flight if something revoked it
	}

	// ===================================================================
	// Conjure: deaths outside Hell within the window may be dragged into
	// Hell — mobs as servants, players in person once they have respawned.
	// ===================================================================

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onDeath(LivingDeathEvent event) {
		LivingEntity v = event.getEntity();
		if (v.m_9236_().f_46443_)
			return;
		MinecraftServer server = v.m_20194_();
		if (server == null)
			return;
		long now = server.m_129921_();
		if (v instanceof ServerPlayer sp) {
			// Fake players and Rulers are never recorded.
			if (sp instanceof FakePlayer || RulerOfHellPassiveSystem.isRuler(sp))
				return;
			record(new Death(true, sp.m_20148_(), null, null, now), now);
		} else if (v instanceof Mob m) {
			// This check comes before the Hell check, so a servant that dies in Hell also leaves
			// the roster. Servants are never recorded for Conjure.
			if (isServant(m)) { // a servant fell in the field
				removeServant(server, m);
				return;
			}
			if (HellDimension.isInHell(m))
				return;
			if (m.getPersistentData().m_128471_(NBT_BODY_MARKER))
				return;
			// bosses are never conjurable
			if (m.m_6095_().m_204039_(Tags.EntityTypes.BOSSES))
				return;
			record(new Death(false, m.m_20148_(), m.m_6095_(), m.m_8077_() ? m.m_7770_() : null, now), now);
		}
	}

	private static void record(Death d, long now) {
		prune(now);
		// Keyed by UUID, so a death reported twice leaves one record.
		recent.removeIf(o -> o.id.equals(d.id)); // dedupe double-finalized deaths
		recent.add(d);
		while (recent.size() > MAX_RECORDS)
			recent.remove(0);
	}

	private static void prune(long now) {
		// Records last 1840 ticks, a little past the focused window. A record with a tick later
		// than now is also dropped, for when the tick counter has restarted.
		recent.removeIf(d -> now - d.tick > CONJURE_WINDOW_FOCUSED + 40 || d.tick > now);
	}

	/**
	 * Conjure — context-sensitive: in Hell it drags back the recent dead; anywhere
	 * else it sends servants in the field back to Hell, or, if none are out, lets
	 * you call resting ones by name.
	 */
	public static boolean conjure(ServerPlayer p, boolean focused) {
		MinecraftServer server = p.m_20194_();
		if (server == null)
			return false;
		if (!HellDimension.isInHell(p))
			return callServants(server, p);
		if (!(p.m_9236_() instanceof ServerLevel hell))
			return false;
		long now = server.m_129921_();
		int window = focused ? CONJURE_WINDOW_FOCUSED : CONJURE_WINDOW_NORMAL;
		int mobCap = focused ? CONJURE_MAX_MOBS_FOCUSED : CONJURE_MAX_MOBS_NORMAL;
		prune(now);
		List<Death> eligible = new ArrayList<>();
		// The normal window skips deaths between 60 and 90 s old, but they stay recorded, so a
		// focused cast can still take them.
		for (Death d : recent)
			if (now - d.tick <= window)
				eligible.add(d);
		if (eligible.isEmpty()) {
			fail(p, "Nothing has died in the last " + (window / 20) + " seconds.");
			return false;
		}

		Roster roster = roster(server);
		int mobs = 0, players = 0, stillDead = 0, leftover = 0;
		List<String> named = new ArrayList<>();
		List<Death> consumed = new ArrayList<>();
		// Deaths are visited oldest first, so the mob cap fills with the oldest. Players never
		// count toward the cap.
		for (Death d : eligible) {
			if (d.player) {
				ServerPlayer t = server.m_6846_().m_11259_(d.id);
				if (t == null)
					continue; // offline: stays recorded for a later cast
				if (!t.m_6084_()) {
					stillDead++;
					continue;
				}
				if (HellDimension.isInHell(t)) {
					consumed.add(d); // already here
					continue;
				}
				if (dragPlayer(hell, p, t)) {
					players++;
					consumed.add(d);
				}
				continue;
			}
			if (mobs >= mobCap) {
				leftover++;
				continue;
			}
			String nm = spawnSpirit(hell, p, d, roster);
			if (nm != null) {
				mobs++;
				named.add(nm);
				consumed.add(d);
			} // failed to spawn: not consumed, so a later cast can retry
		}
		// Only consumed records are removed. Offline players, players still dead, failed drags,
		// failed spawns and mobs over the cap stay for a later cast.
		recent.removeAll(consumed);
		if (mobs + players == 0) { // nothing came through: the cast fails
			fail(p, stillDead > 0 ? "They are still dead. Wait until they respawn, then call them again."
					: "Their spirits slip through your fingers.");
			return false;
		}
		for (int i = 0; i < 30; i++) {
			double a = Math.PI * 2 * i / 30.0;
			hell.m_8767_(ParticleTypes.f_123746_, p.m_20185_() + Math.cos(a) * 2.0, p.m_20186_() + 0.3, p.m_20189_() + Math.sin(a) * 2.0, 1, 0.0, 0.3, 0.0, 0.04);
		}
		hell.m_5594_(null, p.m_20183_(), SoundEvents.f_12404_, SoundSource.PLAYERS, 1.5f, 0.6f);
		StringBuilder msg = new StringBuilder("§4§lCONJURE §7— dragged §f" + mobs + " §7spirit"
				+ (mobs == 1 ? "" : "s"));
		if (players > 0)
			msg.append(" §7and §f").append(players).append(" §7player").append(players == 1 ? "" : "s");
		msg.append(" §7into Hell.");
		p.m_213846_(Component.m_237113_(msg.toString()));
		if (!named.isEmpty())
			p.m_213846_(Component.m_237113_("§7Your servants: §f" + String.join("§7, §f", named)
					+ "§8 (conjure outside Hell and say a name to call them)"));
		if (leftover > 0)
			p.m_213846_(Component
					.m_237113_("§8" + leftover + " more wait on the threshold. Conjure again to call them."));
		if (stillDead > 0)
			p.m_213846_(Component.m_237113_("§8" + stillDead + " player" + (stillDead == 1 ? " is" : "s are")
					+ " still dead. Call again once they respawn."));
		return true;
	}

	// Out in the field: put back any servants who are out, or ask who you'd like with you.
	private static boolean callServants(MinecraftServer server, ServerPlayer p) {
		Roster roster = roster(server);
		Map<String, Servant> mine = roster.get(p.m_20148_());
		if (mine.isEmpty()) {
			fail(p, "You have no servants. Conjure the dead inside Hell first.");
			return false;
		}
		List<Servant> out = new ArrayList<>();
		for (Servant s : mine.values())
			if (s.out)
				out.add(s);
		if (!out.isEmpty()) {
			ServerLevel hell = server.m_129880_(HellDimension.HELL);
			if (hell == null) {
				fail(p, "The Hell dimension isn't loaded.");
				return false;
			}
			// Sending servants home closes any open call window, so a later name in chat is not
			// taken as a call.
			calling.remove(p.m_20148_()); // a stale call window closes
			// Every servant sent back lands on this one spot.
			BlockPos home = HellDimension.findSafeSpot(hell);
			int sent = 0;
			for (Servant s : out) {
				Entity live = findLive(server, s.entity);
				if (live != null && p.m_9236_() instanceof ServerLevel here)
					burst(here, live.m_20185_(), live.m_20186_(), live.m_20189_());
				if (relocate(server, roster, s, hell, home, false) != null)
					sent++;
			}
			p.m_213846_(Component.m_237113_("§4§lCONJURE §7— sent §f" + sent + " §7servant" + (sent == 1 ? "" : "s")
					+ " back to Hell."));
			// The cast counts as a success only if at least one servant was relocated.
			return sent > 0;
		}
		// all resting: ask for one
		calling.put(p.m_20148_(), server.m_129921_() + (long) CALL_WINDOW);
		if (p.m_9236_() instanceof ServerLevel level) {
			level.m_8767_(ParticleTypes.f_123746_, p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 20, 0.4, 0.6, 0.4, 0.04);
			level.m_5594_(null, p.m_20183_(), SoundEvents.f_12404_, SoundSource.PLAYERS, 1.0f, 0.7f);
		}
		List<String> names = new ArrayList<>();
		for (Servant s : mine.values())
			names.add(s.name);
		p.m_5661_(Component.m_237113_("§4§lCONJURE §7— say a servant's name."), true);
		p.m_213846_(Component.m_237113_("§7Say a name in chat within 30s, or §fall§7: §f" + String.join("§7, §f", names)));
		return true;
	}

	// The call lands here: spawn one (or all) named servants near the caller, outside Hell.
	private static void summon(MinecraftServer server, ServerPlayer p, String key) {
		Long end = calling.get(p.m_20148_());
		// Re-checked on the server thread, since the window, location or role may have changed
		// after the chat line.
		if (end == null || server.m_129921_() > end || HellDimension.isInHell(p) || !p.m_6084_()
				|| !RulerOfHellPassiveSystem.isRuler(p)) {
			calling.remove(p.m_20148_());
			p.m_213846_(Component.m_237113_("§7Your call fades."));
			return;
		}
		Roster roster = roster(server);
		Map<String, Servant> mine = roster.get(p.m_20148_());
		List<Servant> pick = new ArrayList<>();
		// A null key means "all", so servants already out are skipped. If every servant is out,
		// the "already with you" message follows.
		if (key == null) { // "all": every servant not already out
			for (Servant s : mine.values())
				if (!s.out)
					pick.add(s);
		} else if (mine.get(key) != null && !mine.get(key).out) {
			pick.add(mine.get(key));
		}
		if (pick.isEmpty()) {
			p.m_213846_(Component.m_237113_("§7That servant is already with you."));
			return;
		}
		ServerLevel here = p.m_284548_();
		List<String> called = new ArrayList<>();
		for (Servant s : pick) {
			String nm = s.name;
			Mob m = relocate(server, roster, s, here, spotNear(here, p), true);
			if (m != null) {
				// A called servant always comes back in FOLLOW, whatever mode it had.
				s.mode = Mode.FOLLOW; // called to your side
				s.home = null;
				called.add(nm);
				burst(here, m.m_20185_(), m.m_20186_(), m.m_20189_());
			}
		}
		// The window closes after one call even if nobody answered.
		calling.remove(p.m_20148_());
		here.m_5594_(null, p.m_20183_(), SoundEvents.f_12563_, SoundSource.PLAYERS, 0.4f, 1.6f);
		p.m_213846_(called.isEmpty() ? Component.m_237113_("§cThe call goes unanswered.")
				: Component.m_237113_("§4Hell releases: §f" + String.join("§7, §f", called)));
	}

	private static String spawnSpirit(ServerLevel hell, ServerPlayer ruler, Death d, Roster roster) {
		// A new entity of the recorded type is built; the dead one is not revived. Non-Mob types
		// are discarded.
		Entity e = d.type.m_20615_(hell);
		if (e instanceof Mob m) {
			BlockPos spot = findSpot(hell, ruler);
			m.m_7678_(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5, hell.f_46441_.m_188501_() * 360.0f, 0.0f);
			// Name it first-come-first-served, suffixed on any collision with another spirit (e.g. "Zombie 2")
			// so every conjured servant stays individually addressable — never the same label twice.
			Map<String, Servant> mine = roster.of(ruler.m_20148_());
			String base = (d.name != null ? d.name.getString() : d.type.m_20676_().getString());
			String name = uniqueName(mine, base);
			m.m_6593_(Component.m_237113_(name));
			m.m_20340_(true);
			m.m_21530_();
			m.getPersistentData().m_128379_(NBT_CONJURED, true);
			m.getPersistentData().m_128359_(NBT_OWNER, ruler.m_20148_().toString());
			m.getPersistentData().m_128359_(NBT_NAME, name);
			m.m_6518_(hell, hell.m_6436_(spot), MobSpawnType.MOB_SUMMONED, null, null);
			buff(m);
			Servant s = new Servant(name, m.m_20148_(), null, false);
			// The roster entry goes in before the mob is added, because onJoin rejects a tagged
			// mob the roster does not list. If adding fails, the entry is removed again.
			mine.put(name.toLowerCase(Locale.ROOT), s);
			if (!hell.m_7967_(m)) {
				// spawn failed: roll back the roster entry; the
				// caller only consumes what spawned
				mine.remove(name.toLowerCase(Locale.ROOT));
				return null;
			}
			snapshot(s, m);
			roster.m_77762_();
			hell.m_8767_(ParticleTypes.f_123746_, m.m_20185_(), m.m_20186_() + 0.6, m.m_20189_(), 10, 0.3, 0.5, 0.3, 0.03);
			hell.m_8767_(ParticleTypes.f_123745_, m.m_20185_(), m.m_20186_() + 0.2, m.m_20189_(), 8, 0.3, 0.2, 0.3, 0.02);
			return name;
		}
		if (e != null)
			e.m_146870_();
		return null;
	}

	private static boolean dragPlayer(ServerLevel hell, ServerPlayer ruler, ServerPlayer t) {
		if (!HellDimension.enter(t))
			return false; // drag again next cast
		BlockPos spot = findSpot(hell, ruler);
		t.m_8999_(hell, spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5, t.m_146908_(), t.m_146909_());
		t.m_213846_(Component.m_237113_("§4An unseen hand drags you down into Hell."));
		burst(hell, t.m_20185_(), t.m_20186_(), t.m_20189_());
		return true;
	}

	private static BlockPos findSpot(ServerLevel hell, ServerPlayer ruler) {
		RandomSource r = hell.f_46441_;
		for (int i = 0; i < 16; i++) {
			double a = r.m_188500_() * Math.PI * 2;
			double dist = 3.0 + r.m_188500_() * 5.0;
			int x = (int) Math.floor(ruler.m_20185_() + Math.cos(a) * dist);
			int z = (int) Math.floor(ruler.m_20189_() + Math.sin(a) * dist);
			// The spot is the heightmap top 3–8 blocks from the Ruler. It needs non-air ground
			// with no fluid in the ground or feet block. After 16 misses it falls back to the
			// Ruler's own position.
			int y = hell.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
			BlockPos feet = new BlockPos(x, y, z);
			BlockPos ground = feet.m_7495_();
			if (!hell.m_8055_(ground).m_60795_() && hell.m_8055_(ground).m_60819_().m_76178_()
					&& hell.m_8055_(feet).m_60819_().m_76178_())
				return feet;
		}
		return ruler.m_20183_();
	}

	private static void burst(ServerLevel level, double x, double y, double z) {
		level.m_8767_(ParticleTypes.f_123744_, x, y + 1.0, z, 40, 0.5, 0.8, 0.5, 0.08);
		level.m_8767_(ParticleTypes.f_123745_, x, y + 1.0, z, 20, 0.4, 0.7, 0.4, 0.05);
		level.m_8767_(ParticleTypes.f_123755_, x, y + 0.5, z, 10, 0.4, 0.4, 0.4, 0.02);
	}

	private static void fail(ServerPlayer p, String why) {
		p.m_5661_(Component.m_237113_("§c" + why), true);
	}

	// ===== Session hygiene =====
	// Transient state is reset with each server session, and a leaver's
	// Imagine/Call/Edit state is dropped.

	@SubscribeEvent
	public static void onLogout(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
		// Servants in the field stay out after logout. Without an online owner they get no upkeep.
		imagining.remove(event.getEntity().m_20148_());
		calling.remove(event.getEntity().m_20148_());
		editors.remove(event.getEntity().m_20148_());
	}

	@SubscribeEvent
	public static void onServerStarting(ServerStartingEvent event) {
		imagining.clear();
		calling.clear();
		recent.clear();
		editors.clear();
	}

	/** Per-world transient state dies with the world; the servant roster persists in save data. */
	@SubscribeEvent
	public static void onServerStopped(net.minecraftforge.event.server.ServerStoppedEvent event) {
		imagining.clear();
		calling.clear();
		recent.clear();
		editors.clear();
	}

}
