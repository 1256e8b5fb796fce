/*
 * Runs werewolf abilities on the server. A cast comes from the wheel packet or the /wability
 * command and goes through castFromWheel and cast, which check advancements, shifting, form, a
 * skill gate and cooldown before execute picks an ability method. Effects that last over time
 * store per-player entries in static maps or queue Runnables, and the END-phase server tick drives
 * all of them. Every five player ticks the full-moon pull runs and werewolf flags are mirrored to
 * the client through FlagPacket. All state sits in static HashMaps used on the server thread and
 * is wiped on server start, server stop and, per player, on logout.
 */
package net.mcreator.vampire.eventhandlers;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Werewolf abilities, cast from the spell wheel or with /wability, each with
 * its own cooldown and a stronger variant.
 *
 * ── Strong-form rules ───────────────────────────────────────────────────────
 *  STRONG = all of vampire_base + lycanthropy + hybrid + original_vampire.
 *  - Strong: ~40% shorter cooldowns and stronger effects.
 *  - Human-form abilities can't be used in wolf form; wolf-form abilities
 *  need wolf form.
 */
@Mod.EventBusSubscriber(modid = "vampire")
public class WerewolfAbilitySystem {
    private static final Logger LOGGER = LogManager.getLogger();

    // ── Ability registry / config ────────────────────────────────────────────

    public enum Ability {
        // ── Human form only ─────────────────────────────────────────────────
        POUNCE      ("ww_pounce",       "Pounce",       "Spring onto prey, pin it and claw it apart.",  240, false),
        /**
         * The fourth argument is the base cooldown in game ticks at 20 per second, so Pounce's 240
         * is 12 seconds. The last argument puts the ability in the wolf-form list, which cast
         * checks against the player's current form.
         */
        UPPERCUT    ("ww_uppercut",     "Uppercut",     "A brutal punch that launches them into the air.", 200, false),
        ACROBATICS  ("ww_acrobatics",   "Acrobatics",   "Scale walls: look at one to climb, sneak to cling.", 400, false),
        RENDING_CLAWS("ww_rending_claws","Rending Claws","Three vicious slashes. They keep bleeding.",  260, false),
        WOLF_SENSES ("ww_wolf_senses",  "Wolf Senses",  "Night vision. Smell the living - and the dead.",300, false),
        SCENT_TRACK ("ww_scent_track",  "Scent Track",  "Follow the scent of the nearest player.",      200, false),
        PRIMAL_RAGE ("ww_primal_rage",  "Primal Rage",  "Anger fuels you. The more hurt, the more dangerous.", 900, false),
        ENDURE      ("ww_endure",       "Endure",       "Grit through the pain. Shake off every debuff.", 500, false),
        // ── Wolf form only ──────────────────────────────────────────────────
        MOONLIGHT_HOWL ("ww_moonlight_howl", "Moonlight Howl", "Howl under the moon (night, open sky). Heals you slightly.", 600, true),
        /**
         * Savage Lunge has no method of its own: execute sends it through pounce with the wolf
         * flag set, which selects the wolf launch speed, landing damage and sound.
         */
        SAVAGE_LUNGE   ("ww_savage_lunge",   "Savage Lunge",   "Lunge forward and bowl over the first thing you hit.",    160, true),
        MAUL           ("ww_maul",           "Maul",           "Pin the prey and shred it with rapid bites.",             260, true),
        HAMSTRING      ("ww_hamstring",      "Hamstring",      "Tear at the legs. They can barely move.",                 200, true),
        /**
         * 1200 ticks is one minute before any strong or skill reduction; strong form brings it to
         * 720.
         */
        PACK_CALL      ("ww_pack_call",      "Pack Call",      "Summon a temporary pack of wolves to fight for you.",     1200, true),
        FERAL_FRENZY   ("ww_feral_frenzy",   "Feral Frenzy",   "Speed and strength. Every hit you land heals you.",       700, true),
        /**
         * The longest cooldown: 2400 ticks is two minutes, or 1440 ticks in strong form.
         */
        FULL_MOON_FURY ("ww_full_moon_fury", "Full Moon Fury", "Full moon nights only. A shockwave and overwhelming power.", 2400, true),
        WOLF_SPRINT    ("ww_wolf_sprint",    "Wolf Sprint",    "An explosive burst of speed and jump.",                   400, true);

        /**
         * key is the id shared by the wheel, the /wability command (minus its prefix) and the
         * per-player cooldown map; displayName appears in chat and action-bar messages.
         */
        public final String key, displayName, description;
        public final int cooldown;
        public final boolean wolfForm;

        Ability(String key, String displayName, String description, int cooldown, boolean wolfForm) {
            this.key = key;
            this.displayName = displayName;
            this.description = description;
            this.cooldown = cooldown;
            this.wolfForm = wolfForm;
        }

        /** Cooldown in ticks for normal vs strong form (strong ~40% shorter). */
        public int cooldownFor(boolean strong) {
            // Example: Pounce's 240 becomes (int)(240 × 0.6) = 144 when strong. The floor of 20
            // ticks only matters for base cooldowns under 34.
            return strong ? Math.max(20, (int) (cooldown * 0.6)) : cooldown;
        }
    }

    /** key -> Ability */
    private static final Map<String, Ability> BY_KEY = new HashMap<>();
    /** All ability keys, split by form gate. */
    private static final java.util.List<String> HUMAN_KEYS = new java.util.ArrayList<>();
    /**
     * Filled by the static block in enum declaration order, so the lists, the wheel tabs and the
     * /wability listing all follow the order of the constants.
     */
    private static final java.util.List<String> WOLF_KEYS = new java.util.ArrayList<>();
    /**
     * These keys are not in BY_KEY. As a result, displayName returns the raw key for them,
     * description returns an empty string and cooldownTicks returns 0.
     */
    private static final java.util.List<String> HYBRID_KEYS = java.util.List.of("ww_partial_shift", "ww_shift_focus", "ww_pack_share");

    /**
     * Advancement ids read by hasAdv. Their combination decides whether a player may use abilities
     * at all (canUse) and whether strong cooldowns and effects apply (isStrong).
     */
    private static final String ADV_VAMPIRE_BASE     = "vampire:vampire_base";
    private static final String ADV_ORIGINAL_VAMPIRE = "vampire:original_vampire";
    private static final String ADV_LYCANTHROPY      = "vampire:lycanthropy";
    private static final String ADV_HYBRID           = "vampire:hybrid";

    /**
     * Keys in the player's persistent NBT. wolfForm changes only when a shift's scheduled task
     * completes. transforming stays true for the SHIFT_TICKS in between and blocks both casting
     * and new shifts.
     */
    private static final String NBT_WOLF_FORM = "vampire:wolfForm";
    private static final String NBT_TRANSFORMING = "vampire:transforming";

    /** Night window in ticks-of-day (Minecraft: 0 = sunrise, 13000 = sunset). */
    private static final long NIGHT_START = 13000L;
    /**
     * Both bounds are inclusive in moonlightHowl and fullMoonFury, so a day time of 13000 or 23000
     * counts as night.
     */
    private static final long NIGHT_END = 23000L;

    /** Tag carried by summoned pack wolves. */
    private static final String PACK_TAG = "ww_pack";

    /** Ticks a pounce can still connect with a target. */
    private static final int POUNCE_WINDOW = 30;
    /** Ticks after a pounce during which fall damage is negated. */
    private static final int FALL_GRACE    = 100;   // ~5s

    /**
     * Durations of the climb window in ticks: 8 seconds normally, 13 seconds in strong form.
     */
    private static final int ACROBATICS_NORMAL = 160;
    private static final int ACROBATICS_STRONG = 260;
    /** Fallback refresh period so a player whose flag packet was lost self-heals. */
    private static final int FORCE_RESYNC_TICKS = 40;

    static {
        // Runs once when the class loads, before any lookup. Every enum constant lands in BY_KEY
        // and in exactly one of the two form lists.
        for (Ability a : Ability.values()) {
            BY_KEY.put(a.key, a);
            (a.wolfForm ? WOLF_KEYS : HUMAN_KEYS).add(a.key);
        }
    }

    public static boolean isAbilityKey(String key) {
        // A null key is rejected. The hybrid keys also pass even though they have no Ability
        // entry, so callers must still handle a null BY_KEY lookup.
        return key != null && (BY_KEY.containsKey(key) || HYBRID_KEYS.contains(key));
    }

    /** All ability keys usable in human form. */
    public static java.util.List<String> humanKeys() {
        // Returns the list the class itself holds, not a copy.
        return HUMAN_KEYS;
    }

    /** All ability keys usable in wolf form. */
    public static java.util.List<String> wolfKeys() {
        return WOLF_KEYS;
    }

    /** The hybrid wheel tab's keys. */
    public static java.util.List<String> hybridKeys() {
        return HYBRID_KEYS;
    }

    public static String displayName(String key) {
        // Unknown keys, the hybrid keys included, fall back to the key text itself.
        Ability a = BY_KEY.get(key);
        return a != null ? a.displayName : key;
    }

    public static String description(String key) {
        Ability a = BY_KEY.get(key);
        return a != null ? a.description : "";
    }

    /** Cooldown in ticks for the wheel display (normal vs strong form). */
    public static int cooldownTicks(String key, boolean strong) {
        // Unknown or hybrid keys report 0. The value ignores WerewolfSkillSystem's cooldown
        // multiplier, which cast applies when it stores the real end tick.
        Ability a = BY_KEY.get(key);
        return a == null ? 0 : a.cooldownFor(strong);
    }

    // ── Runtime state (all main-thread, cleared on server start and stop) ───

    private static final Map<UUID, Map<String, Long>> cooldowns = new HashMap<>();

    // ── Pounce: resolve contact on a later tick + grace fall damage ─────────
    private static final class Lunge {
        /**
         * start and end are server tick counts. end is start plus POUNCE_WINDOW, and wolf records
         * which variant was cast so the landing can scale damage later.
         */
        final long start, end;
        final boolean wolf;
        Lunge(long start, long end, boolean wolf) { this.start = start; this.end = end; this.wolf = wolf; }
    }
    /**
     * One pending lunge per player UUID. A new pounce replaces any unresolved one, and tickLunges
     * removes entries on contact, on landing or when the window ends.
     */
    private static final Map<UUID, Lunge> lunges = new HashMap<>();
    /** playerUUID -> game-tick until which wall-climbing is active. */
    private static final Map<UUID, Long> climbExpiry = new HashMap<>();
    /** playerUUID -> game-tick until which fall damage is negated. */
    private static final Map<UUID, Long> fallGrace = new HashMap<>();
    /** playerUUID -> game-tick until which Feral Frenzy lifesteal is active. */
    private static final Map<UUID, Long> frenzyExpiry = new HashMap<>();
    /** playerUUID -> summoned pack wolf UUIDs. */
    private static final Map<UUID, List<UUID>> packs = new HashMap<>();

    /**
     * Looks the advancement up on the player's server by id and reports whether this player has
     * completed it. A player with no server attached counts as not having it.
     */
    private static boolean hasAdv(ServerPlayer p, String id) {
        if (p.f_8924_ == null) return false;   
        net.minecraft.advancements.Advancement adv =
        p.f_8924_.m_129889_().m_136041_(new ResourceLocation(id));	
        // warnedMissingAdv is a set whose add returns true only the first time, so each missing id
        // is logged once per server run; clearServerState resets the set.
        if (adv == null) {
            if (warnedMissingAdv.add(id)) {
                LOGGER.warn("[WerewolfAbility] Advancement '{}' was not found on the server. " +
                    "Check data/vampire/advancements/ for the exact file name.", id);
            }
            return false;
        }
        return p.m_8960_().m_135996_(adv).m_8193_();
    }

    /**
     * Lycanthropy is required. A player who also has vampire_base must additionally have hybrid.
     * Examples: lycanthropy alone passes; lycanthropy plus vampire_base fails until hybrid is
     * earned; no lycanthropy always fails.
     */
    private static boolean canUse(ServerPlayer p) {
        if (!hasAdv(p, ADV_LYCANTHROPY)) return false;
        if (hasAdv(p, ADV_VAMPIRE_BASE)) return hasAdv(p, ADV_HYBRID);
        return true;
    }

    /** Strong = vampire_base + lycanthropy + hybrid + original_vampire. */
    private static boolean isStrong(ServerPlayer p) {
        // Requires all four advancements at once. A werewolf without vampire_base therefore never
        // gets strong form.
        return hasAdv(p, ADV_VAMPIRE_BASE) && hasAdv(p, ADV_LYCANTHROPY)
            && hasAdv(p, ADV_HYBRID) && hasAdv(p, ADV_ORIGINAL_VAMPIRE);
    }

    public static boolean isWerewolfPlayer(ServerPlayer p) {
        return canUse(p);
    }

    /** A hybrid by its own advancements, not by a Partial Shift lent from a pack alpha. */
    public static boolean isNativeHybrid(ServerPlayer p) {
        // Unlike syncFlags' hybrid flag, this ignores any Partial Shift lent by
        // WerewolfPackSystem. That matters for free shifting in requestShift and for the moon
        // default in tickMoon.
        return hasAdv(p, ADV_LYCANTHROPY) && hasAdv(p, ADV_VAMPIRE_BASE) && hasAdv(p, ADV_HYBRID);
    }

    /**
     * Sends flags unconditionally, skipping the unchanged-bits check in syncFlags. shift calls it
     * once the new form is written.
     */
    public static void resyncFlags(ServerPlayer p) {
        syncFlags(p, true);
    }

    private static boolean inWolfForm(ServerPlayer p) {
        // Reads the flag from persistent NBT. A missing key reads as false, so a player who never
        // shifted counts as human form.
        return p.getPersistentData().m_128471_(NBT_WOLF_FORM);
    }

    // ── Cast flow ────────────────────────────────────────────────────────────

    /** Cast by the werewolf's spell wheel. Validates ability key server-side. */
    public static boolean castFromWheel(ServerPlayer p, String key) {
        // Of the hybrid keys only Pack Share has code: it opens the pack menu on its share tab.
        if (key.equals("ww_pack_share")) return WerewolfPackSystem.openMenu(p, true);
        // Unknown keys, and hybrid keys other than Pack Share, return false without any message to
        // the player.
        Ability a = BY_KEY.get(key);
        return a != null && cast(p, a);
    }

    /**
     * Checks run in a fixed order: server present, race, not mid-shift, correct form, skill gate,
     * cooldown. The first failure stops the cast, and a message is shown for the race, shift, form
     * and cooldown failures. Only a successful execute starts the cooldown, so a cast that finds
     * no target costs nothing.
     */
    private static boolean cast(ServerPlayer p, Ability ability) {
        MinecraftServer server = p.m_20194_();
        if (server == null) return false;

        if (!canUse(p)) { fail(p, "Only werewolves can use these abilities."); return false; }

        CompoundTag data = p.getPersistentData();
        // A shift takes SHIFT_TICKS to complete. Casting during it is refused, so an ability
        // cannot run with a form that is about to flip.
        if (data.m_128471_(NBT_TRANSFORMING)) {
            fail(p, "Your bones are still shifting..."); return false;
        }

        boolean wolf = inWolfForm(p);
        if (ability.wolfForm && !wolf) { fail(p, "You must be in wolf form to use " + ability.displayName + "."); return false; }
        if (!ability.wolfForm && wolf) { fail(p, ability.displayName + " can't be used in wolf form."); return false; }
        // WerewolfSkillSystem.gate decides whether the player has unlocked this key and returns
        // before the cooldown check. No message is sent from here when it refuses.
        if (!WerewolfSkillSystem.gate(p, ability.key)) return false;

        long currentTick = server.m_129921_();
        // Cooldowns are stored as absolute end ticks per player UUID and ability key. A missing
        // entry reads as 0, which is always in the past.
        Map<String, Long> playerCds = cooldowns.computeIfAbsent(p.m_20148_(), k -> new HashMap<>());
        long cdEnd = playerCds.getOrDefault(ability.key, 0L);
        // A cooldown ending more than one full cycle ahead is stale; clear it
        // so the ability can be cast immediately.
        if (cdEnd - currentTick > ability.cooldown + 40) {
            // Example: Pounce has a base of 240, so an end tick more than 280 ticks ahead is
            // dropped and the cast goes on as if no cooldown were set.
            cdEnd = 0;
            playerCds.remove(ability.key);
        }
        if (currentTick < cdEnd) {
            // Seconds are rounded up, so any remaining part of a second shows as a full one.
            // Example: 21 ticks left gives (21 + 19) / 20 = 2s; 20 ticks left gives 1s.
            long sec = (cdEnd - currentTick + 19) / 20;
            p.m_5661_(net.minecraft.network.chat.Component.m_237113_("\u00a77" + ability.displayName + " recharging... \u00a7f" + sec + "s"), true);
            return false;
        }

        boolean strong = isStrong(p);
        boolean ok = execute(p, ability, strong);
        // The stored end is the form-adjusted cooldown times the skill multiplier, rounded, with a
        // floor of 20 ticks. Example: strong Pounce 144 × 0.5 = 72, so the cast unlocks 72 ticks
        // later.
        if (ok) playerCds.put(ability.key, currentTick + Math.max(20L, Math.round(ability.cooldownFor(strong) * WerewolfSkillSystem.cooldownMultiplier(p))));
        return ok;
    }

    private static boolean execute(ServerPlayer p, Ability a, boolean strong) {
        // An exhaustive switch over the enum. Each ability method returns false when it refuses,
        // such as no target, wrong time or no room, and that return is what keeps the cooldown
        // from starting.
        return switch (a) {
            case POUNCE -> pounce(p, strong, false);
            case UPPERCUT -> uppercut(p, strong);
            case ACROBATICS -> acrobatics(p, strong);
            case RENDING_CLAWS -> rendingClaws(p, strong);
            case WOLF_SENSES -> wolfSenses(p, strong);
            case SCENT_TRACK -> scentTrack(p, strong);
            case PRIMAL_RAGE -> primalRage(p, strong);
            case ENDURE -> endure(p, strong);
            case MOONLIGHT_HOWL -> moonlightHowl(p, strong);
            case SAVAGE_LUNGE -> pounce(p, strong, true);
            case MAUL -> maul(p, strong);
            case HAMSTRING -> hamstring(p, strong);
            case PACK_CALL -> packCall(p, strong);
            case FERAL_FRENZY -> feralFrenzy(p, strong);
            case FULL_MOON_FURY -> fullMoonFury(p, strong);
            case WOLF_SPRINT -> wolfSprint(p, strong);
        };
    }

    // ── Abilities ────────────────────────────────────────────────────────────

    /**
     * Launch the player forward. Contact (and the actual pin/claw effect) is
     * resolved on later server ticks in tickLunges while the lunge lasts.
     */
    private static boolean pounce(ServerPlayer p, boolean strong, boolean wolf) {
        // The horizontal look direction is normalised so looking up or down does not shorten the
        // leap. Looking straight up or down leaves a near-zero vector, which is replaced by zero
        // so the launch becomes vertical only.
        Vec3 look = p.m_20154_();
        Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
        flat = flat.m_82556_() < 1e-4 ? Vec3.f_82478_ : flat.m_82541_();
        // Horizontal speed: human 1.8, wolf 2.0, plus 0.4 when strong. Vertical: the look's y
        // component × 0.6 + 0.35, never below 0.35. Example: looking level gives 0.35, looking
        // half up (y = 0.5) gives 0.65, and any downward look stays at 0.35.
        double fwd = (wolf ? 2.0 : 1.8) + (strong ? 0.4 : 0);
        double up = Math.max(0.35, look.f_82480_ * 0.6 + 0.35) + (strong ? 0.1 : 0);
        p.m_20334_(flat.f_82479_ * fwd, up, flat.f_82481_ * fwd);
        p.f_19864_ = true;
        p.f_19789_ = 0;

        // The pounce only sets the motion. A Lunge lasting POUNCE_WINDOW ticks lets tickLunges
        // resolve contact, and a separate FALL_GRACE window lets onFall cancel landing damage even
        // after the lunge ends.
        long now = p.m_20194_().m_129921_();
        lunges.put(p.m_20148_(), new Lunge(now, now + POUNCE_WINDOW, wolf));
        fallGrace.put(p.m_20148_(), now + FALL_GRACE);

        ServerLevel level = p.m_284548_();
        level.m_8767_(ParticleTypes.f_123796_, p.m_20185_(), p.m_20186_() + 0.1, p.m_20189_(),
            12, 0.3, 0.05, 0.3, 0.05);
        sound(level, p, wolf ? SoundEvents.f_12619_ : SoundEvents.f_12230_, 1.0f, wolf ? 0.7f : 0.8f);
        return true;
    }

    /** Resolve active lunges: damage, slow and bleed the first thing you land on. */
    private static void tickLunges(MinecraftServer server, long now) {
        // Iterates over a copy because entries are removed during the loop. A player who is
        // offline, dead or past the window loses the entry with no effect.
        for (Map.Entry<UUID, Lunge> e : new ArrayList<>(lunges.entrySet())) {
            ServerPlayer p = server.m_6846_().m_11259_(e.getKey());
            Lunge lunge = e.getValue();
            if (p == null || !p.m_6084_() || now >= lunge.end) { lunges.remove(e.getKey()); continue; }

            // Contact means a valid living entity inside the player's box, widened by 0.7
            // horizontally and 0.4 vertically. The first entity the query returns takes the hit.
            List<LivingEntity> hits = p.m_9236_().m_6443_(LivingEntity.class, p.m_20191_().m_82377_(0.7, 0.4, 0.7),
                x -> valid(p, x));
            if (!hits.isEmpty()) {
                lunges.remove(e.getKey());
                // The entry is removed before lungeLand so a lunge strikes only once. Strength is
                // re-read at landing rather than taken from the cast.
                lungeLand(p, hits.get(0), lunge.wolf, isStrong(p));
            } else if (now - lunge.start >= 4 && p.m_20096_()) {
                // Landed without hitting anything.
                lunges.remove(e.getKey());
            }
        }
    }

    /**
     * Landing damage: human 6 (10 strong), wolf 9 (14 strong). The target also gets a short
     * amplifier-4 effect, and the attacker's motion is zeroed so they stop on the target.
     */
    private static void lungeLand(ServerPlayer p, LivingEntity t, boolean wolf, boolean strong) {
        MinecraftServer server = p.m_20194_();
        float dmg = wolf ? (strong ? 14 : 9) : (strong ? 10 : 6);
        hit(p, t, dmg);
        t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, strong ? 50 : 35, 4, false, false));
        p.m_20334_(0, 0, 0);
        p.f_19864_ = true;
        // Three bleed ticks, 10, 20 and 30 ticks after landing, each for 1.5 to 3 damage depending
        // on form and strength.
        bleed(server, p, t, 3, 10, wolf ? (strong ? 3f : 2f) : (strong ? 2.5f : 1.5f));

        ServerLevel level = p.m_284548_();
        level.m_8767_(ParticleTypes.f_123766_, t.m_20185_(), t.m_20186_() + t.m_20206_() * 0.5, t.m_20189_(), 3, 0.3, 0.3, 0.3, 0);
        level.m_8767_(ParticleTypes.f_123798_, t.m_20185_(), t.m_20186_() + t.m_20206_() * 0.5, t.m_20189_(), 10, 0.3, 0.3, 0.3, 0.1);
        sound(level, p, SoundEvents.f_12316_, 1.0f, 0.7f);
        p.m_5661_(net.minecraft.network.chat.Component.m_237113_("\u00a76You " + (wolf ? "bowl over " : "pounce on ") + t.m_5446_().getString() + "!"), true);
        // A player target also gets a chat message naming the attacker; mobs get only the
        // particles and sound.
        if (t instanceof ServerPlayer v) v.m_213846_(net.minecraft.network.chat.Component.m_237113_("\u00a7c" + p.m_5446_().getString() + " pins you down and tears into you!"));
    }

    private static boolean uppercut(ServerPlayer p, boolean strong) {
        // Reach is 3.5 blocks, 4.5 when strong. targetInSight returns the closest valid entity in
        // sight, or null, which cancels the cast without a cooldown.
        LivingEntity t = targetInSight(p, strong ? 4.5 : 3.5);
        if (t == null) { fail(p, "No one close enough to hit."); return false; }
        boolean airborne = !t.m_20096_();
        // Damage is 5, or 9 when strong, plus 4 if the target is already off the ground. Example:
        // a strong uppercut on a target already in the air deals 13.
        float dmg = (strong ? 9 : 5) + (airborne ? 4 : 0);
        hit(p, t, dmg);
        // The target is lifted straight up with a small push away from the caster. If the two
        // stand on the same spot, the horizontal push is zero. The target's fall distance is reset
        // as the launch starts.
        Vec3 dir = new Vec3(t.m_20185_() - p.m_20185_(), 0, t.m_20189_() - p.m_20189_());
        dir = dir.m_82556_() < 1e-4 ? Vec3.f_82478_ : dir.m_82541_();
        double lift = strong ? 1.05 : 0.8;
        t.m_20334_(dir.f_82479_ * 0.25, lift, dir.f_82481_ * 0.25);
        t.f_19864_ = true;
        t.f_19789_ = 0;

        ServerLevel level = p.m_284548_();
        level.m_8767_(ParticleTypes.f_123797_, t.m_20185_(), t.m_20186_() + 0.3, t.m_20189_(), 20, 0.3, 0.1, 0.3, 0.3);
        level.m_8767_(ParticleTypes.f_123813_, t.m_20185_(), t.m_20186_() + 0.5, t.m_20189_(), 1, 0, 0, 0, 0);
        sound(level, p, SoundEvents.f_12314_, 1.2f, 0.6f);
        p.m_5661_(net.minecraft.network.chat.Component.m_237113_("\u00A76\u00A7lUPPERCUT!"), true);
        return true;
    }

    /**
     * Sets a climb window of 160 or 260 ticks. Fall grace runs 60 ticks longer, so a drop right
     * after the window closes is still cancelled.
     */
    private static boolean acrobatics(ServerPlayer p, boolean strong) {
        // While climbExpiry is active, tickClimbs pushes the player up any wall
        // directly ahead; they fall back to normal physics once they stop
        // facing a wall or the window runs out.
        long now = p.m_20194_().m_129921_();
        long end = now + (strong ? ACROBATICS_STRONG : ACROBATICS_NORMAL);
        climbExpiry.put(p.m_20148_(), end);
        fallGrace.put(p.m_20148_(), end + 60);

        Vec3 look = p.m_20154_();
        Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
        flat = flat.m_82556_() < 1e-4 ? Vec3.f_82478_ : flat.m_82541_();
        // A small forward hop (0.6 up, 0.35 of the flat look direction) gets the player off the
        // ground. tickClimbs skips grounded players.
        p.m_20334_(flat.f_82479_ * 0.35, 0.6, flat.f_82481_ * 0.35);
        p.f_19864_ = true;

        ServerLevel level = p.m_284548_();
        level.m_8767_(ParticleTypes.f_123796_, p.m_20185_(), p.m_20186_() + 0.1, p.m_20189_(), 8, 0.3, 0.05, 0.3, 0.03);
        sound(level, p, SoundEvents.f_12317_, 0.8f, 1.4f);
        p.m_5661_(net.minecraft.network.chat.Component.m_237113_("\u00A76Acrobatics \u00A77- look at a wall to climb, sneak to cling."), true);
        return true;
    }

    /** Drive active acrobatic climbs: upward while facing a wall, sneak to hold still. */
    private static void tickClimbs(MinecraftServer server, long now) {
        // Iterates over a copy because expired entries are removed inside the loop. The window
        // also ends early on death, logout, spectating, or shifting into wolf form, since
        // Acrobatics is a human-form ability.
        for (Map.Entry<UUID, Long> e : new ArrayList<>(climbExpiry.entrySet())) {
            ServerPlayer p = server.m_6846_().m_11259_(e.getKey());
            if (p == null || !p.m_6084_() || now >= e.getValue() || inWolfForm(p) || p.m_5833_()) {
                climbExpiry.remove(e.getKey());
                continue;
            }
            if (p.m_20096_()) continue;   // already grounded - wait for the next jump
            if (!p.f_19862_ && !wallAhead(p)) continue;   // ease off if back to open air
            // Climb speed is 0.28 per tick, 0.38 when strong. Sneaking sets vertical speed to 0,
            // which holds the player in place on the wall.
            boolean strong = isStrong(p);
            double y = p.m_6144_() ? 0.0 : (strong ? 0.38 : 0.28);
            Vec3 dm = p.m_20184_();
            // Horizontal motion is kept at 30% each tick so the player hugs the wall instead of
            // sliding off. Fall distance is zeroed on every climb tick, so a long climb does not
            // build up fall damage.
            p.m_20334_(dm.f_82479_ * 0.3, y, dm.f_82481_ * 0.3);
            p.f_19864_ = true;
            p.f_19789_ = 0;
            // Particles only every sixth tick keep the effect light while the climb runs each
            // tick.
            if (now % 6 == 0) {
                p.m_284548_().m_8767_(ParticleTypes.f_123797_, p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 2, 0.2, 0.2, 0.2, 0.02);
            }
        }
    }

    /** True if a solid block is just ahead of the player, at low or mid height, on the side they face. */
    private static boolean wallAhead(ServerPlayer p) {
        // With no horizontal look component, such as looking straight up or down, there is no side
        // to test and the answer is false.
        Vec3 look = p.m_20154_();
        Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
        if (flat.m_82556_() < 1e-4) return false;
        flat = flat.m_82541_();
        ServerLevel level = p.m_284548_();
        // Probes one block position 0.65 blocks ahead at feet height (0.3) and at body height
        // (1.0). Any non-empty collision shape at either position counts as a wall, so slabs and
        // fences count too.
        for (double h : new double[] {0.3, 1.0}) {
            net.minecraft.core.BlockPos pos = net.minecraft.core.BlockPos.m_274561_(
                p.m_20185_() + flat.f_82479_ * 0.65, p.m_20186_() + h, p.m_20189_() + flat.f_82481_ * 0.65);
            if (!level.m_8055_(pos).m_60812_(level, pos).m_83281_()) return true;
        }
        return false;
    }

    private static boolean rendingClaws(ServerPlayer p, boolean strong) {
        LivingEntity t = targetInSight(p, strong ? 4.5 : 3.5);
        if (t == null) { fail(p, "No one close enough to claw."); return false; }
        MinecraftServer server = p.m_20194_();
        float each = strong ? 4f : 2.5f;
        // Three hits at 0, 4 and 8 ticks after the cast; the first can run at the end of the same
        // server tick. Each hit checks again that both are alive and within 6 blocks (squared
        // distance 36), so a target that escapes takes fewer hits.
        for (int i = 0; i < 3; i++) {
            schedule(server, i * 4, () -> {
                if (!t.m_6084_() || !p.m_6084_() || p.m_20280_(t) > 36) return; 
                hit(p, t, each);
                ServerLevel level = p.m_284548_();
                level.m_8767_(ParticleTypes.f_123766_, t.m_20185_(), t.m_20186_() + t.m_20206_() * 0.6, t.m_20189_(), 1, 0.2, 0.2, 0.2, 0);
                level.m_8767_(ParticleTypes.f_123798_, t.m_20185_(), t.m_20186_() + t.m_20206_() * 0.6, t.m_20189_(), 5, 0.2, 0.2, 0.2, 0.1);
                sound(level, p, SoundEvents.f_12317_, 1.0f, 0.8f + level.f_46441_.m_188501_() * 0.4f);
            });
        }
        // Bleeding is queued at tick 12, after the last slash. bleed then schedules from that
        // moment, so the bleed ticks land 20, 40 and 60 ticks later (plus two more when strong).
        schedule(server, 12, () -> bleed(server, p, t, strong ? 5 : 3, 20, strong ? 1.5f : 1f));
        p.m_5661_(net.minecraft.network.chat.Component.m_237113_("\u00A76You rake " + t.m_5446_().getString() + " with your claws!"), true);
        if (t instanceof ServerPlayer v) v.m_213846_(net.minecraft.network.chat.Component.m_237113_("\u00A7c" + p.m_5446_().getString() + " tears into you with their claws!"));
        return true;
    }

    private static boolean wolfSenses(ServerPlayer p, boolean strong) {
        // The search is a cube of radius r, filtered to a sphere by comparing squared distance
        // with r².
        double r = strong ? 72 : 40;
        ServerLevel level = p.m_284548_();
        int beats = 0, vamps = 0;
        LivingEntity nearestVamp = null;
        double vampD = Double.MAX_VALUE;
        for (LivingEntity e : level.m_6443_(LivingEntity.class, p.m_20191_().m_82400_(r),
                x -> valid(p, x) && x.m_20280_(p) <= r * r)) {
            // Vampire mobs and vampire players are counted apart from the other living things.
            // When strong they also get a 100-tick effect, which the inline comment calls glowing.
            // The nearest one is kept for a distance and compass report.
            if (isVampireLike(e)) {
                vamps++;
                double d = e.m_20280_(p);
                if (d < vampD) { vampD = d; nearestVamp = e; }
                if (strong) e.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 100, 0, false, false)); // glow them
                continue;
            }
            // Entities of the mob type tested here are left out of the count of living things.
            if (e.m_6336_() == net.minecraft.world.entity.MobType.f_21641_) continue; 

            beats++;
        }
        // The effect lasts 30 seconds, or 60 when strong. It is applied even when nothing is
        // found, which is why this ability always returns true and starts its cooldown.
        p.m_7292_(new MobEffectInstance(MobEffects.f_19611_, strong ? 20 * 60 : 20 * 30, 0, false, false, true));
        sound(level, p, SoundEvents.f_12622_, 1.0f, 0.8f);
        p.m_213846_(net.minecraft.network.chat.Component.m_237113_("\u00A76Your senses sharpen. \u00A77You smell \u00A7f" + beats + " \u00A77living thing" + (beats == 1 ? "" : "s") + " nearby."));
        
        // The vampire line is sent only when at least one vampire was found. The distance is the
        // whole-block floor of the square root of the squared distance.
        if (vamps > 0 && nearestVamp != null) {
            p.m_213846_(net.minecraft.network.chat.Component.m_237113_("\u00A78...and the cold stench of \u00A7f" + vamps + " \u00A78vampire" + (vamps == 1 ? "" : "s")
                + ". The nearest is about \u00A7f" + (int) Math.sqrt(vampD) + " blocks \u00A78to the \u00A7f"
                + compass(nearestVamp.m_20185_() - p.m_20185_(), nearestVamp.m_20189_() - p.m_20189_()) + "\u00A78."));
        }
        
        return true;
    }

    private static boolean scentTrack(ServerPlayer p, boolean strong) {
        double max = strong ? 800 : 350;
        ServerPlayer best = null;
        double bestD = Double.MAX_VALUE;
        // Considers only players in the caster's own level, skipping the caster and spectators,
        // and keeps the nearest by squared distance.
        for (ServerPlayer o : p.m_284548_().m_6907_()) {
            if (o == p || o.m_5833_()) continue;
            double d = o.m_20280_(p);
            if (d < bestD) { bestD = d; best = o; }
        }
        // Range is 350 blocks, or 800 when strong. When no other player is within range, the cast
        // fails and no cooldown starts.
        if (best == null || Math.sqrt(bestD) > max) { fail(p, "You catch no scent on the wind."); return false; }
        p.m_213846_(net.minecraft.network.chat.Component.m_237113_("\u00A76You catch the scent of \u00A7f" + best.m_5446_().getString()
            + " \u00A76- about \u00A7f" + (int) Math.sqrt(bestD) + " blocks \u00A76to the \u00A7f" + compass(best.m_20185_() - p.m_20185_(), best.m_20189_() - p.m_20189_()) + "\u00A76."));
        sound(p.m_284548_(), p, SoundEvents.f_11951_, 1.0f, 0.6f);
        return true;
    }

    /** Damage surge + speed + resistance, boosted below half health; the normal
     *  form is followed by a comedown debuff. */
    private static boolean primalRage(ServerPlayer p, boolean strong) {
        int dur = strong ? 300 : 200;
        // hurtBonus is 1 below half health. Example: 8 of 20 health gives 0.4, so the bonus
        // applies; 10 of 20 gives exactly 0.5 and does not.
        float frac = p.m_21223_() / p.m_21233_();
        int hurtBonus = frac < 0.5f ? 1 : 0;
        
        // Amplifiers count from 0, so normal form unhurt gives amplifier 1 (level II). Strong and
        // hurt gives 3 (level IV).
        int str = (strong ? 2 : 1) + hurtBonus;
        
        p.m_7292_(new MobEffectInstance(MobEffects.f_19600_, dur, str, false, false, true));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19596_, dur, strong ? 1 : 0, false, false, true));
        
        p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, dur, hurtBonus + (strong ? 1 : 0), false, false, true));
        
        // Only normal form gets the comedown, scheduled for the tick the buffs run out. If the
        // player has died by then it is skipped.
        if (!strong) {
            schedule(p.m_20194_(), dur, () -> {
                if (!p.m_6084_()) return;
                p.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 20 * 6, 0, false, false, true));
                p.m_5661_(net.minecraft.network.chat.Component.m_237113_("\u00A78The rage burns out. You're shaking."), true);
            });
        }
        ServerLevel level = p.m_284548_();
        level.m_8767_(ParticleTypes.f_123792_, p.m_20185_(), p.m_20186_() + 1.8, p.m_20189_(), 8, 0.4, 0.3, 0.4, 0);
        sound(level, p, SoundEvents.f_12619_, 1.2f, 0.6f);
        p.m_5661_(net.minecraft.network.chat.Component.m_237113_(hurtBonus > 0 ? "\u00A74\u00A7lPRIMAL RAGE \u00A77- pain feeds it." : "\u00A74\u00A7lPRIMAL RAGE"), true);
        return true;
    }

    private static boolean endure(ServerPlayer p, boolean strong) {
        // Eight effects are removed one by one, and only effects on this list are cleared.
        p.m_21195_(MobEffects.f_19610_); p.m_21195_(MobEffects.f_19604_); p.m_21195_(MobEffects.f_19597_);
        p.m_21195_(MobEffects.f_19613_); p.m_21195_(MobEffects.f_19612_); p.m_21195_(MobEffects.f_19614_);
        p.m_21195_(MobEffects.f_19615_); p.m_21195_(MobEffects.f_19599_);
        // Heals 3 health, or 6 when strong. The two effects after it last 200 and 120 ticks, at
        // amplifier 1 or 2.
        p.m_5634_(strong ? 6 : 3); 
        p.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 200, strong ? 2 : 1, false, false, true));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 120, strong ? 2 : 1, false, false, true));
        ServerLevel level = p.m_284548_();
        level.m_8767_(ParticleTypes.f_123797_, p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 15, 0.4, 0.6, 0.4, 0.05);
        sound(level, p, SoundEvents.f_12320_, 1.0f, 0.7f);
        p.m_5661_(net.minecraft.network.chat.Component.m_237113_("\u00A76You grit your teeth. The pain is just pain."), true);
        return true;
    }

    /**
     * Moonlight Howl: only in the overworld at night under an open sky. Heals
     * the player and their nearby pets; a full-moon night (day count % 8 == 0)
     * multiplies the heal by ×1.5.
     */
    private static boolean moonlightHowl(ServerPlayer p, boolean strong) {
        ServerLevel level = p.m_284548_();
        if (level.m_46472_() != Level.f_46428_) { fail(p, "There is no moon here."); return false; }
        // The level time taken modulo 24000 gives the time within the current day, compared with
        // the 13000..23000 night window.
        long dayTime = level.m_46468_() % 24000;
        if (dayTime < NIGHT_START || dayTime > NIGHT_END) { fail(p, "The moon isn't up. You can only howl to it at night."); return false; }
        // Open sky is tested at the block above the player's feet, so standing under any roof
        // fails.
        if (!level.m_45527_(p.m_20183_().m_7494_())) { fail(p, "You need open sky to howl at the moon."); return false; }

        // The day index is the level time divided by 24000, and every eighth day counts as full
        // moon. Example: time 207000 is day 8, and 8 % 8 = 0, so it is a full moon.
        boolean fullMoon = (int) (level.m_46468_() / 24000L) % 8 == 0;
        // Base heal is 6, or 10 when strong. A full moon multiplies it by 1.5, giving 9 or 15. The
        // same amount goes to each pet healed below.
        float heal = (strong ? 10 : 6) * (fullMoon ? 1.5f : 1.0f);

        p.m_5634_(heal);
        // WerewolfSkillSystem is told about every successful howl, after the heal and before the
        // effects.
        WerewolfSkillSystem.onHowl(p);
        p.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 100, 1, false, false, true));
        p.m_21195_(MobEffects.f_19614_); p.m_21195_(MobEffects.f_19615_);
        for (TamableAnimal pet : level.m_6443_(TamableAnimal.class, p.m_20191_().m_82400_(14),
                x -> x.m_21830_(p) && x.m_6084_())) {
            // Pets are tamable animals owned by the caster and alive within a 14-block box, not a
            // sphere.
            pet.m_5634_(heal);
            level.m_8767_(ParticleTypes.f_123750_, pet.m_20185_(), pet.m_20186_() + 1.0, pet.m_20189_(), 4, 0.3, 0.3, 0.3, 0);
        }
        // 24 particles at 15-degree steps form a ring of radius 1.5 around the player.
        for (int i = 0; i < 24; i++) {
            double ang = 2 * Math.PI * i / 24;
            level.m_8767_(ParticleTypes.f_123810_, p.m_20185_() + Math.cos(ang) * 1.5, p.m_20186_() + 0.2, p.m_20189_() + Math.sin(ang) * 1.5,
                1, 0, 0.25, 0, 0.02);
        }
        sound(level, p, SoundEvents.f_12620_, 3.0f, fullMoon ? 0.6f : 0.85f);
        p.m_5661_(net.minecraft.network.chat.Component.m_237113_(fullMoon
            ? "\u00A7b\u00A7lThe full moon answers your howl. \u00A77You feel stronger."
            : "\u00A7bThe moon answers your howl. \u00A77Your wounds ease."), true);
        return true;
    }

    private static boolean maul(ServerPlayer p, boolean strong) {
        LivingEntity t = targetInSight(p, strong ? 4.5 : 3.5);
        if (t == null) { fail(p, "No prey within reach."); return false; }
        MinecraftServer server = p.m_20194_();
        float each = strong ? 5f : 3f;
        // The short effect at amplifier 4 goes on at once, before the bites, which are spaced 4
        // ticks apart.
        t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 4, false, false));
        for (int i = 0; i < 4; i++) {
            schedule(server, i * 4, () -> {
                // Four bites at 0, 4, 8 and 12 ticks. Each needs both alive and within 7 blocks
                // (squared distance 49), a little more slack than Rending Claws' 6.
                if (!t.m_6084_() || !p.m_6084_() || p.m_20280_(t) > 49) return;
                hit(p, t, each);
                ServerLevel level = p.m_284548_();
                level.m_8767_(ParticleTypes.f_123798_, t.m_20185_(), t.m_20186_() + t.m_20206_() * 0.5, t.m_20189_(), 6, 0.25, 0.25, 0.25, 0.1);
                sound(level, p, SoundEvents.f_12619_, 0.9f, 0.9f + level.f_46441_.m_188501_() * 0.3f);
            });
        }
        p.m_5661_(net.minecraft.network.chat.Component.m_237113_("\u00A74You maul " + t.m_5446_().getString() + "!"), true);
        if (t instanceof ServerPlayer v) v.m_213846_(net.minecraft.network.chat.Component.m_237113_("\u00A7c" + p.m_5446_().getString() + " has you in their jaws!"));
        return true;
    }

    private static boolean hamstring(ServerPlayer p, boolean strong) {
        LivingEntity t = targetInSight(p, strong ? 4.5 : 3.5);
        if (t == null) { fail(p, "No prey within reach."); return false; }
        // One hit of 3 damage (5 when strong) plus two effects. The longer effect runs 160 or 240
        // ticks at amplifier 3 or 4, which is how Hamstring gets its slowing power.
        hit(p, t, strong ? 5f : 3f);
        t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, strong ? 240 : 160, strong ? 4 : 3, false, true));
        t.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 1, false, true));
        ServerLevel level = p.m_284548_();
        level.m_8767_(ParticleTypes.f_123798_, t.m_20185_(), t.m_20186_() + 0.3, t.m_20189_(), 8, 0.25, 0.1, 0.25, 0.1);
        sound(level, p, SoundEvents.f_12621_, 1.0f, 0.6f);
        p.m_5661_(net.minecraft.network.chat.Component.m_237113_("\u00A76You tear at " + t.m_5446_().getString() + "'s legs."), true);
        if (t instanceof ServerPlayer v) v.m_213846_(net.minecraft.network.chat.Component.m_237113_("\u00A7cSomething tears at your legs - you can barely move!"));
        return true;
    }

    private static boolean packCall(ServerPlayer p, boolean strong) {
        ServerLevel level = p.m_284548_();
        MinecraftServer server = p.m_20194_();
        // Recasting replaces the pack: the earlier wolves still loaded in this level are removed
        // before new ones spawn.
        List<UUID> old = packs.remove(p.m_20148_());
        if (old != null) {
            for (UUID id : old) {
                net.minecraft.world.entity.Entity e = level.m_8791_(id);
                if (e != null) e.m_146870_();
            }
        }
        // Two wolves, or three when strong, plus any WerewolfSkillSystem size bonus. Lifetime is
        // 600 or 900 ticks times a skill multiplier, cast to int.
        int count = (strong ? 3 : 2) + WerewolfSkillSystem.packSizeBonus(p);
        int life = (int) ((strong ? 900 : 600) * WerewolfSkillSystem.packLifeMultiplier(p));
        java.util.List<UUID> ids = new java.util.ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Wolves are spaced evenly on a 2-block circle, and the whole ring is rotated by a
            // random angle of less than one radian. Example: a count of 3 puts them 120 degrees
            // apart.
            double ang = 2 * Math.PI * i / count + level.f_46441_.m_188500_();
            net.minecraft.world.entity.animal.Wolf w = new net.minecraft.world.entity.animal.Wolf(net.minecraft.world.entity.EntityType.f_20499_, level);
            w.m_7678_(p.m_20185_() + Math.cos(ang) * 2.0, p.m_20186_(), p.m_20189_() + Math.sin(ang) * 2.0, p.m_146908_(), 0);
            w.m_21828_(p);   
            w.m_6593_(net.minecraft.network.chat.Component.m_237113_("\u00A76Pack Wolf"));
            // The two attribute base values are raised, then health is set to the new maximum.
            // Without that last step the wolves would spawn at their old health.
            w.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22276_).m_22100_(strong ? 36 : 28);
            w.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_).m_22100_(strong ? 8 : 6);
            w.m_21153_(w.m_21233_());
            w.m_7292_(new net.minecraft.world.effect.MobEffectInstance(MobEffects.f_19596_, life, 1, false, false));
            // Only wolves the level accepts are tagged and tracked. The tag goes on after the add,
            // so onEntityJoin lets this first spawn through and refuses any later reload of the
            // same wolf.
            if (level.m_7967_(w)) {
                w.m_20049_(PACK_TAG);   // keeps it from being loaded back in later
                ids.add(w.m_20148_());
                level.m_8767_(ParticleTypes.f_123755_, w.m_20185_(), w.m_20186_() + 0.5, w.m_20189_(), 8, 0.3, 0.3, 0.3, 0.02);
            }
        }
        // If no wolf could be added, the cast fails, nothing is stored and no cooldown starts.
        if (ids.isEmpty()) { fail(p, "No room to call the pack."); return false; }
        packs.put(p.m_20148_(), ids);
        
        // Despawn the pack once its time is up.
        schedule(server, life, () -> {
            // The despawn task keeps the level and id list from the cast. It removes whichever of
            // those wolves the level still finds when the lifetime ends.
            for (UUID id : ids) {
                net.minecraft.world.entity.Entity e = level.m_8791_(id);
                if (e != null) {
                    level.m_8767_(ParticleTypes.f_123759_, e.m_20185_(), e.m_20186_() + 0.5, e.m_20189_(), 10, 0.3, 0.3, 0.3, 0.02);
                    e.m_146870_();
                }
            }
        });

        sound(level, p, SoundEvents.f_12620_, 2.5f, 0.9f);
        p.m_5661_(net.minecraft.network.chat.Component.m_237113_("\u00A76\u00A7lThe pack answers your call."), true);
        return true;
    }

    private static boolean feralFrenzy(ServerPlayer p, boolean strong) {
        int dur = strong ? 240 : 160;
        p.m_7292_(new MobEffectInstance(MobEffects.f_19596_, dur, strong ? 2 : 1, false, false, true));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19600_, dur, strong ? 2 : 1, false, false, true));
        // Records when lifesteal ends. onHurt reads this tick to decide whether the player's melee
        // hits heal them.
        frenzyExpiry.put(p.m_20148_(), (long) p.m_20194_().m_129921_() + dur);
        ServerLevel level = p.m_284548_();
        level.m_8767_(ParticleTypes.f_123784_, p.m_20185_(), p.m_20186_() + 0.5, p.m_20189_(), 25, 0.4, 0.4, 0.4, 0.05);
        sound(level, p, SoundEvents.f_12363_, 0.8f, 1.1f);
        p.m_5661_(net.minecraft.network.chat.Component.m_237113_("\u00A74\u00A7lFERAL FRENZY \u00A77- every hit heals you."), true);
        return true;
    }

    @SubscribeEvent
    public static void onHurt(net.minecraftforge.event.entity.living.LivingHurtEvent event) {
        // Only damage caused by a player counts. The next check also requires the player to be the
        // direct source, so projectiles and other indirect damage do not heal.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer p)) return;
        if (event.getSource().m_7640_() != p) return;            
        Long until = frenzyExpiry.get(p.m_20148_());
        if (until == null) return;
        MinecraftServer server = p.m_20194_();
        if (server == null) return;
        long now = server.m_129921_();
        // An entry 2600 ticks or more ahead of now is dropped as if it had expired. The longest
        // window set here is 600 ticks, from strong Full Moon Fury.
        if (now > until || (until - now) > 2600) {
            // Expired or implausibly far off: clear it.
            frenzyExpiry.remove(p.m_20148_());
            return;
        }
        // Self-inflicted damage is ignored, and it comes after the expiry check so stale entries
        // are still cleaned up.
        if (event.getEntity() == p) return;            
        // Heals 30% of the damage dealt, or 45% when strong, capped at 6. Example: a 10-damage hit
        // heals 3 (4.5 strong); a 20-damage strong hit would heal 9 but is capped at 6.
        float heal = Math.min(6.0f, event.getAmount() * (isStrong(p) ? 0.45f : 0.3f));
        if (heal > 0) {
            p.m_5634_(heal);
            p.m_284548_().m_8767_(ParticleTypes.f_123750_, p.m_20185_(), p.m_20186_() + 0.8, p.m_20189_(), 1, 0.2, 0.2, 0.2, 0);
        }
    }

    private static boolean fullMoonFury(ServerPlayer p, boolean strong) {
        ServerLevel level = p.m_284548_();
        if (level.m_46472_() != Level.f_46428_) { fail(p, "There is no moon here."); return false; }
        long dayTime = level.m_46468_() % 24000;
        boolean night = dayTime >= NIGHT_START && dayTime <= NIGHT_END;
        boolean fullMoon = (int) (level.m_46468_() / 24000L) % 8 == 0;
        // Both conditions must hold together, using the same night window and eight-day cycle as
        // moonlightHowl.
        if (!night || !fullMoon) { fail(p, "Only the full moon can unleash this."); return false; }
        
        int dur = strong ? 600 : 400;
        p.m_7292_(new MobEffectInstance(MobEffects.f_19600_, dur, strong ? 4 : 3, false, false, true));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19596_, dur, strong ? 3 : 2, false, false, true));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, dur, strong ? 3 : 2, false, false, true));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19605_, dur, strong ? 2 : 1, false, false, true));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19603_, dur, 2, false, false, true));
        // Fury reuses the Feral Frenzy lifesteal window for its whole duration, so onHurt heals
        // the player's hits during it.
        frenzyExpiry.put(p.m_20148_(), (long) p.m_20194_().m_129921_() + dur);
        
        double r = strong ? 7 : 5;
        for (LivingEntity e : level.m_6443_(LivingEntity.class, p.m_20191_().m_82400_(r),
                x -> valid(p, x) && x.m_20280_(p) <= r * r)) {
            // Every valid entity within 5 blocks (7 when strong) takes 6 or 10 damage and is
            // thrown outward at 1.8 horizontal and 0.55 vertical speed.
            hit(p, e, strong ? 10f : 6f);
            Vec3 away = new Vec3(e.m_20185_() - p.m_20185_(), 0, e.m_20189_() - p.m_20189_());
            // An entity standing exactly at the player's position is thrown along +x, so the
            // shockwave always pushes it.
            away = away.m_82556_() < 1e-4 ? new Vec3(1, 0, 0) : away.m_82541_();
            e.m_20334_(away.f_82479_ * 1.8, 0.55, away.f_82481_ * 1.8);
            e.f_19864_ = true;
        }
        level.m_8767_(ParticleTypes.f_123812_, p.m_20185_(), p.m_20186_() + 0.5, p.m_20189_(), 1, 0, 0, 0, 0);
        for (int i = 0; i < 36; i++) {
            double ang = 2 * Math.PI * i / 36;
            level.m_8767_(ParticleTypes.f_123810_, p.m_20185_() + Math.cos(ang) * 2.5, p.m_20186_() + 0.3, p.m_20189_() + Math.sin(ang) * 2.5,
                1, 0, 0.3, 0, 0.05);
        }
        sound(level, p, SoundEvents.f_12620_, 4.0f, 0.5f);
        sound(level, p, SoundEvents.f_11913_, 1.0f, 0.6f);
        p.m_5661_(net.minecraft.network.chat.Component.m_237113_("\u00A7b\u00A7lFULL MOON FURY"), true);
        return true;
    }

    private static boolean wolfSprint(ServerPlayer p, boolean strong) {
        p.m_7292_(new MobEffectInstance(MobEffects.f_19596_, strong ? 160 : 100, strong ? 5 : 4, false, false, true));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19603_, strong ? 160 : 100, 2, false, false, true));
        // Fall grace outlasts the two effects by 20 ticks (120 vs 100, or 180 vs 160), which
        // covers a landing just after the boost ends.
        fallGrace.put(p.m_20148_(), (long) p.m_20194_().m_129921_() + (strong ? 180 : 120)); // no fall damage mid-sprint
        ServerLevel level = p.m_284548_();
        level.m_8767_(ParticleTypes.f_123796_, p.m_20185_(), p.m_20186_() + 0.2, p.m_20189_(), 15, 0.3, 0.1, 0.3, 0.05);
        sound(level, p, SoundEvents.f_12622_, 1.0f, 1.2f);
        return true;
    }

    /** Negate fall damage during post-pounce/sprint/climb grace. */
    @SubscribeEvent
    public static void onFall(net.minecraftforge.event.entity.living.LivingFallEvent event) {
        // Only server players with a grace entry are affected. The entry is left in place after a
        // cancelled fall, so later falls in the same window are cancelled too.
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        Long until = fallGrace.get(p.m_20148_());
        if (until == null) return;
        MinecraftServer server = p.m_20194_();
        if (server == null) return;
        long now = server.m_129921_();
        // Expired or implausibly far off: clear it.
        if (now > until || (until - now) > 600) { fallGrace.remove(p.m_20148_()); return; }
        // Both the distance and the damage multiplier are zeroed, so no fall damage results
        // whatever height was fallen.
        event.setDistance(0);
        event.setDamageMultiplier(0);
    }

    // ── Shared helpers ───────────────────────────────────────────────────────

    private static DamageSource dmg(ServerPlayer p) {
        // All ability damage uses the caster's player-attack damage source, so kills and aggro go
        // to the caster.
        return p.m_269291_().m_269333_(p);
    }

    private static void hit(ServerPlayer p, LivingEntity t, float amount) {
        // Zeroing this field before hurting lets several hits in quick succession, such as Rending
        // Claws and Maul, all register instead of being swallowed by the target's cooldown between
        // hits.
        t.f_19802_ = 0;   
        t.m_6469_(dmg(p), amount);
    }

    private static void bleed(MinecraftServer server, ServerPlayer p, LivingEntity t, int count, int interval, float amount) {
        // Schedules count separate damage ticks at interval, 2×interval and so on, from now. Each
        // tick checks only that the target is alive; distance from the caster is not checked.
        for (int i = 1; i <= count; i++) {
            schedule(server, i * interval, () -> {
                if (!t.m_6084_()) return;
                t.f_19802_ = 0;
                t.m_6469_(dmg(p), amount);
                if (t.m_9236_() instanceof ServerLevel serverLevel) {
                    serverLevel.m_8767_(ParticleTypes.f_123798_, t.m_20185_(), t.m_20186_() + t.m_20206_() * 0.5, t.m_20189_(), 3, 0.2, 0.2, 0.2, 0.05);
                }
            });
        }
    }

    /**
     * Valid combat target: alive, not the caster, not a spectator or armor
     * stand, and not an animal tamed by the caster.
     */
    private static boolean valid(ServerPlayer p, LivingEntity e) {
        // Rejects the caster, dead entities, spectators, armor stands, and tamable animals the
        // caster owns. Other players and other players' pets stay valid.
        if (e == p || !e.m_6084_() || e.m_5833_() || e instanceof ArmorStand) return false;
        if (e instanceof TamableAnimal t && t.m_21830_(p)) return false;   
        return true;
    }

    /** Vampire mobs and vampire players. */
    private static boolean isVampireLike(LivingEntity e) {
        // Covers both the mod's vampire mob entity and players that VampirePassiveSystem reports
        // as vampires. Other living entities are not counted as vampires.
        if (e instanceof net.mcreator.vampire.entity.VampireEntityEntity) return true;
        return e instanceof ServerPlayer sp
            && net.mcreator.vampire.procedures.VampirePassiveSystem.isVampire(sp);
    }

    /** 8-point compass name for a horizontal offset (dx=east-positive, dz=south-positive). */
    private static String compass(double dx, double dz) {
        String[] names = {"east", "south-east", "south", "south-west", "west", "north-west", "north", "north-east"};
        // atan2(dz, dx) in degrees is rounded to the nearest 45 and wrapped into 0..7. Example: dx
        // = 0, dz = 5 gives 90°, index 2, south. dx = -1, dz = -1 gives -135°, index -3, which
        // floorMod turns into 5, north-west.
        int idx = Math.floorMod((int) Math.round(Math.toDegrees(Math.atan2(dz, dx)) / 45.0), 8);
        return names[idx];
    }

    /** Nearest living entity the player is looking at within range, using real hitbox math. */
    private static LivingEntity targetInSight(ServerPlayer p, double range) {
        java.util.function.Predicate<LivingEntity> filter = x -> valid(p, x);
        Vec3 start = p.m_146892_();
        Vec3 look = p.m_20154_();
        Vec3 end = start.m_82549_(look.m_82490_(range));
        // The search box is the player's box stretched along the look vector by range and inflated
        // by 1, which is broad enough to include anything the ray could reach.
        AABB search = p.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(1.0);
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        for (net.minecraft.world.entity.Entity e : p.m_9236_().m_6249_(p, search, x -> x instanceof LivingEntity le && filter.test(le))) {
            // Each candidate's box is inflated by its own margin plus 0.2, which makes aiming
            // forgiving, and then tested against the segment from the eyes to range.
            AABB box = e.m_20191_().m_82400_(e.m_6143_() + 0.2);
            java.util.Optional<Vec3> hit = box.m_82371_(start, end);
            double d;
            if (hit.isPresent()) d = start.m_82557_(hit.get());
            else if (box.m_82390_(start)) d = 0;   
            else continue;
            // The nearest hit is kept only if a sight check from the player to the entity passes,
            // so targets behind walls are skipped even when the ray reaches their box.
            if (d < bestD && p.m_142582_(e)) { bestD = d; best = (LivingEntity) e; }
        }
        return best;
    }

    private static void sound(ServerLevel level, ServerPlayer p, net.minecraft.sounds.SoundEvent ev, float vol, float pitch) {
        // A null player argument means the sound is sent to everyone nearby, the caster included,
        // from the caster's block position.
        level.m_5594_(null, p.m_20183_(), ev, SoundSource.PLAYERS, vol, pitch);
    }

    private static void fail(ServerPlayer p, String why) {
        // Failure messages show in red on the action bar, not in chat.
        p.m_5661_(net.minecraft.network.chat.Component.m_237113_("\u00A7c" + why), true);
    }

    // ── Server work scheduler ────────────────────────────────────────────────

    private static final class Scheduled {
        /**
         * runAt is an absolute server tick count; a task becomes due once the tick count reaches
         * it.
         */
        final long runAt;
        final Runnable task;
        Scheduled(long runAt, Runnable task) { this.runAt = runAt; this.task = task; }
    }

    /** Main-thread scheduler. Fires on SERVER END ticks → safe to touch the world/AI. */
    private static void schedule(MinecraftServer server, int delayTicks, Runnable task) {
        // A delay of 0 makes the task due on the current tick, so if this runs before the END
        // phase it fires at the end of the same tick. Tasks queued while due tasks are running
        // wait until the next tick.
        scheduled.add(new Scheduled(server.m_129921_() + delayTicks, task));
    }

    /**
     * A plain list on the server thread, scanned each tick. Order of tasks due on the same tick
     * follows insertion order.
     */
    private static final List<Scheduled> scheduled = new ArrayList<>();

    @SubscribeEvent
    public static void onServerStarting(net.minecraftforge.event.server.ServerStartingEvent event) {
        // Clearing at start as well as stop makes sure nothing from a previous server run in the
        // same process survives.
        clearServerState();   
    }

    @SubscribeEvent
    public static void onServerStopped(net.minecraftforge.event.server.ServerStoppedEvent event) {
        clearServerState();
    }

    /**
     * Every static runtime map is cleared, including queued tasks. A shift whose completion task
     * was pending never finishes, and onLogin removes the leftover transforming flag.
     */
    private static void clearServerState() {
        cooldowns.clear();
        lunges.clear();
        climbExpiry.clear();
        fallGrace.clear();
        frenzyExpiry.clear();
        packs.clear();
        lastFlags.clear();
        lastMoon.clear();
        scheduled.clear();
        warnedMissingAdv.clear();
    }

    @SubscribeEvent
    public static void onServerTick(net.minecraftforge.event.TickEvent.ServerTickEvent event) {
        // Runs only in the END phase, after the world has ticked, so lunges, climbs and scheduled
        // tasks see positions already updated for this tick.
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.END) return;
        MinecraftServer server = net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        long now = server.m_129921_();

        // Periodically drop expired grace/frenzy entries.
        if (now % 200 == 0) {
            // Every 200 ticks, grace and frenzy entries already in the past are dropped. onFall
            // and onHurt also remove expired entries they meet, but only for players who fall or
            // hit.
            fallGrace.values().removeIf(t -> t < now);
            frenzyExpiry.values().removeIf(t -> t < now);
        }

        // Lunges and climbs are processed before scheduled tasks on each tick.
        if (!lunges.isEmpty()) tickLunges(server, now);
        if (!climbExpiry.isEmpty()) tickClimbs(server, now);

        if (scheduled.isEmpty()) return;
        // Due tasks are collected first and removed from the list before any of them runs, so
        // tasks they schedule are added safely and each task fires only once.
        List<Scheduled> due = new ArrayList<>();
        for (Scheduled s : scheduled) if (s.runAt <= now) due.add(s);
        if (due.isEmpty()) return;
        scheduled.removeAll(due);   // remove the fired ones only
        for (Scheduled s : due) {
            // A failing task is logged and skipped, and the remaining due tasks still run.
            try { s.task.run(); } catch (Exception e) {
                LOGGER.warn("[WerewolfAbility] scheduled task failed", e);
            }
        }
    }

    // ── Pack wolves are never loaded back into a level ───────────────────────

    @SubscribeEvent
    public static void onEntityJoin(net.minecraftforge.event.entity.EntityJoinLevelEvent event) {
        // Client-side levels are ignored. On the server, any entity carrying the pack tag is
        // refused when it joins, which covers wolves saved to disk and loaded again later.
        if (event.getLevel().m_5776_()) return;
        if (event.getEntity().m_19880_().contains(PACK_TAG)) {
            event.setCanceled(true);   // the tag is added only after the first spawn
        }
    }

    // ── Ability-flag sync ────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onPlayerTick(net.minecraftforge.event.TickEvent.PlayerTickEvent event) {
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.END) return;
        if (event.side != LogicalSide.SERVER || !(event.player instanceof ServerPlayer sp)) return;
        // The counter is the player's own tick count. Checking every fifth tick means a flag
        // change can reach the client up to four ticks late.
        if (sp.f_19797_ % 5 != 0) return;   // up to 4 short ticks of flag latency

        // 40 is a multiple of 5, so every eighth check is forced, about every 2 seconds, and sends
        // flags even if nothing changed.
        boolean force = sp.f_19797_ % FORCE_RESYNC_TICKS == 0;   // self-heal dropped packets
        tickMoon(sp);
        syncFlags(sp, force);
    }

    // ── Wolf form: the full moon pulls a werewolf in and lets go; a hybrid shifts at will ──

    // playerUUID -> whether the last check saw a full-moon night.
    private static final Map<UUID, Boolean> lastMoon = new HashMap<>();
    private static final int SHIFT_TICKS = 60;   // the bones shift for 3s before the form changes

    /**
     * Reacts only when the full-moon state differs from the last one recorded. Between those edges
     * a player's form is left alone, so a hybrid who shifted by choice is not pulled back every
     * check.
     */
    private static void tickMoon(ServerPlayer p) {
        boolean moon = WerewolfSkillSystem.isFullMoonNight(p.m_284548_());
        // Only the night's start and end pull; a shift under way is let finish first.
        // With no record yet, a non-hybrid's current wolf form stands in for the last moon seen.
        if (p.getPersistentData().m_128471_(NBT_TRANSFORMING) || lastMoon.getOrDefault(p.m_20148_(), !isNativeHybrid(p) && inWolfForm(p)) == moon) return;
        // Records the new moon state before shifting. If the player already has the matching form,
        // or is not a werewolf, only the record changes.
        lastMoon.put(p.m_20148_(), moon);
        // Example: a non-hybrid logs in during the day while in wolf form. The default for the
        // last moon is true and the moon is false, so they differ and the player shifts back to
        // human.
        if (canUse(p) && inWolfForm(p) != moon) shift(p, moon);
    }

    // The wolf-shift key: a hybrid shifts at will, any other werewolf only under the full moon.
    public static void requestShift(ServerPlayer p) {
        // Refusals come in order: not a werewolf, already shifting, then, for players who are not
        // native hybrids, no full moon. Each sends a red action-bar message.
        if (!canUse(p)) { fail(p, "Only werewolves can shift."); return; }
        if (p.getPersistentData().m_128471_(NBT_TRANSFORMING)) { fail(p, "Your bones are still shifting..."); return; }
        if (!isNativeHybrid(p) && !WerewolfSkillSystem.isFullMoonNight(p.m_284548_())) { fail(p, "Only the full moon can change you."); return; }
        // Toggles the current form. For a non-hybrid this can only run on a full-moon night, which
        // lets them leave wolf form early; tickMoon will not pull them back until the moon state
        // changes.
        shift(p, !inWolfForm(p));
    }

    private static void shift(ServerPlayer p, boolean wolf) {
        CompoundTag data = p.getPersistentData();
        // The transforming flag goes on first, blocking casts, new shifts and tickMoon for
        // SHIFT_TICKS. The form itself changes only when the scheduled task runs.
        data.m_128379_(NBT_TRANSFORMING, true);
        p.m_5661_(net.minecraft.network.chat.Component.m_237113_("\u00A76Your bones begin to shift..."), true);
        schedule(p.m_20194_(), SHIFT_TICKS, () -> {
            // The task writes into the same NBT compound it captured. It then sends the flags and
            // RaceInfoSystem's update at once instead of waiting for the next periodic sync.
            data.m_128379_(NBT_TRANSFORMING, false);
            data.m_128379_(NBT_WOLF_FORM, wolf);
            resyncFlags(p);
            RaceInfoSystem.send(p, false);
        });
    }

    @SubscribeEvent
    public static void onLogin(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
        // A shift cut short by a logout never finishes, so its flag is not carried over.
        event.getEntity().getPersistentData().m_128473_(NBT_TRANSFORMING);
        // Flags are forced on login so the client starts with the right wheel tabs and form, even
        // if an identical flag value was cached from an earlier session.
        if (event.getEntity() instanceof ServerPlayer sp) syncFlags(sp, true);
    }

    @SubscribeEvent
    public static void onLogout(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops every per-player entry except cooldowns, which stay until the server stops, so
        // logging out and back in does not reset a cooldown.
        UUID id = event.getEntity().m_20148_();
        lastFlags.remove(id);
        lastMoon.remove(id);
        lunges.remove(id);
        climbExpiry.remove(id);
        fallGrace.remove(id);
        frenzyExpiry.remove(id);
        List<UUID> pack = packs.remove(id);
        // The player's pack wolves still loaded in the player's level are removed so they do not
        // outlive their owner's session.
        if (pack != null && event.getEntity().m_9236_() instanceof ServerLevel level) {
            for (UUID w : pack) {
                net.minecraft.world.entity.Entity e = level.m_8791_(w);
                if (e != null) e.m_146870_();
            }
        }
    }

    /**
     * Flags are computed in dependency order: wolf, strong and hybrid are forced false whenever
     * the player may not use abilities. The hybrid flag also counts a Partial Shift lent through
     * WerewolfPackSystem.
     */
    private static void syncFlags(ServerPlayer p, boolean force) {
        boolean allowed = canUse(p);
        boolean wolf = allowed && inWolfForm(p);
        boolean strong = allowed && isStrong(p);
        boolean hybrid = allowed && (isNativeHybrid(p) || WerewolfPackSystem.hasLentPartialShift(p));

        // Bits 1, 2, 4 and 8 stand for usable, wolf, strong and hybrid. Example: a usable,
        // non-strong wolf-form player has 1 | 2 = 3.
        int bits = (allowed ? 1 : 0) | (wolf ? 2 : 0) | (strong ? 4 : 0) | (hybrid ? 8 : 0);
        Integer last = lastFlags.get(p.m_20148_());
        // Without force, a packet goes out only when the bits differ from the last ones sent to
        // this player. The cache entry is updated before sending.
        if (!force && last != null && last == bits) return;   
        lastFlags.put(p.m_20148_(), bits);

        if (FLAGS != null) {
            FLAGS.send(PacketDistributor.PLAYER.with(() -> p),
                new FlagPacket(allowed, wolf, strong, hybrid));
        }
    }

    /**
     * Cache of the last bits sent per player, used by syncFlags to skip unchanged updates. It is
     * emptied on logout and on server start and stop, so the next sync always sends.
     */
    private static final Map<UUID, Integer> lastFlags =
            new java.util.HashMap<>();   // bit0=usable, bit1=wolfForm, bit2=strong, bit3=hybrid

    // ── Commands ─────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onRegisterCommands(net.minecraftforge.event.RegisterCommandsEvent event) {
        java.util.List<String> shortNames = new java.util.ArrayList<>();
        // Suggestions list the keys without their "ww_" prefix, such as "pounce" for "ww_pounce",
        // in enum order.
        for (Ability a : Ability.values()) shortNames.add(a.key.substring("ww_".length()));

        event.getDispatcher().register(
            net.minecraft.commands.Commands.m_82127_("wability")
                .executes(ctx -> {
                    net.minecraft.server.level.ServerPlayer p = ctx.getSource().m_81375_();
                    p.m_213846_(net.minecraft.network.chat.Component.m_237113_("\u00A76\u00A7l\u2726 Werewolf Abilities \u2726"));
                    p.m_213846_(net.minecraft.network.chat.Component.m_237113_("\u00A77(Use \u00A7f/wability status \u00A77if the wheel tab isn't showing.)"));
                    p.m_213846_(net.minecraft.network.chat.Component.m_237113_("\u00A7eHuman form:"));
                    // Lists human-form abilities, then wolf-form ones, stripping the
                    // three-character prefix. The hybrid keys are not listed.
                    for (Ability a : Ability.values()) if (!a.wolfForm)
                        p.m_213846_(net.minecraft.network.chat.Component.m_237113_("\u00A77/wability \u00A7f" + a.key.substring(3) + " \u00A78- \u00A77" + a.description));
                    p.m_213846_(net.minecraft.network.chat.Component.m_237113_("\u00A7eWolf form:"));
                    for (Ability a : Ability.values()) if (a.wolfForm)
                        p.m_213846_(net.minecraft.network.chat.Component.m_237113_("\u00A77/wability \u00A7f" + a.key.substring(3) + " \u00A78- \u00A77" + a.description));
                    return 1;
                })

                .then(net.minecraft.commands.Commands.m_82127_("status")
                    .executes(ctx -> {
                        net.minecraft.server.level.ServerPlayer p = ctx.getSource().m_81375_();
                        boolean lyc = hasAdv(p, ADV_LYCANTHROPY);
                        boolean base = hasAdv(p, ADV_VAMPIRE_BASE);
                        boolean hyb = hasAdv(p, ADV_HYBRID);
                        boolean orig = hasAdv(p, ADV_ORIGINAL_VAMPIRE);
                        // All four advancements are read directly, alongside canUse, so the report
                        // shows exactly which one blocks the player.
                        boolean can = canUse(p);

                        p.m_213846_(net.minecraft.network.chat.Component.m_237113_("\u00A76\u00A7l\u2726 Werewolf status \u2726"));
                        p.m_213846_(net.minecraft.network.chat.Component.m_237113_("\u00A77vampire:lycanthropy: " + (lyc ? "\u00A7aYES" : "\u00A7cNO")));
                        p.m_213846_(net.minecraft.network.chat.Component.m_237113_("\u00A77vampire:vampire_base: " + (base ? "\u00A7eYES" : "\u00A7aNO")));
                        p.m_213846_(net.minecraft.network.chat.Component.m_237113_("\u00A77vampire:hybrid: " + (hyb ? "\u00A7aYES" : "\u00A77NO")));
                        p.m_213846_(net.minecraft.network.chat.Component.m_237113_("\u00A77vampire:original_vampire: " + (orig ? "\u00A7aYES" : "\u00A77NO")));
                        p.m_213846_(net.minecraft.network.chat.Component.m_237113_("\u00A77Wolf form: \u00A7f" + inWolfForm(p)
                            + " \u00A77| Transforming: \u00A7f" + p.getPersistentData().m_128471_(NBT_TRANSFORMING)));
                        p.m_213846_(net.minecraft.network.chat.Component.m_237113_("\u00A77Can use werewolf abilities: " + (can ? "\u00A7aYES" : "\u00A7cNO")));

                        // Only the first matching problem is explained: missing lycanthropy, or
                        // vampire_base without hybrid. Other combinations print the table alone.
                        if (!lyc) {
                            p.m_213846_(net.minecraft.network.chat.Component.m_237113_("\u00A7cMissing lycanthropy. If you DO have it, the advancement id is wrong \u2014 check the server log for a 'was not found' warning."));
                        } else if (base && !hyb) {
                            p.m_213846_(net.minecraft.network.chat.Component.m_237113_("\u00A7cYou are a vampire without the hybrid advancement, so werewolf abilities are locked. Get vampire:hybrid (or remove vampire_base)."));
                        }

                        // Forces a flag packet so the command also repairs a client that missed an
                        // earlier one.
                        syncFlags(p, true);   
                        p.m_213846_(net.minecraft.network.chat.Component.m_237113_("\u00A77Flags re-sent to your client. Reopen the spell wheel."));
                        return 1;
                    }))

                .then(net.minecraft.commands.Commands.m_82129_("ability",
                        StringArgumentType.word())
                    .suggests((c, b) -> net.minecraft.commands.SharedSuggestionProvider.m_82970_(shortNames, b))
                    .executes(ctx -> {
                        net.minecraft.server.level.ServerPlayer p = ctx.getSource().m_81375_();
                        String name = StringArgumentType.getString(ctx, "ability");
                        // Accepts the name with or without the prefix, so "pounce" and "ww_pounce"
                        // both resolve to the same key.
                        String key = name.startsWith("ww_") ? name : "ww_" + name;
                        if (!isAbilityKey(key)) {
                            p.m_213846_(net.minecraft.network.chat.Component.m_237113_("\u00A7cUnknown ability. Use \u00A7f/wability \u00A7cto list them."));
                            return 0;
                        }
                        // Goes through the same path as the wheel, so every check in cast applies.
                        // The command reports 1 only for a successful cast.
                        return castFromWheel(p, key) ? 1 : 0;
                    }))
        );
    }

    /** Advancement ids already warned about, so a missing one is logged only once. */
    private static final java.util.Set<String> warnedMissingAdv = new java.util.HashSet<>();

    // ── Client flag mirror ───────────────────────────────────────────────────

    /** Mod-bus hook run during common setup. */
    @Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class NetSetup {
        @SubscribeEvent
        public static void onCommonSetup(net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent event) {
            // enqueueWork runs the call on the main thread after parallel setup. By then the
            // class, and with it the FLAGS channel, has been loaded.
            event.enqueueWork(WerewolfAbilitySystem::registerNetwork);
        }
    }

    /** Client-side copy of the server's werewolf flags, set by FlagPacket. */
    public static class ClientWerewolfFlag {
        /**
         * Written on the client's main thread by FlagPacket.handle. volatile lets other client
         * threads read the latest values without locking.
         */
        public static volatile boolean isWerewolf = false;
        public static volatile boolean inWolfForm = false;
        public static volatile boolean isStrong = false;
        public static volatile boolean isHybrid = false;
    }

    /**
     * Created while the class initialises, so the channel and both message types are registered
     * the first time anything in this class is touched.
     */
    public static final net.minecraftforge.network.simple.SimpleChannel FLAGS = createChannel();

    private static net.minecraftforge.network.simple.SimpleChannel createChannel() {
        // Client and server must report the same version string for the channel to be accepted on
        // either side.
        final String VERSION = "1";
        net.minecraftforge.network.simple.SimpleChannel ch = net.minecraftforge.network.NetworkRegistry.newSimpleChannel(
            new net.minecraft.resources.ResourceLocation("vampire", "werewolf_abilities"),
            () -> VERSION, version -> VERSION.equals(version), version -> VERSION.equals(version));
        // Message ids 0 and 1 identify each packet type, so both sides must register them with the
        // same ids.
        ch.registerMessage(0, FlagPacket.class, FlagPacket::encode, FlagPacket::decode, FlagPacket::handle);
        ch.registerMessage(1, AbilityCastPacket.class, AbilityCastPacket::encode, AbilityCastPacket::decode, AbilityCastPacket::handle);
        LOGGER.info("[WerewolfAbility] network channel vampire:werewolf_abilities registered");
        return ch;
    }

    /** Kept so the NetSetup hook compiles; registration happens in createChannel(). */
    static void registerNetwork() {}

    public static class FlagPacket {
        final boolean werewolf;
        final boolean wolf;
        final boolean strong;
        final boolean hybrid;
        public FlagPacket(boolean werewolf, boolean wolf, boolean strong, boolean hybrid) {
            this.werewolf = werewolf;
            this.wolf = wolf;
            this.strong = strong;
            this.hybrid = hybrid;
        }
        /**
         * Four booleans are written and read in the same fixed order: werewolf, wolf, strong,
         * hybrid. Changing one side without the other would scramble the flags.
         */
        static void encode(FlagPacket p, net.minecraft.network.FriendlyByteBuf b) {
            b.writeBoolean(p.werewolf);
            b.writeBoolean(p.wolf);
            b.writeBoolean(p.strong);
            b.writeBoolean(p.hybrid);
        }
        static FlagPacket decode(net.minecraft.network.FriendlyByteBuf b) {
            return new FlagPacket(b.readBoolean(), b.readBoolean(), b.readBoolean(), b.readBoolean());
        }
        static void handle(FlagPacket p, java.util.function.Supplier<net.minecraftforge.network.NetworkEvent.Context> ctx) {
            // The fields are written on the client's main thread through enqueueWork, and the
            // packet is marked handled right away.
            ctx.get().enqueueWork(() -> {
                ClientWerewolfFlag.isWerewolf = p.werewolf;
                ClientWerewolfFlag.inWolfForm = p.wolf;
                ClientWerewolfFlag.isStrong = p.strong;
                ClientWerewolfFlag.isHybrid = p.hybrid;
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Client → server ability cast from the spell wheel. The key is
     * re-validated server-side in castFromWheel.
     */
    public static class AbilityCastPacket {
        /**
         * The spell-wheel key. It is checked by isAbilityKey when handled and again in full by
         * cast.
         */
        final String key;

        public AbilityCastPacket(String key) {
            this.key = key;
        }

        static void encode(AbilityCastPacket p, net.minecraft.network.FriendlyByteBuf b) {
            // The string is limited to 64 characters on both the write and the read side.
            b.m_130072_(p.key, 64);
        }

        static AbilityCastPacket decode(net.minecraft.network.FriendlyByteBuf b) {
            return new AbilityCastPacket(b.m_130136_(64));
        }

        static void handle(AbilityCastPacket p, java.util.function.Supplier<net.minecraftforge.network.NetworkEvent.Context> ctx) {
            net.minecraftforge.network.NetworkEvent.Context c = ctx.get();
            // The sender is read before queuing, while the network context is current. A packet
            // with no sender, or with an unknown key, is ignored without a message.
            net.minecraft.server.level.ServerPlayer sender = c.getSender();
            c.enqueueWork(() -> {
                if (sender == null || !isAbilityKey(p.key)) return;
                castFromWheel(sender, p.key);   // re-validates usability + cooldown
            });
            c.setPacketHandled(true);
        }
    }
}
