/*
 * Draws and drives a scrollable HUD settings panel. render lays out every control from fixed
 * content offsets shifted by the scroll amount, and the mouse handlers hit-test through the same
 * geometry helpers, so clicks line up with what was drawn. Edits go straight into RpgHudSettings
 * static fields, which are saved there. The colour picker keeps its own hue, saturation,
 * brightness and hex text for the selected target, and rebuilds them from the stored colour
 * through syncFromTarget. render must run before input is handled, because it records the panel
 * rectangle and maxScroll that hit tests and scrolling read; dispose frees the wheel texture.
 */
package net.mcreator.vampire.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import org.lwjgl.glfw.GLFW;

/**
 * The HUD SETTINGS tab: style and theme selection, a frame/accent target selector,
 * hue/saturation colour wheel, hex field + swatch, a brightness strip, and a palette
 * preview of the active Theme, followed by size sliders and option toggles. The wheel,
 * brightness strip and sliders are draggable; the whole list scrolls when it cannot
 * fit. State lives in {@link RpgHudSettings}.
 */
public class HudSettingsPanel {

private static final int PANEL = 0xC01A1A26, DIM = 0xFF3A3A4A, GOLD = 0xFFD9B35A, TXT = 0xFFE6E6F0, SUB = 0xFF9A9AB0, ACC = 0xFFD9A04A, ON = 0xFF6FD16F, OFF = 0xFF666680;

/**
 * Slider indices match get, set, min and max: 0 is the panel scale, 1 the hotbar scale and 2 the
 * pill scale.
 */
private static final String[] SLIDER_LABELS = {"HUD Size", "Hotbar Size", "Race Level Size"};
/**
 * Toggle indices match tget and ttoggle in the same order.
 */
private static final String[] TOGGLE_LABELS = {"Custom Hotbar", "Race Level Pills", "Player Name", "Armor Icon"};

// ===== layout: content-relative offsets (Y is inside the scrolling list) =====
private static final int HDR_APP  = 0,   STYLE_Y = 14, THEME_Y = 38;
/**
 * WHEEL is the wheel diameter in pixels, so the wheel spans content offsets 102 to 186, leaving
 * room for the hint line before the SIZE header at 196.
 */
private static final int HDR_CUSTOM = 66, TARGET_Y = 80, WHEEL_Y = 102, WHEEL = 84;
/**
 * The three sliders sit at offsets 212, 238 and 264.
 */
private static final int HDR_SIZE = 196, SLIDER0 = 212, SLIDER_STEP = 26;
/**
 * Toggles sit at 310, 330, 350 and 370. TOTAL is the full content height that maxScroll and the
 * scrollbar size are computed from, so it must grow if content is added below RESET_Y.
 */
private static final int HDR_OPT  = 294, TOG0 = 310, TOG_STEP = 20, RESET_Y = 394, TOTAL = 416;
/**
 * These codes are above the slider indices 0 to 2, so the single drag field can hold either a
 * slider index or a picker control.
 */
private static final int DRAG_WHEEL = 10, DRAG_VALUE = 11;

// ===== panel geometry =====
private int px, py, pw, ph;           // panel rect (fixed)
/**
 * The viewport starts below the title row and the divider drawn at y + 18.
 */
private int vy0() { return py + 22; } // viewport top (below divider)
private int vy1() { return py + ph - 3; }
/**
 * Converts a content offset to a screen y. For example, with py = 50 and scroll = 30, offset 102
 * maps to 50 + 22 + 102 - 30 = 144.
 */
private int yOf(int off) { return vy0() + off - scroll; }
private int lx()   { return px + 10; }     // left content edge
private int cwid() { return pw - 26; }     // content width (keeps a scrollbar slot)
private int rx()   { return px + pw - 14; } // usable right edge
/**
 * Three 58-px buttons with 4-px gaps total 182 px and are right-aligned to rx(). With rx() = 300
 * they start at 118, 180 and 242.
 */
private int styleBtnX(int i) { final int n = 3, BW = 58, GAP = 4, TOT = n * BW + (n - 1) * GAP; return rx() - TOT + i * (BW + GAP); }
/**
 * The extra slot is the custom swatch. render treats the index equal to RpgHudSettings.CUSTOM as
 * that swatch.
 */
private int swatchCount() { return RpgHudSettings.THEMES.length + 1; } // themes + custom
private int swatchX(int i) { final int SW = 20, GAP = 4, n = swatchCount(), TOT = n * SW + (n - 1) * GAP; return rx() - TOT + i * (SW + GAP); }

// wheel + colour-column geometry (wheel at the left content edge, column to its right)
private int wheelX()  { return lx(); }
private int wheelCx() { return wheelX() + WHEEL / 2; }
private int wheelCy() { return yOf(WHEEL_Y) + WHEEL / 2; }
private int rcolX()   { return lx() + WHEEL + 14; }
/**
 * The width never drops below 70, even on a narrow panel, so the column may extend past rx().
 */
private int rcolW()   { return Math.max(70, rx() - rcolX()); }
private int hexY()    { return yOf(WHEEL_Y) + 10; }
/**
 * Capped at 80, and kept 30 px short of the column so the colour swatch drawn after the field
 * still fits.
 */
private int hexW()    { return Math.min(80, rcolW() - 30); }
private int valBarY() { return yOf(WHEEL_Y) + 43; }

/**
 * The two target buttons split the content width around a 4-px gap.
 */
private int targetW() { return (cwid() - 4) / 2; }

// ===== interaction state =====
private int scroll = 0, maxScroll = 0;
/**
 * -1 means no drag. Otherwise it holds a slider index or DRAG_WHEEL or DRAG_VALUE.
 */
private int drag = -1;
private boolean inited = false;
// colour picker state: target 0 = frame/primary, 1 = accent. HSV of current target.
private int target = 0;
/**
 * hue and sat are fractions from 0 to 1, used directly as the wheel angle fraction and the radius
 * fraction.
 */
private float hue, sat, val;
private String hexBuf = "";
private boolean hexFocused = false, hexBad = false;
// wheel texture (regenerated when brightness changes)
private static final int WTEX = 128;
private DynamicTexture wheelTex;
private ResourceLocation wheelLoc;
/**
 * The brightness last baked into the wheel pixels. -1 forces a rebuild.
 */
private float wheelVal = -1f;

/**
 * Any index other than 0 or 1 reads pillScale.
 */
private static float get(int i) { return i == 0 ? RpgHudSettings.panelScale : (i == 1 ? RpgHudSettings.hotbarScale : RpgHudSettings.pillScale); }
private static void set(int i, float v) { if (i == 0) RpgHudSettings.panelScale = v; else if (i == 1) RpgHudSettings.hotbarScale = v; else RpgHudSettings.pillScale = v; }
/**
 * Ranges are 0.60 to 1.60 for the panel, 0.60 to 1.50 for the hotbar and 0.50 to 1.50 for the
 * pills.
 */
private static float min(int i) { return i == 0 ? 0.60f : (i == 1 ? 0.60f : 0.50f); }
private static float max(int i) { return i == 0 ? 1.60f : (i == 1 ? 1.50f : 1.50f); }
/**
 * Index 3 and above read showArmor.
 */
private static boolean tget(int i) { return i == 0 ? RpgHudSettings.customHotbar : (i == 1 ? RpgHudSettings.showPills : (i == 2 ? RpgHudSettings.showName : RpgHudSettings.showArmor)); }
private static void ttoggle(int i) {
    if (i == 0) RpgHudSettings.customHotbar = !RpgHudSettings.customHotbar;
    else if (i == 1) RpgHudSettings.showPills = !RpgHudSettings.showPills;
    else if (i == 2) RpgHudSettings.showName = !RpgHudSettings.showName;
    else RpgHudSettings.showArmor = !RpgHudSettings.showArmor;
}

private int targetRgb() { return (target == 0 ? RpgHudSettings.customPrimary : RpgHudSettings.customAccent) & 0xFFFFFF; }

/**
 * Writes the colour without saving it. applyHex saves at once, while wheel and brightness drags
 * save in mouseReleased.
 */
private void setTargetRgb(int rgb) {
    if (target == 0) RpgHudSettings.customPrimary = rgb & 0xFFFFFF; else RpgHudSettings.customAccent = rgb & 0xFFFFFF;
    RpgHudSettings.theme = RpgHudSettings.CUSTOM; // any colour edit switches to Custom
}

/**
 * Reloads the picker from the stored colour and overwrites any typed hex text. It is used on first
 * init, on a target switch, on blur, on Escape and after a reset.
 */
private void syncFromTarget() {
    int rgb = targetRgb();
    float[] hsv = RpgHudSettings.rgbToHsv(rgb);
    hue = hsv[0]; sat = hsv[1]; val = hsv[2];
    hexBuf = String.format("%06X", rgb);
    hexBad = false;
}

private void ensureInit() { if (!inited) { inited = true; syncFromTarget(); } }

/**
 * Leaves hexBuf alone while the field is focused, so an edit in progress is not overwritten.
 */
private void applyHsv() {
    int rgb = RpgHudSettings.hsvToRgb(hue, sat, val);
    setTargetRgb(rgb);
    if (!hexFocused) hexBuf = String.format("%06X", rgb);
    hexBad = false;
}

/**
 * Shorthand is doubled, so "F80" becomes "FF8800". Any other length than 3 or 6 returns false, and
 * a successful parse saves immediately.
 */
private boolean applyHex(String digits) {
    String d = digits;
    if (d.length() == 3) d = "" + d.charAt(0) + d.charAt(0) + d.charAt(1) + d.charAt(1) + d.charAt(2) + d.charAt(2);
    if (d.length() != 6) return false;
    try {
        int rgb = Integer.parseInt(d, 16) & 0xFFFFFF;
        float[] hsv = RpgHudSettings.rgbToHsv(rgb);
        // For example, "FFFFFF" has saturation 0, so the earlier hue stays and dragging outward
        // from the centre resumes it.
        if (hsv[1] > 0 && hsv[2] > 0) hue = hsv[0]; // keep hue through black/white
        sat = hsv[1]; val = hsv[2];
        setTargetRgb(rgb);
        hexBuf = d.toUpperCase();
        hexBad = false;
        RpgHudSettings.save();
        return true;
    } catch (NumberFormatException e) {
        return false;
    }
}

/**
 * The texture is created and registered once. After that, its pixels are re-baked only when the
 * brightness has moved by more than 0.004 since the last bake, so hue and saturation drags cost
 * nothing, while a brightness drag refills all 128 × 128 pixels.
 */
private void ensureWheel() {
    if (wheelTex == null) {
        NativeImage img = new NativeImage(NativeImage.Format.RGBA, WTEX, WTEX, true);
        wheelTex = new DynamicTexture(img);
        try { wheelTex.m_117960_(true, false); } catch (Throwable ignore) { } // linear filter
        wheelLoc = Minecraft.m_91087_().m_91097_().m_118490_("vampire_hud_wheel", wheelTex);
        wheelVal = -1f;
    }
    if (Math.abs(val - wheelVal) > 0.004f) {
        NativeImage img = wheelTex.m_117991_();
        if (img != null) {
            float c = WTEX / 2f;
            for (int y = 0; y < WTEX; y++) {
                for (int x = 0; x < WTEX; x++) {
                    // Pixel centres are normalised to the range -1 to 1 around the middle. The
                    // distance becomes saturation and the angle becomes hue, the same mapping that
                    // setFromWheel and the marker use. For example, pixel (127, 64) gives dx ≈
                    // 0.992 and dy ≈ 0.008, so hue ≈ 0.001 at near-full saturation.
                    float dx = (x + 0.5f - c) / c, dy = (y + 0.5f - c) / c;
                    float dist = (float) Math.sqrt(dx * dx + dy * dy);
                    // Pixels outside the disc are left fully transparent.
                    if (dist > 1f) { img.m_84988_(x, y, 0); continue; }
                    float h = (float) (Math.atan2(dy, dx) / (Math.PI * 2));
                    if (h < 0) h += 1f;
                    int rgb = RpgHudSettings.hsvToRgb(h, dist, val);
                    int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
                    // For example, dist 0.985 gives an alpha of round(255 × 0.015 / 0.03) = 128.
                    int a = dist > 0.97f ? Math.round(255 * (1f - dist) / 0.03f) : 255; // anti-aliased edge
                    img.m_84988_(x, y, (a << 24) | (b << 16) | (g << 8) | r); // ABGR
                }
            }
            wheelTex.m_117985_();
        }
        wheelVal = val;
    }
}

/** Frees the wheel texture. */
public void dispose() {
    // Resetting wheelVal to -1 makes the next ensureWheel rebuild the texture from scratch.
    if (wheelLoc != null) {
        try { Minecraft.m_91087_().m_91097_().m_118513_(wheelLoc); } catch (Throwable ignore) { }
    }
    wheelTex = null; wheelLoc = null; wheelVal = -1f;
}

/** Drops hex-field focus without committing the edit. */
public void blur() {
    // Only acts when focused, so calling it when nothing is being typed leaves the picker state
    // untouched.
    if (hexFocused) {
        hexFocused = false;
        if (inited) syncFromTarget(); // discard the uncommitted hex edit
    }
}

public void render(GuiGraphics g, Font font, int x, int y, int w, int h, int mx, int my) {
    // These fields are stored for the hit tests in mouseClicked and the drag setters, which run
    // between renders.
    this.px = x; this.py = y; this.pw = w; this.ph = h;
    ensureInit();
    // For example, with a panel height of 300 the viewport is 300 - 3 - 22 = 275, so maxScroll =
    // 416 - 275 = 141. scroll is clamped again in case the panel grew.
    maxScroll = Math.max(0, TOTAL - (vy1() - vy0()));
    scroll = Math.max(0, Math.min(scroll, maxScroll));

    // top-level card
    g.m_280509_(x, y, x + w, y + h, PANEL);
    outline(g, x, y, w, h, DIM);
    g.m_280056_(font, "HUD SETTINGS", x + 8, y + 6, GOLD, false);
    String note = "Saved automatically";
    g.m_280056_(font, note, x + w - 8 - font.m_92895_(note), y + 6, SUB, false);
    g.m_280509_(x + 4, y + 18, x + w - 4, y + 19, 0x30FFFFFF);

    // clip content to the viewport
    g.m_280588_(x + 2, vy0(), x + w - 2, vy1());

    // APPEARANCE: style + theme
    header(g, font, "APPEARANCE", yOf(HDR_APP));
    int sy = yOf(STYLE_Y);
    g.m_280056_(font, "Style", lx(), sy + 5, TXT, false);
    for (int i = 0; i < 3; i++) {
        int bx = styleBtnX(i); boolean sel = RpgHudSettings.style == i;
        // Hover also requires inView, so a control scrolled under the title area never highlights.
        boolean hov = in(mx, my, bx, sy, 58, 16) && inView(my);
        g.m_280509_(bx, sy, bx + 58, sy + 16, sel ? 0x60D9A04A : (hov ? 0x30FFFFFF : 0x18FFFFFF));
        if (sel) outline(g, bx, sy, 58, 16, ACC);
        String s = RpgHudSettings.STYLE_NAMES[i];
        g.m_280056_(font, s, bx + (58 - font.m_92895_(s)) / 2, sy + 4, sel ? 0xFFFFFFFF : SUB, false);
    }
    int ty = yOf(THEME_Y);
    g.m_280056_(font, "Color Theme", lx(), ty + 1, TXT, false);
    g.m_280056_(font, RpgHudSettings.theme().name(), lx(), ty + 11, GOLD, false);
    for (int i = 0; i < swatchCount(); i++) {
        int bx = swatchX(i), by = ty;
        boolean custom = i == RpgHudSettings.CUSTOM;
        boolean sel = RpgHudSettings.theme == i;
        boolean hov = in(mx, my, bx, by, 20, 18) && inView(my);
        int border = sel ? 0xFFFFFFFF : (hov ? SUB : 0xFF14141C);
        g.m_280509_(bx - 1, by - 1, bx + 20 + 1, by + 19, border);
        if (custom) {
            // Five 4-px stripes fill the 20-px swatch, and the two dark rectangles drawn after
            // them form the plus sign.
            int seg = 4; // 5 hue stripes + a dark +
            for (int k = 0; k < 5; k++) {
                int c = 0xFF000000 | RpgHudSettings.hsvToRgb(k / 5f, 0.85f, 1f);
                g.m_280509_(bx + k * seg, by, bx + (k + 1) * seg, by + 18, c);
            }
            g.m_280509_(bx + 7, by + 7, bx + 13, by + 11, 0xCC000000);
            g.m_280509_(bx + 9, by + 5, bx + 11, by + 13, 0xCC000000);
        } else {
            // Other swatches preview the theme's hi, mid, bodyTop and accent colours.
            RpgHudSettings.Theme th = RpgHudSettings.THEMES[i];
            g.m_280024_(bx, by, bx + 20, by + 18, th.hi(), th.mid());
            g.m_280509_(bx, by + 12, bx + 20, by + 18, th.bodyTop());
            g.m_280509_(bx + 20 - 5, by + 2, bx + 20 - 2, by + 5, th.accent());
        }
    }

    // CUSTOM COLORS: target + colour wheel + value
    header(g, font, "CUSTOM COLORS", yOf(HDR_CUSTOM));
    int tgY = yOf(TARGET_Y);
    String[] tNames = {"Frame Color", "Accent Color"};
    // The small swatches read the stored colours directly, not the picker's HSV values.
    int[] tRgb = {RpgHudSettings.customPrimary, RpgHudSettings.customAccent};
    for (int i = 0; i < 2; i++) {
        int bx = lx() + i * (targetW() + 4); boolean sel = target == i;
        boolean hov = in(mx, my, bx, tgY, targetW(), 16) && inView(my);
        g.m_280509_(bx, tgY, bx + targetW(), tgY + 16, sel ? 0x60D9A04A : (hov ? 0x30FFFFFF : 0x18FFFFFF));
        if (sel) outline(g, bx, tgY, targetW(), 16, ACC);
        g.m_280056_(font, tNames[i], bx + 6, tgY + 4, sel ? 0xFFFFFFFF : SUB, false);
        g.m_280509_(bx + targetW() - 20, tgY + 3, bx + targetW() - 5, tgY + 13, 0xFF000000);
        g.m_280509_(bx + targetW() - 19, tgY + 4, bx + targetW() - 6, tgY + 12, 0xFF000000 | tRgb[i]);
    }

    // colour wheel
    ensureWheel();
    int wx = wheelX(), wy = yOf(WHEEL_Y), cx = wheelCx(), cy = wheelCy(), R = WHEEL / 2;
    // The backing disc is 1 px wider than the wheel radius, so it shows around the faded edge.
    fillCircle(g, cx, cy, R + 1, 0xFF0A0A10);                 // dark backing ring
    // Blending lets the transparent corners and the anti-aliased edge of the texture show the
    // backing.
    RenderSystem.enableBlend();
    g.m_280411_(wheelLoc, wx, wy, WHEEL, WHEEL, 0f, 0f, WTEX, WTEX, WTEX, WTEX); // draw the wheel texture
    double ang = hue * Math.PI * 2;
    // The marker uses the same radius as setFromWheel's divisor. With R = 42, full saturation sits
    // 41 px from the centre.
    int mkx = cx + (int) Math.round(Math.cos(ang) * sat * (R - 1));
    int mky = cy + (int) Math.round(Math.sin(ang) * sat * (R - 1));
    g.m_280509_(mkx - 4, mky - 4, mkx + 4, mky + 4, 0xFFFFFFFF);
    g.m_280509_(mkx - 3, mky - 3, mkx + 3, mky + 3, 0xFF000000);
    g.m_280509_(mkx - 2, mky - 2, mkx + 2, mky + 2, 0xFF000000 | RpgHudSettings.hsvToRgb(hue, sat, val));

    // hex field + swatch (next to the wheel)
    int rc = rcolX(), rw = rcolW();
    g.m_280056_(font, "HEX", rc, wy, TXT, false);
    int hx = rc, hy = hexY(), hw = hexW();
    g.m_280509_(hx - 1, hy - 1, hx + hw + 1, hy + 15, hexFocused ? 0xFFFFFFFF : (hexBad ? 0xFFE05555 : DIM));
    g.m_280509_(hx, hy, hx + hw, hy + 14, 0xFF0C0C14);
    // The underscore cursor blinks on a 450 ms half-period.
    String shown = "#" + hexBuf + (hexFocused && (System.currentTimeMillis() / 450) % 2 == 0 ? "_" : "");
    g.m_280056_(font, shown, hx + 4, hy + 3, hexBad ? 0xFFE05555 : TXT, false);
    int sw0 = hx + hw + 6;                                     // current colour swatch
    g.m_280509_(sw0 - 1, hy - 1, sw0 + 23, hy + 15, 0xFF000000);
    g.m_280509_(sw0, hy, sw0 + 22, hy + 14, 0xFF000000 | (targetRgb() & 0xFFFFFF));

    // brightness strip (drag to set value)
    int vby = valBarY(), vbw = rw;
    g.m_280056_(font, "Brightness", rc, vby - 12, TXT, false);
    String vp = Math.round(val * 100) + "%";
    g.m_280056_(font, vp, rc + vbw - font.m_92895_(vp), vby - 12, GOLD, false);
    // rcolW() is at least 70, so segs is always 48. Here t = k / 47 makes the first segment black
    // and the last one the full-brightness colour.
    int segs = Math.min(48, vbw), top = RpgHudSettings.hsvToRgb(hue, sat, 1f);
    for (int k = 0; k < segs; k++) {
        int x0 = rc + k * vbw / segs, x1 = rc + (k + 1) * vbw / segs;
        float t = k / (float) (segs - 1);
        g.m_280509_(x0, vby, x1, vby + 8, RpgHudSettings.mix(0, top, t));
    }
    outline(g, rc - 1, vby - 1, vbw + 2, 10, 0xFF14141C);
    // The white knob sits at val times the bar width from its left edge.
    int kx = rc + Math.round(val * vbw);
    g.m_280509_(kx - 1, vby - 2, kx + 2, vby + 10, 0xFFFFFFFF);

    // palette preview (derived colours of the active theme)
    g.m_280056_(font, "Palette", rc, vby + 14, TXT, false);
    RpgHudSettings.Theme th = RpgHudSettings.theme();
    int[] pal = {th.outline(), th.lo(), th.mid(), th.hi(), th.bodyTop(), th.accent()};
    // Five 3-px gaps account for the 15 px. For example, rw = 120 gives six cells of 17 px each.
    int cw = (rw - 15) / pal.length;
    for (int i = 0; i < pal.length; i++) {
        int x0 = rc + i * (cw + 3);
        g.m_280509_(x0 - 1, vby + 25, x0 + cw + 1, vby + 37, 0xFF14141C);
        g.m_280509_(x0, vby + 26, x0 + cw, vby + 36, pal[i]);
    }
    g.m_280056_(font, "Drag the wheel, or type / paste a hex code", lx(), yOf(WHEEL_Y) + WHEEL + 4, SUB, false);

    // SIZE
    header(g, font, "SIZE", yOf(HDR_SIZE));
    for (int i = 0; i < 3; i++) {
        int base = yOf(SLIDER0 + i * SLIDER_STEP), bx = lx(), by = base + 11, bw = cwid();
        // A slider stays highlighted while it is being dragged, even after the cursor leaves it.
        boolean hov = (in(mx, my, bx, by - 3, bw, 14) && inView(my)) || drag == i;
        g.m_280056_(font, SLIDER_LABELS[i], bx, base, TXT, false);
        String v = Math.round(get(i) * 100) + "%";
        g.m_280056_(font, v, bx + bw - font.m_92895_(v), base, GOLD, false);
        g.m_280509_(bx, by, bx + bw, by + 8, 0xFF2A2A38);
        // For example, a HUD size of 1.00 fills (1.00 - 0.60) / 1.00 = 40% of the track.
        float f = (get(i) - min(i)) / (max(i) - min(i));
        int fw = (int) (bw * Math.max(0f, Math.min(1f, f)));
        g.m_280509_(bx, by, bx + fw, by + 8, hov ? 0xFFEAB45E : ACC);
        g.m_280509_(bx + fw - 1, by - 2, bx + fw + 2, by + 10, 0xFFFFFFFF);
    }

    // OPTIONS
    header(g, font, "OPTIONS", yOf(HDR_OPT));
    for (int i = 0; i < 4; i++) {
        int by = yOf(TOG0 + i * TOG_STEP), bx = lx(), bw = cwid();
        boolean hov = in(mx, my, bx, by, bw, 16) && inView(my);
        boolean on = tget(i);
        g.m_280509_(bx, by, bx + bw, by + 16, hov ? 0x30FFFFFF : 0x18FFFFFF);
        g.m_280056_(font, TOGGLE_LABELS[i], bx + 6, by + 4, TXT, false);
        String s = on ? "ON" : "OFF"; int sw = font.m_92895_(s) + 8;
        g.m_280509_(bx + bw - sw - 4, by + 2, bx + bw - 4, by + 14, on ? 0x606FD16F : 0x40666680);
        g.m_280056_(font, s, bx + bw - sw, by + 4, on ? ON : OFF, false);
    }
    String hint = "Custom Hotbar OFF = vanilla hotbar";
    // Offset 390 places the hint between the last toggle, which ends at 386, and the reset button
    // at 394.
    g.m_280056_(font, hint, lx() + 2, yOf(390) - 2, SUB, false);
    int ry = yOf(RESET_Y), rw2 = 100;
    boolean rhov = in(mx, my, lx(), ry, rw2, 14) && inView(my);
    g.m_280509_(lx(), ry, lx() + rw2, ry + 14, rhov ? 0x80D9A04A : 0x40D9A04A);
    outline(g, lx(), ry, rw2, 14, ACC);
    String rl = "RESET DEFAULTS";
    g.m_280056_(font, rl, lx() + (rw2 - font.m_92895_(rl)) / 2, ry + 3, TXT, false);

    g.m_280618_(); // end clip

    // scrollbar
    if (maxScroll > 0) {
        // The thumb height is proportional to the visible share, with a minimum of 14. For
        // example, vh = 275 gives 275 × 275 / 416 = 181.
        int vh = vy1() - vy0(), bh = Math.max(14, vh * vh / TOTAL);
        int by = vy0() + (int) ((vh - bh) * (scroll / (float) maxScroll));
        g.m_280509_(x + w - 5, by, x + w - 3, by + bh, ACC);
    }
}

private void header(GuiGraphics g, Font font, String text, int y) {
    g.m_280056_(font, text, lx(), y + 1, GOLD, false);
    g.m_280509_(lx() + font.m_92895_(text) + 6, y + 5, rx(), y + 6, 0x30FFFFFF);
}

/**
 * Only left clicks inside the viewport count, and controls are tested in a fixed order where the
 * first hit wins. The hex field is tested first so that clicking it does not discard the edit in
 * progress.
 */
public boolean mouseClicked(double mx, double my, int button) {
    ensureInit();
    if (button != 0 || !inView(my)) return false;
    // hex field first (starts a typing edit, doesn't discard it)
    boolean onHex = in(mx, my, rcolX(), hexY(), hexW(), 14);
    if (onHex) { hexFocused = true; return true; }
    if (hexFocused) { hexFocused = false; syncFromTarget(); } // clicking elsewhere discards the edit

    // style buttons
    int sy = yOf(STYLE_Y);
    for (int i = 0; i < 3; i++) {
        if (in(mx, my, styleBtnX(i), sy, 58, 16)) { RpgHudSettings.style = i; RpgHudSettings.save(); return true; }
    }
    // theme swatches (the last one is Custom)
    int ty = yOf(THEME_Y);
    for (int i = 0; i < swatchCount(); i++) {
        if (in(mx, my, swatchX(i), ty, 20, 18)) { RpgHudSettings.theme = i; RpgHudSettings.save(); return true; }
    }
    // colour-target selector
    int tgY = yOf(TARGET_Y);
    for (int i = 0; i < 2; i++) {
        // Switching target reloads hue, saturation, brightness and hex text from the other stored
        // colour.
        if (in(mx, my, lx() + i * (targetW() + 4), tgY, targetW(), 16)) { target = i; syncFromTarget(); return true; }
    }
    // colour wheel (drag support)
    double dx = mx - wheelCx(), dy = my - wheelCy();
    // The hit radius is 3 px beyond the drawn wheel, up to 45 px. setFromWheel caps saturation at
    // 1 for those edge clicks.
    if (Math.sqrt(dx * dx + dy * dy) <= WHEEL / 2 + 3) { drag = DRAG_WHEEL; setFromWheel(mx, my); return true; }
    // brightness strip (drag support)
    if (in(mx, my, rcolX(), valBarY() - 3, rcolW(), 14)) { drag = DRAG_VALUE; setFromValueBar(mx); return true; }
    // size sliders
    for (int i = 0; i < 3; i++) {
        int by = yOf(SLIDER0 + i * SLIDER_STEP) + 11;
        if (in(mx, my, lx(), by - 3, cwid(), 14)) { drag = i; setFromMouse(mx); return true; }
    }
    // toggles
    for (int i = 0; i < 4; i++) {
        if (in(mx, my, lx(), yOf(TOG0 + i * TOG_STEP), cwid(), 16)) { ttoggle(i); RpgHudSettings.save(); return true; }
    }
    // reset
    if (in(mx, my, lx(), yOf(RESET_Y), 100, 14)) {
        RpgHudSettings.reset(); RpgHudSettings.save();
        // The picker returns to the frame colour and reloads from the reset values.
        target = 0; syncFromTarget();
        return true;
    }
    return false;
}

public boolean mouseDragged(double mx, double my) {
    // Continues the control chosen in mouseClicked until mouseReleased clears drag.
    if (drag < 0) return false;
    if (drag == DRAG_WHEEL) setFromWheel(mx, my);
    else if (drag == DRAG_VALUE) setFromValueBar(mx);
    else setFromMouse(mx);
    return true;
}

/**
 * Saves once on release instead of on every drag step.
 */
public void mouseReleased() { if (drag >= 0) { drag = -1; RpgHudSettings.save(); } }

public boolean mouseScrolled(double delta) {
    if (maxScroll <= 0) return false;
    // Each scroll unit moves 14 px, and a positive delta scrolls toward the top.
    scroll = (int) Math.max(0, Math.min(maxScroll, scroll - delta * 14));
    return true;
}

/**
 * Saturation is the distance divided by 41 px, capped at 1, so a point 20.5 px out gives 0.5.
 * Within 0.5 px of the centre the angle is meaningless, so the hue is kept.
 */
private void setFromWheel(double mx, double my) {
    double dx = mx - wheelCx(), dy = my - wheelCy();
    double dist = Math.sqrt(dx * dx + dy * dy);
    sat = (float) Math.min(1, dist / (WHEEL / 2 - 1.0));
    if (dist > 0.5) {
        float h = (float) (Math.atan2(dy, dx) / (Math.PI * 2));
        hue = h < 0 ? h + 1 : h;
    }
    if (val < 0.05f) val = 0.05f; // keep the chosen hue from collapsing to black
    applyHsv();
}

private void setFromValueBar(double mx) {
    // Brightness is the cursor's fraction across the strip, clamped to 0 through 1.
    val = (float) Math.max(0, Math.min(1, (mx - rcolX()) / rcolW()));
    applyHsv();
}

private void setFromMouse(double mx) {
    // For example, with cwid() = 200 and the mouse 137 px right of lx(), f = 0.685. The HUD slider
    // then gives 0.60 + 0.685 = 1.285, which snaps to round(25.7) / 20 = 1.30.
    float f = (float) ((mx - lx()) / cwid());
    f = Math.max(0, Math.min(1, f));
    float v = min(drag) + f * (max(drag) - min(drag));
    v = Math.round(v * 20f) / 20f; // snap 5%
    set(drag, RpgHudSettings.clamp(v, min(drag), max(drag)));
}

/** True while the hex field is being edited. */
public boolean isTyping() { return hexFocused; }

/**
 * Non-hex characters and extra digits are ignored but still consumed. The sixth digit applies the
 * colour at once, without pressing Enter.
 */
public boolean charTyped(char c) {
    if (!hexFocused) return false;
    if (isHex(c) && hexBuf.length() < 6) {
        hexBuf = hexBuf + Character.toUpperCase(c);
        hexBad = false;
        if (hexBuf.length() == 6) applyHex(hexBuf);
    }
    return true; // swallow every char while focused
}

public boolean keyPressed(int key, int scan, int mods) {
    if (!hexFocused) return false;
    Minecraft mc = Minecraft.m_91087_();
    if (key == GLFW.GLFW_KEY_ESCAPE) { hexFocused = false; syncFromTarget(); return true; } // Esc: discard, stay open
    if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) { // Enter applies; closes only if it parsed
        // A 3-digit buffer expands and applies. Other lengths mark the field bad and keep it
        // focused for correction.
        if (!applyHex(hexBuf)) hexBad = true;
        if (!hexBad) hexFocused = false;
        return true;
    }
    // Deleting a digit also clears the error tint until the next attempt.
    if (key == GLFW.GLFW_KEY_BACKSPACE) { if (!hexBuf.isEmpty()) hexBuf = hexBuf.substring(0, hexBuf.length() - 1); hexBad = false; return true; }
    if (Screen.m_96637_()) { // ctrl+V / ctrl+C / ctrl+A
        if (key == GLFW.GLFW_KEY_V) { // paste from clipboard, accepting any common hex format
            String clip = mc.f_91068_.m_90876_();
            String d = parseHexText(clip);
            // An unparsable clipboard, or a null one, marks the field bad and leaves the old
            // buffer in place.
            if (d != null) { hexBuf = d; if (!applyHex(d)) hexBad = true; } else hexBad = true;
            return true;
        }
        // Copies whatever is typed, even a partial buffer, with a leading #.
        if (key == GLFW.GLFW_KEY_C) { mc.f_91068_.m_90911_("#" + hexBuf); return true; }
        // Select-all just empties the buffer, since the field has no selection.
        if (key == GLFW.GLFW_KEY_A) { hexBuf = ""; return true; } // select-all == clear here
    }
    return true; // swallow other keys while focused
}

/** Accepts #RRGGBB, RRGGBB, 0xRRGGBB, #RGB or RGB - strips prefixes and non-hex chars. */
private static String parseHexText(String s) {
    // For example, "0xff8800" gives "FF8800" and " #abc " gives "ABC". Non-hex characters are
    // dropped anywhere, so "12-34-56" gives "123456".
    if (s == null) return null;
    s = s.trim();
    if (s.startsWith("#")) s = s.substring(1);
    else if (s.toLowerCase().startsWith("0x")) s = s.substring(2);
    StringBuilder sb = new StringBuilder();
    for (char c : s.toCharArray()) if (isHex(c)) sb.append(Character.toUpperCase(c));
    String d = sb.toString();
    if (d.length() == 8) d = d.substring(0, 6); // #RRGGBBAA - drop the alpha byte
    return (d.length() == 3 || d.length() == 6) ? d : null;
}

private static boolean isHex(char c) {
    return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
}

// ---- helpers ----

private boolean inView(double my) { return my >= vy0() && my < vy1(); }

/**
 * The rectangle is half-open: the right and bottom edges are excluded, which matches the filled
 * area.
 */
private static boolean in(double mx, double my, int x, int y, int w, int h) {
    return mx >= x && mx < x + w && my >= y && my < y + h;
}

/**
 * Fills one 1-px row at a time, with a half-width taken from the circle equation at the row's
 * centre. For r = 43 the top row uses yy = -42.5, so half = round(√42.75) = 7.
 */
private static void fillCircle(GuiGraphics g, int cx, int cy, int r, int col) {
    for (int dy = -r; dy < r; dy++) {
        double yy = dy + 0.5;
        int half = (int) Math.round(Math.sqrt(r * r - yy * yy));
        if (half > 0) g.m_280509_(cx - half, cy + dy, cx + half, cy + dy + 1, col);
    }
}

/** 1 px border rectangle. */
private static void outline(GuiGraphics g, int x, int y, int w, int h, int c) {
    // Top, bottom, left and right edges are drawn in that order, each 1 px thick and inside the w
    // × h box.
    g.m_280509_(x, y, x + w, y + 1, c);
    g.m_280509_(x, y + h - 1, x + w, y + h, c);
    g.m_280509_(x, y, x + 1, y + h, c);
    g.m_280509_(x + w - 1, y, x + w, y + h, c);
}

}
