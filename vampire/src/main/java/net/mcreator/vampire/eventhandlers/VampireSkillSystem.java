/*
 * Keeps a vampire skill tree for each player on the server: unlocked node ids and progress
 * counters live in a compound under ROOT in the player's persistent data, and available points are
 * the vampire level's total minus the cost of unlocked nodes. Clients ask to unlock or respec
 * through packets that run tryUnlock and respec on the server thread. Every change goes back as a
 * SyncPacket that overwrites the static Client fields. A once-a-second player tick reapplies
 * attribute modifiers, announces level gains, heals by the regen bonus and wipes the tree when
 * spent points outrun the level. Hurt and death events apply the damage passives and feed the kill
 * counter.
 */
package net.mcreator.vampire.eventhandlers;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.mcreator.vampire.procedures.BloodSystem;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Server-side vampire skill tree: persisted unlocks and counters, point accounting derived from
 * the vampire level ({@code BloodSystem.levelForXp}), gating and multiplier helpers for procedures,
 * passive attribute bonuses, admin commands and client sync.
 *
 * <p>Procedures call {@link #gate} before applying their effect and scale their numbers by the
 * matching multiplier helper. Actions without a governing node are always open.
 */
@Mod.EventBusSubscriber(modid = "vampire")
public class VampireSkillSystem {

	// ==================================================================
	// === Per-player persistence ========================================
	// ==================================================================

	private static final String ROOT = "vampire:vampire_skills";

	/**
	 * Returns the skill compound, creating and storing an empty one first if the player has none
	 * of the expected kind. Every reader and writer goes through here, so callers never see a
	 * missing root.
	 */
	private static CompoundTag root(ServerPlayer p) {
		CompoundTag d = p.getPersistentData();
		if (!d.m_128425_(ROOT, 10)) d.m_128365_(ROOT, new CompoundTag());
		return d.m_128469_(ROOT);
	}

	/** Delegates to {@link VampireAbilitySystem#isVampireSide}. */
	public static boolean isVampire(ServerPlayer p) { return VampireAbilitySystem.isVampireSide(p); }

	// ----- Unlocks -----
	public static Set<String> getUnlocked(ServerPlayer p) {
		// Keeps stored order but drops any id not in VampireSkillData.NODES. Ids of removed nodes
		// are ignored on read and vanish for good the next time setUnlocked writes this set back.
		Set<String> out = new LinkedHashSet<>();
		ListTag l = root(p).m_128437_("unlocked", 8);
		for (int i = 0; i < l.size(); i++) { String id = l.m_128778_(i); if (VampireSkillData.NODES.containsKey(id)) out.add(id); }
		return out;
	}
	/**
	 * Replaces the whole stored list rather than appending. Callers pass the full set they want,
	 * e.g. getUnlocked plus one id, or an empty list to wipe.
	 */
	private static void setUnlocked(ServerPlayer p, Collection<String> ids) {
		ListTag l = new ListTag(); for (String id : ids) l.add(StringTag.m_129297_(id));
		root(p).m_128365_("unlocked", l);
	}
	/**
	 * Rebuilds the set from storage on each call; the multiplier helpers do the same, so none of
	 * them caches results between calls.
	 */
	public static boolean has(ServerPlayer p, String nodeId) { return getUnlocked(p).contains(nodeId); }

	// ----- Counters (tree-unlock gates) -----
	private static CompoundTag counterTag(ServerPlayer p) {
		// Same create-if-absent pattern as root, one level deeper, for the counters compound.
		CompoundTag r = root(p); if (!r.m_128425_("counters", 10)) r.m_128365_("counters", new CompoundTag());
		return r.m_128469_("counters");
	}
	public static Map<String,Integer> getCounters(ServerPlayer p) {
		CompoundTag c = counterTag(p);
		Map<String,Integer> m = new HashMap<>();
		// Only keys known to VampireSkillData are reported, and a key never written reads back as
		// 0, so the map always has an entry for each known key.
		for (String k : VampireSkillData.counterKeys()) m.put(k, c.m_128451_(k));
		return m;
	}
	public static void addCounter(ServerPlayer p, String key, int amount) {
		// Unknown keys, zero or negative amounts and non-vampires are ignored, so counters only
		// grow through this path while the player is a vampire.
		if (!VampireSkillData.counterKeys().contains(key) || amount <= 0 || !isVampire(p)) return;
		CompoundTag c = counterTag(p);
		// Caps each counter at 1,000,000: 999,999 plus 5 stores 1,000,000. Marking the player
		// DIRTY defers the client sync to the next once-a-second tick instead of sending a packet
		// per kill.
		c.m_128405_(key, Math.min(1_000_000, c.m_128451_(key) + amount));
		DIRTY.add(p.m_20148_());
	}

	// ----- XP / level / points -----
	public static long getXp(ServerPlayer p) { return (long) Math.floor(BloodSystem.getVampireXp(p)); }
	/**
	 * Level is derived from the raw XP on every call; nothing stores it, so the point totals below
	 * follow XP changes immediately.
	 */
	public static int level(ServerPlayer p) { return BloodSystem.levelForXp(BloodSystem.getVampireXp(p)); }
	public static int totalPoints(ServerPlayer p) { return VampireSkillData.totalPoints(level(p)); }
	public static int spentPoints(ServerPlayer p) { return VampireSkillData.spentPoints(getUnlocked(p)); }
	/**
	 * Floored at 0 so a player whose spent points exceed the total shows 0 rather than a negative;
	 * onPlayerTick handles that state by wiping the tree.
	 */
	public static int availablePoints(ServerPlayer p) { return Math.max(0, totalPoints(p) - spentPoints(p)); }

	// ==================================================================
	// === Gating + effect helpers (call from procedures) ================
	// ==================================================================

	/** True if the action has no governing node ({@link VampireSkillData#gateNode}) or the
	 *  player has bought it. */
	public static boolean isGranted(ServerPlayer p, String key) {
		// A key with no governing node is open to everyone, including non-vampires; only keys
		// mapped to a node need that node bought.
		VampireSkillData.Node n = VampireSkillData.gateNode(key);
		return n == null || has(p, n.id);
	}
	/** Like {@link #isGranted}, but shows an action-bar hint naming the missing node when blocked. */
	public static boolean gate(ServerPlayer p, String key) {
		if (isGranted(p, key)) return true;
		// n is not null here, because isGranted returns true whenever gateNode finds no node.
		VampireSkillData.Node n = VampireSkillData.gateNode(key);
		p.m_5661_(Component.m_237113_("§8You have not learned this yet. §7Unlock §4" + n.name + " §7(" + n.branch.label + ") in the Vampire Skill Tree §8(press K)."), true);
		return false;
	}
	/** Multiplier on cooldown, never below 0.5. */
	public static double cooldownMultiplier(ServerPlayer p) { return Math.max(0.5, 1.0 - VampireSkillData.sumBonus(getUnlocked(p), "cooldown")); }
	/** Multiplier on the Compel window. */
	public static double compelWindowMultiplier(ServerPlayer p) { return 1.0 + VampireSkillData.sumBonus(getUnlocked(p), "compel_time"); }
	/** Multiplier on senses ranges. */
	public static double sensesRangeMultiplier(ServerPlayer p) { return 1.0 + VampireSkillData.sumBonus(getUnlocked(p), "senses_range"); }
	/** Multiplier on gained XP. */
	public static double xpMultiplier(ServerPlayer p) { return 1.0 + VampireSkillData.sumBonus(getUnlocked(p), "xp_gain"); }
	/** Flat max-blood capacity bonus. */
	public static double maxBloodBonus(ServerPlayer p) { return VampireSkillData.sumBonus(getUnlocked(p), "max_blood"); }
	/** Multiplier on blood drain, never below 0.25. */
	public static double bloodDrainMultiplier(ServerPlayer p) { return Math.max(0.25, 1.0 - VampireSkillData.sumBonus(getUnlocked(p), "blood_drain")); }

	// ==================================================================
	// === Inventory (quest items) =======================================
	// ==================================================================

	private static int countItem(ServerPlayer p, String id) {
		// An unparsable id or one that resolves to the Items.f_41852_ entry counts as zero held,
		// so a quest requirement naming an unknown item can never be met.
		ResourceLocation rl = ResourceLocation.m_135820_(id); Item it = rl == null ? null : ForgeRegistries.ITEMS.getValue(rl);
		return (it == null || it == Items.f_41852_) ? 0 : p.m_150109_().m_18947_(it);
	}
	private static void removeItem(ServerPlayer p, String id, int count) {
		ResourceLocation rl = ResourceLocation.m_135820_(id); Item it = rl == null ? null : ForgeRegistries.ITEMS.getValue(rl);
		if (it == null || it == Items.f_41852_) return;
		int remaining = count;
		// Walks the inventory slots in order and shrinks matching stacks until count is taken; if
		// fewer are held, it removes what it finds and stops at the last slot.
		for (int i = 0; i < p.m_150109_().m_6643_() && remaining > 0; i++) {
			ItemStack s = p.m_150109_().m_8020_(i);
			if (s.m_150930_(it)) { int take = Math.min(remaining, s.m_41613_()); s.m_41774_(take); remaining -= take; }
		}
	}

	// ==================================================================
	// === Unlock / respec ===============================================
	// ==================================================================

	static void tryUnlock(ServerPlayer p, String id) {
		// Unknown node ids are ignored silently, without a reply to the client.
		VampireSkillData.Node n = VampireSkillData.get(id);
		if (n == null) return;
		if (!isVampire(p)) { send(p, false, "You are not a vampire."); return; }
		Set<String> unlocked = getUnlocked(p);
		// All checks (level, prerequisites, counters, points, held items) are delegated to
		// blockReason; a null result means the unlock may proceed, anything else is shown to the
		// player.
		String reason = VampireSkillData.blockReason(n, level(p), unlocked, getCounters(p), availablePoints(p), item -> countItem(p, item));
		if (reason != null) { send(p, false, reason); return; }

		// Items are removed only after every check passed, only for requirements marked consume,
		// and not when m_7500_ is true for the player.
		for (VampireSkillData.ItemReq ir : n.items)
			if (ir.consume() && !p.m_7500_()) removeItem(p, ir.itemId(), ir.count());

		unlocked.add(n.id);
		setUnlocked(p, unlocked);
		// Reapplies attribute passives right away so health and speed bonuses take effect without
		// waiting for the next tick.
		applyPassives(p, true);
		p.m_213846_(Component.m_237113_("§4✦ Vampire skill unlocked: §c" + n.name + " §8(-" + n.cost + " pts, " + availablePoints(p) + " left) ✧"));
		send(p, false, "Unlocked " + n.name + "!");
	}

	static void respec(ServerPlayer p) {
		if (!isVampire(p)) return;
		// An empty tree is refused before any XP is charged.
		if (getUnlocked(p).isEmpty()) { send(p, false, "Nothing to reset."); return; }
		if (!p.m_7500_()) {
			// The cost is RESPEC_XP_LEVELS experience levels, taken only when m_7500_ is false;
			// consumed quest items are not restored.
			if (p.f_36078_ < VampireSkillData.RESPEC_XP_LEVELS) { send(p, false, "Respec costs 8 XP levels."); return; }
			p.m_6749_(-VampireSkillData.RESPEC_XP_LEVELS);
		}
		setUnlocked(p, List.of());
		// Clearing admin_all turns the point-cap wipe in onPlayerTick back on.
		root(p).m_128379_("admin_all", false);
		applyPassives(p, true);
		p.m_213846_(Component.m_237113_("§8You let the old hungers go. §7All points refunded. (Quest items already consumed are not returned.) ✧"));
		send(p, false, "Skills reset. Points refunded.");
	}

	// ==================================================================
	// === Passives → player attributes ==================================
	// ==================================================================

	private static final UUID MOD_HEALTH = UUID.fromString("5d2c1e90-7a41-4b6e-8f10-2c9d0e7b0001");
	private static final UUID MOD_SPEED  = UUID.fromString("5d2c1e90-7a41-4b6e-8f10-2c9d0e7b0002");

	/**
	 * Keeps at most one modifier per fixed UUID on the attribute. A zero amount removes it, an
	 * equal amount returns without work, and a changed amount replaces it, so calling this every
	 * second does not stack modifiers.
	 */
	private static void setMod(ServerPlayer p, Attribute attr, UUID id, double amount, AttributeModifier.Operation op) {
		AttributeInstance inst = p.m_21051_(attr);
		if (inst == null) return;
		AttributeModifier cur = inst.m_22111_(id);
		if (amount == 0.0) {
			if (cur != null) {
				inst.m_22120_(id);
				// When a max-health bonus goes away, current health above the new maximum is
				// lowered to it; the same clamp runs after a changed bonus below.
				if (attr == Attributes.f_22276_ && p.m_21223_() > p.m_21233_()) p.m_21153_(p.m_21233_());
			}
			return;
		}
		if (cur != null && cur.m_22218_() == amount) return;
		if (cur != null) inst.m_22120_(id);
		inst.m_22118_(new AttributeModifier(id, "vamp_skill", amount, op));
		if (attr == Attributes.f_22276_ && p.m_21223_() > p.m_21233_()) p.m_21153_(p.m_21233_());
	}

	private static void applyPassives(ServerPlayer p, boolean vampire) {
		// Non-vampires get an empty node set, so their health and speed bonuses are computed from
		// no nodes.
		Set<String> u = vampire ? getUnlocked(p) : Set.of();
		setMod(p, Attributes.f_22276_, MOD_HEALTH, VampireSkillData.sumBonus(u, "max_health"), AttributeModifier.Operation.ADDITION);
		// Speed uses MULTIPLY_BASE, so a summed bonus of 0.1 adds 10% of the base movement speed,
		// while max_health is added as flat points.
		setMod(p, Attributes.f_22279_, MOD_SPEED,  VampireSkillData.sumBonus(u, "speed"),      AttributeModifier.Operation.MULTIPLY_BASE);
	}

	// ==================================================================
	// === Event handlers ================================================
	// ==================================================================

	/** Killer counter {@code hostile_kills}: counts hostile mobs and bosses killed by a player. */
	@SubscribeEvent
	public static void onKill(LivingDeathEvent e) {
		LivingEntity dead = e.getEntity();
		// Counting happens only on the server side of the world.
		if (dead.m_9236_().f_46443_) return;
		// The credited killer is the causing entity of the damage source, so kills with arrows or
		// other indirect damage still count; a player dying to their own damage is excluded.
		if (e.getSource().m_7639_() instanceof ServerPlayer killer && dead != killer) {
			if (dead instanceof Enemy || dead.m_6095_().m_204039_(Tags.EntityTypes.BOSSES)) {
				addCounter(killer, "hostile_kills", 1);
			}
		}
	}

	/** Raises outgoing damage by the {@code damage} passive for the player's direct hits on
	 *  other entities. */
	@SubscribeEvent
	public static void onDealHurt(LivingHurtEvent e) {
		if (!(e.getSource().m_7639_() instanceof ServerPlayer p)) return;
		// Both checks are needed: self-damage is skipped, and the direct entity must be the
		// player, so damage delivered through another entity is not boosted.
		if (e.getEntity() == p || e.getSource().m_7640_() != p) return;
		double dmg = VampireSkillData.sumBonus(getUnlocked(p), "damage");
		// A bonus of 0.2 turns 10 damage into 12. If a vampire with resist is hit, onTakeHurt also
		// runs; the two scalings multiply, so 10 × 1.2 × 0.7 = 8.4 whichever runs first.
		if (dmg > 0 && isVampire(p)) e.setAmount((float) (e.getAmount() * (1 + dmg)));
	}

	/** Reduces incoming damage by the {@code resist} passive, capped at 50%. Damage types in the
	 *  excluded tag are not reduced. */
	@SubscribeEvent
	public static void onTakeHurt(LivingHurtEvent e) {
		if (!(e.getEntity() instanceof ServerPlayer p)) return;
		if (e.getSource().m_269533_(DamageTypeTags.f_268630_)) return;
		double resist = VampireSkillData.sumBonus(getUnlocked(p), "resist");
		// Resist is capped at 0.5: a summed resist of 0.7 still halves damage, turning 10 into 5.
		if (resist > 0 && isVampire(p))
			e.setAmount((float) (e.getAmount() * (1 - Math.min(0.5, resist))));
	}

	/** Handles sync, passives, starter grant, level-up points, regen and point-cap cleanup. */
	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent e) {
		if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p)) return;
		// The whole handler runs every 20 ticks, once a second.
		if (p.f_19797_ % 20 != 0) return; // once a second

		// Push a sync if counters changed since the last one.
		if (DIRTY.remove(p.m_20148_())) send(p, false, "");

		// Push whenever the vampire state or XP changes so an open screen stays current.
		boolean vampire = isVampire(p);
		// Runs for non-vampires too, so modifiers are stripped soon after a player stops being a
		// vampire.
		applyPassives(p, vampire);
		long   sig  = vampire ? getXp(p) : -1L;
		Long   prev = LAST_SENT.put(p.m_20148_(), sig);
		// A send follows any change of floored XP or vampire state, since non-vampires store -1
		// and a first tick with no stored value always sends.
		if (prev == null || prev != sig) send(p, false, "");
		if (!vampire) return;

		// One-time starter boost: raise XP to at least level 1 and announce it.
		CompoundTag starter = root(p);
		// The flag is set before anything else, so the grant happens once per player even if they
		// already had the XP.
		if (!starter.m_128471_("starter_granted")) {
			starter.m_128379_("starter_granted", true);
			double need = BloodSystem.xpForLevel(1);
			// XP is only raised, never lowered: a player already at or above level 1 keeps their
			// XP but still gets the message.
			if (BloodSystem.getVampireXp(p) < need) p.getPersistentData().m_128347_("vampire:vampire_xp", need);
			p.m_213846_(net.minecraft.network.chat.Component.m_237113_(
					"§4✦ The blood stirs in you §7— §c+1 level and §c5 §7skill points. "
					+ "Press §4K §7→ Skill Tree → Vampire to pick your first offensive skill. ✧"));
			send(p, false, "+1 level, skill points!");
		}

		// Level-up skill points: compare against the level stored last second and announce gains.
		CompoundTag r = root(p);
		int lvl = level(p);
		// With no stored level the current one is used, so the first tick after the key appears
		// announces nothing. Gaining two levels between ticks reports 2 × POINTS_PER_LEVEL points.
		int last = r.m_128441_("last_level") ? r.m_128451_("last_level") : lvl;
		if (lvl > last) {
			int pts = (lvl - last) * VampireSkillData.POINTS_PER_LEVEL;
			p.m_213846_(Component.m_237113_("§4✦ Vampire skill points §7— §c+" + pts + " §7points. Press §4K §7→ Skill Tree → Vampire. ✧"));
			send(p, false, "+" + pts + " skill points!");
		}
		// Written every second, including on level loss, so a later regain is announced again.
		r.m_128405_("last_level", lvl);

		// Every 5 seconds, heal by the regen passive while hurt.
		if (p.f_19797_ % 100 == 0 && p.m_6084_() && p.m_21223_() < p.m_21233_()) {
			double hp = VampireSkillData.sumBonus(getUnlocked(p), "regen");
			if (hp > 0) p.m_5634_((float) hp);
		}

		// Wipe the tree if spent points exceed what the current level allows (skipped after
		// /vskills unlockall).
		if (!r.m_128471_("admin_all") && spentPoints(p) > totalPoints(p)) {
			setUnlocked(p, List.of());
			p.m_213846_(Component.m_237113_("§8Your level fell below your spent points. §7The vampire tree was reset. ✧"));
			send(p, false, "Vampire tree reset (level dropped).");
		}
	}

	// ----- Cache lifecycle ------------------------------------------------------------
	//   • onLogout drops the player's DIRTY/LAST_SENT entries.
	//   • onServerStopped clears both caches.
	//   • onClone copies the skill data to the new player entity.
	@SubscribeEvent
	public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
		// Each login gets a full sync so the client fields start from server state.
		if (e.getEntity() instanceof ServerPlayer p) send(p, false, "");
	}
	@SubscribeEvent public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
		DIRTY.remove(e.getEntity().m_20148_());
		LAST_SENT.remove(e.getEntity().m_20148_());
	}
	@SubscribeEvent public static void onServerStopped(ServerStoppedEvent e) {
		DIRTY.clear();
		LAST_SENT.clear();
	}
	@SubscribeEvent
	public static void onClone(PlayerEvent.Clone e) {
		CompoundTag old = e.getOriginal().getPersistentData();
		// Copied only when the original has a skill compound; otherwise the new entity starts with
		// none and root creates it on first use.
		if (old.m_128425_(ROOT, 10))
			e.getEntity().getPersistentData().m_128365_(ROOT, old.m_128469_(ROOT).m_6426_());
	}

	// ==================================================================
	// === /vskills commands =============================================
	//   /vskills opens the tree; reset / unlockall / counter require permission level 2.
	// ==================================================================

	@SubscribeEvent
	public static void onRegisterCommands(RegisterCommandsEvent e) {
		// Plain /vskills syncs with open set to true, which opens the client screen. The admin
		// subcommands act on the player who runs them.
		e.getDispatcher().register(Commands.m_82127_("vskills")
				.executes(c -> { send(c.getSource().m_81375_(), true, ""); return 1; })
				.then(Commands.m_82127_("reset").requires(s -> s.m_6761_(2)).executes(c -> {
					ServerPlayer p = c.getSource().m_81375_();
					setUnlocked(p, List.of());
					// Mirrors respec but without the XP cost or vampire check, and clears
					// admin_all the same way.
					root(p).m_128379_("admin_all", false);
					applyPassives(p, true);
					send(p, false, "Vampire tree reset (admin).");
					return 1;
				}))
				.then(Commands.m_82127_("unlockall").requires(s -> s.m_6761_(2)).executes(c -> {
					ServerPlayer p = c.getSource().m_81375_();
					setUnlocked(p, VampireSkillData.NODES.keySet());
					// admin_all keeps onPlayerTick from wiping this tree even though spent points
					// can exceed what the level allows.
					root(p).m_128379_("admin_all", true);
					applyPassives(p, true);
					send(p, false, "All vampire nodes unlocked (admin).");
					return 1;
				}))
				.then(Commands.m_82127_("counter").requires(s -> s.m_6761_(2))
						.then(Commands.m_82129_("key", StringArgumentType.word())
								.then(Commands.m_82129_("value", IntegerArgumentType.integer(0, 1_000_000)).executes(c -> {
									ServerPlayer p = c.getSource().m_81375_();
									String key = StringArgumentType.getString(c, "key");
									if (!VampireSkillData.counterKeys().contains(key)) {
										c.getSource().m_81352_(Component.m_237113_("Unknown counter. Valid: " + VampireSkillData.counterKeys()));
										return 0;
									}
									// The argument range limits values to 0 through 1,000,000, the
									// same cap addCounter keeps. This bypasses the vampire check
									// and syncs at once instead of through DIRTY.
									counterTag(p).m_128405_(key, IntegerArgumentType.getInteger(c, "value"));
									send(p, false, key + " set.");
									return 1;
								})))));
	}

	// ==================================================================
	// === Networking ====================================================
	// ==================================================================

	public static class Client {
		/**
		 * Client-side mirror of the last SyncPacket, written on the client work thread in
		 * SyncPacket.handle. Fields are volatile so the screen sees each new value; point figures
		 * are recomputed from xp and unlocked on each call.
		 */
		public static volatile boolean vampire = false;
		public static volatile long xp = 0;
		public static volatile Set<String> unlocked = Set.of();
		public static volatile Map<String,Integer> counters = Map.of();
		public static volatile String msg = "";
		public static volatile long msgAt = 0;
		public static int level() { return BloodSystem.levelForXp(xp); }
		public static int total() { return VampireSkillData.totalPoints(level()); }
		public static int spent() { return VampireSkillData.spentPoints(unlocked); }
		public static int available() { return Math.max(0, total() - spent()); }
	}
	/**
	 * Called on the client; the server answers with a send, with open false and no message.
	 */
	public static void requestSync() { CHANNEL.sendToServer(new RequestPacket()); }

	/** Per-player XP last synced by {@link #onPlayerTick}; -1 for non-vampires, so a change of
	 *  vampire state also forces a push. */
	private static final java.util.Map<java.util.UUID, Long> LAST_SENT = new java.util.HashMap<>();
	/** Players whose counters changed; they get a sync on their next tick. */
	private static final java.util.Set<java.util.UUID> DIRTY = new java.util.HashSet<>();
	private static final String NET_VERSION = "1";
	/**
	 * Both sides must report the same version string or the channel refuses the connection.
	 */
	public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
			new ResourceLocation("vampire", "vampire_skills"), () -> NET_VERSION,
			NET_VERSION::equals, NET_VERSION::equals);
	static {
		// Message ids 0 to 3 identify packet types on the wire, so both sides must register the
		// same classes under the same ids.
		CHANNEL.registerMessage(0, RequestPacket.class, RequestPacket::encode, RequestPacket::decode, RequestPacket::handle);
		CHANNEL.registerMessage(1, SyncPacket.class, SyncPacket::encode, SyncPacket::decode, SyncPacket::handle);
		CHANNEL.registerMessage(2, UnlockPacket.class, UnlockPacket::encode, UnlockPacket::decode, UnlockPacket::handle);
		CHANNEL.registerMessage(3, RespecPacket.class, RespecPacket::encode, RespecPacket::decode, RespecPacket::handle);
	}

	public static void send(ServerPlayer p, boolean open, String msg) {
		// Snapshots the whole state each time, not just what changed. An empty msg carries state
		// only, and the client keeps its previous message.
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new SyncPacket(isVampire(p), getXp(p), new ArrayList<>(getUnlocked(p)), getCounters(p), open, msg));
	}

	public static class RequestPacket {
		static void encode(RequestPacket p, FriendlyByteBuf b) {}
		static RequestPacket decode(FriendlyByteBuf b) { return new RequestPacket(); }
		static void handle(RequestPacket p, Supplier<NetworkEvent.Context> ctx) {
			NetworkEvent.Context c = ctx.get(); ServerPlayer s = c.getSender();
			// The sender can be null when the packet did not come from a player, so each server
			// handler checks before acting on the server thread.
			c.enqueueWork(() -> { if (s != null) VampireSkillSystem.send(s, false, ""); });
			c.setPacketHandled(true);
		}
	}


	public static class SyncPacket {
		final boolean vampire; final boolean open; final long xp; final List<String> unlocked;
		final Map<String,Integer> counters; final String msg;
		public SyncPacket(boolean vampire, long xp, List<String> unlocked, Map<String,Integer> counters, boolean open, String msg) {
			this.vampire = vampire; this.xp = xp; this.unlocked = unlocked; this.counters = counters; this.open = open; this.msg = msg;
		}
		static void encode(SyncPacket p, FriendlyByteBuf b) {
			// Decode reads the fields in exactly this order: vampire, open, xp, the unlocked ids,
			// the counter entries, then msg. The length limits of 64 for ids and keys and 200 for
			// the message must match on both sides.
			b.writeBoolean(p.vampire); b.writeBoolean(p.open); b.writeLong(p.xp);
			b.m_130130_(p.unlocked.size()); for (String s : p.unlocked) b.m_130072_(s, 64);
			b.m_130130_(p.counters.size());
			for (Map.Entry<String,Integer> e : p.counters.entrySet()) { b.m_130072_(e.getKey(), 64); b.m_130130_(e.getValue()); }
			b.m_130072_(p.msg, 200);
		}
		static SyncPacket decode(FriendlyByteBuf b) {
			boolean vampire = b.readBoolean(); boolean open = b.readBoolean(); long xp = b.readLong();
			int n = b.m_130242_(); List<String> u = new ArrayList<>(); for (int i = 0; i < n; i++) u.add(b.m_130136_(64));
			int m = b.m_130242_(); Map<String,Integer> c = new HashMap<>();
			for (int i = 0; i < m; i++) c.put(b.m_130136_(64), b.m_130242_());
			return new SyncPacket(vampire, xp, u, c, open, b.m_130136_(200));
		}
		static void handle(SyncPacket p, Supplier<NetworkEvent.Context> ctx) {
			ctx.get().enqueueWork(() -> {
				// Fresh collections replace the old ones in one write each, so a reader sees
				// either the old or the new set, never one being filled.
				Client.vampire = p.vampire; Client.xp = p.xp; Client.unlocked = new HashSet<>(p.unlocked);
				Client.counters = new HashMap<>(p.counters);
				// The message time is refreshed only for non-empty messages, so state-only syncs
				// do not restart its display.
				if (!p.msg.isEmpty()) { Client.msg = p.msg; Client.msgAt = System.currentTimeMillis(); }
				// The screen is opened only on the client side, so this handler never loads client
				// classes on a dedicated server.
				if (p.open) DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> RaceScreen.openSkills(2));
			});
			ctx.get().setPacketHandled(true);
		}
	}

	public static class UnlockPacket {
		final String id;
		public UnlockPacket(String id) { this.id = id; }
		static void encode(UnlockPacket p, FriendlyByteBuf b) { b.m_130072_(p.id, 64); }
		static UnlockPacket decode(FriendlyByteBuf b) { return new UnlockPacket(b.m_130136_(64)); }
		static void handle(UnlockPacket p, Supplier<NetworkEvent.Context> ctx) {
			NetworkEvent.Context c = ctx.get(); ServerPlayer s = c.getSender();
			// The client sends only a node id; tryUnlock checks vampire state, requirements and
			// points on the server.
			c.enqueueWork(() -> { if (s != null) VampireSkillSystem.tryUnlock(s, p.id); });
			c.setPacketHandled(true);
		}
	}
	public static class RespecPacket {
		static void encode(RespecPacket p, FriendlyByteBuf b) {}
		static RespecPacket decode(FriendlyByteBuf b) { return new RespecPacket(); }
		static void handle(RespecPacket p, Supplier<NetworkEvent.Context> ctx) {
			NetworkEvent.Context c = ctx.get(); ServerPlayer s = c.getSender();
			// respec checks the XP cost on the server; the client request carries no data.
			c.enqueueWork(() -> { if (s != null) VampireSkillSystem.respec(s); });
			c.setPacketHandled(true);
		}
	}
}
