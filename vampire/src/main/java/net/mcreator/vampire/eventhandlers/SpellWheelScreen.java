/*
 * Draws and drives a client-side radial spell wheel: eight slots on a ring for the current tab, a
 * row of tab dots and a title bar above it, and an info panel with pencil and gear buttons below.
 * Each tick the player's type flags are copied from the ability systems' client flag holders, and
 * visibleCategories combines them with the saved SpellWheelLayout to build the tab list that
 * fixCategory keeps the current tab inside. Slot contents are read from the player's saved
 * wheel_binds string by currentBinds, which also fills first-run defaults for some tabs. Casting,
 * binding and layout edits leave through packets or SpellWheelLayout calls; the screen never
 * changes binds itself.
 */
package net.mcreator.vampire.eventhandlers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.mcreator.vampire.TribridSpellSystem;
import net.mcreator.vampire.network.VampireModVariables;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import org.lwjgl.glfw.GLFW;

/**
 * Spell Wheel screen. Tabs are resolved through the per-player custom layout
 * (SpellWheelLayout) so the user can reorder / hide built-in categories and create
 * custom pages (any abilities). Per-slot binds are the user's own, set through the
 * pencil picker.
 */
public class SpellWheelScreen extends Screen {
	/**
	 * Current tab. It stays null until m_7856_ picks the first visible tab, and afterwards
	 * fixCategory moves it whenever the tab drops out of the visible list, so readers further down
	 * can treat it as one of the visible tabs.
	 */
	private SpellWheelData.Category category = null;
	/**
	 * Slot index 0..7 into the binds array; every writer (clicks, number keys, scroll wrap) keeps
	 * it inside that range.
	 */
	private int selectedSlot = 0;
	private boolean pickerOpen = false;
	/**
	 * Index of the first picker row drawn. Wheel input can push it past either end, and
	 * renderPicker clamps it to 0..maxScroll on the next frame.
	 */
	private int pickerScroll = 0;

	// Customise-wheel (visibility / order / custom pages) overlay.
	private boolean editorOpen = false;
	/**
	 * First editor row drawn; editorClick may set it to Integer.MAX_VALUE, and renderEditor clamps
	 * it back into range.
	 */
	private int editorScroll = 0;
	/**
	 * Non-null exactly while a custom page is being renamed; the key, char, click and scroll
	 * handlers test it first so the box gets input before anything else.
	 */
	private EditBox renameBox = null;
	/**
	 * The custom page the open rename box belongs to; set and cleared together with renameBox.
	 */
	private SpellWheelData.Category renamingCat = null;

	/**
	 * Player-type flags copied from the ability systems on every tick by refreshFlags;
	 * isAvailable, accessibleSources and the cooldown lookups read these copies.
	 */
	private boolean isTribrid = false;
	private boolean isTraveler = false;
	private boolean isVampire = false;
	private boolean isVampireOriginal = false;
	private boolean isPsychic = false;
	private boolean isPsychicFocused = false;
	private boolean isRuler = false;
	/**
	 * Psychic level, trusted for lock checks only while psychicLevelKnown is true.
	 */
	private int psychicLevel = 1;
	/**
	 * True only once the psychic flags have arrived and say the player is psychic; until then
	 * isLocked treats nothing as locked.
	 */
	private boolean psychicLevelKnown = false;
	private boolean isWerewolf = false;
	private boolean isWolfForm = false;
	private boolean isWerewolfStrong = false;
	private boolean isHybrid = false;

	/**
	 * Ring geometry set once in m_7856_; the HUD helpers (dotsY, infoPanelY, pickerRect) derive
	 * their positions from these values.
	 */
	private int centerX;
	private int centerY;
	private int radius;
	private int panelW;
	/**
	 * Pixel centres of the eight slots, filled clockwise from the top in m_7856_ and shared by
	 * drawing and hit-testing.
	 */
	private final int[] slotX = new int[8];
	private final int[] slotY = new int[8];

	/**
	 * Accepts only keys made of lowercase letters, digits and underscores after trimming; anything
	 * else, such as "Fire Ball" or null, becomes "" and is then treated as an empty slot, and the
	 * same check guards the icon path built in abilityIcon.
	 */
	private static String cleanKey(String key) {
		if (key == null) return "";
		key = key.trim();
		return key.matches("[a-z0-9_]+") ? key : "";
	}

	public SpellWheelScreen() {
		super(Component.m_237113_("Spell Wheel"));
	}

	@Override
	protected void m_7856_() {
		// Clears any rename state and the icon cache, asks the vampire, psychic and tribrid
		// channels for fresh flags, then sizes the ring from f_96543_ and f_96544_.
		super.m_7856_();
		renameBox = null;
		renamingCat = null;
		// Emptying the cache makes abilityIcon look every texture up again, including keys that
		// were cached as having no icon.
		ICON_CACHE.clear();
		centerX = f_96543_ / 2;
		panelW = Math.min(240, f_96543_ - 30);
		// Each request is skipped when its channel is null, so setup continues even if a network
		// channel failed to register.
		if (VampireAbilitySystem.FLAGS != null)
			VampireAbilitySystem.FLAGS.sendToServer(new VampireAbilitySystem.RequestFlagsPacket());
		if (PsychicAbilitySystem.FLAGS != null)
			PsychicAbilitySystem.FLAGS.sendToServer(new PsychicAbilitySystem.RequestFlagsPacket());
		if (TribridSpellSystem.FLAGS != null)
			TribridSpellSystem.FLAGS.sendToServer(new TribridSpellSystem.RequestFlagPacket());
		// Flags are copied before the tab is chosen, because visibleCategories filters tabs by
		// these flags.
		refreshFlags();
		// visibleCategories never returns an empty list because it falls back to TRADITIONAL, so
		// get(0) always finds a tab.
		if (category == null) category = visibleCategories().get(0);
		fixCategory();
		// Default radius is 19% of the smaller screen side, clamped to MIN_RADIUS..MAX_RADIUS.
		radius = Math.max(MIN_RADIUS, Math.min(MAX_RADIUS, (int) (Math.min(f_96543_, f_96544_) * 0.19f)));

		// Reserve fixed room for the stacked HUD: tab dots + title bar above the ring,
		// and the bottom panel + hint below it. Scale the radius DOWN until ring + panel
		// fit, then straddle the free band so they don't overlap where room allows.
		while (radius > MIN_RADIUS && (TOP_CONTENT + 2 * radius + BOTTOM_CONTENT) > (f_96544_ - HUD_MARGIN - 10))
			radius -= 3;
		// Example with f_96543_ 854 and f_96544_ 480: radius = 480 * 0.19 = 91, and the shrink
		// loop stops at once because 74 + 182 + 118 = 374 is not above 410; lo = 480 - 60 - 118 -
		// 91 = 211.
		int lo = f_96544_ - HUD_MARGIN - BOTTOM_CONTENT - radius; // centerY max (panel ok)
		// For the same example hi = 74 + 10 + 91 = 175, so the loop below is skipped.
		int hi = TOP_CONTENT + 10 + radius; // centerY min (tabs ok)
		// Shrinks the ring two pixels at a time until the allowed range for centerY is no longer
		// inverted, stopping at ABSOLUTE_MIN_RADIUS so slots stay apart even on very short
		// screens.
		while (hi > lo && radius > ABSOLUTE_MIN_RADIUS) {
			radius -= 2;
			lo = f_96544_ - HUD_MARGIN - BOTTOM_CONTENT - radius;
			hi = TOP_CONTENT + 10 + radius;
		}
		// With room, centerY sits in the middle of hi..lo (175 + 36 / 2 = 193 in the example);
		// without room it takes the midpoint of the inverted range, splitting the overlap between
		// the top and bottom HUD.
		centerY = (hi <= lo) ? hi + (lo - hi) / 2 : (hi + lo) / 2;

		// Eight slots 45 degrees apart, starting at the top.
		for (int i = 0; i < 8; i++) {
			// i = 0 gives -90 degrees, the top slot; i = 2 gives 0 degrees, directly right of
			// centre, so the slots run clockwise on screen, where y grows downwards.
			double angle = Math.toRadians(-90 + i * 45);
			slotX[i] = centerX + (int) (radius * Math.cos(angle));
			slotY[i] = centerY + (int) (radius * Math.sin(angle));
		}
	}

	/**
	 * Takes a snapshot of the client flag holders so one tick's checks all see the same values.
	 */
	private void refreshFlags() {
		isTribrid = TribridSpellSystem.ClientTribridFlag.isTribrid;
		isTraveler = TravelerPossessionSystem.ClientTravelerFlag.isTraveler;
		// Before the vampire flags have been received, the player counts as a vampire, so the tab
		// appears until the server answers; the psychic line below follows the same rule.
		isVampire = VampireAbilitySystem.ClientVampireFlag.isVampire || !VampireAbilitySystem.ClientVampireFlag.received;
		isVampireOriginal = VampireAbilitySystem.ClientVampireFlag.isOriginal;
		isPsychic = PsychicAbilitySystem.ClientPsychicFlag.isPsychic || !PsychicAbilitySystem.ClientPsychicFlag.received;
		isPsychicFocused = PsychicAbilitySystem.ClientPsychicFlag.isFocused;
		isRuler = PsychicAbilitySystem.ClientPsychicFlag.ruler;
		psychicLevel = PsychicAbilitySystem.ClientPsychicFlag.level;
		psychicLevelKnown = PsychicAbilitySystem.ClientPsychicFlag.received && PsychicAbilitySystem.ClientPsychicFlag.isPsychic;
		isWerewolf = WerewolfAbilitySystem.ClientWerewolfFlag.isWerewolf;
		isWolfForm = WerewolfAbilitySystem.ClientWerewolfFlag.inWolfForm;
		isWerewolfStrong = WerewolfAbilitySystem.ClientWerewolfFlag.isStrong;
		isHybrid = WerewolfAbilitySystem.ClientWerewolfFlag.isHybrid;
	}

	/**
	 * Returns true only for psychic ability keys once the level is known: ruler abilities lock for
	 * non-rulers, other keys lock when the level is too low, e.g. requiredLevel 3 with
	 * psychicLevel 2 gives true.
	 */
	private boolean isLocked(String key) {
		if (key == null || key.isEmpty() || !psychicLevelKnown) return false;
		if (!PsychicAbilitySystem.isAbilityKey(key)) return false;
		if (PsychicAbilitySystem.isRulerAbility(key)) return !isRuler;
		return psychicLevel < PsychicAbilitySystem.requiredLevel(key);
	}

	/**
	 * Unlike isLocked, this does not wait for the psychic flags, so ruler abilities drop out of
	 * the picker until isRuler is true.
	 */
	private boolean rulerHidden(String key) {
		return PsychicAbilitySystem.isRulerAbility(key) && !isRuler;
	}

	/**
	 * Short tag for picker rows, e.g. "Lv 3"; lockReason gives the full sentence for the info
	 * panel.
	 */
	private String lockLabel(String key) {
		return PsychicAbilitySystem.isRulerAbility(key) ? "Ruler" : "Lv " + PsychicAbilitySystem.requiredLevel(key);
	}

	private String lockReason(String key) {
		return PsychicAbilitySystem.isRulerAbility(key) ? "Locked: only the Ruler of Hell can use this."
				: "Locked: needs psychic level " + PsychicAbilitySystem.requiredLevel(key) + " (you are level " + psychicLevel + ")";
	}

	/** True if the player currently has access to this (built-in) category. */
	private boolean isAvailable(SpellWheelData.Category c) {
		// Maps each built-in tab to its flag; both werewolf form tabs share isWerewolf, and every
		// other category falls through to available.
		return switch (c) {
			case TRIBRID -> isTribrid;
			case TRAVELER -> isTraveler;
			case VAMPIRE -> isVampire;
			case PSYCHIC -> isPsychic;
			case WEREWOLF_HUMAN, WEREWOLF_WOLF -> isWerewolf;
			case WEREWOLF_HYBRID -> isHybrid;
			default -> true; // every other category is always available
		};
	}

	/**
	 * Leaves a visible tab untouched; otherwise it closes the picker, because the picker's rows
	 * belong to the old tab, and chooses a replacement.
	 */
	private void fixCategory() {
		List<SpellWheelData.Category> vis = visibleCategories();
		if (category != null && vis.contains(category)) return;
		pickerOpen = false;
		// Swapping between the human and wolf tabs keeps a werewolf on its own page when the form
		// changes, instead of jumping to the first tab.
		if (category == SpellWheelData.Category.WEREWOLF_HUMAN && vis.contains(SpellWheelData.Category.WEREWOLF_WOLF)) {
			category = SpellWheelData.Category.WEREWOLF_WOLF;
			return;
		}
		if (category == SpellWheelData.Category.WEREWOLF_WOLF && vis.contains(SpellWheelData.Category.WEREWOLF_HUMAN)) {
			category = SpellWheelData.Category.WEREWOLF_HUMAN;
			return;
		}
		// The Hybrid tab drops away in Wolf form - don't strand us on it.
		if (category == SpellWheelData.Category.WEREWOLF_HYBRID && vis.contains(SpellWheelData.Category.WEREWOLF_WOLF)) {
			category = SpellWheelData.Category.WEREWOLF_WOLF;
			return;
		}
		// No form-related match, for example a tab that was hidden or is no longer available: fall
		// back to the first visible tab.
		category = vis.get(0);
	}

	@Override
	public void m_86600_() {
		super.m_86600_();
		// Every 20 counts of f_19797_, vampire and psychic flags are requested again, so flag
		// changes made while the screen is open reach the checks.
		if (f_96541_ != null && f_96541_.f_91074_ != null && f_96541_.f_91074_.f_19797_ % 20 == 0) {
			if (VampireAbilitySystem.FLAGS != null)
				VampireAbilitySystem.FLAGS.sendToServer(new VampireAbilitySystem.RequestFlagsPacket());
			if (PsychicAbilitySystem.FLAGS != null)
				PsychicAbilitySystem.FLAGS.sendToServer(new PsychicAbilitySystem.RequestFlagsPacket());
		}
		// Refreshing every tick and then fixing the tab lets a form change or flag change move the
		// wheel off a tab that has just become invisible.
		refreshFlags();
		fixCategory();
		// The rename box is ticked only while it exists.
		if (renameBox != null) renameBox.m_94120_();
	}

	/** Layout with the Hybrid tab guaranteed present after Werewolf Human, and Psychic after Vampire. */
	private List<SpellWheelData.Category> layoutOrder() {
		// Works on a copy, so the inserts below never change the list held by SpellWheelLayout.
		List<SpellWheelData.Category> o = new ArrayList<>(SpellWheelLayout.order());
		if (!o.contains(SpellWheelData.Category.WEREWOLF_HYBRID)) {
			int i = o.indexOf(SpellWheelData.Category.WEREWOLF_HUMAN);
			// Inserts right after the anchor tab, or at the end when the anchor is absent; e.g.
			// [TRADITIONAL, WEREWOLF_HUMAN, VAMPIRE] becomes [TRADITIONAL, WEREWOLF_HUMAN,
			// WEREWOLF_HYBRID, VAMPIRE].
			o.add(i >= 0 ? i + 1 : o.size(), SpellWheelData.Category.WEREWOLF_HYBRID);
		}
		if (!o.contains(SpellWheelData.Category.PSYCHIC)) {
			int i = o.indexOf(SpellWheelData.Category.VAMPIRE);
			o.add(i >= 0 ? i + 1 : o.size(), SpellWheelData.Category.PSYCHIC);
		}
		return o;
	}

	/** Categories the player can access and hasn't hidden, mapped through the werewolf-form drop. */
	private List<SpellWheelData.Category> visibleCategories() {
		// Keeps layout order; the Hybrid tab is skipped entirely in wolf form, and the human
		// werewolf entry is swapped for the wolf tab.
		List<SpellWheelData.Category> out = new ArrayList<>();
		for (SpellWheelData.Category rep : layoutOrder()) {
			if (!SpellWheelLayout.isHidden(rep) && isAvailable(rep)
					&& !(rep == SpellWheelData.Category.WEREWOLF_HYBRID && isWolfForm)) {
				SpellWheelData.Category c = rep;
				if (rep == SpellWheelData.Category.WEREWOLF_HUMAN && isWolfForm) c = SpellWheelData.Category.WEREWOLF_WOLF;
				out.add(c);
			}
		}
		// An empty result would break get(0) and the modulo in cycleCategory, so TRADITIONAL is
		// always present as a last resort.
		if (out.isEmpty()) out.add(SpellWheelData.Category.TRADITIONAL);
		return out;
	}

	/** Active 8-slot binds for the current tab, read from the player's saved binds (may contain ability keys). */
	private String[] currentBinds() {
		// Starts with every slot as "", so callers can call isEmpty on any entry without a null
		// check.
		String[] out = new String[SpellWheelData.SLOTS_PER_CATEGORY];
		Arrays.fill(out, "");
		LocalPlayer player = Minecraft.m_91087_().f_91074_;
		if (player == null || category == null) return out;
		VampireModVariables.PlayerVariables vars = player.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		// A missing capability reads as an empty bind string, so every slot stays empty.
		String raw = vars == null ? "" : vars.wheel_binds;
		String[] all = SpellWheelData.parseBinds(raw);
		for (int i = 0; i < out.length; i++) {
			// SpellWheelData.index maps (tab, slot) to a position in the flat saved array; an
			// index outside the parsed array leaves the slot empty.
			int idx = SpellWheelData.index(category, i);
			out[i] = (idx >= 0 && idx < all.length) ? cleanKey(all[idx]) : "";
		}
		// First-run: give a fresh Hybrid tab its default loadout,
		// mirroring the VAMPIRE catalog-starter below.
		if (category == SpellWheelData.Category.WEREWOLF_HYBRID) {
			// The defaults below apply only when all eight saved slots for the tab are empty, and
			// they are returned without being saved; the picker's click handler saves them once
			// the player binds something.
			boolean allEmpty = true;
			for (String s : out)
				if (!s.isEmpty()) allEmpty = false;
			if (allEmpty) {
				out[0] = "ww_partial_shift";
				out[1] = "ww_shift_focus";
				out[2] = "ww_pack_share";
			}
		}
		// First-run: lay out the catalog so a fresh vampire tab isn't all empty slots.
		if (category == SpellWheelData.Category.VAMPIRE) {
			boolean allEmpty = true;
			for (String s : out) if (!s.isEmpty()) allEmpty = false;
			if (allEmpty) {
				List<String> keys = VampireAbilitySystem.keys();
				// Fills at most eight slots from the catalog, in catalog order; a shorter catalog
				// leaves the remaining slots empty.
				for (int i = 0; i < out.length && i < keys.size(); i++) out[i] = keys.get(i);
			}
		}
		// First-run: lay out the catalog so a fresh psychic tab isn't all empty slots.
		if (category == SpellWheelData.Category.PSYCHIC) {
			boolean allEmpty = true;
			for (String s : out) if (!s.isEmpty()) allEmpty = false;
			if (allEmpty) {
				// Ruler abilities (only for the Ruler) fill the first slots, then the rest.
				List<String> ruler = new ArrayList<>();
				List<String> normal = new ArrayList<>();
				for (String k : PsychicAbilitySystem.keys()) {
					(PsychicAbilitySystem.isRulerAbility(k) ? ruler : normal).add(k);
				}
				int n = 0;
				// n is shared by both loops, so normal abilities continue after the ruler ones and
				// the loops stop adding once all eight slots are filled.
				if (isRuler) for (String k : ruler) if (n < out.length) out[n++] = k;
				for (String k : normal) if (n < out.length) out[n++] = k;
			}
		}
		return out;
	}

	// True when the player's saved binds hold nothing for the current tab.
	private boolean savedTabEmpty() {
		// Applies the same index and cleanKey checks as currentBinds to the raw saved data, before
		// any defaults are added, so it can tell a first-run loadout from a saved one.
		LocalPlayer player = Minecraft.m_91087_().f_91074_;
		// Returns false when nothing can be read, so the click handler will not send the default
		// loadout.
		if (player == null || category == null) return false;
		VampireModVariables.PlayerVariables vars = player.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		String[] all = SpellWheelData.parseBinds(vars == null ? "" : vars.wheel_binds);
		for (int i = 0; i < SpellWheelData.SLOTS_PER_CATEGORY; i++) {
			int idx = SpellWheelData.index(category, i);
			if (idx >= 0 && idx < all.length && !cleanKey(all[idx]).isEmpty()) return false;
		}
		return true;
	}

	/**
	 * Checks run in a fixed order and the first system that claims the key names it; anything left
	 * over is treated as a chat spell.
	 */
	private static String displayNameFor(String key) {
		if (SpellWheelData.isCycleKey(key)) return SpellWheelData.cycleDisplayName(key);
		if (TribridSpellSystem.isTribridKey(key)) return TribridSpellSystem.displayName(key);
		if (WerewolfAbilitySystem.isAbilityKey(key)) return WerewolfAbilitySystem.displayName(key);
		if (VampireAbilitySystem.isAbilityKey(key)) return VampireAbilitySystem.displayName(key);
		if (PsychicAbilitySystem.isAbilityKey(key)) return PsychicAbilitySystem.displayName(key);
		return SpellChatSystem.spellDisplayName(key);
	}

	private void warn(String msg) {
		LocalPlayer player = Minecraft.m_91087_().f_91074_;
		// The message is shown in red through the § colour code, passed to m_5661_ with true.
		if (player != null) player.m_5661_(Component.m_237113_("\u00a7c" + msg), true);
	}

	/**
	 * Routes the key to the system that owns it; keys no ability system claims are sent by tab
	 * ordinal and slot index, which leaves the server to resolve the slot from its own saved
	 * binds.
	 */
	private void castSlot(int slot) {
		String[] binds = currentBinds();
		// Guards out-of-range slots and null entries by treating them as empty.
		String key = (slot >= 0 && slot < binds.length && binds[slot] != null) ? binds[slot] : "";
		if (key.isEmpty()) { warn("That slot is empty - click the pencil to bind an ability."); return; }
		if (TribridSpellSystem.isTribridKey(key)) {
			if (TribridSpellSystem.FLAGS != null) TribridSpellSystem.FLAGS.sendToServer(new TribridSpellSystem.CastPacket(key));
		} else if (WerewolfAbilitySystem.isAbilityKey(key)) {
			if (WerewolfAbilitySystem.FLAGS != null) WerewolfAbilitySystem.FLAGS.sendToServer(new WerewolfAbilitySystem.AbilityCastPacket(key));
		} else if (VampireAbilitySystem.isAbilityKey(key)) {
			// Vampire and psychic casts warn when their channel is missing; after a cast they also
			// request new flags, so cooldown and lock state catch up.
			if (VampireAbilitySystem.FLAGS == null) { warn("Vampire network channel isn't ready - check latest.log for a channel error."); return; }
			VampireAbilitySystem.FLAGS.sendToServer(new VampireAbilitySystem.AbilityCastPacket(key));
			VampireAbilitySystem.FLAGS.sendToServer(new VampireAbilitySystem.RequestFlagsPacket());
		} else if (PsychicAbilitySystem.isAbilityKey(key)) {
			if (PsychicAbilitySystem.FLAGS == null) { warn("Psychic network channel isn't ready - check latest.log for a channel error."); return; }
			PsychicAbilitySystem.FLAGS.sendToServer(new PsychicAbilitySystem.AbilityCastPacket(key));
			PsychicAbilitySystem.FLAGS.sendToServer(new PsychicAbilitySystem.RequestFlagsPacket());
		} else {
			// category.ordinal() is the tab's wire id here, so reordering the Category enum would
			// change which saved slot the server casts.
			SpellWheelNetwork.CHANNEL.sendToServer(new SpellWheelNetwork.CastSlotPacket(category.ordinal(), slot));
		}
	}

	// ---------- HUD geometry ----------
	// Adaptive layout: the ring straddles the free band between the top HUD
	// (tab dots + title bar) and the bottom HUD (panel + hint).
	private static final int SLOT_SIZE = 22;
	private static final int SLOT_BORDER = 2;
	/**
	 * 22 / 2 + 2 = 13: the half-width of a slot including its border, used for both the outer
	 * border fill and the inset interior.
	 */
	private static final int SLOT_HALF = SLOT_SIZE / 2 + SLOT_BORDER;
	private static final int DIAMOND_RADIUS = 20; // centre diamond half-diagonal
	private static final int MIN_RADIUS = 45;
	/**
	 * With SLOT_HALF 13: 26 / sin(45°) = 36.77, ceiling 37, plus 3 is 40, which beats the floor of
	 * 36.
	 */
	private static final int ABSOLUTE_MIN_RADIUS = Math.max((int) Math.ceil(2 * SLOT_HALF / Math.sin(Math.toRadians(45))) + 3, 36); // keeps adjacent slots from touching
	private static final int MAX_RADIUS = 130;
	/**
	 * Pixels reserved below and above the ring for the HUD; m_7856_ uses them together with
	 * HUD_MARGIN to place the ring.
	 */
	private static final int BOTTOM_CONTENT = 118;
	private static final int TOP_CONTENT = 74;
	private static final int HUD_MARGIN = 60;
	private static final int PANEL_H = 52; // name / desc / cast line
	private static final int PICKER_ROW_H = 24;
	private static final int DOT_SIZE = 6;
	private static final int DOT_GAP = 4;
	/** Ability icon textures are 32x32; drawIcon scales them to the requested size. */
	private static final int ICON_TEX_SIZE = 32;
	/**
	 * Shared between screen instances; a key that has no texture is stored as NO_ICON, so the
	 * resource manager is asked only once per key until the cache is cleared in m_7856_.
	 */
	private static final Map<String, ResourceLocation> ICON_CACHE = new HashMap<>();
	/**
	 * Marker only, compared by identity in abilityIcon and never returned to callers.
	 */
	private static final ResourceLocation NO_ICON = new ResourceLocation("vampire", "textures/gui/abilities/_none.png");

	/** Resolves (and caches) the mod's ability icon for a cast-key, or null if it has none
	 *  (caller draws the glyph fallback). */
	private static ResourceLocation abilityIcon(String key) {
		// Cleaning first keeps characters outside [a-z0-9_] out of the texture path; cycle keys
		// never get icons and use their glyph instead.
		key = cleanKey(key);
		if (key.isEmpty() || SpellWheelData.isCycleKey(key)) return null;
		ResourceLocation cached = ICON_CACHE.get(key);
		if (cached == null) {
			ResourceLocation rl = ResourceLocation.m_135820_("vampire:textures/gui/abilities/" + key + ".png");
			// rl can be null when the path does not parse, which is cached as having no icon.
			boolean exists = rl != null && Minecraft.m_91087_().m_91098_().m_213713_(rl).isPresent();
			cached = exists ? rl : NO_ICON;
			ICON_CACHE.put(key, cached);
		}
		// Callers draw SpellWheelData.glyph or a colour swatch when this returns null.
		return cached == NO_ICON ? null : cached;
	}

	private static void drawIcon(GuiGraphics gfx, ResourceLocation tex, int x, int y, int size) {
		// Samples the whole 32x32 texture (origin 0,0) and stretches it to size x size at x,y.
		gfx.m_280411_(tex, x, y, size, size, 0, 0, ICON_TEX_SIZE, ICON_TEX_SIZE, ICON_TEX_SIZE, ICON_TEX_SIZE);
	}

	/** Y of the tab-dot row, above the title bar. */
	private int dotsY() { return centerY - radius - 34 - 6 - DOT_SIZE; }

	/**
	 * Centres the dot row; for 4 tabs the row is 4*6 + 3*4 = 36 wide and starts at centerX - 18.
	 */
	private int dotsStartX(int count) {
		int total = count * DOT_SIZE + (count - 1) * DOT_GAP;
		return centerX - total / 2;
	}

	private int infoPanelX() { return centerX - panelW / 2; }

	/**
	 * 50 pixels below the ring's lowest point, clear of the bottom slot and its number.
	 */
	private int infoPanelY() { return centerY + radius + 50; }

	// Edit pencil + gear (page customiser) on the right of the info panel, gear left of the pencil.
	private int penX() { return infoPanelX() + panelW - 24; }

	private int gearX() { return penX() - 20; }

	/**
	 * infoPanelY + 18, which places the 16-pixel buttons between the panel's first and second text
	 * rows.
	 */
	private int btnY() { return infoPanelY() + 26 - 4 - 4; }

	// ---------- theme ----------
	private static final int TB_BRIGHT = 0xFF4AB8FF; // tribrid accent
	private static final int TB_SOFT = 0xFF9FD8FF;
	private static final int LOCK_RED = 0xFFFF6060;

	/**
	 * Custom pages are checked before the switch, so they all share one teal pair whatever the
	 * enum would map them to; the active flag picks the bright shade.
	 */
	private static int tabColor(SpellWheelData.Category c, boolean active) {
		if (SpellWheelData.isCustom(c)) return active ? 0xFF6FE0D0 : 0xFF2F6F68;
		return switch (c) {
			case TRIBRID -> active ? TB_BRIGHT : 0xFF1F4F7A;
			case VAMPIRE -> active ? 0xFFFF4A52 : 0xFF7A2228; // red
			case PSYCHIC -> active ? 0xFF3AB8C8 : 0xFF1B5560;
			case WEREWOLF_HUMAN, WEREWOLF_WOLF -> active ? 0xFFFFA630 : 0xFF8A5214; // orange
			case WEREWOLF_HYBRID -> active ? 0xFFE04AA8 : 0xFF70234F;
			default -> active ? 0xFFE8D8FF : 0xFF5A5268;
		};
	}

	@Override
	public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
		// Draw order matters: background, tabs, title, rings, slots, diamond, panel, buttons, then
		// the overlays and tooltips last so they sit on top.
		m_280273_(gfx);

		// Binds are read once per frame, including first-run defaults, so the slots and the panel
		// show the same loadout.
		String[] binds = currentBinds();
		boolean overlayOpen = pickerOpen || editorOpen; // suppress hover while a menu is up
		boolean tb = category == SpellWheelData.Category.TRIBRID;

		// Row of tab dots in layout order.
		List<SpellWheelData.Category> tabs = visibleCategories();
		int dy = dotsY();
		int dx = dotsStartX(tabs.size());
		SpellWheelData.Category hoveredTab = null;
		for (int t = 0; t < tabs.size(); t++) {
			SpellWheelData.Category c = tabs.get(t);
			boolean active = (c == category);
			int x = dx + t * (DOT_SIZE + DOT_GAP);
			// Hover is suppressed while an overlay is open, so no tab highlight or tooltip shows
			// through the picker or editor.
			boolean hov = !overlayOpen && mouseX >= x && mouseX <= x + DOT_SIZE && mouseY >= dy && mouseY <= dy + DOT_SIZE;
			if (hov) hoveredTab = c;
			// The active tab gets a 1-pixel white frame drawn first and then covered by its own
			// fill.
			if (active) gfx.m_280509_(x - 1, dy - 1, x + DOT_SIZE + 1, dy + DOT_SIZE + 1, 0xFFFFFFFF);
			gfx.m_280509_(x, dy, x + DOT_SIZE, dy + DOT_SIZE, hov ? 0xFFFFFFFF : tabColor(c, active));
		}

		// Title bar with the category name and prev/next arrows.
		int titleHalf = Math.min(115, panelW / 2);
		int titleY = centerY - radius - 34;
		gfx.m_280509_(centerX - titleHalf, titleY, centerX + titleHalf, titleY + 18, tb ? 0xCC0E1A2E : 0xCC1A1A1E);
		if (tb) {
			gfx.m_280509_(centerX - titleHalf, titleY + 17, centerX + titleHalf, titleY + 18, TB_BRIGHT);
			gfx.m_280509_(centerX - titleHalf, titleY, centerX - titleHalf + 3, titleY + 18, TB_BRIGHT);
			gfx.m_280509_(centerX + titleHalf - 3, titleY, centerX + titleHalf, titleY + 18, TB_BRIGHT);
		}
		gfx.m_280137_(f_96547_, trimToWidth(SpellWheelLayout.displayName(category).toUpperCase(), titleHalf * 2 - 8), centerX, titleY + 5, tb ? 0x9FD8FF : 0xE8D8FF);
		// The arrow hit boxes are 16 pixels wide, 2 pixels outside the title bar; m_6375_ tests
		// the same ranges.
		boolean hoverPrev = mouseX >= centerX - titleHalf - 18 && mouseX <= centerX - titleHalf - 2 && mouseY >= titleY && mouseY <= titleY + 18;
		boolean hoverNext = mouseX >= centerX + titleHalf + 2 && mouseX <= centerX + titleHalf + 18 && mouseY >= titleY && mouseY <= titleY + 18;
		gfx.m_280137_(f_96547_, "<", centerX - titleHalf - 10, titleY + 5, hoverPrev ? 0xFFFFFF : 0x9A8FB0);
		gfx.m_280137_(f_96547_, ">", centerX + titleHalf + 10, titleY + 5, hoverNext ? 0xFFFFFF : 0x9A8FB0);

		// Outer and inner rings (plus an extra outer ring on the tribrid tab).
		drawRing(gfx, centerX, centerY, radius + 24, tb ? 0x554AB8FF : 0x552A2A33);
		drawRing(gfx, centerX, centerY, radius - 18, tb ? 0x554AB8FF : 0x552A2A33);
		if (tb) drawRing(gfx, centerX, centerY, radius + 30, 0x333A9CE0);

		// Spokes from the centre to each slot.
		for (int i = 0; i < 8; i++)
			drawLine(gfx, centerX, centerY, slotX[i], slotY[i], tb ? 0x554AB8FF : 0x33FFFFFF);

		// Spell slots 1..8: border + fill, icon or glyph, slot number under each one.
		for (int i = 0; i < 8; i++) {
			int x = slotX[i], y = slotY[i];
			// Hover uses SLOT_SIZE / 2, while the border drawn below extends to SLOT_HALF; the
			// click handler uses the same SLOT_SIZE / 2 box.
			boolean isHover = (mouseX >= x - SLOT_SIZE / 2 && mouseX <= x + SLOT_SIZE / 2 && mouseY >= y - SLOT_SIZE / 2 && mouseY <= y + SLOT_SIZE / 2);
			boolean isSelected = (i == selectedSlot);
			String key = binds[i];
			// isLocked returns false for "" and non-psychic keys, so empty slots never get the
			// lock overlay.
			boolean locked = isLocked(key);

			int bg = key.isEmpty() ? 0xFF2A2A30 : SpellWheelData.color(key);
			int selBorder = tb ? TB_SOFT : 0xFFE8D8FF;
			int idleBorder = tb ? 0xFF2A5A86 : 0xFF55505E;
			int border = isSelected ? selBorder : (isHover ? 0xFFFFFFFF : idleBorder);

			// Border + interior fill.
			gfx.m_280509_(x - SLOT_HALF, y - SLOT_HALF, x + SLOT_HALF, y + SLOT_HALF, border);
			gfx.m_280509_(x - (SLOT_HALF - SLOT_BORDER), y - (SLOT_HALF - SLOT_BORDER), x + (SLOT_HALF - SLOT_BORDER), y + (SLOT_HALF - SLOT_BORDER), bg);
			ResourceLocation icon = abilityIcon(key);
			if (icon != null) {
				drawIcon(gfx, icon, x - (SLOT_HALF - SLOT_BORDER), y - (SLOT_HALF - SLOT_BORDER), SLOT_SIZE);
			} else {
				String glyph = key.isEmpty() ? "?" : SpellWheelData.glyph(key);
				gfx.m_280137_(f_96547_, glyph, x, y - 4, key.isEmpty() ? 0x8A8A94 : 0xFFFFFFFF);
			}
			if (locked) {
				// A translucent black layer over the icon, then a skull for ruler abilities or the
				// required level, e.g. "Lv3".
				gfx.m_280509_(x - (SLOT_HALF - SLOT_BORDER), y - (SLOT_HALF - SLOT_BORDER), x + (SLOT_HALF - SLOT_BORDER), y + (SLOT_HALF - SLOT_BORDER), 0xB0000000);
				gfx.m_280137_(f_96547_, PsychicAbilitySystem.isRulerAbility(key) ? "\u2620" : ("Lv" + PsychicAbilitySystem.requiredLevel(key)), x, y - 4, LOCK_RED);
			}
			// Slot number under the slot.
			gfx.m_280137_(f_96547_, String.valueOf(i + 1), x, y + SLOT_SIZE / 2 + 3, tb ? 0x8FC8F0 : 0xB0A8C0);
		}

		// Centre diamond.
		drawDiamond(gfx, centerX, centerY, DIAMOND_RADIUS, tb ? 0xFF0F1B2E : 0xFF201F26, tb ? TB_BRIGHT : 0xFFC9B8FF);

		// Info strip: name / description / cast rule (3 rows, PANEL_H=52).
		int panelY = infoPanelY(), panelX = infoPanelX();
		gfx.m_280509_(panelX, panelY, panelX + panelW, panelY + PANEL_H, tb ? 0xE00C1422 : 0xE0121016);
		gfx.m_280509_(panelX, panelY, panelX + panelW, panelY + 1, tb ? TB_BRIGHT : 0xFF4A3E5C);
		int textW = panelW - 62; // leave room for pencil + gear on the right
		// selectedSlot is always 0..7 and binds always has eight entries, so this index is safe.
		String selKey = binds[selectedSlot];
		boolean isWw = WerewolfAbilitySystem.isAbilityKey(selKey);
		boolean isTbKey = TribridSpellSystem.isTribridKey(selKey);
		boolean isVamp = VampireAbilitySystem.isAbilityKey(selKey);
		boolean isPsy = PsychicAbilitySystem.isAbilityKey(selKey);
		// Only keys owned by one of the four ability systems get a description and cooldown line;
		// chat spells and cycle keys fall to the plain hint.
		boolean isAbility = isWw || isTbKey || isVamp || isPsy;

		// Guard the empty slot too (key is "", not null).
		String selDisplayName = selKey.isEmpty() ? "(empty slot)" : displayNameFor(selKey);
		String name = "[" + (selectedSlot + 1) + "] " + selDisplayName;
		gfx.m_280056_(f_96547_, trimToWidth(name, textW), panelX + 10, panelY + 7, isTbKey ? 0x9FD8FF : 0xD8C8FF, false);
		if (isAbility) {
			// The description is chosen in werewolf, tribrid, psychic, vampire order; vampire is
			// the fallback because isAbility guarantees one of the four matched.
			String desc = isWw ? WerewolfAbilitySystem.description(selKey)
					: isTbKey ? TribridSpellSystem.description(selKey)
					: isPsy ? PsychicAbilitySystem.description(selKey)
					: VampireAbilitySystem.description(selKey);
			if (desc == null || desc.isEmpty()) desc = "No description yet.";
			// Each system gets its own modifier flag: strong werewolf, focused psychic, original
			// vampire; tribrid cooldowns take none.
			int cdTicks = isWw ? WerewolfAbilitySystem.cooldownTicks(selKey, isWerewolfStrong)
					: isTbKey ? TribridSpellSystem.cooldownTicks(selKey)
					: isPsy ? PsychicAbilitySystem.cooldownTicks(selKey, isPsychicFocused)
					: VampireAbilitySystem.cooldownTicks(selKey, isVampireOriginal);
			gfx.m_280056_(f_96547_, trimToWidth(desc, textW), panelX + 10, panelY + 19, 0x9A90AA, false);
			// Ticks are shown as whole seconds using 20 per second, so 50 ticks reads "Cooldown
			// 2s"; zero or negative reads "No cooldown".
			String cdLabel = (cdTicks <= 0) ? "No cooldown" : ("Cooldown " + (cdTicks / 20) + "s");
			gfx.m_280056_(f_96547_, trimToWidth("Press " + (selectedSlot + 1) + " or right-click \u2022 " + cdLabel, textW), panelX + 10, panelY + 31, 0x7C7490, false);
			// The lock line sits at panelY + 41, inside the 52-pixel panel, below the cooldown
			// row.
			if (isLocked(selKey)) {
				gfx.m_280056_(f_96547_, trimToWidth(lockReason(selKey), textW), panelX + 10, panelY + 41, LOCK_RED, false);
			}
		} else {
			gfx.m_280056_(f_96547_, trimToWidth(selKey.isEmpty() ? "Press a number or click the pencil to bind." : "Press " + (selectedSlot + 1) + " or right-click to cast.", textW), panelX + 10, panelY + 19, 0x9A90AA, false);
		}

		// Edit pencil (bind a slot) + gear (customise whole wheel), right of the panel.
		int by = btnY();
		boolean penHover = !overlayOpen && mouseX >= penX() && mouseX <= penX() + 16 && mouseY >= by && mouseY <= by + 16;
		gfx.m_280509_(penX(), by, penX() + 16, by + 16, penHover ? 0xFF7A5FB0 : 0xFF3A3145);
		gfx.m_280137_(f_96547_, "\u270e", penX() + 8, by + 4, 0xFFFFFFFF);
		boolean gearHover = !overlayOpen && mouseX >= gearX() && mouseX <= gearX() + 16 && mouseY >= by && mouseY <= by + 16;
		gfx.m_280509_(gearX(), by, gearX() + 16, by + 16, gearHover ? 0xFF7A5FB0 : 0xFF3A3145);
		gfx.m_280137_(f_96547_, "\u2699", gearX() + 8, by + 4, 0xFFFFFFFF);

		gfx.m_280137_(f_96547_, "1-8: cast \u2022 \u2190\u2192/A-D: tab \u2022 Scroll: slot/tab \u2022 Q: close",
				centerX, panelY + PANEL_H + 6, 0x8A8294);
		// The superclass draws its children here, which includes the rename box once it has been
		// added; the overlays are drawn after it.
		super.m_88315_(gfx, mouseX, mouseY, partialTick);
		if (pickerOpen) renderPicker(gfx, mouseX, mouseY);
		if (editorOpen) renderEditor(gfx, mouseX, mouseY, partialTick);
		if (!overlayOpen) {
			if (penHover) gfx.m_280557_(f_96547_, Component.m_237113_("Bind an ability to this slot"), mouseX, mouseY);
			else if (gearHover) gfx.m_280557_(f_96547_, Component.m_237113_("Customise tabs & custom pages"), mouseX, mouseY);
			else if (hoveredTab != null) gfx.m_280557_(f_96547_, Component.m_237113_(SpellWheelLayout.displayName(hoveredTab)), mouseX, mouseY);
		}
	}

	// ---------- picker ----------
	/** A row in the picker: either a section header, or an ability (the leading row is "Clear slot"). */
	private static final class PickRow {
		/**
		 * With header null, a null key is the "Clear slot" row; clicking it sends "" as the bind.
		 */
		final String key;     // null = "Clear slot"
		final String header;  // non-null = section header row

		PickRow(String key, String header) { this.key = key; this.header = header; }
	}

	/** Sections for a custom page, in order (skipping unavailable ones). */
	private List<SpellWheelData.Category> accessibleSources() {
		// Fixed section order for custom pages: the five general tabs first, then each type tab
		// the flags allow, regardless of hidden state or layout order.
		List<SpellWheelData.Category> src = new ArrayList<>();
		src.add(SpellWheelData.Category.TRADITIONAL);
		src.add(SpellWheelData.Category.DARK);
		src.add(SpellWheelData.Category.ANCESTRAL);
		src.add(SpellWheelData.Category.BUFFS);
		src.add(SpellWheelData.Category.MISC);
		if (isTribrid) src.add(SpellWheelData.Category.TRIBRID);
		if (isTraveler) src.add(SpellWheelData.Category.TRAVELER);
		if (isVampire) src.add(SpellWheelData.Category.VAMPIRE);
		if (isPsychic) src.add(SpellWheelData.Category.PSYCHIC);
		if (isWerewolf) { src.add(SpellWheelData.Category.WEREWOLF_HUMAN); src.add(SpellWheelData.Category.WEREWOLF_WOLF); }
		if (isHybrid) src.add(SpellWheelData.Category.WEREWOLF_HYBRID);
		return src;
	}

	private List<PickRow> pickerRows() {
		List<PickRow> rows = new ArrayList<>();
		// The clear-slot row is always row 0.
		rows.add(new PickRow(null, null));
		if (!SpellWheelData.isCustom(category)) {
			// A built-in tab shows only its own catalog; ruler abilities are left out unless the
			// player is a ruler.
			for (String k : SpellWheelData.catalog(category)) if (!rulerHidden(k)) rows.add(new PickRow(k, null));
		} else {
			// Custom page: one grouped section per tab you actually have.
			Set<String> seen = new HashSet<>();
			for (SpellWheelData.Category src : accessibleSources()) {
				List<PickRow> section = new ArrayList<>();
				for (String k : SpellWheelData.catalog(src)) {
					if (rulerHidden(k)) continue;
					if (seen.add(k)) section.add(new PickRow(k, null));
				}
				// Sections that end up empty after dedup and ruler filtering get no header either.
				if (section.isEmpty()) continue;
				rows.add(new PickRow(null, src.label));
				rows.addAll(section);
			}
		}
		return rows;
	}

	/** Picker box {x,y,w,h} -- right of the wheel, clear of the panel. */
	private int[] pickerRect(int rowCount) {
		int w = 220;
		// Sits 60 pixels right of the ring but never past f_96543_ - 230, keeping the 220-pixel
		// box on screen.
		int x = Math.min(f_96543_ - w - 10, centerX + radius + 60);
		int y = 30;
		// One spare row plus 24 pixels of chrome; e.g. 10 rows give 11*24 + 24 = 288, capped at
		// f_96544_ - 60.
		int h = Math.min(f_96544_ - HUD_MARGIN, (rowCount + 1) * PICKER_ROW_H + 24);
		return new int[] { x, y, w, h };
	}

	private void renderPicker(GuiGraphics gfx, int mouseX, int mouseY) {
		List<PickRow> rows = pickerRows();
		int[] r = pickerRect(rows.size());
		int px = r[0], py = r[1], pw = r[2], ph = r[3];
		int rowH = PICKER_ROW_H;
		boolean tb = category == SpellWheelData.Category.TRIBRID;
		gfx.m_280509_(px, py, px + pw, py + ph, 0xF00E0C12);
		gfx.m_280509_(px, py, px + pw, py + 1, tb ? TB_BRIGHT : 0xFF7A5FB0);
		String title = "Bind: Ability " + (selectedSlot + 1);
		if (SpellWheelData.isCustom(category)) title += " \u2022 any ability";
		gfx.m_280056_(f_96547_, trimToWidth(title, pw - 30), px + 8, py + 6, 0xD8C8FF, false);
		boolean xHover = mouseX >= px + pw - 16 && mouseX <= px + pw - 4 && mouseY >= py + 4 && mouseY <= py + 14;
		gfx.m_280056_(f_96547_, "X", px + pw - 14, py + 6, xHover ? 0xFFFFFF : 0xAAAAAA, false);

		int listTop = py + 20, listBottom = py + ph - 4;
		// Rows that fit between the title strip and the bottom padding; anything beyond needs
		// scrolling.
		int visibleRows = (listBottom - listTop) / rowH;
		int maxScroll = Math.max(0, rows.size() - visibleRows);
		// Clamping happens here on each frame, which is what bounds the unclamped changes made by
		// the wheel handler.
		pickerScroll = Math.max(0, Math.min(pickerScroll, maxScroll));
		int di = 0;
		for (int row = pickerScroll; row < rows.size() && di < visibleRows; row++, di++) {
			int ry = listTop + di * rowH;
			PickRow pr = rows.get(row);
			// Header rows get a tinted band and no hover highlight; the click handler ignores them
			// too.
			if (pr.header != null) {
				gfx.m_280509_(px, ry, px + pw, ry + rowH, 0x60302848);
				gfx.m_280056_(f_96547_, trimToWidth(pr.header.toUpperCase(), pw - 16), px + 8, ry + (rowH - 8) / 2, 0xC9B8FF, false);
				continue;
			}
			boolean rowHover = mouseX >= px && mouseX <= px + pw && mouseY >= ry && mouseY <= ry + rowH;
			if (rowHover) gfx.m_280509_(px, ry, px + pw, ry + rowH, 0x40FFFFFF);
			if (pr.key == null) {
				gfx.m_280056_(f_96547_, "\u2716 Clear slot", px + 8, ry + (rowH - 8) / 2, 0xE08A8A, false);
			} else {
				boolean locked = isLocked(pr.key);
				String lockTag = locked ? lockLabel(pr.key) : "";
				// Reserves room for the lock tag, so the trimmed name stops before the
				// right-aligned tag.
				int tagW = locked ? f_96547_.m_92895_(lockTag) + 6 : 0;
				ResourceLocation icon = abilityIcon(pr.key);
				int textX;
				if (icon != null) {
					// 24 - 4 = 20-pixel icon with a 2-pixel margin above and below.
					int isz = rowH - 4; // ~20px icon
					drawIcon(gfx, icon, px + 4, ry + 2, isz);
					textX = px + 4 + isz + 6;
				} else {
					// Colour swatch when there's no icon.
					int sw = SpellWheelData.color(pr.key);
					gfx.m_280509_(px + 6, ry + (rowH - 8) / 2, px + 14, ry + (rowH - 8) / 2 + 8, sw);
					textX = px + 18;
				}
				gfx.m_280056_(f_96547_, trimToWidth(displayNameFor(pr.key), px + pw - 6 - textX - tagW), textX, ry + (rowH - 8) / 2, locked ? 0x9A90AA : 0xE8E0F0, false);
				if (locked) {
					gfx.m_280056_(f_96547_, lockTag, px + pw - 6 - f_96547_.m_92895_(lockTag), ry + (rowH - 8) / 2, LOCK_RED, false);
				}
			}
		}
	}

	// ---------- customise-wheel editor (visibility / order / custom pages) ----------
	private static final int ED_W = 250, ED_ROW = 18, ED_BTN = 14;

	private int[] editorRect() {
		// Rows are every layout entry plus the "new page" and "reset" rows, so the box grows with
		// the number of custom pages until it hits f_96544_ - 40.
		int total = SpellWheelLayout.order().size() + 2; // categories + "new page" + "reset"
		int w = Math.min(ED_W, f_96543_ - 8);
		// Centred on the ring but kept at least 4 pixels from the left edge.
		int x = Math.max(4, centerX - w / 2);
		int y = 20;
		int h = Math.min(f_96544_ - 40, total * ED_ROW + 38);
		return new int[] { x, y, w, h };
	}

	private int editorBtnX(int i) {
		int[] r = editorRect();
		// Five 14-pixel buttons with 2-pixel gaps, right-aligned: i = 0 starts at right edge - 86,
		// i = 4 at right edge - 22, leaving 8 pixels after the last one.
		return r[0] + r[2] - 6 - (5 - i) * (ED_BTN + 2);
	}

	/**
	 * The two werewolf rows get fixed labels because the human row also stands for the wolf tab
	 * and the hybrid tab is dropped in wolf form; other rows use the layout's name.
	 */
	private String editorLabel(SpellWheelData.Category c) {
		if (c == SpellWheelData.Category.WEREWOLF_HUMAN) return "Werewolf (changes with form)";
		if (c == SpellWheelData.Category.WEREWOLF_HYBRID) return "Werewolf: Hybrid (human form)";
		return SpellWheelLayout.displayName(c);
	}

	/** First tab that will actually show on the wheel - what the ★ starter should point at. */
	private SpellWheelData.Category firstShownTab(List<SpellWheelData.Category> order) {
		// Unlike visibleCategories, this ignores the order inserts and form swapping, so it works
		// directly on the stored order.
		for (SpellWheelData.Category c : order) {
			if (!SpellWheelLayout.isHidden(c) && isAvailable(c)) return c;
		}
		return null;
	}

	private void drawBtn(GuiGraphics gfx, int bx, int by, String glyph, int mx, int my, boolean enabled) {
		// Disabled buttons never highlight and use a dim glyph; editorClick still acts on a click
		// regardless of this flag.
		boolean hov = enabled && mx >= bx && mx < bx + ED_BTN && my >= by && my < by + ED_BTN;
		gfx.m_280509_(bx, by, bx + ED_BTN, by + ED_BTN, hov ? 0xFF7A5FB0 : 0xFF3A3145);
		gfx.m_280137_(f_96547_, glyph, bx + ED_BTN / 2, by + 3, enabled ? 0xFFFFFF : 0x55505E);
	}

	private void renderEditor(GuiGraphics gfx, int mx, int my, float pt) {
		List<SpellWheelData.Category> order = SpellWheelLayout.order();
		int[] r = editorRect();
		int x = r[0], y = r[1], w = r[2], h = r[3];
		int listTop = y + 20, listBottom = y + h - 16;
		// At least one row is shown even when the box is very short.
		int visibleRows = Math.max(1, (listBottom - listTop) / ED_ROW);
		int total = order.size() + 2;
		// Also resolves the Integer.MAX_VALUE set after creating a page, scrolling to the bottom
		// so the new row is visible.
		editorScroll = Math.max(0, Math.min(editorScroll, Math.max(0, total - visibleRows)));

		gfx.m_280509_(x, y, x + w, y + h, 0xF00E0C12);
		gfx.m_280509_(x, y, x + w, y + 1, 0xFF7A5FB0);
		gfx.m_280056_(f_96547_, "Customise wheel", x + 8, y + 6, 0xD8C8FF, false);
		boolean xHover = mx >= x + w - 16 && mx <= x + w - 4 && my >= y + 4 && my <= y + 14;
		gfx.m_280056_(f_96547_, "X", x + w - 14, y + 6, xHover ? 0xFFFFFF : 0xAAAAAA, false);

		// Computed once per frame and compared by identity in each row to place the star.
		SpellWheelData.Category start = firstShownTab(order);
		int di = 0;
		for (int row = editorScroll; row < total && di < visibleRows; row++, di++) {
			int ry = listTop + di * ED_ROW;
			boolean hov = mx >= x && mx <= x + w && my >= ry && my < ry + ED_ROW;
			if (hov) gfx.m_280509_(x, ry, x + w, ry + ED_ROW, 0x30FFFFFF);
			int ty = ry + 5;
			if (row < order.size()) {
				SpellWheelData.Category c = order.get(row);
				boolean avail = isAvailable(c);
				boolean hid = SpellWheelLayout.isHidden(c);
				boolean dim = !avail || hid;
				gfx.m_280509_(x + 6, ry + 6, x + 12, ry + 12, tabColor(c, !dim)); // colour swatch
				int nx = x + 18;
				if (c == start) {
					// ★ = the tab the wheel opens on.
					gfx.m_280056_(f_96547_, "\u2605", nx, ty, 0xFFD060, false);
					nx += 10;
				}
				// While a row is being renamed its label is skipped, so the edit box drawn below
				// does not overlap the old text.
				if (renameBox == null || renamingCat != c) {
					String label = editorLabel(c) + (avail ? "" : " (locked)");
					gfx.m_280056_(f_96547_, trimToWidth(label, editorBtnX(0) - 4 - nx), nx, ty, dim ? 0x6A6478 : 0xE8E0F0, false);
				}
				int by = ry + 2;
				// Up is enabled except on the first row and down except on the last; rename and
				// delete exist only for custom pages.
				drawBtn(gfx, editorBtnX(0), by, "\u25B2", mx, my, row > 0);
				drawBtn(gfx, editorBtnX(1), by, "\u25BC", mx, my, row < order.size() - 1);
				drawBtn(gfx, editorBtnX(2), by, hid ? "\u25CB" : "\u25C9", mx, my, true); // hidden / shown
				if (SpellWheelData.isCustom(c)) {
					drawBtn(gfx, editorBtnX(3), by, "\u270E", mx, my, true); // rename
					drawBtn(gfx, editorBtnX(4), by, "\u2716", mx, my, true); // delete
				}
			} else if (row == order.size()) {
				// Whether another page can be made is decided by SpellWheelLayout; this row only
				// reflects the answer.
				boolean can = SpellWheelLayout.canCreateCustom();
				gfx.m_280056_(f_96547_, can ? "+ New custom page" : "Custom page limit reached", x + 8, ty, can ? 0x8AE0C8 : 0x6A6478, false);
			} else {
				gfx.m_280056_(f_96547_, "\u21BA Reset order & visibility", x + 8, ty, 0xE08A8A, false);
			}
		}
		gfx.m_280056_(f_96547_, trimToWidth("\u2605 opens first \u2022 custom pages hold any ability you have", w - 12), x + 6, y + h - 12, 0x8A8294, false);

		// Drawn last so the box sits above its row's content.
		if (renameBox != null) renameBox.m_88315_(gfx, mx, my, pt);
	}

	private void startRename(SpellWheelData.Category c, int rowIdx) {
		int[] r = editorRect();
		// The box is placed from the scroll offset at the time of the call, which is why scrolling
		// the editor cancels any rename.
		int ry = r[1] + 20 + (rowIdx - editorScroll) * ED_ROW;
		int bx = r[0] + 18, bw = Math.max(40, editorBtnX(0) - 4 - bx);
		// Spans from the label start to the first button, with a floor of 40 pixels on narrow
		// screens.
		renameBox = new EditBox(f_96547_, bx, ry + 3, bw, 12, Component.m_237113_("Page name"));
		// Names are limited to 16 characters by m_94199_, and the box is prefilled with the
		// current name.
		renameBox.m_94199_(16);
		renameBox.m_94144_(SpellWheelLayout.displayName(c));
		this.m_7787_(renameBox);
		renameBox.m_93692_(true);
		// The box is registered with m_7787_ and m_7522_ here and removed through m_169411_ in
		// endRename, so every exit path must go through endRename.
		this.m_7522_(renameBox);
		renamingCat = c;
	}

	private void commitRename() {
		// The text goes to SpellWheelLayout.rename as typed; any validation of names is left to
		// that call.
		if (renameBox != null && renamingCat != null) SpellWheelLayout.rename(renamingCat, renameBox.m_94155_());
		endRename();
	}

	private void cancelRename() {
		endRename();
	}

	private void endRename() {
		// Removes the box from the screen before dropping the reference, so no stale child keeps
		// receiving input.
		if (renameBox != null) this.m_169411_(renameBox);
		renameBox = null;
		renamingCat = null;
	}

	/** Mouse handling while the editor is open. Returns true (always consumed). */
	private boolean editorClick(double mx, double my, int button) {
		// Click outside an in-progress rename box = accept it.
		if (renameBox != null) {
			// A click inside the box goes to the box; any other click first commits the rename and
			// then carries on as a normal editor click.
			if (renameBox.m_5953_(mx, my)) return renameBox.m_6375_(mx, my, button);
			commitRename();
		}
		// Only left clicks act on the editor, but every button is consumed so nothing falls
		// through to the wheel underneath.
		if (button != 0) return true;
		List<SpellWheelData.Category> order = SpellWheelLayout.order();
		int[] r = editorRect();
		int x = r[0], y = r[1], w = r[2], h = r[3];
		// The X closes only the editor; the wheel stays open.
		if (mx >= x + w - 16 && mx <= x + w - 4 && my >= y + 4 && my <= y + 14) { editorOpen = false; return true; }
		int listTop = y + 20, listBottom = y + h - 16;
		int visibleRows = Math.max(1, (listBottom - listTop) / ED_ROW);
		int total = order.size() + 2;
		int di = 0;
		for (int row = editorScroll; row < total && di < visibleRows; row++, di++) {
			int ry = listTop + di * ED_ROW;
			// Uses the same row geometry as renderEditor, so hit rows line up with drawn rows as
			// long as editorScroll was clamped by a previous frame.
			if (my < ry || my >= ry + ED_ROW || mx < x || mx > x + w) continue;
			if (row < order.size()) {
				SpellWheelData.Category c = order.get(row);
				int b = -1;
				// Picks the button whose 14-pixel box holds the click; clicks between buttons or
				// on the label leave b at -1 and do nothing.
				for (int i = 0; i < 5; i++) {
					if (mx >= editorBtnX(i) && mx < editorBtnX(i) + ED_BTN) b = i;
				}
				switch (b) {
					case 0 -> SpellWheelLayout.move(c, -1);
					case 1 -> SpellWheelLayout.move(c, 1);
					case 2 -> SpellWheelLayout.toggleHidden(c);
					// Rename and delete act only on custom pages, matching the buttons drawn for
					// them.
					case 3 -> { if (SpellWheelData.isCustom(c)) startRename(c, row); }
					case 4 -> { if (SpellWheelData.isCustom(c)) SpellWheelLayout.deleteCustom(c); }
					default -> { }
				}
				// Run after every row action, since hiding, deleting or reordering can remove the
				// current tab from the visible list.
				fixCategory();
			} else if (row == order.size()) {
				// The new row is at the end; MAX_VALUE is clamped down to the last full page in
				// the next renderEditor call.
				if (SpellWheelLayout.createCustom() != null) editorScroll = Integer.MAX_VALUE; // snapped later via scroll clamp
			} else {
				SpellWheelLayout.resetOrder();
				fixCategory();
			}
			return true;
		}
		return true;
	}

	@Override
	public boolean m_6375_(double mx, double my, int button) {
		// The title geometry repeats the values used in rendering so the arrow hit boxes match
		// what is drawn.
		int titleHalf = Math.min(115, panelW / 2);
		int titleY = centerY - radius - 34;

		// Overlays take clicks first and always consume them, so nothing underneath can be clicked
		// while one is open.
		if (editorOpen) return editorClick(mx, my, button);

		if (pickerOpen) {
			List<PickRow> rows = pickerRows();
			int[] r = pickerRect(rows.size());
			int px = r[0], py = r[1], pw = r[2], ph = r[3];
			if (mx >= px + pw - 16 && mx <= px + pw - 4 && my >= py + 4 && my <= py + 14) {
				pickerOpen = false; return true;
			}
			int listTop = py + 20, listBottom = py + ph - 4;
			int visibleRows = (listBottom - listTop) / PICKER_ROW_H;
			int di = 0;
			// Walks the same visible window as renderPicker; pickerScroll was clamped by the last
			// frame.
			for (int row = pickerScroll; row < rows.size() && di < visibleRows; row++, di++) {
				int ry = listTop + di * PICKER_ROW_H;
				if (mx >= px && mx <= px + pw && my >= ry && my <= ry + PICKER_ROW_H) {
					PickRow pr = rows.get(row);
					if (pr.header != null) return true; // section header: not clickable
					String key = (pr.key == null) ? "" : pr.key;
					// An empty key clears the slot. The screen doesn't change binds locally; the
					// new bind shows once the player's saved binds change.
					// A tab still showing its first-run loadout saves the other shown slots too.
					if (savedTabEmpty()) {
						String[] shown = currentBinds();
						for (int i = 0; i < shown.length; i++)
							if (i != selectedSlot && !shown[i].isEmpty())
								SpellWheelNetwork.CHANNEL.sendToServer(new SpellWheelNetwork.BindSlotPacket(category.ordinal(), i, shown[i]));
					}
					// Binding the selected slot last means the picked key, or "" to clear it, is
					// the last write for that slot.
					SpellWheelNetwork.CHANNEL.sendToServer(new SpellWheelNetwork.BindSlotPacket(category.ordinal(), selectedSlot, key));
					pickerOpen = false;
					return true;
				}
			}
			// A click anywhere else while the picker is open is swallowed rather than reaching the
			// wheel.
			return true;
		}

		// Tab-dot row (sized to the visible tab count) + < > arrows beside the title.
		if (button == 0) {
			List<SpellWheelData.Category> tabs = visibleCategories();
			int dy = dotsY(), dx = dotsStartX(tabs.size());
			// The hit band and each dot are padded 2 pixels on every side, making the 6-pixel dots
			// easier to click.
			if (my >= dy - 2 && my <= dy + DOT_SIZE + 2) {
				for (int t = 0; t < tabs.size(); t++) {
					int x = dx + t * (DOT_SIZE + DOT_GAP);
					if (mx >= x - 2 && mx <= x + DOT_SIZE + 2) {
						category = tabs.get(t);
						pickerOpen = false;
						return true;
					}
				}
			}
		}
		if (button == 0 && my >= titleY && my <= titleY + 18) {
			if (mx >= centerX - titleHalf - 18 && mx <= centerX - titleHalf - 2) { cycleCategory(-1); return true; }
			if (mx >= centerX + titleHalf + 2 && mx <= centerX + titleHalf + 18) { cycleCategory(1); return true; }
		}
		int by = btnY();
		if (button == 0 && my >= by && my <= by + 16) {
			// The pencil opens the picker at the top; the gear opens the editor and closes the
			// picker, so at most one overlay is open.
			if (mx >= penX() && mx <= penX() + 16) { pickerOpen = true; pickerScroll = 0; return true; }
			if (mx >= gearX() && mx <= gearX() + 16) { editorOpen = true; editorScroll = 0; pickerOpen = false; return true; }
		}
		for (int i = 0; i < 8; i++) {
			int x = slotX[i], y = slotY[i];
			if (mx >= x - SLOT_SIZE / 2 && mx <= x + SLOT_SIZE / 2 && my >= y - SLOT_SIZE / 2 && my <= y + SLOT_SIZE / 2) {
				// Left click only selects; right click selects and casts at once and then calls
				// m_7379_, as the number keys do.
				if (button == 0) { selectedSlot = i; return true; }
				if (button == 1) { selectedSlot = i; castSlot(i); this.m_7379_(); return true; }
			}
		}
		return super.m_6375_(mx, my, button);
	}

	@Override
	public boolean m_6050_(double mx, double my, double delta) {
		// Scrolling cancels an open rename because the edit box is positioned for the scroll
		// offset it was created at; only the sign of delta is used, one row per notch.
		if (editorOpen) { if (renameBox != null) cancelRename(); editorScroll -= (int) Math.signum(delta); return true; }
		if (pickerOpen) { pickerScroll -= (int) Math.signum(delta); return true; }
		// Wheel down (negative delta) moves forward; going past slot 8 moves to the next tab at
		// slot 1, and before slot 1 moves to the previous tab at slot 8.
		int dir = (delta < 0) ? 1 : -1; // scroll down = next slot
		int newSlot = selectedSlot + dir;
		if (newSlot > 7) { cycleCategory(1); newSlot = 0; }
		else if (newSlot < 0) { cycleCategory(-1); newSlot = 7; }
		selectedSlot = newSlot;
		return true;
	}

	@Override
	public boolean m_5534_(char c, int modifiers) {
		// Typed characters go only to the rename box while it exists.
		if (renameBox != null) return renameBox.m_5534_(c, modifiers);
		return super.m_5534_(c, modifiers);
	}

	@Override
	public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
		// While renaming, every key is consumed here, so letters like Q, A and D and the digits
		// reach the box instead of the wheel.
		if (renameBox != null) {
			// While renaming, Escape only cancels the rename.
			if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) { commitRename(); return true; } // Enter commits
			if (keyCode == GLFW.GLFW_KEY_ESCAPE) { cancelRename(); return true; }
			renameBox.m_7933_(keyCode, scanCode, modifiers);
			return true;
		}
		if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
			// Escape backs out one layer: editor first, then picker, and only then reaches the
			// superclass handling.
			if (editorOpen) { editorOpen = false; return true; }
			if (pickerOpen) { pickerOpen = false; return true; }
			return super.m_7933_(keyCode, scanCode, modifiers);
		}
		// Q closes even with an overlay open; during a rename it is typed into the box instead,
		// since that branch returns first.
		if (keyCode == GLFW.GLFW_KEY_Q) { this.m_7379_(); return true; } // Q closes while browsing
		// Tab switching and number-key casting work only with no overlay open.
		if (!pickerOpen && !editorOpen) {
			if (keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_A) { cycleCategory(-1); return true; }
			if (keyCode == GLFW.GLFW_KEY_RIGHT || keyCode == GLFW.GLFW_KEY_D) { cycleCategory(1); return true; }

			int slot = -1;
			// GLFW numbers the digit keys 1 to 8 consecutively, as it does keypad 1 to 8, so
			// subtracting gives the slot; e.g. key 3 gives slot 2.
			if (keyCode >= GLFW.GLFW_KEY_1 && keyCode <= GLFW.GLFW_KEY_8) slot = keyCode - GLFW.GLFW_KEY_1;
			else if (keyCode >= GLFW.GLFW_KEY_KP_1 && keyCode <= GLFW.GLFW_KEY_KP_8) slot = keyCode - GLFW.GLFW_KEY_KP_1;
			if (slot >= 0) { selectedSlot = slot; castSlot(slot); this.m_7379_(); return true; }
		}
		return super.m_7933_(keyCode, scanCode, modifiers);
	}

	private String trimToWidth(String text, int maxWidth) {
		// Text that fits is returned unchanged; otherwise characters are added one at a time while
		// text plus "..." still fits, so the result including the ellipsis stays within maxWidth
		// when possible.
		if (f_96547_.m_92895_(text) <= maxWidth) return text;
		String ellipsis = "...";
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			if (f_96547_.m_92895_(sb.toString() + c + ellipsis) > maxWidth) break;
			sb.append(c);
		}
		return sb + ellipsis;
	}

	private void cycleCategory(int dir) {
		List<SpellWheelData.Category> visible = visibleCategories();
		// An unknown current tab is treated as index 0 before stepping.
		int idx = visible.indexOf(category);
		if (idx < 0) idx = 0;
		// floorMod wraps in both directions: with 5 tabs, index 0 and dir -1 gives 4, and index 4
		// and dir 1 gives 0.
		category = visible.get(Math.floorMod(idx + dir, visible.size()));
		pickerOpen = false;
	}

	@Override
	public boolean m_7043_() {
		// Returns false unconditionally.
		return false;
	}

	// ---------- primitive drawing (fills) ----------
	/** Circle outline made of small 2x2 fills. */
	private static void drawRing(GuiGraphics gfx, int cx, int cy, int r, int color) {
		// 90 points 4 degrees apart, each a 2x2 fill centred on the point; large radii show gaps
		// between the points.
		int segments = 90;
		for (int i = 0; i < segments; i++) {
			double a = 2 * Math.PI * i / segments;
			int x = cx + (int) (r * Math.cos(a));
			int y = cy + (int) (r * Math.sin(a));
			gfx.m_280509_(x - 1, y - 1, x + 1, y + 1, color);
		}
	}

	private static void drawLine(GuiGraphics gfx, int x0, int y0, int x1, int y1, int color) {
		// 25 evenly spaced 1-pixel dots from start to end inclusive, so long spokes come out
		// dotted rather than solid.
		int steps = 24;
		for (int i = 0; i <= steps; i++) {
			float t = (float) i / steps;
			int x = (int) (x0 + (x1 - x0) * t);
			int y = (int) (y0 + (y1 - y0) * t);
			gfx.m_280509_(x, y, x + 1, y + 1, color);
		}
	}

	/** Axis-aligned diamond fill + stepped outline. */
	private static void drawDiamond(GuiGraphics gfx, int cx, int cy, int r, int fill, int outline) {
		// Each row is 2*(r - |dy|) wide; with r = 20 that is 41 rows, the middle one 40 pixels
		// wide and the top and bottom rows empty.
		for (int dy = -r; dy <= r; dy++) {
			int w = r - Math.abs(dy);
			gfx.m_280509_(cx - w, cy + dy, cx + w, cy + dy + 1, fill);
		}
		// Cheap outline: stair-step the four edges.
		for (int i = 0; i <= r; i++) {
			// For each i, one 1-pixel step per edge moves one column out and one row in, tracing
			// the four diagonal edges from the tips.
			gfx.m_280509_(cx - i, cy - r + i, cx - i + 1, cy - r + i + 1, outline); // upper-left edge
			gfx.m_280509_(cx + i, cy - r + i, cx + i + 1, cy - r + i + 1, outline); // upper-right edge
			gfx.m_280509_(cx - i, cy + r - i, cx - i + 1, cy + r - i + 1, outline); // lower-left edge
			gfx.m_280509_(cx + i, cy + r - i, cx + i + 1, cy + r - i + 1, outline); // lower-right edge
		}
	}
}
