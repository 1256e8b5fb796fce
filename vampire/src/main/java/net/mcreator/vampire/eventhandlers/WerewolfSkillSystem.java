/*
 * Keeps each player's werewolf progression on the server and mirrors it to the client: xp, level,
 * unlocked skill nodes, quest counters and the stat bonuses those nodes grant. Everything lives
 * under one compound in the player's persistent NBT, read through root(). Game events (kills,
 * hits, damage taken, player ticks) turn into xp, counters and damage changes. Node ids, costs,
 * bonuses and level math come from WerewolfSkillData. Changes reach the client as SyncPacket
 * snapshots, sent at once or batched through the DIRTY set on the next player-tick pass; the
 * client asks for unlocks and resets with UnlockPacket and RespecPacket.
 */
package net.mcreator.vampire.eventhandlers;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.ArrayDeque;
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

import net.mcreator.vampire.entity.VampireEntityEntity;
import net.mcreator.vampire.procedures.VampirePassiveSystem;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Werewolf skill-tree backend: levels, xp, node unlocks, passive stat
 * modifiers, and the sync packets. The ability activations live in
 * {@link WerewolfAbilitySystem}.
 */
@Mod.EventBusSubscriber(modid = "vampire")
public class WerewolfSkillSystem {
	/**
	 * Key of the compound in player persistent data that holds xp, unlocks, counters and the
	 * bookkeeping flags.
	 */
	private static final String ROOT = "vampire:werewolf_skills";
	/**
	 * Boolean in the player's persistent data for wolf form. It is read here but never written by
	 * this class.
	 */
	private static final String NBT_WOLF_FORM = "vampire:wolfForm";
	/**
	 * Entity tag that marks a tamed animal as part of a werewolf's pack, so its kills credit its
	 * owner.
	 */
	private static final String PACK_TAG = "ww_pack";
	/**
	 * Fixed modifier ids, so applyPassives finds and replaces the same modifier each time instead
	 * of stacking new ones.
	 */
	private static final UUID MOD_HEALTH = UUID.fromString("5d2c1e90-7a41-4b6e-8f10-2c9d0e7a0001");
	private static final UUID MOD_SPEED = UUID.fromString("5d2c1e90-7a41-4b6e-8f10-2c9d0e7a0002");
	/**
	 * Players whose counters or xp changed since the last sync. The next 20-tick pass of
	 * onPlayerTick removes the entry and sends one SyncPacket, so several changes in one second
	 * cost one packet.
	 */
	private static final Set<UUID> DIRTY = new HashSet<>();
	/**
	 * Per player, the server tick counts of recent kills, oldest first, used by fatigue().
	 */
	private static final Map<UUID, ArrayDeque<Long>> RECENT_KILLS = new HashMap<>();

	/**
	 * Creates the compound if it is absent or of another type, then returns the stored tag itself,
	 * so writes to it persist with the player.
	 */
	private static CompoundTag root(ServerPlayer p) {
		CompoundTag data = p.getPersistentData();
		if (!data.contains(ROOT, net.minecraft.nbt.Tag.TAG_COMPOUND))
			data.put(ROOT, new CompoundTag());
		return data.getCompound(ROOT);
	}

	// ----- unlocks --------------------------------------------------------
	public static Set<String> getUnlocked(ServerPlayer p) {
		// A LinkedHashSet keeps the stored order and drops duplicates. Ids no longer present in
		// WerewolfSkillData.NODES are skipped, so stale saves cost no points. Each call builds a
		// new set, which lets callers change it freely.
		Set<String> out = new LinkedHashSet<>();
		ListTag list = root(p).getList("unlocked", Tag.TAG_STRING);
		for (int i = 0; i < list.size(); i++) {
			String id = list.getString(i);
			if (WerewolfSkillData.NODES.containsKey(id))
				out.add(id);
		}
		return out;
	}

	/**
	 * Replaces the whole stored list. Callers pass the full set they want, never a delta.
	 */
	private static void setUnlocked(ServerPlayer p, Collection<String> ids) {
		ListTag list = new ListTag();
		for (String id : ids)
			list.add(StringTag.valueOf(id));
		root(p).put("unlocked", list);
	}

	public static boolean has(ServerPlayer p, String nodeId) {
		return getUnlocked(p).contains(nodeId);
	}

	// ----- counters -------------------------------------------------------
	private static CompoundTag counterTag(ServerPlayer p) {
		CompoundTag tag = root(p);
		if (!tag.contains("counters", Tag.TAG_COMPOUND))
			tag.put("counters", new CompoundTag());
		return tag.getCompound("counters");
	}

	/**
	 * Only known counter keys are read; a key never written reads as 0.
	 */
	public static Map<String, Integer> getCounters(ServerPlayer p) {
		CompoundTag tag = counterTag(p);
		Map<String, Integer> map = new HashMap<>();
		for (String k : WerewolfSkillData.counterKeys())
			map.put(k, tag.getInt(k));
		return map;
	}

	public static void addCounter(ServerPlayer p, String key, int amount) {
		// Unknown keys and non-positive amounts are ignored, so this call can only raise a
		// counter. The result is capped at 1,000,000 to keep the int from overflowing.
		if (!WerewolfSkillData.counterKeys().contains(key) || amount <= 0)
			return;
		CompoundTag tag = counterTag(p);
		tag.putInt(key, Math.min(1_000_000, tag.getInt(key) + amount));
		DIRTY.add(p.getUUID());
	}

	// ----- xp / progression ----------------------------------------------
	public static long getXp(ServerPlayer p) {
		return root(p).getLong("xp");
	}

	public static int level(ServerPlayer p) {
		return WerewolfSkillData.levelForXp(getXp(p));
	}

	public static int totalPoints(ServerPlayer p) {
		return WerewolfSkillData.totalPoints(level(p));
	}

	public static int spentPoints(ServerPlayer p) {
		return WerewolfSkillData.spentPoints(getUnlocked(p));
	}

	public static int availablePoints(ServerPlayer p) {
		// Clamped at 0, so a drop in level never shows a negative balance; onPlayerTick handles
		// that case by resetting the tree.
		return Math.max(0, totalPoints(p) - spentPoints(p));
	}

	/**
	 * Only the Overworld counts. A night is day-time 13000 to 23000 within a 24000-tick day, and
	 * the full moon falls on every eighth day. For example, day-time 13500 is day 0 (0 % 8 == 0)
	 * and counts; 3 * 24000 + 14000 is day 3 and does not; day 8 counts again.
	 */
	static boolean isFullMoonNight(ServerLevel level) {
		if (level.dimension() != Level.OVERWORLD)
			return false;
		long t = level.getDayTime() % 24000L;
		boolean night = t >= 13000L && t <= 23000L;
		return night && (int) (level.getDayTime() / 24000L) % 8 == 0;
	}

	/**
	 * Non-werewolves get nothing. The multiplier is 1 plus the summed xp_gain bonus, times 1.5 at
	 * full moon. For example, base 10 with a 0.2 bonus at full moon gives 10 * 1.2 * 1.5 = 18.
	 * Rounding would make base 0.3 zero, so the amount is floored at 1.
	 */
	public static void addXp(ServerPlayer p, double base, String reason) {
		if (base <= 0 || !WerewolfAbilitySystem.isWerewolfPlayer(p))
			return;
		double mult = 1.0 + WerewolfSkillData.sumBonus(getUnlocked(p), "xp_gain");
		boolean moon = isFullMoonNight(p.serverLevel());
		if (moon)
			mult *= 1.5;
		int amount = (int) Math.max(1, Math.round(base * mult));
		CompoundTag tag = root(p);
		// Xp is capped at the amount needed for MAX_LEVEL. Once there, the call returns early with
		// no message and no sync.
		long cap = WerewolfSkillData.xpForLevel(WerewolfSkillData.MAX_LEVEL);
		long before = tag.getLong("xp");
		if (before >= cap)
			return;
		tag.putLong("xp", Math.min(cap, before + amount));
		DIRTY.add(p.getUUID());
		p.displayClientMessage(
				Component.literal("\u00a76+" + amount + " werewolf XP \u00a78(" + reason + (moon ? ", full moon" : "") + ")"), true);
	}

	/** Once-per-night howl XP. */
	public static void onHowl(ServerPlayer p) {
		long night = p.serverLevel().getDayTime() / 24000L;
		CompoundTag tag = root(p);
		if (tag.contains("howl_night") && tag.getLong("howl_night") == night)
			return;
		tag.putLong("howl_night", night);
		addXp(p, 20, "howling at the moon");
	}

	// ----- gating ---------------------------------------------------------
	public static boolean isGranted(ServerPlayer p, String key) {
		WerewolfSkillData.Node n = WerewolfSkillData.gateNode(key);
		return n == null || has(p, n.id);
	}

	/**
	 * Same test as isGranted, but tells the player which node and branch to unlock. n is non-null
	 * here because isGranted returned false.
	 */
	public static boolean gate(ServerPlayer p, String key) {
		if (isGranted(p, key))
			return true;
		WerewolfSkillData.Node n = WerewolfSkillData.gateNode(key);
		p.sendSystemMessage(Component.literal("\u00a78You have not mastered this. \u00a77Unlock \u00a76" + n.name
				+ " \u00a77(" + n.branch.label + ") in the Werewolf Skill Tree \u00a78(press K). \u2727"));
		return false;
	}

	/**
	 * Each point of cooldown bonus shortens cooldowns, floored at half. Bonus 0.3 gives 0.7; bonus
	 * 0.6 gives 0.5.
	 */
	public static double cooldownMultiplier(ServerPlayer p) {
		return Math.max(0.5, 1.0 - WerewolfSkillData.sumBonus(getUnlocked(p), "cooldown"));
	}

	public static int packSizeBonus(ServerPlayer p) {
		// Summed bonus is truncated toward zero, so 1.9 gives 1 extra pack member.
		return (int) WerewolfSkillData.sumBonus(getUnlocked(p), "pack_size");
	}

	public static double packLifeMultiplier(ServerPlayer p) {
		return 1.0 + WerewolfSkillData.sumBonus(getUnlocked(p), "pack_life");
	}

	// ----- item-quest helpers --------------------------------------------
	private static int countItem(ServerPlayer p, String id) {
		net.minecraft.resources.ResourceLocation rl = net.minecraft.resources.ResourceLocation.tryParse(id);
		net.minecraft.world.item.Item it = rl == null ? null : net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(rl);
		return it == null || it == net.minecraft.world.item.Items.AIR ? 0 : p.getInventory().countItem(it);
	}

	/**
	 * Walks inventory slots in order and shrinks matching stacks until count is taken. If fewer
	 * items exist, it takes what there is and stops without error. Callers check the count first
	 * through blockReason.
	 */
	private static void removeItem(ServerPlayer p, String id, int count) {
		net.minecraft.resources.ResourceLocation rl = net.minecraft.resources.ResourceLocation.tryParse(id);
		net.minecraft.world.item.Item it = rl == null ? null : net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(rl);
		if (it == null || it == net.minecraft.world.item.Items.AIR)
			return;
		int remaining = count;
		for (int i = 0; i < p.getInventory().getContainerSize() && remaining > 0; i++) {
			ItemStack s = p.getInventory().getItem(i);
			if (s.is(it)) {
				int take = Math.min(remaining, s.getCount());
				s.shrink(take);
				remaining -= take;
			}
		}
	}

	// ----- unlock / respec ------------------------------------------------
	static void tryUnlock(ServerPlayer p, String id) {
		// Unknown ids are dropped silently. All checks run here on the server, whatever the client
		// showed.
		WerewolfSkillData.Node n = WerewolfSkillData.get(id);
		if (n == null)
			return;
		if (!WerewolfAbilitySystem.isWerewolfPlayer(p)) {
			send(p, false, "You are not a werewolf.");
			return;
		}
		Set<String> unlocked = getUnlocked(p);
		// blockReason returns null when the node may be unlocked, else a message to show. It gets
		// level, current unlocks, counters, free points and an item counter bound to this player's
		// inventory.
		String reason = WerewolfSkillData.blockReason(n, level(p), unlocked, getCounters(p), availablePoints(p),
				s -> countItem(p, s));
		if (reason != null) {
			send(p, false, reason);
			return;
		}
		// Quest items are taken only after every check has passed, and creative players keep
		// theirs.
		for (WerewolfSkillData.ItemReq ir : n.items)
			if (ir.consume() && !p.isCreative())
				removeItem(p, ir.itemId(), ir.count());
		unlocked.add(n.id);
		setUnlocked(p, unlocked);
		// Passives are applied at once instead of waiting for the next tick pass. availablePoints
		// in the message is read after setUnlocked, so it already reflects this node's cost.
		applyPassives(p, true);
		p.sendSystemMessage(Component.literal(
				"\u00a76\u2726 Werewolf skill unlocked: \u00a7e" + n.name + " \u00a78(-" + n.cost + " pts, " + availablePoints(p) + " left) \u2727"));
		send(p, false, "Unlocked " + n.name + "!");
	}

	/**
	 * Costs vanilla experience levels unless the player is in creative mode; items used by quests
	 * stay consumed.
	 */
	static void respec(ServerPlayer p) {
		if (!WerewolfAbilitySystem.isWerewolfPlayer(p))
			return;
		if (getUnlocked(p).isEmpty()) {
			send(p, false, "Nothing to reset.");
			return;
		}
		if (!p.isCreative()) {
			if (p.experienceLevel < WerewolfSkillData.RESPEC_XP_LEVELS) {
				send(p, false, "Respec costs 8 XP levels.");
				return;
			}
			p.giveExperienceLevels(-WerewolfSkillData.RESPEC_XP_LEVELS);
		}
		setUnlocked(p, List.of());
		// Clearing admin_all turns the spent-versus-total guardrail in onPlayerTick back on.
		root(p).putBoolean("admin_all", false);
		applyPassives(p, true);
		p.sendSystemMessage(Component.literal("\u00a78Your instincts settle. \u00a77All points refunded. (Quest items already consumed are not returned.) \u2727"));
		send(p, false, "Skills reset. Points refunded.");
	}

	// ----- passive effects ------------------------------------------------
	private static void setMod(ServerPlayer p, net.minecraft.world.entity.ai.attributes.Attribute attr, UUID id, double amount,
			AttributeModifier.Operation op) {
		// Attributes the player lacks are skipped. Amount 0 removes the modifier. An unchanged
		// amount is a no-op, so the per-second call from onPlayerTick does not churn modifiers.
		// Otherwise the old modifier is swapped for a new one.
		AttributeInstance inst = p.getAttribute(attr);
		if (inst == null)
			return;
		AttributeModifier cur = inst.getModifier(id);
		if (amount == 0) {
			if (cur != null)
				inst.removeModifier(id);
			// After max health drops, current health is clamped so it never sits above the new
			// maximum.
			if (attr == Attributes.MAX_HEALTH && p.getHealth() > p.getMaxHealth())
				p.setHealth(p.getMaxHealth());
			return;
		}
		if (cur != null && cur.getAmount() == amount)
			return;
		if (cur != null)
			inst.removeModifier(id);
		// Transient modifiers are not saved with the player, which is why onPlayerTick reapplies
		// them every pass.
		inst.addTransientModifier(new AttributeModifier(id, "ww_skill", amount, op));
		if (attr == Attributes.MAX_HEALTH && p.getHealth() > p.getMaxHealth())
			p.setHealth(p.getMaxHealth());
	}

	/**
	 * With werewolf false, the empty set makes every bonus 0, which strips both modifiers.
	 */
	private static void applyPassives(ServerPlayer p, boolean werewolf) {
		Set<String> u = werewolf ? getUnlocked(p) : Set.of();
		// max_health adds flat points; speed is a fraction of base speed (MULTIPLY_BASE).
		setMod(p, Attributes.MAX_HEALTH, MOD_HEALTH, WerewolfSkillData.sumBonus(u, "max_health"), AttributeModifier.Operation.ADDITION);
		setMod(p, Attributes.MOVEMENT_SPEED, MOD_SPEED, WerewolfSkillData.sumBonus(u, "speed"), AttributeModifier.Operation.MULTIPLY_BASE);
	}

	// ----- kill sources / fatigue ----------------------------------------
	private static double fatigue(ServerPlayer p) {
		// Drops kills older than 400 ticks, counts the rest before recording this one, then picks
		// the multiplier: 0 to 7 recent kills give 1.0, 8 to 15 give 0.5, 16 or more give 0.2. The
		// ninth kill inside 400 ticks is the first one halved.
		long now = p.server.getTickCount();
		ArrayDeque<Long> kills = RECENT_KILLS.computeIfAbsent(p.getUUID(), k -> new ArrayDeque<>());
		while (!kills.isEmpty() && now - kills.peekFirst() > 400)
			kills.pollFirst();
		int recent = kills.size();
		kills.addLast(now);
		return recent >= 16 ? 0.2 : recent >= 8 ? 0.5 : 1.0;
	}

	@SubscribeEvent
	public static void onKill(LivingDeathEvent e) {
		LivingEntity dead = e.getEntity();
		if (dead.level().isClientSide())
			return;
		// Credit goes to a player who killed directly, or to the owner of a tamed animal carrying
		// PACK_TAG. Other sources give no xp.
		Entity src = e.getSource().getEntity();
		ServerPlayer killer;
		boolean viaPack = false;
		if (src instanceof ServerPlayer sp) {
			killer = sp;
		} else if (src instanceof TamableAnimal t && t.getOwner() instanceof ServerPlayer owner && t.getTags().contains(PACK_TAG)) {
			killer = owner;
			viaPack = true;
		} else {
			return;
		}
		// Killing yourself earns nothing, and a non-werewolf killer earns nothing.
		if (dead == killer || !WerewolfAbilitySystem.isWerewolfPlayer(killer))
			return;
		boolean wolf = killer.getPersistentData().getBoolean(NBT_WOLF_FORM);
		boolean moon = isFullMoonNight(killer.serverLevel());
		double xp;
		String why;
		// A player kill is worth 30, or 40 and a vampires_slain count if the victim is a vampire.
		if (dead instanceof ServerPlayer victim) {
			xp = 30;
			why = "player";
			if (VampirePassiveSystem.isVampire(victim)) {
				addCounter(killer, "vampires_slain", 1);
				xp = 40;
				why = "vampire";
			}
		} else if (dead instanceof VampireEntityEntity) {
			addCounter(killer, "vampires_slain", 1);
			xp = 25;
			why = "vampire";
		} else if (dead instanceof Animal a) {
			// Tamed animals give nothing, so owned pets cannot be farmed.
			if (a instanceof TamableAnimal ta && ta.isTame()) // owned = anti-farm
				return;
			// Xp is 0.7 of max health, clamped to 3..14. An animal with 10 max health gives 7, a
			// baby of it 3.5. In human form that becomes 1.4, and addXp rounds it to 1. Only
			// wolf-form kills count as prey_hunted.
			xp = Math.max(3, Math.min(14, a.getMaxHealth() * 0.7));
			if (a.isBaby())
				xp *= 0.5;
			if (wolf) {
				addCounter(killer, "prey_hunted", 1);
				why = "prey hunted";
			} else {
				xp *= 0.4;
				why = "hunting (human form)";
			}
		} else if (dead instanceof net.minecraft.world.entity.monster.Enemy
				|| dead.getType().is(net.minecraftforge.common.Tags.EntityTypes.BOSSES)) {
			boolean boss = dead.getType().is(net.minecraftforge.common.Tags.EntityTypes.BOSSES);
			// Bosses give a flat 120. Other hostiles give 2 + 0.35 * max health, clamped to 3..40,
			// so 20 max health gives 9. Wolf form raises that by a quarter, to 11.25.
			xp = boss ? 120 : Math.max(3, Math.min(40, 2 + dead.getMaxHealth() * 0.35));
			if (wolf)
				xp *= 1.25;
			addCounter(killer, "hostile_kills", 1);
			if (moon)
				addCounter(killer, "full_moon_kills", 1);
			why = boss ? "boss" : "hostile";
		} else {
			return;
		}
		// Fatigue applies to every kill source, and pack kills are halved after it. The fatigue
		// call also records this kill, so this runs only for kills that pay.
		xp *= fatigue(killer);
		if (viaPack) {
			xp *= 0.5;
			why = "pack " + why;
		}
		addXp(killer, xp, why);
	}

	// ----- passives: damage / resist -------------------------------------
	@SubscribeEvent
	public static void onDealHurt(LivingHurtEvent e) {
		// Only hits where the player is both the source and the direct entity count. Projectiles
		// and pack animals get no bonus, and self-damage is skipped.
		if (!(e.getSource().getEntity() instanceof ServerPlayer p) || e.getEntity() == p || e.getSource().getDirectEntity() != p)
			return; // server-side only
		double dmg = WerewolfSkillData.sumBonus(getUnlocked(p), "damage");
		if (dmg <= 0 || !WerewolfAbilitySystem.isWerewolfPlayer(p))
			return;
		// A damage bonus of 0.25 turns a 8-point hit into 10.
		e.setAmount((float) (e.getAmount() * (1.0 + dmg)));
	}

	@SubscribeEvent
	public static void onTakeHurt(LivingHurtEvent e) {
		if (!(e.getEntity() instanceof ServerPlayer p))
			return;
		// Resistance only works in wolf form, and never against damage that bypasses
		// invulnerability.
		if (!p.getPersistentData().getBoolean(NBT_WOLF_FORM))
			return; // in wolf form only
		if (e.getSource().is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY))
			return;
		double resist = WerewolfSkillData.sumBonus(getUnlocked(p), "resist");
		if (resist <= 0 || !WerewolfAbilitySystem.isWerewolfPlayer(p))
			return;
		// Reduction is capped at half. resist 0.3 makes 10 damage 7; resist 0.8 still leaves 5.
		e.setAmount((float) (e.getAmount() * (1.0 - Math.min(0.5, resist))));
	}

	// ----- tick: passives, starter level, level-up, regeneration, guardrail ----
	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent e) {
		// Runs once per second (every 20 ticks) at the end of the tick, on the server.
		if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p) || p.tickCount % 20 != 0)
			return;
		// One sync covers all counter and xp changes batched since the last pass.
		if (DIRTY.remove(p.getUUID()))
			send(p, false, "");
		boolean werewolf = WerewolfAbilitySystem.isWerewolfPlayer(p);
		// Runs before the werewolf check so former werewolves lose their modifiers.
		applyPassives(p, werewolf);
		if (!werewolf)
			return;
		// starter level (once)
		CompoundTag starter = root(p);
		// Runs once per player. It lifts xp to the threshold for level 2 but never lowers xp that
		// is already higher.
		if (!starter.getBoolean("starter_granted")) {
			starter.putBoolean("starter_granted", true);
			long need = WerewolfSkillData.xpForLevel(2);
			if (starter.getLong("xp") < need)
				starter.putLong("xp", need);
			p.sendSystemMessage(Component.literal("\u00a76\u2726 The wolf wakes in you \u00a77\u2014 \u00a7e+1 level"
					+ " and \u00a7e4 \u00a77skill points. Press \u00a76K \u00a77\u2192 Skill Tree \u2192 Werewolf to pick your first offensive skill. \u2727"));
			send(p, false, "+1 level, skill points!");
		}
		// level-up ping
		CompoundTag tag = root(p);
		int lvl = level(p);
		// On the first pass last_level is missing, so the current level is the baseline and no
		// ping fires. Two levels gained at once report both: (lvl - last) * POINTS_PER_LEVEL.
		int last = tag.contains("last_level") ? tag.getInt("last_level") : lvl;
		if (lvl > last) {
			int pts = (lvl - last) * WerewolfSkillData.POINTS_PER_LEVEL;
			p.sendSystemMessage(Component.literal("\u00a76\u2726 Werewolf level " + lvl + " \u00a77\u2014 \u00a7e+" + pts + " skill points\u00a77. Press \u00a76K \u00a77\u2192 Skill Tree \u2192 Werewolf. \u2727"));
			send(p, false, "+" + pts + " skill points!");
		}
		// Stored every pass, so a drop in level sets a lower baseline without a message.
		tag.putInt("last_level", lvl);
		// regeneration
		if (p.tickCount % 100 == 0 && p.isAlive() && p.getHealth() < p.getMaxHealth()) {
			double hp = WerewolfSkillData.sumBonus(getUnlocked(p), "regen");
			if (hp > 0)
				p.heal((float) hp);
		}
		// guardrail: spent > total => reset (skip for the admin unlock-all debug mode)
		if (!tag.getBoolean("admin_all") && spentPoints(p) > totalPoints(p)) {
			setUnlocked(p, List.of());
			p.sendSystemMessage(Component.literal("\u00a78Your level fell below your spent points. \u00a77The werewolf tree was reset. \u2727"));
			send(p, false, "Werewolf tree reset (level dropped).");
		}
	}

	// ----- sync + cleanup -------------------------------------------------
	@SubscribeEvent
	public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
		// Sends a full snapshot on login so the client cache starts out correct.
		if (e.getEntity() instanceof ServerPlayer p)
			send(p, false, "");
	}

	@SubscribeEvent
	public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
		// Drops the in-memory state of players who leave, so these maps do not grow without bound.
		DIRTY.remove(e.getEntity().getUUID());
		RECENT_KILLS.remove(e.getEntity().getUUID());
	}

	@SubscribeEvent
	public static void onServerStopped(net.minecraftforge.event.server.ServerStoppedEvent e) {
		DIRTY.clear();
		RECENT_KILLS.clear();
	}

	@SubscribeEvent
	public static void onClone(PlayerEvent.Clone e) {
		// Copies the skill compound onto the new player object when the player is cloned, so
		// progress survives death. copy() gives the new player its own tag instead of one shared
		// with the discarded entity.
		CompoundTag old = e.getOriginal().getPersistentData();
		if (old.contains(ROOT, net.minecraft.nbt.Tag.TAG_COMPOUND))
			e.getEntity().getPersistentData().put(ROOT, old.getCompound(ROOT).copy());
	}

	// ----- command
	@SubscribeEvent
	public static void onRegisterCommands(RegisterCommandsEvent e) {
		e.getDispatcher()
				.register(Commands.literal("wwskills").executes(ctx -> {
					send(ctx.getSource().getPlayerOrException(), true, "");
					return 1;
				}).then(Commands.literal("reset").requires(src -> src.hasPermission(2)).executes(ctx -> {
					ServerPlayer p = ctx.getSource().getPlayerOrException();
					setUnlocked(p, List.of());
					root(p).putBoolean("admin_all", false);
					applyPassives(p, true);
					send(p, false, "Werewolf tree reset (admin).");
					return 1;
				})).then(Commands.literal("unlockall").requires(src -> src.hasPermission(2)).executes(ctx -> {
					ServerPlayer p = ctx.getSource().getPlayerOrException();
					// Sets admin_all so the guardrail does not strip nodes that cost more than the
					// player's points.
					setUnlocked(p, WerewolfSkillData.NODES.keySet());
					root(p).putBoolean("admin_all", true);
					applyPassives(p, true);
					send(p, false, "All werewolf nodes unlocked (admin).");
					return 1;
				})).then(Commands.literal("setxp").requires(src -> src.hasPermission(2))
						.then(Commands.argument("xp", IntegerArgumentType.integer(0, 1_000_000)).executes(ctx -> {
							ServerPlayer p = ctx.getSource().getPlayerOrException();
							// Writes xp directly, bypassing the xp cap and the werewolf check. The
							// next tick pass handles any level change.
							root(p).putLong("xp", IntegerArgumentType.getInteger(ctx, "xp"));
							send(p, false, "Werewolf XP set.");
							return 1;
						})))
				.then(Commands.literal("counter").requires(src -> src.hasPermission(2))
						.then(Commands.argument("key", StringArgumentType.word())
						.then(Commands.argument("value", IntegerArgumentType.integer(0, 1_000_000)).executes(ctx -> {
							ServerPlayer p = ctx.getSource().getPlayerOrException();
							String key = StringArgumentType.getString(ctx, "key");
							// Unknown keys are refused and the valid list is shown. The value is
							// set outright, not added as addCounter does.
							if (!WerewolfSkillData.counterKeys().contains(key)) {
								ctx.getSource().sendFailure(Component.literal("Unknown counter. Valid: " + WerewolfSkillData.counterKeys()));
								return 0;
							}
							counterTag(p).putInt(key, IntegerArgumentType.getInteger(ctx, "value"));
							send(p, false, key + " set.");
							return 1;
						})))));
	}

	// =======================================================================
	// Client cache + networking
	// =======================================================================
	public static class Client {
		/**
		 * Client-side copy of the last SyncPacket. Fields are volatile and whole collections are
		 * replaced rather than changed in place, so a reader on another thread never sees a
		 * half-updated set.
		 */
		public static volatile boolean werewolf = false;
		public static volatile long xp = 0;
		public static volatile Set<String> unlocked = Set.of();
		public static volatile Map<String, Integer> counters = Map.of();
		public static volatile String msg = "";
		/**
		 * Wall-clock time in milliseconds when msg arrived; it is set only by non-empty messages.
		 */
		public static volatile long msgAt = 0;

		/**
		 * Uses the same WerewolfSkillData math as the server, so the client shows the same level
		 * and points from the synced xp and unlocks.
		 */
		public static int level() {
			return WerewolfSkillData.levelForXp(xp);
		}

		public static int total() {
			return WerewolfSkillData.totalPoints(level());
		}

		public static int spent() {
			return WerewolfSkillData.spentPoints(unlocked);
		}

		public static int available() {
			return Math.max(0, total() - spent());
		}
	}

	/**
	 * Called on the client. The server answers with a SyncPacket for the sender.
	 */
	public static void requestSync() {
		CHANNEL.sendToServer(new RequestPacket());
	}

	/**
	 * NET_VERSION is a compile-time constant, so it is already usable in createChannel although it
	 * is declared after CHANNEL.
	 */
	public static final SimpleChannel CHANNEL = createChannel();
	private static final String NET_VERSION = "1";

	private static SimpleChannel createChannel() {
		// Both sides must report version "1" or the connection is refused.
		SimpleChannel ch = NetworkRegistry.newSimpleChannel(
				new ResourceLocation("vampire", "werewolf_skills"),
				() -> NET_VERSION, version -> NET_VERSION.equals(version), version -> NET_VERSION.equals(version));
		// Discriminators 0 to 3 must be registered in the same order on both sides.
		ch.registerMessage(0, RequestPacket.class, RequestPacket::encode, RequestPacket::decode, RequestPacket::handle);
		ch.registerMessage(1, SyncPacket.class, SyncPacket::encode, SyncPacket::decode, SyncPacket::handle);
		ch.registerMessage(2, UnlockPacket.class, UnlockPacket::encode, UnlockPacket::decode, UnlockPacket::handle);
		ch.registerMessage(3, RespecPacket.class, RespecPacket::encode, RespecPacket::decode, RespecPacket::handle);
		return ch;
	}

	/**
	 * Sends a full snapshot to one player. open asks the client to open the skill screen; an empty
	 * msg means a silent sync.
	 */
	public static void send(ServerPlayer p, boolean open, String msg) {
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
				new SyncPacket(WerewolfAbilitySystem.isWerewolfPlayer(p), getXp(p), new ArrayList<>(getUnlocked(p)),
						getCounters(p), open, msg));
	}

	public static class RequestPacket {
		static void encode(RequestPacket p, FriendlyByteBuf buf) {
		}

		static RequestPacket decode(FriendlyByteBuf buf) {
			return new RequestPacket();
		}

		static void handle(RequestPacket p, Supplier<NetworkEvent.Context> ctx) {
			// getSender is only non-null for packets that arrive on the server. enqueueWork moves
			// the reply onto the main server thread.
			NetworkEvent.Context context = ctx.get();
			ServerPlayer s = context.getSender();
			context.enqueueWork(() -> {
				if (s != null)
					WerewolfSkillSystem.send(s, false, "");
			});
			context.setPacketHandled(true);
		}
	}

	public static class SyncPacket {
		final boolean werewolf, open;
		final long xp;
		final List<String> unlocked;
		final Map<String, Integer> counters;
		final String msg;

		public SyncPacket(boolean werewolf, long xp, List<String> unlocked, Map<String, Integer> counters,
				boolean open, String msg) {
			this.werewolf = werewolf;
			this.xp = xp;
			this.unlocked = unlocked;
			this.counters = counters;
			this.open = open;
			this.msg = msg;
		}

		/**
		 * decode must read the fields in exactly this order. Node ids and counter keys are limited
		 * to 64 characters and the message to 200.
		 */
		static void encode(SyncPacket p, FriendlyByteBuf buf) {
			buf.writeBoolean(p.werewolf);
			buf.writeBoolean(p.open);
			buf.writeLong(p.xp);
			buf.writeVarInt(p.unlocked.size());
			for (String s : p.unlocked)
				buf.writeUtf(s, 64);
			buf.writeVarInt(p.counters.size());
			for (Map.Entry<String, Integer> e : p.counters.entrySet()) {
				buf.writeUtf(e.getKey(), 64);
				buf.writeVarInt(e.getValue());
			}
			buf.writeUtf(p.msg, 200);
		}

		static SyncPacket decode(FriendlyByteBuf buf) {
			boolean werewolf = buf.readBoolean();
			boolean open = buf.readBoolean();
			long xp = buf.readLong();
			int n = buf.readVarInt();
			List<String> unlocked = new ArrayList<>();
			for (int i = 0; i < n; i++)
				unlocked.add(buf.readUtf(64));
			int m = buf.readVarInt();
			Map<String, Integer> counters = new HashMap<>();
			for (int i = 0; i < m; i++)
				counters.put(buf.readUtf(64), buf.readVarInt());
			// The message is the last field on the wire but the last constructor argument too, so
			// reading it in the call keeps the order correct.
			return new SyncPacket(werewolf, xp, unlocked, counters, open, buf.readUtf(200));
		}

		static void handle(SyncPacket p, Supplier<NetworkEvent.Context> ctx) {
			// Runs on the main client thread. An empty msg leaves the previous message and its
			// time alone.
			ctx.get().enqueueWork(() -> {
				Client.werewolf = p.werewolf;
				Client.xp = p.xp;
				Client.unlocked = new HashSet<>(p.unlocked);
				Client.counters = new HashMap<>(p.counters);
				if (!p.msg.isEmpty()) {
					Client.msg = p.msg;
					Client.msgAt = System.currentTimeMillis();
				}
				if (p.open)
					DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> RaceScreen.openSkills(1));
			});
			ctx.get().setPacketHandled(true);
		}
	}

	public static class UnlockPacket {
		final String id;

		public UnlockPacket(String id) {
			this.id = id;
		}

		static void encode(UnlockPacket p, FriendlyByteBuf buf) {
			buf.writeUtf(p.id, 64);
		}

		static UnlockPacket decode(FriendlyByteBuf buf) {
			return new UnlockPacket(buf.readUtf(64));
		}

		/**
		 * The client's id is handed straight to tryUnlock, which ignores unknown ids and checks
		 * every requirement again.
		 */
		static void handle(UnlockPacket p, Supplier<NetworkEvent.Context> ctx) {
			NetworkEvent.Context context = ctx.get();
			ServerPlayer s = context.getSender();
			context.enqueueWork(() -> {
				if (s != null)
					WerewolfSkillSystem.tryUnlock(s, p.id);
			});
			context.setPacketHandled(true);
		}
	}

	public static class RespecPacket {
		static void encode(RespecPacket p, FriendlyByteBuf buf) {
		}

		static RespecPacket decode(FriendlyByteBuf buf) {
			return new RespecPacket();
		}

		/**
		 * respec itself checks werewolf status, whether there is anything to reset, and the level
		 * cost.
		 */
		static void handle(RespecPacket p, Supplier<NetworkEvent.Context> ctx) {
			NetworkEvent.Context context = ctx.get();
			ServerPlayer s = context.getSender();
			context.enqueueWork(() -> {
				if (s != null)
					WerewolfSkillSystem.respec(s);
			});
			context.setPacketHandled(true);
		}
	}

}
