/*
 * Holds the spell wheel's bind layout, ability catalogs and per-ability rune styling as static,
 * GUI-free logic. Every bind lives in one semicolon-joined string with one entry per slot, and
 * each category owns eight consecutive slots, placed by its enum position. getSlot and setSlot
 * each parse the whole string, read or change one entry, and setSlot writes it back out, so
 * callers only ever keep the raw string. catalog supplies the keys each wheel may bind, while
 * glyph and color turn any key into the icon and ARGB tint shown for it.
 */
package net.mcreator.vampire.eventhandlers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * RuneMagic: Pure logic for the Spell Wheel.
 *
 * No Minecraft / GUI / Forge classes here. It just knows:
 *   - the categories and their 8 radial slot indices each,
 *   - the catalog (ability keys) that fills each category, and
 *   - (de)serializing the 18x8 bind map to/from ONE string.
 */
public class SpellWheelData {

    /**
     * Declaration order is the storage layout: index() multiplies the ordinal by eight, so moving
     * or inserting a constant shifts every saved bind after it, while adding one at the end leaves
     * existing indices alone.
     */
    public enum Category {
        MISC("Misc"),
        BUFFS("Buffs"),
        TRADITIONAL("Traditional Magic"),
        DARK("Dark Magic"),
        ANCESTRAL("Ancestral Magic"),
        TRIBRID("Tribrid Magic"),
        TRAVELER("Traveler Magic"),
        VAMPIRE("Vampire Abilities"),
        WEREWOLF_HUMAN("Werewolf: Human Form"),
        WEREWOLF_WOLF("Werewolf: Wolf Form"),
        CUSTOM_1("Custom 1"),
        CUSTOM_2("Custom 2"),
        CUSTOM_3("Custom 3"),
        CUSTOM_4("Custom 4"),
        CUSTOM_5("Custom 5"),
        CUSTOM_6("Custom 6"),
        WEREWOLF_HYBRID("Werewolf: Hybrid"),
        PSYCHIC("Psychic Abilities");

        /**
         * Display text only; parsing and storage never use it.
         */
        public final String label;

        Category(String label) {
            this.label = label;
        }
    }

    /** True for the user Custom wheels. */
    public static boolean isCustom(Category c) {
        // Catalog and allKeys use this split: custom wheels take the union of all other catalogs
        // and are left out of that union themselves.
        switch (c) {
            case CUSTOM_1:
            case CUSTOM_2:
            case CUSTOM_3:
            case CUSTOM_4:
            case CUSTOM_5:
            case CUSTOM_6:
                return true;
            default:
                return false;
        }
    }

    /** The 8 slots belonging to one category. */
    public static final int SLOTS_PER_CATEGORY = 8;
    /** Total slots = 8 slots for every category. */
    public static final int TOTAL_SLOTS = SLOTS_PER_CATEGORY * Category.values().length;

    // ---- Binds storage / parsing ------------------------------------------

    /**
     * Parse a stored bind string into the full slot array.
     * Each element is either a spell key (e.g. "freeze", "misc_aperire") or "" for empty.
     */
    public static String[] parseBinds(String raw) {
        // Starts with every slot set to "", so a short, empty or null input still gives a full
        // array with no null entries.
        String[] out = new String[TOTAL_SLOTS];
        java.util.Arrays.fill(out, "");
        if (raw == null || raw.isEmpty()) return out;
        // The -1 limit keeps trailing empty parts, so an entry keeps its position even when the
        // slots after it are empty. A key containing ';' would be read back as two slots, so keys
        // must not contain it.
        String[] parts = raw.split(";", -1);
        // Parts beyond TOTAL_SLOTS are ignored and missing parts stay "". An old string with fewer
        // categories therefore still loads, and the new categories start empty.
        for (int i = 0; i < TOTAL_SLOTS && i < parts.length; i++) {
            out[i] = (parts[i] == null) ? "" : parts[i];
        }
        return out;
    }

    /** Serialize the slot array back to the stored bind string. */
    public static String serializeBinds(String[] binds) {
        // Precondition: binds has at least TOTAL_SLOTS entries, or the loop throws
        // ArrayIndexOutOfBoundsException. Extra entries are dropped.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < TOTAL_SLOTS; i++) {
            sb.append(binds[i] == null ? "" : binds[i]);
            // Writes a separator between entries but not after the last, so 144 slots give 143
            // semicolons even when all are empty. This matches what parseBinds splits back apart.
            if (i < TOTAL_SLOTS - 1) sb.append(';');
        }
        return sb.toString();
    }

    /** Slot index for a category + local slot (0..7). */
    public static int index(Category cat, int slot) {
        // Example: DARK has ordinal 3, so its local slot 5 is 3*8+5 = 29. The slot is not
        // range-checked: MISC slot 8 would land on BUFFS slot 0, and a negative or too-large
        // result throws on array access.
        return cat.ordinal() * SLOTS_PER_CATEGORY + slot;
    }

    /**
     * Parses the full string on every call, so callers reading many slots should call parseBinds
     * once themselves.
     */
    public static String getSlot(String rawBinds, Category cat, int slot) {
        return parseBinds(rawBinds)[index(cat, slot)];
    }

    /**
     * Rebuilds the whole string. The result is always the full 144-entry form, even if rawBinds
     * was short or null.
     */
    public static String setSlot(String rawBinds, Category cat, int slot, String spellKey) {
        String[] arr = parseBinds(rawBinds);
        // Null is stored as "" so an empty slot serializes the same way as one that was never
        // bound.
        arr[index(cat, slot)] = spellKey == null ? "" : spellKey;
        return serializeBinds(arr);
    }

    // ---- Catalog: ability keys per category -------------------------------

    private static final List<String> TRADITIONAL_LIST = Arrays.asList(
            // One-button cycle entry.
            "cycle_traditional",
            "freeze", "pain", "ignite", "sleep", "silence", "push", "pull",
            "shockwave", "bind", "root", "corrupt", "drain", "blast",
            "blink", "weaken", "blind", "slow",
            // Phasmatos variants
            "phasmatos_freeze", "phasmatos_pain", "phasmatos_ignite", "phasmatos_sleep",
            "phasmatos_silence", "phasmatos_push", "phasmatos_pull", "phasmatos_shockwave",
            "phasmatos_bind", "phasmatos_root", "phasmatos_corrupt", "phasmatos_drain",
            "phasmatos_blast", "phasmatos_blink", "phasmatos_weaken", "phasmatos_slow",
            "phasmatos_blind",
            "misc_lecutio", "siphon", "disperse");

    /**
     * Lists made with Arrays.asList are fixed-size, and catalog returns these same shared
     * instances, so callers cannot add or remove keys through them.
     */
    private static final List<String> BUFFS_LIST = Arrays.asList(
            "heal", "shield", "repel", "focus",
            "phasmatos_heal", "phasmatos_shield",
            "misc_calor_vitae", "misc_purgatio", "misc_saturare", "misc_satietas",
            "misc_sanguis_calor", "misc_phasmatos_vita", "misc_fulmen_saltus",
            "misc_tempus_lentum", "misc_velum", "misc_oculus",
            "misc_signum", "misc_signum_remove");

    // "Misc" = the general-purpose / utility spells.
    private static final List<String> MISC_LIST = Arrays.asList(
            // Utility (open / lock / light / weather)
            "misc_aperire", "misc_claudere", "misc_sera", "misc_sera_liberum",
            "misc_accendere", "misc_extinguere", "misc_lux", "misc_tenebrae",
            "misc_ignis_vivus", "misc_phasmatos_lux", "misc_pluvia", "misc_sol",
            // Nature
            "misc_folia", "misc_terra_mota", "misc_ventus", "misc_movere",
            "misc_frangere", "misc_frigus_terra", "misc_aqua_viva", "misc_crescere",
            "misc_putrescere",
            // Information
            "misc_revelatio", "misc_imago", "misc_obscura", "misc_fragor",
            "misc_silentium_loci", "misc_echo", "misc_sensum", "misc_locatio",
            "misc_vulnera",
            // Circle
            "misc_circle", "misc_circle_remove",
            // Sleep / memory / arrow pull
            "misc_somnus", "misc_expergiscere", "misc_memoria",
            "misc_extrahere_sagitta",
            // Link
            "misc_nexus", "misc_nexus_remove");

    /**
     * The cycle entry comes first so it heads the catalog; isCycleKey recognises it by its prefix,
     * not by this list.
     */
    private static final List<String> DARK_LIST = Arrays.asList(
            // One-button cycle entry.
            "cycle_dark",
            "travus_cor", "obscura_anima", "nekos_daemons", "infernum",
            "tenebris_laqueus", "sanguis_consumo", "mors_lenta", "damnatio",
            "excaeco_omnes", "umbra_servus", "cor_tenebris", "absolvo");

    /**
     * Same layout as the dark list: a cycle entry, then the ancestral spell keys.
     */
    private static final List<String> ANCESTRAL_LIST = Arrays.asList(
            // One-button cycle entry.
            "cycle_ancestral",
            "aperi_ostium", "kol_ma_nikon", "verto_spirit", "phasmatos_morsus",
            "intra", "motus_animae", "phasmatos_lethe", "sanguinem_emil",
            "omnio_vinculum", "phasmatos_ora", "reverto", "nox_aeterna");

    private static final List<String> TRIBRID_LIST = Arrays.asList(
            "tribrid_scream", "tribrid_blood_sword");

    private static final List<String> TRAVELER_LIST = Arrays.asList(
            "corpus_alienum", "redire_ad_corpus");

    /** The abilities a category can bind. Custom wheels are open (any ability). */
    public static List<String> catalog(Category cat) {
        // Each category maps to a fixed list or to a list from another ability class. All eighteen
        // constants have a case.
        switch (cat) {
            case TRADITIONAL: return TRADITIONAL_LIST;
            case DARK: return DARK_LIST;
            case ANCESTRAL: return ANCESTRAL_LIST;
            case TRIBRID: return TRIBRID_LIST;
            case TRAVELER: return TRAVELER_LIST;
            case BUFFS: return BUFFS_LIST;
            case MISC: return MISC_LIST;
            // These five come from VampireAbilitySystem, PsychicAbilitySystem and
            // WerewolfAbilitySystem, so their contents are set by those classes and not here.
            case VAMPIRE: return VampireAbilitySystem.keys();
            case PSYCHIC: return PsychicAbilitySystem.keys();
            case WEREWOLF_HUMAN: return WerewolfAbilitySystem.humanKeys();
            case WEREWOLF_WOLF: return WerewolfAbilitySystem.wolfKeys();
            case WEREWOLF_HYBRID: return WerewolfAbilitySystem.hybridKeys();
            // Custom wheels call allKeys, which calls catalog only for non-custom categories, so
            // the two methods never recurse into each other endlessly.
            case CUSTOM_1:
            case CUSTOM_2:
            case CUSTOM_3:
            case CUSTOM_4:
            case CUSTOM_5:
            case CUSTOM_6:
                return allKeys();
            default:
                // Reached only if a Category constant is added without a case here.
                throw new IncompatibleClassChangeError();
        }
    }

    /** Union of every non-custom category's catalog (deduplicated, stable order). */
    public static List<String> allKeys() {
        // LinkedHashSet drops duplicates but keeps the first-seen order, so a key in two catalogs
        // appears once, in the position of the earlier category in enum order.
        java.util.Set<String> out = new java.util.LinkedHashSet<>();
        for (Category c : Category.values()) if (!isCustom(c)) out.addAll(catalog(c));
        // A new list is built on every call, so each custom wheel gets its own copy and changes to
        // it do not touch the source catalogs.
        return new ArrayList<>(out);
    }

    // ---- "Cycle" entries ---------------------------------------------------
    // A cycle key is `cycle_<familyId>` (e.g. cycle_traditional).

    /** True when the key is a cycle entry. */
    public static boolean isCycleKey(String spellKey) {
        // Matches only the prefix, so any cycle_ key counts, even ones that cycleDisplayName has
        // no specific label for.
        return spellKey != null && spellKey.startsWith("cycle_");
    }

    /** Human label for a cycle key; null for any other key. */
    public static String cycleDisplayName(String spellKey) {
        // Returns null for null and for non-cycle keys, so callers can fall back to their own
        // label.
        if (!isCycleKey(spellKey)) return null;
        switch (spellKey) {
            case "cycle_traditional": return "Cycle: Traditional Magic";
            case "cycle_dark": return "Cycle: Dark Magic";
            case "cycle_ancestral": return "Cycle: Ancestral Magic";
            // An unlisted cycle_ key still gets the generic label instead of null.
            default: return "Cycle";
        }
    }

    // ---- Per-spell icon (glyph + colour) -----------------------------------
    // Each ability gets a unicode glyph and a saturated colour.

    private static final java.util.Map<String, String> ICONS = createIconMap();

    /**
     * Built once when the class is first used. Some glyphs are shared by several keys, so a glyph
     * does not identify a key on its own.
     */
    private static java.util.Map<String, String> createIconMap() {
        java.util.Map<String, String> m = new java.util.HashMap<>();
        // Traditional
        m.put("freeze", "❄"); m.put("pain", "⚔"); m.put("ignite", "♨");
        m.put("sleep", "☾"); m.put("silence", "⊘"); m.put("push", "➤");
        m.put("pull", "⬅"); m.put("shockwave", "∿"); m.put("bind", "⛓");
        m.put("root", "⊥"); m.put("corrupt", "☣"); m.put("drain", "▽");
        m.put("blast", "✺"); m.put("blink", "⌁"); m.put("weaken", "⇓");
        m.put("blind", "⊗"); m.put("slow", "⌛");
        m.put("phasmatos_freeze", "❆"); m.put("phasmatos_pain", "☠");
        m.put("phasmatos_ignite", "☄"); m.put("phasmatos_sleep", "☽");
        m.put("phasmatos_silence", "∅"); m.put("phasmatos_push", "➜");
        m.put("phasmatos_pull", "↞"); m.put("phasmatos_shockwave", "≈");
        m.put("phasmatos_bind", "⚭"); m.put("phasmatos_root", "⌇");
        m.put("phasmatos_corrupt", "☢"); m.put("phasmatos_drain", "⤓");
        m.put("phasmatos_blast", "✹"); m.put("phasmatos_blink", "↯");
        m.put("phasmatos_weaken", "↧"); m.put("phasmatos_slow", "◷");
        m.put("phasmatos_blind", "☒");
        m.put("misc_lecutio", "✍");
        m.put("siphon", "⚗"); m.put("disperse", "❈");
        // Buffs
        m.put("heal", "✚");
        m.put("shield", "⛨"); m.put("repel", "⟲"); m.put("focus", "◎");
        m.put("phasmatos_heal", "✛"); m.put("phasmatos_shield", "❉");
        m.put("misc_calor_vitae", "♥"); m.put("misc_purgatio", "♻");
        m.put("misc_saturare", "☕");
        m.put("misc_satietas", "❦"); m.put("misc_sanguis_calor", "❤");
        m.put("misc_phasmatos_vita", "✜"); m.put("misc_fulmen_saltus", "⚡");
        m.put("misc_tempus_lentum", "⌚"); m.put("misc_velum", "▤");
        m.put("misc_oculus", "◉"); m.put("misc_signum", "⚿");
        m.put("misc_signum_remove", "⌫");
        // Misc
        m.put("misc_aperire", "⏏"); m.put("misc_claudere", "⏹"); m.put("misc_sera", "▣");
        m.put("misc_sera_liberum", "▢"); m.put("misc_accendere", "☀"); m.put("misc_extinguere", "☂");
        m.put("misc_lux", "✰"); m.put("misc_tenebrae", "●"); m.put("misc_ignis_vivus", "▲");
        m.put("misc_phasmatos_lux", "✵"); m.put("misc_pluvia", "☔"); m.put("misc_sol", "☼");
        m.put("misc_folia", "❧"); m.put("misc_terra_mota", "▓"); m.put("misc_ventus", "↭");
        m.put("misc_movere", "⇄"); m.put("misc_frangere", "◈"); m.put("misc_frigus_terra", "❋");
        m.put("misc_aqua_viva", "≋"); m.put("misc_crescere", "◔"); m.put("misc_putrescere", "⚰");
        m.put("misc_revelatio", "◑"); m.put("misc_imago", "▥"); m.put("misc_obscura", "◒");
        m.put("misc_fragor", "✴"); m.put("misc_silentium_loci", "⊝"); m.put("misc_echo", "⟳");
        m.put("misc_sensum", "◍"); m.put("misc_locatio", "⌖"); m.put("misc_vulnera", "▧");
        m.put("misc_circle", "○"); m.put("misc_circle_remove", "⊖"); m.put("misc_somnus", "⏾");
        m.put("misc_expergiscere", "⏰"); m.put("misc_memoria", "✏"); m.put("misc_extrahere_sagitta", "➹");
        m.put("misc_nexus", "⚯"); m.put("misc_nexus_remove", "⚮");
        // Dark Magic
        m.put("travus_cor", "♠");
        m.put("obscura_anima", "☻");
        m.put("nekos_daemons", "▼");
        m.put("infernum", "✾");
        m.put("tenebris_laqueus", "▩");
        m.put("sanguis_consumo", "❥");
        m.put("mors_lenta", "✝");
        m.put("damnatio", "☩");
        m.put("excaeco_omnes", "❂");
        m.put("umbra_servus", "☍");
        m.put("cor_tenebris", "✱");
        m.put("absolvo", "✞");
        // Ancestral Magic
        m.put("aperi_ostium", "⛩");
        m.put("kol_ma_nikon", "✠");
        m.put("verto_spirit", "☯");
        m.put("phasmatos_morsus", "❣");
        m.put("intra", "⊚");
        m.put("motus_animae", "⇈");
        m.put("phasmatos_lethe", "❁");
        m.put("sanguinem_emil", "♡");
        m.put("omnio_vinculum", "⌘");
        m.put("phasmatos_ora", "‼");
        m.put("reverto", "↺");
        m.put("nox_aeterna", "◙");
        // Tribrid Magic
        m.put("tribrid_scream", "✵");
        m.put("tribrid_blood_sword", "⚔");
        // Traveler Magic
        m.put("corpus_alienum", "⇆");
        m.put("redire_ad_corpus", "↩");
        // Vampire abilities (vamp_*)
        m.put("vamp_super_punch", "✊"); m.put("vamp_eye_gouge", "⊙");
        m.put("vamp_super_speed", "⇉"); m.put("vamp_leap", "↗");
        m.put("vamp_compulsion", "❖"); m.put("vamp_neck_snap", "☥");
        m.put("vamp_throw", "⤴"); m.put("vamp_senses", "☉");
        m.put("vamp_track", "☸"); m.put("vamp_healing", "⚕");
        m.put("vamp_healing_blood", "❀"); m.put("vamp_bloodlust", "✢");
        m.put("vamp_humanity_off", "☹");
        // Werewolf abilities (ww_*)
        m.put("ww_pounce", "⬈"); m.put("ww_uppercut", "⇪"); m.put("ww_acrobatics", "⇅");
        m.put("ww_rending_claws", "☰"); m.put("ww_wolf_senses", "◉"); m.put("ww_scent_track", "⌖");
        m.put("ww_primal_rage", "☢"); m.put("ww_endure", "⛨"); m.put("ww_moonlight_howl", "☾");
        m.put("ww_savage_lunge", "➤"); m.put("ww_maul", "☠"); m.put("ww_hamstring", "✄");
        m.put("ww_pack_call", "★"); m.put("ww_feral_frenzy", "❂"); m.put("ww_full_moon_fury", "☽");
        m.put("ww_wolf_sprint", "⇉"); m.put("ww_partial_shift", "✦"); m.put("ww_shift_focus", "⦿");
        m.put("ww_pack_share", "❂"); m.put("ww_pack_create", "♛");
        // Psychic abilities (psy_*)
        m.put("psy_mind_read", "◎"); m.put("psy_mind_sense", "⌖"); m.put("psy_quell", "⊘");
        m.put("psy_siren_call", "∿"); m.put("psy_dominate", "⊗"); m.put("psy_mind_blast", "✺");
        m.put("psy_focus", "✦"); m.put("psy_pain", "⚡"); m.put("psy_mind_shatter", "❂");
        m.put("psy_absolute_control", "♕"); m.put("psy_mind_severance", "☤");
        m.put("psy_hell_gate", "⌂"); m.put("psy_imagination", "✧");
        m.put("psy_conjure", "✶"); m.put("psy_edit_mode", "⚒");
        m.put("psy_hellfire_arms", "✤");
        return m;
    }

    /** The rune glyph for an ability; a derived initial for unknown/custom. */
    public static String glyph(String spellKey) {
        // Empty and null mean an unbound slot and get no glyph; cycle keys all share one rune
        // ahead of the map lookup.
        if (spellKey == null || spellKey.isEmpty()) return "";
        if (isCycleKey(spellKey)) return "↻";
        String icon = ICONS.get(spellKey);
        if (icon != null) return icon;
        // Fallback for keys with no map entry. replace removes each marker anywhere in the key,
        // not only at the start, and phasmatos_ becomes a leading P.
        String k = spellKey.replace("phasmatos_", "P").replace("misc_", "").replace("vamp_", "")
                .replace("ww_", "").replace("tribrid_", "").replace("psy_", "");
        // Takes the uppercased first letter of each non-empty part, stopping at two. Example:
        // unmapped "vamp_blood_rage" becomes "blood_rage", giving "BR"; unmapped "phasmatos_x_y"
        // becomes "Px_y", giving "PY".
        String[] parts = k.split("_");
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (!p.isEmpty()) {
                sb.append(Character.toUpperCase(p.charAt(0)));
                if (sb.length() >= 2) break;
            }
        }
        // A key that is empty after stripping, such as "ww_", leaves no letters and shows "?".
        if (sb.length() == 0) sb.append('?');
        return sb.toString();
    }

    /** Saturated ARGB colour for a key, banded by ability family. Deterministic. */
    public static int color(String spellKey) {
        // Fixed colours for an empty slot and for cycle runes, checked before any hashing.
        if (spellKey == null || spellKey.isEmpty()) return 0xFF3A3A3D;
        if (isCycleKey(spellKey)) return 0xFF4A4A55; // the cycle rune
        // String.hashCode is defined by the language, so the same key always gets the same colour
        // across runs. Masking with 0xFFFF below keeps the value non-negative before the modulo.
        int hash = spellKey.hashCode();
        if (spellKey.startsWith("vamp_")) { // crimson .. rose band, muted
            // Gives an offset of -20..20 degrees around hue zero. Example: a masked hash of 5
            // gives 5%41-20 = -15, so -15/360, which the next line wraps to 345/360.
            float hue = (((hash & 0xFFFF) % 41) - 20) / 360f;
            if (hue < 0) hue += 1f;
            int rgb = java.awt.Color.HSBtoRGB(hue, 0.70f, 0.78f) & 0xFFFFFF;
            // HSBtoRGB output is cut to 24 bits and the alpha byte is set to 0xFF, making the ARGB
            // result fully opaque.
            return 0xFF000000 | rgb;
        }
        if (spellKey.startsWith("ww_")) { // red-orange .. amber
            // The hue stays within 0.050..0.089, because the modulo caps the step at 39/1000.
            float hue = 0.050f + ((hash & 0xFFFF) % 40) / 1000f;
            int rgb = java.awt.Color.HSBtoRGB(hue, 0.75f, 0.80f) & 0xFFFFFF;
            return 0xFF000000 | rgb;
        }
        if (spellKey.startsWith("tribrid_")) { // blue band
            // Hue range is 0.580..0.609, with higher saturation and brightness than the other
            // bands.
            float hue = 0.580f + ((hash & 0xFFFF) % 30) / 1000f;
            int rgb = java.awt.Color.HSBtoRGB(hue, 0.80f, 0.85f) & 0xFFFFFF;
            return 0xFF000000 | rgb;
        }
        // Checked after the vamp_, ww_ and tribrid_ prefixes but before psy_, so a psy_ key that
        // PsychicAbilitySystem.isRulerAbility accepts takes this narrow 0.010..0.034 band instead
        // of the cyan-teal one.
        if (PsychicAbilitySystem.isRulerAbility(spellKey)) { // intense red
            float hue = 0.010f + ((hash & 0xFFFF) % 25) / 1000f;
            int rgb = java.awt.Color.HSBtoRGB(hue, 0.90f, 0.70f) & 0xFFFFFF;
            return 0xFF000000 | rgb;
        }
        if (spellKey.startsWith("psy_")) { // cyan-teal band
            float hue = 0.480f + ((hash & 0xFFFF) % 30) / 1000f;
            int rgb = java.awt.Color.HSBtoRGB(hue, 0.70f, 0.78f) & 0xFFFFFF;
            return 0xFF000000 | rgb;
        }
        // Any other key, including spells, buffs and unknown keys, gets a hue anywhere on the
        // wheel, in steps of one degree from (hash & 0xFFFF) % 360.
        float hue = ((hash & 0xFFFF) % 360) / 360f; // jewel tones
        int rgb = java.awt.Color.HSBtoRGB(hue, 0.55f, 0.85f) & 0xFFFFFF;
        return 0xFF000000 | rgb;
    }
}
