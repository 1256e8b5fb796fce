/*
 * Runs the server side of a psychic spell set. A player who has completed the psychic advancement
 * casts spells from the wheel packet or the /pability command, and cast() checks, in order, the
 * advancement, the Staff, ruler status or level, severance, terror, cooldown and energy before
 * execute() hands off to the ability's method. Abilities that last over time record themselves in
 * static UUID-keyed maps (lures, domination, pain, terror, control sessions, orders, calm, sleep,
 * held mobs, severance); the server tick advances those maps, and the attack, target-change, hurt
 * and death handlers read them to cancel or redirect behaviour. The level comes from hostile kills
 * stored in the player's persistent data and copied across on clone. A small network channel
 * pushes a flags packet to each client when the packed state changes, and accepts cast and resend
 * requests from clients. The session maps are emptied when the server starts and when it stops.
 */
package net.mcreator.vampire.eventhandlers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod.EventBusSubscriber(modid = "vampire")
public class PsychicAbilitySystem {

    private static final Logger LOGGER = LogManager.getLogger();

    // ── Kill-based leveling (persisted on the player) ─────────────────────────

    public static final int MAX_LEVEL = 10;
    /**
     * Caps the stored count: setKills clamps to 0..5000 and the setkills command accepts the same
     * range. It equals the last LEVEL_KILLS entry, so level 10 is reached exactly at the cap and
     * no kill past it can change the level.
     */
    public static final int MAX_KILLS = 5000;

    // Kills required to REACH each level (1..10):
    //   level 2 at 100 kills, level 5 at 1000, level 10 at the 5000 cap.
    private static final int[] LEVEL_KILLS = {0, 100, 300, 600, 1000, 1600, 2400, 3400, 4200, 5000};

    /**
     * Key inside the nested "PlayerPersisted" compound, not the root persistent data; onClone
     * reads the same nested path when it copies the count to the new player entity.
     */
    private static final String NBT_KILLS = "vampire:psychic_kills";

    /**
     * Walks every threshold and keeps the last one met, mapping index i to level i+1. For 1000
     * kills the entries 0, 100, 300, 600 and 1000 are met, so i=4 gives level 5; 999 kills stops
     * at i=3, level 4. A negative count fails every test and stays at level 1.
     */
    public static int levelForKills(int kills) {
        int level = 1;
        for (int i = 0; i < LEVEL_KILLS.length; i++) {
            if (kills >= LEVEL_KILLS[i]) level = i + 1;
        }
        // LEVEL_KILLS has ten entries, so the loop itself tops out at 10; the min only pins the
        // result to MAX_LEVEL.
        return Math.min(MAX_LEVEL, level);
    }

    /** Kills required to advance FROM the given level, or -1 at the pinnacle. */
    public static int killsForNextLevel(int level) {
        // Callers test for the -1: the level command prints the pinnacle line and the death
        // handler only asks when the new level is below MAX_LEVEL.
        if (level >= MAX_LEVEL) return -1;
        // Level n sits at index n-1, so index n is the threshold of level n+1. For level 3 this
        // returns LEVEL_KILLS[3] = 600. Callers pass a level from levelForKills, so it is at least
        // 1.
        return LEVEL_KILLS[level];
    }

    /** Kills required to HOLD the given level (for the level command/setter). */
    public static int killsForLevel(int level) {
        // Clamps to 1..10 before indexing, so out-of-range input cannot throw: level 7 gives index
        // 6 and 2400 kills, level 0 is treated as 1 and gives 0 kills, level 15 is treated as 10
        // and gives 5000.
        int i = Math.max(1, Math.min(MAX_LEVEL, level)) - 1;
        return LEVEL_KILLS[i];
    }

    /**
     * Returns the nested compound, creating and storing an empty one the first time, so writes
     * through the returned tag land in the player's persistent data rather than in a throwaway
     * copy.
     */
    private static CompoundTag persisted(ServerPlayer p) {
        CompoundTag data = p.getPersistentData();
        if (!data.m_128425_("PlayerPersisted", 10)) {
            data.m_128365_("PlayerPersisted", new CompoundTag());
        }
        return data.m_128469_("PlayerPersisted");
    }

    /**
     * Every write made in this class goes through setKills, so values stored here stay within
     * 0..MAX_KILLS.
     */
    public static int getKills(ServerPlayer p) {
        return persisted(p).m_128451_(NBT_KILLS);
    }

    /**
     * Clamps before storing: 5003 is stored as 5000 and -1 as 0. The death handler, onClone,
     * creativeSetLevel and the setkills command all write through here.
     */
    private static void setKills(ServerPlayer p, int kills) {
        persisted(p).m_128405_(NBT_KILLS, Math.max(0, Math.min(MAX_KILLS, kills)));
    }

    /**
     * Derived every time from the stored kills; no level value is stored anywhere, so changing the
     * kill count alone moves the level.
     */
    public static int getLevel(ServerPlayer p) {
        return levelForKills(getKills(p));
    }

    // ── Abilities ─────────────────────────────────────────────────────────────

    public enum Ability {
        // tier 1 — level 1
        MIND_READ("psy_mind_read", "Mind Read",
                "Read their thoughts. Get close to dig into their memories.", 200, 1),
        MIND_SENSE("psy_mind_sense", "Mind Sense",
                "Feel every mind around you.", 300, 1),
        QUELL("psy_quell", "Quell",
                "Quiet hostile minds. Mobs lose their anger.", 400, 1),
        SIREN_CALL("psy_siren_call", "Siren's Call",
                "Call minds to you. They walk toward your voice.", 500, 1),
        DOMINATE("psy_dominate", "Dominate",
                "Seize a mind. Mobs fight for you; players lose their footing.", 400, 1),
        MIND_BLAST("psy_mind_blast", "Psychic Blast",
                "A shockwave of raw psychic force.", 600, 1),
        FOCUS("psy_focus", "Voice of Focus",
                "Sharpen your mind: stronger, longer powers and a surge of psychic energy for 30s.", 1200, 1),
        // tier 2 — level 2
        PSYCHIC_PAIN("psy_pain", "Psychic Pain",
                "Sear a mind with phantom agony. Hurts, sickens and slows. Never kills a player.", 500, 2),
        MIND_SHATTER("psy_mind_shatter", "Mind Shatter",
                "They believe they are about to die. Frozen and silent for 10s.", 900, 2),
        // tier 3 — level 5
        ABSOLUTE_CONTROL("psy_absolute_control", "Absolute Control",
                "Compulsion, but far stronger. Works on anyone. Give orders in chat.", 1200, 5),
        // tier 4 — level 7
        MIND_SEVERANCE("psy_mind_severance", "Mind Severance",
                "Leave your body behind for 5s. Damage to the body is dealt to you when you return.", 1800, 7),
        // ── Ruler of Hell (extra spells; never unlocked by psychic level) ────
        HELL_GATE("psy_hell_gate", "Hell Gate",
                "Open a gate to Hell, or back out of it. Only you can walk through.", 400, 1),
        IMAGINATION("psy_imagination", "Imagination",
                "In Hell: say \"imagine <amount> <item>\" to make items, or hold an item and name an "
                + "enchantment to max-enchant it. Ruler of Hell only.", 0, 1),
        CONJURE("psy_conjure", "Conjure",
                "In Hell: drag everything that just died into Hell around you. Ruler of Hell only.", 1200, 1),
        EDIT_MODE("psy_edit_mode", "Edit Mode",
                "In Hell: toggle flight, instant block breaking and guaranteed drops. Ruler of Hell only.", 0, 1),
        HELLFIRE_ARMS("psy_hellfire_arms", "Hellfire Arms",
                "Toggle: wreathe your arms in bright hell fire. Your blows burn. Works anywhere. Ruler of Hell only.", 0, 1);

        public final String key;
        public final String displayName;
        public final String description;
        /**
         * Cooldown in server ticks (20 per second): FOCUS at 1200 waits 60 seconds, and the four
         * toggles and Imagination at 0 never wait.
         */
        public final int cooldown;
        /**
         * Only checked for non-ruler spells; cast(), onLevelUp and the level listings skip ruler
         * spells, whose value of 1 is never used as a gate.
         */
        public final int requiredLevel;

        Ability(String key, String displayName, String description, int cooldown, int requiredLevel) {
            this.key = key;
            this.displayName = displayName;
            this.description = description;
            this.cooldown = cooldown;
            this.requiredLevel = requiredLevel;
        }

        /**
         * Zero stays zero so toggles are never delayed. A focused cast pays 60% with a floor of 20
         * ticks: MIND_READ 200 becomes 120, DOMINATE 400 becomes 240, and a 30-tick cooldown would
         * give 18, raised to 20.
         */
        public int cooldownFor(boolean focused) {
            if (cooldown <= 0) return 0;
            return focused ? Math.max(20, (int) (cooldown * 0.6)) : cooldown;
        }
    }

    /**
     * Both collections are filled once by the static block below, in enum declaration order; KEYS
     * therefore lists spells in the order the /pability listing and the command suggestions use.
     */
    private static final Map<String, Ability> BY_KEY = new HashMap<>();
    private static final List<String> KEYS = new ArrayList<>();

    static {
        // Runs at class load, before any handler can call the key lookups, so every helper below
        // sees the full table.
        for (Ability a : Ability.values()) {
            BY_KEY.put(a.key, a);
            KEYS.add(a.key);
        }
    }

    /**
     * Null-safe membership test; the cast packet and the command both use it to reject unknown
     * names before casting.
     */
    public static boolean isAbilityKey(String key) {
        return key != null && BY_KEY.containsKey(key);
    }

    /**
     * Returns the backing list itself, in declaration order, rather than a copy.
     */
    public static List<String> keys() {
        return KEYS;
    }

    /**
     * An unknown key is echoed back unchanged, so callers can print the result without a null
     * check.
     */
    public static String displayName(String key) {
        Ability a = BY_KEY.get(key);
        return a == null ? key : a.displayName;
    }

    /**
     * An unknown key yields an empty string rather than null.
     */
    public static String description(String key) {
        Ability a = BY_KEY.get(key);
        return a == null ? "" : a.description;
    }

    /**
     * An unknown key reports no cooldown.
     */
    public static int cooldownTicks(String key, boolean focused) {
        Ability a = BY_KEY.get(key);
        return a == null ? 0 : a.cooldownFor(focused);
    }

    /**
     * An unknown key reports level 1, the lowest gate.
     */
    public static int requiredLevel(String key) {
        Ability a = BY_KEY.get(key);
        return a == null ? 1 : a.requiredLevel;
    }

    /** Ruler-of-Hell-only spells — never granted by player level. */
    public static boolean isRulerAbility(String key) {
        // String-keyed twin of the enum check below; both must name the same five spells, or
        // wheel-facing checks and cast() would disagree about which spells bypass the level gate.
        return "psy_hell_gate".equals(key) || "psy_imagination".equals(key)
                || "psy_conjure".equals(key) || "psy_edit_mode".equals(key)
                || "psy_hellfire_arms".equals(key);
    }

    /**
     * Used by cast() to route the gate to isRuler instead of the level test, and by the level-up
     * and listing code to leave these spells out of unlock messages.
     */
    private static boolean isRulerAbility(Ability a) {
        return a == Ability.HELL_GATE || a == Ability.IMAGINATION
                || a == Ability.CONJURE || a == Ability.EDIT_MODE
                || a == Ability.HELLFIRE_ARMS;
    }

    /**
     * Together with their zero cooldowns, these three can be recast every tick: cast() skips both
     * the canAfford check and the spend call for them.
     */
    private static boolean isFree(Ability a) {
        // these cost no psychic energy; everything else does
        return a == Ability.IMAGINATION || a == Ability.EDIT_MODE
                || a == Ability.HELLFIRE_ARMS;
    }

    /**
     * Called when the server starts and after it stops, so no UUID-keyed state from one world
     * session reaches the next. It restores no player; onServerStopping returns severed players to
     * their bodies first. BY_KEY and KEYS are fixed tables and are left alone.
     */
    private static void clearServerState() {
        cooldowns.clear();
        focusExpiry.clear();
        quieted.clear();
        lured.clear();
        dominated.clear();
        lastFlags.clear();
        pained.clear();
        shattered.clear();
        controls.clear();
        orders.clear();
        calmed.clear();
        sleeping.clear();
        heldMobs.clear();
        severed.clear();
        bodies.clear();
        scheduled.clear();
        warnedMissingAdv.clear();
    }

    // ── Constants ─────────────────────────────────────────────────────────────

    private static final String ADV_PSYCHIC = "vampire:psychic";

    /**
     * Resolved against the item registry on every hasStaff call; an id that doesn't resolve to a
     * registered item is skipped, so no one counts as carrying it.
     */
    private static final String[] STAFF_ITEMS = {"vampire:staff_of_arcadius"};

    /**
     * Also the surge length passed to PsychicEnergySystem and, plus 40, the bound past which
     * isFocused treats an expiry as stale.
     */
    private static final int FOCUS_TICKS = 600; // 30s

    private static final double READ_RANGE_NORMAL = 20.0;
    private static final double READ_RANGE_FOCUSED = 40.0;
    /**
     * Compared against squared distance in mindRead: 3.5 squared is 12.25.
     */
    private static final double READ_CONTACT_RANGE = 3.5;

    private static final double SENSE_RADIUS_NORMAL = 32.0;
    private static final double SENSE_RADIUS_FOCUSED = 64.0;

    private static final double QUELL_RADIUS_NORMAL = 12.0;
    private static final double QUELL_RADIUS_FOCUSED = 20.0;
    private static final int QUELL_TICKS_NORMAL = 240;   // 12s
    private static final int QUELL_TICKS_FOCUSED = 400;  // 20s

    private static final double CALL_RADIUS_NORMAL = 16.0;
    private static final double CALL_RADIUS_FOCUSED = 28.0;
    private static final int CALL_TICKS_NORMAL = 100;    // 5s
    private static final int CALL_TICKS_FOCUSED = 180;   // 9s

    private static final double DOMINATE_RANGE_NORMAL = 16.0;
    private static final double DOMINATE_RANGE_FOCUSED = 28.0;
    private static final int DOMINATE_TICKS_NORMAL = 200; // 10s
    /**
     * 400 ticks, 20 seconds, in place of the normal 10.
     */
    private static final int DOMINATE_TICKS_FOCUSED = 400;

    private static final double BLAST_RADIUS_NORMAL = 6.0;
    private static final double BLAST_RADIUS_FOCUSED = 9.0;
    private static final float BLAST_DAMAGE_NORMAL = 8.0f; // 4 hearts
    /**
     * 14 points of damage, 7 hearts, in place of the normal 4.
     */
    private static final float BLAST_DAMAGE_FOCUSED = 14.0f;

    // Psychic Pain (level 2): phantom agony — wreaks HAVOC but never kills a player
    private static final double PAIN_RANGE_NORMAL = 16.0;
    private static final double PAIN_RANGE_FOCUSED = 28.0;
    private static final int PAIN_TICKS_NORMAL = 120;     // 6s
    private static final int PAIN_TICKS_FOCUSED = 200;
    /**
     * With a pulse every 10 ticks, a normal 120-tick pain fires up to 12 pulses, 18 damage on a
     * mob; focused, 200 ticks give up to 20 pulses of 2.5, 50 damage.
     */
    private static final float PAIN_DAMAGE_NORMAL = 1.5f; // per half-second pulse
    private static final float PAIN_DAMAGE_FOCUSED = 2.5f;
    /**
     * Used as a health floor for players in tickPain: a pulse is cut so health never goes below 2
     * points.
     */
    private static final float PAIN_PLAYER_FLOOR = 2.0f;  // players never drop below 1 heart

    // Mind Shatter (level 2): convinced they're dying — frozen, can't cry for help
    private static final double SHATTER_RANGE_NORMAL = 16.0;
    private static final double SHATTER_RANGE_FOCUSED = 28.0;
    private static final int SHATTER_TICKS_NORMAL = 200;  // 10s
    /**
     * 300 ticks, 15 seconds.
     */
    private static final int SHATTER_TICKS_FOCUSED = 300;

    // Absolute Control (level 5): total mental domination — chat commands obeyed
    private static final double CONTROL_RANGE_NORMAL = 24.0;
    private static final double CONTROL_RANGE_FOCUSED = 40.0;
    /**
     * How long the Control session from Absolute Control stays open; giveOrder discards a session
     * whose window has passed, and the target's hold lasts the same time.
     */
    private static final int CONTROL_WINDOW_NORMAL = 200; // must give an order within 10s
    private static final int CONTROL_WINDOW_FOCUSED = 300;
    private static final int RUN_TICKS_NORMAL = 240;      // 12s fleeing
    private static final int RUN_TICKS_FOCUSED = 360;
    private static final int JUMP_TICKS_NORMAL = 200;
    private static final int JUMP_TICKS_FOCUSED = 300;
    private static final int STILL_TICKS_NORMAL = 400;    // 20s frozen solid
    private static final int STILL_TICKS_FOCUSED = 600;
    private static final int FOLLOW_TICKS_NORMAL = 400;   // 20s walking over
    private static final int FOLLOW_TICKS_FOCUSED = 600;
    private static final int SLEEP_TICKS_NORMAL = 600;
    private static final int SLEEP_TICKS_FOCUSED = 1000;
    private static final int CALM_TICKS_NORMAL = 1800;    // 90s of docility
    private static final int CALM_TICKS_FOCUSED = 3000;
    private static final int ATTACK_TICKS_NORMAL = 400;   // 20s of loyalty
    private static final int ATTACK_TICKS_FOCUSED = 700;
    /**
     * 100 ticks is 5 seconds out of body, 160 is 8; mindSeverance prints the duration as ticks
     * divided by 20.
     */
    private static final int SEVERANCE_TICKS_NORMAL = 100;
    private static final int SEVERANCE_TICKS_FOCUSED = 160;

    /**
     * Only players are searched; every other living entity returns false. For a player, all stacks
     * in the three inventory lists are compared against each resolved Staff item.
     */
    private static boolean hasStaff(LivingEntity e) {
        if (e instanceof Player player) {
            for (String id : STAFF_ITEMS) {
                ResourceLocation rl = ResourceLocation.m_135820_(id);
                Item item = rl == null ? null : ForgeRegistries.ITEMS.getValue(rl);
                // Skips an id that didn't resolve or resolved to the empty item, so an
                // unregistered Staff never matches an empty slot.
                if (item != null && item != Items.f_41852_) {
                    for (ItemStack s : player.m_150109_().f_35974_) {
                        if (s.m_150930_(item)) return true;
                    }
                    for (ItemStack s : player.m_150109_().f_35975_) {
                        if (s.m_150930_(item)) return true;
                    }
                    for (ItemStack s : player.m_150109_().f_35976_) {
                        if (s.m_150930_(item)) return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The end tick itself still counts as shattered; tickShattered removes the entry at that same
     * tick, so the two agree on when terror ends.
     */
    private static boolean isShattered(LivingEntity e, long now) {
        Long end = shattered.get(e.m_20148_());
        return end != null && end >= now;
    }

    private static final String NBT_BODY_MARKER = "vampire:psychic_body";

    // ── State ─────────────────────────────────────────────────────────────────

    // caster -> ability key -> next allowed server tick
    private static final Map<UUID, Map<String, Long>> cooldowns = new HashMap<>();
    // caster -> server tick when their Voice of Focus ends
    private static final Map<UUID, Long> focusExpiry = new HashMap<>();
    // mob -> server tick until which it stays quiet
    private static final Map<UUID, Long> quieted = new HashMap<>();
    /**
     * Victim to the lure pulling them toward a caster; tickLures walks them and drops the entry on
     * expiry.
     */
    private static final Map<UUID, Lure> lured = new HashMap<>();
    /**
     * Mob to the caster it fights for; tickDominated picks its targets and onChangeTarget stops it
     * turning on that caster.
     */
    private static final Map<UUID, Dominated> dominated = new HashMap<>();
    // player -> last flag bitmask sent to their client
    private static final Map<UUID, Integer> lastFlags = new HashMap<>();
    /**
     * Victim to their pain pulse schedule, advanced by tickPain.
     */
    private static final Map<UUID, Pain> pained = new HashMap<>();
    // victim -> server tick until which they believe they are about to die
    private static final Map<UUID, Long> shattered = new HashMap<>();
    // victim -> their absolute-control session
    private static final Map<UUID, Control> controls = new HashMap<>();
    // controlled target -> their standing order
    private static final Map<UUID, ActiveOrder> orders = new HashMap<>();
    // victim -> active calm (stops them from attacking the caster)
    private static final Map<UUID, Calm> calmed = new HashMap<>();
    // victim -> active sleep (wakes if hurt by anyone but the caster)
    private static final Map<UUID, Sleep> sleeping = new HashMap<>();
    // mob -> server tick until which it can't pick a target
    private static final Map<UUID, Long> heldMobs = new HashMap<>();
    // owner -> their mind-severance (body left behind)
    private static final Map<UUID, Severance> severed = new HashMap<>();
    // body villager -> the player it belongs to
    private static final Map<UUID, UUID> bodies = new HashMap<>();
    /**
     * Advancement ids already reported missing, so the warning in hasAdv logs once per id per
     * session; clearServerState empties it.
     */
    private static final Set<String> warnedMissingAdv = new HashSet<>();
    // order phrases, matched against lower-cased chat on word boundaries
    private static final Pattern KILL_PAT = Pattern.compile(
            "\\b(kill|end)\\s+(yourself|urself)\\b|\\bend\\s+your\\s+life\\b");
    /**
     * Matches phrases such as "give me your sword" or "hand over the loot"; only the first match
     * position is used, for ordering.
     */
    private static final Pattern GIVE_PAT = Pattern.compile(
            "\\b(?:give|hand|pass)\\s+(?:me|over)\\s+(?:your|ur|the|that|it|what)\\b");
    /**
     * Accepts "drop your weapon", plural "drop your swords", "drop it" and "put that down".
     */
    private static final Pattern DROP_PAT = Pattern.compile(
            "\\b(?:drop\\s+(?:your|the)\\s+(?:weapon|sword|axe|bow|crossbow|trident|pickaxe|tool)s?"
                    + "|drop\\s+(?:it|that)"
                    + "|put\\s+(?:it|that|your\\s+weapon|the\\s+weapon)\\s+down)\\b");
    /**
     * Whole word only, so "jumped" does not match.
     */
    private static final Pattern JUMP_PAT = Pattern.compile("\\bjump\\b");
    /**
     * "run away", "flee" or "go away"; classed as movement, so it competes with the other movement
     * orders in parseOrders.
     */
    private static final Pattern RUN_PAT =
            Pattern.compile("\\b(run away|flee|go away)\\b");
    /**
     * The apostrophe class accepts a straight quote, a curly quote or none, so "don't move",
     * "don’t move" and "dont move" all match.
     */
    private static final Pattern STILL_PAT = Pattern.compile(
            "\\b(?:stand still|stay still|hold still|don['’]?t move|do not move|freeze"
                    + "|stay (?:right )?there|stay here|stay put|stop moving)\\b");
    /**
     * "follow me", "come here", "come with me", "come to me", "come closer" or "walk to me".
     */
    private static final Pattern FOLLOW_PAT = Pattern.compile(
            "\\b(?:follow me|come (?:here|with me|to me|closer)|walk to me)\\b");
    /**
     * Also matches "don't attack" and "never hurt", so a negated attack word becomes a CALM order;
     * ATTACK_PAT below skips those same negations so the sentence is not read as both.
     */
    private static final Pattern CALM_PAT = Pattern.compile(
            "\\b(?:(?:don['’]?t|do not|never)\\s+(?:be\\s+)?(?:scared|afraid|frightened|fear"
                    + "|worry|scream|panic|struggle|resist|fight(?:\\s+back)?|attack|hurt)"
                    + "|calm down|stay calm|relax|trust me)\\b");
    // the bare word "forget" is enough on its own
    private static final Pattern FORGET_PAT = Pattern.compile(
            "\\bforget\\b|\\b(?:don['’]?t|do not|won['’]?t|will not|never)\\s+remember\\b");
    /**
     * "go to sleep" matches through the bare word "sleep".
     */
    private static final Pattern SLEEP_PAT = Pattern.compile(
            "\\b(?:sleep|fall asleep|close your eyes|pass out)\\b");
    /**
     * "tell me everything", "be honest", "answer me truthfully" and similar.
     */
    private static final Pattern TRUTH_PAT = Pattern.compile(
            "\\b(?:tell me (?:the truth|everything|your secrets?|who you are|what you are)"
                    + "|speak the truth|be honest|answer (?:me )?(?:honestly|truthfully))\\b");
    /**
     * The negative lookbehind rejects "attack" after "don't", "do not" or "never", with an
     * optional "be". Java only allows lookbehind of bounded length, hence {1,8} instead of an
     * open-ended repeat. "attack them" matches; "don't attack" does not.
     */
    private static final Pattern ATTACK_PAT = Pattern.compile(
            "(?<!\\b(?:don['’]?t|do not|never)\\s{1,8}(?:be\\s{1,8})?)"
                    + "\\b(?:attack|fight for me|kill (?:them|him|her|it|everyone|anyone|that)"
                    + "|protect me)\\b");

    /**
     * Tasks waiting for a server tick; onServerTick runs and removes each one once its runAt tick
     * has come.
     */
    private static final List<Scheduled> scheduled = new ArrayList<>();

    // ── State records ─────────────────────────────────────────────────────────

    /** A sleeping target; being hurt by anyone but the caster wakes it. */
    private static final class Sleep {
        /**
         * onVictimHurt compares the attacker with this UUID so the caster can strike the sleeper
         * without waking it.
         */
        final UUID caster;
        /**
         * Absolute server tick. Sleep has no ticker of its own: the entry goes when wake() runs or
         * when the 200-tick sweep finds it expired.
         */
        final long endTick;

        Sleep(UUID caster, long endTick) {
            this.caster = caster;
            this.endTick = endTick;
        }
    }

    /** A calmed target won't attack or target the caster. */
    private static final class Calm {
        /**
         * The one player this target will not attack or target while the calm lasts.
         */
        final UUID caster;
        /**
         * Absolute server tick; tickCalm drops the entry at or after it.
         */
        final long endTick;

        Calm(UUID caster, long endTick) {
            this.caster = caster;
            this.endTick = endTick;
        }
    }

    /** The body you left behind — whatever lands on it comes back with you (as damage). */
    private static final class Severance {
        /**
         * Player UUID; also the key of this record in the severed map.
         */
        final UUID owner;
        final long end;
        /**
         * Game mode before the player went spectator; endSeverance restores it unless it was
         * already spectator.
         */
        final GameType prevMode;
        /**
         * Level the body was left in; used both to find the body by UUID and as the teleport
         * destination when the mind returns.
         */
        final ServerLevel level;
        final double x, y, z;
        final float yRot, xRot;
        /**
         * Not final because the body is spawned before the record exists; mindSeverance fills it
         * in right after construction.
         */
        UUID bodyId;
        /**
         * Running total of damage aimed at the body; onAttack adds to it and endSeverance deals it
         * to the player.
         */
        float damage = 0;

        Severance(UUID owner, long end, GameType prevMode, ServerLevel level,
                  double x, double y, double z, float yRot, float xRot) {
            this.owner = owner;
            this.end = end;
            this.prevMode = prevMode;
            this.level = level;
            this.x = x;
            this.y = y;
            this.z = z;
            this.yRot = yRot;
            this.xRot = xRot;
        }
    }

    /** A timed order enforced on a target until `endTick`. */
    private static final class ActiveOrder {
        /**
         * Only RUN_AWAY, JUMP and FOLLOW are stored as active orders; giveOrder applies the other
         * types at once.
         */
        final OrderType type;
        final UUID caster;
        /**
         * Absolute tick; tickOrders removes the order and the mob's hold once reached.
         */
        final long endTick;
        /** Next tick at which the order's motion may be re-applied. */
        long nextTick = 0L;

        ActiveOrder(OrderType type, UUID caster, long endTick) {
            this.type = type;
            this.caster = caster;
            this.endTick = endTick;
        }
    }

    /**
     * parseOrders treats RUN_AWAY, JUMP, STAND_STILL and FOLLOW as movement and keeps at most one
     * of them; KILL_SELF replaces every other type in a sentence.
     */
    private enum OrderType {
        RUN_AWAY, JUMP, STAND_STILL, FOLLOW, CALM, FORGET, SLEEP, TRUTH, GIVE, DROP, ATTACK, KILL_SELF
    }

    /** Phantom pain on a target: a damage pulse every half second until `end`. */
    private static final class Pain {
        /**
         * Used to attribute each pulse's damage to the caster while they are online.
         */
        final UUID caster;
        final long end;
        final float damage;
        /**
         * Starts at 0, so the first tickPain pass after the cast fires a pulse at once; each pulse
         * then pushes it 10 ticks ahead.
         */
        long next;

        Pain(UUID caster, long end, float damage) {
            this.caster = caster;
            this.end = end;
            this.damage = damage;
        }
    }

    /** The victim is compelled to walk to the caster for `end`. */
    private static final class Lure {
        final UUID caster;
        final long end;
        /**
         * Throttles re-pathing for mobs to once every 10 ticks; players are pushed every tick and
         * ignore it.
         */
        long nextTick = 0L;

        Lure(UUID caster, long end) {
            this.caster = caster;
            this.end = end;
        }
    }

    /** The mob fights for the caster until `end` (then reverts to normal AI). */
    private static final class Dominated {
        final UUID caster;
        final long end;
        /**
         * Throttles retargeting to once every 10 ticks.
         */
        long nextTick = 0L;

        Dominated(UUID caster, long end) {
            this.caster = caster;
            this.end = end;
        }
    }

    /** A control session: giving an order within `expiry` commands this target. */
    private static final class Control {
        /**
         * Orders spoken in chat reach this target only when the speaker is this caster.
         */
        final UUID caster;
        final long expiry; // window to give the next order within

        Control(UUID caster, long expiry) {
            this.caster = caster;
            this.expiry = expiry;
        }
    }

    /** A phrase matched in the chat message, in the order it was said. */
    private static final class ParsedOrder {
        final OrderType type;
        /**
         * Start offset of the match in the lower-cased message; sorting on it restores the order
         * the phrases were spoken in.
         */
        final int index;

        ParsedOrder(OrderType type, int index) {
            this.type = type;
            this.index = index;
        }
    }

    /** True if the player has completed the given advancement. */
    private static boolean hasAdv(ServerPlayer p, String id) {
        // Without the handle this check reads through, the answer is false and nothing is logged.
        if (p.f_8924_ == null) return false;
        Advancement adv = p.f_8924_.m_129889_().m_136041_(new ResourceLocation(id));
        // An id the server doesn't know counts as not completed, so every gated ability refuses.
        if (adv == null) {
            // Missing advancement = abilities silently never work. Warn once so a wrong
            // id is obvious in the server log instead of a mystery.
            if (warnedMissingAdv.add(id)) {
                LOGGER.warn("[PsychicAbility] Advancement '{}' was not found on the server. "
                        + "Check data/vampire/advancements/ for the exact file name.", id);
            }
            return false;
        }
        // True only when the player's progress on that advancement is complete.
        return p.m_8960_().m_135996_(adv).m_8193_();
    }

    /** minimum requirements = advancement `vampire:psychic` complete. */
    public static boolean isPsychic(ServerPlayer p) {
        // The single gate for being a psychic; cast(), giveOrder, syncFlags and the death handler
        // all go through it.
        return hasAdv(p, ADV_PSYCHIC);
    }

    /**
     * Ruler status is owned by RulerOfHellPassiveSystem; this is only a local shortcut.
     */
    private static boolean isRuler(ServerPlayer p) {
        return RulerOfHellPassiveSystem.isRuler(p);
    }

    public static boolean isFocused(ServerPlayer p) {
        // No entry means not focused; an entry is removed on read once it is expired or stale.
        Long until = focusExpiry.get(p.m_20148_());
        if (until == null) return false;
        MinecraftServer server = p.m_20194_();
        if (server == null) return false;
        long now = server.m_129921_();
        // expired, or further out than a focus could ever last (a stale entry)
        if (now > until || until - now > FOCUS_TICKS + 40) {
            focusExpiry.remove(p.m_20148_());
            return false;
        }
        return true;
    }

    // ── Network → server: the spell-wheel menu ────────────────────────────────

    /** Called from the wheel packet. Returns true if a spell was actually cast. */
    public static boolean castFromWheel(ServerPlayer p, String key) {
        // Shared by the cast packet and the command; an unknown key returns false with no message
        // to the player.
        Ability a = BY_KEY.get(key);
        return a != null && cast(p, a);
    }

    // ── Casting ───────────────────────────────────────────────────────────────

    private static boolean cast(ServerPlayer p, Ability a) {
        // The checks below run in a fixed order and each returns false before anything is spent,
        // so a refused cast costs neither energy nor cooldown.
        MinecraftServer server = p.m_20194_();
        if (server == null) return false;

        // server-side advancement check is authoritative — the client flag is only cosmetic
        if (!isPsychic(p)) {
            syncFlags(p, true); // re-send, in case a client is holding stale flags
            LOGGER.warn("[PsychicAbility] {} refused: the server doesn't see vampire:psychic as completed. "
                    + "Run /pability status.", p.m_36316_().getName());
            fail(p, "Only psychics can use these abilities.");
            return false;
        }
        // Checked before the level and ruler gates, so a player carrying the Staff sees this
        // message whatever spell they try.
        if (hasStaff(p)) {
            fail(p, "The Staff's frequency scrambles your thoughts.");
            return false;
        }

        // Ruler spells skip the level test entirely; every other spell needs the kill-based level.
        if (isRulerAbility(a)) {
            if (!isRuler(p)) {
                syncFlags(p, true);
                fail(p, "Only the Ruler of Hell can use " + a.displayName + ".");
                return false;
            }
        } else {
            int level = getLevel(p);
            if (level < a.requiredLevel) {
                fail(p, a.displayName + " needs psychic level " + a.requiredLevel
                        + " (you are level " + level + ").");
                return false;
            }
        }

        // Read once; the cooldown checks and the stored ready tick below all use this same value.
        long now = server.m_129921_();

        // A severed mind can't use earthly powers — it isn't in the body.
        if (severed.containsKey(p.m_20148_())) {
            fail(p, "Your mind is outside your body.");
            return false;
        }
        // A shattered caster is frozen in terror and can't cast.
        if (isShattered(p, now)) {
            fail(p, "You are frozen in terror.");
            return false;
        }
        // One inner map per caster, created on the first cast and kept when the player logs out,
        // so relogging does not reset cooldowns.
        Map<String, Long> cds = cooldowns.computeIfAbsent(p.m_20148_(), k -> new HashMap<>());
        long ready = cds.getOrDefault(a.key, 0L);
        // a ready tick further out than the cooldown itself can only be stale
        if (ready - now > a.cooldown + 40) {
            ready = 0L;
            cds.remove(a.key);
        }
        if (now < ready) {
            // Rounds up to whole seconds: 21 ticks left shows 2s, 20 shows 1s.
            long secs = (ready - now + 19) / 20;
            p.m_5661_(Component.m_237113_("§7" + a.displayName + " recharging... §f" + secs + "s"), true);
            return false;
        }

        // Free spells skip this check, and the matching spend below.
        if (!isFree(a) && !PsychicEnergySystem.canAfford(p, a.key)) {
            p.m_5661_(Component.m_237113_("§cNot enough psychic energy for " + a.displayName
                    + " §7(need §f" + PsychicEnergySystem.cost(a.key)
                    + "§7, have §f" + (int) PsychicEnergySystem.get(p) + "§7)"), true);
            return false;
        }

        // Read before execute, so casting FOCUS while focus is still active gets the reduced
        // 720-tick cooldown, and a fresh FOCUS cast counts the unfocused 1200.
        boolean focused = isFocused(p);
        boolean ok = execute(p, a, focused);
        // Energy and cooldown are taken only when the ability reports success. Abilities return
        // true when the Staff blocks them, so those attempts are still charged; they return false
        // for no target, bosses or empty bodies, which costs nothing.
        if (ok) {
            if (!isFree(a)) PsychicEnergySystem.spend(p, a.key);
            // Stored as an absolute tick, using the same focused flag that execute ran with.
            cds.put(a.key, now + a.cooldownFor(focused));
            if (a == Ability.FOCUS) {
                // Starts the energy surge for the same 600 ticks as the focus window; the returned
                // cap is only shown to the player.
                int cap = PsychicEnergySystem.startSurge(p, FOCUS_TICKS);
                p.m_5661_(Component.m_237113_("§3§lVOICE OF FOCUS §7— powers sharpened and "
                        + "psychic energy surging to §f" + cap + " §7for 30 seconds."), true);
            }
        }
        return ok;
    }

    private static boolean execute(ServerPlayer p, Ability a, boolean focused) {
        // A switch expression over an enum must cover every constant, so a new Ability without a
        // case here stops the code compiling.
        return switch (a) {
            case MIND_READ -> mindRead(p, focused);
            case MIND_SENSE -> mindSense(p, focused);
            case QUELL -> quell(p, focused);
            case SIREN_CALL -> sirenCall(p, focused);
            case DOMINATE -> dominate(p, focused);
            case MIND_BLAST -> mindBlast(p, focused);
            case FOCUS -> voiceOfFocus(p);
            case PSYCHIC_PAIN -> psychicPain(p, focused);
            case MIND_SHATTER -> mindShatter(p, focused);
            case ABSOLUTE_CONTROL -> absoluteControl(p, focused);
            case MIND_SEVERANCE -> mindSeverance(p, focused);
            case HELL_GATE -> RulerOfHellAbilitySystem.hellGate(p, focused);
            case IMAGINATION -> RulerOfHellAbilitySystem.imagination(p, focused);
            case CONJURE -> RulerOfHellAbilitySystem.conjure(p, focused);
            case EDIT_MODE -> RulerOfHellAbilitySystem.editMode(p, focused);
            case HELLFIRE_ARMS -> HellfireArmsSystem.toggle(p, focused);
        };
    }

    // ── Abilities ─────────────────────────────────────────────────────────────

    private static boolean mindRead(ServerPlayer p, boolean focused) {
        // Focus doubles the reach, from 20 to 40 blocks.
        LivingEntity t = targetInSight(p, focused ? READ_RANGE_FOCUSED : READ_RANGE_NORMAL);
        if (t == null) {
            fail(p, "Look at a mind to read it.");
            return false;
        }
        ServerLevel level = p.m_284548_();
        level.m_8767_(ParticleTypes.f_123809_, t.m_20185_(), t.m_20188_(), t.m_20189_(),
                25, 0.3, 0.4, 0.3, 0.4);
        sound(level, p, SoundEvents.f_276532_, 0.9f, 0.7f);

        if (hasStaff(t)) {
            fail(p, "A harsh frequency blocks you out of " + nameOf(t) + "'s mind.");
            if (t instanceof ServerPlayer v) {
                v.m_213846_(Component.m_237113_(
                        "§7The Staff hums — something tried to read you and bounced off."));
            }
            // Returns true so cast() still charges energy and starts the cooldown for the blocked
            // read.
            return true;
        }

        // Within 3.5 blocks the read goes deep and adds position and memories; distance is
        // compared squared, against 12.25.
        boolean deep = p.m_20280_(t) <= READ_CONTACT_RANGE * READ_CONTACT_RANGE;
        String name = nameOf(t);
        p.m_213846_(Component.m_237113_("§3§lYou slip into " + name + "'s mind"
                + (deep ? " §7(deep read)" : "") + "§3:"));

        // species / classification
        String what;
        if (t instanceof ServerPlayer player) {
            // Players are described by their advancements; everything else by its entity type's
            // description.
            what = describePlayer(player);
        } else {
            what = t.m_6095_().m_20676_().getString();
        }
        p.m_213846_(Component.m_237113_("§7Mind of: §f" + what));

        // health
        String hp = String.format(Locale.ROOT, "%.0f/%.0f", t.m_21223_(), t.m_21233_());
        String extra = t instanceof ServerPlayer player
                ? " §7· Hunger: §f" + player.m_36324_().m_38702_() + "/20" : "";
        p.m_213846_(Component.m_237113_("§7Health: §f" + hp + extra));

        // what they carry in their hands
        ItemStack held = t.m_21205_();
        p.m_213846_(Component.m_237113_("§7Holding: §f"
                + (held.m_41619_() ? "nothing" : held.m_41786_().getString())));

        // current thoughts (mobs only — players get a softer read)
        if (t instanceof Mob m) {
            LivingEntity tgt = m.m_5448_();
            String thought = tgt != null ? "§cThinking about hurting §f" + nameOf(tgt)
                    : (m instanceof NeutralMob nm && nm.m_21660_()) ? "§cAngry, but at no one in sight"
                    : "§aCalm";
            p.m_213846_(Component.m_237113_("§7Thoughts: " + thought));
        } else if (t instanceof ServerPlayer player) {
            p.m_213846_(Component.m_237113_("§7Thoughts: §f"
                    + (player.m_6144_() ? "wary and hiding" : player.m_20142_() ? "in a hurry" : "unhurried")));
        }

        // deep read only: location + memories (spawn point, last death)
        if (deep) {
            p.m_213846_(Component.m_237113_("§7Right now at: §f" + (int) t.m_20185_() + ", "
                    + (int) t.m_20186_() + ", " + (int) t.m_20189_()
                    + " §8(" + t.m_9236_().m_46472_().m_135782_() + ")"));
            if (t instanceof ServerPlayer player) {
                BlockPos spawn = player.m_8961_();
                p.m_213846_(Component.m_237113_("§7Memory — home: §f"
                        + (spawn == null ? "no bed or anchor they remember"
                        : spawn.m_123341_() + ", " + spawn.m_123342_() + ", " + spawn.m_123343_())));
                // Empty when the game has no death position for the player, which prints "none
                // they remember".
                Optional<GlobalPos> died = player.m_219759_();
                p.m_213846_(Component.m_237113_("§7Memory — last death: §f"
                        + (died.isPresent()
                        ? died.get().m_122646_().m_123341_() + ", " + died.get().m_122646_().m_123342_()
                        + ", " + died.get().m_122646_().m_123343_() + " §8(" + died.get().m_122640_().m_135782_() + ")"
                        : "none they remember")));
            } else if (t instanceof TamableAnimal ta && ta.m_269323_() != null) {
                p.m_213846_(Component.m_237113_("§7Memory — loyal to: §f"
                        + nameOf(ta.m_269323_())));
            }
        }

        // little “you were read” hint for players
        if (t instanceof ServerPlayer v) {
            v.m_213846_(Component.m_237113_("§3A cold, gentle pressure presses against your thoughts..."));
        }
        return true;
    }

    /**
     * Original vampire takes precedence over plain vampire through the else-if; the other tags
     * stack. Example: a vampire psychic at level 3 reads "a vampire, a psychic (level 3)"; no tags
     * at all reads "human".
     */
    private static String describePlayer(ServerPlayer player) {
        List<String> tags = new ArrayList<>();
        if (hasAdv(player, "vampire:original_vampire")) tags.add("an Original vampire");
        else if (hasAdv(player, "vampire:vampire_base")) tags.add("a vampire");
        if (hasAdv(player, "vampire:lycanthropy")) tags.add("a werewolf");
        if (hasAdv(player, "vampire:hybrid")) tags.add("a hybrid");
        if (hasAdv(player, ADV_PSYCHIC)) tags.add("a psychic (level " + getLevel(player) + ")");
        return tags.isEmpty() ? "human" : String.join(", ", tags);
    }

    private static boolean mindSense(ServerPlayer p, boolean focused) {
        // The radius also bounds the box search and is re-checked as a sphere below, so corners of
        // the box are excluded.
        double r = focused ? SENSE_RADIUS_FOCUSED : SENSE_RADIUS_NORMAL;
        ServerLevel level = p.m_284548_();
        int players = 0, monsters = 0, others = 0;
        LivingEntity nearest = null;
        double nearestD = Double.MAX_VALUE;
        for (LivingEntity e : level.m_6443_(LivingEntity.class, p.m_20191_().m_82400_(r),
                x -> valid(p, x) && x.m_20280_(p) <= r * r)) {
            // undead, Staff carriers and left-behind bodies aren't sensed
            if (e.m_6336_() == MobType.f_21641_ || hasStaff(e)
                    || bodies.containsKey(e.m_20148_())) continue;
            // Players are counted before the Enemy test, so a player is never counted as hostile.
            if (e instanceof Player) players++;
            else if (e instanceof Enemy) monsters++;
            else others++;
            // Distances stay squared for comparison; only the final message takes the square root.
            double d = e.m_20280_(p);
            if (d < nearestD) {
                nearestD = d;
                nearest = e;
            }
            if (focused) {
                // focused sense also reveals WHERE they are
                e.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 100, 0, false, false));
            }
        }
        sound(level, p, SoundEvents.f_144243_, 1.0f, 0.6f);
        level.m_8767_(ParticleTypes.f_123809_, p.m_20185_(), p.m_20186_() + 1.6, p.m_20189_(),
                30, 0.6, 0.6, 0.6, 0.6);

        int total = players + monsters + others;
        // Returns true even when nothing is found, so the empty search still costs energy and
        // cooldown.
        if (total == 0) {
            p.m_213846_(Component.m_237113_("§3Your mind reaches out... and finds nothing."));
            return true;
        }
        p.m_213846_(Component.m_237113_("§3You feel §f" + total + " §3mind" + (total == 1 ? "" : "s")
                + " nearby: §f" + players + " §3player" + (players == 1 ? "" : "s")
                + ", §c" + monsters + " §3hostile, §a" + others + " §3other."));
        if (nearest != null) {
            // Direction comes from the horizontal offset of the closest mind, converted by
            // compass().
            p.m_213846_(Component.m_237113_("§3The closest is §f" + nameOf(nearest)
                    + " §3— about §f" + (int) Math.sqrt(nearestD) + " blocks §3to the §f"
                    + compass(nearest.m_20185_() - p.m_20185_(), nearest.m_20189_() - p.m_20189_())
                    + "§3."));
        }
        return true;
    }

    private static boolean quell(ServerPlayer p, boolean focused) {
        // Focus widens the radius from 12 to 20 and lengthens the quiet from 240 to 400 ticks.
        double r = focused ? QUELL_RADIUS_FOCUSED : QUELL_RADIUS_NORMAL;
        long end = p.m_20194_().m_129921_() + (focused ? QUELL_TICKS_FOCUSED : QUELL_TICKS_NORMAL);
        ServerLevel level = p.m_284548_();
        int count = 0;
        for (Mob m : level.m_6443_(Mob.class, p.m_20191_().m_82400_(r),
                x -> valid(p, x) && x.m_20280_(p) <= r * r)) {
            // A mob counts as hostile if it is an Enemy, has a current target, or is an angry
            // neutral mob; peaceful mobs with none of these are left alone.
            boolean hostile = m instanceof Enemy || m.m_5448_() != null
                    || (m instanceof NeutralMob nm && nm.m_21660_());
            if (!hostile) continue;
            if (m.m_6095_().m_204039_(Tags.EntityTypes.BOSSES)) continue; // never ward off bosses
            if (hasStaff(m)) continue;
            if (bodies.containsKey(m.m_20148_())) continue;
            // Removing domination first means a quelled puppet stops fighting too; otherwise
            // onChangeTarget would keep honouring the domination.
            dominated.remove(m.m_20148_());
            // Its target and its record of who hurt it are cleared, its path is stopped and
            // neutral anger is reset, so the mob has nothing left to chase.
            m.m_6710_(null);
            m.m_6703_(null);
            m.m_21573_().m_26573_();
            if (m instanceof NeutralMob nm) nm.m_21662_();
            // onChangeTarget cancels new targets until this tick and then removes the entry
            // lazily.
            quieted.put(m.m_20148_(), end);
            level.m_8767_(ParticleTypes.f_123748_, m.m_20185_(), m.m_20186_() + m.m_20206_() + 0.2, m.m_20189_(),
                    4, 0.3, 0.2, 0.3, 0.0);
            count++;
        }
        // No hostile mind in range returns false, so nothing is charged.
        if (count == 0) {
            fail(p, "There are no hostile minds to quiet.");
            return false;
        }
        // particle ring around the caster
        for (int i = 0; i < 24; i++) {
            double a = 2 * Math.PI * i / 24;
            level.m_8767_(ParticleTypes.f_123810_, p.m_20185_() + Math.cos(a) * 1.5,
                    p.m_20186_() + 0.3, p.m_20189_() + Math.sin(a) * 1.5, 1, 0.0, 0.1, 0.0, 0.02);
        }
        sound(level, p, SoundEvents.f_11737_, 1.0f, 1.4f);
        p.m_5661_(Component.m_237113_("§3A hush settles. §f" + count + " §3mind"
                + (count == 1 ? "" : "s") + " fall quiet."), true);
        return true;
    }

    private static boolean sirenCall(ServerPlayer p, boolean focused) {
        // Focus widens the call from 16 to 28 blocks and lengthens it from 100 to 180 ticks.
        double r = focused ? CALL_RADIUS_FOCUSED : CALL_RADIUS_NORMAL;
        long end = p.m_20194_().m_129921_() + (focused ? CALL_TICKS_FOCUSED : CALL_TICKS_NORMAL);
        ServerLevel level = p.m_284548_();
        int count = 0;
        for (LivingEntity e : level.m_6443_(LivingEntity.class, p.m_20191_().m_82400_(r),
                x -> valid(p, x) && x.m_20280_(p) <= r * r)) {
            if (e.m_6095_().m_204039_(Tags.EntityTypes.BOSSES)) continue; // never call bosses
            if (hasStaff(e)) continue;
            if (bodies.containsKey(e.m_20148_())) continue;
            // Undead players can still be called; only undead mobs are skipped.
            if (e.m_6336_() == MobType.f_21641_ && !(e instanceof Player)) continue; // undead mobs can't hear it
            // Replaces any earlier lure on the same victim, so the latest caster wins.
            lured.put(e.m_20148_(), new Lure(p.m_20148_(), end));
            // Its current target is dropped at once; onChangeTarget refuses new targets for as
            // long as the lure entry exists.
            if (e instanceof Mob m) m.m_6710_(null);
            if (e instanceof ServerPlayer v) {
                v.m_213846_(Component.m_237113_(
                        "§3A sweet, distant voice calls to you... you drift toward it."));
            }
            level.m_8767_(ParticleTypes.f_123758_, e.m_20185_(), e.m_20186_() + e.m_20206_() + 0.3,
                    e.m_20189_(), 2, 0.2, 0.2, 0.2, 1.0);
            count++;
        }
        // No one in range returns false, so nothing is charged.
        if (count == 0) {
            fail(p, "No minds close enough to hear your call.");
            return false;
        }
        sound(level, p, SoundEvents.f_276532_, 1.4f, 1.2f);
        sound(level, p, SoundEvents.f_215670_, 1.0f, 0.6f);
        p.m_5661_(Component.m_237113_("§3Your voice carries. §f" + count + " §3mind"
                + (count == 1 ? "" : "s") + " answer."), true);
        return true;
    }

    private static boolean dominate(ServerPlayer p, boolean focused) {
        LivingEntity t = targetInSight(p, focused ? DOMINATE_RANGE_FOCUSED : DOMINATE_RANGE_NORMAL);
        if (t == null) {
            fail(p, "Look into a mind to take hold of it.");
            return false;
        }
        // Bosses return false, so the attempt costs nothing; a Staff carrier returns true below
        // and is charged.
        if (t.m_6095_().m_204039_(Tags.EntityTypes.BOSSES)) {
            fail(p, nameOf(t) + "'s mind is too vast to seize.");
            return false;
        }
        ServerLevel level = p.m_284548_();
        if (hasStaff(t)) {
            fail(p, "A harsh frequency throws you out of " + nameOf(t) + "'s mind.");
            if (t instanceof ServerPlayer v) {
                v.m_213846_(Component.m_237113_("§7The Staff hums — a foreign will slides off you."));
            }
            return true;
        }
        long now = p.m_20194_().m_129921_();

        // Mob domination lasts 200 ticks, or 400 when focused.
        int dur = focused ? DOMINATE_TICKS_FOCUSED : DOMINATE_TICKS_NORMAL;
        level.m_8767_(ParticleTypes.f_123809_, t.m_20185_(), t.m_20188_(), t.m_20189_(),
                30, 0.4, 0.5, 0.4, 0.5);
        sound(level, p, SoundEvents.f_11851_, 0.8f, 0.6f);

        if (t instanceof Mob m) {
            // Quiet and lure are removed so neither map can cancel the targets tickDominated
            // picks; onChangeTarget consults domination first in any case.
            quieted.remove(m.m_20148_());
            lured.remove(m.m_20148_());
            // Replaces any earlier domination, so the most recent caster owns the mob.
            dominated.put(m.m_20148_(), new Dominated(p.m_20148_(), now + dur));
            // forget who last hurt it and drop its target; tickDominated picks a new one
            m.m_6703_(null);
            m.m_6710_(null);
            p.m_5661_(Component.m_237113_("§3You seize " + nameOf(m) + "'s mind. It fights for you."), true);
        } else if (t instanceof ServerPlayer v) {
            // players: disorient and stagger them
            int ticks = focused ? 140 : 80;
            v.m_7292_(new MobEffectInstance(MobEffects.f_19604_, ticks, 0, false, false));
            v.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ticks, 1, false, false));
            v.m_7292_(new MobEffectInstance(MobEffects.f_19613_, ticks, 0, false, false));
            v.m_213846_(Component.m_237113_(
                    "§3Another will clamps down on your thoughts — you can't think straight!"));
            p.m_5661_(Component.m_237113_("§3You wrench at " + nameOf(v) + "'s mind. They stagger."), true);
        } else {
            // anything else: brief slowness
            t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1, false, false));
            p.m_5661_(Component.m_237113_("§3You press against " + nameOf(t) + "'s mind."), true);
        }
        return true;
    }

    private static boolean mindBlast(ServerPlayer p, boolean focused) {
        // Focus raises the radius from 6 to 9 and the damage from 8 to 14.
        double r = focused ? BLAST_RADIUS_FOCUSED : BLAST_RADIUS_NORMAL;
        float damage = focused ? BLAST_DAMAGE_FOCUSED : BLAST_DAMAGE_NORMAL;
        ServerLevel level = p.m_284548_();

        for (LivingEntity e : level.m_6443_(LivingEntity.class, p.m_20191_().m_82400_(r),
                x -> valid(p, x) && x.m_20280_(p) <= r * r)) {
            // Every valid entity in the sphere is hit, players included; dmg() names the caster as
            // the source.
            e.m_6469_(dmg(p), damage);
            Vec3 away = new Vec3(e.m_20185_() - p.m_20185_(), 0, e.m_20189_() - p.m_20189_());
            // A target standing exactly on the caster has no direction, so it is pushed along +x
            // instead of getting a zero vector.
            away = away.m_82556_() < 1e-4 ? new Vec3(1, 0, 0) : away.m_82541_();
            double push = focused ? 1.6 : 1.1;
            // Horizontal speed is replaced, not added to, and the upward kick is a fixed 0.4
            // whatever the focus.
            e.m_20334_(away.f_82479_ * push, 0.4, away.f_82481_ * push);
            e.f_19864_ = true; // sync the knockback to the client
            // brief psychic stagger
            e.m_7292_(new MobEffectInstance(MobEffects.f_19604_, focused ? 140 : 80, 0, false, false));
        }

        // expanding ring
        level.m_8767_(ParticleTypes.f_235902_, p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(),
                1, 0, 0, 0, 0);
        for (int i = 0; i < 36; i++) {
            double a = 2 * Math.PI * i / 36;
            level.m_8767_(ParticleTypes.f_123810_, p.m_20185_() + Math.cos(a) * (r * 0.6),
                    p.m_20186_() + 0.4, p.m_20189_() + Math.sin(a) * (r * 0.6), 1, 0.0, 0.2, 0.0, 0.1);
        }
        // Returns true whether or not anything was hit.
        sound(level, p, SoundEvents.f_215771_, 0.8f, 1.3f);
        p.m_36399_(6f); // exhaustion backlash for the caster
        p.m_5661_(Component.m_237113_("§3§lPSYCHIC BLAST"), true);
        return true;
    }

    private static boolean voiceOfFocus(ServerPlayer p) {
        // The focus window is 600 ticks from now; isFocused checks this value on each later cast.
        focusExpiry.put(p.m_20148_(), (long) p.m_20194_().m_129921_() + FOCUS_TICKS);
        ServerLevel level = p.m_284548_();
        // rising spiral of particles around the caster
        for (int i = 0; i < 20; i++) {
            double a = 2 * Math.PI * i / 20;
            level.m_8767_(ParticleTypes.f_123758_, p.m_20185_() + Math.cos(a) * 1.0,
                    p.m_20186_() + 1.0 + i * 0.05, p.m_20189_() + Math.sin(a) * 1.0, 1, 0.0, 0.0, 0.0, 1.0);
        }
        sound(level, p, SoundEvents.f_276532_, 1.2f, 0.9f);
        // Forced, so the client shows focus at once instead of waiting for the next periodic sync.
        syncFlags(p, true);
        return true;
    }

    // ── Level 2 ───────────────────────────────────────────────────────────────

    private static boolean psychicPain(ServerPlayer p, boolean focused) {
        LivingEntity t = targetInSight(p, focused ? PAIN_RANGE_FOCUSED : PAIN_RANGE_NORMAL);
        if (t == null) {
            fail(p, "Look into a mind to fill it with pain.");
            return false;
        }
        // Checked before the boss test, so an empty body reports itself and costs nothing.
        if (bodies.containsKey(t.m_20148_())) {
            fail(p, "That is only an empty body.");
            return false;
        }
        if (t.m_6095_().m_204039_(Tags.EntityTypes.BOSSES)) {
            fail(p, nameOf(t) + "'s mind is too vast to hurt.");
            return false;
        }
        ServerLevel level = p.m_284548_();
        if (hasStaff(t)) {
            fail(p, "A harsh frequency blocks the pain from reaching " + nameOf(t) + ".");
            if (t instanceof ServerPlayer v) {
                v.m_213846_(Component.m_237113_(
                        "§7The Staff hums — a wave of pain breaks against it."));
            }
            return true;
        }
        long now = p.m_20194_().m_129921_();
        int dur = focused ? PAIN_TICKS_FOCUSED : PAIN_TICKS_NORMAL;
        float dmg = focused ? PAIN_DAMAGE_FOCUSED : PAIN_DAMAGE_NORMAL;
        // Replaces any running pain on this target, with the new caster, length and damage.
        pained.put(t.m_20148_(), new Pain(p.m_20148_(), now + dur, dmg));
        // Both effects last exactly as long as the pain itself.
        t.m_7292_(new MobEffectInstance(MobEffects.f_19604_, dur, 0, false, false));
        t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, dur, 1, false, false));
        // The current target is dropped here; onChangeTarget blocks new ones while the pained
        // entry exists.
        if (t instanceof Mob m) {
            m.m_6710_(null);
            m.m_21573_().m_26573_();
        }
        level.m_8767_(ParticleTypes.f_123798_, t.m_20185_(), t.m_20188_(), t.m_20189_(),
                12, 0.3, 0.4, 0.3, 0.2);
        level.m_8767_(ParticleTypes.f_123746_, t.m_20185_(), t.m_20186_() + 1.0, t.m_20189_(),
                10, 0.3, 0.5, 0.3, 0.03);
        sound(level, p, SoundEvents.f_215775_, 0.8f, 1.2f);
        p.m_5661_(Component.m_237113_("§3You fill " + nameOf(t) + "'s mind with agony."), true);
        if (t instanceof ServerPlayer v) {
            v.m_213846_(Component.m_237113_(
                    "§cWhite-hot pain tears through your skull — and nothing is touching you!"));
        }
        return true;
    }

    private static void tickPain(MinecraftServer server, long now) {
        // Iterates a copy so entries can be removed inside the loop.
        for (Map.Entry<UUID, Pain> e : new ArrayList<>(pained.entrySet())) {
            UUID id = e.getKey();
            Pain pain = e.getValue();
            LivingEntity t = findLiving(server, id);
            // A missing or dead target, or the end tick, ends the pain with no message.
            if (t == null || !t.m_6084_() || now >= pain.end) {
                pained.remove(id);
                continue;
            }
            if (t instanceof Mob m) {
                m.m_6710_(null); // can't hold a target while in pain
            }
            // The target is still cleared every tick; only the damage waits for the half-second
            // pulse.
            if (now < pain.next) continue;
            pain.next = now + 10; // hurt every half second
            float dmg = pain.damage;
            if (t instanceof ServerPlayer) {
                // Example: a player at 3 health with a 2.5 pulse takes min(2.5, 3 - 2) = 1, ending
                // at 2; at 2 health the pulse becomes 0 and is skipped, so pain alone cannot bring
                // a player below 2.
                dmg = Math.min(dmg, Math.max(0f, t.m_21223_() - PAIN_PLAYER_FLOOR));
            }
            if (dmg > 0f) {
                ServerPlayer caster = server.m_6846_().m_11259_(pain.caster);
                // With the caster offline the damage falls back to a generic source built from the
                // target itself.
                DamageSource src = caster != null ? dmg(caster)
                        : t.m_269291_().m_269425_();
                t.f_19802_ = 0; // skip invulnerability frames so every pulse lands
                t.m_6469_(src, dmg);
            }
            if (t.m_9236_() instanceof ServerLevel level) {
                level.m_8767_(ParticleTypes.f_123798_, t.m_20185_(), t.m_20188_(), t.m_20189_(),
                        3, 0.2, 0.2, 0.2, 0.1);
            }
        }
    }

    private static boolean mindShatter(ServerPlayer p, boolean focused) {
        LivingEntity t = targetInSight(p, focused ? SHATTER_RANGE_FOCUSED : SHATTER_RANGE_NORMAL);
        if (t == null) {
            fail(p, "Look into a mind to shatter it.");
            return false;
        }
        if (bodies.containsKey(t.m_20148_())) {
            fail(p, "That is only an empty body.");
            return false;
        }
        if (t.m_6095_().m_204039_(Tags.EntityTypes.BOSSES)) {
            fail(p, nameOf(t) + "'s mind is too vast to shatter.");
            return false;
        }
        ServerLevel level = p.m_284548_();
        if (hasStaff(t)) {
            fail(p, "A harsh frequency holds " + nameOf(t) + "'s mind together.");
            if (t instanceof ServerPlayer v) {
                v.m_213846_(Component.m_237113_("§7The Staff hums — a foreign dread slides off you."));
            }
            return true;
        }
        long now = p.m_20194_().m_129921_();
        int dur = focused ? SHATTER_TICKS_FOCUSED : SHATTER_TICKS_NORMAL;
        // Overwrites any earlier terror with the new end tick.
        shattered.put(t.m_20148_(), now + dur);
        // it overrides domination, lures, control sessions and any unfinished order
        dominated.remove(t.m_20148_());
        lured.remove(t.m_20148_());
        controls.remove(t.m_20148_());
        orders.remove(t.m_20148_());
        // Five effects for the whole duration; the first two are the same pair doStandStill uses
        // to freeze a target, with one extra level on the first.
        t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, dur, 7, false, false));
        t.m_7292_(new MobEffectInstance(MobEffects.f_19603_, dur, 128, false, false));
        t.m_7292_(new MobEffectInstance(MobEffects.f_19613_, dur, 4, false, false));
        t.m_7292_(new MobEffectInstance(MobEffects.f_19599_, dur, 4, false, false));
        t.m_7292_(new MobEffectInstance(MobEffects.f_216964_, dur, 0, false, false));
        // Target and attacker record are cleared and the path stopped; tickShattered repeats the
        // target and path clearing every tick.
        if (t instanceof Mob m) {
            m.m_6710_(null);
            m.m_6703_(null);
            m.m_21573_().m_26573_();
        }
        level.m_8767_(ParticleTypes.f_123746_, t.m_20185_(), t.m_20186_() + 1.0, t.m_20189_(),
                25, 0.4, 0.7, 0.4, 0.04);
        level.m_8767_(ParticleTypes.f_235898_, t.m_20185_(), t.m_20188_(), t.m_20189_(),
                10, 0.3, 0.3, 0.3, 0.02);
        sound(level, p, SoundEvents.f_215772_, 0.9f, 1.4f);
        p.m_5661_(Component.m_237113_("§3§lMIND SHATTER §7— " + nameOf(t)
                + " is certain they are about to die."), true);
        // what the target actually perceives
        if (t instanceof ServerPlayer v) {
            title(v, "§4§lYOU ARE ABOUT TO DIE", "§7You can't move. You can't speak.");
            v.m_213846_(Component.m_237113_("§4Every instinct screams that this is the end. "
                    + "Your body will not obey you — your voice is gone."));
        }
        return true;
    }

    /** Keeps shattered targets frozen until their terror ends. */
    private static void tickShattered(MinecraftServer server, long now) {
        // Iterates a copy because entries are removed inside the loop.
        for (Map.Entry<UUID, Long> e : new ArrayList<>(shattered.entrySet())) {
            UUID id = e.getKey();
            long end = e.getValue();
            LivingEntity t = findLiving(server, id);
            // Missing or dead targets are dropped without a message.
            if (t == null || !t.m_6084_()) {
                shattered.remove(id);
                continue;
            }
            // Ending is checked before the hold below, so at the end tick the target is released
            // rather than held once more.
            if (now >= end) {
                shattered.remove(id);
                if (t instanceof ServerPlayer sp) {
                    sp.m_213846_(Component.m_237113_(
                            "§7The vision fades. You are alive. You can move and speak again."));
                }
                continue;
            }
            if (t instanceof Mob m) {
                m.m_6710_(null);
                m.m_21573_().m_26573_();
            }
            // Keyed on the global tick, so every shattered target gets its heartbeat and particles
            // on the same tick, once a second.
            if (now % 20 == 0) {
                // the constant, terminal heartbeat of someone who thinks they are dying
                if (t instanceof ServerPlayer sp) {
                    sp.m_6330_(SoundEvents.f_215762_, SoundSource.MASTER, 1f, 1f);
                }
                if (t.m_9236_() instanceof ServerLevel level) {
                    level.m_8767_(ParticleTypes.f_123746_, t.m_20185_(), t.m_20186_() + 1.0, t.m_20189_(),
                            3, 0.3, 0.5, 0.3, 0.02);
                }
            }
        }
    }

    /**
     * Sends the timings first (fade in 5, hold 80, fade out 20 ticks, about 5 seconds), then the
     * title and subtitle text.
     */
    private static void title(ServerPlayer sp, String main, String sub) {
        sp.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket(5, 80, 20));
        sp.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket(Component.m_237113_(main)));
        sp.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket(Component.m_237113_(sub)));
    }

    // ── Level 5 ───────────────────────────────────────────────────────────────

    private static boolean absoluteControl(ServerPlayer p, boolean focused) {
        // Focus extends reach from 24 to 40 blocks and the order window from 200 to 300 ticks.
        LivingEntity t = targetInSight(p, focused ? CONTROL_RANGE_FOCUSED : CONTROL_RANGE_NORMAL);
        if (t == null) {
            fail(p, "Look into a mind to take absolute control of it.");
            return false;
        }
        if (bodies.containsKey(t.m_20148_())) {
            fail(p, "That is only an empty body.");
            return false;
        }
        if (t.m_6095_().m_204039_(Tags.EntityTypes.BOSSES)) {
            fail(p, nameOf(t) + "'s mind is too vast to command.");
            return false;
        }
        ServerLevel level = p.m_284548_();
        if (hasStaff(t)) {
            fail(p, "A harsh frequency throws you out of " + nameOf(t) + "'s mind.");
            if (t instanceof ServerPlayer v) {
                v.m_213846_(Component.m_237113_("§7The Staff hums — a crushing will slides off you."));
            }
            return true;
        }
        long now = p.m_20194_().m_129921_();
        int window = focused ? CONTROL_WINDOW_FOCUSED : CONTROL_WINDOW_NORMAL;

        // clear every other hold on the target
        dominated.remove(t.m_20148_());
        // Shattered is not in this list; terror set by Mind Shatter still stands alongside the
        // control session.
        lured.remove(t.m_20148_());
        quieted.remove(t.m_20148_());
        orders.remove(t.m_20148_());
        // Both effects last the whole order window; giveOrder removes them as soon as an order
        // lands.
        t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, window, 6, false, false));
        // weakened while waiting for an order
        t.m_7292_(new MobEffectInstance(MobEffects.f_19613_, window, 2, false, false));
        if (t instanceof Mob m) {
            m.m_6710_(null);
            m.m_21573_().m_26573_();
            // The held entry makes onChangeTarget refuse any new target until the window ends.
            heldMobs.put(m.m_20148_(), now + window);
        }
        // Replaces any earlier session on this target. A caster may hold several sessions at once;
        // onChat sends one sentence to all of them.
        controls.put(t.m_20148_(), new Control(p.m_20148_(), now + window));

        level.m_8767_(ParticleTypes.f_123809_, t.m_20185_(), t.m_20188_(), t.m_20189_(),
                40, 0.4, 0.5, 0.4, 0.6);
        level.m_8767_(ParticleTypes.f_123810_, t.m_20185_(), t.m_20188_(), t.m_20189_(),
                10, 0.2, 0.3, 0.2, 0.05);
        sound(level, p, SoundEvents.f_11851_, 1.0f, 0.5f);
        p.m_5661_(Component.m_237113_("§3§lABSOLUTE CONTROL §7— " + nameOf(t)
                + " is yours. §fGive an order in chat§7!"), true);
        p.m_213846_(Component.m_237113_("§8Try: §7don't be scared§8, §7stay still§8, §7follow me§8, "
                + "§7run away§8, §7jump§8, §7forget this§8, §7go to sleep§8, §7tell me the truth"
                + "§8, §7give me that§8, §7drop it§8, §7attack§8, §7kill yourself§8. "
                + "§fYou can combine them in one sentence."));
        if (t instanceof ServerPlayer v) {
            v.m_213846_(Component.m_237113_(
                    "§3A will far greater than your own closes around your mind. You cannot resist."));
        }
        return true;
    }

    /** At most one movement order survives a sentence (first one wins); every
     *  other behaviour changer is additive and order-independent, so they all
     *  stack. `sleep` silences any movement present, and `kill yourself` ends
     *  everything outright. */
    private static List<ParsedOrder> parseOrders(String raw) {
        // Lower-cased with a fixed locale so the lower-case patterns match "FOLLOW ME" and are not
        // affected by the server's default locale.
        String msg = raw.toLowerCase(Locale.ROOT);
        List<ParsedOrder> found = new ArrayList<>();
        // Each pattern adds at most one entry, for its first match. Example: "don't be scared,
        // follow me, then run away" yields CALM, FOLLOW and RUN_AWAY at their start offsets.
        addMatch(found, KILL_PAT, msg, OrderType.KILL_SELF);
        addMatch(found, GIVE_PAT, msg, OrderType.GIVE);
        addMatch(found, DROP_PAT, msg, OrderType.DROP);
        addMatch(found, JUMP_PAT, msg, OrderType.JUMP);
        addMatch(found, RUN_PAT, msg, OrderType.RUN_AWAY);
        addMatch(found, STILL_PAT, msg, OrderType.STAND_STILL);
        addMatch(found, FOLLOW_PAT, msg, OrderType.FOLLOW);
        addMatch(found, CALM_PAT, msg, OrderType.CALM);
        addMatch(found, FORGET_PAT, msg, OrderType.FORGET);
        addMatch(found, SLEEP_PAT, msg, OrderType.SLEEP);
        addMatch(found, TRUTH_PAT, msg, OrderType.TRUTH);
        addMatch(found, ATTACK_PAT, msg, OrderType.ATTACK);
        if (found.isEmpty()) return found;
        // order them as spoken, then apply the blend rules above
        found.sort(Comparator.comparingInt(parsed -> parsed.index));
        for (ParsedOrder o : found) {
            // KILL_SELF anywhere in the sentence returns a list holding only that order.
            if (o.type == OrderType.KILL_SELF) {
                List<ParsedOrder> only = new ArrayList<>();
                only.add(o); // nothing else survives giving up your own life
                return only;
            }
        }
        List<ParsedOrder> out = new ArrayList<>();
        boolean moved = false;
        // Keeps only the first movement order in spoken order. In the example, FOLLOW stays and
        // RUN_AWAY, spoken later, is dropped; CALM is not movement and stays.
        for (ParsedOrder o : found) {
            if (isMovement(o.type)) {
                if (moved) continue;
                moved = true;
            }
            out.add(o);
        }
        // sleep outranks movement — a sleeping body goes where it falls
        if (has(out, OrderType.SLEEP)) out.removeIf(order -> isMovement(order.type));
        return out;
    }

    private static void addMatch(List<ParsedOrder> out, Pattern pat, String msg, OrderType type) {
        // Only the first occurrence counts; a repeated phrase adds nothing more.
        Matcher m = pat.matcher(msg);
        if (m.find()) out.add(new ParsedOrder(type, m.start()));
    }

    /**
     * STAND_STILL counts as movement here even though giveOrder applies it at once instead of
     * storing an active order.
     */
    private static boolean isMovement(OrderType t) {
        return t == OrderType.RUN_AWAY || t == OrderType.JUMP
                || t == OrderType.STAND_STILL || t == OrderType.FOLLOW;
    }

    private static boolean has(List<ParsedOrder> list, OrderType type) {
        for (ParsedOrder o : list) {
            if (o.type == type) return true;
        }
        return false;
    }

    /** Reads orders from a controlling caster's chat; the orders themselves are
     *  carried out on the server thread. */
    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        // The speaker may be absent from the event, and then nothing is done.
        ServerPlayer speaker = event.getPlayer();
        if (speaker == null) return;
        MinecraftServer server = speaker.m_20194_();
        if (server == null) return;
        long now = server.m_129921_();

        // A player dying of terror has lost their voice — nothing they say lands.
        if (isShattered(speaker, now)) {
            // Cancelling the chat event stops the message from being broadcast, so others see
            // nothing.
            event.setCanceled(true);
            speaker.m_5661_(Component.m_237113_("§4You try to scream... nothing comes out."), true);
            return;
        }

        // Without any session open the message is not parsed at all.
        if (controls.isEmpty()) return;
        List<UUID> targets = new ArrayList<>();
        for (Map.Entry<UUID, Control> e : controls.entrySet()) {
            Control c = e.getValue();
            // The window end is inclusive, matching the check in giveOrder.
            if (c.caster.equals(speaker.m_20148_()) && c.expiry >= now) {
                targets.add(e.getKey());
            }
        }
        if (targets.isEmpty()) return;
        // Parsed from the raw text the player typed; an empty result leaves the chat message
        // untouched.
        List<ParsedOrder> parsed = parseOrders(event.getRawText());
        if (parsed.isEmpty()) return;
        // Targets and parsed orders are captured now; giveOrder checks each session again when the
        // task runs, since it may have expired or been replaced in between.
        server.execute(() -> {
            for (UUID id : targets) giveOrder(server, speaker, id, parsed);
        });
    }

    private static void giveOrder(MinecraftServer server, ServerPlayer speaker, UUID targetId,
                                  List<ParsedOrder> parsed) {
        // The session must still exist and belong to this speaker; another caster's later Absolute
        // Control has replaced it.
        Control c = controls.get(targetId);
        if (c == null || !c.caster.equals(speaker.m_20148_())) return;
        long now = server.m_129921_();
        if (c.expiry < now) {
            controls.remove(targetId);
            return;
        }
        // A speaker who has lost the advancement loses the session.
        if (!isPsychic(speaker)) {
            controls.remove(targetId);
            return;
        }
        LivingEntity t = findLiving(server, targetId);
        if (t == null || !t.m_6084_()) {
            controls.remove(targetId);
            return;
        }
        // The session is used up by this one sentence; further orders need a new cast of Absolute
        // Control.
        controls.remove(targetId);
        // lift the hold from the control window
        t.m_21195_(MobEffects.f_19597_);
        t.m_21195_(MobEffects.f_19613_);
        // The mob may now pick targets again, unless one of the orders below sets a new hold.
        heldMobs.remove(targetId);
        // Focus is checked now, when the order lands, not when the session began.
        boolean focused = isFocused(speaker);

        // killing themselves overrides every other order
        if (has(parsed, OrderType.KILL_SELF)) {
            obeyKillSelf(speaker, t);
            return;
        }
        // Applied in this fixed sequence regardless of spoken order; spoken order only decided
        // which movement order parseOrders kept.
        if (has(parsed, OrderType.GIVE)) doGive(speaker, t);
        if (has(parsed, OrderType.DROP)) doDrop(speaker, t);
        if (has(parsed, OrderType.TRUTH)) doTruth(speaker, t);
        if (has(parsed, OrderType.CALM)) doCalm(server, speaker, t, focused);
        if (has(parsed, OrderType.SLEEP)) doSleep(server, speaker, t, focused);
        if (has(parsed, OrderType.ATTACK)) doAttack(server, speaker, t, focused);
        if (has(parsed, OrderType.STAND_STILL)) doStandStill(server, speaker, t, focused);
        if (has(parsed, OrderType.FOLLOW)) {
            doTimedOrder(server, speaker, t, OrderType.FOLLOW,
                    focused ? FOLLOW_TICKS_FOCUSED : FOLLOW_TICKS_NORMAL,
                    "§3\"Come here.\" §7You walk to them without deciding to.", "walks to you");
        }
        if (has(parsed, OrderType.RUN_AWAY)) {
            doTimedOrder(server, speaker, t, OrderType.RUN_AWAY,
                    focused ? RUN_TICKS_FOCUSED : RUN_TICKS_NORMAL,
                    "§3\"Run.\" §7Your legs move before you can think.", "runs from you");
        }
        if (has(parsed, OrderType.JUMP)) {
            doTimedOrder(server, speaker, t, OrderType.JUMP,
                    focused ? JUMP_TICKS_FOCUSED : JUMP_TICKS_NORMAL,
                    "§3\"Jump.\" §7Your body obeys before your mind can object.", "starts jumping");
        }
        // forgetting runs last
        if (has(parsed, OrderType.FORGET)) doForget(server, speaker, t);
    }

    /** Starts a timed order that tickOrders keeps enforcing. */
    private static void doTimedOrder(MinecraftServer server, ServerPlayer speaker, LivingEntity t,
                                     OrderType type, int ticks, String victimMsg, String casterVerb) {
        // Keyed by target, so a new timed order replaces any earlier one on the same target.
        long now = server.m_129921_();
        long end = now + ticks;
        orders.put(t.m_20148_(), new ActiveOrder(type, speaker.m_20148_(), end));
        if (t instanceof Mob m) {
            m.m_6710_(null); // drop whatever it was targeting
            // The hold ends with the order; tickOrders removes it early if the order stops first.
            heldMobs.put(m.m_20148_(), end); // and can't re-aggro during the order
        }
        if (type == OrderType.RUN_AWAY) {
            // speed boost for the whole run
            t.m_7292_(new MobEffectInstance(MobEffects.f_19596_, ticks, 1, false, false, false));
        }
        // tell() reaches only players; mobs just behave.
        tell(t, victimMsg);
        say(speaker, "§3" + nameOf(t) + " " + casterVerb + ".");
    }

    private static void doStandStill(MinecraftServer server, ServerPlayer speaker,
                                     LivingEntity t, boolean focused) {
        // Not stored as an active order: the effects and the mob's hold are all that enforce it,
        // for 400 ticks, or 600 focused.
        long now = server.m_129921_();
        int dur = focused ? STILL_TICKS_FOCUSED : STILL_TICKS_NORMAL;
        // slowness 7 = full stop; jump boost 128 = any jump fails outright
        t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, dur, 6, false, false));
        t.m_7292_(new MobEffectInstance(MobEffects.f_19603_, dur, 128, false, false));
        if (t instanceof Mob m) {
            m.m_6710_(null);
            m.m_21573_().m_26573_();
            heldMobs.put(m.m_20148_(), now + dur);
        }
        tell(t, "§3\"Don't move.\" §7Your feet won't obey you.");
        say(speaker, "§3" + nameOf(t) + " stands perfectly still.");
    }

    private static void doCalm(MinecraftServer server, ServerPlayer speaker, LivingEntity t, boolean focused) {
        applyCalm(server, speaker, t, focused ? CALM_TICKS_FOCUSED : CALM_TICKS_NORMAL);
        tell(t, "§3\"Don't be afraid.\" §7A strange calm settles over you. "
                + "You trust them completely.");
        say(speaker, "§3" + nameOf(t) + " is calm. They won't fear you, fight you, or run from you.");
        if (t.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123748_, t.m_20185_(), t.m_20186_() + t.m_20206_() + 0.2,
                    t.m_20189_(), 8, 0.3, 0.2, 0.3, 0.0);
        }
    }

    /** Applies (or refreshes to the longer window) docility: the target drops
     *  whatever it was doing to the caster. */
    private static void applyCalm(MinecraftServer server, ServerPlayer speaker, LivingEntity t, int ticks) {
        // Example: a calm from the same caster ending at tick 5000 survives a new one ending at
        // 3400. A calm from any other caster is replaced outright.
        long end = server.m_129921_() + ticks;
        Calm existing = calmed.get(t.m_20148_());
        if (existing != null && existing.caster.equals(speaker.m_20148_())
                && existing.endTick >= end) {
            return; // an established bond outlasts a shorter one
        }
        calmed.put(t.m_20148_(), new Calm(speaker.m_20148_(), end));
        if (t instanceof Mob m) {
            LivingEntity tgt = m.m_5448_();
            // The mob only drops its target when that target is the caster; a fight with someone
            // else goes on.
            if (tgt != null && tgt.m_20148_().equals(speaker.m_20148_())) {
                m.m_6710_(null);
            }
            // Also forgets who last hurt it and stops its path, so the caster's own earlier hits
            // leave no grudge.
            m.m_6703_(null);
            m.m_21573_().m_26573_();
        }
    }

    /** `forget`: mobs drop their target and anger; players are dazed and
     *  briefly blinded. Either way a short calm follows. */
    private static void doForget(MinecraftServer server, ServerPlayer speaker, LivingEntity t) {
        if (t instanceof Mob m) {
            m.m_6710_(null);
            m.m_6703_(null);
            m.m_21573_().m_26573_();
            // Only neutral mobs carry anger to reset; other mobs just lose target and path.
            if (m instanceof NeutralMob nm) nm.m_21662_(); // the anger forgets too
        }
        applyCalm(server, speaker, t, 400); // a short calm
        // Players lose no data; they get two short effects, for 100 and 30 ticks.
        if (t instanceof ServerPlayer player) {
            // the last ~5s of their memory, blurred and gone
            player.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 100, 0, false, false));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 30, 0, false, false));
            player.m_213846_(Component.m_237113_("§3\"Forget.\" §7...What were you just doing? "
                    + "The last few moments are a blur."));
        }
        if (t.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123809_, t.m_20185_(), t.m_20188_(), t.m_20189_(),
                    20, 0.3, 0.4, 0.3, 0.4);
        }
        say(speaker, "§3" + nameOf(t) + " forgets.");
    }

    private static void doSleep(MinecraftServer server, ServerPlayer speaker, LivingEntity t, boolean focused) {
        long now = server.m_129921_();
        // Sleep lasts 600 ticks, or 1000 focused; the effects, calm and mob hold all share that
        // length.
        int dur = focused ? SLEEP_TICKS_FOCUSED : SLEEP_TICKS_NORMAL;
        t.m_7292_(new MobEffectInstance(MobEffects.f_19610_, dur, 0, false, false));
        t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, dur, 6, false, false));
        t.m_7292_(new MobEffectInstance(MobEffects.f_19603_, dur, 128, false, false));
        t.m_7292_(new MobEffectInstance(MobEffects.f_19599_, dur, 4, false, false));
        t.m_7292_(new MobEffectInstance(MobEffects.f_19613_, dur, 4, false, false)); // and no fighting in it
        // Recorded after the effects, so onVictimHurt can wake the target and wake() strips these
        // same five effect types.
        sleeping.put(t.m_20148_(), new Sleep(speaker.m_20148_(), now + dur));
        // The calm lasts as long as the sleep, and wake() leaves it in place.
        applyCalm(server, speaker, t, dur);
        if (t instanceof Mob m) {
            m.m_6710_(null);
            m.m_21573_().m_26573_();
            heldMobs.put(m.m_20148_(), now + dur);
        }
        tell(t, "§3\"Sleep.\" §7Your eyelids grow impossibly heavy... everything fades.");
        say(speaker, "§3" + nameOf(t) + " falls asleep.");
    }

    /** Being hurt by ANYONE but the caster wakes a sleeper with a jolt — every
     *  status they were under is stripped at once. */
    @SubscribeEvent
    public static void onVictimHurt(LivingHurtEvent event) {
        // Cheap early exit for the common case where nobody is asleep.
        if (sleeping.isEmpty()) return;
        LivingEntity v = event.getEntity();
        // Only server-side entities hold sleep entries; client copies are skipped.
        if (v.m_9236_().f_46443_) return;
        Sleep s = sleeping.get(v.m_20148_());
        if (s == null) return;
        // Damage with no source entity, such as falling or fire, also wakes the sleeper.
        Entity src = event.getSource().m_7639_();
        if (src != null && src.m_20148_().equals(s.caster)) return; // the caster's hand is safe
        wake(v);
    }

    private static void wake(LivingEntity v) {
        // Removes the sleep record and the mob's hold, then strips all five effect types whoever
        // applied them, including effects of the same type from other sources.
        sleeping.remove(v.m_20148_());
        heldMobs.remove(v.m_20148_());
        // strip every status the sleep applied
        v.m_21195_(MobEffects.f_19610_);
        v.m_21195_(MobEffects.f_19597_);
        v.m_21195_(MobEffects.f_19603_);
        v.m_21195_(MobEffects.f_19599_);
        v.m_21195_(MobEffects.f_19613_);
        tell(v, "§7You jolt awake.");
    }

    private static void doAttack(MinecraftServer server, ServerPlayer speaker, LivingEntity t, boolean focused) {
        // mobs fight the nearest living thing for the caster
        if (t instanceof Mob m) {
            // Attack lasts 400 ticks, or 700 focused; the mob then joins the dominated map like a
            // Dominate cast and tickDominated picks its prey.
            long end = server.m_129921_() + (focused ? ATTACK_TICKS_FOCUSED : ATTACK_TICKS_NORMAL);
            dominated.put(m.m_20148_(), new Dominated(speaker.m_20148_(), end));
            m.m_6710_(null);
            tell(t, "§3\"Attack.\" §7You turn on the nearest living thing.");
            say(speaker, "§3" + nameOf(t) + " fights for you.");
        } else {
            say(speaker, "§6" + nameOf(t) + "'s body can be held and commanded, but not made to fight.");
        }
    }

    private static void doTruth(ServerPlayer speaker, LivingEntity t) {
        // The same facts as a shallow mind read plus the current position, with no distance limit.
        String name = nameOf(t);
        String what = t instanceof ServerPlayer player
                ? describePlayer(player) : t.m_6095_().m_20676_().getString();
        String hp = String.format(Locale.ROOT, "%.0f/%.0f", t.m_21223_(), t.m_21233_());
        String where = (int) t.m_20185_() + ", " + (int) t.m_20186_() + ", " + (int) t.m_20189_()
                + " (" + t.m_9236_().m_46472_().m_135782_() + ")";
        ItemStack held = t.m_21205_();
        String holding = held.m_41619_() ? "nothing" : held.m_41786_().getString();
        speaker.m_213846_(Component.m_237113_("§3§lThe truth, from " + name + "§3:"));
        speaker.m_213846_(Component.m_237113_("§7\"I am §f" + what + "§7.\""));
        speaker.m_213846_(Component.m_237113_("§7Health: §f" + hp
                + (t instanceof ServerPlayer player
                ? " §7· Hunger: §f" + player.m_36324_().m_38702_() + "/20" : "")));
        speaker.m_213846_(Component.m_237113_("§7\"I'm at §f" + where + "§7.\""));
        speaker.m_213846_(Component.m_237113_("§7Holding: §f" + holding));
        tell(t, "§3Your lips move on their own. You tell them everything.");
    }

    private static void doGive(ServerPlayer speaker, LivingEntity t) {
        String name = nameOf(t);
        ItemStack taken = ItemStack.f_41583_;
        // Mobs give up the main hand first, then the off hand; the first non-empty slot wins.
        if (!(t instanceof ServerPlayer player)) {
            // mobs hand over whatever they're holding, main hand first
            for (net.minecraft.world.entity.EquipmentSlot slot : new net.minecraft.world.entity.EquipmentSlot[]{
                    net.minecraft.world.entity.EquipmentSlot.MAINHAND,
                    net.minecraft.world.entity.EquipmentSlot.OFFHAND}) {
                ItemStack s = t.m_6844_(slot);
                if (!s.m_41619_()) {
                    // Copied before the slot is emptied so the taken stack stays intact after the
                    // slot is cleared.
                    taken = s.m_41777_();
                    t.m_8061_(slot, ItemStack.f_41583_);
                    break;
                }
            }
        } else {
            Inventory inv = player.m_150109_();
            // A player gives the selected hotbar stack, or the off hand when the selected slot is
            // empty.
            ItemStack held = inv.m_8020_(inv.f_35977_);
            if (!held.m_41619_()) {
                taken = held.m_41777_();
                inv.m_6836_(inv.f_35977_, ItemStack.f_41583_);
            } else if (!inv.f_35976_.get(0).m_41619_()) {
                taken = inv.f_35976_.get(0).m_41777_(); // offhand
                inv.f_35976_.set(0, ItemStack.f_41583_);
            }
        }
        if (taken.m_41619_()) {
            say(speaker, "§6" + name + " has nothing in their hands to give.");
            return;
        }
        String itemName = taken.m_41786_().getString();
        // If the first call returns false, the stack goes through the second call instead, so the
        // taken item is not simply dropped from the code path.
        if (!speaker.m_36356_(taken)) speaker.m_36176_(taken, false);
        tell(t, "§3Your hand moves on its own — you give up your §f" + itemName + "§3.");
        say(speaker, "§3" + name + " hands you their §f" + itemName + "§3.");
    }

    private static void doDrop(ServerPlayer speaker, LivingEntity t) {
        String name = nameOf(t);
        ItemStack dropped = ItemStack.f_41583_;
        // Players drop only the selected hotbar stack; the off hand is kept.
        if (t instanceof ServerPlayer player) {
            Inventory inv = player.m_150109_();
            ItemStack s = inv.m_8020_(inv.f_35977_);
            if (!s.m_41619_()) {
                dropped = s.m_41777_();
                inv.m_6836_(inv.f_35977_, ItemStack.f_41583_);
                player.m_36176_(dropped, false); // toward where they're looking
            }
        } else {
            // Mobs drop only their main hand, as an item entity at their position.
            ItemStack s = t.m_6844_(net.minecraft.world.entity.EquipmentSlot.MAINHAND);
            if (!s.m_41619_()) {
                dropped = s.m_41777_();
                t.m_8061_(net.minecraft.world.entity.EquipmentSlot.MAINHAND, ItemStack.f_41583_);
                t.m_19983_(dropped);
            }
        }
        if (dropped.m_41619_()) {
            say(speaker, "§6" + name + " isn't holding anything.");
            return;
        }
        tell(t, "§3Your fingers open. §7What you were holding clatters to the ground.");
        say(speaker, "§3" + name + " drops their §f" + dropped.m_41786_().getString() + "§3.");
    }

    private static void obeyKillSelf(ServerPlayer speaker, LivingEntity t) {
        String name = nameOf(t);
        // Bosses can't reach this through Absolute Control, which refuses them; the check still
        // guards it on its own.
        if (t.m_6095_().m_204039_(Tags.EntityTypes.BOSSES)) {
            say(speaker, "§6" + name + " is too powerful to be made to do that.");
            return;
        }
        tell(t, "§4Something inside you simply... stops. §8You cannot stop it.");
        if (t.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123746_, t.m_20185_(), t.m_20186_() + 1.0, t.m_20189_(),
                    15, 0.3, 0.5, 0.3, 0.03);
        }
        // Maximum float damage credited to the speaker, so this death counts as the speaker's kill
        // in onLivingDeath when the target is a hostile mob.
        t.m_6469_(dmg(speaker), Float.MAX_VALUE);
        say(speaker, "§4" + name + " ends their own life.");
    }

    /** Enforces standing motion orders each tick; an order ends when the
     *  target is gone or its time is up. */
    private static void tickOrders(MinecraftServer server, long now) {
        // Iterates a copy because the tickers below remove entries.
        for (Map.Entry<UUID, ActiveOrder> entry : new ArrayList<>(orders.entrySet())) {
            UUID id = entry.getKey();
            ActiveOrder o = entry.getValue();
            LivingEntity t = findLiving(server, id);
            // Ending an order also frees the mob's hold, so it may target again.
            if (t == null || !t.m_6084_() || now >= o.endTick) {
                orders.remove(id);
                heldMobs.remove(id);
                continue;
            }
            switch (o.type) {
                case RUN_AWAY -> tickRun(server, t, o, now);
                case JUMP -> tickJump(t, o, now);
                case FOLLOW -> tickFollow(server, t, o, now);
                default -> orders.remove(id); // only motion orders have a ticker
            }
        }
    }

    /** Pushes players and walks mobs directly away from the caster; the order
     *  ends if the caster is gone or in another dimension. */
    private static void tickRun(MinecraftServer server, LivingEntity t, ActiveOrder o, long now) {
        // An offline caster, or one in another level, ends the order and the hold at once.
        ServerPlayer from = server.m_6846_().m_11259_(o.caster);
        if (from == null || from.m_9236_() != t.m_9236_()) {
            orders.remove(t.m_20148_());
            heldMobs.remove(t.m_20148_());
            return;
        }
        Vec3 away = new Vec3(t.m_20185_() - from.m_20185_(), 0, t.m_20189_() - from.m_20189_());
        // A target standing exactly on the caster is sent along +x rather than getting a zero
        // vector.
        if (away.m_82556_() < 1e-4) away = new Vec3(1, 0, 0);
        away = away.m_82541_();
        if (t instanceof ServerPlayer player) {
            Vec3 dm = player.m_20184_();
            // Players get horizontal speed 0.32 set every tick toward away, with their vertical
            // speed kept so gravity and jumps still work.
            player.m_20334_(away.f_82479_ * 0.32, dm.f_82480_, away.f_82481_ * 0.32);
            player.f_19864_ = true;
        } else if (t instanceof Mob m && now >= o.nextTick) {
            // a long destination, away from the caster regardless
            Vec3 dest = t.m_20182_().m_82549_(away.m_82490_(14.0));
            m.m_21573_().m_26519_(dest.f_82479_, dest.f_82480_, dest.f_82481_, 1.5);
            o.nextTick = now + 10;
        }
    }

    /** Launches the target upward whenever it's on the ground. */
    private static void tickJump(LivingEntity t, ActiveOrder o, long now) {
        if (now < o.nextTick) return; // at most one jump every 12 ticks
        if (t.m_20096_()) {
            Vec3 dm = t.m_20184_();
            // Horizontal motion is kept and vertical speed set to 0.5 only when grounded, so a
            // mid-air target is not launched again.
            t.m_20334_(dm.f_82479_, 0.5, dm.f_82481_);
            t.f_19864_ = true;
            o.nextTick = now + 12;
            return;
        }
    }

    /** Following walks toward the caster until within 2.5 blocks, then idles. */
    private static void tickFollow(MinecraftServer server, LivingEntity t, ActiveOrder o, long now) {
        ServerPlayer to = server.m_6846_().m_11259_(o.caster);
        // An offline caster, or one in another level, ends the order.
        if (to == null || to.m_9236_() != t.m_9236_()) {
            orders.remove(t.m_20148_());
            heldMobs.remove(t.m_20148_());
            return;
        }
        double dx = to.m_20185_() - t.m_20185_();
        double dz = to.m_20189_() - t.m_20189_();
        double distSqr = dx * dx + dz * dz;
        // Distance is horizontal only, compared squared against 6.25, so height differences don't
        // keep the walk going.
        if (distSqr < 2.5 * 2.5) {
            // reached them — hold position
            if (t instanceof Mob m) {
                m.m_21573_().m_26573_();
            } else {
                Vec3 dm = t.m_20184_();
                t.m_20334_(0, dm.f_82480_, 0);
                t.f_19864_ = true;
            }
            return;
        }
        if (t instanceof ServerPlayer player) {
            Vec3 toward = new Vec3(dx, 0, dz).m_82541_();
            Vec3 dm = player.m_20184_();
            // Players are pulled at 0.28 a tick, faster than the 0.2 a lure uses.
            player.m_20334_(toward.f_82479_ * 0.28, dm.f_82480_, toward.f_82481_ * 0.28);
            player.f_19864_ = true;
        } else if (t instanceof Mob m && now >= o.nextTick) {
            // Mobs re-path to the caster at speed 1.2 every 10 ticks.
            m.m_21573_().m_26519_(to.m_20185_(), to.m_20186_(), to.m_20189_(), 1.2);
            o.nextTick = now + 10;
        }
    }

    // ── Calm / Sleep / Mind Severance tickers ─────────────────────────────────

    private static void tickCalm(MinecraftServer server, long now) {
        // Iterates a copy because entries are removed inside the loop.
        for (Map.Entry<UUID, Calm> e : new ArrayList<>(calmed.entrySet())) {
            UUID id = e.getKey();
            Calm c = e.getValue();
            LivingEntity t = findLiving(server, id);
            // A missing or dead target, or the end tick, drops the calm.
            if (t == null || !t.m_6084_() || now >= c.endTick) {
                calmed.remove(id);
                continue;
            }
            // keep a calmed mob from turning on the caster, even after being hit by them
            if (t instanceof Mob m) {
                // Hits from the caster are forgotten every tick, so they can't turn the mob's
                // revenge AI against the caster.
                LivingEntity hurtBy = m.m_21188_();
                if (hurtBy != null && c.caster.equals(hurtBy.m_20148_())) {
                    m.m_6703_(null);
                    m.m_21573_().m_26573_();
                }
                LivingEntity tgt = m.m_5448_();
                if (tgt != null && tgt.m_20148_().equals(c.caster)) m.m_6710_(null);
                // When the neutral mob's recorded UUID is the caster, its anger is reset.
                if (m instanceof NeutralMob nm && c.caster.equals(nm.m_6120_())) {
                    nm.m_21662_();
                }
            }
        }
    }

    // ── Level 7 ───────────────────────────────────────────────────────────────

    private static boolean mindSeverance(ServerPlayer p, boolean focused) {
        // A second cast while already severed returns false, so it costs nothing.
        if (severed.containsKey(p.m_20148_())) {
            fail(p, "Your mind is already outside your body.");
            return false;
        }
        MinecraftServer server = p.m_20194_();
        ServerLevel level = p.m_284548_();
        // The body is spawned first; if that fails nothing else changes and the cast returns
        // false.
        Villager body = spawnBody(p, level);
        if (body == null) {
            fail(p, "Your body can't be left here.");
            return false;
        }
        long now = server.m_129921_();
        int dur = focused ? SEVERANCE_TICKS_FOCUSED : SEVERANCE_TICKS_NORMAL;
        // Captures the current game mode, level, position and both rotations so endSeverance can
        // put the player back exactly.
        Severance s = new Severance(p.m_20148_(), now + dur, p.f_8941_.m_9290_(), level,
                p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_146908_(), p.m_146909_());
        s.bodyId = body.m_20148_();
        severed.put(p.m_20148_(), s);
        // Reverse lookup from body to owner, used by onAttack, the abilities and the death handler
        // to recognise the body.
        bodies.put(body.m_20148_(), p.m_20148_());
        p.m_21195_(MobEffects.f_19597_);
        // The same field endSeverance zeroes on return, cleared here too as the mind leaves.
        p.f_19789_ = 0f;
        level.m_8767_(ParticleTypes.f_123746_, p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(),
                30, 0.4, 0.8, 0.4, 0.05);
        level.m_8767_(ParticleTypes.f_123810_, p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(),
                15, 0.3, 0.6, 0.3, 0.08);
        sound(level, p, SoundEvents.f_276532_, 1.2f, 0.5f);
        sound(level, p, SoundEvents.f_215772_, 0.6f, 1.6f);
        // the mind roams as a spectator while the body stays behind
        p.m_143403_(GameType.SPECTATOR);
        p.m_213846_(Component.m_237113_("§3§lMIND SEVERANCE §7— your mind slips free. "
                + "§fYour body is vulnerable for " + dur / 20 + " seconds."));
        return true;
    }

    /** A motionless, silent villager standing in for the player's body. */
    private static Villager spawnBody(ServerPlayer p, ServerLevel level) {
        Villager body = new Villager(EntityType.f_20492_, level);
        // Placed at the player's position facing the player's yaw, with pitch 0; head and body
        // rotation follow the same yaw.
        body.m_7678_(p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_146908_(), 0f);
        body.m_5616_(p.m_146908_());
        body.m_5618_(p.m_146908_());
        body.m_21557_(true);
        body.m_20331_(true);
        body.m_20225_(true);
        // Shows the player's display name, so the body reads as that player.
        body.m_6593_(p.m_5446_());
        body.m_20340_(true);
        body.m_21530_();
        body.getPersistentData().m_128379_(NBT_BODY_MARKER, true);
        // If the level refuses the entity, null is returned and mindSeverance reports failure.
        return level.m_7967_(body) ? body : null;
    }

    /** Ends a severance once the owner or the body is gone, or its time is up. */
    private static void tickSeverance(MinecraftServer server, long now) {
        // Iterates a copy because endSeverance removes entries.
        for (Map.Entry<UUID, Severance> e : new ArrayList<>(severed.entrySet())) {
            Severance s = e.getValue();
            ServerPlayer p = server.m_6846_().m_11259_(s.owner);
            Entity body = s.level.m_8791_(s.bodyId);
            // Ends when the owner is offline, the body is gone or dead, or the time has run out;
            // an offline owner still gets the body cleaned up.
            if (p == null || body == null || !body.m_6084_() || now >= s.end) {
                endSeverance(server, s.owner, p);
            }
        }
    }

    private static void endSeverance(MinecraftServer server, UUID owner, ServerPlayer p) {
        // Removing first makes a repeat call for the same owner return at once.
        Severance s = severed.remove(owner);
        if (s == null) return;
        bodies.remove(s.bodyId);
        Entity body = s.level.m_8791_(s.bodyId);
        // The body entity is removed from the world if it can still be found.
        if (body != null) body.m_146870_();
        // A null player, as from the death handler, gets cleanup only, with no teleport or damage.
        if (p == null) return;
        // Going back to spectator would leave the player stuck, so only a non-spectator previous
        // mode is restored.
        if (s.prevMode != GameType.SPECTATOR) p.m_143403_(s.prevMode);
        // Teleports to the stored level and pose, even if the mind wandered into another level.
        p.m_8999_(s.level, s.x, s.y, s.z, s.yRot, s.xRot);
        p.f_19789_ = 0f; // no fall damage for stepping home
        p.m_20256_(Vec3.f_82478_);
        p.f_19864_ = true;
        s.level.m_8767_(ParticleTypes.f_123746_, s.x, s.y + 1.0, s.z,
                20, 0.4, 0.8, 0.4, 0.05);
        level(p).m_5594_(null, p.m_20183_(),
                SoundEvents.f_276532_, SoundSource.PLAYERS, 1f, 1.4f);
        // every point it took is shared
        if (s.damage > 0f && p.m_6084_()) {
            p.m_213846_(Component.m_237113_("§4Your mind slams back into your body — and the "
                    + "wounds it suffered are YOURS. §7(" + String.format(Locale.ROOT, "%.1f", s.damage)
                    + " damage)"));
            p.f_19802_ = 0; // no invulnerability frames cheat
            // Delivered as one generic hit of the whole banked total rather than as the separate
            // hits it came from.
            p.m_6469_(p.m_269291_().m_269264_(), s.damage);
        } else {
            p.m_213846_(Component.m_237113_("§3Your mind settles back into your body, unharmed."));
        }
    }

    private static ServerLevel level(ServerPlayer p) {
        return p.m_284548_();
    }

    // ── Lure / Dominate tickers ───────────────────────────────────────────────

    private static void tickLures(MinecraftServer server, long now) {
        // Iterates a copy because entries are removed inside the loop.
        for (Map.Entry<UUID, Lure> e : new ArrayList<>(lured.entrySet())) {
            UUID id = e.getKey();
            Lure l = e.getValue();
            LivingEntity t = findLiving(server, id);
            ServerPlayer caster = server.m_6846_().m_11259_(l.caster);
            // Any of these ends the lure: target missing or dead, caster offline or in another
            // level, or time up.
            if (t == null || !t.m_6084_() || caster == null || caster.m_9236_() != t.m_9236_()
                    || now >= l.end) {
                lured.remove(id);
                continue;
            }
            double dx = caster.m_20185_() - t.m_20185_();
            double dz = caster.m_20189_() - t.m_20189_();
            double distSqr = dx * dx + dz * dz;
            // Horizontal distance compared squared against 6.25; inside it the victim stops.
            if (distSqr < 2.5 * 2.5) {
                // at the caster: stand close and idle
                if (t instanceof Mob m) m.m_21573_().m_26573_();
                else {
                    Vec3 dm = t.m_20184_();
                    t.m_20334_(0, dm.f_82480_, 0);
                    t.f_19864_ = true;
                }
                continue;
            }
            // walk them over
            if (t instanceof ServerPlayer player) {
                Vec3 toward = new Vec3(dx, 0, dz).m_82541_();
                Vec3 dm = player.m_20184_();
                // Players are pulled at 0.2 a tick with vertical speed kept.
                player.m_20334_(toward.f_82479_ * 0.2, dm.f_82480_, toward.f_82481_ * 0.2);
                player.f_19864_ = true;
            } else if (t instanceof Mob m && now >= l.nextTick) {
                // Mobs drop any target and re-path to the caster at speed 1.2 every 10 ticks.
                m.m_6710_(null);
                m.m_21573_().m_26519_(caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), 1.2);
                l.nextTick = now + 10;
            }
        }
    }

    private static void tickDominated(MinecraftServer server, long now) {
        for (Map.Entry<UUID, Dominated> e : new ArrayList<>(dominated.entrySet())) {
            UUID id = e.getKey();
            Dominated d = e.getValue();
            LivingEntity le = findLiving(server, id);
            ServerPlayer caster = server.m_6846_().m_11259_(d.caster);
            // Anything but a live mob, an offline caster, a level change or the end tick releases
            // the mob.
            if (!(le instanceof Mob m) || !m.m_6084_() || caster == null
                    || caster.m_9236_() != m.m_9236_() || now >= d.end) {
                dominated.remove(id);
                // A released mob that is still alive loses its target and path so it doesn't keep
                // fighting for the former caster.
                if (le instanceof Mob mm && mm.m_6084_()) {
                    mm.m_6710_(null);
                    mm.m_21573_().m_26573_();
                }
                continue;
            }
            if (now < d.nextTick) continue;
            d.nextTick = now + 10; // re-evaluate twice a second
            LivingEntity cur = m.m_5448_();
            if (cur != null && cur.m_6084_() && !cur.m_20148_().equals(d.caster)) continue; // keep fighting
            LivingEntity best = null;
            double bestD = Double.MAX_VALUE;
            // Searches 16 blocks out, skipping itself, the dead, armor stands, left-behind bodies,
            // the caster, the caster's pets and every other dominated mob, so puppets don't fight
            // each other.
            for (LivingEntity c : m.m_9236_().m_6443_(LivingEntity.class,
                    m.m_20191_().m_82400_(16.0),
                    x -> x != m && x.m_6084_() && !x.m_5833_()
                            && !(x instanceof ArmorStand)
                            && !bodies.containsKey(x.m_20148_())
                            && !x.m_20148_().equals(d.caster)
                            && !(x instanceof TamableAnimal ta && ta.m_21830_(caster))
                            && !dominated.containsKey(x.m_20148_()))) {
                // Nearest by squared distance; ties keep the first one found.
                double dd = c.m_20280_(m);
                if (dd < bestD) {
                    bestD = dd;
                    best = c;
                }
            }
            // attack the nearest valid living thing (none = no target)
            m.m_6710_(best);
        }
    }

    // ── Damage: severed bodies, shattered / sleeping / calmed attackers ───────

    @SubscribeEvent
    public static void onAttack(LivingAttackEvent event) {
        LivingEntity victim = event.getEntity();
        // Only server-side hits are handled; client copies of the event are skipped.
        if (victim.m_9236_().f_46443_) return;

        // hits on a severed player's BODY are banked, not delivered: they arrive
        // with the mind when it comes home
        UUID ownerId = bodies.get(victim.m_20148_());
        if (ownerId != null) {
            Severance s = severed.get(ownerId);
            if (s != null) {
                // Adds the full attempted amount; the total is dealt to the owner when severance
                // ends.
                s.damage += event.getAmount();
                if (victim.m_9236_() instanceof ServerLevel level) {
                    level.m_8767_(ParticleTypes.f_123798_, victim.m_20185_(), victim.m_20186_() + 1.0,
                            victim.m_20189_(), 5, 0.2, 0.3, 0.2, 0.1);
                    level.m_5594_(null, victim.m_20183_(),
                            SoundEvents.f_12323_, net.minecraft.sounds.SoundSource.PLAYERS, 1f, 1f);
                }
            }
            // Cancelled even when no severance record is found, so a body is never damaged by this
            // event.
            event.setCanceled(true);
            return;
        }

        // Damage with no source entity goes through unchanged.
        Entity attacker = event.getSource().m_7639_();
        if (attacker == null) return;

        // a shattered attacker is frozen in terror and can't strike
        MinecraftServer hs = victim.m_20194_();
        if (hs != null) {
            long now = hs.m_129921_();
            // Uses the victim's server clock for the attacker's terror check.
            if (attacker instanceof LivingEntity la && isShattered(la, now)) {
                event.setCanceled(true);
                return;
            }
        }
        // a sleeping person attacks nothing
        if (sleeping.containsKey(attacker.m_20148_())) {
            event.setCanceled(true);
            return;
        }
        // calmed attackers cannot harm the one they trust
        if (!calmed.isEmpty()) {
            Calm c = calmed.get(attacker.m_20148_());
            // Blocks only hits on the trusted caster; the calmed attacker can still harm anyone
            // else.
            if (c != null && victim.m_20148_().equals(c.caster)) {
                event.setCanceled(true);
                if (attacker instanceof ServerPlayer sp) {
                    sp.m_5661_(Component.m_237113_("§3You can't bring yourself to hurt them."), true);
                }
            }
        }
    }

    // ── AI: stop mobs targeting what the state map protects ───────────────────

    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        // Only mobs are affected; other living entities have no target AI here.
        if (!(event.getEntity() instanceof Mob mob)) return;
        LivingEntity nt = event.getNewTarget();
        if (nt == null) return; // always allow losing a target

        UUID id = mob.m_20148_();
        Dominated d = dominated.get(id);
        // Domination decides alone: a dominated mob skips every check below, so calm, terror,
        // pain, holds, quiet and lures cannot stop the targets tickDominated picks.
        if (d != null) {
            // a puppet can never be turned against its caster
            if (nt.m_20148_().equals(d.caster)) event.setCanceled(true);
            return;
        }
        MinecraftServer server = mob.m_20194_();
        if (server == null) return;
        long now = server.m_129921_();

        // calmed: never toward the caster
        Calm c = calmed.get(id);
        // Calm only forbids targeting the caster; any other target is allowed.
        if (c != null && c.caster.equals(nt.m_20148_())) {
            event.setCanceled(true);
            return;
        }
        // a shattered mob targets nothing
        if (isShattered(mob, now)) {
            event.setCanceled(true);
            return;
        }
        // being burned by Psychic Pain: not until it stops
        if (pained.containsKey(id)) {
            event.setCanceled(true);
            return;
        }
        // held by a command: it can't pick a target
        Long held = heldMobs.get(id);
        // Expired holds and quiets are removed here lazily, on the first target attempt after they
        // end, besides the periodic sweep.
        if (held != null) {
            if (now <= held) {
                event.setCanceled(true);
                return;
            }
            heldMobs.remove(id);
        }
        Long q = quieted.get(id);
        if (q != null) {
            if (now <= q) {
                event.setCanceled(true);
                return;
            }
            quieted.remove(id);
        }
        // a lured mob targets nothing while it answers the call
        if (lured.containsKey(id)) event.setCanceled(true);
    }

    // ── Death: kill tracking + cleanup ────────────────────────────────────────

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        // Only server-side deaths count; client copies are skipped.
        if (victim.m_9236_().f_46443_) return;
        MinecraftServer server = victim.m_20194_();
        if (server == null) return;

        // A player who dies while severed: drop the body and leave spectator mode.
        if (victim instanceof ServerPlayer vp && severed.containsKey(vp.m_20148_())) {
            endSeverance(server, vp.m_20148_(), null);
            // endSeverance was given no player, so it restored no mode; a player still in
            // spectator is put into survival.
            if (vp.f_8941_.m_9290_() == GameType.SPECTATOR) {
                vp.m_143403_(GameType.SURVIVAL);
            }
        }

        if (!(victim instanceof Enemy)) return;      // hostile minds only
        if (victim instanceof ServerPlayer) return;  // PvP doesn't count
        if (bodies.containsKey(victim.m_20148_())) return; // left-behind bodies don't count

        Entity src = event.getSource().m_7639_();
        ServerPlayer credit = null;
        // Credit goes to a player who struck the blow directly, or to the caster of a dominated
        // mob that did.
        if (src instanceof ServerPlayer sp) {
            credit = sp;
        } else if (src instanceof Mob m) {
            // killed by your dominated mind counts as your kill
            Dominated d = dominated.get(m.m_20148_());
            if (d != null) credit = server.m_6846_().m_11259_(d.caster);
        }
        // A credited player without the advancement earns nothing.
        if (credit == null || !isPsychic(credit)) return;

        int oldKills = getKills(credit);
        // At 5000 kills nothing is added and nothing is shown.
        if (oldKills >= MAX_KILLS) return; // already at the cap
        int oldLevel = levelForKills(oldKills);
        setKills(credit, oldKills + 1);
        int newLevel = levelForKills(oldKills + 1);
        // Example: going from 99 to 100 kills moves level 1 to 2, so the level-up announcement
        // runs instead of the progress line.
        if (newLevel > oldLevel) {
            onLevelUp(credit, oldLevel, newLevel);
        } else {
            if (newLevel < MAX_LEVEL) {
                // Example: after a kill from 149 to 150 at level 2, the next threshold is 300, so
                // 150 kills are left to level 3.
                int left = killsForNextLevel(newLevel) - (oldKills + 1);
                credit.m_5661_(Component.m_237113_("§3Psychic kills: §f" + (oldKills + 1)
                        + " §7(" + left + " to level " + (newLevel + 1) + ")"), true);
            }
            // Not forced: kills are part of the packed bits, so the changed count is enough for
            // syncFlags to send.
            syncFlags(credit, false); // push the new kill count
        }
    }

    private static void onLevelUp(ServerPlayer p, int oldLevel, int newLevel) {
        // An empty line first sets the announcement apart in chat.
        p.m_213846_(Component.m_237113_(""));
        p.m_213846_(Component.m_237113_("§3§l✦ PSYCHIC LEVEL " + newLevel + " ✦"));
        for (Ability a : Ability.values()) {
            // Lists each non-ruler ability whose level lies in (oldLevel, newLevel]; going from 4
            // to 5 unlocks Absolute Control, and a jump over several levels lists them all.
            if (!isRulerAbility(a) && a.requiredLevel > oldLevel && a.requiredLevel <= newLevel) {
                p.m_213846_(Component.m_237113_("§bNew power unlocked: §f" + a.displayName
                        + " §8— §7" + a.description));
            }
        }
        if (newLevel >= MAX_LEVEL) {
            p.m_213846_(Component.m_237113_("§3Your mind has reached its pinnacle. "
                    + "§8Something greater still waits to awaken..."));
        } else {
            int next = killsForNextLevel(newLevel);
            p.m_213846_(Component.m_237113_("§7Next level at §f" + next + " §7kills §8(you have "
                    + getKills(p) + ")."));
        }
        ServerLevel level = p.m_284548_();
        level.m_8767_(ParticleTypes.f_123809_, p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(),
                60, 0.6, 0.9, 0.6, 0.8);
        level.m_8767_(ParticleTypes.f_123810_, p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(),
                20, 0.4, 0.8, 0.4, 0.1);
        sound(level, p, SoundEvents.f_12275_, 1.0f, 0.8f);
        // Forced so the client's level and unlock display update at once.
        syncFlags(p, true);
    }

    @SubscribeEvent
    public static void onClone(net.minecraftforge.event.entity.player.PlayerEvent.Clone event) {
        // carry the kill count over to the new player entity
        if (!(event.getEntity() instanceof ServerPlayer np)) return;
        // Reads the same nested path as persisted() on the old entity.
        CompoundTag old = event.getOriginal().getPersistentData();
        if (old.m_128425_("PlayerPersisted", 10)) {
            int kills = old.m_128469_("PlayerPersisted").m_128451_(NBT_KILLS);
            // Only a positive count is copied; setKills clamps it to the cap.
            if (kills > 0) setKills(np, kills);
        }
    }

    // ── Cleanup & helpers ─────────────────────────────────────────────────────

    private static DamageSource dmg(ServerPlayer p) {
        // The caster is passed for both entity arguments, so the damage source carries the caster.
        return p.m_269291_().m_269104_(p, p);
    }

    /**
     * Shared filter for every area and sight search: the caster, dead entities, armor stands, the
     * caster's own pets and entities failing the second test are never affected.
     */
    private static boolean valid(ServerPlayer p, LivingEntity e) {
        if (e == p) return false;
        if (!e.m_6084_() || e.m_5833_() || e instanceof ArmorStand) return false;
        if (e instanceof TamableAnimal t && t.m_21830_(p)) return false; // your own pets
        return true;
    }

    private static String nameOf(LivingEntity t) {
        return t.m_5446_().getString();
    }

    /**
     * Non-players are ignored, so order feedback for mobs only reaches the caster through say().
     */
    private static void tell(LivingEntity t, String msg) {
        if (t instanceof ServerPlayer sp) sp.m_213846_(Component.m_237113_(msg));
    }

    private static void say(ServerPlayer speaker, String msg) {
        speaker.m_213846_(Component.m_237113_(msg));
    }

    /** Finds a living entity by UUID: online players first, then every level. */
    private static LivingEntity findLiving(MinecraftServer server, UUID id) {
        // Online players are checked first; otherwise each level is searched in turn and the first
        // living match is returned. An entity not loaded anywhere returns null, and the tickers
        // then end its state.
        ServerPlayer sp = server.m_6846_().m_11259_(id);
        if (sp != null) return sp;
        for (ServerLevel lvl : server.m_129785_()) {
            Entity e = lvl.m_8791_(id);
            if (e instanceof LivingEntity le) return le;
        }
        return null;
    }

    private static String compass(double dx, double dz) {
        String[] names = {"east", "south-east", "south", "south-west",
                "west", "north-west", "north", "north-east"};
        // atan2 of the offsets gives degrees from +x toward +z; dividing by 45 and rounding picks
        // one of eight sectors. Example: dx=0, dz=-5 gives -90 degrees, -2, and floorMod(-2, 8) =
        // 6, "north"; dx=3, dz=3 gives 45 degrees, 1, "south-east".
        int idx = Math.floorMod((int) Math.round(Math.toDegrees(Math.atan2(dz, dx)) / 45.0), 8);
        return names[idx];
    }

    /** Nearest visible entity along the player's view ray, within range. */
    private static LivingEntity targetInSight(ServerPlayer p, double range) {
        // The ray runs from the caster's eye along the look vector for range blocks; the box
        // search is the caster's box swept along that vector and inflated by 1.
        Predicate<LivingEntity> filter = x -> valid(p, x);
        Vec3 start = p.m_146892_();
        Vec3 look = p.m_20154_();
        Vec3 end = start.m_82549_(look.m_82490_(range));
        AABB search = p.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(1.0);
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        for (Entity e : p.m_9236_().m_6249_(p, search, x -> x instanceof LivingEntity le && filter.test(le))) {
            // slightly inflated hitbox so near misses still count
            AABB box = e.m_20191_().m_82400_(e.m_6143_() + 0.2);
            // The clip gives the entry point of the ray into the box; its squared distance from
            // the eye ranks the candidates.
            Optional<Vec3> hit = box.m_82371_(start, end);
            double d;
            if (hit.isPresent()) {
                d = start.m_82557_(hit.get());
            } else {
                // With no entry point the eye may already be inside the box; then the candidate
                // counts at distance 0, otherwise it is skipped.
                if (!box.m_82390_(start)) continue;
                d = 0.0;
            }
            // The nearest candidate wins only if the caster can also see it, so entities behind
            // walls are passed over.
            if (d < bestD && p.m_142582_(e)) {
                bestD = d;
                best = (LivingEntity) e;
            }
        }
        return best;
    }

    private static void sound(ServerLevel level, ServerPlayer p, SoundEvent ev, float vol, float pitch) {
        // Every spell sound plays at the caster's block position in the player sound category.
        level.m_5594_(null, p.m_20183_(), ev, SoundSource.PLAYERS, vol, pitch);
    }

    private static void fail(ServerPlayer p, String why) {
        // Short refusals are shown in red with the same call and flag as the other brief status
        // lines.
        p.m_5661_(Component.m_237113_("§c" + why), true);
    }

    private static final class Scheduled {
        /**
         * Absolute server tick at or after which the task runs.
         */
        final long runAt;
        final Runnable task;

        Scheduled(long runAt, Runnable task) {
            this.runAt = runAt;
            this.task = task;
        }
    }

    @SubscribeEvent
    public static void onServerStarting(net.minecraftforge.event.server.ServerStartingEvent event) {
        // Start and stop both clear, so state from a previous world in the same process is gone
        // either way.
        clearServerState();
    }

    @SubscribeEvent
    public static void onServerStopping(net.minecraftforge.event.server.ServerStoppingEvent event) {
        MinecraftServer server = event.getServer();
        // Each severed player is returned to their body and the body removed while the server
        // still runs; a copy of the keys is iterated because endSeverance removes entries.
        for (UUID owner : new ArrayList<>(severed.keySet())) {
            endSeverance(server, owner, server.m_6846_().m_11259_(owner));
        }
    }

    @SubscribeEvent
    public static void onServerStopped(net.minecraftforge.event.server.ServerStoppedEvent event) {
        clearServerState();
    }

    // ── Scheduler + drains ────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per tick, in the END phase, after the world has ticked.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        // The one clock for every expiry this class stores.
        long now = server.m_129921_();

        // sweep expired map entries every 10 seconds
        if (now % 200 == 0) {
            // Removes only expired timestamp and session entries; maps with a ticker clean
            // themselves up below.
            focusExpiry.values().removeIf(t -> t < now);
            quieted.values().removeIf(t -> t < now);
            heldMobs.values().removeIf(t -> t < now);
            controls.values().removeIf(c -> c.expiry < now);
            sleeping.values().removeIf(sleep -> sleep.endTick < now);
            calmed.values().removeIf(c -> c.endTick < now);
        }

        // Each ticker runs only when its map has entries, so idle servers pay for empty checks
        // only.
        if (!lured.isEmpty()) tickLures(server, now);
        if (!dominated.isEmpty()) tickDominated(server, now);
        if (!pained.isEmpty()) tickPain(server, now);
        if (!shattered.isEmpty()) tickShattered(server, now);
        if (!orders.isEmpty()) tickOrders(server, now);
        if (!calmed.isEmpty()) tickCalm(server, now);
        if (!severed.isEmpty()) tickSeverance(server, now);

        if (scheduled.isEmpty()) return;
        // Due tasks are collected and removed before any runs, so a task that schedules another
        // doesn't change the list being iterated.
        List<Scheduled> due = new ArrayList<>();
        for (Scheduled s : scheduled) if (s.runAt <= now) due.add(s);
        if (due.isEmpty()) return;
        scheduled.removeAll(due);
        for (Scheduled s : due) {
            try {
                s.task.run();
            } catch (Exception e) {
                // A failing task is logged and the remaining due tasks still run.
                LOGGER.warn("[PsychicAbility] scheduled task failed", e);
            }
        }
    }

    // ── Client flags: who is a psychic, who is focused, what level ────────────

    /** Server → client: this player's psychic flags. */
    public static class FlagPacket {
        /**
         * Plain values decoded on the client; the handler copies them into ClientPsychicFlag.
         */
        final boolean psychic;
        final boolean focused;
        final int level;
        final int kills;
        final boolean ruler;

        public FlagPacket(boolean psychic, boolean focused, int level, int kills, boolean ruler) {
            this.psychic = psychic;
            this.focused = focused;
            this.level = level;
            this.kills = kills;
            this.ruler = ruler;
        }

        /**
         * Field order here must match decode exactly: two booleans, level, kills, then ruler.
         */
        static void encode(FlagPacket p, FriendlyByteBuf b) {
            b.writeBoolean(p.psychic);
            b.writeBoolean(p.focused);
            b.m_130130_(p.level);
            b.m_130130_(p.kills);
            b.writeBoolean(p.ruler);
        }

        static FlagPacket decode(FriendlyByteBuf b) {
            return new FlagPacket(b.readBoolean(), b.readBoolean(),
                    b.m_130242_(), b.m_130242_(), b.readBoolean());
        }

        static void handle(FlagPacket p, Supplier<NetworkEvent.Context> ctx) {
            // Runs the copy on the client's work queue, and the packet is marked handled right
            // after queuing.
            ctx.get().enqueueWork(() -> {
                ClientPsychicFlag.isPsychic = p.psychic;
                ClientPsychicFlag.isFocused = p.focused;
                ClientPsychicFlag.level = p.level;
                ClientPsychicFlag.kills = p.kills;
                ClientPsychicFlag.ruler = p.ruler;
                ClientPsychicFlag.received = true;
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /** Client-side copy of the flags last sent by the server. */
    public static class ClientPsychicFlag {
        /**
         * Volatile because the packet handler writes these and client code reads them, possibly on
         * different threads.
         */
        public static volatile boolean isPsychic = false;
        public static volatile boolean isFocused = false;
        public static volatile int level = 1;
        public static volatile int kills = 0;
        public static volatile boolean ruler = false;
        /** false until the first FlagPacket arrives. */
        public static volatile boolean received = false;
    }

    // ── Networking ────────────────────────────────────────────────────────────

    public static final SimpleChannel FLAGS = createChannel();

    /**
     * A compile-time constant, so createChannel can read it even though FLAGS is initialised
     * first.
     */
    private static final String NET_VERSION = "1";

    private static SimpleChannel createChannel() {
        // The same version string is demanded from both sides, so a client with a different
        // version is refused by the channel.
        final SimpleChannel ch = NetworkRegistry.newSimpleChannel(
                new ResourceLocation("vampire", "psychic_abilities"),
                () -> NET_VERSION, NET_VERSION::equals, NET_VERSION::equals);
        // Discriminators 0, 1 and 2 must stay the same on client and server for each packet class.
        ch.registerMessage(0, FlagPacket.class, FlagPacket::encode, FlagPacket::decode, FlagPacket::handle);
        ch.registerMessage(1, AbilityCastPacket.class, AbilityCastPacket::encode, AbilityCastPacket::decode, AbilityCastPacket::handle);
        ch.registerMessage(2, RequestFlagsPacket.class, RequestFlagsPacket::encode, RequestFlagsPacket::decode, RequestFlagsPacket::handle);
        LOGGER.info("[PsychicAbility] network channel vampire:psychic_abilities registered");
        return ch;
    }

    /** Client → server: "re-send my flags". */
    public static class RequestFlagsPacket {
        /**
         * The request has no payload; its arrival alone asks for a resend.
         */
        static void encode(RequestFlagsPacket p, FriendlyByteBuf b) {
        }

        static RequestFlagsPacket decode(FriendlyByteBuf b) {
            return new RequestFlagsPacket();
        }

        static void handle(RequestFlagsPacket p, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            // The sender is read before queuing; a packet with no sender does nothing.
            ServerPlayer sender = c.getSender();
            c.enqueueWork(() -> {
                // Forced, so the client gets its flags even when nothing has changed since the
                // last send.
                if (sender != null) syncFlags(sender, true);
            });
            c.setPacketHandled(true);
        }
    }

    /** Every 5 ticks, re-sends the flags if they changed; every 40 ticks, always. */
    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void onPlayerTick(net.minecraftforge.event.TickEvent.PlayerTickEvent event) {
        // Only the server copy of the END phase is handled, once per player per tick.
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.END) return;
        if (event.side != net.minecraftforge.fml.LogicalSide.SERVER) return;
        if (!(event.player instanceof ServerPlayer sp)) return;
        // Uses the player's own tick count, so players sync on different ticks rather than all at
        // once.
        if (sp.f_19797_ % 5 != 0) return;
        syncFlags(sp, sp.f_19797_ % 40 == 0);
    }

    // ── Login / respawn / dimension sync ──────────────────────────────────────

    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void onLogin(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
        // Forced on login so a fresh client starts with the real flags.
        if (event.getEntity() instanceof ServerPlayer sp) syncFlags(sp, true);
    }

    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void onRespawn(net.minecraftforge.event.entity.player.PlayerEvent.PlayerRespawnEvent event) {
        // Forced after respawn, when the client has a new player entity.
        if (event.getEntity() instanceof ServerPlayer sp) syncFlags(sp, true);
    }

    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void onDimensionChange(net.minecraftforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent event) {
        // Forced after a dimension change.
        if (event.getEntity() instanceof ServerPlayer sp) syncFlags(sp, true);
    }

    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void onLogout(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
        // Ending severance first puts the player back in their body and game mode before they
        // leave.
        UUID id = event.getEntity().m_20148_();
        // a player who logs out while severed is returned to their body first
        if (severed.containsKey(id) && event.getEntity() instanceof ServerPlayer sp
                && sp.m_20194_() != null) {
            endSeverance(sp.m_20194_(), id, sp);
        }
        // Removes the player as a victim from these maps; cooldowns are kept, so relogging does
        // not reset them.
        lastFlags.remove(id);
        focusExpiry.remove(id);
        lured.remove(id);
        pained.remove(id);
        shattered.remove(id);
        controls.remove(id);
        orders.remove(id);
        calmed.remove(id);
        sleeping.remove(id);
        // their dominated mobs are released
        dominated.values().removeIf(d -> d.caster.equals(id));
    }

    /** Sends this player's flags to their client when they change (or when forced).
     *  Packed: bit0 psychic · bit1 focused · bit2 ruler · bits3-6 level (1-10) · bits7+ kills. */
    private static void syncFlags(ServerPlayer p, boolean force) {
        // FLAGS is assigned during class initialisation; this keeps an early call from failing
        // before the channel exists.
        if (FLAGS == null) return;
        boolean psychic = isPsychic(p);
        // A non-psychic always reports not focused, not ruler, level 1 and 0 kills, whatever is
        // stored.
        boolean focused = psychic && isFocused(p);
        boolean ruler = psychic && isRuler(p);
        int level = psychic ? getLevel(p) : 1;
        int kills = psychic ? getKills(p) : 0;

        // Example: psychic, focused, not ruler, level 3 and 350 kills pack to 1 + 2 + 24 + 44800 =
        // 44827. At the cap, 5000 shifted by 7 is 640000, well inside an int.
        int bits = (psychic ? 1 : 0) | (focused ? 2 : 0) | (ruler ? 4 : 0)
                | (level << 3) | (kills << 7);
        Integer last = lastFlags.get(p.m_20148_());
        // An unchanged bitmask is skipped unless forced; the first call for a player always sends
        // because nothing is stored yet.
        if (!force && last != null && last == bits) return;
        FLAGS.send(PacketDistributor.PLAYER.with(() -> p),
                new FlagPacket(psychic, focused, level, kills, ruler));
        // Recorded only after sending, so the next unchanged call is skipped.
        lastFlags.put(p.m_20148_(), bits);
    }

    // ── Creative-mode level control ───────────────────────────────────────────

    /** Sets the player's level by setting their kills to that level's threshold —
     *  CREATIVE MODE ONLY. */
    private static int creativeSetLevel(ServerPlayer p, int level) {
        // Outside creative mode nothing changes and the command returns 0.
        if (!p.m_7500_()) {
            p.m_213846_(Component.m_237113_("§cYou can only change your psychic level in creative mode."));
            return 0;
        }
        level = Math.max(1, Math.min(MAX_LEVEL, level));
        int oldLevel = getLevel(p);
        // Sets kills to the entry threshold of the level: level 5 stores 1000 kills, level 1
        // stores 0, so lowering the level also lowers the kills.
        setKills(p, killsForLevel(level));
        syncFlags(p, true);
        p.m_213846_(Component.m_237113_("§3Psychic level set to §f" + level + "§3/" + MAX_LEVEL
                + " §7(" + getKills(p) + " kills). §8Was level " + oldLevel + "."));
        if (!isPsychic(p)) {
            p.m_213846_(Component.m_237113_("§6Note: you don't have vampire:psychic yet, so the "
                    + "level won't show or do anything until you do."));
        }
        // Unlocks are listed only when raising the level; lowering it prints nothing extra.
        if (level > oldLevel) {
            for (Ability a : Ability.values()) {
                if (!isRulerAbility(a) && a.requiredLevel > oldLevel && a.requiredLevel <= level) {
                    p.m_213846_(Component.m_237113_("§bUnlocked: §f" + a.displayName));
                }
            }
        }
        return 1;
    }

    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void onRegisterCommands(
            net.minecraftforge.event.RegisterCommandsEvent event) {
        // Short names drop the "psy_" prefix for display and suggestions; the cast branch adds it
        // back.
        List<String> shortNames = new ArrayList<>();
        for (String k : KEYS) shortNames.add(k.substring("psy_".length()));

        event.getDispatcher().register(net.minecraft.commands.Commands.m_82127_("pability")
                .executes(ctx -> {
                    ServerPlayer p = ctx.getSource().m_81375_();
                    int level = getLevel(p);
                    boolean ruler = isRuler(p);
                    p.m_213846_(Component.m_237113_(
                            "§3§l✦ Psychic Abilities ✦ §7(level " + level + ")"));
                    p.m_213846_(Component.m_237113_(
                            "§7(Use §f/pability status §7if abilities won't fire, "
                                    + "§f/pability level §7for progress.)"));
                    for (Ability a : Ability.values()) {
                        // Ruler spells are hidden from non-rulers and never marked as locked;
                        // level-gated spells above the player's level show greyed with their
                        // level.
                        boolean rulerOnly = isRulerAbility(a);
                        if (rulerOnly && !ruler) continue;
                        boolean locked = !rulerOnly && level < a.requiredLevel;
                        p.m_213846_(Component.m_237113_(
                                (locked ? "§8" : "§7") + "/pability §f"
                                        + a.key.substring("psy_".length())
                                        + " §8— §7" + a.description
                                        + " §3[" + (isFree(a) ? "free" : PsychicEnergySystem.cost(a.key) + " energy") + "]"
                                        + (locked ? " §c[Level " + a.requiredLevel + "]" : "")));
                    }
                    return 1;
                })
                .then(net.minecraft.commands.Commands.m_82127_("status")
                        .executes(ctx -> {
                            ServerPlayer p = ctx.getSource().m_81375_();
                            // Reads the advancement directly, so the status shows exactly what
                            // cast() will see.
                            boolean psy = hasAdv(p, ADV_PSYCHIC);
                            p.m_213846_(Component.m_237113_("§3§l✦ Psychic status ✦"));
                            p.m_213846_(Component.m_237113_("§7vampire:psychic: " + (psy ? "§aYES" : "§cNO")));
                            p.m_213846_(Component.m_237113_("§7Ruler of Hell: " + (isRuler(p) ? "§aYES" : "§cNO")));
                            p.m_213846_(Component.m_237113_("§7Level: §f" + getLevel(p)
                                    + "/" + MAX_LEVEL + " §7· Kills: §f" + getKills(p)
                                    + "/" + MAX_KILLS));
                            p.m_213846_(Component.m_237113_("§7Voice of Focus active: §f" + isFocused(p)));
                            p.m_213846_(Component.m_237113_("§7Psychic energy: §f"
                                    + (int) PsychicEnergySystem.get(p) + "/"
                                    + (int) PsychicEnergySystem.maxFor(p)
                                    + (PsychicEnergySystem.isSurging(p) ? " §3(surging)" : "")));
                            p.m_213846_(Component.m_237113_("§7Carrying the Staff: §f" + hasStaff(p)));
                            p.m_213846_(Component.m_237113_(
                                    "§7Network channel ready: " + (FLAGS != null ? "§aYES" : "§cNO")));
                            if (!psy) {
                                p.m_213846_(Component.m_237113_(
                                        "§cAdvancement not completed. If you DO have it, the id "
                                                + "is wrong — check the server log for a 'was not found' warning."));
                            }
                            // Forced, so the status command also doubles as a manual resend.
                            syncFlags(p, true);
                            p.m_213846_(Component.m_237113_(
                                    "§7Flags re-sent to your client. Reopen the spell wheel."));
                            return 1;
                        }))
                .then(net.minecraft.commands.Commands.m_82127_("level")
                        .executes(ctx -> {
                            ServerPlayer p = ctx.getSource().m_81375_();
                            int kills = getKills(p);
                            int level = levelForKills(kills);
                            p.m_213846_(Component.m_237113_("§3§lPsychic level " + level
                                    + "/" + MAX_LEVEL));
                            p.m_213846_(Component.m_237113_("§7Hostile kills: §f" + kills
                                    + "/" + MAX_KILLS));
                            // At level 10 this is -1 and the pinnacle line is printed instead of a
                            // remaining count.
                            int next = killsForNextLevel(level);
                            p.m_213846_(Component.m_237113_(next < 0
                                    ? "§3You have reached the pinnacle."
                                    : "§7Next level at §f" + next + " §7kills (§f"
                                    + (next - kills) + " §7to go)."));
                            for (Ability a : Ability.values()) {
                                if (!isRulerAbility(a) && a.requiredLevel > level) {
                                    p.m_213846_(Component.m_237113_(
                                            "§8Locked: §7" + a.displayName
                                                    + " §8(level " + a.requiredLevel + ")"));
                                }
                            }
                            return 1;
                        }))
                .then(net.minecraft.commands.Commands.m_82127_("setkills")
                        .requires(src -> src.m_6761_(2))
                        .then(net.minecraft.commands.Commands.m_82129_("amount",
                                com.mojang.brigadier.arguments.IntegerArgumentType.integer(0, MAX_KILLS))
                                .executes(ctx -> {
                                    ServerPlayer p = ctx.getSource().m_81375_();
                                    int amount = com.mojang.brigadier.arguments
                                            .IntegerArgumentType.getInteger(ctx, "amount");
                                    // The amount is already limited to 0..5000 by the argument
                                    // type, and setKills clamps again.
                                    setKills(p, amount);
                                    syncFlags(p, true);
                                    p.m_213846_(Component.m_237113_("§3Psychic kills set to §f"
                                            + amount + " §3— you are now level §f"
                                            + levelForKills(amount) + "§3."));
                                    return 1;
                                })))
                // creative mode fast-forward — levels 1..10, nothing else
                .then(net.minecraft.commands.Commands.m_82127_("setlevel")
                        .then(net.minecraft.commands.Commands.m_82129_("level",
                                com.mojang.brigadier.arguments.IntegerArgumentType.integer(1, MAX_LEVEL))
                                .executes(ctx -> creativeSetLevel(ctx.getSource().m_81375_(),
                                        com.mojang.brigadier.arguments.IntegerArgumentType
                                                .getInteger(ctx, "level")))))
                .then(net.minecraft.commands.Commands.m_82127_("maxlevel")
                        .executes(ctx -> creativeSetLevel(ctx.getSource().m_81375_(), MAX_LEVEL)))
                // cast by name
                .then(net.minecraft.commands.Commands.m_82129_("ability",
                        com.mojang.brigadier.arguments.StringArgumentType.word())
                        .suggests((c, b) -> net.minecraft.commands.SharedSuggestionProvider
                                .m_82970_(shortNames, b))
                        .executes(ctx -> {
                            ServerPlayer p = ctx.getSource().m_81375_();
                            String name = com.mojang.brigadier.arguments.StringArgumentType
                                    .getString(ctx, "ability");
                            // Accepts both "quell" and "psy_quell".
                            String key = name.startsWith("psy_") ? name : "psy_" + name;
                            if (!isAbilityKey(key)) {
                                p.m_213846_(Component.m_237113_(
                                        "§cUnknown ability. Use §f/pability §cto list them."));
                                return 0;
                            }
                            // Goes through the same path as the wheel packet, so every cast() gate
                            // applies; returns 1 only for a successful cast.
                            return castFromWheel(p, key) ? 1 : 0;
                        })));
    }

    /** Client → server: cast the named ability (server re-checks everything). */
    public static class AbilityCastPacket {
        final String key;

        public AbilityCastPacket(String key) {
            this.key = key;
        }

        static void encode(AbilityCastPacket p, FriendlyByteBuf b) {
            // 64 characters is the limit on both write and read; a longer key fails to encode.
            b.m_130072_(p.key, 64);
        }

        static AbilityCastPacket decode(FriendlyByteBuf b) {
            return new AbilityCastPacket(b.m_130136_(64));
        }

        static void handle(AbilityCastPacket p, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            ServerPlayer sender = c.getSender();
            c.enqueueWork(() -> {
                // Unknown keys are dropped quietly; a known key still passes every server-side
                // check in cast(), whatever the client showed.
                if (sender != null && isAbilityKey(p.key)) castFromWheel(sender, p.key);
            });
            c.setPacketHandled(true);
        }
    }
}
