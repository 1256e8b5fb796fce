/*
 * Tracks a player's witch skill tree and live progress counters in the player's persistent NBT,
 * and syncs that state to a client-side view over a small packet channel. Forge event handlers
 * advance counters from kills, brewing, anvils and a per-tick poll of the enchanting table. They
 * also scale incoming magic damage and potion durations by the bonuses of unlocked nodes. A
 * once-per-second player tick sends pending syncs, grants a one-time starter level, announces
 * level-up points and resets trees whose spent points exceed the total. Client packets ask for a
 * sync, an unlock or a respec. The server always answers with a fresh SyncPacket built by send.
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

import net.mcreator.vampire.network.VampireModVariables;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PotionItem;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.brewing.PlayerBrewedPotionEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AnvilRepairEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The witch Skill Tree (press K) + live difficulty scaling. Nodes have a point
 * cost, level gates, counter requirements and item requirements.
 *
 * Live scaling: this listens to world events that already happen (kills,
 * brewing, enchanting) and advances matching counters, which unlock nodes via
 * their requirements.
 */
@Mod.EventBusSubscriber(modid = "vampire")
public class WitchSkillSystem {

	/**
	 * Key of the sub-compound holding all skill state; the onClone handler carries this whole
	 * subtree to the new player entity.
	 */
	private static final String ROOT = "vampire:witch_skills"; // {unlocked:[ids], last_level:int, counters:{}}

	/**
	 * Returns the skill sub-compound, creating an empty one first when it is absent, so callers
	 * never need a null check.
	 */
	private static CompoundTag root(ServerPlayer p) {
		CompoundTag data = p.getPersistentData();
		if (!data.m_128425_(ROOT, 10))
			data.m_128365_(ROOT, new CompoundTag());
		return data.m_128469_(ROOT);
	}

	// ── unlocked set
	public static Set<String> getUnlocked(ServerPlayer p) {
		// A LinkedHashSet keeps the stored order and drops duplicate ids.
		Set<String> out = new LinkedHashSet<>();
		ListTag l = root(p).m_128437_("unlocked", 8);
		for (int i = 0; i < l.size(); i++) {
			String s = l.m_128778_(i);
			// Ids that are no longer in WitchSkillData.NODES are skipped, so they stop counting as
			// unlocked or as spent points.
			if (WitchSkillData.NODES.containsKey(s))
				out.add(s);
		}
		return out;
	}

	/**
	 * Replaces the whole stored list with the given ids; callers pass the full set, not a delta.
	 */
	private static void setUnlocked(ServerPlayer p, Collection<String> ids) {
		ListTag l = new ListTag();
		for (String id : ids)
			l.add(StringTag.m_129297_(id));
		root(p).m_128365_("unlocked", l);
	}

	public static boolean has(ServerPlayer p, String id) {
		return getUnlocked(p).contains(id);
	}

	// ── live counters (profession metric)
	private static CompoundTag counterTag(ServerPlayer p) {
		// Lazily creates the counters compound in the same way root does.
		CompoundTag r = root(p);
		if (!r.m_128425_("counters", 10))
			r.m_128365_("counters", new CompoundTag());
		return r.m_128469_("counters");
	}

	public static Map<String, Integer> getCounters(ServerPlayer p) {
		CompoundTag t = counterTag(p);
		Map<String, Integer> m = new HashMap<>();
		// Only keys listed by counterKeys are reported; any other entries stored in the tag are
		// not included.
		for (String k : WitchSkillData.counterKeys())
			m.put(k, t.m_128451_(k));
		return m;
	}

	public static int getCounter(ServerPlayer p, String key) {
		return counterTag(p).m_128451_(key);
	}

	public static void addCounter(ServerPlayer p, String key, int by) {
		// Unknown keys and non-positive amounts are ignored, so counters only go up through this
		// path.
		if (!WitchSkillData.counterKeys().contains(key) || by <= 0)
			return;
		CompoundTag t = counterTag(p);
		// The sum is capped at 1,000,000, so repeated kills or brews cannot push a counter past
		// that ceiling.
		t.m_128405_(key, Math.min(1_000_000, t.m_128451_(key) + by));
		// Marking the player dirty defers the client sync to the next once-per-second tick instead
		// of sending a packet on every event.
		DIRTY.add(p.m_20148_());
	}

	/** High-water mark: only raises the stored value, never lowers it. */
	public static void setCounterMax(ServerPlayer p, String key, int value) {
		// Unknown keys are ignored. Unlike addCounter, the value is not capped.
		if (!WitchSkillData.counterKeys().contains(key))
			return;
		CompoundTag t = counterTag(p);
		if (value > t.m_128451_(key)) {
			t.m_128405_(key, value);
			DIRTY.add(p.m_20148_());
		}
	}

	/** Call this from ritual completion to advance the rituals_done counter. */
	public static void recordRitual(ServerPlayer p) {
		addCounter(p, "rituals_done", 1);
	}

	// ── level / points
	public static int level(ServerPlayer p) {
		// The witch level is clamped into 1..MAX_LEVEL, so point totals are never computed for
		// level 0 or above the table.
		return Math.min(WitchSkillData.MAX_LEVEL, Math.max(1, SpellChatSystem.getWitchLevel(p)));
	}

	public static int totalPoints(ServerPlayer p) {
		return WitchSkillData.totalPoints(level(p));
	}

	public static int spentPoints(ServerPlayer p) {
		return WitchSkillData.spentPoints(getUnlocked(p));
	}

	public static int availablePoints(ServerPlayer p) {
		// Floors at 0, so a tree that is over budget shows zero points rather than a negative
		// number.
		return Math.max(0, totalPoints(p) - spentPoints(p));
	}

	// ── gating
	public static boolean isGranted(ServerPlayer p, String spellKey) {
		// A spell with no gate node is always castable. Otherwise the player must own that node.
		WitchSkillData.Node n = WitchSkillData.gateNode(spellKey);
		if (n == null)
			return true; // not a skill-gated spell
		return has(p, n.id);
	}

	/** true = castable; otherwise informs the player and returns false. */
	public static boolean gate(ServerPlayer p, String spellKey) {
		if (isGranted(p, spellKey))
			return true;
		// isGranted returned false here, which only happens when gateNode found a node, so n is
		// non-null.
		WitchSkillData.Node n = WitchSkillData.gateNode(spellKey);
		p.m_213846_(Component.m_237113_("§8You have not learned this. §7Unlock §d" + n.name + " §7(" + n.branch.label + ") in the Skill Tree §8(press K). ✧"));
		return false;
	}

	// ── live difficulty scaling
	/** Multiplier applied to mana regen (1.0 = base). */
	public static double regenMultiplier(ServerPlayer p) {
		return 1.0 + WitchSkillData.sumBonus(getUnlocked(p), "regen");
	}

	/** Multiplier applied to every mana COST (1.0 = base, lower = cheaper). */
	public static double costMultiplier(ServerPlayer p) {
		// Discounts are summed across unlocked nodes, but the multiplier never drops below 0.5.
		// For example, discounts totalling 0.7 give max(0.5, 0.3) = 0.5.
		return Math.max(0.5, 1.0 - WitchSkillData.sumBonus(getUnlocked(p), "cost_discount"));
	}

	/** Fraction of magical damage to resist (0–0.75). */
	public static double magicDefense(ServerPlayer p) {
		// Summed magic_def bonuses are capped at 0.75, so at least a quarter of magic damage
		// always gets through.
		return Math.min(0.75, WitchSkillData.sumBonus(getUnlocked(p), "magic_def"));
	}

	/** Potion effectiveness bonus (adds to duration). */
	public static double potionPotency(ServerPlayer p) {
		return WitchSkillData.sumBonus(getUnlocked(p), "potion_potency");
	}

	/** Keep MAX_MAGIC in sync with the unlocked set (diff vs applied). */
	private static void applyMaxMagicBonus(ServerPlayer p) {
		// Adjusts magic_bar_max only by the difference between the wanted bonus and the bonus
		// recorded as already applied. This makes repeated calls idempotent. For example, if 20 is
		// applied and the target is 50, then +30 is added; after a respec the target is 0, so 50
		// is taken away.
		VampireModVariables.PlayerVariables vars = p.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		// With no capability or a non-positive max, nothing changes and max_bonus_applied stays as
		// it was. The whole delta is then applied on a later call.
		if (vars == null || vars.magic_bar_max <= 0)
			return;
		CompoundTag r = root(p);
		double target = WitchSkillData.sumBonus(getUnlocked(p), "max_magic");
		double applied = r.m_128459_("max_bonus_applied");
		double delta = target - applied;
		if (delta == 0)
			return;
		// The max never drops below 1.0, and the current bar is clamped down so it never exceeds
		// the new max.
		vars.magic_bar_max = Math.max(1.0, vars.magic_bar_max + delta);
		if (vars.magic_bar > vars.magic_bar_max)
			vars.magic_bar = vars.magic_bar_max;
		vars.syncPlayerVariables(p);
		// The target is recorded only after the max has been changed and synced.
		r.m_128347_("max_bonus_applied", target);
	}

	// ── item helpers
	private static int countItem(ServerPlayer p, String id) {
		// An id that fails to parse, or that maps to no item or to Items.f_41852_, counts as zero
		// items.
		ResourceLocation rl = ResourceLocation.m_135820_(id);
		Item it = rl == null ? null : ForgeRegistries.ITEMS.getValue(rl);
		return (it == null || it == Items.f_41852_) ? 0 : p.m_150109_().m_18947_(it);
	}

	/**
	 * Walks inventory slots in index order, shrinking matching stacks until count items are gone.
	 * If fewer are present, it removes what exists without signalling the shortfall.
	 */
	private static void removeItem(ServerPlayer p, String id, int count) {
		ResourceLocation rl = ResourceLocation.m_135820_(id);
		Item it = rl == null ? null : ForgeRegistries.ITEMS.getValue(rl);
		if (it == null || it == Items.f_41852_)
			return;
		int remaining = count;
		for (int i = 0; i < p.m_150109_().m_6643_() && remaining > 0; i++) {
			ItemStack s = p.m_150109_().m_8020_(i);
			if (s.m_150930_(it)) {
				int take = Math.min(remaining, s.m_41613_());
				s.m_41774_(take);
				remaining -= take;
			}
		}
	}

	// ── unlock / respec (server packet calls)
	static void tryUnlock(ServerPlayer p, String id) {
		// Unknown node ids are dropped silently, with no reply sent to the client.
		WitchSkillData.Node n = WitchSkillData.get(id);
		if (n == null)
			return;
		if (!SpellChatSystem.isWitch(p)) {
			send(p, false, "You have no witch lineage.");
			return;
		}
		Set<String> unlocked = getUnlocked(p);
		// blockReason checks every requirement and returns a message, or null when the unlock is
		// allowed. The lambda is given item ids and answers with inventory counts.
		String block = WitchSkillData.blockReason(n, level(p), unlocked, getCounters(p), availablePoints(p), nodeId -> countItem(p, nodeId));
		if (block != null) {
			send(p, false, block);
			return;
		}
		// Items are consumed only after all checks pass. When p.m_7500_() is true, consumption is
		// skipped.
		for (WitchSkillData.ItemReq ir : n.items)
			if (ir.consume() && !p.m_7500_())
				removeItem(p, ir.itemId(), ir.count());
		// The node is saved before applyMaxMagicBonus runs, so the new bonus is included in its
		// sum.
		unlocked.add(n.id);
		setUnlocked(p, unlocked);
		applyMaxMagicBonus(p);
		// availablePoints is read after saving, so the message shows the points left after this
		// unlock.
		p.m_213846_(Component.m_237113_("§d✦ Skill unlocked: §5" + n.name + " §8(-" + n.cost + " pts, " + availablePoints(p) + " left) ✧"));
		send(p, false, "Unlocked " + n.name + "!");
	}

	static void respec(ServerPlayer p) {
		if (!SpellChatSystem.isWitch(p))
			return;
		if (getUnlocked(p).isEmpty()) {
			send(p, false, "Nothing to reset.");
			return;
		}
		// The XP level charge is skipped when p.m_7500_() is true.
		if (!p.m_7500_()) {
			if (p.f_36078_ < WitchSkillData.RESPEC_XP_LEVELS) {
				send(p, false, "Respec costs 10 XP levels.");
				return;
			}
			p.m_6749_(-WitchSkillData.RESPEC_XP_LEVELS);
		}
		setUnlocked(p, List.of());
		// Clearing admin_all means the anti-inflate check in onPlayerTick applies again after a
		// respec.
		root(p).m_128379_("admin_all", false);
		applyMaxMagicBonus(p);
		p.m_213846_(Component.m_237113_("§8Your skills unravel. §7All points refunded. (Quest items already consumed are not returned.) ✧"));
		send(p, false, "Skills reset. Points refunded.");
	}

	// ====================================================================
	// Live counters
	// ====================================================================
	private static final Set<UUID> DIRTY = new HashSet<>();
	/**
	 * PLAIN_IN_TABLE, PLAIN_SEED and DIRTY live only in memory, keyed by player UUID. They are not
	 * saved, and onLogout clears them.
	 */
	private static final Set<UUID> PLAIN_IN_TABLE = new HashSet<>();
	private static final Map<UUID, Integer> PLAIN_SEED = new HashMap<>();

	@SubscribeEvent
	public static void onKill(LivingDeathEvent e) {
		// Only kills whose source's m_7639_ is a server player and whose victim implements Enemy
		// advance mobs_killed.
		if (e.getSource().m_7639_() instanceof ServerPlayer sp && e.getEntity() instanceof Enemy)
			addCounter(sp, "mobs_killed", 1);
	}

	@SubscribeEvent
	public static void onBrew(PlayerBrewedPotionEvent e) {
		if (e.getEntity() instanceof ServerPlayer sp)
			addCounter(sp, "potions_brewed", 1);
	}

	@SubscribeEvent
	public static void onAnvil(AnvilRepairEvent e) {
		// Anvil output is authoritative server-side; an enchanted book output counts as a finished tome.
		if (e.getEntity() instanceof ServerPlayer sp) {
			// Any anvil output raises the max_enchant_level high-water mark. Only an enchanted
			// book output counts toward books_enchanted.
			ItemStack out = e.getOutput();
			if (out.m_150930_(Items.f_42690_))
				addCounter(sp, "books_enchanted", 1);
			recordMaxEnchant(sp, out);
		}
	}

	private static void recordMaxEnchant(ServerPlayer sp, ItemStack stack) {
		// Each enchantment on the stack is offered as a new maximum, so the counter ends at the
		// highest level seen.
		for (int lvl : EnchantmentHelper.m_44831_(stack).values())
			setCounterMax(sp, "max_enchant_level", lvl);
	}

	/** Enchanting has no completion event: watch the table's input slot every tick.
	 *  A plain item seen in the slot that later turns enchanted counts as an
	 *  enchantment, and its levels count toward the skill tree. */
	private static void pollEnchantTable(ServerPlayer sp) {
		// Leaving the enchanting menu forgets the plain-item flag, so reopening the menu requires
		// the item to be seen plain again.
		if (!(sp.f_36096_ instanceof EnchantmentMenu menu)) {
			PLAIN_IN_TABLE.remove(sp.m_20148_());
			return;
		}
		ItemStack s = menu.m_38853_(0).m_7993_();
		if (s.m_41619_()) {
			PLAIN_IN_TABLE.remove(sp.m_20148_());
			return;
		}
		// An item counts only if it was first seen plain in this same slot. An already-enchanted
		// item placed in the slot is never in PLAIN_IN_TABLE, so it adds nothing. Removing the
		// entry on the enchanted transition counts each enchantment once. The enchantment seed
		// must also have changed since the plain item was seen, so a swapped-in item adds nothing.
		boolean enchanted = s.m_41793_() || s.m_150930_(Items.f_42690_);
		if (!enchanted) {
			PLAIN_IN_TABLE.add(sp.m_20148_());
			// The seed is re-recorded on every tick while the item is plain, so the comparison
			// below uses the seed from just before the item changed.
			PLAIN_SEED.put(sp.m_20148_(), sp.m_36322_());
		} else if (PLAIN_IN_TABLE.remove(sp.m_20148_()) && PLAIN_SEED.getOrDefault(sp.m_20148_(), sp.m_36322_()) != sp.m_36322_()) {
			if (s.m_150930_(Items.f_42690_))
				addCounter(sp, "books_enchanted", 1);
			recordMaxEnchant(sp, s);
		}
	}

	@SubscribeEvent
	public static void onHurt(LivingHurtEvent e) {
		if (!(e.getEntity() instanceof ServerPlayer sp))
			return;
		// Only the two DamageTypes checked here are reduced; all other damage passes through
		// unchanged.
		if (!e.getSource().m_276093_(DamageTypes.f_268515_) && !e.getSource().m_276093_(DamageTypes.f_268530_))
			return;
		double def = magicDefense(sp);
		if (def > 0)
			e.setAmount((float) (e.getAmount() * (1.0 - def)));
	}

	@SubscribeEvent
	public static void onDrink(LivingEntityUseItemEvent.Finish e) {
		if (!(e.getEntity() instanceof ServerPlayer sp))
			return;
		if (!(e.getItem().m_41720_() instanceof PotionItem))
			return;
		double bonus = potionPotency(sp);
		// With no potion_potency bonus, vanilla effects are left untouched.
		if (bonus <= 0)
			return;
		// Re-apply a longer version of each potion effect the vanilla drink gave.
		for (MobEffectInstance inst : PotionUtils.m_43547_(e.getItem())) {
			// Only effects for which m_19486_ is true and m_8093_ is false are re-applied. The
			// duration is scaled and truncated; for example, 3600 ticks with bonus 0.5 become
			// 5400.
			if (inst.m_19544_().m_19486_() && !inst.m_19544_().m_8093_())
				sp.m_7292_(new MobEffectInstance(inst.m_19544_(), (int) (inst.m_19557_() * (1.0 + bonus)), inst.m_19564_(), inst.m_19571_(), inst.m_19572_(), inst.m_19575_()));
		}
	}

	// ── server housekeeping + counters (per second, cheap)
	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent e) {
		// Runs once per player per tick, at the END phase and on the server only.
		if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p))
			return;
		pollEnchantTable(p); // every tick: only a few menu reads
		// Everything below runs only when p.f_19797_ is a multiple of 20.
		if (p.f_19797_ % 20 != 0)
			return;
		// A pending counter sync is sent even to non-witches, since counters advance for every
		// player.
		if (DIRTY.remove(p.m_20148_()))
			send(p, false, "");
		if (!SpellChatSystem.isWitch(p))
			return;
		CompoundTag r = root(p);
		// One-time starter: raise witch level to at least 2.
		if (!r.m_128471_("starter_granted")) {
			// The flag is set before the capability lookup, so the starter runs at most once even
			// when the capability is missing.
			r.m_128379_("starter_granted", true);
			VampireModVariables.PlayerVariables sv = p.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
			if (sv != null && sv.witch_level < 2.0) {
				sv.witch_level = 2.0;
				sv.syncPlayerVariables(p);
			}
			p.m_213846_(Component.m_237113_("§d✦ Your magic awakens §7— §e+1 level and §e10 §7skill points. Press §dK §7→ Skill Tree to pick your first offensive spell. ✧"));
			send(p, false, "+1 level, skill points!");
		}

		// Level-up points
		int lvl = level(p);
		// On the first check there is no stored last_level, so last equals lvl and no points are
		// announced. For example, going from 3 to 5 announces 2 × POINTS_PER_LEVEL.
		int last = r.m_128441_("last_level") ? r.m_128451_("last_level") : lvl;
		if (lvl > last) {
			int pts = (lvl - last) * WitchSkillData.POINTS_PER_LEVEL;
			p.m_213846_(Component.m_237113_("§6✦ Witch level " + lvl + " §7— §e+" + pts + " skill points§7. Press §dK §7→ Skill Tree. ✧"));
			send(p, false, "+" + pts + " skill points!");
		}
		// The level is stored even when it falls, so a later rise is measured from the lower
		// value.
		r.m_128405_("last_level", lvl);

		// Anti-inflate: spent above total -> full reset (admin_all exempts).
		if (!r.m_128471_("admin_all") && spentPoints(p) > totalPoints(p)) {
			setUnlocked(p, List.of());
			p.m_213846_(Component.m_237113_("§8Your level fell below your spent points. §7The skill tree was reset. ✧"));
			send(p, false, "Skill tree reset (level dropped).");
		}
		// Runs every second, so max magic follows any change to the unlocked set, including the
		// reset above.
		applyMaxMagicBonus(p);
	}

	@SubscribeEvent
	public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
		if (e.getEntity() instanceof ServerPlayer p)
			send(p, false, "");
	}

	@SubscribeEvent
	public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
		PLAIN_IN_TABLE.remove(e.getEntity().m_20148_());
		PLAIN_SEED.remove(e.getEntity().m_20148_());
		DIRTY.remove(e.getEntity().m_20148_());
	}

	@SubscribeEvent
	public static void onClone(PlayerEvent.Clone e) {
		// Carries the skill subtree from the original player onto the new entity, so unlocks,
		// counters and flags survive the clone.
		CompoundTag old = e.getOriginal().getPersistentData();
		if (old.m_128425_(ROOT, 10))
			e.getEntity().getPersistentData().m_128365_(ROOT, old.m_128469_(ROOT).m_6426_());
	}

	// ── commands (op, for testing/admin)
	@SubscribeEvent
	public static void onRegisterCommands(RegisterCommandsEvent event) {
		// The bare command reopens the skill screen by sending a sync with openGui set; its
		// subcommands require permission level 2.
		event.getDispatcher().register(Commands.m_82127_("witchskills").executes(c -> {
			send(c.getSource().m_81375_(), true, "");
			return 1;
		}).then(Commands.m_82127_("reset").requires(s -> s.m_6761_(2)).executes(c -> {
			ServerPlayer p = c.getSource().m_81375_();
			setUnlocked(p, List.of());
			root(p).m_128379_("admin_all", false); // clear so onPlayerTick resets anything over level
			applyMaxMagicBonus(p);
			send(p, false, "Skill tree reset (admin).");
			return 1;
		})).then(Commands.m_82127_("unlockall").requires(s -> s.m_6761_(2)).executes(c -> {
			ServerPlayer p = c.getSource().m_81375_();
			setUnlocked(p, WitchSkillData.NODES.keySet());
			root(p).m_128379_("admin_all", true); // exempt from the anti-inflate reset
			applyMaxMagicBonus(p);
			send(p, false, "All nodes unlocked (admin).");
			return 1;
		})).then(Commands.m_82127_("counter").requires(s -> s.m_6761_(2)).then(Commands.m_82129_("key", StringArgumentType.word()).then(Commands.m_82129_("value", IntegerArgumentType.integer(0, 1_000_000)).executes(c -> {
			ServerPlayer p = c.getSource().m_81375_();
			String key = StringArgumentType.getString(c, "key");
			if (!WitchSkillData.counterKeys().contains(key)) {
				c.getSource().m_81352_(Component.m_237113_("Unknown counter. Valid: " + WitchSkillData.counterKeys()));
				return 0;
			}
			// Writes the value directly, bypassing both the addCounter cap path and the
			// setCounterMax high-water rule, then syncs at once.
			counterTag(p).m_128405_(key, IntegerArgumentType.getInteger(c, "value"));
			send(p, false, key + " set.");
			return 1;
		})))));
	}

	// ====================================================================
	// Client thin view + tiny packets (re-requests live state, acts, re-syncs)
	// ====================================================================
	public static class Client {
		/**
		 * Written by SyncPacket.handle and read elsewhere on the client; volatile makes each
		 * replacement visible across threads.
		 */
		public static volatile boolean witch = false;
		public static volatile int level = 1;
		public static volatile Set<String> unlocked = Set.of();
		public static volatile Map<String, Integer> counters = Map.of();
		public static volatile String msg = "";
		public static volatile long msgAt = 0L;

		/**
		 * These use the same WitchSkillData formulas as the server, applied to the synced level
		 * and unlocked set.
		 */
		public static int total() {
			return WitchSkillData.totalPoints(level);
		}

		public static int spent() {
			return WitchSkillData.spentPoints(unlocked);
		}

		public static int available() {
			return Math.max(0, total() - spent());
		}
	}

	public static void requestSync() {
		// The server answers with a SyncPacket and changes no state.
		CHANNEL.sendToServer(new RequestPacket());
	}

	private static final String NET_VERSION = "1";
	public static final SimpleChannel CHANNEL = createChannel();

	private static SimpleChannel createChannel() {
		// Client and server must both report version "1" or the channel refuses the connection.
		SimpleChannel ch = NetworkRegistry.newSimpleChannel(new ResourceLocation("vampire", "witch_skills"), () -> NET_VERSION, version -> NET_VERSION.equals(version), version -> NET_VERSION.equals(version));
		// Message ids follow registration order, so both sides must register the four packets in
		// this same order.
		int id = 0;
		ch.registerMessage(id++, RequestPacket.class, RequestPacket::encode, RequestPacket::decode, RequestPacket::handle);
		ch.registerMessage(id++, SyncPacket.class, SyncPacket::encode, SyncPacket::decode, SyncPacket::handle);
		ch.registerMessage(id++, UnlockPacket.class, UnlockPacket::encode, UnlockPacket::decode, UnlockPacket::handle);
		ch.registerMessage(id++, RespecPacket.class, RespecPacket::encode, RespecPacket::decode, RespecPacket::handle);
		return ch;
	}

	public static void send(ServerPlayer p, boolean openGui, String message) {
		// Builds a full snapshot each time; an empty message leaves the client's last message in
		// place.
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new SyncPacket(SpellChatSystem.isWitch(p), level(p), new ArrayList<>(getUnlocked(p)), getCounters(p), openGui, message));
	}

	public static class RequestPacket {
		static void encode(RequestPacket m, FriendlyByteBuf b) {
		}

		static RequestPacket decode(FriendlyByteBuf b) {
			return new RequestPacket();
		}

		static void handle(RequestPacket m, Supplier<NetworkEvent.Context> ctx) {
			var c = ctx.get();
			// The sender is read on the network thread; the work runs later on the server thread,
			// and a null sender is ignored.
			ServerPlayer sp = c.getSender();
			c.enqueueWork(() -> {
				if (sp != null)
					send(sp, false, "");
			});
			c.setPacketHandled(true);
		}
	}

	public static class UnlockPacket {
		final String id;

		public UnlockPacket(String id) {
			this.id = id;
		}

		static void encode(UnlockPacket m, FriendlyByteBuf b) {
			// Node ids are limited to 64 characters on both encode and decode.
			b.m_130072_(m.id, 64);
		}

		static UnlockPacket decode(FriendlyByteBuf b) {
			return new UnlockPacket(b.m_130136_(64));
		}

		static void handle(UnlockPacket m, Supplier<NetworkEvent.Context> ctx) {
			var c = ctx.get();
			ServerPlayer sp = c.getSender();
			c.enqueueWork(() -> {
				if (sp != null)
					tryUnlock(sp, m.id);
			});
			c.setPacketHandled(true);
		}
	}

	public static class RespecPacket {
		static void encode(RespecPacket m, FriendlyByteBuf b) {
		}

		static RespecPacket decode(FriendlyByteBuf b) {
			return new RespecPacket();
		}

		static void handle(RespecPacket m, Supplier<NetworkEvent.Context> ctx) {
			var c = ctx.get();
			ServerPlayer sp = c.getSender();
			c.enqueueWork(() -> {
				if (sp != null)
					respec(sp);
			});
			c.setPacketHandled(true);
		}
	}

	public static class SyncPacket {
		final boolean witch;
		final int level;
		final List<String> unlocked;
		final Map<String, Integer> counters;
		final boolean open;
		final String msg;

		public SyncPacket(boolean witch, int level, List<String> unlocked, Map<String, Integer> counters, boolean open, String msg) {
			this.witch = witch;
			this.level = level;
			this.unlocked = unlocked;
			this.counters = counters;
			this.open = open;
			this.msg = msg;
		}

		/**
		 * Fields are written in the exact order decode reads them; changing one side without the
		 * other corrupts the stream.
		 */
		static void encode(SyncPacket m, FriendlyByteBuf b) {
			b.writeBoolean(m.witch);
			b.writeBoolean(m.open);
			b.m_130130_(m.level);
			b.m_130130_(m.unlocked.size());
			for (String s : m.unlocked)
				b.m_130072_(s, 64);
			b.m_130130_(m.counters.size());
			for (Map.Entry<String, Integer> e : m.counters.entrySet()) {
				b.m_130072_(e.getKey(), 64);
				b.m_130130_(e.getValue());
			}
			// The message is limited to 200 characters on both encode and decode.
			b.m_130072_(m.msg, 200);
		}

		static SyncPacket decode(FriendlyByteBuf b) {
			boolean witch = b.readBoolean(), open = b.readBoolean();
			int level = b.m_130242_();
			int un = b.m_130242_();
			List<String> ids = new ArrayList<>();
			for (int i = 0; i < un; i++)
				ids.add(b.m_130136_(64));
			int cn = b.m_130242_();
			Map<String, Integer> ct = new HashMap<>();
			for (int i = 0; i < cn; i++)
				ct.put(b.m_130136_(64), b.m_130242_());
			return new SyncPacket(witch, level, ids, ct, open, b.m_130136_(200));
		}

		static void handle(SyncPacket m, Supplier<NetworkEvent.Context> ctx) {
			ctx.get().enqueueWork(() -> {
				Client.witch = m.witch;
				Client.level = m.level;
				// The received collections are copied into fresh mutable ones before being
				// published to Client.
				Client.unlocked = new HashSet<>(m.unlocked);
				Client.counters = new HashMap<>(m.counters);
				if (!m.msg.isEmpty()) {
					Client.msg = m.msg;
					Client.msgAt = System.currentTimeMillis();
				}
				if (m.open)
					DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> RaceScreen.open(RaceScreen.TAB_SKILLS));
			});
			ctx.get().setPacketHandled(true);
		}
	}
}
