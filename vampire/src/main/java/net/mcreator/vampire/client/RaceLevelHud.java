/*
 * Draws one small card on the client HUD for each active race, vampire first and werewolf stacked
 * below it, showing level, eased XP progress and unspent points. The registered overlay places and
 * scales the whole stack below the caster panel. drawAll then reads level and XP from the
 * client-side race state and passes them to drawCard, which updates that race's Card before
 * drawing it. Card state lives across frames and is reset whenever a race is inactive, so a race
 * that returns starts with a snapped bar and no level-up flash.
 */
package net.mcreator.vampire.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.vampire.eventhandlers.VampireSkillSystem;
import net.mcreator.vampire.eventhandlers.WerewolfSkillData;
import net.mcreator.vampire.eventhandlers.WerewolfSkillSystem;
import net.mcreator.vampire.procedures.BloodSystem;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Vampire / Werewolf level pills: a race mark, the level number, a slim XP
 * bar with its percentage (or MAX) and a pending-point badge. The two cards
 * stack vertically.
 */
@Mod.EventBusSubscriber(modid = "vampire", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class RaceLevelHud {
	/**
	 * Plain RGB with no alpha; each use ORs in its own alpha.
	 */
	private static final int VAMP = 0xC02040, WOLF = 0xFF8A3C, GOLD = 0xFFD35A;

	// Anchor: top-left, below the caster panel, scaled by the pill scale.
	private static final int X = 6, Y = 54, PILL_W = 70, PILL_H = 11, GAP = 2;

	/**
	 * Per-race animation state kept between frames; a bar or lastLevel of -1 means there is no
	 * previous frame to ease from or compare against.
	 */
	private static final class Card { float bar = -1; int lastLevel = -1; long flashUntil = 0; }
	private static final Card VAMP_CARD = new Card(), WOLF_CARD = new Card();

	@SubscribeEvent
	public static void onRegisterOverlays(RegisterGuiOverlaysEvent event) {
		event.registerAboveAll("race_levels", OVERLAY);
	}

	/**
	 * Does nothing when there is no player or when either of the two checked option flags is set.
	 */
	private static final IGuiOverlay OVERLAY = (gui, g, partialTick, sw, sh) -> {
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91074_ == null || mc.f_91066_.f_92062_ || mc.f_91066_.f_92063_)
			return;
		if (!RpgHudSettings.showPills)
			return;
		// Pills start just below the scaled caster panel.
		float ps = RpgHudSettings.pillScale;
		float startY = RpgHudSettings.panelHeight() * RpgHudSettings.panelScale + 4;
		PoseStack pose = g.m_280168_();
		pose.m_85836_();
		// The pop sits in finally so the pose stack stays balanced even if drawing throws.
		try {
			// These three steps map the layout anchor (X, Y) to (X, startY) on screen and scale
			// around it; with ps = 2, a second card at Y + 13 lands at startY + 26.
			pose.m_252880_(X, startY, 0);
			pose.m_85841_(ps, ps, 1F);
			pose.m_252880_(-X, -Y, 0);
			drawAll(g, mc);
		} finally {
			pose.m_85849_();
		}
	};

	private static void drawAll(GuiGraphics g, Minecraft mc) {
		long now = System.currentTimeMillis();
		int y = Y;
		if (VampireSkillSystem.Client.vampire) {
			int lvl = VampireSkillSystem.Client.level(), max = BloodSystem.MAX_VAMPIRE_LEVEL;
			long xp = VampireSkillSystem.Client.xp;
			double base = BloodSystem.xpForLevel(lvl);
			double next = lvl < max ? BloodSystem.xpForLevel(lvl + 1) : base;
			// Progress within the current level; with base 100, next 200 and xp 150 this gives
			// 0.5. At max level next equals base, so the fraction becomes 1.
			float frac = next > base ? (float) ((xp - base) / (next - base)) : 1f;
			drawCard(g, mc.f_91062_, VAMP_CARD, y, true, VAMP, lvl, lvl >= max, frac, VampireSkillSystem.Client.available(), now);
			// Moves the werewolf card PILL_H + GAP = 13 units below the vampire card.
			y += PILL_H + GAP;
		} else { VAMP_CARD.bar = -1; VAMP_CARD.lastLevel = -1; }
		if (WerewolfSkillSystem.Client.werewolf) {
			int lvl = WerewolfSkillSystem.Client.level(), max = WerewolfSkillData.MAX_LEVEL;
			long xp = WerewolfSkillSystem.Client.xp;
			int base = WerewolfSkillData.xpForLevel(lvl);
			int next = lvl < max ? WerewolfSkillData.xpForLevel(lvl + 1) : base;
			float frac = next > base ? (float) (xp - base) / (next - base) : 1f;
			drawCard(g, mc.f_91062_, WOLF_CARD, y, false, WOLF, lvl, lvl >= max, frac, WerewolfSkillSystem.Client.available(), now);
		} else { WOLF_CARD.bar = -1; WOLF_CARD.lastLevel = -1; }
	}

	private static void drawCard(GuiGraphics g, Font font, Card card, int y, boolean vampire, int rgb, int level, boolean maxed, float frac, int points, long now) {
		frac = Math.max(0f, Math.min(1f, frac));
		// The first frame snaps to the target; after that the bar closes 12% of the gap each
		// frame, so easing speed depends on frame rate.
		card.bar = card.bar < 0 ? frac : card.bar + (frac - card.bar) * 0.12f;
		// Snaps once close, so the bar does not keep creeping towards the target for many frames.
		if (Math.abs(card.bar - frac) < 0.002f) card.bar = frac;

		// Flashes only on a rise over a known level, so the first frame after a reset never
		// flashes.
		if (card.lastLevel >= 0 && level > card.lastLevel)
			card.flashUntil = now + 2500;
		card.lastLevel = level;

		int accent = 0xFF000000 | rgb;
		int x = X;

		// Dark plate with a race-coloured border that flashes gold on level-up.
		g.m_280509_(x, y, x + PILL_W, y + PILL_H, 0xC0000000 | (RpgHudSettings.theme().bodyBot() & 0xFFFFFF));
		int border = 0xA0000000 | rgb;
		if (now < card.flashUntil) {
			// Alpha stays at 255 until the last 800 ms, then fades linearly; with 400 ms left it
			// is 127.
			int a = (int) (255 * Math.min(1, (card.flashUntil - now) / 800.0));
			border = (a << 24) | GOLD;
		}
		outline(g, x, y, PILL_W, PILL_H, border);

		// Mark, vertically centred.
		if (vampire) drawDroplet(g, x + 4, y + 2, accent);
		else drawPaw(g, x + 3, y + 2, accent);

		// Level number.
		String num = Integer.toString(level);
		small(g, font, num, x + 13, y + 2.5f, 0.75f, 0xFFFFFFFF, true);

		// XP bar (slim), filling to current progress.
		String right = maxed ? "MAX" : (int) (frac * 100) + "%";
		float rs = 0.65f;
		int rw = (int) Math.ceil(font.m_92895_(right) * rs);
		// The bar starts after the width of a two-digit level at 0.75 scale, so it does not shift
		// between single- and double-digit levels.
		int barX = x + 13 + (int) Math.ceil(font.m_92895_("00") * 0.75f) + 3;
		int barY = y + 4, barH = 3;
		// Ends 3 px before the right-hand label, which sits 4 px inside the card's right edge.
		int barW = (x + PILL_W - 4 - rw - 3) - barX;
		g.m_280509_(barX, barY, barX + barW, barY + barH, 0xFF000000);
		g.m_280509_(barX + 1, barY + 1, barX + barW - 1, barY + barH - 1, 0xFF2A1A12);
		// A maxed card always shows a full bar.
		int fill = (int) ((barW - 2) * (maxed ? 1f : card.bar));
		if (fill > 0) g.m_280509_(barX + 1, barY + 1, barX + 1 + fill, barY + barH - 1, maxed ? 0xFFFFD35A : accent);

		// Percentage (or MAX) right.
		small(g, font, right, x + PILL_W - 4 - rw, y + 3, rs, maxed ? 0xFFFFD35A : 0xFFD8C8A8, false);

		// Pending-point badge (+N) floating right.
		if (points > 0) {
			// Pulse runs from 0.3 to 1.0, giving alpha between 76 and 255.
			float pulse = 0.65f + 0.35f * (float) Math.sin(now / 260.0);
			int a = (int) (255 * pulse);
			small(g, font, "+" + points, x + PILL_W + 3, y + 2.5f, 0.8f, (a << 24) | GOLD, true);
		}
	}

	/**
	 * Draws text at (x, y) scaled by scale; the push and pop keep the transform from leaking into
	 * later draws.
	 */
	private static void small(GuiGraphics g, Font font, String s, float x, float y, float scale, int col, boolean shadow) {
		PoseStack p = g.m_280168_();
		p.m_85836_();
		p.m_252880_(x, y, 0);
		p.m_85841_(scale, scale, 1f);
		g.m_280056_(font, s, 0, 0, col, shadow);
		p.m_85849_();
	}

	private static void drawDroplet(GuiGraphics g, int x, int y, int col) {
		g.m_280509_(x + 2, y, x + 3, y + 1, col);
		g.m_280509_(x + 1, y + 1, x + 4, y + 3, col);
		g.m_280509_(x, y + 3, x + 5, y + 6, col);
		g.m_280509_(x + 1, y + 6, x + 4, y + 7, col);
		g.m_280509_(x + 1, y + 4, x + 2, y + 5, 0x70FFFFFF);
	}

	private static void drawPaw(GuiGraphics g, int x, int y, int col) {
		g.m_280509_(x, y + 1, x + 1, y + 3, col);
		g.m_280509_(x + 2, y, x + 3, y + 2, col);
		g.m_280509_(x + 4, y, x + 5, y + 2, col);
		g.m_280509_(x + 6, y + 1, x + 7, y + 3, col);
		g.m_280509_(x + 2, y + 3, x + 5, y + 4, col);
		g.m_280509_(x + 1, y + 4, x + 6, y + 6, col);
		g.m_280509_(x + 2, y + 6, x + 5, y + 7, col);
	}

	/**
	 * Draws four 1-px edges; the corner pixels are painted twice.
	 */
	private static void outline(GuiGraphics g, int x, int y, int w, int h, int c) {
		g.m_280509_(x, y, x + w, y + 1, c);
		g.m_280509_(x, y + h - 1, x + w, y + h, c);
		g.m_280509_(x, y, x + 1, y + h, c);
		g.m_280509_(x + w - 1, y, x + w, y + h, c);
	}
}
