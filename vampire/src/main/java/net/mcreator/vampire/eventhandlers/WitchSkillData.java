/*
 * Defines a fixed unlock tree and the rules that decide whether a player may buy one of its nodes.
 * The static blocks fill NODES in declaration order through add(), then index every grant key to a
 * node so gateNode can map a key back to its node. Callers pass in per-player values: witch level,
 * the set of unlocked ids, a counter map, free points and an item-count function. From these,
 * state() picks the first unmet gate and blockReason() turns it into text. Level sets the point
 * budget through totalPoints, spentPoints sums the costs of unlocked nodes, and sumBonus adds a
 * stat across them.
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
 * The Vampire Witch development tree — pure data plus the gating rules.
 *
 * <p>Every node is one unlock costing skill points, and each has any combination of:
 * a minimum witch level, prerequisite nodes, quest counters (deeds the player performs
 * to advance) and required items (some of which are consumed).
 *
 * <p>Branches: Spells, Rituals, Buffs (magic stats) and Misc.
 */
public final class WitchSkillData {

    /**
     * Private constructor, so no instances can be made outside the class; everything is reached
     * statically.
     */
    private WitchSkillData() {
    }

    /**
     * Each branch carries a display label and a colour packed into an int, and every colour here
     * has 0xFF as its top byte. Nodes refer to their branch, and branchNodes filters on it.
     */
    public enum Branch {
        SPELLS("Spells", 0xFFA06BFF),
        RITUALS("Rituals", 0xFFFF8A3C),
        BUFFS("Buffs", 0xFF5FD08A),
        MISC("Misc", 0xFF4FB4E8);

        public final String label;
        public final int color;

        Branch(String label, int color) {
            this.label = label;
            this.color = color;
        }
    }

    /** Witch level gives this many more skill points than the level before it. */
    public static final int POINTS_PER_LEVEL = 10;
    /** Hard ceiling on witch level. */
    public static final int MAX_LEVEL = 25;
    /** XP levels charged for a respec. */
    public static final int RESPEC_XP_LEVELS = 10;

    /** Skill points granted at the given witch level, clamped to 1..MAX_LEVEL. */
    public static int totalPoints(int witchLevel) {
        // Clamping treats level 0 or below as 1 and anything above 25 as 25. The result is 0 at
        // level 1, 10 at level 2, and at most (25 - 1) * 10 = 240. The node costs in the tree add
        // up to 265, so 240 points cannot cover every node at once.
        int lvl = Math.max(1, Math.min(witchLevel, MAX_LEVEL));
        return (lvl - 1) * POINTS_PER_LEVEL;
    }

    /**
     * Adds the cost of each id found in NODES. Ids with no node add nothing, and an id that
     * appears twice in the collection is charged twice.
     */
    public static int spentPoints(Collection<String> unlocked) {
        int s = 0;
        for (String id : unlocked) {
            Node n = NODES.get(id);
            if (n != null) s += n.cost;
        }
        return s;
    }

    // ===== Quest counters =====

    public static final String C_POTIONS = "potions_brewed";
    public static final String C_BOOKS = "books_enchanted";
    public static final String C_MAXENCH = "max_enchant_level";
    public static final String C_MOBS = "mobs_killed";
    public static final String C_RITUALS = "rituals_done";

    /**
     * Maps each counter key to its display label. counterKeys iterates in this block's insertion
     * order, not the declaration order of the constants above.
     */
    private static final Map<String, String> COUNTER_LABELS = new LinkedHashMap<>();

    static {
        COUNTER_LABELS.put(C_BOOKS, "Books enchanted");
        COUNTER_LABELS.put(C_MAXENCH, "Highest enchant level");
        COUNTER_LABELS.put(C_MOBS, "Hostile mobs slain");
        COUNTER_LABELS.put(C_POTIONS, "Potions brewed");
        COUNTER_LABELS.put(C_RITUALS, "Rituals performed");
    }

    /**
     * Returns the map's live key view in insertion order rather than a copy, so a removal made
     * through it also removes the entry from COUNTER_LABELS.
     */
    public static Set<String> counterKeys() {
        return COUNTER_LABELS.keySet();
    }

    public static String counterLabel(String key) {
        // An unknown key comes back unchanged as its own label, so blockReason still prints
        // readable text for a counter missing from the table.
        return COUNTER_LABELS.getOrDefault(key, key);
    }

    public record CounterReq(String counter, int amount) {
    }

    /**
     * An item requirement checked by count. questsMet and blockReason ignore the consume flag, and
     * blockReason prints label in its message.
     */
    public record ItemReq(String itemId, int count, boolean consume, String label) {
    }

    /**
     * One unlockable node. The constructor fixes the scalar fields, while the five collections
     * start empty and are filled by the chained builder methods below during the tree's static
     * setup. The lists and map themselves stay mutable.
     */
    public static final class Node {
        public final String id;
        public final String name;
        public final String desc;
        public final Branch branch;
        public final int cost;
        public final int minLevel;
        /** Grid position within the branch: column, and row (tier). */
        public final int col, row;
        /**
         * Ids of nodes that must all be unlocked first. state stops at the first missing one,
         * while blockReason names every missing one.
         */
        public final List<String> prereqs = new ArrayList<>();
        public final List<CounterReq> counters = new ArrayList<>();
        public final List<ItemReq> items = new ArrayList<>();
        /** Gate keys this node bestows. */
        public final List<String> grants = new ArrayList<>();
        /** Buff stats this node contributes. */
        public final Map<String, Double> bonuses = new LinkedHashMap<>();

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
         * Each builder method appends and returns this so calls can chain. pre adds ids exactly as
         * given: a repeated id is stored twice, and nothing checks that an id names an existing
         * node.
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
         * Repeated calls for the same stat add together through merge, so bonus("regen",
         * 0.25).bonus("regen", 0.25) stores 0.5.
         */
        public Node bonus(String stat, double v) {
            bonuses.merge(stat, v, Double::sum);
            return this;
        }

        /**
         * True when the node has any counter or item gate at all, whether or not it is currently
         * met.
         */
        public boolean hasQuest() {
            return !counters.isEmpty() || !items.isEmpty();
        }
    }

    private static Node node(String id, Branch b, String name, String desc, int cost, int minLevel, int col, int row) {
        return new Node(id, b, name, desc, cost, minLevel, col, row);
    }

    /** id → node, in insertion order. */
    public static final Map<String, Node> NODES = new LinkedHashMap<>();

    private static void add(Node n) {
        // If an id is added twice, put replaces the earlier node, but the id keeps its original
        // position in the LinkedHashMap order.
        NODES.put(n.id, n);
    }

    public static Node get(String id) {
        return NODES.get(id);
    }

    /**
     * Returns the node that bestows a gate key, or null when no node grants that key.
     */
    public static Node gateNode(String key) {
        return GRANT_INDEX.get(key);
    }

    /**
     * Builds a fresh list on each call by scanning all nodes, so the branch's nodes come back in
     * declaration order.
     */
    public static List<Node> branchNodes(Branch b) {
        List<Node> out = new ArrayList<>();
        for (Node n : NODES.values()) if (n.branch == b) out.add(n);
        return out;
    }

    /** grant-key → the first node that bestows it. */
    private static final Map<String, Node> GRANT_INDEX = new HashMap<>();

    /** Sum a buff stat across the unlocked nodes. */
    public static double sumBonus(Collection<String> unlocked, String stat) {
        // Ids missing from NODES and nodes without the stat contribute 0. With b_regen_1,
        // b_regen_2 and b_regen_3 unlocked, "regen" sums to 0.25 + 0.25 + 0.5 = 1.0.
        double s = 0;
        for (String id : unlocked) {
            Node n = NODES.get(id);
            if (n != null) s += n.bonuses.getOrDefault(stat, 0.0);
        }
        return s;
    }

    /**
     * These are the outcomes of state(). The enum order differs from the check order there, which
     * is UNLOCKED, PREREQ, LEVEL, QUEST, POINTS, and otherwise AVAILABLE.
     */
    public enum State {UNLOCKED, AVAILABLE, POINTS, QUEST, LEVEL, PREREQ}

    /** All quest + item requirements met? */
    public static boolean questsMet(Node n, Map<String, Integer> counters, ToIntFunction<String> itemCount) {
        // A counter absent from the map counts as 0. The caller-supplied function is called once
        // per ItemReq in list order, and checking stops at the first shortfall.
        for (CounterReq c : n.counters) {
            if (counters.getOrDefault(c.counter(), 0) < c.amount()) return false;
        }
        for (ItemReq i : n.items) {
            if (itemCount.applyAsInt(i.itemId()) < i.count()) return false;
        }
        return true;
    }

    public static State state(Node n, int level, Set<String> unlocked,
                              Map<String, Integer> counters, int availPoints, ToIntFunction<String> itemCount) {
        // Only the first failing gate is reported, so a node lacking both a prerequisite and
        // points shows PREREQ. For example, sp_hex at level 3 without sp_glacies is PREREQ, while
        // with sp_glacies it is LEVEL because it needs level 4.
        if (unlocked.contains(n.id)) return State.UNLOCKED;
        for (String p : n.prereqs) if (!unlocked.contains(p)) return State.PREREQ;
        if (level < n.minLevel) return State.LEVEL;
        if (!questsMet(n, counters, itemCount)) return State.QUEST;
        if (availPoints < n.cost) return State.POINTS;
        return State.AVAILABLE;
    }

    /** Human reason a node can't be bought (null when it is available). */
    public static String blockReason(Node n, int level, Set<String> unlocked,
                                     Map<String, Integer> counters, int availPoints, ToIntFunction<String> itemCount) {
        // Recomputes state and explains it; AVAILABLE falls through to the default branch and
        // yields null.
        switch (state(n, level, unlocked, counters, availPoints, itemCount)) {
            case UNLOCKED -> {
                return "Already unlocked.";
            }
            case PREREQ -> {
                // Names every missing prerequisite, comma-separated, using the node name or the
                // raw id when the id is unknown. For example, sp_heart_rip with neither
                // prerequisite gives "Requires: Phasmatos: Ruin, Phasmatos: Force".
                StringBuilder sb = new StringBuilder("Requires: ");
                boolean first = true;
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
            case LEVEL -> {
                return "Requires witch level " + n.minLevel + " (you are " + level + ").";
            }
            case QUEST -> {
                // Reports only the first unmet requirement, checking counters before items. For
                // example, sp_heart_rip at 300 kills gives "Hostile mobs slain: 300/1000".
                for (CounterReq c : n.counters) {
                    int have = counters.getOrDefault(c.counter(), 0);
                    if (have < c.amount()) return counterLabel(c.counter()) + ": " + have + "/" + c.amount();
                }
                for (ItemReq i : n.items) {
                    int have = itemCount.applyAsInt(i.itemId());
                    if (have < i.count()) return "Missing " + i.count() + "x " + i.label() + " (have " + have + ").";
                }
                // Reached only if nothing fails on this second pass, for example when itemCount
                // now returns more than it did during state's call.
                return "Quest incomplete.";
            }
            case POINTS -> {
                return "Needs " + n.cost + " skill points (you have " + availPoints + ").";
            }
            default -> {
                return null;
            }
        }
    }

    // ===== The tree =================================================================

    static {
        // ---------- Spells ----------
        add(node("sp_glacies", Branch.SPELLS, "Glacies", "Frost wave that freezes everything nearby.", 2, 2, 0, 0)
                .grants("freeze"));
        add(node("sp_incendia", Branch.SPELLS, "Incendia", "Set a target ablaze, or stream flame.", 2, 2, 1, 0)
                .grants("ignite", "ignite_movere"));
        add(node("sp_motus", Branch.SPELLS, "Motus", "Telekinetic push and pull.", 2, 2, 2, 0)
                .grants("push", "pull"));
        // From here on, each spell node requires the node directly above it in the same column.
        // sp_heart_rip is the exception: it also requires sp_phas_force from the neighbouring
        // column.
        add(node("sp_hex", Branch.SPELLS, "Hexes", "Pain, weaken, blind, slow, bind and root.", 3, 4, 0, 1)
                .pre("sp_glacies").grants("pain", "weaken", "blind", "slow", "bind", "root"));
        add(node("sp_blast", Branch.SPELLS, "Dark Arts", "Blast, drain and corrupt.", 4, 5, 1, 1)
                .pre("sp_incendia").grants("blast", "drain", "corrupt"));
        add(node("sp_blink", Branch.SPELLS, "Transire", "Blink and Celeritas dash.", 4, 6, 2, 1)
                .pre("sp_motus").grants("blink", "dash"));
        add(node("sp_phas_elem", Branch.SPELLS, "Phasmatos: Elements", "Blizzard, Fire Ring, Time Crawl, Vine Prison.", 8, 10, 0, 2)
                .pre("sp_hex").grants("phasmatos_freeze", "phasmatos_ignite", "phasmatos_slow", "phasmatos_root"));
        add(node("sp_phas_force", Branch.SPELLS, "Phasmatos: Ruin", "Mass Agony, Death Nova, Life Siphon, Plague.", 8, 12, 1, 2)
                .pre("sp_blast").grants("phasmatos_pain", "phasmatos_blast", "phasmatos_drain", "phasmatos_corrupt"));
        add(node("sp_phas_move", Branch.SPELLS, "Phasmatos: Force", "Mass push, gravity well, tempest, far blink, mass bind.", 8, 12, 2, 2)
                .pre("sp_blink").grants("phasmatos_push", "phasmatos_pull", "phasmatos_shockwave", "phasmatos_blink", "phasmatos_bind"));
        add(node("sp_phas_mind", Branch.SPELLS, "Phasmatos: Mind", "Deep slumber, Grand Silence, Sap Strength, Mind Sever.", 10, 15, 0, 3)
                .pre("sp_phas_elem").need(C_MOBS, 250)
                .grants("phasmatos_sleep", "phasmatos_silence", "phasmatos_weaken", "phasmatos_blind"));
        add(node("sp_lightning", Branch.SPELLS, "Lecutio", "Beam of lightning.", 10, 16, 1, 3)
                .pre("sp_phas_force").need(C_BOOKS, 10).grants("misc_lecutio"));
        // The heaviest spell gate: 20 points, level 20, two prerequisites, 1000 kills and two
        // items. The dagger has consume set to false and the skull to true.
        add(node("sp_heart_rip", Branch.SPELLS, "Extrahere Cor", "Telekinetic Heart Rip. Needs witch level 10 in-spell as well.",
                20, 20, 2, 3)
                .pre("sp_phas_force", "sp_phas_move").need(C_MOBS, 1000)
                .item("vampire:ritual_dagger", 1, false, "Ritual Dagger (athame)")
                .item("minecraft:wither_skeleton_skull", 1, true, "Wither Skeleton Skull")
                .grants("heart_rip"));

        // ---------- Rituals ----------
        add(node("r_vitalis", Branch.RITUALS, "Vitalis", "Circle rites: full heal, and refill your magic.", 2, 2, 0, 0)
                .grants("ritual:vitalis", "ritual:calesco"));
        add(node("r_sensum", Branch.RITUALS, "Sensum", "Circle rites: night vision + reveal, and purge effects.", 2, 3, 1, 0)
                .grants("ritual:sensum", "ritual:purgatio"));
        add(node("r_praesidium", Branch.RITUALS, "Praesidium", "Circle rite: ward yourself and allies.", 3, 4, 2, 0)
                .grants("ritual:praesidium"));
        add(node("r_memoria", Branch.RITUALS, "Memoria Loci", "Bind a recall anchor, and return to it from anywhere.", 4, 6, 0, 1)
                .pre("r_vitalis").grants("ritual:memoria loci", "ritual:recall loci"));
        add(node("r_umbra", Branch.RITUALS, "Umbra Me Tegit", "Shadow cloak for two minutes.", 5, 8, 1, 1)
                .pre("r_sensum").need(C_POTIONS, 10).grants("ritual:umbra me tegit"));
        add(node("r_blood", Branch.RITUALS, "Blood Rites", "Sanguis Voca and Veni Ad Me — travel by blood.", 6, 10, 2, 1)
                .pre("r_praesidium").item("vampire:ritual_dagger", 1, false, "Ritual Dagger (athame)")
                .grants("ritual:sanguis voca", "ritual:veni ad me"));
        // Ringsmith shares r_vitalis as its prerequisite with r_memoria, so unlocking r_vitalis
        // opens both nodes.
        add(node("r_rings", Branch.RITUALS, "Ringsmith", "Forge Daylight and Moonlight rings at the cauldron.", 6, 8, 0, 2)
                .pre("r_vitalis").need(C_RITUALS, 5)
                .grants("cauldron:daylight_ring", "cauldron:moonlight_ring"));
        add(node("r_fatum", Branch.RITUALS, "Fatum Scripsi", "Blood curse that drains a target's magic.", 8, 14, 1, 2)
                .pre("r_umbra", "r_blood")
                .item("minecraft:rotten_flesh", 16, true, "Rotten Flesh")
                .grants("ritual:fatum scripsi"));
        add(node("r_silentium", Branch.RITUALS, "Silentium", "Silence every daylight ring within 20 blocks.", 10, 16, 2, 2)
                .pre("r_blood").item("minecraft:wither_skeleton_skull", 2, true, "Wither Skeleton Skull")
                .grants("ritual:silentium ibi resonat"));
        add(node("r_moon", Branch.RITUALS, "Moon Curse", "Luna Me Capit / Luna Eos Capit — lycanthropy rites.", 8, 12, 0, 3)
                .pre("r_memoria").item("vampire:moon_stone", 1, true, "Moon Stone")
                .grants("ritual:luna me capit", "ritual:luna eos capit"));
        add(node("r_verto", Branch.RITUALS, "Verto", "Hybrid transformation rite.", 6, 10, 1, 3)
                .pre("r_moon").grants("ritual:verto"));
        // Two need() calls add two counter gates that must both be met. blockReason reports the
        // kill count first because it was added first.
        add(node("r_cor_sistit", Branch.RITUALS, "Cor Sistit", "Heart-stopping curse. Kills mortals outright.", 15, 20, 2, 3)
                .pre("r_fatum", "r_silentium").need(C_MOBS, 500).need(C_RITUALS, 25)
                .grants("ritual:cor sistit"));

        // ---------- Buffs ----------
        add(node("b_regen_1", Branch.BUFFS, "Wellspring I", "+25% magic regeneration.", 2, 2, 0, 0)
                .bonus("regen", 0.25));
        // Buff nodes grant no keys and only add bonus values, which sumBonus reads. Across the
        // three tiers, regen totals 1.0 and max_magic totals 3500.
        add(node("b_regen_2", Branch.BUFFS, "Wellspring II", "+25% magic regeneration.", 4, 8, 0, 1)
                .pre("b_regen_1").bonus("regen", 0.25));
        add(node("b_regen_3", Branch.BUFFS, "Wellspring III", "+50% magic regeneration.", 6, 16, 0, 2)
                .pre("b_regen_2").bonus("regen", 0.5));
        add(node("b_well_1", Branch.BUFFS, "Deep Well I", "+500 maximum magic.", 3, 3, 1, 0)
                .bonus("max_magic", 500));
        add(node("b_well_2", Branch.BUFFS, "Deep Well II", "+1000 maximum magic.", 5, 10, 1, 1)
                .pre("b_well_1").bonus("max_magic", 1000));
        add(node("b_well_3", Branch.BUFFS, "Deep Well III", "+2000 maximum magic.", 8, 18, 1, 2)
                .pre("b_well_2").bonus("max_magic", 2000));
        add(node("b_ward_1", Branch.BUFFS, "Warding I", "-15% magic damage taken.", 3, 4, 2, 0)
                .bonus("magic_def", 0.15));
        add(node("b_ward_2", Branch.BUFFS, "Warding II", "-15% more magic damage taken.", 5, 12, 2, 1)
                .pre("b_ward_1").bonus("magic_def", 0.15));
        add(node("b_thrift_1", Branch.BUFFS, "Thrift I", "Spells cost 10% less magic.", 3, 5, 0, 3)
                .bonus("cost_discount", 0.10));
        // Thrift II draws prerequisites from two chains, b_thrift_1 and b_regen_2. Its 0.15 plus
        // Thrift I's 0.10 gives the 0.25 total its description states.
        add(node("b_thrift_2", Branch.BUFFS, "Thrift II", "Spells cost 15% less (25% total).", 6, 14, 1, 3)
                .pre("b_thrift_1", "b_regen_2").bonus("cost_discount", 0.15));
        add(node("b_potion_1", Branch.BUFFS, "Potion Savant", "Beneficial potions you drink last 25% longer.", 4, 6, 2, 2)
                .bonus("potion_potency", 0.25));
        add(node("b_potion_2", Branch.BUFFS, "Master Brewer", "Beneficial potions last 25% longer again.", 6, 15, 2, 3)
                .pre("b_potion_1").need(C_POTIONS, 25).bonus("potion_potency", 0.25));

        // ---------- Misc ----------
        // Row 0
        add(node("m_light", Branch.MISC, "Light & Flame", "Lux, light/extinguish candles, snuff lights.", 2, 2, 0, 0)
                .grants("misc_lux", "misc_accendere", "misc_extinguere", "misc_tenebrae"));
        add(node("m_doors", Branch.MISC, "Doors & Locks", "Open, close, lock and unlock doors.", 2, 2, 1, 0)
                .grants("misc_aperire", "misc_claudere", "misc_sera", "misc_sera_liberum"));
        add(node("m_nature", Branch.MISC, "Nature", "Grow crops, wither plants, freeze water, melt ice, shatter glass.", 3, 5, 2, 0)
                .grants("misc_crescere", "misc_putrescere", "misc_frigus_terra", "misc_aqua_viva", "misc_frangere"));
        // Row 1
        add(node("m_sense", Branch.MISC, "Sixth Sense", "Sense nearby, night vision, locate, sense wounds, reveal.", 3, 4, 0, 1)
                .grants("misc_sensum", "misc_oculus", "misc_locatio", "misc_vulnera", "misc_revelatio"));
        // Misc chains do not always stay in one column at first. m_weather (col 1) follows m_light
        // (col 0), and m_illusion (col 2) follows m_doors (col 1), while m_sense has no
        // prerequisite. From row 2 down, each node follows the node above it in the same column.
        add(node("m_weather", Branch.MISC, "Weather", "Rain, clear skies, wind, rustle foliage, tremor, shove.", 4, 6, 1, 1)
                .pre("m_light").grants("misc_pluvia", "misc_sol", "misc_ventus", "misc_folia", "misc_terra_mota", "misc_movere"));
        add(node("m_illusion", Branch.MISC, "Illusion", "Invisibility, decoy, darkness, loud bang, silence area.", 5, 8, 2, 1)
                .pre("m_doors").grants("misc_velum", "misc_imago", "misc_obscura", "misc_fragor", "misc_silentium_loci"));
        // Row 2
        add(node("m_vitality", Branch.MISC, "Vitality", "Self-heal, feed, cleanse, warm blood, stabilise, draw blood.", 4, 6, 0, 2)
                .pre("m_sense").grants("misc_calor_vitae", "misc_saturare", "misc_satietas", "misc_purgatio",
                        "misc_sanguis_calor", "misc_phasmatos_vita", "misc_sanguinis_haustus"));
        add(node("m_circles", Branch.MISC, "Wards & Circles", "Signum wards, salt circles, meditation, echo.", 4, 7, 1, 2)
                .pre("m_weather").grants("misc_signum", "misc_signum_remove", "misc_circle", "misc_circle_remove",
                        "misc_somnus", "misc_expergiscere", "misc_echo", "misc_memoria"));
        add(node("m_leap", Branch.MISC, "Fulmen", "Magical leap and slow time.", 5, 10, 2, 2)
                .pre("m_illusion").grants("misc_fulmen_saltus", "misc_tempus_lentum"));
        // Row 3
        add(node("m_arrow", Branch.MISC, "Arrow Rip", "Pull arrows out of your body.", 6, 12, 0, 3)
                .pre("m_vitality").need(C_MOBS, 100).grants("misc_extrahere_sagitta"));
        add(node("m_nexus", Branch.MISC, "Nexus", "Link lives with another player.", 8, 14, 1, 3)
                .pre("m_circles").need(C_RITUALS, 10).grants("misc_nexus", "misc_nexus_remove"));
        add(node("m_lightstorm", Branch.MISC, "Living Light", "Light storm and living fire.", 8, 16, 2, 3)
                .pre("m_leap").need(C_BOOKS, 15).grants("misc_phasmatos_lux", "misc_ignis_vivus"));

        // This loop sits after every add call and after GRANT_INDEX's initializer, so the index
        // map already exists. putIfAbsent keeps the earliest node, in NODES order, for any key
        // that several nodes share.
        for (Node n : NODES.values()) {
            for (String g : n.grants) GRANT_INDEX.putIfAbsent(g, n);
        }
    }
}
