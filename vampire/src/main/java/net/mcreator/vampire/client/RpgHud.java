package net.mcreator.vampire.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;

import net.mcreator.vampire.eventhandlers.WerewolfSkillSystem;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * The custom RPG HUD: a character-status panel (top-left) and a
 * skinned hotbar (bottom-center), both coloured by the shared theme.
 *
 * <p>The bars, the icons and the LV dial are all drawn with
 * {@code GuiGraphics} fill calls.
 */
@Mod.EventBusSubscriber(modid = "vampire", value = Dist.CLIENT)
public class RpgHud {

    private static final Logger LOG = LogUtils.getLogger();
    private static long lastErrMs = 0;
    private static boolean announced = false;

    // ===== COLOURS =====
    private static final int GOLD = 0xFFFFD35A;         // absorption
    private static final int VAMP_ACC = 0xFFC02040;     // vampire accent
    private static final int WOLF_ACC = 0xFFFF8A3C;     // werewolf accent
    private static final int LVL_GREEN = 0xFF7CFF4A;    // level text

    // ===== PANEL GEOMETRY =====
    private static final int PCX = 27, PCY = 27, PR = 23;     // portrait centre and radius
    private static final int PLATE_X = 30, PLATE_Y = 8;       // plate top-left
    private static final int PLATE_W = 128, PLATE_H = 42;
    private static final int BAR_X = 54, BAR_W = 94;          // bar column

    // ===== BAR SMOOTHING =====
    // The bars "slide" towards the real value instead of jumping. Each
    // one tracks a front value (the fill) and a ghost value (a trail
    // that catches up slower). The drop is an immediate "hit" and the
    // rise a slow "heal".
    private static final class Smooth {
        float front = -1f, ghost = -1f; // -1 = not initialised yet
        void tick(float target, float dt) {
            // Targets are always clamped to 0..1, so the -1 sentinel cannot clash with a real
            // value. The first tick snaps both values without animating.
            if (front < 0) { ghost = target; front = target; return; }
            if (target < front) front = target;                       // drop: immediate
            else front += (target - front) * (1f - (float) Math.exp(-dt * 10f)); // heal: smooth
            if (ghost < front) ghost = front;                         // gain: follow immediately
            else ghost += (front - ghost) * (1f - (float) Math.exp(-dt * 2f));   // drain: trails slowly
            // Once line 66 has run, ghost is never below front, so this difference is never
            // negative. A gap under 0.003 snaps shut: on a 94 px bar that is about 0.28 px, less
            // than one pixel.
            if (ghost - front < 0.003f) ghost = front;                // settle exactly
        }
    }
    /**
     * There is one state per bar, shared by all three styles, so switching style keeps the bars
     * where they are.
     */
    private static final Smooth HP = new Smooth();
    private static final Smooth SEC = new Smooth();
    private static final Smooth XP = new Smooth();
    /**
     * Only drawPanel updates this. Frames that skip the panel leave it stale, so the next dt hits
     * the 0.1 s cap.
     */
    private static long lastMs = 0;

    // ---- vanilla GUI overlays to suppress ----
    // The vanilla health, armour, food and XP bars are replaced by the panel; the air bar is
    // replaced by the custom hotbar's bubbles while that hotbar is on.
    @SubscribeEvent
    public static void onVanillaOverlay(RenderGuiOverlayEvent.Pre event) {
        NamedGuiOverlay id = event.getOverlay();
        if (id == VanillaGuiOverlay.PLAYER_HEALTH.type()
                || id == VanillaGuiOverlay.ARMOR_LEVEL.type()
                || id == VanillaGuiOverlay.FOOD_LEVEL.type()
                || id == VanillaGuiOverlay.EXPERIENCE_BAR.type()
                || (id == VanillaGuiOverlay.AIR_LEVEL.type() && RpgHudSettings.customHotbar)) {
            event.setCanceled(true);
            return;
        }
        // Skinned hotbar (colours from the shared theme). In spectator mode
        // it is left vanilla so the spectator menu can replace it.
        if (id == VanillaGuiOverlay.HOTBAR.type()) {
            Minecraft mc = Minecraft.m_91087_();
            boolean spectator = mc.f_91072_ != null && mc.f_91072_.m_105295_() == GameType.SPECTATOR;
            // The hotbar is cancelled only when the custom one will be drawn. Otherwise vanilla
            // stays.
            if (!spectator && RpgHudSettings.customHotbar) event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onGuiPost(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        if (mc.f_91066_.f_92062_) return; // F1 hides everything, including this HUD

        GuiGraphics g = event.getGuiGraphics();
        int sw = mc.m_91268_().m_85445_();
        int sh = mc.m_91268_().m_85446_();
        // Any error while drawing is caught here, so the HUD never throws into the game's render
        // loop.
        try {
            if (!announced) { announced = true; LOG.info("[RpgHud] rendering started ({}x{})", sw, sh); }
            PoseStack ps = g.m_280168_();
            if (!mc.f_91066_.f_92063_) {
                // Panel scales from the top-left corner.
                ps.m_85836_();
                try {
                    ps.m_85841_(RpgHudSettings.panelScale, RpgHudSettings.panelScale, 1f);
                    drawPanel(g, mc, mc.f_91074_);
                } finally { ps.m_85849_(); }
            }
            if (RpgHudSettings.customHotbar) {
                // Scale from the bottom-centre: it stays anchored to the sh edge.
                ps.m_85836_();
                try {
                    float hs = RpgHudSettings.hotbarScale;
                    // Translate to (sw/2, sh), scale, then translate back, so the bottom-centre
                    // point stays fixed. At hs = 0.8, a point 100 px left of centre ends up 80 px
                    // left.
                    ps.m_252880_(sw / 2f, sh, 0);
                    ps.m_85841_(hs, hs, 1f);
                    ps.m_252880_(-sw / 2f, -sh, 0);
                    drawHotbar(g, mc, mc.f_91074_, sw, sh);
                } finally { ps.m_85849_(); }
            }
        } catch (Throwable t) {
            long now = System.currentTimeMillis();
            // Errors are logged at most once every 5000 ms, so a failure on every frame does not
            // flood the log.
            if (now - lastErrMs > 5000) { lastErrMs = now; LOG.error("[RpgHud] render error", t); }
        }
    }

    // =====================================================================
    //  STATUS PANEL (top-left)
    // =====================================================================
    private static void drawPanel(GuiGraphics g, Minecraft mc, LocalPlayer p) {
        long now = System.currentTimeMillis();
        // The first frame assumes about 60 fps. Later gaps are capped at 0.1 s, so after a 2 s
        // pause the bars move one 0.1 s step instead of jumping straight to the target.
        float dt = lastMs == 0 ? 0.016f : Math.min((now - lastMs) / 1000f, 0.1f); // clamped to 0.1 s
        lastMs = now;
        // This requires max blood > 0, so the b / mb division in drawBars never divides by zero.
        boolean vamp = BloodHudOverlay.hudIsVampire() && BloodHudOverlay.hudMaxBlood() > 0.0;
        boolean wolf = WerewolfSkillSystem.Client.werewolf;
        RpgHudSettings.Theme t = RpgHudSettings.theme();

        // Style 1 is sleek and 2 is minimal. Any other value falls back to ornate.
        switch (RpgHudSettings.style) {
            case 1 -> panelSleek(g, mc, p, t, vamp, wolf, now, dt);
            case 2 -> panelMinimal(g, mc, p, t, vamp, now, dt);
            default -> panelOrnate(g, mc, p, t, vamp, wolf, now, dt);
        }
    }

    // ---- 0: ornate (plate, portrait circle, LV dial) ----
    private static void panelOrnate(GuiGraphics g, Minecraft mc, LocalPlayer p,
                                    RpgHudSettings.Theme t, boolean vamp, boolean wolf, long now, float dt) {
        Font font = mc.f_91062_;
        // The vampire accent wins over the werewolf accent when both apply.
        int accent = vamp ? VAMP_ACC : wolf ? WOLF_ACC : t.lo();

        int px = PLATE_X, py = PLATE_Y, pw = PLATE_W, ph = PLATE_H;
        g.m_280509_(px + 1, py + 2, px + pw + 1, py + ph + 2, 0x66000000);   // shadow
        g.m_280509_(px, py, px + pw, py + ph, t.outline());                  // dark outline
        g.m_280509_(px + 1, py + 1, px + pw - 1, py + ph - 1, t.mid());      // main body
        g.m_280509_(px + 1, py + 1, px + pw - 1, py + 2, t.hi());            // top highlight
        g.m_280509_(px + 2, py + 2, px + pw - 2, py + ph - 2, t.lo());       // inner border
        g.m_280024_(px + 3, py + 3, px + pw - 3, py + ph - 3, t.bodyTop(), t.bodyBot());
        // faction pennant (right end)
        g.m_280509_(px + pw - 6, py + ph / 2 - 1, px + pw - 3, py + ph / 2 + 2, t.accent());

        if (RpgHudSettings.showName) {
            // The name is clipped to 66 px so it stays inside the plate before the armour icon.
            String name = font.m_92834_(p.m_7755_().getString(), 66);
            g.m_280614_(font, Component.m_237113_(name).m_130940_(ChatFormatting.ITALIC), 56, 11, t.nameCol(), true);
        }
        if (RpgHudSettings.showArmor) drawArmor(g, font, px + pw - 30, 11, p.m_21230_());

        // Bars go before the portrait: the portrait circle must stay on
        // top (slot border / hurt flash).
        drawBars(g, font, p, vamp, now, dt, BAR_X, BAR_W, 22, 32, 43, 8, 3);

        fillCircle(g, PCX, PCY, PR, t.outline());
        fillCircle(g, PCX, PCY, PR - 1, t.hi());
        fillCircle(g, PCX, PCY + 1, PR - 2, t.mid());
        fillCircle(g, PCX, PCY, PR - 4, t.lo());
        fillCircle(g, PCX, PCY, PR - 5, accent);
        fillCircle(g, PCX, PCY, PR - 6, vamp ? 0xFF2A0A10 : wolf ? 0xFF2A1A0A : t.slotIn());
        ResourceLocation skin = p.m_108560_();
        // Skin region (8,8) 8x8 of the 64x64 texture is drawn 24x24 at (15,15), so it is centred
        // on PCX/PCY = 27 (15 + 12).
        g.m_280411_(skin, 15, 15, 24, 24, 8, 8, 8, 8, 64, 64);   // face
        g.m_280411_(skin, 15, 15, 24, 24, 40, 8, 8, 8, 64, 64);  // hat overlay
        // The hurt tint covers the inner circle only, matching the radius of the last portrait
        // fill.
        if (p.f_20916_ > 0) fillCircle(g, PCX, PCY, PR - 6, 0x55FF0000);

        // The dial overlaps the portrait's lower-right edge. It is drawn after the portrait so it
        // stays on top.
        int bx = 43, by = 43;
        fillCircle(g, bx, by, 9, t.outline());
        fillCircle(g, bx, by, 8, t.hi());
        fillCircle(g, bx, by + 1, 7, t.mid());
        fillCircle(g, bx, by, 6, 0xFF0F1A0A);
        String lvl = Integer.toString(p.f_36078_);
        // Longer levels shrink to stay inside the 6 px dial face: 1 digit at 1.0, 2 digits at 0.8,
        // 3 or more at 0.6.
        float ls = lvl.length() >= 3 ? 0.6f : lvl.length() == 2 ? 0.8f : 1.0f;
        textCentered(g, font, lvl, bx, by, ls, LVL_GREEN, true);
    }

    // ---- 1: sleek modern (portrait box + LV badge + thin bars) ----
    private static void panelSleek(GuiGraphics g, Minecraft mc, LocalPlayer p,
                                   RpgHudSettings.Theme t, boolean vamp, boolean wolf, long now, float dt) {
        Font font = mc.f_91062_;
        int accent = vamp ? VAMP_ACC : wolf ? WOLF_ACC : t.hi();
        int x = 4, y = 4, w = 154, h = 44;
        g.m_280509_(x + 1, y + 2, x + w + 1, y + h + 2, 0x55000000);
        g.m_280509_(x, y, x + w, y + h, t.outline());
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, t.mid());
        g.m_280024_(x + 2, y + 2, x + w - 2, y + h - 2, alpha(t.bodyTop(), 0xF2), alpha(t.bodyBot(), 0xF2));
        g.m_280509_(x + 2, y + 2, x + w - 2, y + 3, t.hi());
        // 30px portrait with a coloured border
        int hs = 30, hx = x + 7, hy = y + 7;
        g.m_280509_(hx - 1, hy - 1, hx + hs + 1, hy + hs + 1, accent);
        g.m_280509_(hx, hy, hx + hs, hy + hs, t.outline());
        ResourceLocation skin = p.m_108560_();
        g.m_280411_(skin, hx, hy, hs, hs, 8, 8, 8, 8, 64, 64);
        g.m_280411_(skin, hx, hy, hs, hs, 40, 8, 8, 8, 64, 64);
        if (p.f_20916_ > 0) g.m_280509_(hx, hy, hx + hs, hy + hs, 0x55FF0000);
        // right: LV badge + armour + name
        int bx = x + 44, bw = w - 44 - 6;
        String lv = "LV " + p.f_36078_;
        float lvS = 0.8f;
        int lvW = (int) Math.ceil(font.m_92895_(lv) * lvS);
        // LV is right-aligned in the column. Its width is measured at the 0.8 scale it is drawn
        // with.
        textAt(g, font, lv, bx + bw - lvW, y + 7f, lvS, LVL_GREEN, true);
        if (RpgHudSettings.showArmor) drawArmor(g, font, bx + bw - lvW - 24, y + 6, p.m_21230_());
        if (RpgHudSettings.showName) {
            // The name width leaves room for the LV text plus the armour icon and its number, 28
            // px in all.
            String name = font.m_92834_(p.m_7755_().getString(), bw - lvW - 28);
            g.m_280056_(font, name, bx, y + 6, t.nameCol(), true);
        }
        drawBars(g, font, p, vamp, now, dt, bx, bw, y + 16, y + 26, y + 36, 8, 3);
    }

    // ---- 2: minimal (plain text + thin bars) ----
    private static void panelMinimal(GuiGraphics g, Minecraft mc, LocalPlayer p,
                                     RpgHudSettings.Theme t, boolean vamp, long now, float dt) {
        Font font = mc.f_91062_;
        int x = 6, y = 5, w = 96;
        String lv = "LV " + p.f_36078_;
        float lvS = 0.8f;
        int lvW = (int) Math.ceil(font.m_92895_(lv) * lvS);
        textAt(g, font, lv, x + w - lvW, y + 1f, lvS, LVL_GREEN, true);
        if (RpgHudSettings.showArmor) drawArmor(g, font, x + w - lvW - 24, y, p.m_21230_());
        if (RpgHudSettings.showName) {
            String name = font.m_92834_(p.m_7755_().getString(), w - lvW - 28);
            textAt(g, font, name, x, y + 1f, 0.9f, t.nameCol(), true);
        }
        drawBars(g, font, p, vamp, now, dt, x, w, y + 12, y + 21, y + 30, 7, 2);
    }

    // ---- shared bars (HP / sec / XP), laid out by the calling style ----
    private static void drawBars(GuiGraphics g, Font font, LocalPlayer p, boolean vamp,
                                 long now, float dt, int x, int w, int hpY, int secY, int xpY,
                                 int bh, int xpH) {
        // Bars shorter than 8 px get smaller text so it fits inside them.
        float textScale = bh >= 8 ? 0.75f : 0.6f;

        // ---- HP bar (front smooth + ghost trailing) ----
        float hp = p.m_21223_(), maxHp = Math.max(1f, p.m_21233_());
        float hpFrac = Math.max(0f, Math.min(1f, hp / maxHp));
        HP.tick(hpFrac, dt);
        int hpTop = 0xFFFF5A5A, hpBot = 0xFFC81E1E;           // red
        if (p.m_21023_(MobEffects.f_19614_)) { hpTop = 0xFFB8D84A; hpBot = 0xFF6A8A1A; }
        else if (p.m_21023_(MobEffects.f_19615_)) { hpTop = 0xFF6A6A6A; hpBot = 0xFF2A2A2A; }
        // Below 25% HP the alpha swings between 0 and 70, with a period of about 942 ms (2π ×
        // 150).
        int hpPulse = hpFrac < 0.25f
                ? (int) (70 * (0.5 + 0.5 * Math.sin(now / 150.0))) : 0;
        if (p.f_20916_ > 0) hpPulse = Math.max(hpPulse, 90);   // extra hit flash
        drawBar(g, x, hpY, w, bh, HP.front, HP.ghost, hpTop, hpBot, hpPulse);
        float abs = p.m_6103_();
        if (abs > 0) {
            // Absorption is a 2 px gold strip over the top of the bar, capped at the full bar
            // width.
            int aw = (int) (w * Math.min(1f, abs / maxHp));
            g.m_280509_(x, hpY, x + aw, hpY + 2, GOLD);
        }
        // Ceiling means a player at 0.4 HP shows 1, not 0.
        String hpText = (int) Math.ceil(hp) + "/" + (int) maxHp
                + (abs > 0 ? " +" + (int) Math.ceil(abs) : "");
        textCentered(g, font, hpText, x + w / 2f, hpY + bh / 2f, textScale, 0xFFFFFFFF, true);

        // ---- secondary bar: blood (vampire) or hunger (smooth) ----
        float secFrac; String secText; int secTop, secBot;
        if (vamp) {
            double b = BloodHudOverlay.hudBlood(), mb = BloodHudOverlay.hudMaxBlood();
            secFrac = (float) Math.max(0, Math.min(1, b / mb));
            secText = (int) b + "/" + (int) mb;
            secTop = 0xFFE03030; secBot = 0xFF7A0000;       // deep blood red
        } else {
            int food = p.m_36324_().m_38702_();
            // Food is shown on a fixed scale of 20.
            secFrac = Math.max(0f, Math.min(1f, food / 20f));
            secText = food + "/20";
            if (p.m_21023_(MobEffects.f_19612_)) { secTop = 0xFFA8C060; secBot = 0xFF5A7A2A; }
            else { secTop = 0xFFFFB800; secBot = 0xFFE07800; } // orange-yellow
        }
        SEC.tick(secFrac, dt);
        int secPulse = secFrac < 0.2f
                ? (int) (60 * (0.5 + 0.5 * Math.sin(now / 180.0))) : 0;
        drawBar(g, x, secY, w, bh, SEC.front, SEC.ghost, secTop, secBot, secPulse);
        // hunger: a thin bottom line = the real saturation
        if (!vamp) {
            // Saturation is capped at the food level before dividing by 20, so this line never
            // extends past the hunger fill.
            float sat = Math.min(p.m_36324_().m_38722_(),
                    p.m_36324_().m_38702_()) / 20f;
            g.m_280509_(x, secY + bh - 1, x + (int) (w * Math.max(0, Math.min(1, sat))), secY + bh, 0xFFFFF0A0);
        } else {
            drawDropIcon(g, x + 3, secY + (bh - 8) / 2, 0xFFFFC8C8);
        }
        textCentered(g, font, secText, x + w / 2f, secY + bh / 2f, textScale, 0xFFFFFFFF, true);

        // ---- XP bar: smooth, without a ghost trail ----
        XP.tick(Math.max(0f, Math.min(1f, p.f_36080_)), dt);
        // Passing front as the ghost too gives a smooth bar with no trail.
        drawBar(g, x, xpY, w, xpH, XP.front, XP.front, 0xFF7CFF4A, 0xFF2EA018, 0);
    }

    // =====================================================================
    //  HOTBAR (bottom-center) — skinned with the shared theme + style
    // =====================================================================
    private static void drawHotbar(GuiGraphics g, Minecraft mc, LocalPlayer p, int sw, int sh) {
        // This mirrors the spectator check in onVanillaOverlay, where the vanilla hotbar was left
        // in place.
        if (mc.f_91072_ != null && mc.f_91072_.m_105295_() == GameType.SPECTATOR) return;
        long now = System.currentTimeMillis();
        RpgHudSettings.Theme t = RpgHudSettings.theme();
        int style = RpgHudSettings.style;
        // Ornate round slots need 26 px spacing, the squared styles 24. Slot i sits (i - 4) × sp
        // from the centre, so slot 4 is centred.
        int sp = (style == 0) ? 26 : 24;
        Inventory inv = p.m_150109_();
        int center = sw / 2, cy = sh - 16;
        for (int i = 0; i < 9; i++) {
            int cx = center + (i - 4) * sp;
            boolean sel = (i == inv.f_35977_);
            drawSlot(g, t, style, cx, cy, sel, now);
            ItemStack s = inv.f_35974_.get(i);
            if (!s.m_41619_()) {
                g.m_280480_(s, cx - 8, cy - 8);
                g.m_280370_(mc.f_91062_, s, cx - 8, cy - 8);
            }
            if (sel && style != 2) {
                // Small floating arrow over the selected slot.
                int bob = (int) Math.round(Math.sin(now / 300.0));
                int by = cy - 12 - 8 + bob;
                for (int k = 0; k < 4; k++) {
                    g.m_280509_(cx - 4 + k, by + k, cx - 3 + k, by + k + 1, t.accent());
                    g.m_280509_(cx + 3 - k, by + k, cx + 4 - k, by + k + 1, t.accent());
                }
            }
        }
        // off-hand
        ItemStack off = p.m_21206_();
        if (!off.m_41619_()) {
            // The off-hand slot sits 36 px left of the leftmost hotbar slot, and only while it
            // holds something.
            int ox = center - 4 * sp - 36;
            drawSlot(g, t, style, ox, cy, false, now);
            g.m_280480_(off, ox - 8, cy - 8);
            g.m_280370_(mc.f_91062_, off, ox - 8, cy - 8);
        }
        // air bubbles above the hotbar, only while air is missing
        int maxAir = p.m_6062_(), air = p.m_20146_();
        if (air < maxAir) {
            // At 150 of 300 air, ceil(5.0) gives 5 bubbles. At 1 air, one bubble still shows.
            // Negative air counts as 0 and the total is capped at 10.
            int count = Math.max(0, Math.min(10, (int) Math.ceil(Math.max(0, air) * 10.0 / maxAir)));
            // With 10 bubbles 9 px apart starting at centre - 41, the row ends at centre + 40.
            int startX = center - 45 + 4, y = sh - 46;
            for (int i = 0; i < 10; i++) {
                int bx = startX + i * 9;
                if (i < count) {
                    fillCircle(g, bx, y, 4, 0xFF123A6A);
                    fillCircle(g, bx, y, 3, 0xFF4FA3FF);
                    g.m_280509_(bx - 2, y - 2, bx - 1, y - 1, 0xFFFFFFFF);
                } else if (air <= 0) fillCircle(g, bx, y, 3, 0x66FF3030);
            }
        }
    }

    // One hotbar slot in the active style (holder + selection aura).
    private static void drawSlot(GuiGraphics g, RpgHudSettings.Theme t, int style,
                                 int cx, int cy, boolean sel, long now) {
        // The glow alpha pulses between 40 and 70.
        int glowA = (int) (40 + 30 * (0.5 + 0.5 * Math.sin(now / 250.0)));
        if (style == 0) { // ornate: round slots
            int r = sel ? 13 : 12;
            if (sel) fillCircle(g, cx, cy, r + 3, alpha(t.accent(), glowA));
            fillCircle(g, cx, cy, r, t.outline());
            fillCircle(g, cx, cy, r - 1, sel ? t.accent() : t.hi());
            fillCircle(g, cx, cy + 1, r - 2, sel ? t.hi() : t.mid());
            fillCircle(g, cx, cy, r - 3, t.slotIn());
        } else if (style == 1) { // sleek: squared gradient slots
            int h = sel ? 12 : 11;
            if (sel) g.m_280509_(cx - h - 2, cy - h - 2, cx + h + 2, cy + h + 2, alpha(t.accent(), glowA));
            g.m_280509_(cx - h, cy - h, cx + h, cy + h, sel ? t.accent() : t.outline());
            g.m_280509_(cx - h + 1, cy - h + 1, cx + h - 1, cy + h - 1, sel ? t.hi() : t.mid());
            g.m_280024_(cx - h + 2, cy - h + 2, cx + h - 2, cy + h - 2, t.bodyTop(), t.slotIn());
        } else { // minimal: bare slots, accent line under the selected one
            int h = 11;
            g.m_280509_(cx - h, cy - h, cx + h, cy + h, sel ? 0xA0000000 : 0x70000000);
            if (sel) {
                g.m_280509_(cx - h, cy + h - 2, cx + h, cy + h, t.accent());
                g.m_280509_(cx - h, cy - h, cx + h, cy - h + 1, alpha(t.accent(), 0x90));
            }
        }
    }

    /**
     * This replaces the top byte of rgb. a must be 0..255, or it spills into the sign bit.
     */
    private static int alpha(int rgb, int a) { return (a << 24) | (rgb & 0x00FFFFFF); }

    // =====================================================================
    //  DRAWING PRIMITIVES (armour, drop, bars, circles, text)
    // =====================================================================

    // Small low-poly shield + number.
    private static void drawArmor(GuiGraphics g, Font font, int x, int y, int armor) {
        // With no armour, nothing is drawn, neither icon nor number.
        if (armor <= 0) return;
        int k = 0xFFB8C4D0;
        g.m_280509_(x, y, x + 7, y + 4, k);
        g.m_280509_(x + 1, y + 4, x + 6, y + 5, k);
        g.m_280509_(x + 2, y + 5, x + 5, y + 6, 0xFF8A98A6);
        g.m_280509_(x + 3, y + 6, x + 4, y + 7, 0xFF8A98A6);
        g.m_280056_(font, Integer.toString(armor), x + 10, y - 1, 0xFFE8EEF4, true);
    }

    // Vertical-gradient bar with a dark border, a ghost trail and a thin
    // highlight on top; the fill is skipped when it is 0 (keeps the empty bar).
    private static void drawBar(GuiGraphics g, int x, int y, int w, int h,
                                float front, float ghost, int top, int bot, int pulseAlpha) {
        g.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF000000);   // dark border
        g.m_280509_(x, y, x + w, y + h, 0xFF2A1A12);                   // empty track
        // The ghost goes first and the front is drawn over it, so only the part past the front
        // shows as a trail. With ghost == front nothing of it is visible.
        int gw = (int) (w * ghost);
        if (gw > 0) g.m_280509_(x, y, x + gw, y + h, 0xCCEFD9B0);      // ghost trail
        int fw = (int) (w * front);
        // An empty bar keeps only its track; a zero-width gradient is never drawn.
        if (fw > 0) {
            g.m_280024_(x, y, x + fw, y + h, top, bot);                // gradient fill
            g.m_280509_(x, y, x + fw, y + 1, 0x55FFFFFF);              // thin top highlight
            if (pulseAlpha > 0) g.m_280509_(x, y, x + fw, y + h, (pulseAlpha << 24) | 0xFFFFFF); // low pulse
        }
    }

    // Blood-drop icon for the vampire bar.
    private static void drawDropIcon(GuiGraphics g, int x, int y, int col) {
        g.m_280509_(x + 2, y + 1, x + 3, y + 2, col);
        g.m_280509_(x + 1, y + 2, x + 4, y + 4, col);
        g.m_280509_(x, y + 4, x + 5, y + 7, col);
        g.m_280509_(x + 1, y + 7, x + 4, y + 8, col);
    }

    // Filled circle via per-scan-line rectangles.
    private static void fillCircle(GuiGraphics g, int cx, int cy, int r, int col) {
        // Draws 2r one-pixel rows, each sized at the row's centre (dy + 0.5). For r = 3 the top
        // row has half = round(sqrt(9 - 6.25)) = 2, so it is 4 px wide.
        for (int dy = -r; dy < r; dy++) {
            double yy = dy + 0.5;
            int half = (int) Math.round(Math.sqrt((double) r * r - yy * yy));
            if (half > 0) g.m_280509_(cx - half, cy + dy, cx + half, cy + dy + 1, col);
        }
    }

    private static void textCentered(GuiGraphics g, Font font, String s, float cx, float cy,
                                     float scale, int col, boolean shadow) {
        float w = font.m_92895_(s) * scale;
        // The text is raised by 3.5 × scale so it sits vertically on cy. At scale 0.75 the top is
        // 2.625 above cy.
        textAt(g, font, s, cx - w / 2f, cy - 3.5f * scale, scale, col, shadow);
    }

    // drawString has no scale parameter: translate + scale the pose.
    private static void textAt(GuiGraphics g, Font font, String s, float x, float y,
                               float scale, int col, boolean shadow) {
        PoseStack ps = g.m_280168_();
        ps.m_85836_();
        ps.m_252880_(x, y, 0);
        ps.m_85841_(scale, scale, 1f);
        g.m_280056_(font, s, 0, 0, col, shadow);
        ps.m_85849_();
    }
}
