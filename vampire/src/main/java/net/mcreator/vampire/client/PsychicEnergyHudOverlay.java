package net.mcreator.vampire.client;

import java.util.Objects;

import net.mcreator.vampire.eventhandlers.PsychicAbilitySystem;
import net.mcreator.vampire.eventhandlers.PsychicEnergySystem;
import net.mcreator.vampire.network.VampireModVariables;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Psychic Energy HUD: a compact pill with an open-eye mark, a fill bar and
 * the current/max readout.
 */
@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class PsychicEnergyHudOverlay {

	// === Geometry ==========================================================
	private static final int BAR_H   = 5;   // fine, refined rail
	private static final int PAD_W   = 5, PAD_H = 2, GAP = 4;
	private static final int RIGHT   = 2, BOTTOM = 2;
	private static final int STACK_GAP = 4;
	private static final int HOTBAR_HALF = 91, OFFHAND_SAFE = 34;
	private static final int[] TIER_BAR_W = {48, 40, 30, 22}; // wide -> compact
	// The psychic mark is an open EYE rather than a flat disc: an eyelid
	// stroke and an open pupil. Keeping the sclera transparent lets the pill
	// colour read as if it were the eye itself. 'X' = lid, 'O' = open pupil.
	private static final String[] EYE = {
		"..XXXXX..",
		".X..O..X.",
		"X..OOO..X",
		".X..O..X.",
		"..XXXXX.."
	};
	private static final int ICON_W = EYE[0].length(), ICON_H = EYE.length;

	// === Colours ===========================================================
	private static final int C_BG       = 0xE0061418; // glass fill (~88%)
	private static final int C_BAR_BG   = 0xFF020A0D; // recessed rail
	private static final int C_BAR_EDGE = 0xFF000000; // crisp outer rim
	private static final int C_FILL     = 0xFF3AB8C8; // psychic blue
	private static final int C_LOW      = 0xFF1F7C89; // < 25% — cold alarm
	private static final int C_TEXT     = 0xFF9FEFF8; // pale cyan numerals
	private static final int C_HIGH_FILL = 0xFF7FEFFF; // > 90% — clear and sharp
	private static final int C_HIGH_TEXT = 0xFFD4FBFF; // high-readout brightness
	private static final int C_EMPTY_FILL = 0xFF1E2A2C; // no energy — dormant slate
	private static final int C_EMPTY_TEXT = 0xFF4E6468; // no energy — dim trough
	private static final int C_MAX_DIM  = 0x88FFFFFF; // dim "/cap" suffix
	private static final int C_GHOST    = 0xAAFFFFFF; // damage ghost trail

	/**
	 * Both values are ratios in [0,1]. -1 marks them as unseeded, so the next frame snaps to the
	 * real ratio instead of animating from a stale one.
	 */
	private static double shown = -1, ghost = -1;
	private static long lastNs = 0;

	@SubscribeEvent
	public static void onRegisterOverlays(RegisterGuiOverlaysEvent event) {
		event.registerAboveAll("psychic_energy_bar", PSYCHIC_BAR);
	}

	public static final IGuiOverlay PSYCHIC_BAR = PsychicEnergyHudOverlay::render;

	/**
	 * Scales only RGB and keeps alpha. Each channel is clamped at 255 so factors above 1 cannot
	 * carry into the next channel; for example 0x3A * 1.3 = 75.
	 */
	private static int shade(int argb, float f) {
		int a = (argb >>> 24) & 0xFF;
		int r = Math.min(255, (int) (((argb >> 16) & 0xFF) * f));
		int g = Math.min(255, (int) (((argb >> 8) & 0xFF) * f));
		int b = Math.min(255, (int) ((argb & 0xFF) * f));
		return (a << 24) | (r << 16) | (g << 8) | b;
	}

	/**
	 * a is expected in 0..255 and replaces the existing alpha.
	 */
	private static int withAlpha(int argb, int a) {
		return (a << 24) | (argb & 0x00FFFFFF);
	}

	// Chamfered "pill": the full rect minus its four corner pixels. A plain
	// fillRect cannot be rounded, so two overlapping strips are used instead.
	private static void pill(GuiGraphics g, int x, int y, int w, int h, int col) {
		// Each strip is inset by 1 px on one axis. Together they cover everything except the four
		// corner pixels.
		g.m_280509_(x + 1, y, x + w - 1, y + h, col);
		g.m_280509_(x, y + 1, x + w, y + h - 1, col);
	}

	/** Draws the compact open-eye mark. */
	private static void drawEye(GuiGraphics g, int x, int y, int outline, int iris) {
		for (int r = 0; r < EYE.length; r++) {
			String row = EYE[r];
			for (int c = 0; c < row.length(); c++) {
				char ch = row.charAt(c);
				if (ch == 'X')
					g.m_280509_(x + c, y + r, x + c + 1, y + r + 1, outline);
				else if (ch == 'O')
					g.m_280509_(x + c, y + r, x + c + 1, y + r + 1, iris);
			}
		}
	}

	private static void render(ForgeGui gui, GuiGraphics g, float partialTick, int sw, int sh) {
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91074_ == null || mc.f_91066_.f_92062_)
			return;
		// Resetting here makes the bar start from its true value when the system turns back on,
		// rather than sliding in from an old value.
		if (!PsychicEnergySystem.ClientPsychicEnergy.active) {
			shown = ghost = -1;
			return;
		}
		double max = PsychicEnergySystem.ClientPsychicEnergy.max;
		// Guards the division below. A max of zero or less draws nothing.
		if (max <= 0)
			return;

		// The value is clamped to [0,max], so the ratio always stays in [0,1].
		double cur = Math.max(0, Math.min(max, PsychicEnergySystem.ClientPsychicEnergy.energy));
		double ratio = cur / max;
		// Below 1 the integer readout would already show 0, so anything under 1 counts as empty.
		// High and low never apply while empty.
		boolean empty = cur < 1.0;
		boolean isHigh = !empty && ratio > 0.90;
		boolean isLow  = !empty && ratio < 0.25;

		boolean focused = PsychicAbilitySystem.ClientPsychicFlag.isFocused;
		VampireModVariables.PlayerVariables vars = mc.f_91074_
				.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		boolean magicShown = vars != null && vars.magic_bar_max > 0;

		long now = System.nanoTime();
		// The first frame assumes 0.016 s. Gaps are capped at 0.1 s so that after a pause the
		// easing cannot leap in a single step.
		double dt = lastNs == 0 ? 0.016 : Math.min(0.1, (now - lastNs) / 1e9);
		lastNs = now;

		if (shown < 0) {
			shown = ratio;
			ghost = ratio;
		}
		// Drops snap at once, while rises ease at 8 per second. At dt 0.016 that closes 12.8% of
		// the remaining gap each frame.
		if (ratio < shown)
			shown = ratio;
		else
			shown += (ratio - shown) * Math.min(1.0, dt * 8.0);
		// The ghost never sits below the fill. It lags behind a drop and closes at 2.5 per second,
		// which leaves a fading trail of the lost amount.
		if (ghost < shown)
			ghost = shown;
		else
			ghost += (shown - ghost) * Math.min(1.0, dt * 2.5);

		// === Rest-state palette ===
		int colFill, colText;
		if (empty) {
			colFill = C_EMPTY_FILL;
			colText = C_EMPTY_TEXT;
		} else if (isHigh) {
			colFill = C_HIGH_FILL;
			colText = C_HIGH_TEXT;
		} else {
			colFill = isLow ? C_LOW : C_FILL;
			colText = C_TEXT;
		}

		int borderA = 0xFF, borderBase = colFill;
		float borderShade = empty ? 1.0F : 0.80F;
		// The pulse runs from 0 to 1. When low, the rim alpha swings 0x60 to 0xFF; when focused,
		// it swings 0xB0 to 0xFF.
		double pulse = 0.5 + 0.5 * Math.sin(System.currentTimeMillis() / 220.0);
		if (isLow) {
			borderA = 0x60 + (int) (pulse * 0x9F);  // low: pulsing rim
		} else if (focused && !empty) {
			borderBase = C_HIGH_FILL;               // charged: calm, luminous rim
			borderShade = 1.0F;
			borderA = 0xB0 + (int) (pulse * 0x4F);
		}
		int colBorder = withAlpha(shade(borderBase, borderShade), borderA);

		// --- Responsive width: prefer the "/cap" form only when it fits in the
		// free band. Otherwise fall back to the current-value-only layout, and
		// step the bar down a size.
		int stackRight = sw / 2 + HOTBAR_HALF + OFFHAND_SAFE;
		// This is the free band right of the hotbar and offhand. For example, sw 480 gives
		// stackRight 240+91+34 = 365 and avail 480-2-365-2 = 111.
		int avail = sw - RIGHT - stackRight - RIGHT;
		Objects.requireNonNull(mc.f_91062_);
		// The line height is fixed at 9 rather than read from the font.
		int fontH = 9;

		String curStr = "", maxStr = "";
		boolean showIcon = true, showMax = true;
		int barW = TIER_BAR_W[0], pillW = 0;
		// Tiers are tried from widest to narrowest, stopping at the first that fits. If none fits,
		// the last tier (22 px, no icon, no cap) is kept even though it overflows.
		for (int t = 0; t < TIER_BAR_W.length; t++) {
			showMax = (t == 0 && !empty);   // emptiness is already carried by the bar
			showIcon = (t <= 2);            // bar must outlive the icon
			barW = TIER_BAR_W[t];
			curStr = String.valueOf((int) cur);
			maxStr = showMax ? "/" + (int) max : "";
			pillW = PAD_W * 2 + barW + GAP + mc.f_91062_.m_92895_(curStr) + mc.f_91062_.m_92895_(maxStr)
					+ (showIcon ? ICON_W + GAP : 0);
			if (pillW <= avail)
				break;
		}
		int curW = mc.f_91062_.m_92895_(curStr);

		// 9 is the larger value here, so the pill is 9 + 2*2 = 13 px tall.
		int innerH = Math.max(fontH, BAR_H + 2);
		int pillH = innerH + PAD_H * 2;
		int ox = sw - pillW - RIGHT;
		int oy = sh - pillH - BOTTOM;
		// When the magic bar is visible, this pill lifts one pill height plus the gap.
		if (magicShown)
			oy -= pillH + STACK_GAP;

		// Glass capsule: outline → fill → top sheen.
		pill(g, ox - 1, oy - 1, pillW + 2, pillH + 2, colBorder);
		pill(g, ox, oy, pillW, pillH, C_BG);
		g.m_280024_(ox + 1, oy + 1, ox + pillW - 1, oy + pillH - 1, 0x18FFFFFF, 0x00000000);

		int textY = oy + PAD_H + (innerH - fontH) / 2 + 1;
		int barY = oy + PAD_H + (innerH - BAR_H) / 2;
		int cx = ox + PAD_W;

		if (showIcon) {
			int iconY = oy + PAD_H + (innerH - ICON_H) / 2;
			drawEye(g, cx, iconY, colText, empty ? C_EMPTY_TEXT : 0xFFFFFFFF);
			cx += ICON_W + GAP;
		}

		// --- Recessed bar: crisp rim, no hard inset line --------------------
		int bx = cx;
		g.m_280509_(bx, barY, bx + barW, barY + BAR_H, C_BAR_EDGE);
		g.m_280509_(bx + 1, barY + 1, bx + barW - 1, barY + BAR_H - 1, C_BAR_BG);
		// This is the rail minus its 1 px rim. For example, a 48 px bar has 46 px inside.
		int innerW = barW - 2;
		int ix = bx + 1;
		int iy = barY + 1;
		int ih = BAR_H - 2;

		if (!empty) {
			int ghostPx = (int) Math.round(innerW * ghost);
			int fillPx = (int) Math.round(innerW * shown);

			// Damage ghost trail.
			if (ghostPx > fillPx)
				g.m_280509_(ix + fillPx, iy, ix + ghostPx, iy + ih, C_GHOST);

			if (fillPx > 0) {
				// Gradient fill, lighter at the top, darker at the bottom.
				g.m_280024_(ix, iy, ix + fillPx, iy + ih, shade(colFill, 1.30F), shade(colFill, 0.70F));
				// Luminous leading edge + top glint (the bar is "charged", not flat).
				g.m_280509_(ix, iy, ix + fillPx, iy + 1, 0x40FFFFFF);
				// The bright edge sits on the last filled pixel and is skipped when the bar is
				// full.
				if (fillPx < innerW)
					g.m_280509_(ix + fillPx - 1, iy, ix + fillPx, iy + ih, 0x70FFFFFF);

				// Gentle psychic scan-sheen while focused is engaged.
				if (focused) {
					int period = innerW + 8;
					// The sheen moves 1 px every 35 ms over innerW+8 positions, starting 4 px left
					// of the bar so it slides in and out. It is clipped to the filled part.
					int sx = ix + (int) ((System.currentTimeMillis() / 35) % period) - 4;
					int x0 = Math.max(ix, sx), x1 = Math.min(ix + fillPx, sx + 3);
					if (x1 > x0)
						g.m_280509_(x0, iy, x1, iy + ih, 0x70FFFFFF);
				}
			}
			// Quarter tick marks over the fill.
			for (int i = 1; i < 4; i++) {
				// The ticks fall at 25/50/75% of the inner width; for example 46 gives 11, 23 and
				// 34.
				int tx = ix + (innerW * i) / 4;
				g.m_280509_(tx, iy, tx + 1, iy + ih, 0x55000000);
			}
		} else {
			// Dormant: the trough is dim and calm, never alarming.
			g.m_280509_(ix, iy, ix + innerW, iy + ih, C_EMPTY_FILL);
		}
		cx += barW + GAP;

		// --- Two-layer number: current (bright) + cap (dim) -----------------
		g.m_280056_(mc.f_91062_, curStr, cx, textY, colText, true);
		if (showMax)
			g.m_280056_(mc.f_91062_, maxStr, cx + curW, textY, C_MAX_DIM, true);
	}
}
