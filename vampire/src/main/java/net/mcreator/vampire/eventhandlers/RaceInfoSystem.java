/*
 * Works out a player's supernatural race on the server from the vampire-namespace advancements
 * they hold, then packs that race, race XP, vampire age, wolf-form state and a composed header
 * title into one packet for that player's client. classify walks a fixed priority ladder of
 * advancement checks into the Race table, and each Race entry carries every display string the
 * screen needs. Race XP lives in the player's persistent data, grows on a timer for non-human
 * races and is copied onto the new player entity on clone. The client asks with RequestPacket, or
 * the server pushes through /race; either way RaceDataPacket overwrites the static Client cache
 * and can open the screen.
 */
package net.mcreator.vampire.eventhandlers;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.function.Supplier;

import net.minecraft.advancements.Advancement;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Race screen system.
 *
 * Classification derives from the advancements a player has been granted, so the Race screen
 * matches what a player has actually done. This class builds the display data and sends it to
 * the client over its own network channel.
 */
@Mod.EventBusSubscriber(modid = "vampire")
public class RaceInfoSystem {

    /**
     * Coarse family of a race, shared by several entries (WITCH, SIPHONER and WEREWITCH are all
     * Group.WITCH); within this class only isImmortal reads it.
     */
    public enum Group {HUMAN, VAMPIRE, WOLF, WITCH, MIXED, PSYCHIC, IMMORTAL}

    /// label, accent colour, group, vampire-track tier (0 none, 1 regular, 2 original),
    /// wolf, hybrid, stake, sun, magic status text, tagline, lore, traits
    public enum Race {
        /**
         * Arguments follow the order in the comment above; HUMAN is also the fallback for fromName
         * and the last result of classify, and traits() with no arguments gives it an empty trait
         * array.
         */
        HUMAN        ("Mortal",             0x9AA0A6, Group.HUMAN,    0, false, false,
                "-",     "-",      "None",
                "No supernatural blood runs in you.",
                "Nothing stirs beneath the skin. Yet.",
                traits()),
        WITCH("Witch", 0xB57BFF, Group.WITCH,   0, false, false, "-", "-",
                "All three cycles",
                "Power inherited from the ancestors.",
                "Witches draw on nature and on the spirits of the dead. Becoming a vampire would cut that link for good.",
                traits(
                        "P|Ancestral Magic|The spirits answer your call.",
                        "P|Natural Magic|Expression, traditional and dark cycles are open.",
                        "W|Corruption|Dark magic corrupts you at full strength.")),
        SIPHONER("Siphoner Witch", 0x59D4C6, Group.WITCH, 0, false, false, "-", "-",
                "Siphon-based",
                "Born with no magic of your own, so you take it.",
                "Siphoners were shunned by the Gemini Coven. They steal power from external sources and have none to give back.",
                traits(
                        "P|Siphon|Draw magic from outside sources.",
                        "W|Shunned|Spirits will not grant ancestral power to a siphoner.")),
        PSYCHIC      ("Psychic",            0x3FD0C8, Group.PSYCHIC,  0, false, false, "-",     "-",
                "Psychic gifts",
                "The mind is a door. Yours is open.",
                "Born with a sense others lack. Exceedingly rare, and it cannot be learned or taken.",
                traits(
                        "P|Sixth Sense|You perceive what others cannot.",
                        "P|Rare Birth|Only the rarest souls are born psychic.")),
        WEREWOLF     ("Werewolf",           0xC9A26B, Group.WOLF,     0, true,  false, "-",     "-",
                "None",
                "The wild runs in your veins.",
                "The gene lies dormant until a first kill triggers it. After that the moon calls and the bones remember.",
                traits(
                        "P|Two Forms|Human abilities are claw and instinct, wolf abilities are the beast.",
                        "A|Venom Bite|Your bite is lethal to regular vampires.",
                        "P|Full Moon|Moonlight Howl and Full Moon Fury need the moon.")),
        WEREWITCH    ("Werewitch",          0xD98BC2, Group.WITCH,    0, true,  false, "-",     "-",
                "All cycles + wolf",
                "Witch blood and a wolf's hunger.",
                "A werewolf who also carries witch or siphoner blood. No vampire side to suppress either gift.",
                traits(
                        "P|Two Forms|Switch between human and wolf abilities.",
                        "P|Magic|Your witch or siphoner magic is intact.",
                        "A|Venom Bite|Lethal to regular vampires.")),
        /**
         * Track 1 makes isVampire true; the stake and sun strings here are shown as-is, and only
         * sun feeds logic, through sunImmune.
         */
        VAMPIRE      ("Vampire",            0xD94A5A, Group.VAMPIRE,  1, false, false, "Wooden Stake", "Burns",
                "None",
                "Turned, not born.",
                "Strength, speed, compulsion, and a thirst blood alone can answer. Tied to the bloodline of whoever made you.",
                traits(
                        "P|Preternatural Body|Enhanced strength, speed and healing. No fall damage.",
                        "P|Undead Kin|Undead mobs will not attack you.",
                        "W|Sunlight|Burns in direct sun without a Daylight Ring.",
                        "W|Stake|A stake to the heart ends you once weakened to 5 hearts.",
                        "W|Werewolf Venom|A werewolf's bite will kill you.")),
        BLOODLINE_VAMPIRE("Suppressed Witch Vampire", 0x9C4A6A, Group.VAMPIRE, 1, false, false, "Wooden Stake", "Burns",
                "Suppressed",
                "A witch's gift, lost to the transition.",
                "When a witch turns, the ancestors sever the connection. The dead do not share power with the undead.",
                traits(
                        "P|Preternatural Body|Standard vampire strengths.",
                        "W|Magic Suppressed|Your magic bar is emptied every tick.",
                        "W|Sunlight|Burns in direct sun without a Daylight Ring.",
                        "W|Stake|Falls to a wooden stake.")),
        HERETIC      ("Heretic",            0xE06C3C, Group.VAMPIRE,  1, false, false, "Wooden Stake", "Immune",
                "Dark + expression",
                "Siphoner and vampire. Never runs dry.",
                "Turned by Lily Salvatore, the Gemini heretics found they could siphon magic from vampirism itself.",
                traits(
                        "P|Infinite Siphon|Your vampirism is an endless magic source.",
                        "P|Sun Resistance|Heretics do not burn in the sun.",
                        "P|Adapted Body|Corruption reduced by 50%.",
                        "W|No Ancestors|Spirits will not answer the undead.",
                        "W|Stake|Falls to a wooden stake.")),
        /**
         * Track 2 with sun "Immune" means isVampire and sunImmune are both true for this entry.
         */
        ORIGINAL_HERETIC("Original Heretic",0xFF8A4C, Group.VAMPIRE,  2, false, false, "White Oak", "Immune",
                "Dark + expression",
                "An Original's strength with a siphoner's hunger.",
                "First-line vampire blood feeding a siphoner's limitless well. Few things can touch you.",
                traits(
                        "P|Original Strength|Original-tier stats and healing.",
                        "P|Infinite Siphon|Your vampirism is an endless magic source.",
                        "P|Sun Resistance|Heretics do not burn in the sun.",
                        "W|White Oak|Only a White Oak stake can end you.")),
        UNUSUAL_HERETIC("Unusual Heretic", 0xB05FD0, Group.VAMPIRE,  1, false, false, "Wooden Stake", "Burns",
                "All cycles",
                "Residual witch blood the transition could not remove.",
                "A natures_reject whose genetics refused to fully conform. The spirits still recognise you.",
                traits(
                        "P|Residual Magic|All magic cycles stay open.",
                        "P|Spirits Answer|Ancestral magic still reaches you.",
                        "P|Partial Adaptation|Corruption reduced by 25%.",
                        "W|Sunlight|Burns in direct sun without a Daylight Ring.")),
        ORIGINAL_VAMPIRE("Original Vampire",  0xE8E2D0, Group.VAMPIRE,  2, false, false, "White Oak", "Burns",
                "None",
                "The first. The oldest.",
                "Created by Esther with dark magic and white oak. Every vampire you sired is linked to your life.",
                traits(
                        "P|First of the Line|Original-tier strength, speed and healing.",
                        "P|Landing Burst|Big falls grant a speed and strength surge.",
                        "P|Bloodline|Your sired line is tied to your life.",
                        "W|White Oak|Only a White Oak stake can end you.",
                        "W|Sunlight|Burns in direct sun without a Daylight Ring.")),
        /**
         * wolf and hybrid are both true here, matching the lycanthropy and hybrid advancements
         * that classify requires for this result.
         */
        HYBRID       ("Hybrid",             0xE8B84A, Group.MIXED,    1, true,  true,  "White Oak", "Burns",
                "None",
                "Fang and claw. The wolf does not sleep inside you.",
                "A werewolf completed by vampire blood. You shift at will and your bite is venom to lesser vampires.",
                traits(
                        "P|Shift at Will|Wolf form needs no moon.",
                        "A|Partial Shift|Shift only your arms, legs, or both.",
                        "A|Venom Bite|Lethal to regular vampires.",
                        "W|White Oak|Hybrids need a White Oak stake.",
                        "W|Sunlight|Burns in direct sun without a Daylight Ring.")),
        ORIGINAL_HYBRID("Original Hybrid",    0xFFB020, Group.MIXED,    2, true,  true,  "White Oak", "Burns",
                "None",
                "The apex predator.",
                "Original vampire strength fused with a freed wolf. Longer effects, bigger numbers and ability cooldowns 40% shorter.",
                traits(
                        "P|Original Strength|Original-tier vampire stats.",
                        "P|Apex Control|Rage never burns out, and all effects last longer.",
                        "A|Partial Shift|Twice as long as a regular hybrid.",
                        "A|Venom Bite|Original vampires survive venom, regular ones do not.",
                        "W|White Oak|Only a White Oak stake can end you.")),
        FALSE_TRIBRID("False Tribrid",        0x8F7BD6, Group.MIXED,    1, true,  true,  "White Oak", "Immune",
                "Siphon-based",
                "Three power sources, but not a real Tribrid.",
                "Vampire, wolf and siphoner stacked together without the Nature's Reject birth that makes a true Tribrid.",
                traits(
                        "P|Triple Source|Vampire, wolf and siphon powers together.",
                        "P|Sun Resistance|Siphoner vampires do not burn.",
                        "A|Partial Shift|Shift arms, legs, or both.",
                        "W|White Oak|Needs a White Oak stake.",
                        "W|Unstable|No natures_reject: not a true Tribrid.")),
        OG_FALSE_TRIBRID("Original False Tribrid", 0xAE8BFF, Group.MIXED,  2, true,  true,  "White Oak", "Immune",
                "Siphon-based",
                "An Original's power, stacked three ways.",
                "Original vampire, werewolf and siphoner together. Looks like a Tribrid. Is not one.",
                traits(
                        "P|Original Strength|Original-tier vampire stats.",
                        "P|Triple Source|Vampire, wolf and siphon powers together.",
                        "P|Sun Resistance|Siphoner vampires do not burn.",
                        "W|White Oak|Needs a White Oak stake.")),
        /**
         * Reached first in classify, so a player holding the Tribrid set is never shown as any
         * hybrid or heretic even if those advancements are also granted.
         */
        TRIBRID      ("Tribrid",            0xFF5FD2, Group.MIXED,    2, true,  true,  "Red Oak", "Burns",
                "All three cycles",
                "Witch. Wolf. Vampire. All three at once.",
                "Born of the impossible, like Hope Mikaelson. Your nature broke the laws of nature, so all three coexist without suppression.",
                traits(
                        "P|Triple Nature|Magic, wolf and vampire are all active.",
                        "P|Original Strength|Original-tier stats plus a Tribrid combat bonus.",
                        "P|Corruption Resistant|Corruption 30%, dark drain 20%.",
                        "P|Spirits Answer|Born, never turned. Ancestral magic is open.",
                        "W|Red Oak|Only a Red Oak stake can end you.")),
        /**
         * Track 0, so isVampire is false despite the vampire-style stake and sun columns;
         * composeTitle builds this title itself instead of using display.
         */
        IMMORTAL     ("Immortal",           0xA86BFF, Group.IMMORTAL, 0, false, false, "Nothing", "Immune",
                "Intact",
                "Death has no claim on you.",
                "Forged by a witch at the peak of her craft from Doppleganger blood, the Heart of the Sea and Original Blood, then drunk as a syrum. No vampire blood can take root in you.",
                traits(
                        "P|Cannot Die|Any blow that would kill you knocks you out instead.",
                        "P|Knockout Recovery|Out for 15s, then you wake at 60% health.",
                        "P|Wake Shield|3s of invulnerability after waking, so you cannot be chain-knocked.",
                        "P|Passive Healing|You regenerate steadily, faster when badly hurt.",
                        "P|Purged Blood|Vampire blood is stripped from you. Your immortality is stronger.",
                        "W|Blood Hunger|You still drink blood. Bloodless, you stop healing and can desiccate.",
                        "W|Helpless When Down|Knocked out, you cannot move, attack, use items or feed.",
                        "W|No Vampire Gifts|You are not a vampire, so you get none of its strength or speed.")),
        /// An immortal who also awakened the psychic ability.
        IMMORTAL_PSYCHIC("Immortal Psychic",    0xC084FC, Group.IMMORTAL, 0, false, false, "Nothing", "Immune",
                "Intact + psychic gifts",
                "Deathless, and seeing everything.",
                "A high-level witch holding 20,000 magic who drank the syrum. Immortality and a psychic mind awakened together, which is exceedingly rare.",
                traits(
                        "P|Cannot Die|Any blow that would kill you knocks you out instead.",
                        "P|Knockout Recovery|Out for 15s, then you wake at 60% health.",
                        "P|Wake Shield|3s of invulnerability after waking, so you cannot be chain-knocked.",
                        "P|Passive Healing|You regenerate steadily, faster when badly hurt.",
                        "P|Immortal Mind|Psychic gifts that level up with hostile kills, on a body that cannot die.",
                        "P|Purged Blood|Vampire blood is stripped from you. Your immortality is stronger.",
                        "W|Blood Hunger|You still drink blood. Bloodless, you stop healing and can desiccate.",
                        "W|Helpless When Down|Knocked out, you cannot move, attack, use items or feed."));

        public final String display;
        public final int color;
        public final Group group;
        /**
         * 0, 1 or 2 as listed in the comment above the enum; isVampire only tests track > 0, so
         * any positive value counts as a vampire.
         */
        public final int track;
        public final boolean wolf;
        public final boolean hybrid;
        public final String stake;
        /**
         * Shown as free text, but also compared by sunImmune against the exact string "Immune", so
         * renaming that word changes behaviour, not just display.
         */
        public final String sun;
        public final String magic;
        public final String tagline;
        public final String lore;
        /**
         * Each string holds three fields split by '|': a one-letter tag (P, A or W), a trait name
         * and its description, e.g. "W|Stake|Falls to a wooden stake.".
         */
        public final String[] traits;

        Race(String display, int color, Group group, int track, boolean wolf, boolean hybrid,
             String stake, String sun, String magic, String tagline, String lore, String[] traits) {
            this.display = display;
            this.color = color;
            this.group = group;
            this.track = track;
            this.wolf = wolf;
            this.hybrid = hybrid;
            this.stake = stake;
            this.sun = sun;
            this.magic = magic;
            this.tagline = tagline;
            this.lore = lore;
            this.traits = traits;
        }

        /**
         * Varargs helper so each entry can list any number of traits inline; the array built for
         * the call is stored as the field without a further copy.
         */
        private static String[] traits(String... t) {
            return t;
        }

        public boolean isVampire() {
            return track > 0;
        }

        public boolean isImmortal() {
            return group == Group.IMMORTAL;
        }

        /**
         * True for exactly three entries: ORIGINAL_HYBRID, OG_FALSE_TRIBRID and TRIBRID.
         */
        public boolean strongWolf() {
            return this == Race.ORIGINAL_HYBRID || this == Race.OG_FALSE_TRIBRID || this == Race.TRIBRID;
        }

        /**
         * Exact, case-sensitive match, e.g. HERETIC and IMMORTAL give true, VAMPIRE ("Burns") and
         * HUMAN ("-") give false.
         */
        public boolean sunImmune() {
            return this.sun.equals("Immune");
        }
    }

    /**
     * Turns a Race constant name back into the enum; valueOf throws for an unknown name and for
     * null, and both cases are caught, so the client shows HUMAN for any name it cannot match.
     */
    public static Race fromName(String name) {
        try {
            return Race.valueOf(name);
        } catch (Exception e) {
            return Race.HUMAN;
        }
    }

    /**
     * Looks up the advancement vampire:<id> for this player; returns false when p.f_8924_ is null
     * or the advancement is not found, so a missing advancement simply counts as not held.
     */
    private static boolean adv(ServerPlayer p, String id) {
        if (p.f_8924_ == null)
            return false;
        Advancement a = p.f_8924_.m_129889_().m_136041_(new ResourceLocation("vampire", id));
        return a != null && p.m_8960_().m_135996_(a).m_8193_();
    }

    /// Derives the player's race from granted advancements.
    public static Race classify(ServerPlayer p) {
        // IMMORTAL is checked first, so it overrides every vampire and wolf result.
        if (adv(p, "immortal")) {
            return adv(p, "immortal_psychic") ? Race.IMMORTAL_PSYCHIC : Race.IMMORTAL;
        }
        // Every flag except psychic is fetched once up front because each feeds several branches
        // below; psychic is only looked up if no vampire or wolf branch has matched.
        boolean vb       = adv(p, "vampire_base");
        boolean original = adv(p, "original_vampire");
        boolean wolf     = adv(p, "lycanthropy");
        boolean hybrid   = adv(p, "hybrid");
        boolean witch    = adv(p, "bloodline_knowledge");
        boolean nature   = adv(p, "natures_reject");
        boolean siphon   = adv(p, "siphoner");

        // TRIBRID: vampirism (base or original) + wolf + witch bloodline + natures_reject.
        if ((vb || original) && wolf && witch && nature) {
            return Race.TRIBRID;
        }
        // FALSE TRIBRID: vampirism + siphoner + wolf + hybrid. Checked before the plain-Hybrid
        // branches so it is not shown as "Hybrid".
        if (vb && siphon && wolf && hybrid) {
            return original ? Race.OG_FALSE_TRIBRID : Race.FALSE_TRIBRID;
        }
        // Every branch from here on needs vampire_base; original_vampire by itself only upgrades a
        // result that vampire_base already produced.
        if (vb && original && wolf && hybrid) {
            return Race.ORIGINAL_HYBRID;
        }
        if (vb && wolf && hybrid)       return Race.HYBRID;
        // Heretic needs no wolf; e.g. vampire_base + original_vampire + siphoner, with no
        // lycanthropy, gives ORIGINAL_HERETIC, since the false-tribrid test above also needed wolf
        // and hybrid.
        if (vb && siphon)               return original ? Race.ORIGINAL_HERETIC : Race.HERETIC;
        // The !original test means vampire_base + bloodline_knowledge + natures_reject +
        // original_vampire falls past this line to ORIGINAL_VAMPIRE instead.
        if (vb && witch && nature && !original) return Race.UNUSUAL_HERETIC;
        if (vb && original)             return Race.ORIGINAL_VAMPIRE;
        if (vb && witch)                return Race.BLOODLINE_VAMPIRE;
        if (vb)                         return Race.VAMPIRE;
        // Wolf is tested before psychic, so a psychic werewolf is classified WEREWOLF here and
        // only composeTitle adds the "Psychic" prefix.
        if (wolf && (witch || siphon))  return Race.WEREWITCH;
        if (wolf)                       return Race.WEREWOLF;
        // Psychic outranks siphoner and witch, so siphoner + psychic gives PSYCHIC, and
        // composeTitle later turns that into "Psychic Siphoner".
        if (adv(p, "psychic"))          return Race.PSYCHIC;
        if (siphon)                     return Race.SIPHONER;
        if (witch)                      return Race.WITCH;
        return Race.HUMAN;
    }

    /// THE TITLE for the screen header. Immortals get "Immortal" followed by their extra gifts.
    /// A non-vampire psychic who also has a wolf or magic source gets a psychic prefix:
    ///   "Werewolf" + psychic -> "Psychic Werewolf"; siphoner -> "Psychic Siphoner"; witch -> "Psychic Witch".
    /// Every other case shows the bare race label.
    public static String composeTitle(ServerPlayer p, Race r) {
        // Either psychic advancement counts, so a non-immortal holding only immortal_psychic still
        // gets the psychic prefix below.
        boolean psychic = adv(p, "psychic") || adv(p, "immortal_psychic");
        boolean wolf = adv(p, "lycanthropy");
        boolean siphoner = adv(p, "siphoner");
        boolean witch = adv(p, "bloodline_knowledge");

        // Base "Immortal", with each ability appended only when the player actually has it:
        //   Immortal  [ Psychic ]  [ Werewolf ]  [ Siphoner | Witch ]
        // e.g. "Immortal Psychic Werewolf Witch", "Immortal Werewolf", or just "Immortal".
        if (r.isImmortal()) {
            StringBuilder t = new StringBuilder("Immortal");
            // The race alone is enough, so IMMORTAL_PSYCHIC gets "Psychic" even if neither psychic
            // advancement is found at call time.
            if (r == Race.IMMORTAL_PSYCHIC || psychic) t.append(" Psychic");
            if (wolf) t.append(" Werewolf");
            // Only one magic source is shown; siphoner takes precedence over the witch bloodline.
            if (siphoner) t.append(" Siphoner");
            else if (witch) t.append(" Witch");
            return t.toString();
        }
        // Non-vampire psychics: prefix the wolf or magic source, otherwise keep the race label.
        if (!r.isVampire() && psychic) {
            if (wolf)     return "Psychic Werewolf";
            if (siphoner) return "Psychic Siphoner";
            if (witch)    return "Psychic Witch";
            // Psychic with no wolf or magic source keeps the race label, which for the PSYCHIC
            // race is already "Psychic".
            return r.display;
        }
        return r.display;
    }

    // Race XP is stored and ticked on the server.
    public static final int XP_PER_TICK_INTERVAL = 200; // +1 XP every 200 ticks for non-human races
    /**
     * Key in the player's persistent data holding race XP; the sire tick, wolf form and variant
     * keys below are read from the same tag.
     */
    private static final String NBT_RACE_XP = "vampire:race_xp";
    private static final String NBT_SIRE_TICK = "vampire:sire_tick";
    private static final String NBT_WOLF_FORM = "vampire:wolfForm";
    private static final String NBT_WOLF_VARIANT = "vampire:wolfVariant";
    /**
     * Ascending XP thresholds, ten entries starting at 0; within this class only the last value,
     * 3200, is used, as the XP cap in addRaceXp.
     */
    public static final int[] LEVEL_XP = {0, 100, 250, 450, 700, 1000, 1400, 1900, 2500, 3200};

    /**
     * Reads the stored value under NBT_RACE_XP from persistent data.
     */
    public static int getRaceXp(ServerPlayer p) {
        return p.getPersistentData().m_128451_(NBT_RACE_XP);
    }

    /**
     * Adds then clamps to [0, 3200]: 3150 + 100 stores 3200, and 20 + (-50) stores 0, so a
     * negative amount can lower XP but never below zero.
     */
    public static void addRaceXp(ServerPlayer p, int amount) {
        int cap = LEVEL_XP[LEVEL_XP.length - 1];
        p.getPersistentData().m_128405_(NBT_RACE_XP, Math.max(0, Math.min(cap, getRaceXp(p) + amount)));
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, at the END phase on the logical server only, so XP is never granted
        // twice or on the client.
        if (event.phase != TickEvent.Phase.END || event.side != LogicalSide.SERVER)
            return;
        if (!(event.player instanceof ServerPlayer sp))
            return;
        // Gates on sp.f_19797_ being a multiple of 200, so classify and its advancement lookups
        // run only on those ticks instead of every tick.
        if (sp.f_19797_ % XP_PER_TICK_INTERVAL != 0)
            return;
        // Any race but HUMAN earns 1 XP per interval; reaching the 3200 cap takes 3200 such
        // intervals, after which addRaceXp keeps the value at the cap.
        if (classify(sp) != Race.HUMAN)
            addRaceXp(sp, 1);
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        // Copies only race XP from the old player entity to the new one, and only if the key
        // exists; the sire tick and wolf keys are not copied by this handler.
        CompoundTag old = event.getOriginal().getPersistentData();
        if (old.m_128441_(NBT_RACE_XP))
            event.getEntity().getPersistentData().m_128405_(NBT_RACE_XP, old.m_128451_(NBT_RACE_XP));
    }

    /// Build and send the fully-derived race snapshot to a client. open=true shows the screen.
    public static void send(ServerPlayer p, boolean open) {
        // Snapshot is derived fresh on each call from advancements and persistent data, so the
        // client never has to work out the race itself.
        CompoundTag d = p.getPersistentData();
        Race r = classify(p);
        long ageDays = 0L;
        // Age is counted only for vampire races that have a stored sire tick; everyone else sends
        // 0.
        if (r.isVampire() && d.m_128441_(NBT_SIRE_TICK)) {
            // Elapsed ticks are clamped to zero, then floor-divided into 24000-tick days, e.g.
            // 60000 elapsed ticks gives 2 and a stored value ahead of the current one gives 0.
            long dt = Math.max(0L, p.m_9236_().m_46467_() - d.m_128454_(NBT_SIRE_TICK));
            ageDays = dt / 24000L;
        }
        boolean virus = false;
        // If the augustine_virus effect is not found in the registry, eff is null and virus stays
        // false instead of failing.
        MobEffect eff = ForgeRegistries.MOB_EFFECTS.getValue(
                new ResourceLocation("vampire", "augustine_virus"));
        if (eff != null)
            virus = p.m_21023_(eff);
        boolean ruler = RulerOfHellPassiveSystem.isRuler(p);
        // Cured is only reported for a ruler; a non-ruler always sends cured as false whatever
        // isCured would say.
        boolean rulerCured = ruler && RulerOfHellPassiveSystem.isCured(p);
        // Sent only to this player. Arguments follow the RaceDataPacket constructor order; lycan
        // is the raw lycanthropy advancement and witchBlood is true for either siphoner or
        // bloodline_knowledge.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
                new RaceDataPacket(r.name(), getRaceXp(p), ageDays, d.m_128471_(NBT_WOLF_FORM), d.m_128461_(NBT_WOLF_VARIANT), virus, open,
                        ruler, rulerCured, composeTitle(p, r), adv(p, "lycanthropy"),
                        adv(p, "siphoner") || adv(p, "bloodline_knowledge")));
    }

    // /race opens the race screen; /race addxp <amount> (permission level 2) adds race XP.
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Both branches act on the player resolved from the command source; bare /race sends the
        // snapshot with open set, so the screen opens.
        event.getDispatcher()
                .register((LiteralArgumentBuilder) ((LiteralArgumentBuilder) Commands.m_82127_("race").executes(ctx -> {
                    send(ctx.getSource().m_81375_(), true);
                    return 1;
                }).then(((LiteralArgumentBuilder) Commands.m_82127_("addxp").requires(s -> s.m_6761_(2))).then(
                        Commands.m_82129_("amount", IntegerArgumentType.integer(1, 5000)).executes(ctx -> {
                            ServerPlayer p = ctx.getSource().m_81375_();
                            addRaceXp(p, IntegerArgumentType.getInteger(ctx, "amount"));
                            p.m_213846_(Component
                                    .m_237113_("\u00A76Race XP: \u00A7f" + getRaceXp(p)));
                            return 1;
                        })))));
    }

    /// Client-side cache of the last race snapshot received from the server.
    public static class Client {
        /**
         * Each field starts at a neutral default so the screen can render before the first packet
         * arrives, and each is replaced by RaceDataPacket.handle.
         */
        public static volatile Race race = Race.HUMAN;
        public static volatile int xp = 0;
        public static volatile long ageDays = 0;
        public static volatile boolean wolfForm = false;
        public static volatile boolean virus = false;
        public static volatile boolean ruler = false;
        public static volatile boolean rulerCured = false;
        /// Wolf-form variant, as sent by the server.
        public static volatile String variant = "";
        /// The title shown in the screen header, already composed server-side
        /// (e.g. "Psychic Werewolf", "Psychic Witch"). Empty = fall back to race.display.
        public static volatile String title = "";
        /**
         * Raw lycanthropy flag from the server, separate from race.wolf, so an immortal with the
         * advancement can still show it.
         */
        public static volatile boolean lycan = false;
        public static volatile boolean witchBlood = false;

        /**
         * An empty or null title falls back to the race label, e.g. an empty title with WITCH
         * gives "Witch".
         */
        public static String titleOr(Race fallback) {
            return (title == null || title.isEmpty()) ? fallback.display : title;
        }
    }

    // ----- networking -----
    public static final SimpleChannel CHANNEL = createChannel();

    /**
     * Both sides must report the same version string, "3", or the peer is rejected; message ids 0
     * and 1 bind the two packet classes, so the two sides need the same ids.
     */
    private static SimpleChannel createChannel() {
        String version = "3";
        SimpleChannel ch = NetworkRegistry.newSimpleChannel(new ResourceLocation("vampire", "race_info"), () -> version,
                version::equals, version::equals);
        ch.registerMessage(0, RequestPacket.class, RequestPacket::encode, RequestPacket::decode, RequestPacket::handle);
        ch.registerMessage(1, RaceDataPacket.class, RaceDataPacket::encode, RaceDataPacket::decode,
                RaceDataPacket::handle);
        return ch;
    }

    /// Client -> server: "send me my race data".
    public static class RequestPacket {
        /**
         * The packet has no payload: its arrival alone is the request, so encode writes nothing
         * and decode builds an empty instance.
         */
        static void encode(RequestPacket p, FriendlyByteBuf b) {
        }

        static RequestPacket decode(FriendlyByteBuf b) {
            return new RequestPacket();
        }

        /**
         * Answers with open false, which refreshes the client cache without opening the screen.
         */
        static void handle(RequestPacket p, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            ServerPlayer sender = c.getSender();
            // Work runs on the server's main thread through enqueueWork; a null sender, as when no
            // server player sent it, does nothing.
            c.enqueueWork(() -> {
                if (sender != null)
                    RaceInfoSystem.send(sender, false);
            });
            c.setPacketHandled(true);
        }
    }

    /// Server -> client: the derived snapshot. {@code open} triggers the screen open.
    public static class RaceDataPacket {
        /**
         * Wire fields of the server-to-client snapshot; race carries the Race constant name, which
         * the client turns back into the enum with fromName.
         */
        final String race, variant, title;
        final int xp;
        final long ageDays;
        final boolean wolfForm, virus, open, ruler, cured, lycan, witchBlood;

        public RaceDataPacket(String race, int xp, long ageDays, boolean wolfForm,
                              String variant, boolean virus, boolean open, boolean ruler, boolean cured,
                              String title, boolean lycan, boolean witchBlood) {
            this.title = title;
            this.lycan = lycan;
            this.witchBlood = witchBlood;
            this.race = race;
            this.xp = xp;
            this.ageDays = ageDays;
            this.wolfForm = wolfForm;
            this.variant = variant;
            this.virus = virus;
            this.open = open;
            this.ruler = ruler;
            this.cured = cured;
        }

        /**
         * Field order here and in decode must stay identical; moving one field on either side
         * shifts every later read. The 64, 64 and 128 bounds on the three strings are repeated in
         * decode and must match.
         */
        static void encode(RaceDataPacket p, FriendlyByteBuf b) {
            b.m_130072_(p.race, 64);
            b.m_130130_(p.xp);
            b.m_130103_(p.ageDays);
            b.writeBoolean(p.wolfForm);
            b.m_130072_(p.variant, 64);
            b.writeBoolean(p.virus);
            b.writeBoolean(p.open);
            b.writeBoolean(p.ruler);
            b.writeBoolean(p.cured);
            b.m_130072_(p.title, 128);
            b.writeBoolean(p.lycan);
            b.writeBoolean(p.witchBlood);
        }

        /**
         * Arguments are read in write order, which is also the constructor's parameter order, so
         * each value lands in the right field.
         */
        static RaceDataPacket decode(FriendlyByteBuf b) {
            return new RaceDataPacket(b.m_130136_(64), b.m_130242_(), b.m_130258_(), b.readBoolean(),
                    b.m_130136_(64), b.readBoolean(),
                    b.readBoolean(), b.readBoolean(), b.readBoolean(), b.m_130136_(128),
                    b.readBoolean(), b.readBoolean());
        }

        /**
         * State changes run through enqueueWork, not on the network thread; all Client fields are
         * written before the screen is opened, so the screen reads the new snapshot.
         */
        static void handle(RaceDataPacket p, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                RaceInfoSystem.Client.race = fromName(p.race);
                RaceInfoSystem.Client.xp = p.xp;
                RaceInfoSystem.Client.ageDays = p.ageDays;
                RaceInfoSystem.Client.wolfForm = p.wolfForm;
                RaceInfoSystem.Client.variant = p.variant;
                RaceInfoSystem.Client.virus = p.virus;
                RaceInfoSystem.Client.ruler = p.ruler;
                RaceInfoSystem.Client.rulerCured = p.cured;
                RaceInfoSystem.Client.title = p.title;
                RaceInfoSystem.Client.lycan = p.lycan;
                RaceInfoSystem.Client.witchBlood = p.witchBlood;
                // DistExecutor keeps the RaceScreen reference to the physical client, so this
                // class can still load on a dedicated server.
                if (p.open)
                    DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> RaceScreen::open);
            });
            ctx.get().setPacketHandled(true);
        }
    }
}
