/*
 * Client screen where a werewolf or vampire player edits wolf-form looks and eye render settings,
 * with a live preview, and sends them to the server on save. Every editable value is an option
 * index or offset in the `draft` array, which `loadCurrent` fills from the player's persistent
 * data and the synced eye settings. `saved` holds the last loaded or sent values and serves both
 * for dirty checks and for restoring on close. Each frame, rendering pushes `draft` eye values
 * into the shared renderer state and may force the anger flag on. Closing the screen puts back
 * `saved` and the original anger flag.
 */
package net.mcreator.vampire.client.screen;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.mcreator.vampire.VampireEyeRenderer;
import net.mcreator.vampire.eventhandlers.RaceInfoSystem;
import net.mcreator.vampire.procedures.WerewolfSystem;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Wolf;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class WerewolfCustomizationScreen extends Screen {

	// Wolf sizes.
	public static final String[] WOLF_SIZES = {"small", "medium", "normal", "large"};
	/**
	 * Parallel to WOLF_SIZES; SIZE_SCALE multiplies the 72-pixel preview scale, so Large gives
	 * round(72 * 1.35) = 97.
	 */
	private static final String[] SIZE_LABELS = {"Small", "Medium", "Normal", "Large"};
	private static final float[] SIZE_SCALE = {0.5F, 0.75F, 1.0F, 1.35F};

	// Fur color.
	private static final String[] FUR_BASE = {"wolf", "brownwolf", "blackwolf", "silverwolf"};
	/**
	 * Display names and swatch colors, indexed the same way as FUR_BASE.
	 */
	private static final String[] FUR_NAMES = {"Grey", "Brown", "Black", "Silver"};
	private static final int[] FUR_RGB = {0x8A8A8A, 0x7A4A2A, 0x1E1E22, 0xC8D0DA};

	// Wolf eye color (part of the fur variant id).
	private static final String[] WOLF_EYE_SUFFIX = {"", "red", "green", "purple"};
	private static final String[] WOLF_EYE_NAMES = {"Default", "Red", "Green", "Purple"};
	private static final int[] WOLF_EYE_RGB = {0xE8D44F, 0xE02020, 0x30D060, 0xA050F0};

	// Eye render settings.
	private static final String[] EYE_SIZE_NAMES = {"Small", "Medium", "Large", "Huge"};
	/**
	 * Eye and model offsets are clamped to -16..16 pixels in both loading and editing.
	 */
	private static final int HEIGHT_RANGE = 16;
	private static final String[] TYPE_NAMES = {"Auto", "Normal", "Slim"};
	/**
	 * Parallel to TYPE_NAMES; these strings, not the indices, are passed to the eye renderer and
	 * the server.
	 */
	private static final String[] TYPE_VALUES = {"", "normal", "slim"};
	private static final String[] STYLE_NAMES = {"Werewolf", "Vampire"};
	private static final String[] STYLE_VALUES = {"", "vampire"};

	/**
	 * Indices into draft, saved, DEFAULTS and LABELS; wolf fields occupy 0..2 and eye fields 3..7,
	 * and the dirty checks split the arrays at E_TYPE.
	 */
	private static final int W_FUR = 0, W_EYE = 1, W_SIZE = 2;
	private static final int E_TYPE = 3, E_SIZE = 4, E_HEIGHT = 5, E_MODEL = 6, E_STYLE = 7;
	private static final int N = 8;

	/**
	 * Per-field defaults: Grey fur, Default eyes, Normal size, Auto type, Medium eye size, zero
	 * offsets, Werewolf style.
	 */
	private static final int[] DEFAULTS = {0, 0, 2, 0, 1, 0, 0, 0};
	private static final String[] LABELS = {"Variant", "Eye Color", "Size", "Eye Type", "Eye Size", "Eye Offset", "Model Height", "Resting Eyes"};

	// ----------------------------------------------------------------------
	// Colors and state
	// ----------------------------------------------------------------------

	private static final int BG = 0xF0101018, PANEL = 0xC01A1A26, DIM = 0xFF3A3A4A;
	/**
	 * ARGB colors; 0xF0 or 0xFF in the top byte sets the alpha.
	 */
	private static final int TXT = 0xFFE6E6F0, SUB = 0xFF9A9AB0, GOLD = 0xFFD9B35A, ACC = 0xFFC9A26B;

	private final Screen prev;
	/**
	 * draft is what the rows edit; saved is the baseline that decides dirtiness and is restored
	 * into the renderer when the screen closes.
	 */
	private final int[] draft = DEFAULTS.clone();
	private final int[] saved = DEFAULTS.clone();
	/**
	 * Created lazily on the first wolf-tab render once a level exists.
	 */
	private Wolf wolf;
	private Boolean prevAnger = null;   // original anger flag while it is forced on for the preview
	/**
	 * 0 is the wolf tab and 1 the eyes tab; render falls back to the first available tab when this
	 * one is not offered.
	 */
	private int section = 0;

	/**
	 * Layout values are computed in the layout method and read by both rendering and input so hit
	 * boxes match what is drawn.
	 */
	private int px, py, pw, ph, rowH, optX, optY, optW, rowsY, btnY;

	public WerewolfCustomizationScreen() { this(null); }

	public WerewolfCustomizationScreen(Screen prev) {
		super(Component.m_237113_("Customize"));
		this.prev = prev;
		loadCurrent();
	}

	@Override public boolean m_7043_() { return false; }

	/**
	 * Any stored value that matches no option leaves that field at its default. With no player,
	 * the method returns before copying draft into saved, so saved keeps DEFAULTS.
	 */
	private void loadCurrent() {
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91074_ == null) return;
		CompoundTag d = mc.f_91074_.getPersistentData();

		// Split the wolf variant into fur + eye color.
		String v = d.m_128461_("vampire:wolfVariant").toLowerCase();
		// Example: "blackwolfgreen" ends with "green", so the eye index becomes 2 and the stripped
		// "blackwolf" then matches fur index 2.
		for (int i = 0; i < WOLF_EYE_SUFFIX.length; i++) {
			if (!WOLF_EYE_SUFFIX[i].isEmpty() && v.endsWith(WOLF_EYE_SUFFIX[i])) {
				draft[W_EYE] = i;
				v = v.substring(0, v.length() - WOLF_EYE_SUFFIX[i].length());
			}
		}
		for (int i = 0; i < FUR_BASE.length; i++) if (v.equals(FUR_BASE[i])) draft[W_FUR] = i;

		String sz = d.m_128461_("vampire:wolfSize");
		for (int i = 0; i < WOLF_SIZES.length; i++) if (WOLF_SIZES[i].equals(sz)) draft[W_SIZE] = i;

		// Eye settings, mirrored from the shared renderer state.
		VampireEyeRenderer.EyeSettings es = VampireEyeRenderer.syncedEyeSettings.get(mc.f_91074_.m_20148_());
		if (es != null) {
			draft[E_SIZE] = Math.max(0, Math.min(3, es.eyeSizeIndex));
			// Stored offsets have the opposite sign to the screen's values: a pixelOffset of 3
			// becomes -3, shown as "Down 3 px".
			draft[E_HEIGHT] = Math.max(-HEIGHT_RANGE, Math.min(HEIGHT_RANGE, -es.pixelOffset));
			draft[E_MODEL] = Math.max(-HEIGHT_RANGE, Math.min(HEIGHT_RANGE, -es.modelHeightOffset));
			draft[E_TYPE] = "normal".equals(es.skinTypeOverride) ? 1 : "slim".equals(es.skinTypeOverride) ? 2 : 0;
			draft[E_STYLE] = "vampire".equals(es.hybridEyeStyle) ? 1 : 0;
		}
		// Copying here makes the screen open with nothing marked as unsaved.
		System.arraycopy(draft, 0, saved, 0, N);
	}

	@Override
	protected void m_7856_() {
		// Panel is capped at 420x232 with a 6-pixel margin; for a 400x240 window, pw = 388, ph =
		// 228 and rowH = (228 - 86) / 5 = 28, clamped to 22.
		pw = Math.min(this.f_96543_ - 12, 420);
		ph = Math.min(this.f_96544_ - 12, 232);
		px = (this.f_96543_ - pw) / 2;
		py = (this.f_96544_ - ph) / 2;
		optX = px + 164;
		optW = pw - 164 - 8;
		optY = py + 34;
		rowsY = optY + 18;
		rowH = Math.max(16, Math.min(22, (ph - 34 - 18 - 34) / 5));
		// Buttons sit below room for five rows, the most any tab shows.
		btnY = rowsY + 5 * rowH + 6;
		// Ask the server for the current race info.
		RaceInfoSystem.CHANNEL.sendToServer(new RaceInfoSystem.RequestPacket());
	}

	@Override
	public void m_7379_() {
		Minecraft.m_91087_().m_91152_(prev);
	}

	@Override
	public void m_7861_() {
		// The preview streams settings into the shared state; restore it on exit.
		Minecraft mc = Minecraft.m_91087_();
		// Undoes the per-frame preview so the renderer shows the last saved eye settings again.
		if (mc.f_91074_ != null) {
			applyEyes(saved);
			if (prevAnger != null) mc.f_91074_.getPersistentData().m_128379_("vampire:angerActive", prevAnger);
		}
		super.m_7861_();
	}

	// ----------------------------------------------------------------------
	// Availability
	// ----------------------------------------------------------------------

	private static boolean wolfAvailable() { return RaceInfoSystem.Client.race.wolf; }
	private static boolean eyesAvailable() {
		RaceInfoSystem.Race r = RaceInfoSystem.Client.race;
		return r.wolf || r.isVampire();
	}
	private static boolean isHybridEyes() {
		RaceInfoSystem.Race r = RaceInfoSystem.Client.race;
		return r.wolf && r.isVampire();
	}
	/**
	 * Tab 0 needs the wolf race; any other tab needs wolf or vampire.
	 */
	private static boolean available(int s) { return s == 0 ? wolfAvailable() : eyesAvailable(); }

	private List<Integer> sections() {
		List<Integer> l = new ArrayList<>();
		if (wolfAvailable()) l.add(0);
		if (eyesAvailable()) l.add(1);
		return l;
	}

	/**
	 * The Resting Eyes style row is offered only when the player is both wolf and vampire.
	 */
	private int[] fieldsOf(int s) {
		if (s == 0) return new int[]{W_FUR, W_EYE, W_SIZE};
		return isHybridEyes() ? new int[]{E_TYPE, E_SIZE, E_HEIGHT, E_MODEL, E_STYLE}
				: new int[]{E_TYPE, E_SIZE, E_HEIGHT, E_MODEL};
	}

	private String variantString() {
		return FUR_BASE[draft[W_FUR]] + WOLF_EYE_SUFFIX[draft[W_EYE]];
	}

	/**
	 * Example: 4 gives "Up 4 px" and -2 gives "Down 2 px".
	 */
	private static String heightText(int v) {
		return v == 0 ? "Default" : v > 0 ? "Up " + v + " px" : "Down " + (-v) + " px";
	}

	private String text(int f) {
		return switch (f) {
			case W_FUR -> FUR_NAMES[draft[f]];
			case W_EYE -> WOLF_EYE_NAMES[draft[f]];
			case W_SIZE -> SIZE_LABELS[draft[f]];
			case E_TYPE -> TYPE_NAMES[draft[f]];
			case E_SIZE -> EYE_SIZE_NAMES[draft[f]];
			case E_HEIGHT, E_MODEL -> heightText(draft[f]);
			default -> STYLE_NAMES[draft[f]];
		};
	}

	/**
	 * Number of choices for wrap-around fields; offset fields never use this because change clamps
	 * them instead.
	 */
	private int count(int f) {
		return switch (f) {
			case W_FUR, W_EYE, W_SIZE, E_SIZE -> 4;
			case E_TYPE -> 3;
			default -> 2;
		};
	}

	/**
	 * Offsets step by 1, or by 4 while SHIFT is held, and stop at ±16. Other fields wrap, so
	 * stepping back from 0 with count 4 gives floorMod(-1, 4) = 3.
	 */
	private void change(int f, int dir) {
		if (f == E_HEIGHT || f == E_MODEL)
			draft[f] = Math.max(-HEIGHT_RANGE, Math.min(HEIGHT_RANGE, draft[f] + dir * (Screen.m_96638_() ? 4 : 1)));
		else
			draft[f] = Math.floorMod(draft[f] + dir, count(f));
	}

	// RGB swatch color, or -1 for no swatch.
	private int dotColor(int f) {
		// The RGB tables hold no negative values, so -1 cannot clash with a real color.
		return switch (f) {
			case W_FUR -> FUR_RGB[draft[f]];
			case W_EYE -> WOLF_EYE_RGB[draft[f]];
			default -> -1;
		};
	}

	/**
	 * Compares only the wolf slice (0..2) or only the eye slice (3..7), so each part can be saved
	 * separately.
	 */
	private boolean wolfDirty() { return !Arrays.equals(Arrays.copyOfRange(draft, 0, E_TYPE), Arrays.copyOfRange(saved, 0, E_TYPE)); }
	private boolean eyesDirty() { return !Arrays.equals(Arrays.copyOfRange(draft, E_TYPE, N), Arrays.copyOfRange(saved, E_TYPE, N)); }

	// ----------------------------------------------------------------------
	// Live eye preview
	// ----------------------------------------------------------------------

	private void applyEyes(int[] v) {
		// Offsets are negated back to the stored sign convention before they reach the renderer.
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91074_ == null) return;
		VampireEyeRenderer.applySyncedSettings(mc.f_91074_.m_20148_(),
				v[E_SIZE], -v[E_HEIGHT], -v[E_MODEL], TYPE_VALUES[v[E_TYPE]], STYLE_VALUES[v[E_STYLE]]);
	}

	// ----------------------------------------------------------------------
	// Render
	// ----------------------------------------------------------------------

	@Override
	public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
		m_280273_(g);
		box(g, px, py, pw, ph, BG, ACC);

		g.m_280056_(this.f_96547_, "SUPERNATURAL", px + 10, py + 7, GOLD, false);
		g.m_280056_(this.f_96547_, "CUSTOMIZE", px + 10, py + 17, SUB, false);
		boolean overBack = in(mx, my, px + pw - 44, py + 6, 38, 12);
		g.m_280056_(this.f_96547_, "< Back", px + pw - 40, py + 8, overBack ? TXT : SUB, false);
		g.m_280509_(px + 4, py + 29, px + pw - 4, py + 30, 0x40FFFFFF);

		List<Integer> secs = sections();
		// With no race info yet, or a player who is neither race, only a notice is drawn and
		// nothing below runs.
		if (secs.isEmpty()) {
			box(g, px + 8, py + 34, pw - 16, ph - 42, PANEL, DIM);
			centered(g, "Loading... (werewolves and vampires only)", px + pw / 2, py + ph / 2 - 4, SUB);
			return;
		}
		if (!secs.contains(section)) section = secs.get(0);

		// Section tabs.
		int tw = optW / secs.size();
		String[] names = {"Wolf Form", "Eyes"};
		for (int k = 0; k < secs.size(); k++) {
			int s = secs.get(k);
			int tx = optX + k * tw;
			boolean sel = s == section;
			boolean hov = in(mx, my, tx, optY, tw - 2, 14);
			g.m_280509_(tx, optY, tx + tw - 2, optY + 14, sel ? 0x50C9A26B : hov ? 0x30FFFFFF : 0x18FFFFFF);
			if (sel) g.m_280509_(tx, optY + 13, tx + tw - 2, optY + 14, ACC);
			centered(g, names[s], tx + (tw - 2) / 2, optY + 3, sel ? ACC : hov ? TXT : SUB);
		}

		// Live preview + anger preview for werewolves.
		applyEyes(draft);
		forceAngerPreview();
		renderPreview(g, mx, my);

		// Option rows.
		int[] fields = fieldsOf(section);
		for (int i = 0; i < fields.length; i++) {
			int f = fields[i];
			int y = rowsY + i * rowH;
			int h = rowH - 2;
			boolean hov = in(mx, my, optX, y, optW, h);

			g.m_280509_(optX, y, optX + optW, y + h, hov ? 0x40FFFFFF : 0x20FFFFFF);
			g.m_280509_(optX, y, optX + 2, y + h, ACC);
			int ty = y + (h - 8) / 2;
			g.m_280056_(this.f_96547_, LABELS[f], optX + 8, ty, TXT, false);

			// Left arrow, centered value and right arrow sit at fixed distances from the row's
			// right edge, matching the hit boxes in the click handler.
			int lx = optX + optW - 118, rx = optX + optW - 16, cxv = optX + optW - 67;
			g.m_280056_(this.f_96547_, "<", lx + 3, ty, in(mx, my, lx, y, 14, h) ? GOLD : SUB, false);
			g.m_280056_(this.f_96547_, ">", rx + 3, ty, in(mx, my, rx, y, 14, h) ? GOLD : SUB, false);
			String v = text(f);
			g.m_280056_(this.f_96547_, v, cxv - this.f_96547_.m_92895_(v) / 2, ty, ACC, false);

			int dc = dotColor(f);
			// The opaque alpha is OR'd in because the RGB tables carry no alpha byte.
			if (dc >= 0) g.m_280509_(lx - 12, ty, lx - 4, ty + 8, 0xFF000000 | dc);
		}

		String hint = section == 0 ? "Changes the wolf's skin and size."
				: "Eye model, size and offset. Hold SHIFT for bigger steps.";
		g.m_280056_(this.f_96547_, "\u00a78" + hint, optX, rowsY + fields.length * rowH + 1, SUB, false);

		// Bottom buttons.
		boolean dirty = wolfDirty() || eyesDirty();
		int bw = (optW - 8) / 2;
		boolean hs = in(mx, my, optX, btnY, bw, 18);
		boolean hr = in(mx, my, optX + bw + 8, btnY, bw, 18);
		g.m_280509_(optX, btnY, optX + bw, btnY + 18, dirty ? (hs ? 0x80C9A26B : 0x50C9A26B) : 0x20FFFFFF);
		outline(g, optX, btnY, bw, 18, dirty ? GOLD : DIM);
		centered(g, "SAVE CHANGES", optX + bw / 2, btnY + 5, dirty ? TXT : 0xFF666680);
		g.m_280509_(optX + bw + 8, btnY, optX + optW, btnY + 18, hr ? 0x40FFFFFF : 0x20FFFFFF);
		outline(g, optX + bw + 8, btnY, bw, 18, DIM);
		centered(g, "RESET", optX + bw + 8 + bw / 2, btnY + 5, TXT);

		if (dirty) g.m_280056_(this.f_96547_, "\u00a7eUnsaved changes", optX, btnY + 22, SUB, false);
	}

	// While a werewolf watches the eye preview, force the anger flag on
	// so the eyes show without transforming.
	private void forceAngerPreview() {
		// The original flag is captured once, on the first forced frame, and is written back as
		// soon as the eyes tab no longer needs it. Hybrids and pure vampires never trigger this.
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91074_ == null) return;
		RaceInfoSystem.Race r = RaceInfoSystem.Client.race;
		boolean need = r.wolf && !r.isVampire() && section == 1;
		CompoundTag d = mc.f_91074_.getPersistentData();
		if (need) {
			if (prevAnger == null) prevAnger = d.m_128471_("vampire:angerActive");
			d.m_128379_("vampire:angerActive", true);
		} else if (prevAnger != null) {
			d.m_128379_("vampire:angerActive", prevAnger);
			prevAnger = null;
		}
	}

	private void renderPreview(GuiGraphics g, int mx, int my) {
		// Left preview panel is a fixed 150 pixels wide; the wolf tab draws a mob, and the eyes
		// tab draws the player.
		int w = 150;
		int x = px + 8, y = py + 34, h = ph - 42;
		int cx = x + w / 2;
		box(g, x, y, w, h, PANEL, DIM);
		g.m_280056_(this.f_96547_, "PREVIEW", x + 8, y + 6, GOLD, false);

		if (section == 0) {
			if (wolf == null && this.f_96541_ != null && this.f_96541_.f_91073_ != null)
				wolf = new Wolf(EntityType.f_20499_, this.f_96541_.f_91073_);
			if (wolf != null) {
				// The preview wolf's custom name carries the current variant id with a "wv:"
				// prefix.
				wolf.m_6593_(Component.m_237113_("wv:" + variantString()));
				int scale = Math.round(72f * SIZE_SCALE[draft[W_SIZE]]);
				drawWolf(g, cx, y + h - 50, scale, mx, my);
			}
			centered(g, FUR_NAMES[draft[W_FUR]] + " | " + WOLF_EYE_NAMES[draft[W_EYE]] + " eyes | " + SIZE_LABELS[draft[W_SIZE]],
					cx, y + h - 30, TXT);
			centered(g, "\u00a78" + variantString() + ".png", cx, y + h - 18, SUB);
		} else {
			if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) return;
			int top = y + 18, bottom = y + h - 40, scale = 115;
			int eyeY = (top + bottom) / 2;
			// The feet are placed 1.55 × scale below the panel's middle, 178 pixels at scale 115,
			// so the head lands near the center.
			int feet = eyeY + (int) (scale * 1.55f);
			g.m_280588_(x + 1, top, x + w - 1, bottom);
			// The player model looks toward the mouse, measured from the center column and the eye
			// line.
			InventoryScreen.m_274545_(g, cx, feet, scale, cx - mx, eyeY - my, this.f_96541_.f_91074_);
			g.m_280618_();
			RaceInfoSystem.Race r = RaceInfoSystem.Client.race;
			String kind = isHybridEyes() ? "Hybrid eyes (always on)"
					: r.isVampire() ? "Vampire eyes (always on)" : "Werewolf eyes (shown when angry)";
			centered(g, kind, cx, y + h - 30, TXT);
			centered(g, "\u00a78" + TYPE_NAMES[draft[E_TYPE]] + " | " + EYE_SIZE_NAMES[draft[E_SIZE]]
					+ " | offset " + heightText(draft[E_HEIGHT]) + " | model " + heightText(draft[E_MODEL]), cx, y + h - 18, SUB);
		}
	}

	// Pitch = atan(dy / 40) * 20 degrees, yaw = 180 + atan(dx / 40) * 40 degrees,
	// so the wolf follows the mouse.
	private void drawWolf(GuiGraphics g, int x, int feetY, int scale, int mx, int my) {
		// Worked example: mouse 40 pixels left of x gives atan(1) ≈ 0.785, so yaw ≈ 180 + 31.4
		// degrees.
		float lx = (float) Math.atan((x - mx) / 40.0);
		float ly = (float) Math.atan((feetY - scale / 2 - my) / 40.0);

		Quaternionf pose = new Quaternionf().rotateZ((float) Math.PI);
		pose.mul(new Quaternionf().rotateX(ly * 20.0f * ((float) Math.PI / 180)));

		float yaw = 180.0f + lx * 40.0f;
		// Body, head and entity yaw, and their previous-tick copies, all get the same value so the
		// model shows one fixed facing.
		wolf.f_20883_ = yaw;
		wolf.f_20884_ = yaw;
		wolf.m_146922_(yaw);
		wolf.f_20885_ = yaw;
		wolf.f_20886_ = yaw;
		wolf.m_146926_(-ly * 20.0f);
		wolf.f_19860_ = wolf.m_146909_();

		g.m_280168_().m_85836_();
		g.m_280168_().m_85837_(x, feetY, 50.0);
		g.m_280168_().m_252931_(new Matrix4f().scaling(scale, scale, -scale));
		g.m_280168_().m_252781_(pose);

		Lighting.m_166384_();
		// Uses the mod's variant renderer instead of the vanilla wolf renderer, at full-bright
		// light 0xF000F0.
		WerewolfSystem.WolfVariantRenderer renderer = WerewolfSystem.ClientWolfStore.getOrCreateRenderer();
		RenderSystem.runAsFancy(() -> {
			try {
				renderer.m_7392_(wolf, 0.0f, 1.0f, g.m_280168_(), g.m_280091_(), 0xF000F0);
			} catch (Exception ignored) {}
		});
		g.m_280262_();

		// Pops the pose pushed above and restores the lighting state changed before drawing.
		g.m_280168_().m_85849_();
		Lighting.m_84931_();
	}

	// ----------------------------------------------------------------------
	// Input
	// ----------------------------------------------------------------------

	@Override
	public boolean m_6375_(double mx, double my, int button) {
		// Same hit box as the drawn Back label; it returns to the previous screen.
		if (in(mx, my, px + pw - 44, py + 6, 38, 12)) { m_7379_(); return true; }
		List<Integer> secs = sections();
		if (secs.isEmpty()) return super.m_6375_(mx, my, button);

		int tw = optW / secs.size();
		for (int k = 0; k < secs.size(); k++) {
			if (in(mx, my, optX + k * tw, optY, tw - 2, 14)) { section = secs.get(k); return true; }
		}

		int[] fields = fieldsOf(section);
		for (int i = 0; i < fields.length; i++) {
			int y = rowsY + i * rowH;
			int h = rowH - 2;
			if (!in(mx, my, optX, y, optW, h)) continue;
			int lx = optX + optW - 118, rx = optX + optW - 16;
			// Arrows step down or up; a click elsewhere on the row steps back with button 1 and
			// forward with any other button.
			if (in(mx, my, lx, y, 14, h)) change(fields[i], -1);
			else if (in(mx, my, rx, y, 14, h)) change(fields[i], 1);
			else change(fields[i], button == 1 ? -1 : 1);
			return true;
		}

		int bw = (optW - 8) / 2;
		// Clicks on Save do nothing unless something differs from saved.
		if (in(mx, my, optX, btnY, bw, 18) && (wolfDirty() || eyesDirty())) { save(); return true; }
		if (in(mx, my, optX + bw + 8, btnY, bw, 18)) {
			// Reset restores defaults for the visible tab only and sends nothing; Save is still
			// needed.
			for (int f : fields) draft[f] = DEFAULTS[f];
			return true;
		}
		return super.m_6375_(mx, my, button);
	}

	private void save() {
		// Each part is sent only when it changed and the race still allows it; updating saved
		// right after sending clears its dirty state and keeps closing from reverting it.
		if (wolfDirty() && wolfAvailable()) {
			WerewolfSystem.CHANNEL.sendToServer(new WerewolfSystem.WolfSettingPacket(variantString(), WOLF_SIZES[draft[W_SIZE]]));
			for (int f = 0; f <= W_SIZE; f++) saved[f] = draft[f];
		}
		if (eyesDirty() && eyesAvailable()) {
			// The server receives the EYE_SIZES entry instead of the index, and offsets negated to
			// the stored sign.
			VampireEyeRenderer.Net.CHANNEL.sendToServer(new VampireEyeRenderer.Net.RequestPacket(
					VampireEyeRenderer.EYE_SIZES[draft[E_SIZE]], -draft[E_HEIGHT], -draft[E_MODEL],
					TYPE_VALUES[draft[E_TYPE]], STYLE_VALUES[draft[E_STYLE]]));
			for (int f = E_TYPE; f < N; f++) saved[f] = draft[f];
		}
	}

	@Override
	public boolean m_6050_(double mx, double my, double delta) {
		// Scrolling over a row steps it up or down, like the arrows.
		if (sections().isEmpty()) return super.m_6050_(mx, my, delta);
		int[] fields = fieldsOf(section);
		for (int i = 0; i < fields.length; i++)
			if (in(mx, my, optX, rowsY + i * rowH, optW, rowH - 2)) { change(fields[i], delta > 0 ? 1 : -1); return true; }
		return super.m_6050_(mx, my, delta);
	}

	private static boolean in(double mx, double my, int x, int y, int w, int h) {
		// Half-open bounds: the right and bottom edges are outside, so adjacent tabs or rows never
		// both match.
		return mx >= x && mx < x + w && my >= y && my < y + h;
	}

	private void centered(GuiGraphics g, String t, int cx, int y, int col) {
		g.m_280056_(this.f_96547_, t, cx - this.f_96547_.m_92895_(t) / 2, y, col, false);
	}

	private void box(GuiGraphics g, int x, int y, int w, int h, int fill, int border) {
		g.m_280509_(x, y, x + w, y + h, fill);
		outline(g, x, y, w, h, border);
	}

	/**
	 * Draws four 1-pixel edges inside the given rectangle.
	 */
	private void outline(GuiGraphics g, int x, int y, int w, int h, int c) {
		g.m_280509_(x, y, x + w, y + 1, c);
		g.m_280509_(x, y + h - 1, x + w, y + h, c);
		g.m_280509_(x, y, x + 1, y + h, c);
		g.m_280509_(x + w - 1, y, x + w, y + h, c);
	}
}
