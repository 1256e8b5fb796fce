/*
 * Client-side HUD effect for vampire players. update stores blood and status values pushed in from
 * elsewhere, the hud getters expose them, and the overlay registered on the mod bus reads them
 * each frame. While the player is a vampire, the vanilla food bar is cancelled and a translucent
 * frame is drawn along the screen edges, growing stronger as blood falls below a fifth of its
 * maximum. Below that level, pulsing branched veins fade in. They are built once per screen size
 * by a seeded recursive Bezier generator, cached as segment arrays, and drawn as a wide faint
 * bloom pass followed by a body pass of quads.
 */
package net.mcreator.vampire.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "vampire", value = Dist.CLIENT)
public class BloodHudOverlay {

	/**
	 * These return the values last stored by update; before any update they are zero or false.
	 */
	public static boolean hudIsVampire() { return isVampire; }
	public static double hudBlood() { return blood; }
	public static double hudMaxBlood() { return maxBlood; }
	public static boolean hudIsBloodless() { return isBloodless; }

	/**
	 * This state is shared between update and the overlay lambda, and being static there is a
	 * single set per client.
	 */
	private static double blood = 0;
	private static double maxBlood = 0;
	private static boolean isBloodless = false;
	private static double vampireLevel = 0;
	private static boolean isVampire = false;

	// Vein config
	private static final int VEIN_COUNT = 11;
	private static final float VEIN_INTENSITY = 1.0f;
	private static final float VEIN_PULSE_SPEED = 2.0f;
	/**
	 * Below this blood ratio the edge frame strengthens and the veins get a nonzero target; at or
	 * above it the frame sits at its minimum and the vein target is zero.
	 */
	private static final float VEIN_FADE_IN_BELOW = 0.20f;

	// fractal branching
	private static final int BEZIER_STEPS = 18;
	/**
	 * This is the depth budget of a root branch; each of the two children drops it by one and the
	 * optional third child by two.
	 */
	private static final int MAX_DEPTH = 6;
	/**
	 * The root branch length is this fraction of the shorter screen side, e.g. 0.22 × 480 = 105.6
	 * px.
	 */
	private static final float ROOT_LENGTH_FRAC = 0.22f;
	private static final float BRANCH_SPREAD = 0.32f;

	/**
	 * These are the per-vein segment lists from buildAllVeins, null until the first visible frame
	 * and rebuilt when the cached width or height no longer match the screen.
	 */
	private static float[][][] veinSegments = null;
	private static int cachedVeinW = -1, cachedVeinH = -1;
	/**
	 * The eased vein opacity is carried across frames and moved toward its target at a
	 * per-millisecond rate instead of jumping.
	 */
	private static float currentVeinAlpha = 0.0f;
	private static long lastVeinFrameMs = 0;
	/**
	 * These rates are per millisecond: fading in from 0 to 1 takes 800 ms, fading out from 1 to 0
	 * about 1500 ms.
	 */
	private static final float VEIN_FADE_IN_RATE = 0.00125f;
	private static final float VEIN_FADE_OUT_RATE = 0.00066666666f;
	/**
	 * Edge frame alpha reaches the maximum at zero blood and stays at the minimum from the fade
	 * threshold upward.
	 */
	private static final float BLOODSHOT_MIN_ALPHA = 0.04f;
	private static final float BLOODSHOT_MAX_ALPHA = 0.18f;

	@Mod.EventBusSubscriber(modid = "vampire", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
	public static class ModBusEvents {
		/**
		 * This remembers the last event handled, so the same event instance delivered again does
		 * not register the overlay a second time.
		 */
		private static RegisterGuiOverlaysEvent lastEvent = null;

		@SubscribeEvent
		public static void onRegisterOverlays(RegisterGuiOverlaysEvent event) {
			if (lastEvent == event) {
				return;
			}
			lastEvent = event;
			event.registerAboveAll("blood_screen_fx", VEIN_OVERLAY);
		}
	}

	/**
	 * Only the vanilla food level element is cancelled, and only while isVampire is set.
	 */
	@SubscribeEvent
	public static void onFoodBarRender(RenderGuiOverlayEvent.Pre event) {
		if (isVampire && event.getOverlay() == VanillaGuiOverlay.FOOD_LEVEL.type()) {
			event.setCanceled(true);
		}
	}

	// ---- overlay ----

	private static final IGuiOverlay VEIN_OVERLAY = (gui, graphics, partialTick, screenWidth, screenHeight) -> {
		// Returning here also leaves lastVeinFrameMs untouched, so the first frame after becoming
		// a vampire again sees a long gap, which the 100 ms cap below absorbs.
		if (!isVampire)
			return;

		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91074_ == null || mc.f_91066_.f_92062_)
			return;

		long now = System.currentTimeMillis();
		// This is the frame time in milliseconds for the fades: 16 on the very first frame, and
		// capped at 100 so a stall cannot jump the alpha. At 0.00125 per ms, a capped frame adds
		// at most 0.125.
		long delta = lastVeinFrameMs == 0 ? 16 : Math.min(now - lastVeinFrameMs, 100);
		lastVeinFrameMs = now;

		// A zero or negative max blood counts as empty, which avoids dividing by zero and shows
		// the full effect.
		float ratio = maxBlood > 0 ? (float) (blood / maxBlood) : 0.0f;
		// Example: ratio 0.1 gives strength 1 − 0.1/0.2 = 0.5, then alpha 0.04 + 0.5 × 0.14 =
		// 0.11, then bsA = (int) 28.05 = 28.
		float bloodshotStrength = ratio <= 0 ? 1.0f : ratio < VEIN_FADE_IN_BELOW ? 1.0f - ratio / VEIN_FADE_IN_BELOW : 0.0f;
		float bloodshotAlpha = BLOODSHOT_MIN_ALPHA + bloodshotStrength * (BLOODSHOT_MAX_ALPHA - BLOODSHOT_MIN_ALPHA);
		int bsA = clamp((int) (bloodshotAlpha * 255));
		// The clamped alpha goes into the top byte, above a fixed 24-bit colour.
		int bsCol = (bsA << 24) | 0x6A0000;
		// Band thickness is 1/28 of the side with a 6 px floor, e.g. a width of 480 gives 17 and a
		// width of 100 gives 6.
		int edgeW = Math.max(6, screenWidth / 28);
		int edgeH = Math.max(6, screenHeight / 28);
		// The top and bottom bands span the full width, while the side bands run only between
		// them, so no area is covered twice.
		graphics.m_280509_(0, 0, screenWidth, edgeH, bsCol);
		graphics.m_280509_(0, screenHeight - edgeH, screenWidth, screenHeight, bsCol);
		graphics.m_280509_(0, edgeH, edgeW, screenHeight - edgeH, bsCol);
		graphics.m_280509_(screenWidth - edgeW, edgeH, screenWidth, screenHeight - edgeH, bsCol);

		float targetVeinAlpha;
		// This uses the same curve as the bloodshot strength, scaled by VEIN_INTENSITY.
		if (ratio <= 0) {
			targetVeinAlpha = VEIN_INTENSITY;
		} else if (ratio < VEIN_FADE_IN_BELOW) {
			targetVeinAlpha = VEIN_INTENSITY * (1.0f - ratio / VEIN_FADE_IN_BELOW);
		} else {
			targetVeinAlpha = 0.0f;
		}

		// The alpha rises at the faster fade-in rate and falls at the slower fade-out rate, never
		// passing the target.
		if (targetVeinAlpha > currentVeinAlpha) {
			currentVeinAlpha = Math.min(targetVeinAlpha, currentVeinAlpha + VEIN_FADE_IN_RATE * delta);
		} else {
			currentVeinAlpha = Math.max(targetVeinAlpha, currentVeinAlpha - VEIN_FADE_OUT_RATE * delta);
		}
		// Below this value geometry building and both draw passes are skipped.
		if (currentVeinAlpha <= 0.005f)
			return;

		// Rebuilding only on a size change keeps recursive generation off the per-frame path; the
		// seeds are fixed, so a rebuild gives the same layout scaled to the new size.
		if (veinSegments == null || cachedVeinW != screenWidth || cachedVeinH != screenHeight) {
			veinSegments = buildAllVeins(screenWidth, screenHeight);
			cachedVeinW = screenWidth;
			cachedVeinH = screenHeight;
		}

		// Taking the clock modulo a million ms keeps the seconds value small enough for float
		// precision; with a speed of 2, the sine completes two cycles per second.
		float time = now % 1_000_000L / 1000.0f;
		float pulse = (float) ((Math.sin(time * VEIN_PULSE_SPEED * Math.PI * 2) + 1) / 2.0);
		// The pulse maps to an alpha factor between 0.55 and 1.0, so the veins dim but never
		// vanish on the beat.
		float alpha = currentVeinAlpha * (0.55f + pulse * 0.45f);

		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		// Blending is enabled for the per-vertex alpha, and both depth testing and blending are
		// reset after the two passes.
		RenderSystem.disableDepthTest();
		RenderSystem.setShader(GameRenderer::m_172811_);

		PoseStack ps = graphics.m_280168_();
		Tesselator tess = Tesselator.m_85913_();
		BufferBuilder buf = tess.m_85915_();

		ps.m_85836_();

		// bloom pass, wider and fainter than the vein body
		buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
		// Bloom quads are 3.2 times wider at 35% of the vein alpha and are drawn first, so the
		// body pass lands on top of them.
		for (float[][] vein : veinSegments) {
			for (float[] seg : vein) {
				drawSegQuad(buf, ps, seg[0], seg[1], seg[2], seg[3],
						seg[4] * 3.2f, 0.55f, 0.00f, 0.00f, alpha * 0.35f);
			}
		}
		tess.m_85914_();

		// vein body
		buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
		for (float[][] vein : veinSegments) {
			for (float[] seg : vein) {
				// depthFrac is 0 on the root and rises on deeper branches, making tips redder and
				// more opaque: df 0.5 gives r 0.625 and an alpha factor of 0.925.
				float df = seg[5];
				float r = 0.50f + df * 0.25f;
				float g = 0.02f + df * 0.04f;
				float b = 0.02f;
				drawSegQuad(buf, ps, seg[0], seg[1], seg[2], seg[3],
						seg[4], r, g, b, alpha * (0.85f + df * 0.15f));
			}
		}
		tess.m_85914_();

		ps.m_85849_();

		RenderSystem.enableDepthTest();
		RenderSystem.disableBlend();
	};

	// =========================================================
	// Vein geometry builder
	// =========================================================

	/**
	 * Returns, for each of the VEIN_COUNT veins, a float[][] of segments.
	 * Each segment: {x0, y0, x1, y1, width, depthFrac}
	 */
	private static float[][][] buildAllVeins(int sw, int sh) {
		// Each row is {x, y, angle in radians}, a start point on a corner or edge plus a heading
		// in screen space where y grows downward; for example, the top-left row aims between 0.1
		// and 0.6, right and down. lf and af derive each value from the row index, so the layout
		// is fixed and scales with the screen.
		float[][] anchors = {
				// corners
				{ 0, 0, af(0.1f, 0.6f, 0) },
				{ sw, 0, af(2.6f, 3.1f, 1) },
				{ 0, sh, af(-0.5f, 0.2f, 2) },
				{ sw, sh, af(2.8f, 3.5f, 3) },
				// top extras
				{ lf(0.0625f, 0.25f, sw, 4), 0, af(1.1f, 1.6f, 4) },
				{ lf(0.75f, 0.9375f, sw, 5), 0, af(1.5f, 2.0f, 5) },
				// left extras
				{ 0, lf(0.14285715f, 0.47619048f, sh, 6), af(-0.3f, 0.3f, 6) },
				{ 0, lf(0.52380955f, 0.85714287f, sh, 7), af(-0.2f, 0.4f, 7) },
				// right extras
				{ sw, lf(0.1904762f, 0.47619048f, sh, 8), af(2.9f, 3.5f, 8) },
				{ sw, lf(0.52380955f, 0.85714287f, sh, 9), af(2.8f, 3.6f, 9) },
				// bottom
				{ lf(0.125f, 0.4375f, sw, 10), sh, af(-1.7f, -1.2f, 10) },
				{ lf(0.5625f, 0.875f, sw, 11), sh, af(-2.0f, -1.3f, 11) },
				// further edge anchors
				{ lf(0.1875f, 0.35f, sw, 12), 0, af(1.2f, 1.7f, 12) },
				{ lf(0.625f, 0.85f, sw, 13), 0, af(1.4f, 1.9f, 13) },
				{ 0, lf(0.2857143f, 0.6666667f, sh, 14), af(-0.1f, 0.45f, 14) },
				{ sw, lf(0.2857143f, 0.6666667f, sh, 15), af(2.75f, 3.3f, 15) },
				{ lf(0.25f, 0.75f, sw, 16), sh, af(-1.8f, -1.1f, 16) },
				{ lf(0.1f, 0.5f, sw, 17), 0, af(1.0f, 1.8f, 17) },
		};

		float rootLen = Math.min(sw, sh) * ROOT_LENGTH_FRAC;

		float[][][] result = new float[VEIN_COUNT][][];
		for (int i = 0; i < VEIN_COUNT; i++) {
			// Vein i uses anchor i and its own seed; the modulo wraps around the 18-row table if
			// VEIN_COUNT ever exceeds it.
			float[] anchor = anchors[i % anchors.length];
			List<float[]> segs = new ArrayList<>();
			buildBranch(segs, anchor[0], anchor[1], anchor[2],
					rootLen, MAX_DEPTH, MAX_DEPTH, seedFor(i));
			result[i] = segs.toArray(new float[0][]);
		}
		return result;
	}

	/**
	 * Recursively grow a branch using Bezier curves between (x,y) and the
	 * tip. Appends one segment per BEZIER_STEP piece to out.
	 */
	private static void buildBranch(List<float[]> out,
			float x, float y, float angle, float len,
			int depth, int maxDepth, long seed) {
		// Recursion stops when the depth budget is spent or the branch would be shorter than 4 px;
		// the third child's depth − 2 can drop below zero, and this check also catches that.
		if (depth <= 0 || len < 4)
			return;

		// Per-segment deterministic wobble derived from seed
		float r0 = pr(seed, 0), r1 = pr(seed, 1), r2 = pr(seed, 2);
		float r3 = pr(seed, 3), r4 = pr(seed, 4), r5 = pr(seed, 5), r6 = pr(seed, 6);

		float ex = x + (float) Math.cos(angle) * len;
		float ey = y + (float) Math.sin(angle) * len;

		// Bezier control points
		float cx1 = x + (float) Math.cos(angle - 0.3f) * len * 0.40f;
		float cy1 = y + (float) Math.sin(angle - 0.3f) * len * 0.40f;
		float cx2 = ex + (float) Math.cos(angle + 0.2f) * len * 0.30f;
		float cy2 = ey + (float) Math.sin(angle + 0.2f) * len * 0.30f;

		// Width follows the remaining depth with a 0.5 floor: depth 6 gives 3.9 and depth 1 gives
		// 0.65.
		float baseW = Math.max(0.5f, depth * 0.65f);
		// With maxDepth 6, the root gets 0, depth 3 gets 0.5 and depth 1 gets about 0.83.
		float depthFrac = 1.0f - (float) depth / maxDepth;

		float px = x, py = y;
		// The cubic is sampled at t = 1/18 through 1, and each step emits a segment from the
		// previous sample, so the 18 segments join up and end exactly at the tip where the
		// children start; width tapers to half at t = 1.
		for (int s = 1; s <= BEZIER_STEPS; s++) {
			float tt = s / (float) BEZIER_STEPS;
			float it = 1 - tt;
			float qx = it * it * it * x + 3 * it * it * tt * cx1 + 3 * it * tt * tt * cx2 + tt * tt * tt * ex;
			float qy = it * it * it * y + 3 * it * it * tt * cy1 + 3 * it * tt * tt * cy2 + tt * tt * tt * ey;
			float w = baseW * (1.0f - tt * 0.5f);
			out.add(new float[] { px, py, qx, qy, w, depthFrac });
			px = qx;
			py = qy;
		}

		// Two children always fork to either side, with lengths of about 50–73% of the parent;
		// each gets a new seed from a different multiply-add, so siblings grow differently.
		float spread = BRANCH_SPREAD + r0 * 0.12f;
		buildBranch(out, ex, ey, angle - spread, len * (0.55f + r1 * 0.17f),
				depth - 1, maxDepth, seed * 6364136223846793005L + 1442695040888963407L);
		buildBranch(out, ex, ey, angle + spread * (0.6f + r2 * 0.5f), len * (0.50f + r3 * 0.18f),
				depth - 1, maxDepth, seed * 2862933555777941757L + 3037000493L);

		// When r4 is below 0.35, a shorter third child continues close to the parent heading, with
		// its depth reduced by two.
		if (r4 < 0.35f) {
			buildBranch(out, ex, ey,
					angle + (-0.10f + r5 * 0.20f),
					len * (0.40f + r6 * 0.20f),
					depth - 2, maxDepth, seed ^ 0xdeadbeefL);
		}
	}

	/**
	 * This spreads the vein index into a 64-bit seed through shift-xor and multiply rounds, so
	 * neighbouring indices give unrelated trees.
	 */
	private static long seedFor(int veinIndex) {
		long s = veinIndex * 2654435761L + (-7046029254386353131L);
		s ^= s >>> 30;
		s *= -4658895280553007687L;
		s ^= s >>> 27;
		s *= -7723592293110705685L;
		return s ^ (s >>> 31);
	}

	private static float pr(long seed, int idx) {
		long h = seed ^ (idx * 2654435761L);
		h = (h ^ (h >>> 30)) * -4658895280553007687L;
		h = (h ^ (h >>> 27)) * -7723592293110705685L;
		h = h ^ (h >>> 31);
		// This keeps the low 31 bits and divides by 2^31 to give a float between 0 and 1.
		return (h & 0x7FFFFFFFL) / 2147483648.0f;
	}

	/**
	 * This gives a fixed position along an edge, between fracMin and fracMax of dim, e.g.
	 * fractions 0.0625–0.25 on 480 give 30 to 120.
	 */
	private static float lf(float fracMin, float fracMax, int dim, int idx) {
		long seed = idx * 31337L + 3405691582L;
		float t = fracMin + pr(seed, idx + 100) * (fracMax - fracMin);
		return t * dim;
	}

	/**
	 * This gives a fixed heading in radians between min and max for an anchor index, seeded
	 * differently from lf so position and angle vary independently.
	 */
	private static float af(float min, float max, int idx) {
		long seed = idx * 7919L + 3735941133L;
		return min + pr(seed, idx + 200) * (max - min);
	}

	// =========================================================
	// Quad rendering
	// =========================================================

	/**
	 * Draw a line segment as a screen-space quad of the given width.
	 */
	private static void drawSegQuad(BufferBuilder buf, PoseStack ps,
			float x0, float y0, float x1, float y1,
			float width, float r, float g, float b, float a) {
		float dx = x1 - x0, dy = y1 - y0;
		float len = (float) Math.sqrt(dx * dx + dy * dy);
		// Very short segments are skipped; they would also divide by a tiny length below.
		if (len < 0.5f)
			return;

		// The offset is the unit perpendicular scaled by half the width, so the quad is centred on
		// the line; e.g. a horizontal segment of width 4 gives offsets (0, ±2).
		float nx = -dy / len * width * 0.5f;
		float ny = dx / len * width * 0.5f;

		Matrix4f mat = ps.m_85850_().m_252922_();
		int ri = clamp((int) (r * 255)), gi = clamp((int) (g * 255));
		int bi = clamp((int) (b * 255)), ai = clamp((int) (a * 255));
		// The four corners run start−n, start+n, end+n, end−n around the outline, as QUADS mode
		// expects, using colours already clamped.
		buf.m_252986_(mat, x0 - nx, y0 - ny, 0).m_6122_(ri, gi, bi, ai).m_5752_();
		buf.m_252986_(mat, x0 + nx, y0 + ny, 0).m_6122_(ri, gi, bi, ai).m_5752_();
		buf.m_252986_(mat, x1 + nx, y1 + ny, 0).m_6122_(ri, gi, bi, ai).m_5752_();
		buf.m_252986_(mat, x1 - nx, y1 - ny, 0).m_6122_(ri, gi, bi, ai).m_5752_();
	}

	// =========================================================
	// Boilerplate
	// =========================================================

	private static int clamp(int v) {
		// This keeps colour components within a byte, e.g. 1.2 × 255 = 306 becomes 255.
		return Math.max(0, Math.min(255, v));
	}

	/**
	 * All five stored values are replaced at once, and the overlay reads them on its next frame.
	 */
	public static void update(double newBlood, double newMaxBlood,
			boolean newIsBloodless, double newVampireLevel, boolean newIsVampire) {
		blood = newBlood;
		maxBlood = newMaxBlood;
		isBloodless = newIsBloodless;
		vampireLevel = newVampireLevel;
		isVampire = newIsVampire;
	}
}
