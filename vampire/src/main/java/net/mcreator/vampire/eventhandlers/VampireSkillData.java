/*
 * Defines a fixed vampire skill tree and answers questions about it for a caller that supplies a
 * player's state. A static block registers every node, with its cost, level gate, grid slot,
 * prerequisites, quest counters, granted ability keys and stat bonuses, into NODES in insertion
 * order, then indexes which node grants each ability. Callers pass in unlocked node ids, vampire
 * level, counter values, free points and an item-count callback. state evaluates these in a fixed
 * order, and blockReason turns the first failure into tooltip text. totalPoints and spentPoints
 * give the point budget, and sumBonus folds the unlocked nodes' bonuses per stat.
 */
package net.mcreator.vampire.eventhandlers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.ToIntFunction;

/** Static definitions for the skill tree: nodes, requirements, abilities, and level-to-point math. */
public final class VampireSkillData {
	private VampireSkillData() {
	}

	/**
	 * Together with POINTS_PER_LEVEL this caps the total budget at 25 * 5 = 125 points.
	 */
	public static final int MAX_LEVEL = 25;
	public static final int POINTS_PER_LEVEL = 5;
	/** XP levels a respec costs. */
	public static final int RESPEC_XP_LEVELS = 8;

	/**
	 * These keys match the COUNTER_LABELS entries and the literal strings passed to need() in the
	 * registration block, so renaming one means renaming all three.
	 */
	public static final String C_BLOOD = "blood_drunk";
	public static final String C_DRAINED = "victims_drained";
	public static final String C_COMPEL = "compulsions";
	public static final String C_HOSTILE = "hostile_kills";

	/**
	 * Clamps the level into 0..MAX_LEVEL first, so level 30 yields 125 and level -3 yields 0.
	 */
	public static int totalPoints(int level) {
		int lvl = Math.max(0, Math.min(level, MAX_LEVEL));
		return lvl * POINTS_PER_LEVEL;
	}

	/**
	 * Sums the costs of the given ids and skips ids not in NODES; if a list holds an id twice, its
	 * cost is counted twice.
	 */
	public static int spentPoints(Collection<String> unlocked) {
		int s = 0;
		for (String id : unlocked) {
			Node n = NODES.get(id);
			if (n != null)
				s += n.cost;
		}
		return s;
	}

	public enum Branch {
		MIGHT("Might", 0xFFE05555), GRACE("Grace", 0xFF4FA0E0), MIND("Mind", 0xFFB07AE8), BLOOD("Blood", 0xFFC02040);

		public final String label;
		public final int color;

		Branch(String label, int color) {
			this.label = label;
			this.color = color;
		}
	}

	/** Counter keys and their display labels. */
	private static final Map<String, String> COUNTER_LABELS = new LinkedHashMap<>();

	static {
		// The LinkedHashMap keeps this insertion order, so counterKeys iterates the counters in
		// exactly this sequence.
		COUNTER_LABELS.put("blood_drunk", "Blood drunk");
		COUNTER_LABELS.put("victims_drained", "Victims drained");
		COUNTER_LABELS.put("compulsions", "Compulsions");
		COUNTER_LABELS.put("hostile_kills", "Hostile mobs slain");
	}

	public static Set<String> counterKeys() {
		return COUNTER_LABELS.keySet();
	}

	/**
	 * An unknown key falls back to the raw key itself rather than null.
	 */
	public static String counterLabel(String key) {
		return COUNTER_LABELS.getOrDefault(key, key);
	}

	/** A stat needed to unlock a node, and how much of it. */
	public record CounterReq(String counter, int amount) {
	}

	/** An item the player must hold/consume to unlock a node. */
	public record ItemReq(String itemId, int count, boolean consume, String label) {
	}

	/**
	 * A node's scalar fields are final, but its requirement, grant and bonus collections are
	 * mutable and are filled by the chainable methods below, which each return this. A node can be
	 * unlocked only once every id in prereqs is unlocked, its minLevel is reached, every counter
	 * and item requirement is met, and enough points are free.
	 */
	public static final class Node {
		public final String id;
		public final Branch branch;
		public final String name;
		public final String desc;
		public final int cost;

		/** Grid position of the node within its branch. */
		public final int col, row;
		public final int minLevel;

		public final List<String> prereqs = new ArrayList<>();
		public final List<CounterReq> counters = new ArrayList<>();
		public final List<ItemReq> items = new ArrayList<>();

		/** Ability keys this node unlocks. */
		public final List<String> grants = new ArrayList<>();
		/** Flat bonuses applied while unlocked (see sumBonus). */
		public final Map<String, Double> bonuses = new LinkedHashMap<>();

		Node(String id, Branch branch, String name, String desc, int cost, int minLevel, int col, int row) {
			this.id = id;
			this.branch = branch;
			this.name = name;
			this.desc = desc;
			this.cost = cost;
			this.minLevel = minLevel;
			this.col = col;
			this.row = row;
		}

		/**
		 * Appends the ids without checking them for duplicates or for existence in NODES.
		 */
		public Node pre(String... ids) {
			prereqs.addAll(Arrays.asList(ids));
			return this;
		}

		public Node need(String counter, int amount) {
			counters.add(new CounterReq(counter, amount));
			return this;
		}

		public Node item(String id, int n, boolean consume, String label) {
			items.add(new ItemReq(id, n, consume, label));
			return this;
		}

		public Node grants(String... keys) {
			grants.addAll(Arrays.asList(keys));
			return this;
		}

		/**
		 * merge adds to any bonus already set for the stat, so bonus("damage",
		 * 0.08).bonus("damage", 0.02) stores 0.10.
		 */
		public Node bonus(String stat, double v) {
			bonuses.merge(stat, v, Double::sum);
			return this;
		}

		/**
		 * True when the node has at least one counter or item requirement, which are what state
		 * reports as QUEST.
		 */
		public boolean hasQuest() {
			return !counters.isEmpty() || !items.isEmpty();
		}
	}

	/** Small chainable builder so the registration block below reads like a table. */
	private static Node node(String id, Branch b, String name, String desc, int cost, int minLevel, int col, int row) {
		return new Node(id, b, name, desc, cost, minLevel, col, row);
	}

	/**
	 * Declared before the registration static block because static initializers run in textual
	 * order; declared after it, NODES and GRANT_INDEX would still be null when add runs.
	 */
	public static final Map<String, Node> NODES = new LinkedHashMap<>();

	/**
	 * Reusing an id replaces the earlier node, and the LinkedHashMap keeps the original position.
	 */
	private static void add(Node n) {
		NODES.put(n.id, n);
	}

	public static Node get(String id) {
		return NODES.get(id);
	}

	/** First node that grants an ability key. */
	private static final Map<String, Node> GRANT_INDEX = new HashMap<>();

	static {
		// Might
		add(node("m_gouge", Branch.MIGHT, "Eye Gouge", "Unlocks Eye Gouge: blind them with your fingers.", 2, 1, 0, 0)
				.grants("vamp_eye_gouge"));
		// Arguments after the description are cost, minLevel, col and row, so Neck Snap costs 3
		// points, needs level 2 and sits at column 1, row 0.
		add(node("m_neck", Branch.MIGHT, "Neck Snap", "Unlocks Neck Snap: kills small prey, knocks players out.", 3, 2,
				1, 0).grants("vamp_neck_snap"));
		add(node("m_throw", Branch.MIGHT, "Throw", "Unlocks Throw: seize something and hurl it away.", 3, 3, 2, 0)
				.grants("vamp_throw"));
		add(node("m_dmg1", Branch.MIGHT, "Iron Fists I", "+8% damage dealt.", 2, 2, 0, 1).pre("m_gouge")
				.bonus("damage", 0.08));
		add(node("m_hide1", Branch.MIGHT, "Dead Flesh I", "-5% damage taken.", 3, 3, 1, 1).pre("m_neck")
				.bonus("resist", 0.05));
		add(node("m_dmg2", Branch.MIGHT, "Iron Fists II", "+8% damage dealt.", 4, 5, 0, 2).pre("m_dmg1")
				.bonus("damage", 0.08));
		// This node is gated three ways: m_hide1 must be unlocked, the player must be level 6, and
		// the hostile_kills counter must reach 100.
		add(node("m_hide2", Branch.MIGHT, "Dead Flesh II", "-5% more damage taken.", 5, 6, 1, 2).pre("m_hide1")
				.need("hostile_kills", 100).bonus("resist", 0.05));
		add(node("m_dmg3", Branch.MIGHT, "Iron Fists III", "+10% damage dealt.", 6, 8, 0, 3).pre("m_dmg2")
				.need("victims_drained", 25).bonus("damage", 0.1));

		// Grace
		add(node("g_speed", Branch.GRACE, "Vampire Speed",
				"Unlocks Vampire Speed: move faster than the eye can follow.", 3, 1, 0, 0).grants("vamp_super_speed"));
		add(node("g_swift1", Branch.GRACE, "Fleet Footed I", "+6% movement speed.", 2, 2, 1, 0).bonus("speed", 0.06));
		add(node("g_cool1", Branch.GRACE, "Quick Recovery I", "Abilities recharge 10% faster.", 3, 3, 2, 0)
				.bonus("cooldown", 0.1));
		add(node("g_swift2", Branch.GRACE, "Fleet Footed II", "+6% movement speed.", 4, 5, 1, 1).pre("g_swift1")
				.bonus("speed", 0.06));
		add(node("g_cool2", Branch.GRACE, "Quick Recovery II", "Abilities recharge 10% faster.", 5, 6, 2, 1)
				.pre("g_cool1").bonus("cooldown", 0.1));
		add(node("g_swift3", Branch.GRACE, "Fleet Footed III", "+8% movement speed.", 6, 8, 1, 2).pre("g_swift2")
				.need("hostile_kills", 150).bonus("speed", 0.08));
		add(node("g_cool3", Branch.GRACE, "Quick Recovery III", "Abilities recharge 10% faster.", 7, 9, 2, 2)
				.pre("g_cool2").need("blood_drunk", 1500).bonus("cooldown", 0.1));

		// Mind
		add(node("n_compel", Branch.MIND, "Compulsion",
				"Unlocks Compulsion: bend their will, then give orders in chat.", 4, 2, 0, 0).grants("vamp_compulsion"));
		add(node("n_senses1", Branch.MIND, "Keen Senses I", "Heightened Senses and Scent Track reach 50% further.", 3,
				3, 1, 0).bonus("senses_range", 0.5));
		add(node("n_xp1", Branch.MIND, "Learned Predator I", "+15% vampire XP.", 3, 1, 2, 0).bonus("xp_gain", 0.15));
		add(node("n_gaze1", Branch.MIND, "Lingering Gaze I", "Compulsion waits 50% longer for your order.", 3, 4, 0, 1)
				.pre("n_compel").bonus("compel_time", 0.5));
		add(node("n_senses2", Branch.MIND, "Keen Senses II", "Senses reach 50% further again.", 4, 6, 1, 1)
				.pre("n_senses1").bonus("senses_range", 0.5));
		add(node("n_xp2", Branch.MIND, "Learned Predator II", "+15% more vampire XP.", 5, 5, 2, 1).pre("n_xp1")
				.need("blood_drunk", 500).bonus("xp_gain", 0.15));
		add(node("n_gaze2", Branch.MIND, "Lingering Gaze II", "Compulsion waits 50% longer again.", 5, 7, 0, 2)
				.pre("n_gaze1").need("compulsions", 15).bonus("compel_time", 0.5));

		// Blood
		add(node("b_heal", Branch.BLOOD, "Vampire Healing",
				"Unlocks Vampire Healing: wounds knit shut, toxins burn out.", 3, 1, 0, 0).grants("vamp_healing"));
		add(node("b_give", Branch.BLOOD, "Healing Blood", "Unlocks Healing Blood: give your blood to heal someone.", 3,
				3, 1, 0).grants("vamp_healing_blood"));
		add(node("b_lust", Branch.BLOOD, "Bloodlust", "Unlocks Bloodlust: power, then a crash.", 5, 5, 2, 0)
				.need("victims_drained", 10).grants("vamp_bloodlust"));
		add(node("b_hp1", Branch.BLOOD, "Rich Blood I", "+4 maximum health.", 3, 2, 0, 1).pre("b_heal")
				.bonus("max_health", 4.0));
		add(node("b_regen1", Branch.BLOOD, "Quick Healing I", "Heal 1 HP every 5 seconds.", 3, 3, 1, 1).pre("b_give")
				.bonus("regen", 1.0));
		add(node("b_vessel", Branch.BLOOD, "Deep Veins", "+40 maximum blood.", 4, 6, 2, 1).pre("b_lust")
				.bonus("max_blood", 40.0));
		add(node("b_hp2", Branch.BLOOD, "Rich Blood II", "+4 maximum health.", 5, 5, 0, 2).pre("b_hp1")
				.bonus("max_health", 4.0));
		add(node("b_regen2", Branch.BLOOD, "Quick Healing II", "Heal 1 more HP every 5 seconds.", 5, 6, 1, 2)
				.pre("b_regen1").bonus("regen", 1.0));
		add(node("b_human", Branch.BLOOD, "Switch Off Humanity",
				"Unlocks Switch Off Humanity: feel nothing, until it all comes back.", 7, 8, 2, 2).pre("b_vessel")
				.need("victims_drained", 40).grants("vamp_humanity_off"));
		add(node("b_hp3", Branch.BLOOD, "Rich Blood III", "+4 maximum health.", 7, 8, 0, 3).pre("b_hp2")
				.need("blood_drunk", 3000).bonus("max_health", 4.0));
		add(node("b_regen3", Branch.BLOOD, "Quick Healing III", "Heal 2 more HP every 5 seconds.", 6, 9, 1, 3)
				.pre("b_regen2").need("victims_drained", 25).bonus("regen", 2.0));
		add(node("b_frugal", Branch.BLOOD, "Frugal Hunger", "Your blood drains 25% slower.", 6, 9, 2, 3).pre("b_human")
				.bonus("blood_drain", 0.25));

		// Runs after all registrations so the index covers every node; putIfAbsent keeps the first
		// node in registration order if two nodes grant the same key.
		for (Node n : NODES.values())
			for (String g : n.grants)
				GRANT_INDEX.putIfAbsent(g, n);
	}

	/**
	 * Returns null for an ability key that no node grants.
	 */
	public static Node gateNode(String key) {
		return GRANT_INDEX.get(key);
	}

	/**
	 * Builds a new list on each call by scanning all nodes, keeping registration order within the
	 * branch.
	 */
	public static List<Node> branchNodes(Branch b) {
		List<Node> out = new ArrayList<>();
		for (Node n : NODES.values())
			if (n.branch == b)
				out.add(n);
		return out;
	}

	// ──────────────────────────────────── Bonuses ────────────────────────────────────

	/**
	 * @return the summed magnitude of a bonus type across the given unlocked node
	 *         ids
	 */
	public static double sumBonus(Collection<String> unlocked, String stat) {
		// Unknown ids and nodes without the stat add nothing, so unlocking m_dmg1, m_dmg2 and
		// m_dmg3 gives "damage" 0.08 + 0.08 + 0.1 = 0.26, subject to double rounding.
		double s = 0;
		for (String id : unlocked) {
			Node n = NODES.get(id);
			if (n != null)
				s += n.bonuses.getOrDefault(stat, 0.0);
		}
		return s;
	}

	// ──────────────────────────────────── Requirements ────────────────────────────────────

	public enum State {
		/**
		 * state tests these in the order UNLOCKED, PREREQ, LEVEL, QUEST, POINTS, and reports only
		 * the first that applies.
		 */
		UNLOCKED, AVAILABLE, POINTS, QUEST, LEVEL, PREREQ
	}

	/**
	 * A counter missing from the map counts as 0, and items are counted through the callback; the
	 * consume flag plays no part in this check.
	 */
	public static boolean questsMet(Node n, Map<String, Integer> counters, ToIntFunction<String> itemCount) {
		for (CounterReq c : n.counters)
			if (counters.getOrDefault(c.counter(), 0) < c.amount())
				return false;
		for (ItemReq i : n.items)
			if (itemCount.applyAsInt(i.itemId()) < i.count())
				return false;
		return true;
	}

	public static State state(Node n, int level, Set<String> unlocked, Map<String, Integer> counters, int availPoints,
			ToIntFunction<String> itemCount) {
		// The order matters: with b_vessel unlocked, level 8, 30 victims drained and 20 free
		// points, b_human reports QUEST rather than AVAILABLE, because the quest check runs before
		// the point check.
		if (unlocked.contains(n.id))
			return State.UNLOCKED;
		for (String p : n.prereqs)
			if (!unlocked.contains(p))
				return State.PREREQ;
		if (level < n.minLevel)
			return State.LEVEL;
		if (!questsMet(n, counters, itemCount))
			return State.QUEST;
		if (availPoints < n.cost)
			return State.POINTS;
		return State.AVAILABLE;
	}

	/**
	 * First unmet requirement, phrased for a tooltip (null when unlockable).
	 */
	public static String blockReason(Node n, int level, Set<String> unlocked, Map<String, Integer> counters,
			int availPoints, ToIntFunction<String> itemCount) {
		// Re-runs state on the same inputs, so the text describes the same first failure;
		// AVAILABLE falls through to default and yields null.
		switch (state(n, level, unlocked, counters, availPoints, itemCount)) {
			case UNLOCKED:
				return "Already unlocked.";
			// Lists only the prerequisites still missing, using the node name when the id is
			// registered and the raw id otherwise.
			case PREREQ: {
				StringBuilder sb = new StringBuilder("Requires: ");
				boolean first = true;
				for (String p : n.prereqs) {
					if (!unlocked.contains(p)) {
						if (!first)
							sb.append(", ");
						Node pn = NODES.get(p);
						sb.append(pn != null ? pn.name : p);
						first = false;
					}
				}
				return sb.toString();
			}
			case LEVEL:
				return "Requires vampire level " + n.minLevel + " (you are " + level + ").";
			// Reports the first unmet counter before any item; the closing fallback is reached
			// only if this second pass finds everything met, for example when the callback's
			// counts change between calls.
			case QUEST: {
				for (CounterReq c : n.counters) {
					int have = counters.getOrDefault(c.counter(), 0);
					if (have < c.amount())
						return counterLabel(c.counter()) + ": " + have + "/" + c.amount();
				}
				for (ItemReq i : n.items) {
					int have = itemCount.applyAsInt(i.itemId());
					if (have < i.count())
						return "Missing " + i.count() + "x " + i.label() + " (have " + have + ").";
				}
				return "Quest incomplete.";
			}
			// For example, a cost-7 node with 4 free points gives "Needs 7 skill points (you have
			// 4)."
			case POINTS:
				return "Needs " + n.cost + " skill points (you have " + availPoints + ").";
			default:
				return null;
		}
	}

}
