/*
 * Defines the werewolf skill tree as static data plus pure functions over player state that
 * callers pass in. Static initializers fill NODES in declaration order and then build GRANT_INDEX
 * from it, so every lookup helper sees a fully built tree once the class loads. Callers supply
 * their own level, unlocked ids, counter map, available points and item-count callback; nothing
 * here stores per-player state. levelForXp, totalPoints and spentPoints give the figures a caller
 * needs to work out available points. state and blockReason then rank the gates a node must clear
 * in a fixed order.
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

/**
 * Pure-data model of the Werewolf skill tree: the categorized branches, the
 * level/XP curve that drives skill points, the progress counters used
 * for quest gates, the quest gates themselves, the skill-point costs, and the
 * lock/point rules that decide whether a node can be unlocked.
 */
public final class WerewolfSkillData {

    /**
     * Private so the class serves only as a holder of static tables and helpers.
     */
    private WerewolfSkillData() {
    }

    // ---- Level / point curve ----
    public static final int MAX_LEVEL = 25;
    /** Skill points earned per level gained, past the starting level. */
    public static final int POINTS_PER_LEVEL = 4;
    /** XP levels charged for a full respec. */
    public static final int RESPEC_XP_LEVELS = 8;

    /**
     * Cumulative XP needed to reach a werewolf level (convex in level).
     */
    public static int xpForLevel(int level) {
        // Levels 1 and below need no XP, so a fresh werewolf starts at level 1 with zero XP.
        if (level <= 1) return 0;
        // Rounds 50 times (level-1) raised to 1.7; for example level 2 needs 50 XP and level 3
        // needs 50 * 2^1.7 ≈ 162.45, rounded to 162.
        return (int) Math.round(50.0 * Math.pow(level - 1, 1.7));
    }

    /**
     * Returns the highest level in 1..MAX_LEVEL whose cumulative threshold xp has reached, so xp
     * 100 yields level 2 and negative xp yields 1.
     */
    public static int levelForXp(long xp) {
        int l = 1;
        // Stops at the first unreached threshold, which works only because xpForLevel rises with
        // level; any xp past the level-25 threshold stays capped at MAX_LEVEL.
        for (int i = 2; i <= MAX_LEVEL; i++) {
            if (xp >= xpForLevel(i)) l = i;
            else break;
        }
        return l;
    }

    /** Total skill points earned at a given level (level 1 has none). */
    public static int totalPoints(int level) {
        // Clamped to 1..MAX_LEVEL, so level 10 gives (10-1)*4 = 36 points, level 0 gives 0, and
        // any level above 25 gives the level-25 total of 96.
        int lvl = Math.max(1, Math.min(level, MAX_LEVEL));
        return (lvl - 1) * POINTS_PER_LEVEL;
    }

    /**
     * Sums node costs for the given ids; ids with no node add nothing, and a collection that holds
     * the same id twice counts its cost twice.
     */
    public static int spentPoints(Collection<String> unlocked) {
        int s = 0;
        for (String id : unlocked) {
            Node n = NODES.get(id);
            if (n != null) s += n.cost;
        }
        return s;
    }

    // ---- Branches ----
    public enum Branch {
        /**
         * Each branch pairs a display label with a packed int colour; the declaration order here
         * is the enum's ordinal order.
         */
        CLAWS("Claws", 0xFFFF8A3C),
        BEAST("Beast", 0xFFE05555),
        PACK("Pack", 0xFFD9B35A),
        INSTINCT("Instinct", 0xFF4FD0D0);

        public final String label;
        public final int color;

        Branch(String label, int color) {
            this.label = label;
            this.color = color;
        }
    }

    // ---- Quest gate types ----
    public static final String C_PREY = "prey_hunted";
    public static final String C_HOSTILE = "hostile_kills";
    public static final String C_MOON = "full_moon_kills";
    public static final String C_VAMPS = "vampires_slain";

    /**
     * Insertion-ordered so counterKeys lists the counters in the order they are put below.
     */
    private static final Map<String, String> COUNTER_LABELS = new LinkedHashMap<>();

    static {
        COUNTER_LABELS.put(C_PREY, "Prey hunted");
        COUNTER_LABELS.put(C_HOSTILE, "Hostile mobs slain");
        COUNTER_LABELS.put(C_MOON, "Full-moon kills");
        COUNTER_LABELS.put(C_VAMPS, "Vampires slain");
    }

    /**
     * Returns the map's live key view, not a copy.
     */
    public static Set<String> counterKeys() {
        return COUNTER_LABELS.keySet();
    }

    public static String counterLabel(String key) {
        // Unknown keys fall back to the key itself, so a non-null key never yields a null label.
        return COUNTER_LABELS.getOrDefault(key, key);
    }

    // ---- Quest requirement types ----
    public record CounterReq(String counter, int amount) {
    }

    /** An item requirement; {@code consume} marks the item as taken on unlock. */
    public record ItemReq(String itemId, int count, boolean consume, String label) {
    }

    // ---- Tree node ----
    /** A tree node: a gated ability/power, a granted perk, or both. */
    public static final class Node {
        /**
         * id is the key used in NODES, in prerequisite lists and in the unlocked sets passed to
         * the rule methods.
         */
        public final String id;
        public final String name;
        public final String desc;
        public final Branch branch;
        /**
         * cost is charged in skill points, and minLevel is compared against the werewolf level in
         * state.
         */
        public final int cost, minLevel, col, row;
        public final List<String> prereqs = new ArrayList<>();
        public final List<CounterReq> counters = new ArrayList<>();
        public final List<ItemReq> items = new ArrayList<>();
        /** Grant keys this node unlocks; indexed for gate checks. */
        public final List<String> grants = new ArrayList<>();
        /** Perk bonuses keyed by stat name. Summed. */
        public final Map<String, Double> bonuses = new LinkedHashMap<>();

        /**
         * Package-private; nodes are built through node(...) and then configured with the chaining
         * methods below.
         */
        Node(String id, Branch b, String name, String desc, int cost, int minLevel, int col, int row) {
            this.id = id;
            this.branch = b;
            this.name = name;
            this.desc = desc;
            this.cost = cost;
            this.minLevel = minLevel;
            this.col = col;
            this.row = row;
        }

        /**
         * Each builder method appends to its list and returns this, so a node's gates, grants and
         * bonuses chain in a single expression.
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

        public Node bonus(String stat, double v) {
            // Merging with Double::sum means naming the same stat twice on one node adds the
            // values rather than replacing the first.
            bonuses.merge(stat, v, Double::sum);
            return this;
        }

        /**
         * True when the node has any counter or item gate; prerequisites and level alone do not
         * count as a quest.
         */
        public boolean hasQuest() {
            return !counters.isEmpty() || !items.isEmpty();
        }
    }

    private static Node node(String id, Branch b, String name, String desc, int cost, int minLevel,
            int col, int row) {
        return new Node(id, b, name, desc, cost, minLevel, col, row);
    }

    /**
     * Linked so iteration follows the order nodes are added, which branchNodes and GRANT_INDEX
     * rely on.
     */
    public static final Map<String, Node> NODES = new LinkedHashMap<>();

    private static void add(Node n) {
        // A repeated id replaces the earlier node under that key.
        NODES.put(n.id, n);
    }

    static {
        // ==================== CLAWS (combat) ====================
        add(node("c_rake", Branch.CLAWS, "Rending Claws",
                "Unlocks the three-slash Rending Claws combo.", 3, 2, 0, 0)
                .grants("ww_rending_claws"));
        add(node("c_climb", Branch.CLAWS, "Acrobatics",
                "Unlocks wall climbing.", 3, 3, 1, 0).grants("ww_acrobatics"));
        add(node("c_endure", Branch.CLAWS, "Endure",
                "Unlocks Endure: shake off every debuff.", 4, 4, 2, 0)
                .grants("ww_endure"));
        // Primal Rage costs 6 points and needs level 8, the Rending Claws node and 150 hostile
        // kills before it can become AVAILABLE.
        add(node("c_rage", Branch.CLAWS, "Primal Rage",
                "Unlocks Primal Rage: the more hurt, the more dangerous.", 6, 8, 0, 1)
                .pre("c_rake").need(C_HOSTILE, 150)
                .grants("ww_primal_rage"));
        add(node("c_dmg1", Branch.CLAWS, "Sharpened Claws I",
                "+10% damage dealt.", 3, 3, 1, 1).pre("c_climb").bonus("damage", 0.10));
        add(node("c_dmg2", Branch.CLAWS, "Sharpened Claws II",
                "+10% damage dealt.", 5, 9, 1, 2).pre("c_dmg1").bonus("damage", 0.10));
        // Tier III adds 0.15 to the damage stat, so with all three Sharpened Claws tiers unlocked
        // they contribute 0.10 + 0.10 + 0.15 = 0.35 to sumBonus for "damage".
        add(node("c_dmg3", Branch.CLAWS, "Sharpened Claws III",
                "+15% damage dealt.", 8, 15, 1, 3).pre("c_dmg2")
                .need(C_HOSTILE, 500).bonus("damage", 0.15));

        // ==================== BEAST (powers) ====================
        add(node("b_maul", Branch.BEAST, "Maul",
                "Unlocks Maul: pin and shred prey. A kill feeds you.", 4, 2, 0, 0)
                .grants("ww_maul"));
        add(node("b_frenzy", Branch.BEAST, "Feral Frenzy",
                "Unlocks Feral Frenzy: every hit heals you.", 5, 5, 1, 0)
                .grants("ww_feral_frenzy"));
        add(node("b_swift1", Branch.BEAST, "Swift Paws I",
                "+8% movement speed.", 3, 3, 2, 0).bonus("speed", 0.08));
        add(node("b_hide1", Branch.BEAST, "Thick Hide I",
                "-6% damage taken in wolf form.", 4, 6, 0, 1).pre("b_maul").bonus("resist", 0.06));
        // Uses every kind of gate: the Feral Frenzy prerequisite, level 12, 25 full-moon kills,
        // and one Moon Stone in the item count, marked consume.
        add(node("b_moon", Branch.BEAST, "Full Moon Fury",
                "Unlocks Full Moon Fury (full-moon nights only).", 10, 12, 1, 1)
                .pre("b_frenzy").need(C_MOON, 25).item("vampire:moon_stone", 1, true, "Moon Stone")
                .grants("ww_full_moon_fury"));
        add(node("b_swift2", Branch.BEAST, "Swift Paws II",
                "+8% movement speed.", 5, 10, 2, 1).pre("b_swift1").bonus("speed", 0.08));
        add(node("b_hide2", Branch.BEAST, "Thick Hide II",
                "-6% more damage taken in wolf form.", 6, 13, 0, 2).pre("b_hide1")
                .need(C_HOSTILE, 300).bonus("resist", 0.06));
        add(node("b_apex", Branch.BEAST, "Apex Predator",
                "+10% damage dealt.", 8, 17, 1, 2).pre("b_moon")
                .need(C_PREY, 250).bonus("damage", 0.10));

        // ==================== PACK (loyal pack) ====================
        add(node("p_call", Branch.PACK, "Pack Call",
                "Unlocks Pack Call: summon a pack of wolves.", 4, 3, 0, 0)
                .grants("ww_pack_call"));
        add(node("p_size1", Branch.PACK, "Larger Pack",
                "Pack Call summons +1 wolf.", 5, 8, 0, 1).pre("p_call").bonus("pack_size", 1.0));
        add(node("p_life1", Branch.PACK, "Enduring Pack I",
                "Pack Call lasts 50% longer.", 4, 6, 1, 1).pre("p_call").bonus("pack_life", 0.5));
        add(node("p_size2", Branch.PACK, "Alpha's Pack",
                "Pack Call summons +1 more wolf.", 8, 16, 0, 2).pre("p_size1")
                .need(C_PREY, 200).bonus("pack_size", 1.0));
        add(node("p_life2", Branch.PACK, "Enduring Pack II",
                "Pack Call lasts 50% longer again.", 6, 12, 1, 2).pre("p_life1").bonus("pack_life", 0.5));

        // ==================== INSTINCT (general) ====================
        add(node("i_xp", Branch.INSTINCT, "Hunter's Instinct",
                "+15% werewolf XP.", 3, 2, 0, 0).bonus("xp_gain", 0.15));
        add(node("i_hp1", Branch.INSTINCT, "Thick Blood I",
                "+4 maximum health.", 3, 3, 1, 0).bonus("max_health", 4.0));
        add(node("i_cool1", Branch.INSTINCT, "Quick Recovery I",
                "Abilities recharge 10% faster.", 4, 4, 2, 0).bonus("cooldown", 0.10));
        add(node("i_regen1", Branch.INSTINCT, "Quick Healing I",
                "Heal 1 HP every 5 seconds.", 3, 5, 0, 1).pre("i_xp").bonus("regen", 1.0));
        add(node("i_hp2", Branch.INSTINCT, "Thick Blood II",
                "+4 maximum health.", 5, 9, 1, 1).pre("i_hp1").bonus("max_health", 4.0));
        add(node("i_cool2", Branch.INSTINCT, "Quick Recovery II",
                "Abilities recharge 10% faster.", 6, 10, 2, 1).pre("i_cool1").bonus("cooldown", 0.10));
        add(node("i_regen2", Branch.INSTINCT, "Quick Healing II",
                "Heal 1 more HP every 5 seconds.", 4, 7, 0, 2).pre("i_regen1").bonus("regen", 1.0));
        add(node("i_hp3", Branch.INSTINCT, "Thick Blood III",
                "+4 maximum health.", 7, 16, 1, 2).pre("i_hp2").need(C_HOSTILE, 400).bonus("max_health", 4.0));
        add(node("i_cool3", Branch.INSTINCT, "Quick Recovery III",
                "Abilities recharge 10% faster.", 8, 17, 2, 2).pre("i_cool2")
                .need(C_PREY, 150).bonus("cooldown", 0.10));
        add(node("i_regen3", Branch.INSTINCT, "Quick Healing III",
                "Heal 2 more HP every 5 seconds.", 6, 14, 0, 3).pre("i_regen2")
                .need(C_PREY, 100).bonus("regen", 2.0));
    }

    /** Grant key → first node that grants it, for the gate-check helpers. */
    private static final Map<String, Node> GRANT_INDEX = new HashMap<>();

    static {
        // Runs after the node block because static initializers execute in source order;
        // putIfAbsent keeps the earliest declared node when several nodes grant the same key.
        for (Node n : NODES.values())
            for (String g : n.grants)
                GRANT_INDEX.putIfAbsent(g, n);
    }

    /**
     * Returns null for an unknown id.
     */
    public static Node get(String id) {
        return NODES.get(id);
    }

    /**
     * Maps a grant key such as ww_maul to the node that unlocks it, or returns null when no node
     * grants it.
     */
    public static Node gateNode(String key) {
        return GRANT_INDEX.get(key);
    }

    public static List<Node> branchNodes(Branch b) {
        // Builds a fresh list on each call by scanning every node, keeping NODES order.
        List<Node> out = new ArrayList<>();
        for (Node n : NODES.values())
            if (n.branch == b) out.add(n);
        return out;
    }

    /** Sum of a named perk bonus across all unlocked nodes. */
    public static double sumBonus(Collection<String> unlocked, String stat) {
        // Ids with no node, and nodes without the stat, contribute 0, so an empty collection
        // returns 0.0.
        double s = 0;
        for (String id : unlocked) {
            Node n = NODES.get(id);
            if (n != null) s += n.bonuses.getOrDefault(stat, 0.0);
        }
        return s;
    }

    // ================= Lock / point rules =================

    public enum State {
        /**
         * Apart from UNLOCKED and AVAILABLE, each value names the first gate that blocks a node,
         * in the order state checks them.
         */
        UNLOCKED, AVAILABLE, POINTS, QUEST, LEVEL, PREREQ
    }

    /**
     * Missing counters count as zero; items are counted through the caller's callback, and the
     * consume flag plays no part in this check.
     */
    public static boolean questsMet(Node n, Map<String, Integer> counters, ToIntFunction<String> itemCount) {
        // Fails on the first counter that is below its amount.
        for (CounterReq c : n.counters)
            if (counters.getOrDefault(c.counter(), 0) < c.amount()) return false;
        for (ItemReq i : n.items)
            if (itemCount.applyAsInt(i.itemId()) < i.count()) return false;
        return true;
    }

    public static State state(Node n, int level, Set<String> unlocked,
            Map<String, Integer> counters, int availPoints, ToIntFunction<String> itemCount) {
        // Checks run in priority order, so a node missing a prerequisite reports PREREQ even if
        // its level and points are also short.
        if (unlocked.contains(n.id)) return State.UNLOCKED;
        for (String p : n.prereqs) if (!unlocked.contains(p)) return State.PREREQ;
        if (level < n.minLevel) return State.LEVEL;
        if (!questsMet(n, counters, itemCount)) return State.QUEST;
        // Points are checked last, so POINTS means every other gate already passes; for example
        // b_moon at level 12 with Feral Frenzy unlocked but only 20 full-moon kills reports QUEST
        // whatever the points.
        if (availPoints < n.cost) return State.POINTS;
        return State.AVAILABLE;
    }

    /** Human-readable blocking reason; null when the node is available. */
    public static String blockReason(Node n, int level, Set<String> unlocked,
            Map<String, Integer> counters, int availPoints, ToIntFunction<String> itemCount) {
        // Recomputes the state from the same inputs, so the message matches what state returns for
        // them.
        switch (state(n, level, unlocked, counters, availPoints, itemCount)) {
            case UNLOCKED:
                return "Already unlocked.";
            case PREREQ: {
                StringBuilder sb = new StringBuilder("Requires: ");
                boolean first = true;
                // Lists only the prerequisites still missing, by display name, falling back to the
                // raw id when no node has that id.
                for (String p : n.prereqs) {
                    if (!unlocked.contains(p)) {
                        if (!first) sb.append(", ");
                        Node pn = NODES.get(p);
                        sb.append(pn != null ? pn.name : p);
                        first = false;
                    }
                }
                return sb.toString();
            }
            case LEVEL:
                return "Requires werewolf level " + n.minLevel + " (you are " + level + ").";
            case QUEST:
                // Reports only the first unmet requirement, counters before items, e.g. "Full-moon
                // kills: 20/25" for the b_moon case above.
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
            case POINTS:
                return "Needs " + n.cost + " skill points (you have " + availPoints + ").";
            // Reached only for AVAILABLE, the one state with no blocking reason.
            default:
                return null;
        }
    }
}
