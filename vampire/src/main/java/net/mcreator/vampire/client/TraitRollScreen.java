/*
 * Shows a parchment-style panel in three phases: an intro page with scrollable trait descriptions
 * and a roll button, a rolling animation that cycles trait names ever more slowly while a looping
 * sound plays, and a reveal page with a close button. The render override centres the panel, draws
 * the parchment, then dispatches on the state field. The rolling and reveal draws advance their
 * own counters, so animation timing counts render calls. The click handler moves INTRO to ROLLING
 * and calls m_7379_ from REVEAL, testing the button rectangle stored by the last render. No trait
 * is chosen here: when the roll ends the screen sends TraitRollResultPacket to the server and
 * tells the player to check chat.
 */
package net.mcreator.vampire.client;

import net.mcreator.vampire.network.TraitRollResultPacket;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.registries.ForgeRegistries;

public class TraitRollScreen extends Screen {

	// ── Layout ────────────────────────────────────────────────────────────────
	private static final int W = 420, H = 260;

	// ── Colours ───────────────────────────────────────────────────────────────
	private static final int C_PARCHMENT       = 0xFFF2E8C8;
	private static final int C_PARCHMENT_DARK  = 0xFFD4C48A;
	private static final int C_PARCHMENT_EDGE  = 0xFF8B6914;
	private static final int C_INK             = 0xFF1A0A00;
	private static final int C_INK_FADED       = 0xFF4A3010;
	private static final int C_INK_LIGHT       = 0xFF6B4820;
	private static final int C_BLOOD_INK       = 0xFF8B0000;
	private static final int C_GOLD_INK        = 0xFF8B6914;
	/**
	 * Among these constants only the divider and shadow colours have partial alpha (0xAA and
	 * 0x44); the rest are opaque ARGB.
	 */
	private static final int C_DIVIDER         = 0xAA8B6914;
	private static final int C_SHADOW          = 0x44000000;
	private static final int C_REJECT          = 0xFF6B0000;
	private static final int C_LYCAN           = 0xFF4A3800;
	private static final int C_DOPPLE          = 0xFF003B5C;
	private static final int C_TWIN            = 0xFF4B0060;
	private static final int C_SIPHON          = 0xFF7A1010;
	private static final int C_WITCH           = 0xFF2A5010;
	private static final int C_TRAVELER        = 0xFF1A3A4A;
	private static final int C_PSYCHIC         = 0xFF0F5F5F;

	// ── Title bar ─────────────────────────────────────────────────────────────
	private static final int TITLE_BOTTOM = 30;

	// ── Button zone ───────────────────────────────────────────────────────────
	private static final int BTN_H = 16;

	// ── Scrollable content — below title bar, above button zone ───────────────
	private static final int SCROLL_TOP     = TITLE_BOTTOM;
	private static final int SCROLL_BOTTOM  = 236;
	/**
	 * The window is 236 - 30 = 206 px tall, so against the 243-px content the maximum scroll is 37
	 * px.
	 */
	private static final int SCROLL_H       = SCROLL_BOTTOM - SCROLL_TOP;
	// Total content height in pixels
	private static final int CONTENT_H      = 243;
	/**
	 * A 24-px band under the scroll window holding the 16-px button with 4 px above and below, so
	 * the button spans oy+240 to oy+256 inside the 260-px panel.
	 */
	private static final int BTN_ZONE_H     = BTN_H + 8;
	/**
	 * Pixels the intro content is shifted up, kept in 0..37 by clampScroll and changed by the
	 * wheel or by dragging the thumb, only in INTRO.
	 */
	private int scrollOffset = 0;
	private static final int SCROLL_SPEED   = 10;

	// ── State ─────────────────────────────────────────────────────────────────
	private enum State { INTRO, ROLLING, REVEAL }

	/**
	 * Only moves forward: INTRO until the roll button is clicked, ROLLING until rollTick reaches
	 * ROLL_DURATION, then REVEAL.
	 */
	private State state   = State.INTRO;
	private int   rollTick   = 0;
	private int   revealTick = 0;

	/**
	 * Counted in calls to drawRolling, that is render frames rather than game ticks, so the roll's
	 * real length follows the frame rate.
	 */
	private static final int ROLL_DURATION = 300;
	private static final int DELAY_START   = 10;
	/**
	 * Frames each name stays shown, eased from the start value to the end value over the roll.
	 */
	private static final int DELAY_END     = 60;

	private int cycleDelay = DELAY_START;
	private int cycleTimer = 0;
	private int cycleIdx   = 0;

	/**
	 * Display-only sequence for the animation; ROLL_COLS runs in parallel, so both arrays (13
	 * entries each) must keep the same length and order for each name to keep its colour.
	 */
	private static final String[] ROLL_NAMES = {
	 "Nature's Reject", "Lycanthropy", "Doppleganger", "Twin",
	 "Nature's Reject", "Twin",        "Lycanthropy",  "Doppleganger",
	 "Twin",            "Doppleganger","Nature's Reject","Lycanthropy","Psychic"
	};
	private static final int[] ROLL_COLS = {
	 C_REJECT, C_LYCAN, C_DOPPLE, C_TWIN,
	 C_REJECT, C_TWIN,  C_LYCAN,  C_DOPPLE,
	 C_TWIN,   C_DOPPLE,C_REJECT, C_LYCAN, C_PSYCHIC
	};

	// ── Button geometry (fixed on screen, not scrolled) ───────────────────────
	private int btnX, btnY, btnW = 150, btnH = BTN_H;

	// ── Scrollbar drag ────────────────────────────────────────────────────────
	private boolean draggingScrollbar = false;
	/**
	 * Captured when the thumb is pressed; drag moves are computed from these starting values
	 * rather than accumulated, so truncation does not drift.
	 */
	private int dragStartY = 0, dragStartOffset = 0;

	// ── Music loop ────────────────────────────────────────────────────────────
	private static class RollLoopSound extends AbstractTickableSoundInstance {
		/**
		 * Tied to the MUSIC source with attenuation NONE; all other settings are fixed here
		 * because the instance never changes itself afterwards.
		 */
		RollLoopSound(SoundEvent ev) {
			super(ev, SoundSource.MUSIC, SoundInstance.m_235150_());
			this.f_119578_ = true;
			this.f_119579_ = 0;
			this.f_119573_ = 1.0f;
			this.f_119574_ = 1.0f;
			this.f_119582_ = true;
			this.f_119580_ = SoundInstance.Attenuation.NONE;
		}
		/**
		 * Left empty, so nothing on the instance changes after construction; it ends only through
		 * stopLoop.
		 */
		@Override public void m_7788_() {}
	}
	/**
	 * Holds the one playing instance so stopLoop can halt exactly it; null when nothing plays.
	 */
	private RollLoopSound loopSound;

	private void startLoop() {
		// Stopping first means repeated starts never stack two loops.
		stopLoop();
		SoundEvent ev = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("vampire", "race_roll_sound"));
		// An unregistered sound lets the roll proceed silently with loopSound left null.
		if (ev == null) return;
		loopSound = new RollLoopSound(ev);
		Minecraft.m_91087_().m_91106_().m_120367_(loopSound);
	}

	private void stopLoop() {
		if (loopSound != null) {
			Minecraft.m_91087_().m_91106_().m_120399_(loopSound);
			loopSound = null;
		}
	}

	@Override
	public void m_7861_() {
		// Halts the looping sound before delegating, so the loop does not keep playing past this
		// override.
		stopLoop();
		super.m_7861_();
	}

	// ── Constructor ───────────────────────────────────────────────────────────
	public TraitRollScreen() { super(Component.m_237113_("Birth Trait")); }
	@Override public boolean m_7043_() { return false; }
	@Override public boolean m_6913_() { return false; }

	// ── Render ────────────────────────────────────────────────────────────────
	@Override
	public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
		// Centres the 420x260 panel; e.g. an 854x480 screen gives ox 217 and oy 110.
		int ox = (this.f_96543_ - W) / 2;
		int oy = (this.f_96544_ - H) / 2;
		drawParchment(g, ox, oy);
		// The parchment is drawn first so each state's text and rectangles land on top of it.
		switch (state) {
			case INTRO   -> drawIntro(g, ox, oy, mx, my);
			case ROLLING -> drawRolling(g, ox, oy);
			case REVEAL  -> drawReveal(g, ox, oy, mx, my);
		}
	}

	// ── Parchment ─────────────────────────────────────────────────────────────
	private void drawParchment(GuiGraphics g, int ox, int oy) {
		// Same size as the panel shifted 5 px right and down, so only its right and bottom strips
		// show.
		g.m_280509_(ox + 5, oy + 5, ox + W + 5, oy + H + 5, C_SHADOW);
		g.m_280509_(ox, oy, ox + W, oy + H, C_PARCHMENT);
		// Later rectangles overpaint earlier ones: 7-px darker border bands, then 1-px edge lines,
		// then 4-px corner squares inset 3 px, then a faint vertical crease at the centre.
		int e = 7;
		g.m_280509_(ox, oy, ox + W, oy + e, C_PARCHMENT_DARK);
		g.m_280509_(ox, oy + H - e, ox + W, oy + H, C_PARCHMENT_DARK);
		g.m_280509_(ox, oy, ox + e, oy + H, C_PARCHMENT_DARK);
		g.m_280509_(ox + W - e, oy, ox + W, oy + H, C_PARCHMENT_DARK);
		g.m_280509_(ox, oy, ox + W, oy + 1, C_PARCHMENT_EDGE);
		g.m_280509_(ox, oy + H - 1, ox + W, oy + H, C_PARCHMENT_EDGE);
		g.m_280509_(ox, oy, ox + 1, oy + H, C_PARCHMENT_EDGE);
		g.m_280509_(ox + W - 1, oy, ox + W, oy + H, C_PARCHMENT_EDGE);
		int cs = 4;
		g.m_280509_(ox + 3, oy + 3, ox + 3 + cs, oy + 3 + cs, C_PARCHMENT_EDGE);
		g.m_280509_(ox + W - 3 - cs, oy + 3, ox + W - 3, oy + 3 + cs, C_PARCHMENT_EDGE);
		g.m_280509_(ox + 3, oy + H - 3 - cs, ox + 3 + cs, oy + H - 3, C_PARCHMENT_EDGE);
		g.m_280509_(ox + W - 3 - cs, oy + H - 3 - cs, ox + W - 3, oy + H - 3, C_PARCHMENT_EDGE);
		g.m_280509_(ox + W/2 - 1, oy + 8, ox + W/2, oy + H - 8, 0x11000000);
	}

	// ── Intro ─────────────────────────────────────────────────────────────────
	private void drawIntro(GuiGraphics g, int ox, int oy, int mx, int my) {
		int cx = ox + W / 2;
		drawCentred(g, "\u2726 The Book of Fates \u2726", cx, oy + 14, C_BLOOD_INK, true);
		drawDivider(g, ox, oy + 26);

		// ── Scrollable content clipped to region between title and button zone ──
		int clipTop    = oy + SCROLL_TOP;
		int clipBottom = oy + SCROLL_BOTTOM;
		// The region spans x from ox+8 to ox+408, leaving the scrollbar track (ox+409 to ox+413)
		// outside it, and y over the 206-px window; only the content draw sits inside this pair,
		// so the scrollbar, fade and button drawn after are not clipped.
		g.m_280588_(ox + 8, clipTop, ox + W - 12, clipBottom);
		drawScrollContent(g, ox, clipTop);
		g.m_280618_();

		// Scrollbar
		int maxScroll = Math.max(0, CONTENT_H - SCROLL_H);
		// The thumb is 174 px (206*206/243 truncated, at least 12), leaving 32 px of travel, so
		// offset 37 places it 32 px below clipTop; the click and drag handlers repeat this
		// arithmetic and must stay in step.
		if (maxScroll > 0) {
			int trackX = ox + W - 11;
			g.m_280509_(trackX, clipTop, trackX + 4, clipBottom, 0x44000000);
			float ratio = (float) SCROLL_H / CONTENT_H;
			int thumbH  = Math.max(12, (int)(SCROLL_H * ratio));
			int thumbTravel = SCROLL_H - thumbH;
			int thumbY  = clipTop + (int)((float) scrollOffset / maxScroll * thumbTravel);
			g.m_280509_(trackX, thumbY, trackX + 4, thumbY + thumbH, C_PARCHMENT_EDGE);
		}

		// Fade at bottom edge of clip
		for (int i = 0; i < 8; i++) {
			// Alpha rises from 0 on the top row to 163 on the eighth, fading content into the
			// parchment colour just above the button zone.
			int alpha = (int)(0xBB * (i / 8.0f));
			g.m_280509_(ox + 8, clipBottom - 8 + i, ox + W - 12, clipBottom - 7 + i,
			 (alpha << 24) | (C_PARCHMENT & 0x00FFFFFF));
		}

		// Down arrow hint
		if (scrollOffset < maxScroll)
			drawCentred(g, "\u25bc", cx, clipBottom + 2, C_PARCHMENT_EDGE, false);

		// ── Button centred in the button zone ─────────────────────────────────
		btnW = 150; btnH = BTN_H;
		btnX = cx - btnW / 2;
		// Stored in fields because the click handler tests against the rectangle from the latest
		// frame.
		btnY = oy + SCROLL_BOTTOM + (BTN_ZONE_H - btnH) / 2;
		drawButton(g, btnX, btnY, btnW, btnH, "\u2726 Roll Your Fate \u2726",
		 isHover(mx, my, btnX, btnY, btnW, btnH), C_BLOOD_INK);
	}

	/**
	 * Scrollable content. Y positions are "virtual" — scrollOffset is subtracted.
	 * Content must fit within CONTENT_H pixels of height to allow full scroll.
	 */
	private void drawScrollContent(GuiGraphics g, int ox, int clipTop) {
		int lx = ox + 18;
		int rx = ox + W / 2 + 4;

		// Virtual y runs 0..230; changing these positions may require CONTENT_H to change so the
		// last line can still be scrolled into view.
		sc(g, ox, clipTop,   0, "Your birth carries a secret.",            C_INK_FADED);
		sc(g, ox, clipTop,  11, "The old magic rolled the dice before you drew breath.", C_INK_FADED);
		sd(g, ox, clipTop,  24);

		sc(g, ox, clipTop,  30, "\u2014 Primary Traits \u2014", C_GOLD_INK);
		sl(g, lx, clipTop,  42, "\u00a7 Nature's Reject",  C_REJECT);
		sl(g, lx+6,clipTop, 52, "Outside the natural order.",   C_INK_LIGHT);
		sl(g, rx, clipTop,  42, "\u00a7 Doppleganger",  C_DOPPLE);
		sl(g, rx+6,clipTop, 52, "Mimic-soul, greater magic.",   C_INK_LIGHT);
		sl(g, lx, clipTop,  66, "\u00a7 Lycanthropy",  C_LYCAN);
		sl(g, lx+6,clipTop, 76, "Wolf blood waits inside.",     C_INK_LIGHT);
		sl(g, rx, clipTop,  66, "\u00a7 Twin",  C_TWIN);
		sl(g, rx+6,clipTop, 76, "Born as one of a pair.",       C_INK_LIGHT);

		sd(g, ox, clipTop,  90);
		sc(g, ox, clipTop,  96, "\u2014 Secondary Traits (rolled alongside) \u2014", C_GOLD_INK);
		sl(g, lx, clipTop, 108, "\u00a7 Siphoner",    C_SIPHON);
		sl(g, lx+6,clipTop,118,  "Drain magic from others.",   C_INK_LIGHT);
		sl(g, rx, clipTop, 108, "\u00a7 Bloodline Knowledge",    C_WITCH);
		sl(g, rx+6,clipTop,118,  "The craft lives in blood.",  C_INK_LIGHT);

		sd(g, ox, clipTop, 132);
		sc(g, ox, clipTop, 138, "\u2014 The Traveler  (rare curse) \u2014", C_TRAVELER);
		sc(g, ox, clipTop, 150, "\u00a7 Traveler", C_TRAVELER);
		sc(g, ox, clipTop, 160, "Magic purified. Feet cursed. Cannot rest.", C_INK_LIGHT);
		sc(g, ox, clipTop, 170, "Only falls upon Siphoners or Bloodline witches.",  C_INK_FADED);

		sd(g, ox, clipTop, 183);
		sc(g, ox, clipTop, 189, "\u2014 A Rare Gift \u2014", C_GOLD_INK);
		sc(g, ox, clipTop, 200, "\u00a7 Psychic", C_PSYCHIC);
		sc(g, ox, clipTop, 210, "A mind that sees what others cannot. Exceedingly rare.", C_INK_LIGHT);

		sd(g, ox, clipTop, 224);
		// At full scroll (37) this last line draws 193 px below clipTop, inside the 206-px window.
		sc(g, ox, clipTop, 230, "Most are born with nothing. It is a mercy.", C_INK_FADED);
	}

	// ── Scrolled draw helpers (y relative to top of content, offset by scrollOffset) ──
	private void sc(GuiGraphics g, int ox, int ct, int vy, String t, int col) {
		int cx = ox + W / 2;
		// Centred on the panel's middle by subtracting half the measured width, and shifted up by
		// scrollOffset.
		g.m_280056_(this.f_96547_, t, cx - this.f_96547_.m_92895_(t) / 2, ct + vy - scrollOffset, col, false);
	}

	private void sl(GuiGraphics g, int x, int ct, int vy, String t, int col) {
		g.m_280056_(this.f_96547_, t, x, ct + vy - scrollOffset, col, false);
	}

	/**
	 * Same shape as drawDivider, but at a scrolled y.
	 */
	private void sd(GuiGraphics g, int ox, int ct, int vy) {
		int y  = ct + vy - scrollOffset;
		int cx = ox + W / 2;
		g.m_280509_(ox + 14, y, ox + W - 14, y + 1, C_DIVIDER);
		g.m_280509_(cx - 3, y - 2, cx + 3, y + 3, C_PARCHMENT);
		g.m_280509_(cx - 2, y - 1, cx + 2, y + 2, C_PARCHMENT_EDGE);
	}

	// ── Rolling ───────────────────────────────────────────────────────────────
	private void drawRolling(GuiGraphics g, int ox, int oy) {
		// Advancing here makes each render call one animation step.
		rollTick++;
		int cx = ox + W / 2;
		drawCentred(g, "\u2726 The Book of Fates \u2726", cx, oy + 14, C_BLOOD_INK, true);
		drawDivider(g, ox, oy + 26);

		float progress = (float) rollTick / ROLL_DURATION;
		// Eases by the square of progress: delay 10 at the start, 22 at halfway (10 + 12.5
		// truncated), 60 at the end.
		cycleDelay = DELAY_START + (int)(progress * progress * (DELAY_END - DELAY_START));
		cycleTimer++;
		// The timer resets on reaching the delay, so the star row below always reads it within
		// 0..cycleDelay-1.
		if (cycleTimer >= cycleDelay) {
			cycleTimer = 0;
			cycleIdx = (cycleIdx + 1) % ROLL_NAMES.length;
		}

		String msg = progress < 0.25f ? "The fates are consulting..."
		 : progress < 0.55f ? "The ink begins to settle..."
		 : progress < 0.80f ? "Almost..." : "...";
		drawCentred(g, msg, cx, oy + 44, C_INK_FADED, false);

		int nameCol = ROLL_COLS[cycleIdx % ROLL_COLS.length];
		// In the last fifth the name alternates every 8 frames with a 20% blend toward white; e.g.
		// Lycanthropy's 0x4A3800 becomes 0x6E5F33.
		if (progress > 0.8f && (rollTick / 8) % 2 == 0) nameCol = blendColour(nameCol, 0xFFFFFFFF, 0.2f);
		String name = ROLL_NAMES[cycleIdx % ROLL_NAMES.length];
		// Scale grows from 1.8 to 2.1; the width is measured at that scale so the translation
		// centres the enlarged name, and the pose is restored after so later draws are unscaled.
		float scale = 1.8f + progress * 0.3f;
		int nameW   = (int)(this.f_96547_.m_92895_(name) * scale);
		g.m_280168_().m_85836_();
		g.m_280168_().m_85837_(cx - nameW / 2.0, oy + 80, 0);
		g.m_280168_().m_85841_(scale, scale, 1f);
		g.m_280056_(this.f_96547_, name, 0, 0, nameCol, false);
		g.m_280168_().m_85849_();

		// Slowing star row
		int dotPhase = (cycleTimer * 4 / Math.max(1, cycleDelay));
		String dots = switch (dotPhase) {
			case 0  -> "\u2726     \u2726     \u2726";
			case 1  -> "  \u2726     \u2726  ";
			case 2  -> "    \u2726    ";
			default -> "         ";
		};
		drawCentred(g, dots, cx, oy + 130, C_PARCHMENT_EDGE, false);

		// Progress bar
		int barX = ox + 30, barW = W - 60, barY = oy + H - 12;
		g.m_280509_(barX, barY, barX + barW, barY + 3, 0x44000000);
		// The 360-px bar fills in proportion; e.g. rollTick 150 fills 180 px.
		int filled = (int)(barW * progress);
		if (filled > 0) g.m_280509_(barX, barY, barX + filled, barY + 3, C_PARCHMENT_EDGE);

		// Runs once per roll, since drawRolling is not called after the state changes; the loop
		// sound keeps playing into the reveal until stopLoop runs.
		if (rollTick >= ROLL_DURATION) {
			state = State.REVEAL;
			revealTick = 0;
			TraitRollResultPacket.sendToServer();
		}
	}

	// ── Reveal ────────────────────────────────────────────────────────────────
	private void drawReveal(GuiGraphics g, int ox, int oy, int mx, int my) {
		revealTick++;
		int cx = ox + W / 2;
		drawCentred(g, "\u2726 The Book of Fates \u2726", cx, oy + 14, C_BLOOD_INK, true);
		drawDivider(g, ox, oy + 26);

		// For the first 29 frames only a settling line is shown and no button is drawn.
		if (revealTick < 30) {
			drawCentred(g, "The ink settles...", cx, oy + 80, C_INK_FADED, false);
			return;
		}

		drawCentred(g, "The fates have spoken.", cx, oy + 40, C_INK, false);
		drawCentred(g, "Your birth trait has been written.", cx, oy + 51, C_INK_FADED, false);
		drawDivider(g, ox, oy + 64);
		drawCentred(g, "Check your chat for your result.", cx, oy + 72, C_INK_LIGHT, false);
		drawCentred(g, "You may also have a secondary trait.", cx, oy + 83, C_INK_LIGHT, false);
		drawCentred(g, "Rare souls may carry the Traveler's curse.", cx, oy + 94, C_TRAVELER, false);
		drawCentred(g, "Rarer still: a Psychic mind.", cx, oy + 105, C_PSYCHIC, false);
		drawDivider(g, ox, oy + 120);
		drawCentred(g, "What is written is written.", cx, oy + 128, C_INK_FADED, false);
		drawCentred(g, "Unless fate is rewritten by command.", cx, oy + 139, C_INK_FADED, false);

		// Narrower than the intro button but at the same y, refreshed each frame so clicks test
		// this rectangle.
		btnW = 140; btnH = BTN_H;
		btnX = cx - btnW / 2;
		btnY = oy + SCROLL_BOTTOM + (BTN_ZONE_H - btnH) / 2;
		drawButton(g, btnX, btnY, btnW, btnH, "Close the Grimoire",
		 isHover(mx, my, btnX, btnY, btnW, btnH), C_INK);
	}

	// ── Input ─────────────────────────────────────────────────────────────────
	@Override
	public boolean m_6375_(double mx, double my, int button) {
		// Only the primary button is handled; others report unhandled.
		if (button != 0) return false;
		if (state == State.INTRO) {
			int ox = (this.f_96543_ - W) / 2, oy = (this.f_96544_ - H) / 2;
			int maxScroll = Math.max(0, CONTENT_H - SCROLL_H);
			int clipTop   = oy + SCROLL_TOP;
			int trackX    = ox + W - 11;
			float ratio   = (float) SCROLL_H / CONTENT_H;
			int thumbH    = Math.max(12, (int)(SCROLL_H * ratio));
			int thumbTravel = SCROLL_H - thumbH;
			// Mirrors drawIntro's thumb position; the guard keeps the division off a zero
			// maxScroll.
			int thumbY    = clipTop + (maxScroll > 0 ? (int)((float) scrollOffset / maxScroll * thumbTravel) : 0);
			if (isHover((int) mx, (int) my, trackX, thumbY, 4, thumbH)) {
				draggingScrollbar = true;
				dragStartY = (int) my;
				dragStartOffset = scrollOffset;
				return true;
			}
		}
		// The rectangle comes from the most recent render; during ROLLING it still holds the intro
		// button, and a hit there is consumed with no action because the switch has no ROLLING
		// case.
		if (isHover((int) mx, (int) my, btnX, btnY, btnW, btnH)) {
			switch (state) {
				case INTRO  -> {
					state = State.ROLLING;
					// Resets every roll counter so the animation starts at the first name with the
					// shortest delay.
					rollTick = 0; cycleIdx = 0; cycleDelay = DELAY_START; cycleTimer = 0;
					startLoop();
				}
				case REVEAL -> this.m_7379_();
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
		if (draggingScrollbar && state == State.INTRO) {
			int maxScroll = Math.max(0, CONTENT_H - SCROLL_H);
			float ratio   = (float) SCROLL_H / CONTENT_H;
			int thumbH    = Math.max(12, (int)(SCROLL_H * ratio));
			int thumbTravel = SCROLL_H - thumbH;
			// Thumb movement is scaled by 37/32 into content offset; e.g. dragging 16 px down from
			// offset 0 gives 18 (18.5 truncated). The guard avoids dividing by zero travel.
			if (thumbTravel > 0)
				scrollOffset = clampScroll(dragStartOffset + (int)((float)((int) my - dragStartY) / thumbTravel * maxScroll));
			return true;
		}
		return super.m_7979_(mx, my, button, dx, dy);
	}

	@Override public boolean m_6348_(double mx, double my, int button) {
		// Any release ends a drag, whichever button.
		draggingScrollbar = false;
		return super.m_6348_(mx, my, button);
	}

	@Override
	public boolean m_6050_(double mx, double my, double delta) {
		if (state == State.INTRO) {
			// Positive delta scrolls back toward the top: delta 1 subtracts 10 px, then clamps.
			scrollOffset = clampScroll(scrollOffset - (int)(delta * SCROLL_SPEED));
			return true;
		}
		return false;
	}

	private int clampScroll(int v) {
		// E.g. -10 clamps to 0 and 50 to 37.
		int m = Math.max(0, CONTENT_H - SCROLL_H);
		return Math.max(0, Math.min(m, v));
	}

	// ── Helpers ───────────────────────────────────────────────────────────────
	private void drawCentred(GuiGraphics g, String text, int cx, int y, int col, boolean bold) {
		// The bold code is prepended before measuring, so centring uses the bold text's width.
		String t = bold ? "\u00a7l" + text : text;
		g.m_280056_(this.f_96547_, t, cx - this.f_96547_.m_92895_(t) / 2, y, col, false);
	}

	private void drawDivider(GuiGraphics g, int ox, int y) {
		g.m_280509_(ox + 14, y, ox + W - 14, y + 1, C_DIVIDER);
		int cx = ox + W / 2;
		// A parchment square cuts a gap in the line and a smaller edge-coloured square fills it,
		// giving a centred knot.
		g.m_280509_(cx - 3, y - 2, cx + 3, y + 3, C_PARCHMENT);
		g.m_280509_(cx - 2, y - 1, cx + 2, y + 2, C_PARCHMENT_EDGE);
	}

	private void drawButton(GuiGraphics g, int x, int y, int w, int h, String label, boolean hover, int textCol) {
		int bg   = hover ? C_PARCHMENT_DARK : C_PARCHMENT;
		int edge = hover ? C_BLOOD_INK : C_PARCHMENT_EDGE;
		g.m_280509_(x, y, x + w, y + h, bg);
		g.m_280509_(x, y, x + w, y + 1, edge);
		g.m_280509_(x, y + h - 1, x + w, y + h, edge);
		g.m_280509_(x, y, x + 1, y + h, edge);
		g.m_280509_(x + w - 1, y, x + w, y + h, edge);
		// The label's y offset (h-8)/2 puts it 4 px down in a 16-px button.
		g.m_280056_(this.f_96547_, label, x + (w - this.f_96547_.m_92895_(label)) / 2, y + (h - 8) / 2, textCol, false);
	}

	private boolean isHover(int mx, int my, int x, int y, int w, int h) {
		// Right and bottom edges are exclusive, so a 16-px button covers y through y+15.
		return mx >= x && mx < x + w && my >= y && my < y + h;
	}

	private static int blendColour(int a, int b, float t) {
		// Each RGB channel is interpolated linearly by t and alpha is forced opaque, ignoring both
		// inputs' alpha.
		int ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF;
		int br = (b >> 16) & 0xFF, bg = (b >> 8) & 0xFF, bb = b & 0xFF;
		return 0xFF000000 | ((int)(ar + (br-ar)*t) << 16)
		 | ((int)(ag + (bg-ag)*t) << 8) | (int)(ab + (bb-ab)*t);
	}
}
