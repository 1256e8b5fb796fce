/*
 * Builds a tabbed client screen that shows the player's race, level tracks, abilities, an
 * appearance button, up to three skill trees and HUD settings. All of it is read from client-side
 * state held by RaceInfoSystem, PsychicAbilitySystem and the witch, werewolf and vampire skill
 * systems. On m_7856_ and on every 40th call of m_86600_ it requests fresh copies of that state
 * from the server, so each frame draws whatever arrived last. m_7856_ stores the panel and content
 * rectangles in fields, and render code and input handlers both rebuild their hit boxes from those
 * fields, so the two must change together. Two nested subscribers register the open key and poll
 * it once per client tick.
 */
package net.mcreator.vampire.eventhandlers;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.mcreator.vampire.client.HudSettingsPanel;
import net.mcreator.vampire.client.screen.WerewolfCustomizationScreen;
import net.mcreator.vampire.procedures.BloodSystem;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

/**
 * Supernatural screen. Left shows a live preview of your
 * character; right shows race info and progression. Tabs switch content.
 * Press K to open.
 */
public class RaceScreen extends Screen {

    /** Set to open the appearance editor. */
    public static Supplier<Screen> CUSTOMIZE_HOOK =
            () -> new WerewolfCustomizationScreen(Minecraft.m_91087_().f_91080_);

    /**
     * Tab order is load-bearing: the render switch uses 0 to 4 directly, TAB_SKILLS and
     * TAB_SETTINGS must equal the indexes of "Skill Tree" and "Settings", and the input handlers
     * test tabs 2, 3 and 4 by number.
     */
    private static final String[] TABS = {"Overview", "Forms", "Progress", "Abilities", "Customize", "Skill Tree", "Settings"};

    /** The Skill Tree tab. */
    public static final int TAB_SKILLS = 5;
    /** The HUD settings tab. */
    public static final int TAB_SETTINGS = 6;

    /** Skill tree tracks. */
    public static final int TRACK_WITCH = 0, TRACK_WEREWOLF = 1, TRACK_VAMPIRE = 2;

    /**
     * Shared by the main tab strip, the skill track selector and their click tests; changing it
     * moves the drawn strips and the hit boxes together.
     */
    private static final int SEL_H = 14; // our own tab/track strip height (centered text)

    // vampire age tiers
    private static final long[] AGE_DAYS = {0, 3, 10, 30, 100};
    /**
     * AGE_DAYS, AGE_NAMES and AGE_COMBAT are parallel arrays indexed by age tier. They must keep
     * the same length, and AGE_DAYS must rise, because ageTier scans it from the top for the first
     * threshold met.
     */
    private static final String[] AGE_NAMES = {"Fledgling", "Young Vampire", "Vampire", "Elder Vampire", "Ancient Vampire"};
    private static final int[] AGE_COMBAT = {0, 1, 2, 3, 4};

    private static final String IMM_KNOCKOUT_HP = "1.5 hearts";
    private static final String IMM_KNOCKOUT_TIME = "15s";
    private static final String IMM_WAKE_HEALTH = "60%";
    private static final String IMM_WAKE_SHIELD = "3s";
    private static final String IMM_HEAL_RATE = "1-2 HP/s";

    /**
     * One row per RaceInfoSystem.Group, picked by group ordinal, so rows must follow the enum
     * order. Within a row, index lvl-1 names the rank. renderProgression clamps the index, so the
     * one-entry first row shows "Mortal" at every level.
     */
    private static final String[][] RANKS = {
            {"Mortal"},
            {"Newly Turned", "Initiate of Night", "Night Stalker", "Bloodied", "Predator", "Veteran", "Nightblood",
                    "Dread", "Revenant", "Eternal"},
            {"Pup", "Fledgling Wolf", "Hunter", "Stalker", "Packmate", "Moonborn", "Beta", "Fangbearer", "Alpha",
                    "Apex Predator"},
            {"Novice", "Initiate", "Adept", "Practitioner", "Conjurer", "Spellbinder", "Hexweaver", "Elder",
                    "Arch-Witch", "Grand Sage"},
            {"Unbound", "Awakened", "Dual-Natured", "Hunter-Fang", "Nightwolf", "Primeval", "Chimera", "Ascendant",
                    "Sovereign", "Apex of Three"},
            {"Sensitive", "Perceptive", "Seer", "Clairvoyant", "Oracle", "Mindreader", "Visionary", "Sage", "Mystic",
                    "Omniscient"},
            {"Risen", "Undying", "Unbroken", "Enduring", "Timeless", "Ageless", "Unending", "Everlasting", "Perpetual",
                    "Eternal"}
    };

    // palette
    private static final int BG = 0xF0101018;
    /**
     * Colours are ARGB with the alpha in the top byte. Selection fills elsewhere replace that byte
     * with their own alpha by masking with 0xFFFFFF.
     */
    private static final int PANEL = 0xC01A1A26;
    private static final int DIM = 0xFF3A3A4A;
    private static final int TXT = 0xFFE6E6F0;
    private static final int SUB = 0xFF9A9AB0;
    private static final int GOLD = 0xFFD9B35A;
    private static final int PSY = 0xFF3FD0C8;
    /**
     * Unlike the other palette entries this has no alpha byte, because accentOf returns plain RGB.
     * Callers add 0xFF000000 before drawing with it.
     */
    private static final int HELL = 0xE0382A;

    private static final String RULER_KO_TIME = "15s";
    private static final String RULER_WAKE_HEALTH = "25%";
    private static final String RULER_KILLS = "20,000";

    // type (P = passive, A = active, W = weakness)|name|description
    private static final String[] RULER_TRAITS = {
            "P|Untouchable in Hell|All damage to you is cancelled while you are in Hell.",
            "P|Hell Obeys|No mob in Hell will target or attack you.",
            "P|Cannot Die|Outside Hell, a would-be-fatal blow knocks you out for 15s instead of killing you.",
            "W|Mortal Outside Hell|Outside Hell you take damage like anyone else and wake at only 25% health.",
            "W|No Regeneration|No passive healing: heal with food, potions and golden apples.",
            "W|The Cure|Eating the Cure strips your immortality for good. If you die after that, the title is lost."
    };
    /**
     * Shown in place of RULER_TRAITS once RaceInfoSystem.Client.rulerCured is set. The strings use
     * the same type|name|description layout that addTraits splits.
     */
    private static final String[] RULER_CURED_TRAITS = {
            "W|Cured|Hell's protection is gone. You can die, in Hell and outside it.",
            "W|Title at Risk|If you die you lose Ruler of Hell and your hostile kills reset to 0."
    };

    /**
     * Index into TABS. open(int) clamps it, the arrow keys wrap it, and the render switch falls
     * back to the overview for any other value.
     */
    private int tab = 0;
    /**
     * maxScroll is written by renderAbilities each frame and read by the wheel handler, so the
     * wheel clamp always uses the height from the last frame drawn. Both tab switch paths reset
     * scroll to 0.
     */
    private int scroll = 0, maxScroll = 0;
    /**
     * Counts m_86600_ calls; only its value modulo 40 matters.
     */
    private int ticks = 0;

    /**
     * Set in m_7856_. Every draw and hit test is relative to these, so they must be set before the
     * first render or click.
     */
    private int px, py, pw, ph;     // panel
    /**
     * The area below the header, the tab strip and the divider at py+40. Every tab's content is
     * laid out inside it.
     */
    private int cx0, cy0, cw, ch;   // content area
    /**
     * Created lazily by getWolf and reused for the life of this screen instance.
     */
    private Wolf wolf;

    /** Selected skill tree track (-1 = first owned track). */
    private int track = -1;

    /** Which panel is shown on the Progress tab. */
    private int progPanel = 0;
    /** Skill tree track colours. */
    private static final int WOLF_COL = 0xFFFF8A3C, WITCH_COL = 0xFFB06BFF, VAMP_COL = 0xFFC02040;
    // The maximum witch level.
    private static final int WITCH_MAX_LEVEL = 25;
    /**
     * Each screen instance owns its own tree and settings panels. Opening a new RaceScreen starts
     * them fresh, and only hudSettings is disposed in m_7861_.
     */
    private final WitchSkillTreePanel skills = new WitchSkillTreePanel();
    private final WerewolfSkillTreePanel wwSkills = new WerewolfSkillTreePanel();

    /**
     * Used only when activeTrack() returns TRACK_VAMPIRE, both for drawing and for routing clicks
     * and scrolls.
     */
    private final VampireSkillTreePanel vampSkills = new VampireSkillTreePanel();
    private final HudSettingsPanel hudSettings = new HudSettingsPanel();

    /**
     * Fields keep their defaults here. Layout and sync requests happen in m_7856_, so the open
     * helpers only need to set tab or track before handing the screen to m_91152_.
     */
    public RaceScreen() {
        super(Component.m_237113_("Supernatural"));
    }

    /**
     * Opens on the first tab with the first owned skill track selected.
     */
    public static void open() {
        Minecraft.m_91087_().m_91152_(new RaceScreen());
    }

    /** Opens the screen on a specific tab (see the TAB_* constants). */
    public static void open(int tab) {
        RaceScreen s = new RaceScreen();
        // Clamps out-of-range requests into 0..TABS.length-1, so open(99) lands on the Settings
        // tab and open(-3) on the Overview.
        s.tab = Math.max(0, Math.min(TABS.length - 1, tab));
        Minecraft.m_91087_().m_91152_(s);
    }

    /** Opens straight onto the skill tree, on one track (a TRACK_* constant). */
    public static void openSkills(int track) {
        RaceScreen s = new RaceScreen();
        s.tab = TAB_SKILLS;
        // Not validated here. If the track is not owned, activeTrack() falls back to the first
        // owned track, so a stale or invalid value shows a valid tree rather than failing.
        s.track = track;
        Minecraft.m_91087_().m_91152_(s);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    protected void m_7856_() {
        // The panel is at most 430 by 240 and at least 6 units inside each edge, centred. For
        // example, if f_96543_ is 400, pw becomes 388 and px becomes 6. If f_96543_ is 1000, pw
        // stays 430 and px becomes 285.
        pw = Math.min(f_96543_ - 12, 430);
        ph = Math.min(f_96544_ - 12, 240);
        px = (f_96543_ - pw) / 2;
        py = (f_96544_ - ph) / 2;
        // The content area is inset 8 on each side. It starts 42 below the panel top, under the
        // header and tabs, and ends 8 above the bottom, which is why ch is ph minus 50.
        cx0 = px + 8;
        cy0 = py + 42;
        cw = pw - 16;
        ch = ph - 50;
        // Requests race info, psychic flags and all three skill syncs on opening, so the first
        // frames may show older client values until the replies arrive.
        RaceInfoSystem.CHANNEL.sendToServer(new RaceInfoSystem.RequestPacket());
        PsychicAbilitySystem.FLAGS.sendToServer(new PsychicAbilitySystem.RequestFlagsPacket());
        WitchSkillSystem.requestSync();
        WerewolfSkillSystem.requestSync();

        VampireSkillSystem.requestSync();
    }

    @Override
    public void m_86600_() {
        // Pre-increment means the first refresh is on the 40th call, not the first. The initial
        // data comes from the requests in m_7856_ instead.
        if (++ticks % 40 == 0) {
            RaceInfoSystem.CHANNEL.sendToServer(new RaceInfoSystem.RequestPacket());
            PsychicAbilitySystem.FLAGS.sendToServer(new PsychicAbilitySystem.RequestFlagsPacket());
            WitchSkillSystem.requestSync();
            WerewolfSkillSystem.requestSync();

            VampireSkillSystem.requestSync();
        }
    }

    // ------------------------------------------------------------- layout

    private int tabW() {
        // Divides the strip width, minus a 10 margin each side and 2-unit gaps, among all tabs,
        // capped at 58. With pw of 430 this gives (430 - 20 - 12) / 7 = 56, so the seven tabs span
        // 404 units.
        return Math.min(58, (pw - 20 - (TABS.length - 1) * 2) / TABS.length);
    }

    // ------------------------------------------------------------- render

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        // Everything below is redrawn from client state on each call; nothing is cached between
        // frames except the wolf entity.
        m_280273_(g);
        RaceInfoSystem.Race r = RaceInfoSystem.Client.race;
        int rc = accentOf(r); // RGB without alpha
        // Forces full alpha onto the RGB accent. rc itself is reused without alpha for translucent
        // selection fills.
        int ac = 0xFF000000 | rc;

        box(g, px, py, pw, ph, BG, ac);

        // ---- header ----
        g.m_280056_(f_96547_, "SUPERNATURAL", px + 10, py + 7, GOLD, false);
        g.m_280056_(f_96547_, "RACE & PROGRESSION", px + 10, py + 17 - 1, SUB, false);
        // Uses shownName so a ruler's header reads the combined title. The right edge is kept
        // clear of the X button drawn at pw-13.
        String hdr = shownName(r).toUpperCase();
        // The width is measured on hdr without the §l prefix.
        g.m_280056_(f_96547_, "§l" + hdr, px + pw - 22 - f_96547_.m_92895_(hdr) - 4, py + 8, ac, false);
        // The same rectangle is tested in m_6375_ to close the screen; the two must stay in step.
        boolean overClose = in(mx, my, px + pw - 16, py + 5, 11, 11);
        g.m_280056_(f_96547_, "X", px + pw - 13, py + 7, overClose ? 0xFFFF6060 : SUB, false);

        // ---- tabs ----
        for (int i = 0; i < TABS.length; i++) {
            int tw = tabW();
            int tx = px + 10 + i * (tw + 2);
            int ty = py + 24;
            int th = SEL_H;
            boolean sel = i == tab;
            boolean hov = in(mx, my, tx, ty, tw, th);
            // The selected tab takes the race accent at alpha 0x40, a hovered tab a brighter
            // white, and others a faint white.
            g.m_280509_(tx, ty, tx + tw, ty + th, sel ? (0x40000000 | rc) : hov ? 0x30FFFFFF : 0x20FFFFFF);
            if (sel) g.m_280509_(tx, ty + th - 1, tx + tw, ty + th, ac);
            String t = TABS[i];
            g.m_280056_(f_96547_, t, tx + (tw - f_96547_.m_92895_(t)) / 2, ty + 3, sel ? ac : hov ? TXT : SUB, false);
        }
        g.m_280509_(px + 4, py + 40, px + pw - 4, py + 41, 0x40FFFFFF);

        // ---- content ----
        switch (tab) {
            // Each tab draws only inside cx0, cy0, cw, ch, except the overview stats, which extend
            // to the edges of that area.
            case 0 -> renderOverview(g, mx, my, r, ac);
            case 1 -> renderForms(g, mx, my, r, ac);
            case 2 -> renderProgression(g, r, ac);
            case 3 -> renderAbilities(g, r, ac);
            case 4 -> renderCustomize(g, mx, my, r, ac);
            case TAB_SKILLS -> renderSkillTab(g, mx, my);
            // The settings panel gets the whole content rectangle and does its own layout.
            case TAB_SETTINGS -> hudSettings.render(g, f_96547_, cx0, cy0, cw, ch, mx, my);
            default -> renderOverview(g, mx, my, r, ac);
        }
    }

    // ============================================================ SKILL TREE

    private static final String[] TRACK_NAMES = {"Witch", "Werewolf", "Vampire"};
    /**
     * Both TRACK_NAMES and TRACK_COLS are indexed by the TRACK_* constants, so those constants
     * must stay 0, 1, 2.
     */
    private static final int[] TRACK_COLS = {WITCH_COL, WOLF_COL, VAMP_COL};

    /**
     * Any value other than witch or werewolf reports the vampire points.
     */
    private static int trackPoints(int t) {
        return t == TRACK_WITCH ? WitchSkillSystem.Client.available()
                : t == TRACK_WEREWOLF ? WerewolfSkillSystem.Client.available()
                : VampireSkillSystem.Client.available();
    }

    /**
     * With no owned track it shows a message and returns, so no tree panel is drawn or offset.
     */
    private void renderSkillTab(GuiGraphics g, int mx, int my) {
        List<Integer> owned = ownedTracks();
        if (owned.isEmpty()) {
            box(g, cx0, cy0, cw, ch, PANEL, DIM);
            centered(g, "You have no skill tree yet.", cx0 + cw / 2, cy0 + ch / 2 - 10, SUB);
            centered(g, "Become a witch, werewolf or vampire to unlock one.", cx0 + cw / 2, cy0 + ch / 2 + 2, DIM);
            return;
        }

        // activeTrack may differ from the stored track when that track is not owned; the highlight
        // follows the resolved value.
        int active = activeTrack();
        int n = owned.size();
        // The tree panels are pushed down by the selector height plus a 4 gap only when there is a
        // selector to show.
        int off = n > 1 ? SEL_H + 4 : 0;

        // ---- track selector: click a tab to switch ----
        if (n > 1) {
            // Splits cw among n buttons with 4-unit gaps. For cw of 414 and three tracks that is
            // (414 - 8) / 3 = 135 each. The click handler repeats this formula.
            int bw = (cw - 4 * (n - 1)) / n;
            for (int i = 0; i < n; i++) {
                int t = owned.get(i);
                int bx = cx0 + i * (bw + 4);
                boolean sel = t == active;
                boolean hov = in(mx, my, bx, cy0, bw, SEL_H);
                g.m_280509_(bx, cy0, bx + bw, cy0 + SEL_H,
                        sel ? (0x60000000 | (TRACK_COLS[t] & 0xFFFFFF)) : hov ? 0x30FFFFFF : 0x18FFFFFF);
                if (sel) g.m_280509_(bx, cy0 + SEL_H - 1, bx + bw, cy0 + SEL_H, TRACK_COLS[t]);
                // The " Tree" suffix is added only with exactly two buttons. With three the
                // buttons are narrower, and the label is centred by its measured width either way.
                String label = TRACK_NAMES[t] + (n == 2 ? " Tree" : "") + "  (" + trackPoints(t) + " pts)";
                g.m_280056_(f_96547_, label, bx + (bw - f_96547_.m_92895_(label)) / 2, cy0 + 3, sel ? 0xFFFFFFFF : SUB, false);
            }
        }

        // Any active track other than werewolf or vampire falls to the witch panel, matching the
        // fallback in activeTrack.
        if (active == TRACK_WEREWOLF) {
            wwSkills.render(g, f_96547_, cx0, cy0 + off, cw, ch - off, mx, my);
        } else if (active == TRACK_VAMPIRE) {
            vampSkills.render(g, f_96547_, cx0, cy0 + off, cw, ch - off, mx, my);
        } else {
            skills.render(g, f_96547_, cx0, cy0 + off, cw, ch - off, mx, my);
        }
    }


    // ---------------------------------------------------------- overview

    private void renderOverview(GuiGraphics g, int mx, int my, RaceInfoSystem.Race r, int ac) {
        // left: live character preview
        int cardW = 128;
        // The left card is fixed at 128 wide; the right column takes what remains.
        box(g, cx0, cy0, cardW, ch, PANEL, DIM);
        int cx = cx0 + cardW / 2;
        int feet = cy0 + ch - 58;
        // Feet sit 58 above the content bottom to leave room for the name, form and level lines
        // beneath the model.
        drawEntity(g, cx, feet, 46, mx, my, Minecraft.m_91087_().f_91074_);

        // A ruler sees only "Ruler of Hell" here, while the header uses shownName, which combines
        // it with the race title for non-psychic races.
        String name = isRuler() ? "Ruler of Hell" : RaceInfoSystem.Client.titleOr(r);
        g.m_280056_(f_96547_, name, cx - f_96547_.m_92895_(name) / 2, cy0 + ch - 50, ac, false);
        String form = RaceInfoSystem.Client.wolfForm ? "Wolf form" : "Human form";
        g.m_280056_(f_96547_, form, cx - f_96547_.m_92895_(form) / 2, cy0 + ch - 40, SUB, false);

        // Psychic status takes priority: a psychic non-human race shows the psychic level here
        // instead of its race level.
        if (isPsy()) {
            int lvl = psyLevel();
            int kills = PsychicAbilitySystem.ClientPsychicFlag.kills;
            g.m_280056_(f_96547_, "Psychic Lv. " + lvl, cx0 + 8, cy0 + ch - 32, TXT, false);
            bar(g, cx0 + 8, cy0 + ch - 21, cardW - 16, 5, psyFrac(), PSY);
            // At the maximum level the next-level target is not looked up, and the raw kill count
            // is tagged MAX.
            String k = lvl >= PsychicAbilitySystem.MAX_LEVEL ? (kills + " kills (MAX)")
                    : kills + " / " + PsychicAbilitySystem.killsForNextLevel(lvl) + " kills";
            g.m_280056_(f_96547_, k, cx0 + cardW / 2 - f_96547_.m_92895_(k) / 2, cy0 + ch - 12, SUB, false);
        } else if (r != RaceInfoSystem.Race.HUMAN) {
            // Race level is derived from total XP via levelOf, and xpBar fills from the same XP
            // between the current and next thresholds.
            int lvl = levelOf(RaceInfoSystem.Client.xp);
            g.m_280056_(f_96547_, "Race Lv. " + lvl, cx0 + 8, cy0 + ch - 28, TXT, false);
            xpBar(g, cx0 + 8, cy0 + ch - 16, cardW - 16, 5, ac);
            String x = RaceInfoSystem.Client.xp + " XP";
            g.m_280056_(f_96547_, x, cx0 + cardW - 8 - f_96547_.m_92895_(x), cy0 + ch - 28, SUB, false);
        }

        // right: info + stats
        int rx = cx0 + cardW + 8;
        // With cw of 414, rw is 414 - 128 - 8 = 278.
        int rw = cw - cardW - 8;

        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(rx + 2, cy0 + 2, 0);
        g.m_280168_().m_85841_(1.4f, 1.4f, 1f);
        // Drawn at 0,0 because the calls on g.m_280168_() just before and after it supply the
        // offset and the 1.4 factor for this text alone.
        g.m_280056_(f_96547_, shownName(r), 0, 0, ac, false);
        g.m_280168_().m_85849_();

        g.m_280056_(f_96547_, "§o" + taglineOf(r), rx + 2, cy0 + 17, TXT, false);
        int y = cy0 + 29;
        // Lore is wrapped to the column width. Each line advances 9, so long lore pushes the stats
        // block down and leaves fewer stat rows.
        for (FormattedCharSequence line : f_96547_.m_92923_(Component.m_237113_(loreOf(r)), rw - 4)) {
            g.m_280649_(f_96547_, line, rx + 2, y, SUB, false);
            y += 9;
        }
        y += 4;
        g.m_280056_(f_96547_, "RACE STATS", rx + 2, y, GOLD, false);
        y += 11;
        List<Stat> stats = buildStats(r);
        int rowH = 12;
        // Rows stop 30 above the content bottom so they do not overlap the sunlight strip at
        // ch-24, and at least one row is always drawn even when the lore leaves no room.
        int maxRows = Math.max(1, (cy0 + ch - 30 - y) / rowH);
        for (int i = 0; i < Math.min(stats.size(), maxRows); i++) {
            Stat s = stats.get(i);
            int yy = y + i * rowH;
            g.m_280056_(f_96547_, s.label, rx + 2, yy, TXT, false);
            int vw = f_96547_.m_92895_(s.value);
            g.m_280056_(f_96547_, s.value, rx + rw - 4 - vw, yy, s.color, false);
            // A negative frac marks a text-only stat with no bar.
            if (s.frac >= 0) {
                int bx = rx + 84;
                // The bar fills the gap between the label area, which ends at 84, and the
                // right-aligned value. With rw of 278 and a value 40 wide it is 142 long; under 11
                // it is skipped.
                int bw = rw - 84 - vw - 12;
                if (bw > 10) {
                    g.m_280509_(bx, yy + 3, bx + bw, yy + 7, 0xFF2A2A38);
                    // Stat colours are stored without alpha, so it is added here for the bar fill.
                    g.m_280509_(bx, yy + 3, bx + (int) (bw * Math.min(1f, s.frac)), yy + 7, s.color | 0xFF000000);
                }
            }
        }

        // bottom: sunlight / stake / magic strip
        int fy = cy0 + ch - 24;
        g.m_280509_(rx, fy - 3, rx + rw, fy - 2, 0x30FFFFFF);
        g.m_280056_(f_96547_, "§cSunlight: §7" + r.sun, rx + 2, fy, SUB, false);
        // The stake text is shown only for vampire or immortal races; others get a dash.
        g.m_280056_(f_96547_, "§cKilled by: §7" + (r.isVampire() || r.isImmortal() ? r.stake : "-"), rx + 2, fy + 10, SUB, false);
        String mg = "§dMagic: §7" + r.magic;
        g.m_280056_(f_96547_, mg, rx + rw - 4 - f_96547_.m_92895_(mg), fy, SUB, false);

    }

    // -------------------------------------------------------------- forms

    private void renderForms(GuiGraphics g, int mx, int my, RaceInfoSystem.Race r, int ac) {
        // A single full-width card is used for races without a wolf form, so the wolfNow flag
        // cannot highlight a card that is not drawn.
        boolean twoForms = r.wolf; // only wolf races have a second form
        int gap = 8;
        int w = twoForms ? (cw - gap) / 2 : cw;
        int h = ch;
        boolean wolfNow = RaceInfoSystem.Client.wolfForm;

        // human card
        box(g, cx0, cy0, w, h, PANEL, wolfNow && twoForms ? DIM : ac);
        g.m_280056_(f_96547_, "HUMAN FORM", cx0 + 8, cy0 + 6, GOLD, false);
        if (!wolfNow || !twoForms) {
            g.m_280056_(f_96547_, "§aACTIVE", cx0 + w - 8 - f_96547_.m_92895_("ACTIVE"), cy0 + 6, TXT, false);
        }
        // The preview is the same entity as the overview model, just larger.
        drawEntity(g, cx0 + w / 2, cy0 + h - 34, 56, mx, my, Minecraft.m_91087_().f_91074_);
        centered(g, twoForms ? "Claw and instinct abilities" : RaceInfoSystem.Client.titleOr(r),
                cx0 + w / 2, cy0 + h - 20, SUB);

        if (twoForms) {
            int x2 = cx0 + w + gap;
            box(g, x2, cy0, w, h, PANEL, wolfNow ? ac : DIM);
            g.m_280056_(f_96547_, "WOLF FORM", x2 + 8, cy0 + 6, GOLD, false);
            if (wolfNow) g.m_280056_(f_96547_, "§aACTIVE", x2 + w - 8 - f_96547_.m_92895_("ACTIVE"), cy0 + 6, TXT, false);
            LivingEntity wl = getWolf();
            // getWolf can return null before mc.f_91073_ is set, in which case the wolf card is
            // drawn without a model.
            if (wl != null) drawEntity(g, x2 + w / 2, cy0 + h - 34, 60, mx, my, wl);
            String fur = furName(RaceInfoSystem.Client.variant);
            centered(g, "Fur: " + fur + "  |  The beast abilities", x2 + w / 2, cy0 + h - 20, SUB);
        }
    }

    // --------------------------------------------------------- progression

    private void renderProgression(GuiGraphics g, RaceInfoSystem.Race r, int ac) {
        // Returns early so no level card, track or panels appear for humans.
        if (r == RaceInfoSystem.Race.HUMAN) {
            centered(g, "You have no supernatural race yet.", cx0 + cw / 2, cy0 + ch / 2 - 4, SUB);
            return;
        }
        int xp = RaceInfoSystem.Client.xp;
        int lvl = levelOf(xp);
        // Selects the rank row by group ordinal; RANKS must have a row for every Group.
        String[] ranks = RANKS[r.group.ordinal()];

        // level card
        box(g, cx0, cy0, cw, 78, PANEL, DIM);
        g.m_280056_(f_96547_, "RACE LEVEL", cx0 + 8, cy0 + 6, GOLD, false);
        // Level 1 maps to index 0. The index is clamped to the row length, so a group whose row is
        // shorter than the level count repeats its last rank.
        String lv = "Lv. " + lvl + " - " + ranks[Math.min(lvl - 1, ranks.length - 1)];
        g.m_280056_(f_96547_, lv, cx0 + cw - 8 - f_96547_.m_92895_(lv), cy0 + 6, ac, false);

        // level track with dots
        int n = RaceInfoSystem.LEVEL_XP.length;
        int tx0 = cx0 + 22;
        int tx1 = cx0 + cw - 22;
        int ty = cy0 + 32;
        g.m_280509_(tx0, ty - 1, tx1, ty + 1, 0xFF2A2A38);
        // The filled part of the track covers (lvl-1)/(n-1) of its length. With ten levels and lvl
        // 4 that is 3/9 of the way, ending exactly on the fourth dot.
        int done = tx0 + (int) ((tx1 - tx0) * ((float) (lvl - 1) / (n - 1)));
        g.m_280509_(tx0, ty - 1, done, ty + 1, ac);
        for (int i = 0; i < n; i++) {
            // Dot i stands for level i+1 and sits at i/(n-1) along the track, so the first and
            // last dots land on the track ends.
            int nx = tx0 + (int) ((tx1 - tx0) * ((float) i / (n - 1)));
            boolean reached = i + 1 <= lvl;
            boolean cur = i + 1 == lvl;
            g.m_280509_(nx - 5, ty - 5, nx + 5, ty + 5, cur ? GOLD : reached ? ac : 0xFF2A2A38);
            // The inner square of a reached dot uses the race colour with full alpha; unreached
            // dots stay dark.
            g.m_280509_(nx - 4, ty - 4, nx + 4, ty + 4, reached ? 0xFF000000 | (r.color & 0xFFFFFF) : 0xFF14141C);
            if (cur) g.m_280509_(nx - 2, ty - 2, nx + 2, ty + 2, 0xFFFFFFFF);
            centered(g, "" + (i + 1), nx, ty + 9, reached ? TXT : 0xFF666680);
            centered(g, reached ? (cur ? "§6Now" : "§aDone") : "§8Locked", nx, ty + 19, SUB);
        }

        // xp bar
        xpBar(g, cx0 + 22, cy0 + 66, cw - 44, 5, ac);
        // LEVEL_XP[lvl] is the next threshold because levels are 1-based, and it is read only when
        // such an entry exists.
        if (lvl < n) {
            String nx = xp + " / " + RaceInfoSystem.LEVEL_XP[lvl] + " XP";
            g.m_280056_(f_96547_, nx, cx0 + cw / 2 - f_96547_.m_92895_(nx) / 2, cy0 + 56, SUB, false);
        } else {
            centered(g, "§6Max level reached", cx0 + cw / 2, cy0 + 56, SUB);
        }

        // ---- progress panel picker: which panel is shown ----
        renderProgressPanels(g, r, ac);
    }

    /**
     * ay and ah give the space left under the progress picker. Text rows below 66 are drawn only
     * when ah allows.
     */
    private void renderAgeProgress(GuiGraphics g, RaceInfoSystem.Race r, int ac, int ay, int ah) {
        box(g, cx0, ay, cw, ah, PANEL, DIM);
        g.m_280056_(f_96547_, "VAMPIRIC AGE", cx0 + 8, ay + 6, GOLD, false);

        boolean virus = RaceInfoSystem.Client.virus;
        long days = RaceInfoSystem.Client.ageDays;
        // The virus case jumps straight to the last tier regardless of days, and later skips the
        // countdown because there is no next tier to reach.
        int tier = virus ? (AGE_DAYS.length - 1) : ageTier(days);

        String t = virus ? ("§cAugustine Virus - ages as " + AGE_NAMES[tier])
                : (days + " day" + (days == 1 ? "" : "s") + " - " + AGE_NAMES[tier]);
        g.m_280056_(f_96547_, t, cx0 + cw - 8 - f_96547_.m_92895_(t), ay + 6, ac, false);

        // age stages
        int m = AGE_DAYS.length;
        // Five stage boxes share the width less margins and 4-unit gaps. With cw of 414 each is
        // (414 - 16 - 16) / 5 = 76 wide.
        int bw = (cw - 16 - (m - 1) * 4) / m;
        for (int i = 0; i < m; i++) {
            int bx = cx0 + 8 + i * (bw + 4);
            int by = ay + 20;
            boolean reached = i <= tier;
            boolean cur = i == tier;
            g.m_280509_(bx, by, bx + bw, by + 26, cur ? (0x60000000 | r.color) : (reached ? 0x30FFFFFF : 0x15FFFFFF));
            if (cur) outline(g, bx, by, bw, 26, ac);
            centered(g, AGE_NAMES[i], bx + bw / 2, by + 4, reached ? TXT : 0xFF666680);
            centered(g, "Day " + AGE_DAYS[i] + (i > 0 ? "+" : ""), bx + bw / 2, by + 15, SUB);
        }

        int combat = AGE_COMBAT[tier];
        // Integer half of the tier: tiers 0 and 1 give 0, tiers 2 and 3 give 1, tier 4 gives 2.
        // buildStats uses the same tier/2 in its regeneration level.
        int regen = tier / 2;
        g.m_280056_(f_96547_, "§7Age bonus: §a+" + combat + " §7combat, §a+" + regen + " §7regeneration",
                cx0 + 8, ay + 54, SUB, false);
        // Max(0, ...) keeps the count at 0 if the day count is already past the next threshold but
        // the tier lags.
        if (!virus && tier < m - 1) {
            long left = Math.max(0, AGE_DAYS[tier + 1] - days);
            g.m_280056_(f_96547_, "§8" + left + " day" + (left == 1 ? "" : "s")
                    + " until " + AGE_NAMES[tier + 1], cx0 + 8, ay + 66, SUB, false);
        }
        // The extra note sits at ay+80 and is only drawn when the panel is taller than 90.
        if (ah > 90) {
            g.m_280056_(f_96547_, "§8Age bonuses are real and apply to strength, speed, resistance and jump.",
                    cx0 + 8, ay + 80, SUB, false);
        }
    }

    /** Panels available for this player, in display order. */
    private List<String> progPanels(RaceInfoSystem.Race r) {
        // Each name doubles as the switch key in renderProgressPanels, so labels here and there
        // must match exactly. The order is the order of the picker buttons, and a psychic immortal
        // sees "Psychic" without "Immortality".
        List<String> l = new ArrayList<>();
        if (r.isVampire()) l.add("Vampire Age");
        if (isPsy()) l.add("Psychic");
        if (r.isImmortal() && !isPsy()) l.add("Immortality");
        if (hasVampTree()) l.add("Vampire Lv.");
        if (hasWolfTree()) l.add("Werewolf");
        if (hasWitchTree()) l.add("Witch");
        return l;
    }

    private void renderProgressPanels(GuiGraphics g, RaceInfoSystem.Race r, int ac) {
        List<String> panels = progPanels(r);
        if (panels.isEmpty()) return;
        // progPanel is kept as a raw index, while the list can shrink between frames. floorMod
        // keeps it in range, so a stored 4 with three panels shows panel 1.
        int sel = Math.floorMod(progPanel, panels.size());

        // ---- panel picker: click a tab to switch panels ----
        int top = cy0 + 86;
        // With a single panel no picker is drawn and the panel starts directly at top.
        if (panels.size() > 1) {
            int n = panels.size();
            // Same width formula as the click handler in m_6375_, which maps a click back to an
            // index with (mx - cx0) / (cwid + 4).
            int cwid = (cw - 4 * (n - 1)) / n;
            for (int i = 0; i < n; i++) {
                int bx = cx0 + i * (cwid + 4);
                boolean s = i == sel;
                g.m_280509_(bx, top, bx + cwid, top + 12, s ? (0x50000000 | (ac & 0xFFFFFF)) : 0x18FFFFFF);
                if (s) g.m_280509_(bx, top + 11, bx + cwid, top + 12, ac);
                centered(g, panels.get(i), bx + cwid / 2, top + 2, s ? 0xFFFFFFFF : SUB);
            }
            top += 14;
        }

        int ay = top;
        // The panel fills whatever remains down to the content bottom, so its height depends on
        // the window size and on whether the picker was drawn.
        int ah = cy0 + ch - top;
        // A label with no matching case draws nothing.
        switch (panels.get(sel)) {
            case "Vampire Age" -> renderAgeProgress(g, r, ac, ay, ah);
            case "Psychic" -> renderPsychicProgress(g, ay, ah);
            case "Immortality" -> renderImmortalProgress(g, ac, ay, ah);
            case "Vampire Lv." -> renderVampProgress(g, ay, ah);
            case "Werewolf" -> renderWolfProgress(g, ay, ah);
            case "Witch" -> renderWitchProgress(g, ay, ah);
        }
    }

    /**
     * Same layout as renderWolfProgress: header line, progress bar at ay+18, summary at ay+26, a
     * two-column source table from ay+38, and an optional counter row at the bottom.
     */
    private void renderVampProgress(GuiGraphics g, int ay, int ah) {
        box(g, cx0, ay, cw, ah, PANEL, DIM);
        int lvl = VampireSkillSystem.Client.level();
        int max = BloodSystem.MAX_VAMPIRE_LEVEL;
        long xp = VampireSkillSystem.Client.xp;
        g.m_280056_(f_96547_, "VAMPIRE LEVEL", cx0 + 8, ay + 6, GOLD, false);
        String lv = "Lv. " + lvl + "/" + max + "   §7Points: §a"
                + VampireSkillSystem.Client.available();
        g.m_280056_(f_96547_, lv, cx0 + cw - 8 - f_96547_.m_92895_(lv), ay + 6, VAMP_COL, false);

        // Bar to the next level on the vampire XP curve.
        int base = (int) BloodSystem.xpForLevel(lvl);
        // At the maximum level next equals base, so the fraction below takes its full-bar branch
        // and never divides by zero.
        int next = lvl < max ? (int) BloodSystem.xpForLevel(lvl + 1) : base;
        // Progress is measured from this level's threshold, not from zero. If xpForLevel gave 100
        // and 250 and xp were 175, the bar would be half full.
        float frac = next > base
                ? Math.max(0f, Math.min(1f, (float) (xp - base) / (next - base))) : 1f;
        bar(g, cx0 + 8, ay + 18, cw - 16, 5, frac, VAMP_COL);
        centered(g, lvl >= max ? "§6Max level reached"
                        : "§f" + xp + " §7/ " + next + " XP  §8(" + Math.max(0, next - xp)
                        + " to level " + (lvl + 1) + ")",
                cx0 + cw / 2, ay + 26, SUB);

        // Where the XP comes from.
        String[][] src = {
                {"Blood drunk", "0.5 XP per blood"},
                {"Bite (15 blood)", "~7 XP"},
                {"Sneak drain (6 / pulse)", "~3 XP per pulse"},
                {"Bite / drain kill bonus", "3-40 XP (max health)"},
                {"Animals, villagers...", "2-20 XP (weapon kills)"},
                {"Baby victims", "half XP"},
                {"Learned Predator nodes", "+15% XP each"},
                {"Hostiles, bosses, players", "no XP"},
        };
        // Counter row needs room; drop it on a short panel rather than run off the edge.
        boolean counters = ah >= 80;
        // Rows fit into the height below ay+38, reserving 12 for the counter row or 2 without it.
        // With ah of 100 and counters this gives 5 rows and 10 cells, enough for all 8 sources;
        // with ah of 60 it gives 2 rows and only the first 4 sources.
        int rows = Math.max(1, (ah - 38 - (counters ? 12 : 2)) / 10); // 2 columns x rows
        int colW = (cw - 16 - 8) / 2;
        for (int i = 0; i < Math.min(src.length, rows * 2); i++) {
            // Cells fill column-major: with 5 rows, source 6 goes to column 1, row 1.
            int col = i / rows, row = i % rows;
            int x0 = cx0 + 8 + col * (colW + 8);
            int y0 = ay + 38 + row * 10;
            g.m_280056_(f_96547_, src[i][0], x0, y0, TXT, false);
            g.m_280056_(f_96547_, src[i][1], x0 + colW - f_96547_.m_92895_(src[i][1]), y0, GOLD, false);
        }

        // Per-source counters.
        if (counters) {
            StringBuilder sb = new StringBuilder();
            // Joins every counter as label and value, defaulting to 0 for keys the client has not
            // received. The row is not wrapped or clipped to the panel width.
            for (String k : VampireSkillData.counterKeys()) {
                if (sb.length() > 0) sb.append("  ");
                sb.append("§7").append(VampireSkillData.counterLabel(k))
                        .append(" §f").append(VampireSkillSystem.Client.counters
                                .getOrDefault(k, 0));
            }
            g.m_280056_(f_96547_, sb.toString(), cx0 + 8, ay + ah - 11, SUB, false);
        }
    }

    /**
     * Structured like renderVampProgress, but uses WerewolfSkillData for the maximum level and the
     * XP curve.
     */
    private void renderWolfProgress(GuiGraphics g, int ay, int ah) {
        box(g, cx0, ay, cw, ah, PANEL, DIM);
        int lvl = WerewolfSkillSystem.Client.level();
        int max = WerewolfSkillData.MAX_LEVEL;
        long xp = WerewolfSkillSystem.Client.xp;
        g.m_280056_(f_96547_, "WEREWOLF LEVEL", cx0 + 8, ay + 6, GOLD, false);
        String lv = "Lv. " + lvl + "/" + max + "   §7Points: §a"
                + WerewolfSkillSystem.Client.available();
        g.m_280056_(f_96547_, lv, cx0 + cw - 8 - f_96547_.m_92895_(lv), ay + 6, WOLF_COL, false);

        // Bar to the next level on the werewolf XP curve.
        int base = WerewolfSkillData.xpForLevel(lvl);
        // Same full-bar rule at maximum level as the vampire panel, avoiding a zero divisor.
        int next = lvl < max ? WerewolfSkillData.xpForLevel(lvl + 1) : base;
        float frac = next > base ? Math.max(0f, Math.min(1f, (float) (xp - base) / (next - base))) : 1f;
        bar(g, cx0 + 8, ay + 18, cw - 16, 5, frac, WOLF_COL);
        centered(g, lvl >= max ? "§6Max level reached"
                        : "§f" + xp + " §7/ " + next + " XP  §8(" + Math.max(0, next - xp)
                        + " to level " + (lvl + 1) + ")", cx0 + cw / 2, ay + 26, SUB);

        // Ten entries, so the table needs 5 rows to show them all; shorter panels drop the later
        // ones.
        String[][] src = {
                {"Prey hunted (wolf form)", "3-14 XP"},
                {"Hostile mobs", "3-40 XP"},
                {"Vampires slain", "25 mob / 40 player"},
                {"Players", "30 XP"},
                {"Moonlight Howl", "20 XP, once a night"},
                {"Bosses", "120 XP"},
                {"Full-moon nights", "x1.5 all XP"},
                {"Hostile kills as wolf", "+25% XP"},
                {"Pack wolf kills", "half XP"},
                {"Anti-farm", "8+ kills in 20s: -50%"},
        };
        // Counter row needs room; drop it on a short panel rather than run off the edge.
        boolean counters = ah >= 80;
        // Same fit rule as the vampire table. Only the row count varies with ah; the column width
        // depends on cw alone.
        int rows = Math.max(1, (ah - 38 - (counters ? 12 : 2)) / 10); // 2 columns x rows
        int colW = (cw - 16 - 8) / 2;
        for (int i = 0; i < Math.min(src.length, rows * 2); i++) {
            int col = i / rows, row = i % rows;
            int x0 = cx0 + 8 + col * (colW + 8);
            int y0 = ay + 38 + row * 10;
            g.m_280056_(f_96547_, src[i][0], x0, y0, TXT, false);
            g.m_280056_(f_96547_, src[i][1], x0 + colW - f_96547_.m_92895_(src[i][1]), y0, GOLD, false);
        }
        if (counters) {
            StringBuilder sb = new StringBuilder();
            for (String k : WerewolfSkillData.counterKeys()) {
                if (sb.length() > 0) sb.append("  ");
                sb.append("§7").append(WerewolfSkillData.counterLabel(k))
                        .append(" §f").append(WerewolfSkillSystem.Client.counters
                                .getOrDefault(k, 0));
            }
            g.m_280056_(f_96547_, sb.toString(), cx0 + 8, ay + ah - 11, SUB, false);
        }
    }

    /**
     * Witches level by eating Cursed Apples. This panel shows the current level
     * and how levels are earned.
     */
    private void renderWitchProgress(GuiGraphics g, int ay, int ah) {
        // Level display does not depend on an XP curve: it only marks how many of WITCH_MAX_LEVEL
        // steps are reached.
        box(g, cx0, ay, cw, ah, PANEL, DIM);
        // Clamped to 1..25, so an unsynced 0 shows as level 1 and anything above shows as the
        // maximum.
        int lvl = Math.max(1, Math.min(WITCH_MAX_LEVEL, WitchSkillSystem.Client.level));
        g.m_280056_(f_96547_, "WITCH LEVEL", cx0 + 8, ay + 6, GOLD, false);
        String lv = "Lv. " + lvl + "/" + WITCH_MAX_LEVEL + "   §7Points: §a"
                + WitchSkillSystem.Client.available();
        g.m_280056_(f_96547_, lv, cx0 + cw - 8 - f_96547_.m_92895_(lv), ay + 6, WITCH_COL, false);

        int n = WITCH_MAX_LEVEL;
        // Twenty-five cells with 2-unit gaps. With cw of 414 each cell is (414 - 16 - 48) / 25 =
        // 14 wide; very narrow windows give cells of zero or less.
        int nw = (cw - 16 - (n - 1) * 2) / n;
        for (int i = 0; i < n; i++) {
            int bx = cx0 + 8 + i * (nw + 2);
            int by = ay + 19;
            boolean reached = i + 1 <= lvl;
            boolean cur = i + 1 == lvl;
            // The current cell is strongest, reached cells are dimmer, and unreached cells are
            // nearly clear, all in the witch hue.
            g.m_280509_(bx, by, bx + nw, by + 10, cur ? 0xC0B06BFF : (reached ? 0x60B06BFF : 0x15FFFFFF));
            if (cur) outline(g, bx, by, nw, 10, WITCH_COL);
        }
        centered(g, lvl >= n ? "§6Max level reached"
                        : "§f" + (n - lvl) + " §7more level" + (n - lvl == 1 ? "" : "s") + " to go",
                cx0 + cw / 2, ay + 33, SUB);

        g.m_280056_(f_96547_, "HOW TO LEVEL UP", cx0 + 8, ay + 47, GOLD, false);
        // Each help line appears only when ah leaves about 11 units under it, so short panels lose
        // the later lines first.
        if (ah >= 70) g.m_280056_(f_96547_, "§dEat Cursed Apples §7to grow in power. Each apple levels up your witch magic.",
                cx0 + 8, ay + 59, SUB, false);
        if (ah >= 82) g.m_280056_(f_96547_, "§7Every new level gives skill points to spend in the Witch Tree.",
                cx0 + 8, ay + 70, SUB, false);
        if (ah >= 94) g.m_280056_(f_96547_, "§8Open the Skill Tree tab to spend them.", cx0 + 8, ay + 81, SUB, false);
    }

    /**
     * Shows fixed text about the knockout cycle; no client values are read except the race colour.
     */
    private void renderImmortalProgress(GuiGraphics g, int ac, int ay, int ah) {
        box(g, cx0, ay, cw, ah, PANEL, DIM);
        g.m_280056_(f_96547_, "IMMORTALITY", cx0 + 8, ay + 6, GOLD, false);
        String top = "Cannot die";
        g.m_280056_(f_96547_, top, cx0 + cw - 8 - f_96547_.m_92895_(top), ay + 6, ac, false);

        String[][] stages = {
                {"1. Struck down", "A blow that would leave you under 1.5 hearts knocks you out instead of killing you."},
                {"2. Knocked out", "15s helpless but unharmable, healing to 60% health."},
                {"3. Awake", "3s of invulnerability, then you are back in the fight."},
        };
        // Three equal boxes with 4-unit gaps. Each holds a title line and wrapped text, and is 46
        // tall.
        int m = stages.length;
        int bw = (cw - 16 - (m - 1) * 4) / m;
        int by = ay + 19;
        int bh = 46;
        for (int i = 0; i < m; i++) {
            int bx = cx0 + 8 + i * (bw + 4);
            g.m_280509_(bx, by, bx + bw, by + bh, 0x30000000 | (RaceInfoSystem.Client.race.color & 0xFFFFFF));
            outline(g, bx, by, bw, bh, ac);
            g.m_280056_(f_96547_, stages[i][0], bx + 4, by + 3, TXT, false);
            int ly = by + 14;
            for (FormattedCharSequence line : f_96547_.m_92923_(Component.m_237113_(stages[i][1]), bw - 8)) {
                // Stops wrapping when the next line would cross the box bottom, so long
                // descriptions are cut rather than overlapping the healing line.
                if (ly + 8 > by + bh) break;
                g.m_280649_(f_96547_, line, bx + 4, ly, SUB, false);
                ly += 9;
            }
        }
        g.m_280056_(f_96547_, "§7Passive healing: §a1-2 HP/s §7while awake and fed.", cx0 + 8, ay + 72, SUB, false);
        // Drawn at ay+83, so it needs the panel to be taller than 94.
        if (ah > 94) g.m_280056_(f_96547_, "§cBlood: §7bloodless, you stop healing and can desiccate. Feed to recover.",
                cx0 + 8, ay + 83, SUB, false);
    }

    /**
     * Reads the level through psyLevel, which clamps it to 1..MAX_LEVEL, so the dots always have a
     * current cell.
     */
    private void renderPsychicProgress(GuiGraphics g, int ay, int ah) {
        int max = PsychicAbilitySystem.MAX_LEVEL;
        int lvl = psyLevel();
        int kills = PsychicAbilitySystem.ClientPsychicFlag.kills;

        box(g, cx0, ay, cw, ah, PANEL, DIM);
        g.m_280056_(f_96547_, "PSYCHIC LEVEL", cx0 + 8, ay + 6, GOLD, false);
        String lv = "Lv. " + lvl + "/" + max;
        g.m_280056_(f_96547_, lv, cx0 + cw - 8 - f_96547_.m_92895_(lv), ay + 6, PSY, false);

        // level dots
        int nw = (cw - 16 - (max - 1) * 3) / max;
        // One numbered cell per psychic level, with 3-unit gaps; the width formula above shares cw
        // among MAX_LEVEL cells.
        for (int i = 0; i < max; i++) {
            int bx = cx0 + 8 + i * (nw + 3);
            int by = ay + 19;
            boolean reached = i + 1 <= lvl;
            boolean cur = i + 1 == lvl;
            g.m_280509_(bx, by, bx + nw, by + 12, cur ? 0x803FD0C8 : (reached ? 0x403FD0C8 : 0x15FFFFFF));
            if (cur) outline(g, bx, by, nw, 12, PSY);
            centered(g, "" + (i + 1), bx + nw / 2, by + 2, reached ? TXT : 0xFF666680);
        }

        // The target shown here is the fixed text "5000". The bar below uses psyFrac, which
        // measures progress within the current level, not toward this total.
        g.m_280056_(f_96547_, "Hostile kills: §f" + kills + " §7/ 5000",
                cx0 + 8, ay + 36, SUB, false);
        bar(g, cx0 + 8, ay + 47, cw - 16, 5, psyFrac(), PSY);
        if (lvl < max) {
            // next - kills is printed as it is, with no lower bound.
            int next = PsychicAbilitySystem.killsForNextLevel(lvl);
            centered(g, "§f" + (next - kills) + " §7kills until level " + (lvl + 1)
                    + " §8(" + kills + " / " + next + ")", cx0 + cw / 2, ay + 55, SUB);
        } else {
            centered(g, "§6Max level reached", cx0 + cw / 2, ay + 55, SUB);
        }
        g.m_280056_(f_96547_, nextUnlockText(lvl), cx0 + 8, ay + 70, SUB, false);

        // Both the ruler lines and the hint sit at ay+83 or lower and are drawn only on panels
        // taller than 92.
        if (ah > 92) {
            if (isRuler()) {
                boolean cured = RaceInfoSystem.Client.rulerCured;
                g.m_280056_(f_96547_, "§4§lRuler of Hell", cx0 + 8, ay + 83, SUB, false);
                g.m_280056_(f_96547_, cured
                                ? "§7Cured and mortal. Die and you lose the title, kills reset."
                                : "§7Untouchable in Hell, and you cannot die outside it.",
                        cx0 + 8, ay + 94, SUB, false);
            } else {
                g.m_280056_(f_96547_, "§8Kill hostile mobs to level up. Kills by mobs you Dominate count too.",
                        cx0 + 8, ay + 83, SUB, false);
            }
        }
    }

    // ------------------------------------------------------------ abilities

    /** One line of the abilities list: either a header or a row. */
    private record Entry(String head, String name, String right, String desc, int col) {}

    /**
     * Builds the full list every frame. Headers have only head set; rows have name, right-hand
     * tag, description and colour. renderAbilities measures and draws this list in the same order.
     */
    private List<Entry> buildEntries(RaceInfoSystem.Race r) {
        List<Entry> l = new ArrayList<>();
        l.add(new Entry("RACE TRAITS", null, null, null, 0));
        for (String t : r.traits) {
            // The split limit of 3 keeps any further "|" inside the description.
            String[] p = t.split("\\|", 3);
            // Only "P" and "A" are recognised; any other type code is shown as a red Weakness.
            int col = p[0].equals("P") ? 0xFF6FD16F : p[0].equals("A") ? 0xFF6FA8FF : 0xFFE05555;
            String tag = p[0].equals("P") ? "Passive" : p[0].equals("A") ? "Active" : "Weakness";
            l.add(new Entry(null, p[1], tag, p[2], col));
        }
        // Ruler traits come after the race traits and switch to the cured list once rulerCured is
        // set.
        if (isRuler()) {
            l.add(new Entry("RULER OF HELL", null, null, null, 0));
            addTraits(l, RaceInfoSystem.Client.rulerCured ? RULER_CURED_TRAITS : RULER_TRAITS);
        }
        // Wolf abilities are listed for both forms; the hybrid section is added only for hybrid
        // races, and strongWolf changes the cooldowns shown.
        if (r.wolf) {
            boolean strong = r.strongWolf();
            addAbilities(l, "HUMAN FORM ABILITIES", WerewolfAbilitySystem.humanKeys(), strong);
            addAbilities(l, "WOLF FORM ABILITIES", WerewolfAbilitySystem.wolfKeys(), strong);
            if (r.hybrid) addAbilities(l, "HYBRID ABILITIES", WerewolfAbilitySystem.hybridKeys(), strong);
        }

        // Vampire abilities depend on owning the vampire tree, not on the race alone, so a synced
        // VampireSkillSystem flag is enough to list them.
        if (hasVampTree()) addVampAbilities(l);
        if (isPsy()) {
            int lvl = psyLevel();
            l.add(new Entry("PSYCHIC ABILITIES (Lv. " + lvl + ")", null, null, null, 0));
            // Every psychic ability is listed, locked or not. Cooldown ticks are turned into whole
            // seconds by integer division, so 50 ticks shows as 2s.
            for (PsychicAbilitySystem.Ability a : PsychicAbilitySystem.Ability.values()) {
                boolean locked = lvl < a.requiredLevel;
                l.add(new Entry(null, a.displayName,
                        locked ? ("Locked - Lv. " + a.requiredLevel) : (a.cooldown / 20 + "s cooldown"),
                        a.description, locked ? 0xFF666680 : PSY));
            }
        }
        return l;
    }

    /**
     * Uses the same type|name|description format and colours as the race traits in buildEntries.
     */
    private void addTraits(List<Entry> l, String[] traits) {
        for (String t : traits) {
            String[] p = t.split("\\|", 3);
            int col = p[0].equals("P") ? 0xFF6FD16F : p[0].equals("A") ? 0xFF6FA8FF : 0xFFE05555;
            String tag = p[0].equals("P") ? "Passive" : p[0].equals("A") ? "Active" : "Weakness";
            l.add(new Entry(null, p[1], tag, p[2], col));
        }
    }

    /**
     * Adds a header row, then one row per key in the given order.
     */
    private void addAbilities(List<Entry> l, String head, List<String> keys, boolean strong) {
        l.add(new Entry(head, null, null, null, 0));
        for (String k : keys) {
            // Integer division rounds down to whole seconds.
            int cd = WerewolfAbilitySystem.cooldownTicks(k, strong) / 20;
            // A gated ability shows locked until you buy it in the skill tree.
            WerewolfSkillData.Node gate = WerewolfSkillData.gateNode(k);
            // A key with no gate node is always unlocked. A gated key stays locked until the node
            // id is in the synced unlocked set, and the tag then names the node to buy.
            boolean locked = gate != null
                    && !WerewolfSkillSystem.Client.unlocked.contains(gate.id);
            l.add(new Entry(null, WerewolfAbilitySystem.displayName(k),
                    locked ? ("Locked - " + gate.name) : (cd + "s cooldown"),
                    WerewolfAbilitySystem.description(k),
                    locked ? 0xFF666680 : 0xFFE8B84A));
        }
    }

    /**
     * Mirrors addAbilities for the vampire keys, with its own gate lookup and colour.
     */
    private void addVampAbilities(List<Entry> l) {
        l.add(new Entry("VAMPIRE ABILITIES", null, null, null, 0));
        // The strong cooldown variant applies when the client vampire flag isOriginal is set.
        boolean strong = VampireAbilitySystem.ClientVampireFlag.isOriginal;
        for (String k : VampireAbilitySystem.keys()) {
            int cd = VampireAbilitySystem.cooldownTicks(k, strong) / 20;
            VampireSkillData.Node gate = VampireSkillData.gateNode(k);
            // Locked rows show the gate node name and grey text instead of the cooldown.
            boolean locked = gate != null
                    && !VampireSkillSystem.Client.unlocked.contains(gate.id);
            l.add(new Entry(null, VampireAbilitySystem.displayName(k),
                    locked ? ("Locked - " + gate.name) : (cd + "s cooldown"),
                    VampireAbilitySystem.description(k),
                    locked ? 0xFF666680 : VAMP_COL));
        }
    }

    /**
     * Measures every entry, clamps the scroll, draws only the rows that overlap the visible band,
     * then adds a scroll bar if the content is taller than the band.
     */
    private void renderAbilities(GuiGraphics g, RaceInfoSystem.Race r, int ac) {
        box(g, cx0, cy0, cw, ch, PANEL, DIM);
        // The text area is inset 6 at the sides and 4 at the top and bottom; the scroll bar sits
        // just outside x2.
        int x1 = cx0 + 6, x2 = cx0 + cw - 6;
        int y1 = cy0 + 4, y2 = cy0 + ch - 4;

        // measure & clamp scroll
        List<Entry> es = buildEntries(r);
        int total = 0;
        // Heights are measured with width x2-x1-8. entryHeight takes 6 more off, giving x2-x1-14,
        // the same width used to wrap the text below, so measured and drawn heights agree.
        for (Entry e : es) total += entryHeight(e, x2 - x1 - 8);
        // Scroll range is the overflow beyond the visible band; zero when everything fits.
        maxScroll = Math.max(0, total - (y2 - y1));
        // Re-clamps every frame, since the list can shrink between frames.
        scroll = Math.max(0, Math.min(scroll, maxScroll));

        // The calls on g here and after the loop bracket all entry drawing with the same x1, y1,
        // x2, y2 bounds.
        g.m_280588_(x1, y1, x2, y2);
        int y = y1 - scroll;
        for (Entry e : es) {
            int h = entryHeight(e, x2 - x1 - 8);
            // Rows outside the band, with a 2-unit margin, are skipped; y still advances for them,
            // so later rows stay in place.
            if (y + h > y1 - 2 && y < y2 + 2) {
                if (e.head != null) {
                    g.m_280056_(f_96547_, e.head, x1 + 2, y + 4, GOLD, false);
                    g.m_280509_(x1, y + 14, x2, y + 15, 0x30FFFFFF);
                } else {
                    // The coloured stripe spans the row height minus 3, leaving a small gap before
                    // the next row.
                    g.m_280509_(x1, y + 1, x1 + 2, y + h - 3, e.col);
                    g.m_280056_(f_96547_, e.name, x1 + 7, y + 2, TXT, false);
                    g.m_280056_(f_96547_, e.right, x2 - 4 - f_96547_.m_92895_(e.right), y + 2, e.col, false);
                    int ly = y + 12;
                    // Wrap width x2-x1-14 matches the width entryHeight measured, keeping line
                    // counts equal.
                    for (FormattedCharSequence line : f_96547_.m_92923_(Component.m_237113_(e.desc), x2 - x1 - 14)) {
                        g.m_280649_(f_96547_, line, x1 + 7, ly, SUB, false);
                        ly += 9;
                    }
                }
            }
            y += h;
        }
        g.m_280618_();

        // scroll bar
        if (maxScroll > 0) {
            // The thumb is sized to the visible share of the content, with a minimum of 14. For a
            // 182-unit band and 400 units of content it is 182 * 182 / 400 = 82.
            int bh = Math.max(14, (int) ((float) ((y2 - y1) * (y2 - y1)) / total));
            // The thumb moves across the remaining track in proportion to scroll. In the same
            // example, at scroll equal to maxScroll it sits at y1 + (182 - 82) = y1 + 100.
            int by = y1 + (int) ((y2 - y1 - bh) * ((float) scroll / maxScroll));
            g.m_280509_(x2 + 1, by, x2 + 3, by + bh, ac);
        }
    }

    private int entryHeight(Entry e, int width) {
        // A header row is always 18 tall: its text at +4 and a rule at +14.
        if (e.head != null) return 18;
        // 12 for the name line, 9 per wrapped description line, and 4 of spacing. A two-line
        // description gives 12 + 18 + 4 = 34.
        return 12 + f_96547_.m_92923_(Component.m_237113_(e.desc), width - 6).size() * 9 + 4;
    }

    // -------------------------------------------------------------- customize

    private void renderCustomize(GuiGraphics g, int mx, int my, RaceInfoSystem.Race r, int ac) {
        // Only the button's rectangle is interactive; its bounds are repeated in m_6375_.
        box(g, cx0, cy0, cw, ch, PANEL, DIM);
        g.m_280056_(f_96547_, "APPEARANCE", cx0 + 8, cy0 + 6, GOLD, false);

        // little preview
        drawEntity(g, cx0 + 70, cy0 + ch - 24, 60, mx, my, Minecraft.m_91087_().f_91074_);

        // Text and button start 150 in from the left of the content area, to the right of the
        // preview.
        int rx = cx0 + 150;
        g.m_280056_(f_96547_, "Race: §f" + RaceInfoSystem.Client.titleOr(r), rx, cy0 + 24, SUB, false);
        if (r.wolf) {
            g.m_280056_(f_96547_, "Wolf fur: §f" + furName(RaceInfoSystem.Client.variant), rx, cy0 + 36, SUB, false);
            g.m_280056_(f_96547_, "Wolf skin and size, plus your eyes", rx, cy0 + 54, SUB, false);
            g.m_280056_(f_96547_, "(type, size, height) are set there.", rx, cy0 + 64, SUB, false);
        } else if (r.isVampire()) {
            g.m_280056_(f_96547_, "Your vampire eyes (type, size and", rx, cy0 + 54, SUB, false);
            g.m_280056_(f_96547_, "height) are set there.", rx, cy0 + 64, SUB, false);
        } else {
            g.m_280056_(f_96547_, "Nothing to customise for this race.", rx, cy0 + 54, SUB, false);
        }

        // The click handler tests cx0+150, cy0+84, 130 by 18; keep these in step.
        int bx = rx, by = cy0 + 84, bw = 130, bh = 18;
        // The button is live only with a hook set and a wolf or vampire race. Otherwise it is
        // drawn greyed and ignores hover.
        boolean can = CUSTOMIZE_HOOK != null && (r.wolf || r.isVampire());
        boolean hov = can && in(mx, my, bx, by, bw, bh);
        g.m_280509_(bx, by, bx + bw, by + bh, can ? (hov ? 0x80000000 | r.color : 0x50000000 | r.color) : 0x20FFFFFF);
        outline(g, bx, by, bw, bh, can ? ac : DIM);
        centered(g, "OPEN CUSTOMISATION", bx + bw / 2, by + 5, can ? TXT : 0xFF666680);
        // With no hook, the button is greyed and the hint below explains why.
        if (CUSTOMIZE_HOOK == null) {
            g.m_280056_(f_96547_, "§8Set RaceScreen.CUSTOMIZE_HOOK to link it.", rx, by + 24, SUB, false);
        }
    }

    // ---------------------------------------------------------------- stats

    private record Stat(String label, String value, float frac, int color) {}

    /**
     * Groups are appended in a fixed order and can combine, for example immortal plus vampire.
     * renderOverview shows only as many rows as fit, so stats late in the list are the first to be
     * dropped.
     */
    private List<Stat> buildStats(RaceInfoSystem.Race r) {
        List<Stat> s = new ArrayList<>();
        // A frac of -1 marks text-only rows, so only Wake Health and Healing get bars.
        if (r.isImmortal()) {
            s.add(new Stat("Death", "Cannot die", -1, 0xA86BFF));
            s.add(new Stat("Knockout", "15s", -1, 0xA86BFF));
            s.add(new Stat("Wake Health", "60%", 0.6f, 0x6FD16F));
            s.add(new Stat("Wake Shield", "3s", -1f, 0x4FA8F0));
            s.add(new Stat("Healing", "1-2 HP/s", 0.4f, 0x4FA8F0));
            s.add(new Stat("Blood", "Required", -1, 0xE05555));
        }
        if (r.isVampire()) {
            // r.track equal to 2 is the flag that adds the orig bonuses below.
            boolean orig = r.track == 2;
            // Uses the same tier rule as renderAgeProgress, with the virus forcing the top tier.
            int tier = RaceInfoSystem.Client.virus ? (AGE_DAYS.length - 1) : ageTier(RaceInfoSystem.Client.ageDays);
            // TRIBRID gets one extra combat point on top of its age tier.
            int combat = AGE_COMBAT[tier] + (r == RaceInfoSystem.Race.TRIBRID ? 1 : 0);
            // Each stat is origin bonus plus combat plus 1. A non-original vampire aged 10 to 29
            // days has tier 2 and combat 2, so str is 3 and shows "+9 dmg", with speed "+60%" and
            // resistance "60% less".
            int str = (orig ? 2 : 0) + combat + 1;
            int spd = (orig ? 2 : 0) + combat + 1;
            int res = (orig ? 1 : 0) + combat + 1;
            int jmp = (orig ? 3 : 0) + combat + 1;
            // Regeneration starts at 4 for originals and 2 otherwise, plus half the tier, plus 1;
            // the tier-2 example gives Lv. 4.
            int reg = (orig ? 4 : 2) + tier / 2 + 1;
            s.add(new Stat("Strength", "+" + 3 * str + " dmg", Math.min(1f, str / 10f), 0xE8743B));
            s.add(new Stat("Speed", "+" + 20 * spd + "%", Math.min(1f, spd / 10f), 0x5FD65F));
            // Capped at 80%, reached once res is 4. An original at tier 4 has res 6, which would
            // be 120, and shows 80.
            s.add(new Stat("Resistance", Math.min(80, 20 * res) + "% less", Math.min(1f, res / 5f), 0xA070E8));
            s.add(new Stat("Regeneration", "Lv. " + reg, Math.min(1f, reg / 10f), 0x4FA8F0));
            s.add(new Stat("Jump", "Lv. " + jmp, Math.min(1f, jmp / 10f), 0xE8D44F));
        }
        // Bar fractions are scaled against the strong values, so a strong wolf shows full bars
        // everywhere except Cooldowns.
        if (r.wolf) {
            boolean st = r.strongWolf();
            s.add(new Stat("Cooldowns", st ? "40% faster" : "Normal", st ? 0.6f : 1f, 0xE8B84A));
            s.add(new Stat("Pounce", (st ? 10 : 6) + " dmg", (st ? 10 : 6) / 14f, 0xE8743B));
            s.add(new Stat("Savage Lunge", (st ? 14 : 9) + " dmg", (st ? 14 : 9) / 14f, 0xE05555));
            s.add(new Stat("Pack Size", (st ? 3 : 2) + " wolves", (st ? 3 : 2) / 3f, 0xC9A26B));
            s.add(new Stat("Wolf Senses", (st ? 72 : 40) + " blocks", (st ? 72 : 40) / 72f, 0x4FD0D0));
            if (r.hybrid) s.add(new Stat("Partial Shift", (st ? 120 : 60) + "s", (st ? 120 : 60) / 120f, 0xD98BC2));
        }
        // Uses the same race test as hasWitchTree, without the witch flag and witch-blood checks.
        if (r.group == RaceInfoSystem.Group.WITCH || r.magic.contains("cycle") || r.magic.contains("Siphon")
                || r.magic.contains("Dark")) {
            // The corruption share is fixed per race; every race not listed shows 100%.
            float c = switch (r) {
                case TRIBRID -> 0.3f;
                case HERETIC, ORIGINAL_HERETIC -> 0.5f;
                case UNUSUAL_HERETIC -> 0.75f;
                default -> 1f;
            };
            s.add(new Stat("Corruption", (int) (c * 100) + "%", c, 0xB05FD0));
        }
        if (isPsy()) {
            int max = PsychicAbilitySystem.MAX_LEVEL, kills = PsychicAbilitySystem.ClientPsychicFlag.kills;
            s.add(new Stat("Psychic Level", psyLevel() + "/" + max, (float) psyLevel() / max, 0x3FD0C8));
            // Kill progress here is against MAX_KILLS, not against the next level as in psyFrac.
            s.add(new Stat("Hostile Kills", "" + kills, Math.min(1f, kills / (float) PsychicAbilitySystem.MAX_KILLS), 0x59D4C6));
        }
        // Cured rulers show as mortal both in and out of Hell, in red instead of the Hell colour.
        if (isRuler()) {
            boolean cured = RaceInfoSystem.Client.rulerCured;
            s.add(new Stat("In Hell", cured ? "Mortal" : "Untouchable", -1, cured ? 0xE05555 : HELL));
            s.add(new Stat("Outside Hell", cured ? "Mortal" : "Cannot die", -1, cured ? 0xE05555 : HELL));
        }
        // A placeholder keeps the stats block from being empty for races with no matching group.
        if (s.isEmpty()) s.add(new Stat("Stats", "None yet", -1, 0x9A9AB0));
        return s;
    }

    // ----------------------------------------------------------- interaction

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Checked first, with the same rectangle as the drawn X, so the close box wins over
        // anything beneath it.
        if (in(mx, my, px + pw - 16, py + 5, 11, 11)) {
            m_7379_();
            return true;
        }
        // Recomputes each tab rectangle from tabW() exactly as the render loop does.
        for (int i = 0; i < TABS.length; i++) {
            if (in(mx, my, px + 10 + i * (tabW() + 2), py + 24, tabW(), SEL_H)) {
                // Calls blur on the settings panel before switching tabs, and resets scroll so a
                // new Abilities view starts at the top.
                hudSettings.blur();
                tab = i;
                scroll = 0;
                return true;
            }
        }
        // Progress panel picker
        if (tab == 2 && button == 0) {
            // Rebuilds the panel list from current state so the button count matches what was last
            // drawn. The band at cy0+86 is the picker row from renderProgressPanels.
            int n = progPanels(RaceInfoSystem.Client.race).size();
            if (n > 1 && in(mx, my, cx0, cy0 + 86, cw, 12)) {
                int cwid = (cw - 4 * (n - 1)) / n;
                // Maps the x offset to a button index by width plus gap, clamped. With cwid 135,
                // an offset of 140 gives 140 / 139 = 1; clicks in a gap land on the button to its
                // left.
                progPanel = Math.max(0, Math.min(n - 1, (int) ((mx - cx0) / (cwid + 4))));
                return true;
            }
        }
        // skill tree: track selector first, then the active tree panel
        if (tab == TAB_SKILLS) {
            // Uses the same owned list, widths and index mapping as the selector drawn in
            // renderSkillTab.
            List<Integer> owned = ownedTracks();
            int n = owned.size();
            // The selector takes only left clicks and only when more than one track is shown;
            // otherwise the click falls through to the tree panel.
            if (n > 1 && button == 0 && in(mx, my, cx0, cy0, cw, SEL_H)) {
                int bw = (cw - 4 * (n - 1)) / n;
                int idx = Math.max(0, Math.min(n - 1, (int) ((mx - cx0) / (bw + 4))));
                track = owned.get(idx);
                return true;
            }
            // The click goes to the panel chosen by the same activeTrack rule as rendering. If
            // that panel declines it, the click falls through to the later checks and to super.
            int act = activeTrack();
            boolean used = act == TRACK_WEREWOLF ? wwSkills.mouseClicked(mx, my, button)
                    : act == TRACK_VAMPIRE ? vampSkills.mouseClicked(mx, my, button)
                    : skills.mouseClicked(mx, my, button);
            if (used) return true;
        }
        if (tab == TAB_SETTINGS && hudSettings.mouseClicked(mx, my, button)) {
            return true;
        }
        // Needs the same conditions that made the button live in renderCustomize, or a greyed
        // button would still react.
        if (tab == 4 && CUSTOMIZE_HOOK != null) {
            RaceInfoSystem.Race r = RaceInfoSystem.Client.race;
            if ((r.wolf || r.isVampire()) && in(mx, my, cx0 + 150, cy0 + 84, 130, 18)) {
                // The supplier is evaluated at click time, so the default hook captures
                // mc.f_91080_ as it is at this moment. A null result still consumes the click.
                Screen s = CUSTOMIZE_HOOK.get();
                if (s != null) Minecraft.m_91087_().m_91152_(s);
                return true;
            }
        }
        return super.m_6375_(mx, my, button);
    }

    /**
     * Drags go to the settings panel only on the settings tab and only for button 0.
     */
    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        if (tab == TAB_SETTINGS && button == 0 && hudSettings.mouseDragged(mx, my)) return true;
        return super.m_7979_(mx, my, button, dx, dy);
    }

    /**
     * Every release on the settings tab reaches the panel whatever the button, and is always
     * passed on to super as well.
     */
    @Override
    public boolean m_6348_(double mx, double my, int button) {
        if (tab == TAB_SETTINGS) hudSettings.mouseReleased();
        return super.m_6348_(mx, my, button);
    }

    /**
     * The Abilities tab always consumes the wheel. The tree and settings panels return their own
     * result, so an unused scroll on those tabs is not passed to super.
     */
    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        if (tab == 3) {
            // Each unit of delta moves 14, clamped to the maxScroll measured on the last frame.
            scroll = (int) Math.max(0, Math.min(maxScroll, scroll - delta * 14));
            return true;
        }
        if (tab == TAB_SETTINGS) return hudSettings.mouseScrolled(delta);
        if (tab == TAB_SKILLS) {
            int act = activeTrack();
            return act == TRACK_WEREWOLF ? wwSkills.mouseScrolled(delta)
                    : act == TRACK_VAMPIRE ? vampSkills.mouseScrolled(delta)
                    : skills.mouseScrolled(delta);
        }
        return super.m_6050_(mx, my, delta);
    }

    /**
     * Typed characters reach the settings panel only on its tab; the rest go to super.
     */
    @Override
    public boolean m_5534_(char c, int mods) {
        if (tab == TAB_SETTINGS && hudSettings.charTyped(c)) return true;
        return super.m_5534_(c, mods);
    }

    /**
     * Disposes the settings panel before super runs.
     */
    @Override
    public void m_7861_() {
        hudSettings.dispose();
        super.m_7861_();
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // Returns early if the panel consumes the key, so arrow keys it uses never switch tabs.
        if (tab == TAB_SETTINGS && hudSettings.keyPressed(key, scan, mods)) return true;
        // The settings panel sees keys first, so it can use them itself.
        if (key == GLFW.GLFW_KEY_RIGHT || key == GLFW.GLFW_KEY_LEFT) { // arrow keys switch tabs
            // Wraps at both ends: LEFT from tab 0 goes to the last tab and RIGHT from the last
            // goes to 0.
            tab = Math.floorMod(tab + (key == GLFW.GLFW_KEY_RIGHT ? 1 : -1), TABS.length);
            scroll = 0;
            return true;
        }
        return super.m_7933_(key, scan, mods);
    }

    // ------------------------------------------------------------ utilities

    private static boolean in(double mx, double my, int x, int y, int w, int h) {
        // Half-open bounds: the left and top edges are inside and the right and bottom are not, so
        // adjacent boxes never both match one point.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    // ---- track availability (witch / werewolf / vampire) ----

    private static boolean hasWitchTree() {
        // The witch and witch-blood flags grant the tree on their own; otherwise the race test
        // below decides.
        if (WitchSkillSystem.Client.witch || RaceInfoSystem.Client.witchBlood) return true;
        RaceInfoSystem.Race r = RaceInfoSystem.Client.race;
        // Matches on substrings of the race's magic text, so these words in r.magic alone grant
        // the tree.
        return r.group == RaceInfoSystem.Group.WITCH || r.magic.contains("cycle") || r.magic.contains("Siphon") || r.magic.contains("Dark");
    }

    /**
     * Any one of the werewolf skill flag, the lycan flag or a wolf race grants the tree.
     */
    private static boolean hasWolfTree() {
        return WerewolfSkillSystem.Client.werewolf || RaceInfoSystem.Client.lycan || RaceInfoSystem.Client.race.wolf;
    }

    /**
     * Either the synced vampire skill flag or a vampire race grants the tree.
     */
    private static boolean hasVampTree() {
        return VampireSkillSystem.Client.vampire || RaceInfoSystem.Client.race.isVampire();
    }

    /** All tracks the player owns the prerequisite for, in display order. */
    private static List<Integer> ownedTracks() {
        // The order here sets the selector order and picks the default track when none is chosen.
        List<Integer> l = new ArrayList<>();
        if (hasWitchTree()) l.add(TRACK_WITCH);
        if (hasWolfTree()) l.add(TRACK_WEREWOLF);
        if (hasVampTree()) l.add(TRACK_VAMPIRE);
        return l;
    }

    /**
     * Resolves the shown track: the stored track if still owned, else the first owned, else witch
     * as a value that renderSkillTab never uses because it returns early.
     */
    private int activeTrack() {
        List<Integer> owned = ownedTracks();
        // track starts at -1, which is never in the list, so a fresh screen falls to the first
        // owned track.
        if (owned.contains(track)) return track;
        return owned.isEmpty() ? TRACK_WITCH : owned.get(0);
    }

    private static int levelOf(int xp) {
        // XP below every threshold still reports level 1.
        int l = 1;
        // Scans every threshold without stopping and keeps the last one met. With rising
        // thresholds, XP that meets entries 0 to 2 only gives level 3.
        for (int i = 0; i < RaceInfoSystem.LEVEL_XP.length; i++) {
            if (xp >= RaceInfoSystem.LEVEL_XP[i]) l = i + 1;
        }
        return l;
    }

    /**
     * Walks down from the highest threshold and stops at the first one met. 12 days stops at the
     * 10-day entry, giving tier 2; negative days stay at tier 0.
     */
    private static int ageTier(long days) {
        int t = 0;
        for (int i = AGE_DAYS.length - 1; i >= 0; i--) {
            if (days >= AGE_DAYS[i]) {
                t = i;
                break;
            }
        }
        return t;
    }

    private static String furName(String v) {
        // Null is treated as an empty name, which falls through to "Grey".
        String s = v == null ? "" : v.toLowerCase();
        // Checks run in order, so a name containing both "silver" and "black" reads as Silver.
        if (s.contains("silver")) return "Silver";
        if (s.contains("black")) return "Black";
        if (s.contains("brown")) return "Brown";
        return "Grey";
    }

    private static String cap(String s) {
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    // ---- Ruler of Hell: overrides the race title, tagline, lore and accent while you hold it ----

    private static boolean isRuler() {
        // Ruler status comes from client state only; every ruler override below keys off it.
        return RaceInfoSystem.Client.ruler;
    }

    private static String shownName(RaceInfoSystem.Race r) {
        if (!isRuler()) return RaceInfoSystem.Client.titleOr(r);
        // A psychic ruler's title is replaced entirely; any other ruler keeps the race title with
        // the ruler title appended.
        return r == RaceInfoSystem.Race.PSYCHIC ? "Ruler of Hell"
                : RaceInfoSystem.Client.titleOr(r) + " & Ruler of Hell";
    }

    /**
     * Rulers get one of two fixed taglines depending on whether they are cured; others get the
     * race tagline.
     */
    private static String taglineOf(RaceInfoSystem.Race r) {
        if (!isRuler()) return r.tagline;
        return RaceInfoSystem.Client.rulerCured ? "Crowned once. Mortal now." : "Hell kneels to you.";
    }

    /**
     * Rulers keep their race lore with a crowning sentence appended that quotes RULER_KILLS.
     */
    private static String loreOf(RaceInfoSystem.Race r) {
        if (!isRuler()) return r.lore;
        return r.lore + " You were first to reach " + RULER_KILLS
                + " hostile kills and were crowned Ruler of Hell.";
    }

    /**
     * Returns RGB without alpha: HELL for rulers, else the race colour.
     */
    private static int accentOf(RaceInfoSystem.Race r) {
        return isRuler() ? HELL : r.color;
    }

    /**
     * Either the synced psychic flag or the immortal psychic race counts.
     */
    private static boolean isPsy() {
        return PsychicAbilitySystem.ClientPsychicFlag.isPsychic
                || RaceInfoSystem.Client.race == RaceInfoSystem.Race.IMMORTAL_PSYCHIC;
    }

    /**
     * Clamped to 1..MAX_LEVEL, so unsynced or out-of-range levels still give a valid dot and
     * unlock lookup.
     */
    private static int psyLevel() {
        return Math.max(1, Math.min(PsychicAbilitySystem.MAX_LEVEL, PsychicAbilitySystem.ClientPsychicFlag.level));
    }

    /**
     * Progress within the current level, from killsForLevel(lvl) to killsForNextLevel(lvl),
     * clamped to 0..1.
     */
    private static float psyFrac() {
        int lvl = psyLevel();
        int kills = PsychicAbilitySystem.ClientPsychicFlag.kills;
        // Returns before the kill lookups at the maximum level, so a full bar is shown there.
        if (lvl >= PsychicAbilitySystem.MAX_LEVEL) return 1f;
        int a = PsychicAbilitySystem.killsForLevel(lvl);
        int b = PsychicAbilitySystem.killsForNextLevel(lvl);
        return Math.max(0f, Math.min(1f, (kills - a) / (float) (b - a)));
    }

    /**
     * Finds the lowest required level above lvl, then lists every ability needing exactly that
     * level.
     */
    private static String nextUnlockText(int lvl) {
        // Integer.MAX_VALUE marks that no ability requires a higher level.
        int best = Integer.MAX_VALUE;
        for (PsychicAbilitySystem.Ability a : PsychicAbilitySystem.Ability.values()) {
            if (a.requiredLevel > lvl && a.requiredLevel < best) best = a.requiredLevel;
        }
        // With nothing left to unlock, the text depends on whether lvl is still below MAX_LEVEL.
        if (best == Integer.MAX_VALUE) {
            return lvl < PsychicAbilitySystem.MAX_LEVEL ? "§7Level 10: §ba final power awaits..." : "§3Every current power is unlocked.";
        }
        StringBuilder sb = new StringBuilder();
        // A second pass collects names so several abilities at the same level are joined with
        // commas.
        for (PsychicAbilitySystem.Ability a : PsychicAbilitySystem.Ability.values()) {
            if (a.requiredLevel == best) {
                if (sb.length() > 0) sb.append(", ");
                sb.append(a.displayName);
            }
        }
        return "§7Level " + best + " unlocks: §b" + sb;
    }

    /**
     * Draws a dark track, then the fill over it. frac is clamped to 0..1, so overshoot or negative
     * progress never draws outside the track.
     */
    private void bar(GuiGraphics g, int x, int y, int w, int h, float frac, int col) {
        g.m_280509_(x, y, x + w, y + h, 0xFF2A2A38);
        // The int cast truncates, so a bar shows full only when frac is 1.
        g.m_280509_(x, y, x + (int) (w * Math.max(0, Math.min(1, frac))), y + h, col);
    }

    /**
     * Halves the text width, so odd widths sit half a unit left of true centre.
     */
    private void centered(GuiGraphics g, String t, int cx, int y, int col) {
        g.m_280056_(f_96547_, t, cx - f_96547_.m_92895_(t) / 2, y, col, false);
    }

    /**
     * Fill first, then the 1-unit border over its edges, so the border stays on top.
     */
    private void box(GuiGraphics g, int x, int y, int w, int h, int fill, int border) {
        g.m_280509_(x, y, x + w, y + h, fill);
        outline(g, x, y, w, h, border);
    }

    /**
     * Four 1-unit strips on the inside edges of the rectangle, so an outline never grows its size.
     */
    private void outline(GuiGraphics g, int x, int y, int w, int h, int c) {
        g.m_280509_(x, y, x + w, y + 1, c);
        g.m_280509_(x, y + h - 1, x + w, y + h, c);
        g.m_280509_(x, y, x + 1, y + h, c);
        g.m_280509_(x + w - 1, y, x + w, y + h, c);
    }

    /**
     * Progress between LEVEL_XP[lvl-1] and LEVEL_XP[lvl]; at the top level f stays 1 and the bar
     * is full.
     */
    private void xpBar(GuiGraphics g, int x, int y, int w, int h, int col) {
        int xp = RaceInfoSystem.Client.xp;
        int lvl = levelOf(xp);
        int n = RaceInfoSystem.LEVEL_XP.length;
        float f = 1f;
        // The next threshold is read only when lvl is below the entry count, so the array index
        // stays in range.
        if (lvl < n) {
            int a = RaceInfoSystem.LEVEL_XP[lvl - 1];
            int b = RaceInfoSystem.LEVEL_XP[lvl];
            // Unclamped here; the clamp happens when the fill width is computed.
            f = (xp - a) / (float) (b - a);
        }
        g.m_280509_(x, y, x + w, y + h, 0xFF2A2A38);
        g.m_280509_(x, y, x + (int) (w * Math.max(0, Math.min(1, f))), y + h, col);
    }

    /**
     * Draws the entity with its feet at feetY. The two offsets passed are the mouse position
     * relative to a point scale units above the feet.
     */
    private void drawEntity(GuiGraphics g, int x, int feetY, int scale, int mx, int my, LivingEntity e) {
        // A null entity is ignored, so previews simply vanish when mc.f_91074_ or the wolf is
        // unset.
        if (e == null) return;
        InventoryScreen.m_274545_(g, x, feetY, scale, x - mx, feetY - scale - my, e);
    }

    private LivingEntity getWolf() {
        Minecraft mc = Minecraft.m_91087_();
        // Created at most once per screen and only once mc.f_91073_ is non-null; until then this
        // returns null.
        if (wolf == null && mc.f_91073_ != null) wolf = new Wolf(EntityType.f_20499_, mc.f_91073_);
        return wolf;
    }

    // ----------------------------------------------------------- keybind

    public static final KeyMapping OPEN_KEY = new KeyMapping("key.vampire.race_screen",
            InputConstants.Type.KEYSYM, 75, "key.categories.vampire");

    /**
     * Registered on the mod event bus so the mapping exists before the tick subscriber below reads
     * it.
     */
    @Mod.EventBusSubscriber(modid = "vampire", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class KeyReg {
        @SubscribeEvent
        public static void onKeys(RegisterKeyMappingsEvent event) {
            event.register(OPEN_KEY);
        }
    }

    /**
     * No bus is given, so this subscriber is on the default bus that carries client tick events.
     */
    @Mod.EventBusSubscriber(modid = "vampire", value = Dist.CLIENT)
    public static class KeyTick {
        @SubscribeEvent
        public static void onTick(TickEvent.ClientTickEvent event) {
            // Acts once per tick, in the END phase only.
            if (event.phase != TickEvent.Phase.END) return;
            Minecraft mc = Minecraft.m_91087_();
            // Loops until OPEN_KEY.m_90859_() returns false, so every queued press is handled in
            // this tick rather than spilling into later ones.
            while (OPEN_KEY.m_90859_()) {
                // Opens only when mc.f_91074_ is set and mc.f_91080_ is null. Once the screen is
                // set, later presses in the same loop are skipped, so one tick never stacks two
                // screens.
                if (mc.f_91074_ != null && mc.f_91080_ == null) RaceScreen.open();
            }
        }
    }
}
