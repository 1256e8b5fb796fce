/*
 * Client screen for a pack dominance duel whose state is read fresh from the shared
 * PackClientHooks.duel packet on each tick, key press and frame rather than kept locally. Ticks
 * ease a local bar value toward your share and count down a tap highlight; A/D or arrow presses
 * during phase 1 send a tap packet to the server; rendering draws a bordered panel, the split bar,
 * and text for phase 0 (countdown), phase 1 (tapping) or any other phase (result). The screen
 * never ends the duel itself and refuses ESC until the duel is inactive or past phase 1.
 */
package net.mcreator.vampire.client.screen;

import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.vampire.client.PackClientHooks;
import net.mcreator.vampire.eventhandlers.WerewolfPackSystem;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.lwjgl.glfw.GLFW;

/**
 * The dominance duel minigame: a dark overlay with a tug-of-war dominance bar
 * you push by alternating A/D (or ←/→) as fast as you can.
 */
@OnlyIn(Dist.CLIENT)
public class PackDuelScreen extends Screen {

    private static final int AMBER = 0xFFDDAA00;
    private static final int MAGENTA = 0xFFE04AA8;
    private static final int BAR_W = 260;
    private static final int BAR_H = 16;

    private float shown = 50f;   // eased copy of your dominance %
    private int pulse = 0;       // brief highlight after you tap
    private int age = 0;

    public PackDuelScreen() {
        super(Component.m_237113_("Dominance Challenge"));
    }

    @Override
    public boolean m_7043_() {
        return false; // don't pause the tug-of-war
    }

    @Override
    public boolean m_6913_() {
        // ESC only closes the screen once there is no running duel or it has ended
        WerewolfPackSystem.DuelStatePacket d = PackClientHooks.duel;
        // A missing or inactive duel may be closed; phases 2 and up count as finished, the same
        // phases that get the result text in rendering.
        return d == null || !d.active || d.phase >= 2;
    }

    /** Your dominance %; the bar holds the challenger's share. */
    private static float yourDominance(WerewolfPackSystem.DuelStatePacket d) {
        // The bar is a percentage from the challenger's side, so the alpha sees its complement:
        // bar 70 gives the challenger 70 and the alpha 30.
        return d.youAreChallenger ? d.bar : (100f - d.bar);
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        age++;
        WerewolfPackSystem.DuelStatePacket d = PackClientHooks.duel;
        if (d != null) {
            // Closes 40% of the remaining gap per tick: from 50 toward 80 it reads 62, then 69.2,
            // then 73.52. With no duel state the last value is kept.
            shown += (yourDominance(d) - shown) * 0.40f; // smooth the tug visual
        }
        if (pulse > 0) {
            // A tap sets this to 3, so the brighter bar colour lasts three ticks after the last
            // accepted tap.
            pulse--;
        }
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        boolean left = keyCode == GLFW.GLFW_KEY_A || keyCode == GLFW.GLFW_KEY_LEFT;
        boolean right = keyCode == GLFW.GLFW_KEY_D || keyCode == GLFW.GLFW_KEY_RIGHT;
        if (left || right) {
            WerewolfPackSystem.DuelStatePacket d = PackClientHooks.duel;
            if (d != null && d.active && d.phase == 1) {
                // Only the direction is sent (true for D or right); the client does no alternation
                // check of its own.
                WerewolfPackSystem.NET.sendToServer(
                        new WerewolfPackSystem.DuelTapPacket(right));
                pulse = 3;
            }
            // Direction keys are consumed even outside phase 1, so they never reach the default
            // key handling.
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        m_280273_(gfx); // dim backdrop
        WerewolfPackSystem.DuelStatePacket d = PackClientHooks.duel;
        // Without duel state only the dimmed backdrop is drawn.
        if (d == null) {
            return;
        }
        int cx = this.f_96543_ / 2;
        int cy = this.f_96544_ / 2;

        // ---- midsection dark panel ----
        int pw = 300;
        int ph = 130;
        int px = cx - pw / 2;
        int py = cy - ph / 2;
        // During a surge the flash flips every two ticks of age: ages 0 and 1 flash, 2 and 3
        // don't, giving a red/magenta blinking border.
        boolean flash = d.surge && (age / 2) % 2 == 0;
        int border = d.surge ? (flash ? 0xFFFF4A52 : MAGENTA) : AMBER;
        // Dark fill first, then four 1-pixel edges drawn over it.
        gfx.m_280509_(px, py, px + pw, py + ph, 0xE0141018);
        gfx.m_280509_(px, py, px + pw, py + 1, border);
        gfx.m_280509_(px, py + ph - 1, px + pw, py + ph, border);
        gfx.m_280509_(px, py, px + 1, py + ph, border);
        gfx.m_280509_(px + pw - 1, py, px + pw, py + ph, border);

        gfx.m_280137_(this.f_96547_, "\u00A76\u00A7l\u2726 DOMINANCE CHALLENGE \u2726", cx, py + 8, 0xFFFFFFFF);

        // ---- dominance bar ----
        String you = d.youAreChallenger ? d.challengerName : d.alphaName;
        String them = d.youAreChallenger ? d.alphaName : d.challengerName;
        String youTag = d.youAreChallenger ? "challenger" : "alpha";
        String themTag = d.youAreChallenger ? "alpha" : "challenger";
        int bw = BAR_W;
        int bx = cx - bw / 2;
        int by = py + 52;
        gfx.m_280509_(bx - 2, by - 2, bx + bw + 2, by + BAR_H + 2, 0xFF000000); // frame
        // Clamping keeps the split inside the bar; shown 62.5 gives round(260 * 62.5 / 100) = 163
        // pixels of amber on your side.
        int split = Math.round(bw * Math.max(0f, Math.min(100f, shown)) / 100f);
        gfx.m_280509_(bx, by, bx + split, by + BAR_H, (pulse > 0) ? 0xFFFFD060 : AMBER);
        gfx.m_280509_(bx + split, by, bx + bw, by + BAR_H, MAGENTA);
        // A 2-pixel white marker centred on the split, reaching 4 pixels above and below the bar.
        gfx.m_280509_(bx + split - 1, by - 4, bx + split + 1, by + BAR_H + 4, 0xFFFFFFFF); // marker
        gfx.m_280056_(this.f_96547_, "\u00A7e" + you + " \u00A78(you, " + youTag + ")", bx, by - 14, 0xFFFFFFFF, false);
        String right = "\u00A7d" + them + " \u00A78(" + themTag + ")";
        // Right-aligned by subtracting the label's measured width from the bar's right edge.
        gfx.m_280056_(this.f_96547_, right, bx + bw - this.f_96547_.m_92895_(right), by - 14, 0xFFFFFFFF, false);

        // ---- phase content ----
        if (d.phase == 0) {
            // (ticks + 19) / 20 rounds up to whole seconds: 1 to 20 ticks show 1, 21 shows 2, and
            // 0 shows 0.
            drawBig(gfx, "\u00A7e" + ((d.ticks + 19) / 20), cx, py + 78, 3f);
            gfx.m_280137_(this.f_96547_, "\u00A77Get ready - alternate \u00A7fA \u00A77and \u00A7fD \u00A77(or \u2190 \u2192)", cx, py + 108, 0xFFFFFFFF);
        } else if (d.phase == 1) {
            if (d.surge) {
                gfx.m_280137_(this.f_96547_, flash ? "\u00A7c\u00A7l\u26A1 SURGE! \u26A1 \u00A7fx2.5" : "\u00A7d\u00A7l\u26A1 SURGE! \u26A1 \u00A7fx2.5", cx, py + 82, 0xFFFFFFFF);
            } else {
                gfx.m_280137_(this.f_96547_, "\u00A77Alternate \u00A7fA \u00A77and \u00A7fD \u00A77(or \u2190 \u2192) as fast as you can!", cx, py + 82, 0xFFFFFFFF);
            }
            gfx.m_280137_(this.f_96547_, "\u00A78Time left: \u00A7f" + ((d.ticks + 19) / 20) + "s", cx, py + 108, 0xFFFFFFFF);
        } else {
            // Winner 1 means the challenger won, so this is true for the challenger on 1 and for
            // the alpha on any other value.
            boolean youWon = (d.winner == 1) == d.youAreChallenger;
            drawBig(gfx, youWon ? "\u00A76YOU WIN" : "\u00A7cYOU LOSE", cx, py + 76, 2.2f);
            String line = d.winner == 1
                    ? "\u00A7e" + d.challengerName + " \u00A77is the new \u00A76ALPHA"
                    : "\u00A7e" + d.alphaName + " \u00A77keeps the \u00A76ALPHA \u00A77spot";
            gfx.m_280137_(this.f_96547_, line, cx, py + 108, 0xFFFFFFFF);
        }
    }

    /** Draws a centered string scaled up by {@code scale} at (cx, y). */
    private void drawBig(GuiGraphics gfx, String s, int cx, int y, float scale) {
        PoseStack ps = gfx.m_280168_();
        // Push and pop keep the translate and scale from affecting later drawing; the text is
        // centred on the origin, so scaling grows it around (cx, y).
        ps.m_85836_();
        ps.m_252880_(cx, y, 0f);
        ps.m_85841_(scale, scale, 1f);
        gfx.m_280137_(this.f_96547_, s, 0, 0, 0xFFFFFFFF);
        ps.m_85849_();
    }
}
