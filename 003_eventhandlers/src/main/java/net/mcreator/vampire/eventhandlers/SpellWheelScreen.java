/*
 * Draws an eight-slot radial wheel for one category at a time and turns mouse, scroll and key
 * input into slot selection, category switching, binding and casting. The layout method fixes the
 * radius, the centre and the eight slot centres once. The drawing and click methods then rebuild
 * the same bar, pencil and picker rectangles from those fields, so a geometry change must be made
 * in both places. Binds are read fresh from the player's capability string each frame. The screen
 * never writes them itself; it sends bind and cast packets through SpellWheelNetwork, and a cast
 * or the Q key closes it.
 */
package net.mcreator.vampire.eventhandlers;

import java.util.List;

import net.mcreator.vampire.network.VampireModVariables;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * Spell wheel:
 *  - Geometry fitted to the actual screen resolution
 *  - Top-bar category switcher with prev/next arrows
 *  - Scroll wheel anywhere cycles through the radial slots
 *  - Right-click a slot to cast its bound spell
 *  - Pencil button opens a picker listing every spell in the current
 *    category so players can bind arbitrary spells to the selected slot
 *  - Number keys 1–8 cast the bound spell
 */
public class SpellWheelScreen extends Screen {

	/**
	 * Side of each square slot in pixels; hit tests use SLOT_SIZE / 2 = 13 on each side of the
	 * centre.
	 */
	private static final int SLOT_SIZE = 26;
	/**
	 * MIN_RADIUS is the floor for the first shrink loop, ABSOLUTE_MIN_RADIUS the floor for the
	 * second loop that runs only when the centre still has no valid range, and MAX_RADIUS caps the
	 * first guess.
	 */
	private static final int MIN_RADIUS = 45;
	private static final int ABSOLUTE_MIN_RADIUS = 26;
	private static final int MAX_RADIUS = 130;
	private static final int BOTTOM_CONTENT = 118; // description panel + hints
	private static final int TOP_CONTENT = 74;        // category title bar + spacing
	/**
	 * Height kept free at the bottom in every vertical fit; the picker also caps its height at the
	 * screen height minus this.
	 */
	private static final int HUD_MARGIN = 60;

	/**
	 * Category whose eight slots are shown and sent in packets as its ordinal; cycleCategory also
	 * closes the picker, because the picker lists this category's catalog.
	 */
	private SpellWheelData.Category category = SpellWheelData.Category.SPELLS;
	/**
	 * Stays in 0..7: every writer sets it from a slot loop index, a key offset or floorMod by 8.
	 */
	private int selectedSlot = 0;
	private boolean pickerOpen = false;
	/**
	 * First picker row shown; scrolling changes it freely and renderPicker clamps it to
	 * 0..maxScroll when it draws.
	 */
	private int pickerScroll = 0;

	private int centerX, centerY, radius;
	private int panelW;  // description panel width, adapts to screen size

	/**
	 * Pixel centres of the eight slots, filled clockwise from the top by the layout method and
	 * read by drawing and hit tests.
	 */
	private final int[] slotX = new int[8];
	private final int[] slotY = new int[8];

	public SpellWheelScreen() { super(Component.m_237113_("Spell Wheel")); }

	@Override
	protected void m_7856_() {
		super.m_7856_();
		centerX = this.f_96543_ / 2;
		// Panel width is 240 or the width less 30, whichever is smaller; a 200-wide screen gives
		// 170.
		panelW = Math.min(240, this.f_96543_ - 30);

		// Pick the largest radius that keeps everything on-screen.
		radius = Math.max(MIN_RADIUS, Math.min(MAX_RADIUS, (int)(Math.min(this.f_96543_, this.f_96544_) * 0.19f)));
		// The first guess is 19% of the smaller side, clamped to 45..130. The loop then cuts 3 at
		// a time until 74 + 118 + 2·radius fits in height minus 70. At height 360 the guess is 68
		// and it settles at 47 (286 ≤ 290). It stops once the radius is no longer above 45, so a
		// step can leave it at 44.
		final int radMin = MIN_RADIUS;
		// Shrink until slot row + description fit.
		while (radius > radMin) {
			int top = TOP_CONTENT;
			int bot = BOTTOM_CONTENT;
			int needed = top + bot + 2 * radius;
			if (needed <= this.f_96544_ - HUD_MARGIN - 10) break;
			radius -= 3;
		}
		// Center vertically so content block fits between the bars.
		int topSpace = TOP_CONTENT;
		int botSpace = BOTTOM_CONTENT;
		int centerMin = topSpace + 10 + radius;
		// The centre must sit low enough to leave 84 px above the ring and high enough to leave
		// 178 px below it. At height 360 and radius 47 the range is 131..135.
		int centerMax = this.f_96544_ - HUD_MARGIN - botSpace - radius;
		// Screen too small: keep shrinking the ring until it fits.
		while (centerMin > centerMax && radius > ABSOLUTE_MIN_RADIUS) {
			// Each 2-pixel cut moves both bounds by 2, closing the gap by 4. The loop gives up at
			// 26 even if the bounds still cross.
			radius -= 2;
			centerMin = topSpace + 10 + radius;
			centerMax = this.f_96544_ - HUD_MARGIN - botSpace - radius;
		}
		// When the range is empty, the midpoint of the crossed bounds is still used, so the bar or
		// the panel spills past its space.
		if (centerMin <= centerMax) {
			centerY = centerMin + (centerMax - centerMin) / 2;
		} else {
			centerY = (centerMin + centerMax) / 2;
		}

		for (int i = 0; i < 8; i++) {
			// Slots start at -90°, straight up, and step 45°; since screen y grows downward,
			// increasing i runs clockwise. The int casts truncate toward zero.
			double angle = Math.toRadians(-90 + i * (360.0 / 8));
			slotX[i] = centerX + (int)(radius * Math.cos(angle));
			slotY[i] = centerY + (int)(radius * Math.sin(angle));
		}
	}

	/**
	 * Parses the whole bind string and picks this category's eight entries through
	 * SpellWheelData.index; with no capability, the raw string parsed is empty.
	 */
	private String[] currentBinds() {
		LocalPlayer pl = Minecraft.m_91087_().f_91074_;
		if (pl == null) return new String[8];
		VampireModVariables.PlayerVariables vars = pl
				.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		String raw = vars == null ? "" : vars.wheel_binds;
		String[] all = SpellWheelData.parseBinds(raw);
		String[] out = new String[8];
		for (int i = 0; i < out.length; i++) {
			out[i] = all[SpellWheelData.index(category, i)];
		}
		return out;
	}

	/**
	 * Draws back to front: backdrop, category bar, rings, spokes, slots, hub, description panel
	 * with pencil and hints, then the superclass widgets, and last the picker so it covers
	 * everything. Binds are re-read every frame, so a sync from the server shows on the next
	 * frame.
	 */
	@Override
	public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
		m_280273_(gfx);
		String[] binds = currentBinds();

		// ── Top category bar ────────────────────────────────────────────────
		int barW = Math.min(100, this.panelW / 2);
		// The bar is 18 px tall and sits 34 px above the top of the ring, inside the space the
		// layout reserved above it.
		int barY = centerY - radius - 34;
		gfx.m_280509_(centerX - barW, barY, centerX + barW, barY + 18, 0xCC1A1A1E);
		gfx.m_280137_(this.f_96547_,
				category.label.toUpperCase(), centerX, barY + 5, 0xE8D8FF);
		// side arrows
		boolean hovL = mouseX >= centerX - barW - 18 && mouseX <= centerX - barW - 2
				&& mouseY >= barY && mouseY <= barY + 18;
		// The arrow hit boxes are 16 px wide, starting 2 px outside the bar; the click handler
		// repeats these bounds.
		boolean hovR = mouseX >= centerX + barW + 2 && mouseX <= centerX + barW + 18
				&& mouseY >= barY && mouseY <= barY + 18;
		gfx.m_280137_(this.f_96547_, "<", centerX - barW - 10, barY + 5, hovL ? 0xFFFFFF : 0x9A8FB0);
		gfx.m_280137_(this.f_96547_, ">", centerX + barW + 10, barY + 5, hovR ? 0xFFFFFF : 0x9A8FB0);

		// ── Ring backdrop ──────────────────────────────────────────────────
		drawRing(gfx, centerX, centerY, radius + 24, 0x552A2A33);
		// Two dotted circles, 24 px outside and 18 px inside the slot ring, frame the slots.
		drawRing(gfx, centerX, centerY, radius - 18, 0x552A2A33);

		// Connector lines + slots
		for (int i = 0; i < 8; i++) {
			drawLine(gfx, centerX, centerY, slotX[i], slotY[i], 0x33FFFFFF);
		}

		int hovered = -1;
		for (int i = 0; i < 8; i++) {
			int x = slotX[i], y = slotY[i];
			// Bounds are inclusive, so with 13 px per side the hover area is 27 px wide.
			boolean hov = mouseX >= x - SLOT_SIZE / 2 && mouseX <= x + SLOT_SIZE / 2
					&& mouseY >= y - SLOT_SIZE / 2 && mouseY <= y + SLOT_SIZE / 2;
			if (hov) hovered = i;
			boolean sel = i == selectedSlot;
			String key = binds[i];
			// An empty key gets a dark fill; a bound key gets its colour from
			// SpellWheelData.color.
			int base = key.isEmpty() ? 0xFF2A2A30 : SpellWheelData.color(key);
			int border = sel ? 0xFFE8D8FF : (hov ? 0xFFFFFFFF : 0xFF55555E);
			// The border rectangle is drawn 2 px larger first and the fill over it, which leaves a
			// 2 px frame.
			gfx.m_280509_(x - SLOT_SIZE / 2 - 2, y - SLOT_SIZE / 2 - 2,
					x + SLOT_SIZE / 2 + 2, y + SLOT_SIZE / 2 + 2, border);
			gfx.m_280509_(x - SLOT_SIZE / 2, y - SLOT_SIZE / 2,
					x + SLOT_SIZE / 2, y + SLOT_SIZE / 2, base);
			String glyph = key.isEmpty() ? "?" : SpellWheelData.glyph(key);
			gfx.m_280137_(this.f_96547_, glyph, x, y - 4, key.isEmpty() ? 0x8A8A94 : 0xFFFFFFFF);
			// Labels run 1..8 to match the number keys that cast each slot.
			int numC = (i + 1);
			gfx.m_280137_(this.f_96547_, String.valueOf(numC), x, y + SLOT_SIZE / 2 + 3, 0xB0A8C0);
		}

		// Center hub
		drawDiamond(gfx, centerX, centerY, 20, 0xFF201F26, 0xFFC9B8FF);

		// ── Description panel under the wheel ──────────────────────────────
		int dy = centerY + radius + 50;
		// The panel starts 50 px below the ring bottom and is 52 px tall; the pencil hit test
		// repeats these numbers.
		int dheight = 52;
		int dx = centerX - this.panelW / 2;
		gfx.m_280509_(dx, dy, dx + this.panelW, dy + dheight, 0xE0121016);
		gfx.m_280509_(dx, dy, dx + this.panelW, dy + 1, 0xFF4A3E5C);

		String selKey = binds[selectedSlot];
		String line1 = "[" + (selectedSlot + 1) + "] "
				+ (selKey.isEmpty() ? "(empty slot)" : SpellChatSystem.spellDisplayName(selKey));
		// Text is trimmed to the panel width less 40, which keeps it clear of the pencil at the
		// right edge.
		gfx.m_280056_(this.f_96547_, trimToWidth(line1, this.panelW - 40), dx + 10, dy + 7, 0xD8C8FF, false);
		String line2 = selKey.isEmpty()
				? "Press a number or click the pencil to bind."
				: "Press " + (selectedSlot + 1) + " or right-click to cast.";
		gfx.m_280056_(this.f_96547_, trimToWidth(line2, this.panelW - 40), dx + 10, dy + 19, 0x9A90AA, false);

		// Edit pencil button (right side of desc panel)
		int px = dx + this.panelW - 24;
		// The 16-px pencil square is centred vertically in the panel: dy + 26 - 8.
		int py = dy + dheight / 2 - 8;
		boolean hovPen = mouseX >= px && mouseX <= px + 16 && mouseY >= py && mouseY <= py + 16;
		gfx.m_280509_(px, py, px + 16, py + 16, hovPen ? 0xFF7A5FB0 : 0xFF3A3145);
		gfx.m_280137_(this.f_96547_, "✎", px + 8, py + 4, 0xFFFFFFFF);

		gfx.m_280137_(this.f_96547_, "1-8: cast • Scroll: slot • Q: close",
				centerX, dy + dheight + 6, 0x8A8294);

		super.m_88315_(gfx, mouseX, mouseY, partialTick);

		// ── Picker overlay ─────────────────────────────────────────────────
		if (pickerOpen) renderPicker(gfx, mouseX, mouseY);
	}

	/**
	 * Row 0 is "Clear slot" and row i shows catalog entry i-1, the same mapping the click handler
	 * uses. With 10 spells, cH is (12)·16 + 24 = 216, visible is 192 / 16 = 12 and maxScroll is
	 * max(0, 11 - 12) = 0.
	 */
	private void renderPicker(GuiGraphics gfx, int mouseX, int mouseY) {
		List<String> catalog = SpellWheelData.catalog(category);
		int pw = 220;
		int cH = Math.min(this.f_96544_ - HUD_MARGIN, (catalog.size() + 2) * 16 + 24);
		// The panel sits 60 px right of the ring but is pulled left to keep 10 px from the right
		// edge.
		int x = Math.min(this.f_96543_ - pw - 10, centerX + radius + 60);
		int y = 30;
		gfx.m_280509_(x, y, x + pw, y + cH, 0xF00E0C12);
		gfx.m_280509_(x, y, x + pw, y + 1, 0xFF7A5FB0);
		gfx.m_280056_(this.f_96547_, "Bind: Ability " + (selectedSlot + 1), x + 8, y + 6, 0xD8C8FF, false);
		// close X
		boolean closeHover = mouseX >= x + pw - 16 && mouseX <= x + pw - 4
				&& mouseY >= y + 4 && mouseY <= y + 14;
		gfx.m_280056_(this.f_96547_, "X", x + pw - 14, y + 6, closeHover ? 0xFFFFFF : 0xAAAAAA, false);

		int top = y + 20;
		int bottom = y + cH - 4;
		int visible = (bottom - top) / 16;
		// "Clear slot" entry at row 0
		int maxScroll = Math.max(0, (catalog.size() + 1) - visible);
		// The clamp is written back to the field, so later scrolls and clicks start from an
		// in-range value.
		pickerScroll = Math.max(0, Math.min(pickerScroll, maxScroll));
		int si = 0;
		for (int i = pickerScroll; i < catalog.size() + 1 && si < visible; i++, si++) {
			int ry = top + si * 16;
			boolean hov = mouseX >= x && mouseX <= x + pw && mouseY >= ry && mouseY <= ry + 16;
			if (hov) gfx.m_280509_(x, ry, x + pw, ry + 16, 0x40FFFFFF);
			if (i == 0) {
				gfx.m_280056_(this.f_96547_, "✖ Clear slot", x + 8, ry + 4, 0xE08A8A, false);
			} else {
				String key = catalog.get(i - 1);
				int color = SpellWheelData.color(key);
				gfx.m_280509_(x + 6, ry + 3, x + 14, ry + 11, color);
				gfx.m_280056_(this.f_96547_, SpellChatSystem.spellDisplayName(key),
						x + 18, ry + 4, 0xE8E0F0, false);
			}
		}
	}

	/**
	 * Clicks go in priority order: an open picker takes every click, then the category arrows, the
	 * pencil and the slots. Each hit box repeats the drawing arithmetic, and anything not consumed
	 * goes to the superclass.
	 */
	@Override
	public boolean m_6375_(double mx, double my, int button) {
		// Category arrows / bar
		int barW = Math.min(100, this.panelW / 2);
		int barY = centerY - radius - 34;
		if (pickerOpen) {
			// picker click
			List<String> catalog = SpellWheelData.catalog(category);
			int pw = 220;
			int cH = Math.min(this.f_96544_ - HUD_MARGIN, (catalog.size() + 2) * 16 + 24);
			int x = Math.min(this.f_96543_ - pw - 10, centerX + radius + 60);
			int y = 30;
			// close X
			if (mx >= x + pw - 16 && mx <= x + pw - 4 && my >= y + 4 && my <= y + 14) {
				pickerOpen = false;
				return true;
			}
			// Rows are walked from the current scroll exactly as they are drawn; row 0 sends an
			// empty key, which the server handler treats as clearing the slot.
			int top = y + 20;
			int bottom = y + cH - 4;
			int visible = (bottom - top) / 16;
			int si = 0;
			for (int i = pickerScroll; i < catalog.size() + 1 && si < visible; i++, si++) {
				int ry = top + si * 16;
				if (mx >= x && mx <= x + pw && my >= ry && my <= ry + 16) {
					String sel = i == 0 ? "" : catalog.get(i - 1);
					SpellWheelNetwork.CHANNEL.sendToServer(
						new SpellWheelNetwork.BindSlotPacket(category.ordinal(), selectedSlot, sel));
					pickerOpen = false;
					return true;
				}
			}
			return true; // swallow
		}
		// Only the left button inside the bar's 18-px band can switch category.
		if (button == 0 && my >= barY && my <= barY + 18) {
			if (mx >= centerX - barW - 18 && mx <= centerX - barW - 2) { cycleCategory(-1); return true; }
			if (mx >= centerX + barW + 2 && mx <= centerX + barW + 18) { cycleCategory(1); return true; }
		}
		// Pencil click
		int dy = centerY + radius + 50;
		int dheight = 52;
		int dx = centerX - this.panelW / 2;
		int px = dx + this.panelW - 24;
		int py = dy + dheight / 2 - 8;
		// Opening the picker resets its scroll to the top.
		if (button == 0 && mx >= px && mx <= px + 16 && my >= py && my <= py + 16) {
			pickerOpen = true;
			pickerScroll = 0;
			return true;
		}
		// Slot click
		for (int i = 0; i < 8; i++) {
			int x = slotX[i], y = slotY[i];
			if (mx >= x - SLOT_SIZE / 2.0 && mx <= x + SLOT_SIZE / 2.0
					&& my >= y - SLOT_SIZE / 2.0 && my <= y + SLOT_SIZE / 2.0) {
				// The left button only selects. The right button selects, casts and closes. Other
				// buttons fall through to the superclass.
				if (button == 0) {
					selectedSlot = i;
					return true;
				}
				if (button == 1) {
					selectedSlot = i;
					SpellWheelNetwork.CHANNEL.sendToServer(new SpellWheelNetwork.CastSlotPacket(category.ordinal(), i));
					this.m_7379_();
					return true;
				}
			}
		}
		return super.m_6375_(mx, my, button);
	}

	/**
	 * With the picker open, each notch moves the list one row against the delta sign. Otherwise a
	 * negative delta advances the slot and any other delta, zero included, steps back; floorMod
	 * wraps 7 to 0 and 0 to 7.
	 */
	@Override
	public boolean m_6050_(double mx, double my, double delta) {
		if (pickerOpen) {
			pickerScroll -= (int) Math.signum(delta);
			return true;
		}
		// scroll cycles forward through the wheel
		selectedSlot = Math.floorMod(selectedSlot + (delta < 0 ? 1 : -1), 8);
		return true;
	}

	/**
	 * Q closes the screen even with the picker open. Top-row and keypad keys 1..8 map to slots
	 * 0..7 by subtracting the key-1 code, cast at once, and work only when the picker is closed.
	 */
	@Override
	public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
		if (keyCode == GLFW.GLFW_KEY_Q) {
			this.m_7379_();
			return true;
		}
		if (!pickerOpen) {
			// Number keys 1..8
			int slot = -1;
			if (keyCode >= GLFW.GLFW_KEY_1 && keyCode <= GLFW.GLFW_KEY_8) slot = keyCode - GLFW.GLFW_KEY_1;
			else if (keyCode >= GLFW.GLFW_KEY_KP_1 && keyCode <= GLFW.GLFW_KEY_KP_8) slot = keyCode - GLFW.GLFW_KEY_KP_1;
			if (slot >= 0) {
				selectedSlot = slot;
				SpellWheelNetwork.CHANNEL.sendToServer(new SpellWheelNetwork.CastSlotPacket(category.ordinal(), slot));
				this.m_7379_();
				return true;
			}
		}
		return super.m_7933_(keyCode, scanCode, modifiers);
	}

	// ── Helpers ────────────────────────────────────────────────────────────
	private String trimToWidth(String s, int max) {
		// Adds characters while the prefix plus "..." still fits max. If even "..." alone is wider
		// than max, the result is just "...".
		if (this.f_96547_.m_92895_(s) <= max) return s;
		String ellipsis = "...";
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (this.f_96547_.m_92895_(sb.toString() + c + ellipsis) > max) break;
			sb.append(c);
		}
		return sb + ellipsis;
	}

	/**
	 * floorMod wraps in both directions, so stepping back from the first category lands on the
	 * last.
	 */
	private void cycleCategory(int dir) {
		SpellWheelData.Category[] vals = SpellWheelData.Category.values();
		category = vals[Math.floorMod(category.ordinal() + dir, vals.length)];
		pickerOpen = false;
	}

	@Override
	public boolean m_7043_() { return false; }

	/**
	 * 90 dots, 2×2 px, placed every 4° around the circle.
	 */
	private static void drawRing(GuiGraphics gfx, int cx, int cy, int r, int color) {
		int segments = 90;
		for (int i = 0; i < segments; i++) {
			double a = 2 * Math.PI * i / segments;
			int x = cx + (int)(r * Math.cos(a));
			int y = cy + (int)(r * Math.sin(a));
			gfx.m_280509_(x - 1, y - 1, x + 1, y + 1, color);
		}
	}

	/**
	 * Plots 25 one-pixel dots with t from 0 to 1 inclusive, so both ends are drawn; longer spokes
	 * show wider gaps, about 5 px at radius 130.
	 */
	private static void drawLine(GuiGraphics gfx, int x0, int y0, int x1, int y1, int color) {
		int steps = 24;
		for (int i = 0; i <= steps; i++) {
			float t = (float) i / steps;
			int x = (int)(x0 + (x1 - x0) * t);
			int y = (int)(y0 + (y1 - y0) * t);
			gfx.m_280509_(x, y, x + 1, y + 1, color);
		}
	}

	/**
	 * Fills 2r+1 rows of half-width r-|dy|, so the tips have zero width, then traces the four
	 * edges pixel by pixel from the tips toward the side corners.
	 */
	private static void drawDiamond(GuiGraphics gfx, int cx, int cy, int r, int fill, int outline) {
		for (int dy = -r; dy <= r; dy++) {
			int w = r - Math.abs(dy);
			gfx.m_280509_(cx - w, cy + dy, cx + w, cy + dy + 1, fill);
		}
		for (int i = 0; i <= r; i++) {
			gfx.m_280509_(cx - i, cy - r + i, cx - i + 1, cy - r + i + 1, outline);
			gfx.m_280509_(cx + i, cy - r + i, cx + i + 1, cy - r + i + 1, outline);
			gfx.m_280509_(cx - i, cy + r - i, cx - i + 1, cy + r - i + 1, outline);
			gfx.m_280509_(cx + i, cy + r - i, cx + i + 1, cy + r - i + 1, outline);
		}
	}
}
