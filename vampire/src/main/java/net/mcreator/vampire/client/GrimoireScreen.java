/*
 * Draws a parchment-style spell book over a container menu: four tabs of spell and ritual
 * reference text, a search bar, and spell names that send their incantation as a chat message when
 * clicked. Each frame, m_88315_ clears the click-region list, has m_7286_ paint the fixed frame
 * (tabs, header, search bar, trait badges), then draws either search results or the active tab
 * inside a clip while the tab helpers register click regions. m_6375_ tests clicks against the
 * regions left by the most recent frame. Player figures such as magic, level, traits and bound or
 * last spell are read from GrimoireMenu fields, and entries gated in the skill tree are hidden
 * through learned(), which asks WitchSkillData for a gate node and WitchSkillSystem.Client for the
 * unlocked set. The row helpers share mutable fields (rowTab, hiddenCount, deferHdr, pendingHdr)
 * that each tab method resets first, and all vertical layout runs through an int cursor vy that
 * every helper advances and returns.
 */
package net.mcreator.vampire.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.mcreator.vampire.eventhandlers.GrimoireMenu;
import net.mcreator.vampire.eventhandlers.WitchSkillData;
import net.mcreator.vampire.eventhandlers.WitchSkillSystem;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import org.lwjgl.glfw.GLFW;

/**
 * The panel has a fixed W×H pixel size. Everything is drawn at absolute screen coordinates offset
 * by f_97735_ and f_97736_, which m_7856_ recomputes each time the screen is initialised, so both
 * drawing and hit-testing follow a resized window.
 */
public class GrimoireScreen extends AbstractContainerScreen<GrimoireMenu> {

    // ── Layout ────────────────────────────────────────────────────────────────
    private static final int W = 480;
    /**
     * Total panel height. The scrolling content ends 3 pixels above its bottom edge, and the cast
     * hint is printed 12 pixels above that edge.
     */
    private static final int H = 300;
    /**
     * Height of the tab strip at the top of the panel. Tab clicks are hit-tested over exactly
     * these rows, and the header and search bar are placed below it.
     */
    private static final int TAB_H = 22;
    private static final int PAD = 10;
    /**
     * Vertical space reserved for the magic bar and the Bound/Last row beneath it. The search bar
     * starts HEADER_H + 2 pixels below the tab strip.
     */
    private static final int HEADER_H = 34;
    private static final int SEARCH_H = 14;   // search bar height
    /**
     * Top of the scrolling area measured from the panel top: 22 + 34 + 14 + 4 = 74. The content
     * clip, the visibility test and the click-region top cut in registerClickable all start at
     * this edge, so changing any part of the sum moves all three together.
     */
    private static final int CONTENT_Y = TAB_H + HEADER_H + SEARCH_H + 4;
    /**
     * Vertical step for one text row. Every row helper advances vy by this amount, visible() lets
     * rows start up to one LINE_H above the top, and click regions are LINE_H + 2 tall.
     */
    private static final int LINE_H = 10;

    // ── Colours ───────────────────────────────────────────────────────────────
    private static final int C_BG       = 0xFFD4B483; // parchment
    private static final int C_PANEL     = 0xFFCDAA6A;
    private static final int C_PANEL2    = 0xFFC4A060;
    // Borders — visible on parchment bg, darker and richer
    private static final int C_BORDER    = 0xFF5C3A1E;  // warm dark brown
    private static final int C_BORDER_DIM = 0xFF7A5230; // softer brown for divider lines
    private static final int C_BORDER_LO = 0xFF9B6B40;  // faint brown outline
    /**
     * Colours are ARGB ints. These dividers carry a lowered top (alpha) byte so they blend over
     * the panel. Many draw calls rebuild a colour as (col & 0xFFFFFF) | alpha, which keeps its RGB
     * and substitutes a chosen transparency.
     */
    private static final int C_DIVIDER   = 0xAA5C3A1E;  // section divider lines
    private static final int C_DIVIDER_LO = 0x445C3A1E; // very faint section divider

    private static final int C_TAB_ON    = 0xFFE8D09A;
    private static final int C_TAB_OFF   = 0xFFB8923E;

    private static final int C_BODY      = 0xFF2C1A0E;
    private static final int C_MUTED     = 0xFF6B4C2A;
    private static final int C_MUTED2    = 0xFF8B6840;
    private static final int C_GOLD      = 0xFF8B6914;
    private static final int C_GOLD_DIM  = 0xFFAA8830;
    private static final int C_GOLD_LO   = 0xFFCCAA55;
    private static final int C_BLOOD     = 0xFF8B1A1A;

    private static final int C_SPELL     = 0xFF4A1A6B;
    private static final int C_SPELL_DIM = 0xFF7A4A9B;
    private static final int C_PHASM     = 0xFF6B3A1A;
    private static final int C_PHASM_DIM = 0xFF9B5A2A;
    private static final int C_UTIL      = 0xFF1A4A4A;
    private static final int C_UTIL_DIM  = 0xFF2A6A6A;
    private static final int C_GUIDE     = 0xFF1A4A1A;
    private static final int C_GUIDE_DIM = 0xFF2A6A2A;
    private static final int C_RITUAL    = 0xFF8B1A3A;
    private static final int C_RITUAL_DIM= 0xFFAA3355;
    private static final int C_RITUAL_LO = 0xFFCC6680;

    private static final int C_BAR_FILL  = 0xFF6B2A8B;
    private static final int C_BAR_BACK  = 0xFFB89060;
    private static final int C_BAR_OVR   = 0xFF8B1A1A;

    private static final int C_LEVEL     = 0xFF5C3A1E;
    private static final int C_TRAIT_BG  = 0xCCB89060;

    /**
     * Used well beyond the siphoner label: the incantation warning banner, the arrow-rip accent,
     * the ritual right-hand labels and the vampire-soul line all draw in this colour.
     */
    private static final int C_SIPHONER  = 0xFF8B1A1A;

    private static final int C_REJECT    = 0xFF1A5C1A;
    private static final int C_DOPPLE    = 0xFF1A4A6B;
    private static final int C_TWIN      = 0xFF6B3A7A;
    private static final int C_LYCAN     = 0xFF5C3A1A;
    private static final int C_SUNWHO    = 0xFF5C1A2A;

    private static final int C_ORIGINAL  = 0xFF6B0011;
    private static final int C_ORIGINAL_D= 0xFF400008;

    private static final int C_STAR      = 0xFF8B7014;
    private static final int C_STAR_DIM  = 0xFFAA9030;

    private static final int C_SILENCE   = 0xFF4A1A6B;
    private static final int C_SILENCE_D = 0xFF2A0A4B;
    private static final int C_WARN      = 0xFF8B1A1A;

    private static final int C_TOMB      = 0xFF5C5C5C;
    private static final int C_TOMB_DIM  = 0xFF7A7060;
    private static final int C_TOMB_GLOW = 0xFF4A4A6B;

    private static final int C_EXPR      = 0xFF3A0A5C;
    private static final int C_EXPR_DIM  = 0xFF5A2A7C;
    private static final int C_EXPR_GLOW = 0xFF7A4A9B;
    private static final int C_EXPR_WARN = 0xFF6B2A8B;

    private static final int C_LIGHTNING   = 0xFF7A6A10;
    private static final int C_LIGHTNING_D = 0xFF5A4A08;

    // ── Search bar colours ────────────────────────────────────────────────────
    private static final int C_SEARCH_BG   = 0xFFE8D09A;
    private static final int C_SEARCH_BDR  = 0xFF7A5230;
    private static final int C_SEARCH_ACT  = 0xFF5C3A1E;
    private static final int C_SEARCH_TXT  = 0xFF2C1A0E;
    private static final int C_SEARCH_PH   = 0xFF9B7A50;
    /**
     * Highlight colour shared by the search icon while focused and the underline drawn under the
     * bar whenever a query is present.
     */
    private static final int C_SEARCH_HL   = 0xFF4A1A6B;

    // ── Cursor / hover highlight colour ──────────────────────────────────────
    private static final int C_CLICKABLE_HOVER = 0x33000000;

    // ── Tabs ──────────────────────────────────────────────────────────────────
    private static final String[] TABS = { "✦ Spells", "⚡ Phasmatos", "🕯 Utility", "📖 Rituals" };
    // No separate guide tab — Rituals IS the guide for becoming a witch
    private static final int[]  TAB_COL = {
        C_SPELL,   C_PHASM,   C_UTIL,    C_RITUAL
    };
    /**
     * Indexed by the same tab position as TABS and TAB_COL, so all three arrays have to keep the
     * same order and length.
     */
    private static final int[]  TAB_COL_OFF = {
        C_SPELL_DIM, C_PHASM_DIM, C_UTIL_DIM, C_RITUAL_DIM
    };

    /**
     * Index into TABS of the shown tab, always 0 to 3. The value is the tab's position in TABS,
     * the number key that selects it minus one, and the case m_88315_ dispatches on. Every place
     * that changes it also resets scrollOffset, so a newly opened tab starts at its top.
     */
    private int activeTab = 0;
    /**
     * Pixels the content is shifted upward; m_88315_ subtracts it from the first row's y. Only the
     * lower bound 0 is enforced, in m_6050_. Tab switches, typing, backspace and the clear mark
     * all reset it to 0.
     */
    private int scrollOffset = 0;

    // ── Search state ──────────────────────────────────────────────────────────
    private String searchQuery  = "";
    /**
     * While true, printable characters are appended to searchQuery and backspace and escape are
     * handled by this screen. Clicking inside the bar sets it; clicking anywhere outside the bar
     * or pressing escape clears it. A non-empty searchQuery replaces the active tab with search
     * results, whether or not the bar is focused.
     */
    private boolean searchFocused = false;
    private boolean searchActive  = false;
    private long   cursorTimer   = 0;

    // ── Clickable phrase registry ─────────────────────────────────────────────
    // Each entry: x, y, w, h and the chat text to send.
    // Rebuilt each frame during render, queried on click.
    private static class ClickRegion {
        /**
         * Screen-space rectangle covering [x, x+w) × [y, y+h), plus the exact text a click sends.
         * The same half-open test is written out in m_6375_ and in the three hover loops of
         * m_88315_, so all of them must change together.
         */
        int x, y, w, h;
        String chatText;
        ClickRegion(int x, int y, int w, int h, String chatText) {
            this.x = x; this.y = y; this.w = w; this.h = h; this.chatText = chatText;
        }
    }

    /**
     * Filled while m_88315_ draws and read by m_6375_, so a click is matched against the regions
     * of the most recently drawn frame. It is cleared before each redraw, which keeps rows that
     * have scrolled away or left with a tab change from staying clickable.
     */
    private final List<ClickRegion> clickRegions = new ArrayList<>();
    // Mouse position — stored so registerClickable can highlight hovered names
    private int mouseX = 0, mouseY = 0;

    /**
     * Sets the container image size to W×H, so the base screen's own bounds match the custom
     * panel.
     */
    public GrimoireScreen(GrimoireMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = W;
        this.f_97727_ = H;
    }

    /**
     * Runs on first open and on every resize. The origin computed here feeds all drawing and
     * hit-testing, and the button added here is placed from that new origin.
     */
    @Override
    protected void m_7856_() {
        // Centres the panel but never closer than 4 pixels to the left or top edge. On a 400-wide
        // window, (400 - 480) / 2 = -40 becomes 4, so the left side stays reachable and the right
        // side runs off screen.
        this.f_97735_ = Math.max(4, (this.f_96543_ - W) / 2);
        this.f_97736_ = Math.max(4, (this.f_96544_ - H) / 2);
        // The scroll button sits 20 pixels in from the right edge and 4 down, and is 16×14. It
        // opens RitualGrimoireImageScreen, handing it this screen. Because it is added as a child,
        // it takes clicks over its area before any click region in m_6375_.
        this.m_142416_(Button.m_253074_(Component.m_237113_("📜"),
                btn -> Minecraft.m_91087_().m_91152_(new RitualGrimoireImageScreen(this)))
                .m_252987_(this.f_97735_ + W - 20, this.f_97736_ + 4, 16, 14).m_253136_());
    }

    // ── Helper: register a clickable region and return the colour to use ────────
    // Hover state is handled live via mouseX/mouseY stored from the last render call.
    private int registerClickable(int px, int py, int pw, String chatText, int baseCol) {
        // Regions are padded 1 pixel on every side and are LINE_H + 2 tall, cut off at the content
        // top. Bounds are half-open, matching the tests in m_6375_ and m_88315_.
        int top = Math.max(py - 1, this.f_97736_ + CONTENT_Y);
        // Worked example with the panel top at 50, so the content top is 124. A name at px 20, py
        // 200 and width 50 gives a region at x 19, y 199, w 52, h 12. At py 120 the top is raised
        // to 124 and h shrinks to 7. At py 113 or above, h is zero or negative, so the region can
        // never be hit.
        clickRegions.add(new ClickRegion(px - 1, top, pw + 2, py + LINE_H + 1 - top, chatText));
        // Repeats the region's bounds against the mouse position stored at the start of this
        // frame, so the colour returned agrees with what a click at that spot would trigger.
        boolean hovered = mouseX >= px - 1 && mouseX < px + pw + 1
                       && mouseY >= top && mouseY < py + LINE_H + 1;
        // Callers draw the name in whatever colour comes back, so a hovered name switches from its
        // accent colour to this fixed gold.
        return hovered ? 0xFFFFD700 : baseCol; // brighten on hover
    }

    // ── Send chat text by closing the screen and sending it as a chat message ──
    private static void sendToChat(String text) {
        Minecraft mc = Minecraft.m_91087_();
        // With no f_91074_ player object on the client nothing is closed or sent, and the click is
        // still reported as handled by m_6375_.
        if (mc.f_91074_ == null) return;
        // The container screen is closed before the message goes out, so one click both leaves the
        // grimoire and casts.
        mc.f_91074_.m_6915_();
        // The region's text is sent exactly as registered, with no prefix, so the chat alias
        // stored with the region must be the wording the caster expects.
        mc.f_91074_.f_108617_.m_246175_(text);
    }

    // ── Mouse click ───────────────────────────────────────────────────────────
    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Guard: give any registered buttons first chance to handle the click
        for (GuiEventListener w : this.m_6702_()) {
            // A child widget under the cursor, such as the scroll button from m_7856_, gets the
            // click through the base class before click regions, the search bar or the tabs are
            // tested. A phrase lying under the button therefore never fires from that spot.
            if (w instanceof AbstractWidget btn && btn.m_5953_(mx, my))
                return super.m_6375_(mx, my, button);
        }
        // Only the left button casts. Other buttons skip straight to the search-bar and tab tests.
        if (button == 0) {
            // The first matching region wins. Regions are stored in draw order, so where two
            // overlap, the one registered earlier in the frame is sent.
            for (ClickRegion cr : clickRegions) {
                if (mx >= cr.x && mx < cr.x + cr.w && my >= cr.y && my < cr.y + cr.h) {
                    sendToChat(cr.chatText);
                    return true;
                }
            }
        }
        // Search bar click
        int sBarX = this.f_97735_ + PAD;
        // Same geometry as drawSearchBar: with the panel top at 50 the bar spans y 108 to 122,
        // starting 10 pixels in from the left edge and running 460 pixels wide.
        int sBarY = this.f_97736_ + TAB_H + HEADER_H + 2;
        int sBarW = W - PAD * 2;
        if (mx >= sBarX && mx < sBarX + sBarW && my >= sBarY && my < sBarY + SEARCH_H) {
            // The clear mark occupies the rightmost width("✕") + 3 pixels of the bar, and only
            // counts while a query exists. A click there empties the query and resets the scroll;
            // either way the bar becomes focused and the click is consumed.
            if (!searchQuery.isEmpty() && mx >= sBarX + sBarW - this.f_96547_.m_92895_("✕") - 3) {
                searchQuery = "";
                scrollOffset = 0;
            }
            searchFocused = true;
            return true;
        } else {
            // Any click outside the bar drops focus before the tab test runs, so clicking a tab or
            // a spell name also ends typing.
            searchFocused = false;
        }
        // Tab click
        int tabW = W / TABS.length;
        // Hit-testing splits the panel into W / 4 = 120-pixel slices measured from its left edge,
        // over the top TAB_H rows.
        for (int i = 0; i < TABS.length; i++) {
            int tx = this.f_97735_ + i * tabW;
            if (mx >= tx && mx < tx + tabW && my >= this.f_97736_ && my < this.f_97736_ + TAB_H) {
                // Clicking the tab that is already active leaves the scroll position alone;
                // switching tabs starts the new one at the top.
                if (activeTab != i) { activeTab = i; scrollOffset = 0; }
                return true;
            }
        }
        // Clicks outside every region, the search bar and the tabs go to the container base class.
        return super.m_6375_(mx, my, button);
    }

    // ── Scroll ────────────────────────────────────────────────────────────────
    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // A scroll delta of 1 subtracts 12 pixels and a delta of -1 adds 12. The offset is clamped
        // at 0 from below only, and the event is always consumed, so the base class never sees
        // scrolling.
        scrollOffset = Math.max(0, scrollOffset - (int)(delta * 12.0));
        return true;
    }

    // ── Keyboard — number keys switch tabs; editing of the focused search bar ─
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Number keys 1-4 (and keypad 1-4) quickly switch tabs
        if (keyCode >= GLFW.GLFW_KEY_1 && keyCode <= GLFW.GLFW_KEY_4) {
            // GLFW_KEY_1 to GLFW_KEY_4 are consecutive key codes, so subtracting GLFW_KEY_1 maps
            // them to tab indexes 0 to 3. This test comes before the search-focus test, so digit
            // keys switch tabs even while the bar is focused.
            int newTab = keyCode - GLFW.GLFW_KEY_1;
            if (activeTab != newTab) { activeTab = newTab; scrollOffset = 0; }
            return true;
        }
        // Keypad digits 1 to 4 are also consecutive in GLFW and get the same mapping.
        if (keyCode >= GLFW.GLFW_KEY_KP_1 && keyCode <= GLFW.GLFW_KEY_KP_4) {
            // Same rule as the top-row digits: the scroll only resets when the tab actually
            // changes.
            int newTab = keyCode - GLFW.GLFW_KEY_KP_1;
            if (activeTab != newTab) { activeTab = newTab; scrollOffset = 0; }
            return true;
        }
        // Keys reach this branch only if they were not digits 1 to 4, which have already switched
        // tabs.
        if (searchFocused) {
            // Backspace removes the last character and restarts scrolling. On an empty query it is
            // still consumed.
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
                if (!searchQuery.isEmpty()) {
                    searchQuery = searchQuery.substring(0, searchQuery.length() - 1);
                    scrollOffset = 0;
                }
                return true;
            }
            // Escape only drops focus and returns before the base class sees it, so the first
            // escape keeps the screen open and a second one reaches the base handling.
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) { searchFocused = false; return true; }
            // Any other key returns false without reaching the base class handler, so its key
            // shortcuts do not run while the bar has focus.
            return false; // other keys stay unhandled while the search bar is focused
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        // Character input is only taken while the bar is focused; otherwise it goes to the base
        // class.
        if (searchFocused) {
            // Characters below 32 (control codes) are dropped, and the query stops growing at 40
            // characters. Each accepted character resets the scroll to the top of the new result
            // list. While the bar is focused, rejected characters are still consumed.
            if (c >= 32 && searchQuery.length() < 40) {
                searchQuery += c;
                scrollOffset = 0;
            }
            return true;
        }
        return super.m_5534_(c, modifiers);
    }

    // ── Main draw ─────────────────────────────────────────────────────────────
    @Override
    protected void m_7286_(GuiGraphics g, float pt, int mx, int my) {
        // Stores the cursor for hover colouring. m_88315_ has already stored the same values
        // before calling this method.
        this.mouseX = mx;
        this.mouseY = my;
        // ox and oy are the panel origin from m_7856_. Every rectangle below is an absolute screen
        // position built from them, and later fills paint over earlier ones.
        final int ox = this.f_97735_, oy = this.f_97736_;

        // An outer fill and a fill inset by 1 pixel form the base. The border fills that follow
        // are painted over them, so only the centre keeps the panel colour.
        g.m_280509_(ox, oy, ox+W, oy+H, C_BG);
        g.m_280509_(ox+1, oy+1, ox+W-1, oy+H-1, C_PANEL);

        // Double border — dark stroke, softer inner line, faint shadow
        g.m_280509_(ox, oy, ox+W, oy+3, C_BORDER);
        // The outer border is 3 pixels thick on every side. Together with the top line just before
        // it, these cover the full edge of the panel.
        g.m_280509_(ox, oy+H-3, ox+W, oy+H, C_BORDER);
        g.m_280509_(ox, oy, ox+3, oy+H, C_BORDER);
        g.m_280509_(ox+W-3, oy, ox+W, oy+H, C_BORDER);
        // A 1-pixel softer line runs just inside the heavy border, on all four sides.
        g.m_280509_(ox+3, oy+3, ox+W-3, oy+4, C_BORDER_DIM);
        g.m_280509_(ox+3, oy+H-4, ox+W-3, oy+H-3, C_BORDER_DIM);
        g.m_280509_(ox+3, oy+3, ox+4, oy+H-3, C_BORDER_DIM);
        g.m_280509_(ox+W-4, oy+3, ox+W-3, oy+H-3, C_BORDER_DIM);
        // Black at alpha 0x22 makes the innermost line a faint shadow over the panel colour.
        g.m_280509_(ox+4, oy+4, ox+W-4, oy+5, 0x22000000);
        g.m_280509_(ox+4, oy+H-5, ox+W-4, oy+H-4, 0x22000000);
        g.m_280509_(ox+4, oy+4, ox+5, oy+H-4, 0x22000000);
        g.m_280509_(ox+W-5, oy+4, ox+W-4, oy+H-4, 0x22000000);

        // Corner brackets
        g.m_280509_(ox+3, oy+3, ox+7, oy+7, C_BORDER);
        // Each corner gets a 4×4 square in the border colour, placed over the inner lines to form
        // the brackets.
        g.m_280509_(ox+W-7, oy+3, ox+W-3, oy+7, C_BORDER);
        g.m_280509_(ox+3, oy+H-7, ox+7, oy+H-3, C_BORDER);
        g.m_280509_(ox+W-7, oy+H-7, ox+W-3, oy+H-3, C_BORDER);

        // Tab bar
        g.m_280509_(ox+3, oy+3, ox+W-3, oy+TAB_H, C_PANEL2);
        // A 1-pixel divider closes the tab strip, which itself spans y + 3 to y + TAB_H inside the
        // outer border.
        g.m_280509_(ox+3, oy+TAB_H, ox+W-3, oy+TAB_H+1, C_BORDER_DIM);

        // Drawn tabs are (480 - 6) / 4 = 118 pixels wide, starting 3 pixels in. The integer
        // division leaves 2 pixels unused at the right end of the strip.
        int tabW = (W - 6) / TABS.length;
        for (int i = 0; i < TABS.length; i++) {
            int tx = ox + 3 + i * tabW;
            boolean active = (i == activeTab);
            // Every tab gets a background; the active one uses the lighter colour.
            g.m_280509_(tx, oy+3, tx+tabW, oy+TAB_H, active ? C_TAB_ON : C_TAB_OFF);

            if (active) {
                // The active tab gets a solid 3-pixel accent strip along its bottom, a 1-pixel
                // band above it at alpha 0x66, and a faint top line at alpha 0x22, all keeping the
                // tab colour's RGB.
                g.m_280509_(tx+1, oy+TAB_H-3, tx+tabW-1, oy+TAB_H, TAB_COL[i]);
                g.m_280509_(tx+1, oy+TAB_H-4, tx+tabW-1, oy+TAB_H-3, (TAB_COL[i] & 0xFFFFFF) | 0x66000000);
                g.m_280509_(tx+1, oy+3, tx+tabW-1, oy+4, (TAB_COL[i] & 0xFFFFFF) | 0x22000000);
            }
            // Tabs after the first get a short 1-pixel separator at their left edge, inset 5
            // pixels from the strip's top and bottom.
            if (i > 0) g.m_280509_(tx, oy+5, tx+1, oy+TAB_H-5, C_BORDER_LO);

            String label = TABS[i];
            // Inactive labels are muted; the active label takes the tab's own colour.
            int col = active ? TAB_COL[i] : C_MUTED;
            int tw = this.f_96547_.m_92895_(label);
            // Active labels sit one pixel higher than inactive ones.
            int ty = active ? oy + 5 : oy + 6;
            // The label is centred in its tab: with a 118-wide tab and a 60-pixel label, it starts
            // 29 pixels into the tab.
            g.m_280056_(this.f_96547_, label, tx + (tabW - tw) / 2, ty, col, false);

            String num = String.valueOf(i + 1);
            // The small digit shows the keyboard shortcut. Masking with 0xBBFFFFFF lowers the
            // alpha byte from FF to BB on the active tab, and inactive tabs use the faint border
            // colour.
            g.m_280056_(this.f_96547_, num, tx + 3, oy + 3, active ? (TAB_COL[i] & 0xBBFFFFFF) : C_BORDER_LO, false);
        }

        // Content panel
        g.m_280509_(ox+3, oy+TAB_H+1, ox+W-3, oy+H-3, C_PANEL);

        // Left accent bar
        g.m_280509_(ox+PAD+20, oy+TAB_H+2, ox+PAD+21, oy+H-4, 0x18000000);

        // The header, search bar and trait badges are drawn in this order, so where they overlap
        // the later one paints over the earlier.
        drawHeader(g, ox, oy);
        drawSearchBar(g, ox, oy, mx, my);
        drawTraitBadges(g, ox, oy);
    }

    // ── Search bar ────────────────────────────────────────────────────────────
    private void drawSearchBar(GuiGraphics g, int ox, int oy, int mx, int my) {
        // The bar spans the full inner width of 460 pixels, sits TAB_H + HEADER_H + 2 = 58 pixels
        // below the panel top, and is 14 high. m_6375_ repeats these numbers for hit-testing, so
        // both places must change together.
        int sBarX = ox + PAD;
        int sBarY = oy + TAB_H + HEADER_H + 2;
        int sBarW = W - PAD * 2;

        boolean hovered = mx >= sBarX && mx < sBarX + sBarW && my >= sBarY && my < sBarY + SEARCH_H;
        // A focused bar gets the darker border; otherwise the normal border colour is used.
        int bdrCol = searchFocused ? C_SEARCH_ACT : hovered ? C_SEARCH_BDR : C_SEARCH_BDR;
        // The border is a fill 1 pixel larger on every side, which the background fill then covers
        // except at the edges.
        g.m_280509_(sBarX - 1, sBarY - 1, sBarX + sBarW + 1, sBarY + SEARCH_H + 1, bdrCol);
        g.m_280509_(sBarX, sBarY, sBarX + sBarW, sBarY + SEARCH_H, C_SEARCH_BG);

        // ✦ icon on the left
        g.m_280056_(this.f_96547_, "✦", sBarX + 2, sBarY + 2, searchFocused ? C_SEARCH_HL : C_SEARCH_PH, false);

        // Text starts 13 pixels in, leaving room for the icon drawn 2 pixels from the left.
        int textX = sBarX + 13;
        // The placeholder only appears when the query is empty and the bar unfocused. Focusing an
        // empty bar shows the blinking cursor alone.
        if (searchQuery.isEmpty() && !searchFocused) {
            g.m_280056_(this.f_96547_, "Search spells... (click spell names to cast)", textX, sBarY + 2, C_SEARCH_PH, false);
        } else {
            // The cursor blinks on a one-second cycle: it shows while the current time counted in
            // half-seconds is even, giving 500 ms on and 500 ms off.
            boolean showCursor = searchFocused && (System.currentTimeMillis() / 500) % 2 == 0;
            // The cursor character is appended after the text, so it always sits at the end of the
            // query; there is no cursor position within the text.
            g.m_280056_(this.f_96547_, searchQuery + (showCursor ? "│" : ""), textX, sBarY + 2, C_SEARCH_TXT, false);
        }

        if (!searchQuery.isEmpty()) {
            String clear = "✕";
            // Right-aligned 3 pixels from the bar's edge. m_6375_ treats clicks at or to the right
            // of this x as the clear mark, using the same width calculation.
            int cx = sBarX + sBarW - this.f_96547_.m_92895_(clear) - 3;
            g.m_280056_(this.f_96547_, clear, cx, sBarY + 2, C_WARN, false);
        }

        if (!searchQuery.isEmpty()) {
            // A 1-pixel underline in the highlight colour signals that search results, not a tab,
            // fill the content area.
            g.m_280509_(sBarX - 1, sBarY + SEARCH_H, sBarX + sBarW + 1, sBarY + SEARCH_H + 1, C_SEARCH_HL);
        }

        // Content separator — ends exactly at CONTENT_Y
        g.m_280509_(ox + 4, oy + CONTENT_Y - 2, ox + W - 4, oy + CONTENT_Y - 1, C_DIVIDER);
        // The two 1-pixel separator lines fill rows CONTENT_Y - 2 and CONTENT_Y - 1, just below
        // the bar's bottom at 72. The content clip that starts at 74 therefore never paints over
        // them.
        g.m_280509_(ox + 4, oy + CONTENT_Y - 1, ox + W - 4, oy + CONTENT_Y,     C_DIVIDER_LO);
    }

    // ── Header ────────────────────────────────────────────────────────────────
    private void drawHeader(GuiGraphics g, int ox, int oy) {
        // f_97732_ is the GrimoireMenu whose public fields supply the magic values, level,
        // siphoner flag and spell keys shown here.
        GrimoireMenu m = this.f_97732_;
        // The magic bar sits 5 pixels below the tab strip, 376 pixels wide and 8 tall, leaving
        // room on the right for the level box at W - 80.
        int barY = oy + TAB_H + 5;
        int barX = ox + PAD;
        int barW = 376;
        int barH = 8;

        // A 1-pixel frame around the bar, then the empty-bar colour across its full width.
        g.m_280509_(barX-1, barY-1, barX+barW+1, barY+barH+1, C_BORDER_DIM);
        g.m_280509_(barX, barY, barX+barW, barY+barH, C_BAR_BACK);

        // The ratio is clamped to 1, so an over-cap value fills the bar exactly, and a cap of zero
        // or less gives an empty bar instead of a division by zero. Example: 50 of 200 gives 0.25
        // and a fill of 94 pixels; 250 of 200 gives ratio 1, a full 376-pixel fill and the
        // over-cap colour.
        double ratio = m.magicBarMax > 0 ? Math.min(1.0, m.magicBar / m.magicBarMax) : 0;
        boolean overcap = m.magicBar > m.magicBarMax;
        int fillCol = overcap ? C_BAR_OVR : C_BAR_FILL;
        int fill = (int)(barW * ratio);
        if (fill > 0) {
            g.m_280509_(barX, barY, barX+fill, barY+barH, fillCol);
            // Translucent white marks the top line of the fill. The right-edge line is skipped
            // when the bar is full, so it never lands on the frame.
            g.m_280509_(barX, barY, barX+fill, barY+1, 0x33ffffff);
            if (fill < barW) g.m_280509_(barX+fill-1, barY, barX+fill, barY+barH, 0x33ffffff);
        }

        // Values are truncated to ints for display. When over cap, the text shows the current
        // value and the excess: 250 of 200 reads "⚠ 250 (+50 overcap)".
        String magicStr = (int)m.magicBar + " / " + (int)m.magicBarMax;
        if (overcap) magicStr = "⚠ " + (int)m.magicBar + " (+" + (int)(m.magicBar - m.magicBarMax) + " overcap)";
        g.m_280056_(this.f_96547_, magicStr, barX + 3, barY + 1, overcap ? C_BAR_OVR : C_SPELL_DIM, false);

        int lvlX = ox + W - 80;
        // Siphoners see the siphoner label in place of a level number, in the siphoner colour.
        String lvlStr = m.isSiphoner ? "✦ Siphoner" : "Witch Lv." + m.witchLevel;
        int lvlCol = m.isSiphoner ? C_SIPHONER : C_LEVEL;
        // The level box is an 80-pixel frame with a light fill, aligned with the magic bar's rows.
        g.m_280509_(lvlX-3, barY-1, lvlX+77, barY+barH+1, C_BORDER_DIM);
        g.m_280509_(lvlX-2, barY, lvlX+76, barY+barH, C_TAB_ON);
        // A 1-pixel strip in the label colour at alpha 0x66 marks the box's left edge.
        g.m_280509_(lvlX-3, barY-1, lvlX-2, barY+barH+1, (lvlCol & 0xFFFFFF) | 0x66000000);
        g.m_280056_(this.f_96547_, lvlStr, lvlX, barY + 1, lvlCol, false);

        // Second header row: bar top + 8 + 4 = 12 pixels below the bar's top edge.
        int row2Y = barY + barH + 4;
        // Each name only appears when its key is non-empty; the keys pass through shortName for
        // display.
        if (!m.boundSpell.isEmpty()) {
            g.m_280056_(this.f_96547_, "Bound: " + shortName(m.boundSpell), barX, row2Y, C_GOLD, false);
        }
        if (!m.lastCastSpell.isEmpty()) {
            // The last-cast name starts at the left edge unless a bound spell already occupies it,
            // in which case it moves 230 pixels to the right.
            int lx = m.boundSpell.isEmpty() ? barX : barX + 230;
            g.m_280056_(this.f_96547_, "Last: " + shortName(m.lastCastSpell), lx, row2Y, C_MUTED, false);
        }
    }

    /**
     * Maps a spell key from the menu to a short display name. Unlisted keys starting with
     * phasmatos_ or misc_ lose that prefix (10 or 5 characters) and gain an icon, so
     * "phasmatos_heal" shows as "⚡ heal". Any other key is shown unchanged.
     */
    private static String shortName(String key) {
        return switch (key) {
            case "freeze" -> "Glacies"; case "pain" -> "Tribum"; case "ignite" -> "Incendia";
            case "sleep" -> "Somnum";   case "silence" -> "Silence"; case "push" -> "Motus";
            case "pull" -> "Pullum";    case "shockwave" -> "Aeris"; case "shield" -> "Manet";
            case "bind" -> "Exspiravit"; case "root" -> "Root";  case "corrupt" -> "Ad Tenebris";
            case "drain" -> "Ad Sanguinem"; case "blast" -> "Ad Mortem"; case "heal" -> "Heal";
            case "repel" -> "Repel";    case "weaken" -> "Weaken"; case "blind" -> "Blind";
            case "slow" -> "Slow";      case "focus" -> "Focus"; case "dark_cycle" -> "Expression"; case "blink" -> "Transire";
            case "disperse" -> "Disperse"; case "siphon" -> "Siphon";
            case "ignite_movere" -> "Incendia Movere"; case "dash" -> "Celeritas"; case "kinetic" -> "Percussio";
            case "aegis" -> "Aegis";    case "phasmatos_aegis" -> "Phasmatos Aegis"; case "umbra" -> "Umbra";
            case "misc_lecutio" -> "Lecutio"; case "misc_extrahere_sagitta" -> "Arrow Rip";
            case "misc_saturare" -> "Saturare"; case "misc_satietas" -> "Satietas"; case "misc_purgatio" -> "Purgatio";
            case "misc_calor_vitae" -> "Calor Vitae"; case "misc_fulmen_saltus" -> "Fulmen Saltus";
            case "misc_tempus_lentum" -> "Tempus Lentum";
            default -> key.startsWith("phasmatos_") ? "⚡ " + key.substring(10)
                     : key.startsWith("misc_") ? "🕯 " + key.substring(5) : key;
        };
    }

    private void drawTraitBadges(GuiGraphics g, int ox, int oy) {
        GrimoireMenu m = this.f_97732_;
        // Collects one label per trait flag from the menu, in a fixed order. With no flag set,
        // nothing is drawn.
        List<String[]> badges = new ArrayList<>();
        // Colours travel as hex strings. Integer.toHexString of an opaque colour gives eight hex
        // digits, which are parsed back further down.
        if (m.isNaturesReject)          badges.add(new String[]{"Reject",  Integer.toHexString(C_REJECT)});
        if (m.isTwin)                   badges.add(new String[]{"Twin",    Integer.toHexString(C_TWIN)});
        if (m.isDoppleganger)           badges.add(new String[]{"Doppel",  Integer.toHexString(C_DOPPLE)});
        if (m.hasLycanthropy)           badges.add(new String[]{"Lycan",   Integer.toHexString(C_LYCAN)});
        if (m.hasSunwho)                badges.add(new String[]{"Sunwho",  Integer.toHexString(C_SUNWHO)});
        // Leaving early also skips the badge layout math below.
        if (badges.isEmpty()) return;

        // badgeY = TAB_H + 5 + 8 + 4 + 1 = 40 below the panel top, one pixel under the Bound/Last
        // row that drawHeader places at 39.
        int badgeY = oy + TAB_H + 5 + 8 + 4 + 1;
        // Layout runs leftwards from the right padding edge, at W - PAD from the panel's left.
        int bx = ox + W - PAD;

        // Iterating from the last badge while moving bx left places the last badge rightmost, so
        // on screen they read in list order from left to right.
        for (int i = badges.size()-1; i >= 0; i--) {
            String label = badges.get(i)[0];
            // Parsed as a long because eight hex digits can exceed the int range. OR-ing
            // 0xFF000000 forces full alpha, and the cast back to int restores the ARGB value.
            int col = (int)(Long.parseLong(badges.get(i)[1], 16) | 0xFF000000L);
            // Each badge is its text width plus 6 pixels wide, and the next one starts 3 pixels
            // further left.
            int bw = this.f_96547_.m_92895_(label) + 6;
            bx -= bw + 3;
            g.m_280509_(bx-1, badgeY-1, bx+bw+1, badgeY+10, C_TRAIT_BG);
            // A translucent left stripe at alpha 0x99 and a top line at 0x33 tint each badge in
            // its trait colour, over the shared badge background.
            g.m_280509_(bx-1, badgeY-1, bx, badgeY+10, (col & 0xFFFFFF) | 0x99000000);
            g.m_280509_(bx-1, badgeY-1, bx+bw+1, badgeY, (col & 0xFFFFFF) | 0x33000000);
            g.m_280056_(this.f_96547_, label, bx+3, badgeY, col, false);
        }
    }

    // ── Dynamic content ───────────────────────────────────────────────────────
    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        this.mouseX = mx;   // stored for hover highlighting in registerClickable
        this.mouseY = my;
        // The background goes first. The region list is then cleared so that only rows drawn this
        // frame become clickable; the frame drawn by m_7286_ registers none.
        this.m_280273_(g);
        clickRegions.clear();
        this.m_7286_(g, pt, mx, my);

        // vt and vb bound the scrolling area, from CONTENT_Y below the panel top down to 3 pixels
        // above its bottom. x and w give a 460-pixel text column with 10-pixel padding on each
        // side.
        final int vt = this.f_97736_ + CONTENT_Y, vb = this.f_97736_ + H - 3;
        final int x  = this.f_97735_ + PAD, w  = W - PAD * 2;
        // The first row starts 4 pixels below the area's top, minus the scroll. With scrollOffset
        // 24 it starts 20 pixels above the visible top, and visible() skips it.
        int vy = vt + 4 - scrollOffset;

        // Clip tab content to the content area
        g.m_280588_(this.f_97735_ + 3, vt, this.f_97735_ + W - 3, vb);

        // A non-empty query replaces whichever tab is active. activeTab stays set, so that tab
        // returns once the query is cleared.
        if (!searchQuery.isEmpty()) {
            drawSearchResults(g, x, vy, w, vt, vb);
        } else {
            // activeTab is only ever set to 0 at construction, or from tab clicks and digit keys,
            // all of which stay within 0 to 3. Every value therefore has a case here.
            switch (activeTab) {
                case 0 -> drawSpellsTab(g, x, vy, w, vt, vb);
                case 1 -> drawPhasmatosTab(g, x, vy, w, vt, vb);
                case 2 -> drawUtilityTab(g, x, vy, w, vt, vb);
                case 3 -> drawRitualsTab(g, x, vy, w, vt, vb);
            }
        }

        // Hover highlight overlay for all registered regions
        for (ClickRegion cr : clickRegions) {
            // Every region under the cursor gets a faint dark fill, so where regions overlap, each
            // of them lights up.
            if (mx >= cr.x && mx < cr.x + cr.w && my >= cr.y && my < cr.y + cr.h) {
                g.m_280509_(cr.x, cr.y, cr.x + cr.w, cr.y + cr.h, 0x22000000);
            }
        }

        // Underline hovered clickable name
        for (ClickRegion cr : clickRegions) {
            if (mx >= cr.x && mx < cr.x + cr.w && my >= cr.y && my < cr.y + cr.h) {
                // A gold line at alpha 0xAA on the region's last pixel row underlines the hovered
                // name.
                g.m_280509_(cr.x, cr.y + cr.h - 1, cr.x + cr.w, cr.y + cr.h, (C_GOLD & 0xFFFFFF) | 0xAA000000);
            }
        }

        // The clip is released before child widgets and the hint are drawn, so neither is cut off
        // at the content edges.
        g.m_280618_();

        // Drawing the Renderable list f_169369_ after the content puts the scroll button from
        // m_7856_ above any scrolled text.
        for (Renderable renderable : this.f_169369_) {
            renderable.m_88315_(g, mx, my, pt);
        }

        // Show the cast hint at the bottom if the cursor is over a clickable
        for (ClickRegion cr : clickRegions) {
            if (mx >= cr.x && mx < cr.x + cr.w && my >= cr.y && my < cr.y + cr.h) {
                // Only the first region under the cursor gets a hint, printed 12 pixels above the
                // panel bottom outside the clip. §7 and §e are formatting codes for grey and
                // yellow, and the hint shows the exact text a click would send.
                g.m_280056_(this.f_96547_, "§7Click to cast: §e" + cr.chatText,
                    this.f_97735_ + 6, this.f_97736_ + H - 12, C_GOLD, false);
                break;
            }
        }
    }

    // Convenience — draw a clickable spell name and register it
    private void clickableName(GuiGraphics g, int x, int vy, int w,
                               int baseCol, String displayName, String primaryAlias, String cost) {
        if (!visible(vy, Integer.MIN_VALUE, Integer.MAX_VALUE)) return;
        int nameW = this.f_96547_.m_92895_(displayName);
        int col = registerClickable(x, vy, nameW, primaryAlias, baseCol);
        g.m_280056_(this.f_96547_, displayName, x, vy, col, false);
        int cw = this.f_96547_.m_92895_(cost);
        g.m_280056_(this.f_96547_, cost, x + w - cw, vy, C_MUTED, false);
    }

    // Incantation-only spells — cannot cast from the spell wheel.
    // Each row: { display name, primary chat alias, short description, accent color }
    // The chat alias is what gets sent to the server when the user clicks the name.
    private static final Object[][] INCANTATION_ONLY = {

        // ── Becoming a witch / ascension ──────────────────────────────────
        { "pact",                       "pact",
          "Becoming a witch. Stand in the 8-candle circle at night.",
          C_RITUAL },

        { "i call upon a star",         "i call upon a star",
          "Witch level ascension. Nether Stars + candle circle.",
          C_STAR },

        // ── Candle circle rituals ─────────────────────────────────────────
        { "vitalis",                    "vitalis",
          "Full HP + Regen + Absorption + Fire Resistance. Candle circle.",
          C_RITUAL },

        { "calesco",                    "calesco",
          "Refills your magic bar to its cap. Candle circle.",
          C_RITUAL },

        { "sensum (ritual)",            "sensum",
          "Night Vision 5 min + Glowing on nearby entities. Candle circle.",
          C_RITUAL },

        { "verto",                      "verto",
          "Hybrid transformation. Needs lycanthropy + Nature's Reject.",
          C_RITUAL },

        { "purgatio (ritual)",          "purgatio",
          "Removes all negative effects. Candle circle.",
          C_RITUAL },

        { "praesidium",                 "praesidium",
          "Resistance II + Absorption II + Fire Res for you and nearby players.",
          C_RITUAL },

        // ── TombBlock spells ──────────────────────────────────────────────
        { "sepulchrum apertum",         "sepulchrum apertum",
          "Opens all sealed TombBlocks within 8 blocks. 300 magic.",
          C_TOMB_GLOW },

        // ── Daylight Ring suppressor ──────────────────────────────────────
        { "silentium ibi resonat",      "silentium ibi resonat",
          "Curses Daylight Rings within 20 blocks. Lv.5+, 5s channel.",
          C_SPELL },

        // ── Lycanthropy curse ─────────────────────────────────────────────
        { "luna eos capit",             "luna eos capit",
          "Curses nearby players with lycanthropy. Full moon + Moon Stone.",
          C_LYCAN },

        { "luna me capit",              "luna me capit",
          "Curses yourself with lycanthropy. Full moon + Moon Stone.",
          C_LYCAN },
    };

    /**
     * Search index. Each row is { tab, display name, description, cost, colour, chat alias }, read
     * by position in drawSearchResults with casts, so a row with a missing or wrongly typed
     * element fails while drawing. Row order sets result order, and because a header is emitted
     * whenever the tab changes, rows of one tab must stay contiguous. The tab views pass their own
     * literal text to row(), so editing a row here does not change the tab pages.
     */
    private static final Object[][] ALL_SPELLS = {
        { "Spells", "freeze / glacies",
          "Slowness V burst in 6 blocks for 4s.",
          "15✦  5s", C_SPELL, "freeze" },

        { "Spells", "pain / tribum",
          "Weakness II + Confusion on target for 6s.",
          "18✦  4s", C_SPELL, "pain" },

        { "Spells", "ignite / incendia",
          "Raycast. Entity: ignite + fire ring. Block: controlled ring of temporary fire (bigger with witch level). Never spreads to flammables.",
          "18✦  6s", C_SPELL, "ignite" },

        { "Spells", "incendia movere / fire stream",
          "3s channel. Steer flame bolts with your gaze; run to leave a trail of fire. Recast to stop early. Immune to your own flames.",
          "30✦ +0.8/tick  8s", C_SPELL, "incendia movere" },

        { "Spells", "celeritas / dash",
          "Replaces Speed. Wind dash forward with a brief phase (i-frames). Shoves aside whatever you pass through.",
          "15✦  2.5s", C_SPELL, "celeritas" },

        { "Spells", "percussio / kinetic",
          "Replaces Strength. Next 3 melee hits (20s): +3 damage, shockwave, armor fracture (+20% damage taken for 5s).",
          "30✦  10s", C_SPELL, "percussio" },

        { "Spells", "umbra / shadow cloak",
          "Replaces Invisibility. Shrinking aggro range, decoy clone, +50% ambush on first strike (ends the cloak). 15s.",
          "32✦  20s", C_SPELL, "umbra" },

        { "Spells", "sleep / somnum",
          "Blindness + Slowness V on target for 4s.",
          "16✦  6s", C_SPELL, "sleep" },

        { "Spells", "silence",
          "AoE — drains magic + blocks casting 20s near you.",
          "35✦  30s", C_SILENCE, "silence" },

        { "Spells", "push / motus",
          "Shoves target away telekinetically.",
          "12✦  4s", C_SPELL, "push" },

        { "Spells", "pull / pullum",
          "Drags target toward you.",
          "14✦  5s", C_SPELL, "pull" },

        { "Spells", "shockwave / aeris",
          "Flings all nearby entities outward.",
          "22✦  8s", C_SPELL, "shockwave" },

        { "Spells", "shield / aegis / manet",
          "4 orbiting orbs (5 HP each) soak damage, deflect projectiles and shatter into a knockback nova. 30s.",
          "28✦  15s", C_SPELL, "aegis" },

        { "Spells", "bind / exspiravit",
          "Roots target — Slowness VI for 6s.",
          "20✦  8s", C_SPELL, "bind" },

        { "Spells", "root",
          "Slowness V + jump suppression for 5s.",
          "18✦  7s", C_SPELL, "root" },

        { "Spells", "corrupt / ad tenebris",
          "Poison II + Weakness III.",
          "30✦  8s", C_SPELL, "corrupt" },

        { "Spells", "drain / ad sanguinem",
          "Steals 4 HP from target and heals caster.",
          "24✦  6s", C_SPELL, "drain" },

        { "Spells", "blast / ad mortem",
          "Heavy magic damage + knockback.",
          "32✦  10s", C_SPELL, "blast" },

        { "Spells", "heal",
          "Restores 6 HP + brief Regeneration I.",
          "20✦  8s", C_SPELL, "heal" },

        { "Spells", "repel",
          "Short-range burst in all directions.",
          "15✦  5s", C_SPELL, "repel" },

        { "Spells", "weaken",
          "Weakness II + Slowness I for 8s.",
          "14✦  5s", C_SPELL, "weaken" },

        { "Spells", "blind",
          "Blindness + Darkness for 5s.",
          "12✦  5s", C_SPELL, "blind" },

        { "Spells", "slow",
          "Slowness III for 6s.",
          "10✦  4s", C_SPELL, "slow" },

        { "Spells", "blink / transire",
          "Teleports 12 blocks ahead. Requires level 3.",
          "35✦  8s", C_SPELL, "blink" },

        { "Spells", "focus",
          "Toggle. Greatly accelerates magic regen while active.",
          "0✦  toggle", C_GOLD, "focus" },

        { "Spells", "dark cycle / expression",
          "Toggle. Accelerates magic regen; escalating Weakness penalty.",
          "0✦  toggle", C_SPELL_DIM, "dark cycle" },

        { "Spells", "lecutio / lightning",
          "Lightning beam up to 20 blocks. Shocked effect 10s.",
          "30✦  8s", C_LIGHTNING, "lecutio" },

        { "Phasmatos", "phasmatos glacies",
          "Blizzard — freezes ALL in 8 blocks for 8s.",
          "45✦  15s", C_PHASM, "phasmatos glacies" },

        { "Phasmatos", "phasmatos tribum",
          "Mass Agony — Wither+Poison to ALL in 8 blocks.",
          "50✦  18s", C_PHASM, "phasmatos tribum" },

        { "Phasmatos", "phasmatos incendia",
          "Fire Ring — physical flame barrier around target.",
          "55✦  20s", C_PHASM, "phasmatos incendia" },

        { "Phasmatos", "phasmatos somnum",
          "Deep Slumber — Blindness+Slowness+Levitation to all.",
          "40✦  15s", C_PHASM, "phasmatos somnum" },

        { "Phasmatos", "phasmatos silence",
          "Grand Silence — 20 blocks, 40s.",
          "60✦  40s", C_PHASM, "phasmatos silence" },

        { "Phasmatos", "phasmatos motus",
          "Mass Push — flings all in 12 blocks outward.",
          "40✦  12s", C_PHASM, "phasmatos motus" },

        { "Phasmatos", "phasmatos pullum",
          "Gravity Well — pulls all in 14 blocks inward.",
          "42✦  12s", C_PHASM, "phasmatos pullum" },

        { "Phasmatos", "phasmatos aeris",
          "Tempest — 16 block blast, launches entities skyward.",
          "55✦  18s", C_PHASM, "phasmatos aeris" },

        { "Phasmatos", "phasmatos manet / aegis",
          "Grand Aegis — 6 orbs of 8 HP each, 50s. Deflects projectiles, shatters into a knockback nova.",
          "60✦  40s", C_PHASM, "phasmatos aegis" },

        { "Phasmatos", "phasmatos exspiravit",
          "Mass Bind — chains ALL in 10 blocks.",
          "50✦  18s", C_PHASM, "phasmatos exspiravit" },

        { "Phasmatos", "phasmatos root",
          "Vine Prison — deep root + Poison on single target.",
          "40✦  20s", C_PHASM, "phasmatos root" },

        { "Phasmatos", "phasmatos tenebris",
          "Plague — spreads from primary target to nearby mobs.",
          "58✦  20s", C_PHASM, "phasmatos tenebris" },

        { "Phasmatos", "phasmatos sanguinem",
          "Life Siphon — drains all in 10 blocks, heals caster.",
          "55✦  18s", C_PHASM, "phasmatos sanguinem" },

        { "Phasmatos", "phasmatos mortem",
          "Death Nova — 20 damage to everything in 14 blocks.",
          "70✦  25s", C_PHASM, "phasmatos mortem" },

        { "Phasmatos", "phasmatos heal",
          "Mending Aura — heals caster + nearby allies.",
          "55✦  20s", C_PHASM, "phasmatos heal" },

        { "Phasmatos", "phasmatos transire",
          "Far Blink — 40 blocks. Works at any witch level.",
          "60✦  18s", C_PHASM, "phasmatos transire" },

        { "Phasmatos", "phasmatos weaken",
          "Sap Strength — max weakness to all in range.",
          "38✦  14s", C_PHASM, "phasmatos weaken" },

        { "Phasmatos", "phasmatos slow",
          "Time Crawl — near-total immobility to all nearby.",
          "40✦  14s", C_PHASM, "phasmatos slow" },

        { "Phasmatos", "phasmatos blind",
          "Mind Sever — Blindness+Darkness+Confusion to all.",
          "42✦  15s", C_PHASM, "phasmatos blind" },

        { "Utility", "aperire / open door",
          "Opens nearest door, gate or trapdoor.",
          "5✦", C_UTIL, "aperire" },

        { "Utility", "claudere / close door",
          "Closes nearest open door.",
          "5✦", C_UTIL, "claudere" },

        { "Utility", "sera / lock door",
          "Magically locks targeted door for 60s.",
          "15✦", C_UTIL, "sera" },

        { "Utility", "sera liberum / unlock",
          "Removes a sera lock.",
          "8✦", C_UTIL, "sera liberum" },

        { "Utility", "accendere / light candle",
          "Lights nearest candle or campfire.",
          "8✦", C_UTIL, "accendere" },

        { "Utility", "extinguere / extinguish",
          "Extinguishes nearest flame.",
          "6✦", C_UTIL, "extinguere" },

        { "Utility", "lux / summon light",
          "Places a torch nearby.",
          "10✦", C_UTIL, "lux" },

        { "Utility", "tenebrae / snuff lights",
          "Removes all lights within 6 blocks.",
          "20✦", C_UTIL, "tenebrae" },

        { "Utility", "ignis vivus / set fire",
          "Sets the block in front on fire.",
          "12✦", C_UTIL, "ignis vivus" },

        { "Utility", "phasmatos lux",
          "Ignites all candles and fires within 12 blocks.",
          "30✦", C_UTIL, "phasmatos lux" },

        { "Utility", "pluvia / call rain",
          "Calls a thunderstorm. High cost — major elemental act.",
          "120✦  180s", C_UTIL, "pluvia" },

        { "Utility", "sol / clear weather",
          "Clears to sunshine.",
          "80✦  120s", C_UTIL, "sol" },

        { "Utility", "folia",
          "Rustles nearby leaves and grass.",
          "8✦", C_UTIL, "folia" },

        { "Utility", "terra mota / tremor",
          "Minor tremor — nausea + knockup nearby.",
          "28✦  20s", C_UTIL, "terra mota" },

        { "Utility", "ventus / wind",
          "Wind gust pushes entities in look direction.",
          "15✦", C_UTIL, "ventus" },

        { "Utility", "movere",
          "Shoves the entity you're looking at.",
          "10✦", C_UTIL, "movere" },

        { "Utility", "frangere / shatter",
          "Shatters glass or ice in front.",
          "12✦", C_UTIL, "frangere" },

        { "Utility", "frigus terra",
          "Freezes a water block into ice.",
          "10✦", C_UTIL, "frigus terra" },

        { "Utility", "aqua viva / melt ice",
          "Melts ice or snow.",
          "8✦", C_UTIL, "aqua viva" },

        { "Utility", "crescere / grow",
          "Grows all crops in a 3×3 around you.",
          "18✦", C_UTIL, "crescere" },

        { "Utility", "putrescere / wither crops",
          "Withers all crops in a 3×3.",
          "15✦", C_UTIL, "putrescere" },

        { "Utility", "velum / invisibility",
          "Invisibility for 30s. (See Umbra for the shadow cloak.)",
          "25✦  30s", C_UTIL, "velum" },

        { "Utility", "revelatio / reveal",
          "Strips Invisibility from nearby entities.",
          "20✦", C_UTIL, "revelatio" },

        { "Utility", "imago / decoy",
          "Fake explosion at a random nearby point.",
          "12✦", C_UTIL, "imago" },

        { "Utility", "obscura",
          "Blindness to caster + all nearby for 10s.",
          "22✦", C_UTIL, "obscura" },

        { "Utility", "fragor / bang",
          "Loud bang + explosion particles.",
          "8✦", C_UTIL, "fragor" },

        { "Utility", "silentium loci",
          "Blindness + Confusion to nearby for 10s.",
          "18✦", C_UTIL, "silentium loci" },

        { "Utility", "echo",
          "Cave sound in look direction.",
          "5✦", C_UTIL, "echo" },

        { "Utility", "sensum / sense",
          "Distance + direction to nearest entity.",
          "10✦", C_UTIL, "sensum" },

        { "Utility", "oculus / night vision",
          "Night Vision for 60s.",
          "12✦", C_UTIL, "oculus" },

        { "Utility", "locatio / locate",
          "Coordinates of a targeted player.",
          "18✦", C_UTIL, "locatio" },

        { "Utility", "vulnera",
          "Lists all nearby entities below half health.",
          "8✦", C_UTIL, "vulnera" },

        { "Utility", "signum / ward",
          "Invisible trip-wire. Alerts on trigger. 10min.",
          "20✦", C_UTIL, "signum" },

        { "Utility", "circle / salt circle",
          "Burns+weakens hostile mobs crossing it. 30s.",
          "30✦", C_UTIL, "circle" },

        { "Utility", "phasmatos vita / stabilise",
          "Full heal on nearest player + clears poison.",
          "45✦", C_UTIL, "phasmatos vita" },

        { "Utility", "somnus / meditate",
          "Trance — Blindness + Slowness until expergiscere.",
          "10✦", C_UTIL, "somnus" },

        { "Utility", "expergiscere / wake",
          "Ends somnus immediately.",
          "free", C_UTIL, "expergiscere" },

        { "Utility", "memoria",
          "Echoes your last cast spell name.",
          "2✦", C_UTIL, "memoria" },

        { "Utility", "sanguis calor",
          "Clears Slow/Weakness. Fire Res + Speed for 10s.",
          "15✦", C_UTIL, "sanguis calor" },

        { "Utility", "nexus / link",
          "50% damage shared with nearest player or mob. 20s.",
          "40✦", C_UTIL, "nexus" },

        { "Utility", "nexus remove",
          "Severs your nexus link.",
          "free", C_UTIL, "nexus remove" },

        { "Utility", "extrahere sagitta / arrow rip",
          "Rips embedded arrows from your body. Punch to redirect them as crit projectiles.",
          "300✦  10s", C_UTIL, "extrahere sagitta" },

        { "Utility", "saturare / fill hunger",
          "Fills hunger bar to max and restores saturation. Removes Hunger effect.",
          "40✦  60s", C_UTIL, "saturare" },

        { "Utility", "satietas / feast",
          "Fills hunger for all nearby players within 16 blocks.",
          "80✦  120s", C_UTIL, "satietas" },

        { "Utility", "purgatio / cleanse",
          "Purges all harmful effects: Poison, Wither, Weakness, Blindness, Slowness and more.",
          "35✦  30s", C_UTIL, "purgatio" },

        { "Utility", "calor vitae / vital warmth",
          "Heals 10 hearts instantly + Regeneration II + Absorption II for ~10s.",
          "50✦  45s", C_UTIL, "calor vitae" },

        { "Utility", "fulmen saltus / leap",
          "Launches caster ~20 blocks upward. Slow Falling prevents fall damage.",
          "30✦  12s", C_UTIL, "fulmen saltus" },

        { "Utility", "tempus lentum / slow time",
          "Slows all nearby entities (Slowness V + Mining Fatigue). Caster gains Speed II + Haste II.",
          "55✦  40s", C_UTIL, "tempus lentum" },

        { "Rituals", "pact",
          "Becoming a witch ritual. Stand in candle circle at night. Incantation only — not on the spell wheel.",
          "ritual", C_RITUAL, "pact" },

        { "Rituals", "i call upon a star",
          "Witch level ascension. Requires Nether Stars. Incantation only — not on the spell wheel.",
          "ritual", C_STAR, "i call upon a star" },

        { "Rituals", "vitalis",
          "Full HP restore + Regen + Absorption + Fire Resistance 30s. Incantation only.",
          "ritual", C_RITUAL, "vitalis" },

        { "Rituals", "calesco",
          "Fills your magic bar completely to its cap. Incantation only.",
          "ritual", C_RITUAL, "calesco" },

        { "Rituals", "verto",
          "Hybrid transformation. Requires lycanthropy + Reject. Incantation only.",
          "ritual", C_RITUAL, "verto" },

        { "Rituals", "praesidium",
          "Resistance + Absorption + Fire Resistance for you and nearby. Incantation only.",
          "ritual", C_RITUAL, "praesidium" },

        { "Rituals", "sepulchrum apertum",
          "Opens all sealed TombBlocks within 8 blocks. Costs 300 magic. Incantation only.",
          "ritual", C_TOMB_GLOW, "sepulchrum apertum" },

        { "Rituals", "silentium ibi resonat",
          "Curses Daylight Rings within 20 blocks for 3 minutes. Incantation only.",
          "ritual", C_SPELL, "silentium ibi resonat" },

        { "Rituals", "luna eos capit",
          "Curses nearby players with the werewolf curse. Requires full moon, moon stone and 15,000 magic. Incantation only.",
          "ritual", C_LYCAN, "luna eos capit" },

        { "Rituals", "luna me capit",
          "Curses yourself with the werewolf curse. Requires full moon, moon stone and 10,000 magic. Incantation only.",
          "ritual", C_LYCAN, "luna me capit" },
    };

    /**
     * Lists the entries of ALL_SPELLS whose name, description or tab name contains the query,
     * ignoring case, and skips those that learned() reports as locked.
     */
    private void drawSearchResults(GuiGraphics g, int x, int vy, int w, int vt, int vb) {
        // Lowercased once so each comparison below is case-insensitive; the raw query is kept for
        // the messages shown to the player.
        String query = searchQuery.toLowerCase();
        // A query containing "wheel" or "incant" also pulls in every Rituals row, whatever its
        // text, so asking about incantations lists all of them.
        boolean wheelQuery = query.contains("wheel") || query.contains("incant");
        List<Object[]> results = new ArrayList<>();
        for (Object[] entry : ALL_SPELLS) {
            String name = ((String) entry[1]).toLowerCase();
            String desc = ((String) entry[2]).toLowerCase();
            String tabName = (String) entry[0];
            // Hide gated entries the player hasn't unlocked in the skill tree
            if (!learned(tabName, (String) entry[5])) continue;
            // Matching is a plain substring test: "heal" matches names, descriptions such as
            // "heals caster", and tab names alike.
            if (name.contains(query) || desc.contains(query) || tabName.toLowerCase().contains(query)
                    || (wheelQuery && tabName.equals("Rituals"))) {
                results.add(entry);
            }
        }

        // With no match, a single message line is drawn and nothing is registered as clickable.
        if (results.isEmpty()) {
            if (visible(vy, vt, vb))
                line(g, "No spells found for \"" + searchQuery + "\"", x, vy, C_MUTED);
            return;
        }

        // The count line says "spell" for exactly one result and "spells" otherwise, and quotes
        // the query as typed. It takes a line plus 2 pixels.
        if (visible(vy, vt, vb))
            line(g, results.size() + " spell" + (results.size() == 1 ? "" : "s") +
                    " matching \"" + searchQuery + "\"", x, vy, C_SEARCH_PH);
        vy += LINE_H + 2;

        // Starts empty, so the first result always opens a header.
        String lastTab = "";
        for (Object[] entry : results) {
            String  tab   = (String)  entry[0];
            String  name  = (String)  entry[1];
            String  desc  = (String)  entry[2];
            String  cost  = (String)  entry[3];
            int     col   = (Integer) entry[4];
            String  alias = (String)  entry[5];

            // Adds 3 pixels and a header whenever the tab changes. A query of "heal" that hits
            // rows in Spells, Phasmatos and Utility produces three groups. deferHdr is false
            // whenever this runs, because every tab method leaves it false, so these headers are
            // drawn at once.
            if (!tab.equals(lastTab)) {
                vy += 3;
                vy = hdr(g, x, vy, w, tab.toUpperCase(), C_MUTED2, vt, vb);
                lastTab = tab;
            }
            // Draw + register clickable
            if (visible(vy, vt, vb)) {
                int nameW = this.f_96547_.m_92895_(name);
                // Clicking sends the table's chat alias, not the display name, which can list
                // several wordings.
                int namCol = registerClickable(x, vy, nameW, alias, col);
                g.m_280056_(this.f_96547_, name, x, vy, namCol, false);
                int cw = this.f_96547_.m_92895_(cost);
                g.m_280056_(this.f_96547_, cost, x + w - cw, vy, C_MUTED, false);
            }
            vy += LINE_H;
            // Descriptions wrap at 72 characters and are indented 3 pixels. vy advances for each
            // line even when it is off screen, so scrolling does not shift the layout.
            for (String ln : wrap(desc, 72)) {
                if (visible(vy, vt, vb))
                    g.m_280056_(this.f_96547_, ln, x + 3, vy, C_BODY, false);
                vy += LINE_H;
            }
            // Every entry ends with 1 extra pixel of spacing.
            vy++;
        }
    }

    // No default container labels
    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {}

    // ── Tab: Spells ───────────────────────────────────────────────────────────
    private void drawSpellsTab(GuiGraphics g, int x, int vy, int w, int vt, int vb) {
        // The row helpers read these shared fields. Resetting them first keeps counts and pending
        // headers from the previous frame or another tab from leaking in. Spells headers draw
        // immediately, even when every row under them is locked.
        rowTab = "Spells"; hiddenCount = 0; deferHdr = false; pendingHdr = null;
        // hdr returns vy advanced by LINE_H + 3, whether or not the header was visible.
        vy = hdr(g, x, vy, w, "STANDARD SPELLS", C_SPELL, vt, vb);
        if (visible(vy, vt, vb))
            line(g, "Spells not on the spell wheel must be spoken — see Rituals › INCANTATION-ONLY.", x, vy, C_MUTED2);
        // The intro line and the 2-pixel gap are not gated, so they show even when every spell
        // below is locked.
        vy += LINE_H + 2;

        // Each row() call draws only if its alias is learned under the Spells tab, and returns the
        // y for the next entry. A description that wraps to two lines advances vy by 10 + 20 + 1 =
        // 31; a locked row advances it by nothing.
        vy = row(g,x,vy,w,vt,vb, C_SPELL,"freeze / glacies","freeze",
            "Slowness V burst in 6 blocks for 4s. \"Every Bennett witch I've ever known could stop a beating heart with cold.\" — Klaus",
            "15✦  5s");
        vy = row(g,x,vy,w,vt,vb, C_SPELL,"pain / tribum","pain",
            "Weakness II + Confusion on target for 6s. The aneurysm spell — drops vampires to their knees without lifting a finger.",
            "18✦  4s");
        vy = row(g,x,vy,w,vt,vb, C_SPELL,"ignite / incendia","ignite",
            "Fire a ray (18 blocks). Hit a mob: it burns and a ring of flame erupts around it. Hit a block: a controlled ring of temporary fire (radius 1-3, grows with witch level). Safe fire never spreads to flammable blocks.",
            "18✦  6s");
        vy = row(g,x,vy,w,vt,vb, C_SPELL,"sleep / somnum","sleep",
            "Blindness + Slowness V on target for 4s. A gentle mercy — or a brutal one, depending on who you're putting to sleep.",
            "16✦  6s");
        // Cost strings are free text drawn right-aligned, so longer ones such as this range simply
        // extend further left.
        vy = row(g,x,vy,w,vt,vb, C_SPELL,"silence","silence",
            "AoE — drains magic + blocks casting 20s near you. \"Witches talk too much.\" — Damon Salvatore",
            "35✦  30s  8 blocks");
        vy = row(g,x,vy,w,vt,vb, C_SPELL,"push / motus","push",
            "Shoves target away telekinetically.",
            "12✦  4s");
        vy = row(g,x,vy,w,vt,vb, C_SPELL,"pull / pullum","pull",
            "Drags target toward you.",
            "14✦  5s");
        vy = row(g,x,vy,w,vt,vb, C_SPELL,"shockwave / aeris","shockwave",
            "Flings all nearby entities outward. The spell Bonnie cast in the high school gym. Everyone flew. Nobody was ready.",
            "22✦  8s  8 blocks");
        vy = row(g,x,vy,w,vt,vb, C_SPELL,"shield / aegis / manet","aegis",
            "Four warding orbs circle you for 30s. Each soaks 5 damage, deflects projectiles (2 HP per deflect) and shatters into a knockback nova.",
            "28✦  15s");
        vy = row(g,x,vy,w,vt,vb, C_SPELL,"bind / exspiravit","bind",
            "Roots target — Slowness VI for 6s. The Bennett bloodline bound the most dangerous creatures in history.",
            "20✦  8s");
        vy = row(g,x,vy,w,vt,vb, C_SPELL,"root","root",
            "Slowness V + jump suppression for 5s.",
            "18✦  7s");
        vy = row(g,x,vy,w,vt,vb, C_SPELL,"corrupt / ad tenebris","corrupt",
            "Poison II + Weakness III. Lv.3+ has no backlash. Dark magic has a cost — but the cost belongs to the one it's used on.",
            "30✦  8s");
        vy = row(g,x,vy,w,vt,vb, C_SPELL,"drain / ad sanguinem","drain",
            "Steals 4 HP from target and heals caster. \"Nature always finds a balance.\" — Sheila Bennett",
            "24✦  6s");
        vy = row(g,x,vy,w,vt,vb, C_SPELL,"blast / ad mortem","blast",
            "Heavy magic damage + knockback.",
            "32✦  10s");
        vy = row(g,x,vy,w,vt,vb, C_SPELL,"heal","heal",
            "Restores 6 HP + brief Regeneration I. The first spell. The one Sheila taught Bonnie in the kitchen before the world got dangerous.",
            "20✦  8s");
        vy = row(g,x,vy,w,vt,vb, C_SPELL,"repel","repel",
            "Short-range burst in all directions.",
            "15✦  5s");
        vy = row(g,x,vy,w,vt,vb, C_SPELL,"weaken","weaken",
            "Weakness II + Slowness I for 8s.",
            "14✦  5s");
        vy = row(g,x,vy,w,vt,vb, C_SPELL,"blind","blind",
            "Blindness + Darkness for 5s.",
            "12✦  5s");
        vy = row(g,x,vy,w,vt,vb, C_SPELL,"slow","slow",
            "Slowness III for 6s.",
            "10✦  4s");
        // learned() finds no "ritual:" candidate on this tab; "blink" is looked up as its slug and
        // then with the misc_ prefix.
        vy = row(g,x,vy,w,vt,vb, C_SPELL,"blink / transire","blink",
            "Teleports 12 blocks ahead. Requires level 3. \"You have no idea what I'm capable of.\" — Bonnie Bennett",
            "35✦  8s");

        // ── Overhauled spells ───────────────────────────────────────────
        vy += 4;
        // The section gap and header are drawn even when every row below them is locked, because
        // Spells does not defer headers.
        vy = hdr(g, x, vy, w, "OVERHAULED SPELLS  (active mechanics)", C_GOLD, vt, vb);
        // The alias "incendia movere" maps through GATE_ALIAS to its skill node, since its slug
        // differs from the node id.
        vy = row(g,x,vy,w,vt,vb, C_SPELL,"incendia movere / fire stream","incendia movere",
            "3s channel. Flame bolts bend toward wherever you look; run to lay a trail of fire behind you. You are immune to your own flames. Recast to stop early.",
            "30✦ +0.8/tick  8s");
        vy = row(g,x,vy,w,vt,vb, C_SPELL,"celeritas / dash","celeritas",
            "Replaces Speed. A wind dash with a 6-tick phase (i-frames) and a trail of wind. Entities in your path are shoved aside.",
            "15✦  2.5s");
        vy = row(g,x,vy,w,vt,vb, C_SPELL,"percussio / kinetic","percussio",
            "Replaces Strength. Your next 3 melee hits within 20s each add +3 damage, release a 3.5-block shockwave, chip armor durability and leave the victim Fractured (+20% damage taken, 5s).",
            "30✦  10s");
        // Shares the alias "aegis" with the shield row above, so both rows are hidden or shown
        // together, and when locked they count as two hidden entries.
        vy = row(g,x,vy,w,vt,vb, C_SPELL,"aegis / orbit ward","aegis",
            "Replaces Resistance / Absorption. Orbs are visible, counted in the action bar, and break one by one. Phasmatos Aegis is the grand version.",
            "28✦  15s");
        vy = row(g,x,vy,w,vt,vb, C_SPELL,"umbra / shadow cloak","umbra",
            "Replaces Invisibility. 15s shroud: hostile mobs lose you beyond 2.5 blocks (crouching), 5 (walking) or 9 (sprinting) and chase a decoy clone instead. Your first strike gets +50% and breaks the cloak.",
            "32✦  20s");

        // This note and the sections below are not gated, so they appear even when every spell
        // above is hidden.
        if (visible(vy, vt, vb))
            line(g, "Type the spell name in chat to cast. Silence and Totems block all of them.", x, vy, C_MUTED);
        vy += LINE_H;

        vy += 4;
        // Focus and Expression share one header; Focus goes through row() and can be hidden, while
        // Expression is drawn by its own method.
        vy = hdr(g, x, vy, w, "FOCUS & EXPRESSION", C_GOLD, vt, vb);
        // Focus row
        vy = row(g,x,vy,w,vt,vb, C_GOLD,"focus","focus",
            """
            Toggle. Greatly accelerates magic regeneration (0.4/tick) while active. \
            Side effect: prolonged use builds escalating melee Weakness. Cast again to release.""",
            "0✦  toggle");
        // Expression — distinct visual treatment
        vy = drawExpressionEntry(g, x, vy, w, vt, vb);
        // drawExpressionEntry never calls learned(), so Expression is always listed. The gap and
        // header that follow depend only on the y it returns.
        vy += 4;
        vy = hdr(g, x, vy, w, "COMBO CASTING", C_GOLD, vt, vb);
        // The combo and binding notes are plain text. Each one advances vy whether or not it was
        // drawn.
        if (visible(vy, vt, vb)) line(g, "Type multiple spells in one message — they all fire.", x, vy, C_BODY);
        vy += LINE_H;
        if (visible(vy, vt, vb)) line(g, "Lv.1-2: up to 2 at once.  Lv.3+ or Focus: up to 3.", x, vy, C_MUTED);
        vy += LINE_H;

        vy += 4;
        vy = hdr(g, x, vy, w, "BINDING", C_GOLD_DIM, vt, vb);
        if (visible(vy, vt, vb)) line(g, "Cast a spell then Shift+hold 5s with Grimoire or Wand to bind it.", x, vy, C_BODY);
        vy += LINE_H;
        if (visible(vy, vt, vb)) line(g, "Right-click to instantly cast the bound spell.", x, vy, C_BODY);
        vy += LINE_H + 4;
        // Prints how many rows on this tab were hidden by learned(), if any. The y it returns is
        // not needed because nothing follows.
        lockedHint(g, x, vy, vt, vb);
    }

    /**
     * Fixed block for the dark-cycle toggle: a shaded name row with an accent stripe, clickable
     * text that sends "dark cycle", four description lines, a two-line shaded warning and a
     * divider. Its total height is 13 + 10 + 10 + 10 + 13 + 10 + 13 + 3 = 82 pixels.
     */
    private int drawExpressionEntry(GuiGraphics g, int x, int vy, int w, int vt, int vb) {
        if (visible(vy, vt, vb)) {
            // The dark strip and the 3-pixel accent extend 2 pixels left of the column and 1 pixel
            // above and below the name row.
            g.m_280509_(x-2, vy-1, x+w+2, vy+LINE_H+1, 0x33000000);
            g.m_280509_(x-2, vy-1, x-2+3, vy+LINE_H+1, C_SPELL_DIM);
            String label = "dark cycle  ✦  Expression";
            int nameW = this.f_96547_.m_92895_(label);
            // Registered at x + 4 to match where the label is drawn, just past the 3-pixel stripe.
            int col = registerClickable(x+4, vy, nameW, "dark cycle", C_SPELL_DIM);
            g.m_280056_(this.f_96547_, label, x+4, vy, col, false);
            // The right-hand label is measured each frame, so it stays right-aligned to the column
            // whatever the font width.
            g.m_280056_(this.f_96547_, "toggle  0✦",
                x+w-this.f_96547_.m_92895_("toggle  0✦"), vy, C_MUTED, false);
        }
        vy += LINE_H + 3;
        if (visible(vy, vt, vb))
            line(g, "Expression is not a form of magic. It is magic without a moral code.", x+2, vy, C_MUTED2);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "Typing 'dark cycle' toggles Expression. While active, magic regenerates at", x+2, vy, C_BODY);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "greatly increased speed. The cycle feeds on darkness — the longer you hold it,", x+2, vy, C_BODY);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "the deeper it pulls. Melee Weakness escalates the longer Expression is sustained.", x+2, vy, C_BODY);
        vy += LINE_H + 3;
        if (visible(vy, vt, vb)) {
            // The shaded box starts one pixel above vy and spans two lines plus 3 pixels, sized to
            // cover both warning lines that follow.
            g.m_280509_(x, vy-1, x+w, vy+LINE_H*2+3, 0x22000000);
            g.m_280509_(x, vy-1, x+2, vy+LINE_H*2+3, C_SPELL_DIM);
        }
        if (visible(vy, vt, vb))
            line(g, "  Expression does not distinguish between light and dark magic.", x, vy, C_EXPR_WARN);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "  Cast 'dark cycle' again to release it before the cost grows too great.", x, vy, C_EXPR_WARN);
        vy += LINE_H + 3;
        // The divider is drawn one full line plus 3 pixels after the last warning line, then 3
        // more pixels are added before the next entry.
        if (visible(vy, vt, vb))
            g.m_280509_(x, vy, x+w, vy+1, C_BORDER_DIM);
        vy += 3;
        return vy;
    }

    // ── Tab: Phasmatos ────────────────────────────────────────────────────────
    private void drawPhasmatosTab(GuiGraphics g, int x, int vy, int w, int vt, int vb) {
        // Same reset as the Spells tab. Rows here are gated under the Phasmatos tab name, and
        // headers are drawn immediately.
        rowTab = "Phasmatos"; hiddenCount = 0; deferHdr = false; pendingHdr = null;
        vy = hdr(g, x, vy, w, "PHASMATOS ENHANCED SPELLS", C_PHASM, vt, vb);
        if (visible(vy, vt, vb))
            line(g, "Type 'phasmatos <spell>' for the enhanced version. Higher cost, far greater power.", x, vy, C_PHASM_DIM);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "Phasmatos — the spirit of the witch. When you call on your ancestors, they answer.", x, vy, C_MUTED2);
        // Three pixels more than a plain line separate the intro from the first spell.
        vy += LINE_H + 3;

        // "phasmatos glacies" reaches its node through GATE_ALIAS ("phasmatos_freeze"); learned()
        // tries the mapped id before the slug.
        vy = row(g,x,vy,w,vt,vb, C_PHASM,"phasmatos glacies","phasmatos glacies",
            "Blizzard — freezes ALL in 8 blocks for 8s. What one witch can barely touch, an ancestral line can bury.",
            "45✦  15s");
        vy = row(g,x,vy,w,vt,vb, C_PHASM,"phasmatos tribum","phasmatos tribum",
            "Mass Agony — Wither+Poison to ALL in 8 blocks.",
            "50✦  18s");
        vy = row(g,x,vy,w,vt,vb, C_PHASM,"phasmatos incendia","phasmatos incendia",
            "Fire Ring — physical flame barrier around target. 15s.",
            "55✦  20s");
        vy = row(g,x,vy,w,vt,vb, C_PHASM,"phasmatos somnum","phasmatos somnum",
            "Deep Slumber — Blindness+Slowness+Levitation to all.",
            "40✦  15s");
        vy = row(g,x,vy,w,vt,vb, C_PHASM,"phasmatos silence","phasmatos silence",
            "Grand Silence — 20 blocks, 40s.",
            "60✦  40s");
        vy = row(g,x,vy,w,vt,vb, C_PHASM,"phasmatos motus","phasmatos motus",
            "Mass Push — flings all in 12 blocks outward.",
            "40✦  12s");
        vy = row(g,x,vy,w,vt,vb, C_PHASM,"phasmatos pullum","phasmatos pullum",
            "Gravity Well — pulls all in 14 blocks inward.",
            "42✦  12s");
        vy = row(g,x,vy,w,vt,vb, C_PHASM,"phasmatos aeris","phasmatos aeris",
            "Tempest — 16 block blast, launches entities skyward.",
            "55✦  18s");
        // "phasmatos aegis" has no GATE_ALIAS entry, so learned() tries the slug "phasmatos_aegis"
        // first and then "misc_phasmatos_aegis".
        vy = row(g,x,vy,w,vt,vb, C_PHASM,"phasmatos manet / aegis","phasmatos aegis",
            "Grand Aegis — six 8 HP orbs circle you for 50s. Deflects projectiles, shatters into a knockback nova. The Original witch placed a ward so strong it held for a thousand years.",
            "60✦  40s");
        vy = row(g,x,vy,w,vt,vb, C_PHASM,"phasmatos exspiravit","phasmatos exspiravit",
            "Mass Bind — chains ALL in 10 blocks.",
            "50✦  18s");
        vy = row(g,x,vy,w,vt,vb, C_PHASM,"phasmatos root","phasmatos root",
            "Vine Prison — deep root + Poison on single target.",
            "40✦  20s");
        vy = row(g,x,vy,w,vt,vb, C_PHASM,"phasmatos tenebris","phasmatos tenebris",
            "Plague — spreads from primary target to nearby mobs.",
            "58✦  20s");
        vy = row(g,x,vy,w,vt,vb, C_PHASM,"phasmatos sanguinem","phasmatos sanguinem",
            "Life Siphon — drains all in 10 blocks, heals caster. \"Every drop of power you take belongs to the ancestors.\" — Esther",
            "55✦  18s");
        vy = row(g,x,vy,w,vt,vb, C_PHASM,"phasmatos mortem","phasmatos mortem",
            "Death Nova — 20 damage to everything in 14 blocks. The power that levelled the vampire tomb. Bonnie nearly died casting it once. Twice. Every time after that too.",
            "70✦  25s");
        vy = row(g,x,vy,w,vt,vb, C_PHASM,"phasmatos heal","phasmatos heal",
            "Mending Aura — heals caster + nearby allies. Magic can restore what it did not break.",
            "55✦  20s");
        // Mapped through GATE_ALIAS to its blink node, so locking the standard blink spell does
        // not decide this row.
        vy = row(g,x,vy,w,vt,vb, C_PHASM,"phasmatos transire","phasmatos transire",
            "Far Blink — 40 blocks. Works at any witch level.",
            "60✦  18s");
        vy = row(g,x,vy,w,vt,vb, C_PHASM,"phasmatos weaken","phasmatos weaken",
            "Sap Strength — max weakness to all in range.",
            "38✦  14s");
        vy = row(g,x,vy,w,vt,vb, C_PHASM,"phasmatos slow","phasmatos slow",
            "Time Crawl — near-total immobility to all nearby.",
            "40✦  14s");
        vy = row(g,x,vy,w,vt,vb, C_PHASM,"phasmatos blind","phasmatos blind",
            "Mind Sever — Blindness+Darkness+Confusion to all.",
            "42✦  15s");

        // The hint's returned y is discarded because nothing is drawn after it.
        lockedHint(g, x, vy + 4, vt, vb);
    }

    // ── Tab: Utility ──────────────────────────────────────────────────────────
    private void drawUtilityTab(GuiGraphics g, int x, int vy, int w, int vt, int vb) {
        // Utility is the only tab that defers headers. hdr() only records the label in pendingHdr,
        // and the next learned row draws it first, so a section whose rows are all locked shows no
        // header at all.
        rowTab = "Utility"; hiddenCount = 0; deferHdr = true; pendingHdr = null;
        // Nothing is drawn yet; the header waits until the first unlocked door spell below.
        vy = hdr(g, x, vy, w, "DOORS & LOCKS", C_UTIL, vt, vb);
        vy = row(g,x,vy,w,vt,vb, C_UTIL,"aperire / open door","aperire","Opens nearest door, gate or trapdoor.","5✦");
        vy = row(g,x,vy,w,vt,vb, C_UTIL,"claudere / close door","claudere","Closes nearest open door.","5✦");
        vy = row(g,x,vy,w,vt,vb, C_UTIL,"sera / lock door","sera","Magically locks targeted door for 60s.","15✦");
        vy = row(g,x,vy,w,vt,vb, C_UTIL,"sera liberum / unlock","sera liberum","Removes a sera lock.","8✦");

        // If no row under the previous header was learned, this call replaces the pending header,
        // and the earlier one is never drawn.
        vy = hdr(g, x, vy, w, "FIRE & LIGHT", C_UTIL, vt, vb);
        vy = row(g,x,vy,w,vt,vb, C_UTIL,"accendere / light candle","accendere","Lights nearest candle or campfire.","8✦");
        vy = row(g,x,vy,w,vt,vb, C_UTIL,"extinguere / extinguish","extinguere","Extinguishes nearest flame.","6✦");
        vy = row(g,x,vy,w,vt,vb, C_UTIL,"lux / summon light","lux","Places a torch nearby.","10✦");
        vy = row(g,x,vy,w,vt,vb, C_UTIL,"tenebrae / snuff lights","tenebrae","Removes all lights within 6 blocks.","20✦");
        vy = row(g,x,vy,w,vt,vb, C_UTIL,"ignis vivus / set fire","ignis vivus","Sets the block in front on fire.","12✦");
        vy = row(g,x,vy,w,vt,vb, C_UTIL,"phasmatos lux","phasmatos lux","Ignites all candles and fires within 12 blocks.","30✦");

        vy = hdr(g, x, vy, w, "WEATHER & NATURE", C_UTIL, vt, vb);
        // Long descriptions wrap at 72 characters through wrap(), so this row takes more lines
        // than its neighbours.
        vy = row(g,x,vy,w,vt,vb, C_UTIL,"pluvia / call rain","pluvia",
            "Calls a thunderstorm. REBALANCED: major elemental act. Costs 120 magic and 3-minute cooldown.",
            "120✦  180s");
        vy = row(g,x,vy,w,vt,vb, C_UTIL,"sol / clear weather","sol",
            "Clears to sunshine. REBALANCED: 80 magic, 2-minute cooldown.",
            "80✦  120s");
        vy = row(g,x,vy,w,vt,vb, C_UTIL,"folia","folia","Rustles nearby leaves and grass.","8✦");
        vy = row(g,x,vy,w,vt,vb, C_UTIL,"terra mota / tremor","terra mota","Minor tremor — nausea + knockup nearby.","28✦  20s");
        vy = row(g,x,vy,w,vt,vb, C_UTIL,"ventus / wind","ventus","Wind gust pushes entities in look direction.","15✦");

        vy = hdr(g, x, vy, w, "BLOCKS", C_UTIL, vt, vb);
        vy = row(g,x,vy,w,vt,vb, C_UTIL,"movere","movere","Shoves the entity you're looking at.","10✦");
        vy = row(g,x,vy,w,vt,vb, C_UTIL,"frangere / shatter","frangere","Shatters glass or ice in front.","12✦");
        vy = row(g,x,vy,w,vt,vb, C_UTIL,"frigus terra","frigus terra","Freezes a water block into ice.","10✦");
        vy = row(g,x,vy,w,vt,vb, C_UTIL,"aqua viva / melt ice","aqua viva","Melts ice or snow.","8✦");
        vy = row(g,x,vy,w,vt,vb, C_UTIL,"crescere / grow","crescere","Grows all crops in a 3×3 around you.","18✦");
        vy = row(g,x,vy,w,vt,vb, C_UTIL,"putrescere / wither crops","putrescere","Withers all crops in a 3×3.","15✦");

        vy = hdr(g, x, vy, w, "CONCEALMENT", C_UTIL, vt, vb);
        vy = row(g,x,vy,w,vt,vb, C_UTIL,"velum / invisibility","velum",
            "Invisibility for 30s. \"The dead don't announce themselves.\" — Qetsiyah",
            "25✦  30s");
        if (visible(vy, vt, vb))
            line(g, "  For a true shadow cloak with decoy and ambush strike, cast umbra.", x, vy, C_MUTED);
        vy += LINE_H;
        vy = row(g,x,vy,w,vt,vb, C_UTIL,"revelatio / reveal","revelatio","Strips Invisibility from nearby entities.","20✦");
        vy = row(g,x,vy,w,vt,vb, C_UTIL,"imago / decoy","imago","Fake explosion at a random nearby point.","12✦");
        vy = row(g,x,vy,w,vt,vb, C_UTIL,"obscura","obscura","Blindness to caster + all nearby for 10s.","22✦");

        vy = hdr(g, x, vy, w, "SOUND", C_UTIL, vt, vb);
        vy = row(g,x,vy,w,vt,vb, C_UTIL,"fragor / bang","fragor","Loud bang + explosion particles.","8✦");
        vy = row(g,x,vy,w,vt,vb, C_UTIL,"silentium loci","silentium loci","Blindness + Confusion to nearby for 10s.","18✦");
        vy = row(g,x,vy,w,vt,vb, C_UTIL,"echo","echo","Cave sound in look direction.","5✦");

        vy = hdr(g, x, vy, w, "TRACKING", C_UTIL, vt, vb);
        vy = row(g,x,vy,w,vt,vb, C_UTIL,"sensum / sense","sensum","Distance + direction to nearest entity.","10✦");
        vy = row(g,x,vy,w,vt,vb, C_UTIL,"oculus / night vision","oculus",
            "Night Vision for 60s. Witches have always seen what others couldn't. That's not a gift. It's an obligation.",
            "12✦");
        vy = row(g,x,vy,w,vt,vb, C_UTIL,"locatio / locate","locatio","Coordinates of a targeted player.","18✦");
        vy = row(g,x,vy,w,vt,vb, C_UTIL,"vulnera","vulnera","Lists all nearby entities below half health.","8✦");

        vy = hdr(g, x, vy, w, "WARDING", C_UTIL, vt, vb);
        vy = row(g,x,vy,w,vt,vb, C_UTIL,"signum / ward","signum",
            "Invisible trip-wire. Alerts on trigger. 10min. The Bennett house was warded for a hundred years. Nothing supernatural could cross it uninvited.",
            "20✦");
        // The removal commands are separate rows with their own aliases, each gated on its own.
        vy = row(g,x,vy,w,vt,vb, C_UTIL,"signum remove","signum remove","Removes your ward.","free");
        vy = row(g,x,vy,w,vt,vb, C_UTIL,"circle / salt circle","circle",
            "Burns+weakens hostile mobs crossing it. 30s. Whatever the ancestors feared, they kept out with a line on the floor.",
            "30✦");
        vy = row(g,x,vy,w,vt,vb, C_UTIL,"circle remove","circle remove","Dispels your circle.","free");

        vy = hdr(g, x, vy, w, "BODY & SPIRIT", C_UTIL, vt, vb);
        vy = row(g,x,vy,w,vt,vb, C_UTIL,"phasmatos vita / stabilise","phasmatos vita",
            "Full heal on nearest player + clears poison. Sheila Bennett kept Damon Salvatore alive long enough to regret it. That's the burden of a healing witch.",
            "45✦");
        vy = row(g,x,vy,w,vt,vb, C_UTIL,"somnus / meditate","somnus","Trance — Blindness + Slowness until expergiscere.","10✦");
        vy = row(g,x,vy,w,vt,vb, C_UTIL,"expergiscere / wake","expergiscere","Ends somnus immediately.","free");
        vy = row(g,x,vy,w,vt,vb, C_UTIL,"memoria","memoria","Echoes your last cast spell name.","2✦");
        vy = row(g,x,vy,w,vt,vb, C_UTIL,"sanguis calor","sanguis calor","Clears Slow/Weakness. Fire Res + Speed for 10s.","15✦");
        vy = row(g,x,vy,w,vt,vb, C_UTIL,"nexus / link","nexus",
            "50% damage shared with nearest player or mob. 20s. \"I'm not doing this for you. I'm doing this because she asked me to.\" — Bonnie",
            "40✦");
        vy = row(g,x,vy,w,vt,vb, C_UTIL,"nexus remove","nexus remove","Severs your nexus link.","free");

        // The 4-pixel gap is added before the header is known to be drawn, so it remains even if
        // this section turns out to be empty.
        vy += 4;
        vy = hdr(g,x,vy,w,"SUSTENANCE", C_UTIL,vt,vb);
        vy = row(g,x,vy,w,vt,vb, C_UTIL,"saturare / fill hunger","saturare",
            "Fills hunger bar to max and restores saturation instantly. Removes the Hunger effect. A witch never starves — they simply refuse to.",
            "40✦  60s");
        vy = row(g,x,vy,w,vt,vb, C_UTIL,"satietas / feast","satietas",
            "Fills the hunger of all players within 16 blocks. A feast erupts from the air. Group-wide version of Saturare.",
            "80✦  120s");

        vy += 4;
        vy = hdr(g,x,vy,w,"CLEANSE & SURVIVAL", C_UTIL,vt,vb);
        vy = row(g,x,vy,w,vt,vb, C_UTIL,"purgatio / cleanse","purgatio",
            "Purges ALL harmful effects: Poison, Wither, Weakness, Blindness, Slowness, Confusion, Darkness, Hunger, Levitation and more.",
            "35✦  30s");
        vy = row(g,x,vy,w,vt,vb, C_UTIL,"calor vitae / vital warmth","calor vitae",
            "Rapid self-heal — 10 hearts instantly + Regeneration II for ~6s + Absorption II for ~10s. For when you need to survive right now.",
            "50✦  45s");

        vy += 4;
        vy = hdr(g,x,vy,w,"MOBILITY", C_UTIL,vt,vb);
        vy = row(g,x,vy,w,vt,vb, C_UTIL,"fulmen saltus / leap","fulmen saltus",
            "Launches caster ~20 blocks straight upward. Slow Falling granted immediately — land safely. Useful for scaling walls or escaping melee.",
            "30✦  12s");

        vy += 4;
        vy = hdr(g,x,vy,w,"TIME MAGIC", C_UTIL,vt,vb);
        vy = row(g,x,vy,w,vt,vb, C_UTIL,"tempus lentum / slow time","tempus lentum",
            "Freezes time around you — all nearby entities get Slowness V + Mining Fatigue, velocity snapped to near-zero. Caster gains Speed II + Haste II for ~8s.",
            "55✦  40s");

        // Deferral ends here. A header still pending (its whole section locked) is discarded, and
        // the hand-drawn entries below are gated explicitly with learned(), adding to hiddenCount
        // when locked.
        deferHdr = false; pendingHdr = null;

        // With "Utility" as the tab no "ritual:" candidate is tried, so "lecutio" resolves through
        // its slug and misc_ candidates.
        if (learned("Utility", "lecutio")) {
            vy += 4;
            vy = drawLecutioEntry(g, x, vy, w, vt, vb);
        } else hiddenCount++;
        // ── Extrahere Sagitta ──────────────────────────────────────────
        if (learned("Utility", "extrahere sagitta")) {
            vy += 4;
            vy = drawArrowRipEntry(g, x, vy, w, vt, vb);
        } else hiddenCount++;

        // Unlike on the other tabs, the hint's returned y is kept, because the siphoner section
        // may follow it.
        vy = lockedHint(g, x, vy + 4, vt, vb);

        // Siphoner abilities section
        if (this.f_97732_.isSiphoner) {
            vy += 4;
            vy = hdr(g, x, vy, w, "SIPHONER ABILITIES", C_SIPHONER, vt, vb);
            if (visible(vy, vt, vb))
                line(g, "You traded your bloodline for the ability to steal magic.", x, vy, C_MUTED);
            vy += LINE_H;
            vy += 2;
            // The name shown is the key hint, while a click sends "siphon".
            vy = row(g,x,vy,w,vt,vb, C_SIPHONER,"hold ` key","siphon",
                "Siphon beam — drains magic from undead, mobs with effects, or witches. No natural regen.",
                "hold key");
            vy = row(g,x,vy,w,vt,vb, C_SIPHONER,"disperse","disperse",
                "Expels excess magic as a raw wave. Pushes entities, breaks glass, clears magic sickness.",
                "excess magic");
        }
    }

    // ── Lecutio ───────────────────────────────────────────────────────────────
    private int drawLecutioEntry(GuiGraphics g, int x, int vy, int w, int vt, int vb) {
        // Same framed layout as the Expression entry. The name is registered with the alias
        // "lecutio", and the block ends with a divider and returns the y after it.
        if (visible(vy, vt, vb)) {
            g.m_280509_(x - 2, vy - 1, x + w + 2, vy + LINE_H + 1, 0x33000000);
            g.m_280509_(x - 2, vy - 1, x - 2 + 3, vy + LINE_H + 1, C_LIGHTNING);
            String label = "⚡  LECUTIO  —  Lightning Beam";
            int nameW = this.f_96547_.m_92895_(label);
            // Only the name row is clickable; the description and alias lines below are plain
            // text.
            int col = registerClickable(x + 4, vy, nameW, "lecutio", C_LIGHTNING);
            g.m_280056_(this.f_96547_, label, x + 4, vy, col, false);
            g.m_280056_(this.f_96547_, "30✦   8s",
                x + w - this.f_96547_.m_92895_("30✦   8s"), vy, C_MUTED, false);
        }
        // Each following line is drawn only when visible, but vy always advances, so the block
        // keeps the same height while scrolling.
        vy += LINE_H + 3;
        if (visible(vy, vt, vb))
            line(g, "Inspired by the storm Bonnie channels when the ancestors lend her their rage.", x + 2, vy, C_MUTED2);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "Fires a concentrated bolt of lightning along your look direction, up to 20 blocks.", x + 2, vy, C_BODY);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "The first entity struck receives the Shocked effect for 10 seconds.", x + 2, vy, C_BODY);
        vy += LINE_H + 3;
        if (visible(vy, vt, vb))
            line(g, "While Shocked:", x, vy, C_MUTED2);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "  Continuous magic damage every few ticks.", x, vy, C_BODY);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "  Visible electricity crackles across the entity.", x, vy, C_BODY);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "  Entering water chains the shock to all living entities within 5 blocks,", x, vy, C_BODY);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "  dealing a burst of damage and applying Shocked to each of them too.", x, vy, C_BODY);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "  Water chain fires at most once every 2 seconds per shocked entity.", x, vy, C_MUTED);
        vy += LINE_H + 3;
        if (visible(vy, vt, vb))
            line(g, "Aliases: lecutio / lightning bolt / lightning", x, vy, C_MUTED);
        vy += LINE_H;
        vy += 2;
        if (visible(vy, vt, vb))
            g.m_280509_(x, vy, x + w, vy + 1, C_BORDER_DIM);
        vy += 3;
        return vy;
    }

    // ── Arrow rip ─────────────────────────────────────────────────────────────
    private int drawArrowRipEntry(GuiGraphics g, int x, int vy, int w, int vt, int vb) {
        // Framed entry like the lightning one, with the siphoner colour as accent; its name sends
        // "extrahere sagitta".
        if (visible(vy, vt, vb)) {
            g.m_280509_(x-2, vy-1, x+w+2, vy+LINE_H+1, 0x33000000);
            g.m_280509_(x-2, vy-1, x-2+3, vy+LINE_H+1, C_SIPHONER);
            String label = "⚔  EXTRAHERE SAGITTA  —  Arrow Rip";
            int nameW = this.f_96547_.m_92895_(label);
            // The label includes decorative text, but the registered region sends only the alias.
            int col = registerClickable(x+4, vy, nameW, "extrahere sagitta", C_SIPHONER);
            g.m_280056_(this.f_96547_, label, x+4, vy, col, false);
            g.m_280056_(this.f_96547_, "300✦   10s",
                x+w-this.f_96547_.m_92895_("300✦   10s"), vy, C_MUTED, false);
        }
        vy += LINE_H + 3;
        if (visible(vy, vt, vb))
            line(g, "Rips every arrow embedded in your body and suspends them in orbit around you.", x+2, vy, C_BODY);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "Your embedded arrow count drops to zero immediately.", x+2, vy, C_BODY);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "Punch any target and all orbiting arrows fire as critical projectiles in your look direction.", x+2, vy, C_BODY);
        vy += LINE_H+3;
        if (visible(vy, vt, vb))
            line(g, "  Requires at least 1 embedded arrow (arrows in your body, not inventory).", x, vy, C_MUTED);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "  Cost only charged if arrows are present.", x, vy, C_MUTED);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "  Redirected arrows deal 2.5 base damage and are critical — bonus damage applies.", x, vy, C_BODY);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "  Aliases: extrahere sagitta / arrow rip / rip arrows", x, vy, C_MUTED);
        vy += LINE_H;
        vy += 2;
        if (visible(vy, vt, vb))
            g.m_280509_(x, vy, x+w, vy+1, C_BORDER_DIM);
        vy += 3;
        return vy;
    }

    // ── Tab: Rituals ──────────────────────────────────────────────────────────
    private void drawRitualsTab(GuiGraphics g, int x, int vy, int w, int vt, int vb) {
        // Same reset as the other tabs. Rows here are gated under "Rituals", which adds a
        // "ritual:" candidate to learned()'s lookup, and headers are drawn immediately.
        rowTab = "Rituals"; hiddenCount = 0; deferHdr = false; pendingHdr = null;
        // ── How to become a witch ─────────────────────────────────────────
        vy = hdr(g, x, vy, w, "BECOMING A WITCH", C_RITUAL, vt, vb);
        // The introductory ritual instructions are plain text and are not gated.
        if (visible(vy, vt, vb))
            line(g, "Stand inside the 8-candle circle at night and type pact in chat.", x, vy, C_BODY);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "Then eat a Golden Apple. Lightning strikes. You are a witch.", x, vy, C_MUTED);
        vy += LINE_H + 4;

        vy = hdr(g, x, vy, w, "Build the candle circle", C_GOLD, vt, vb);
        if (visible(vy, vt, vb))
            line(g, "8 lit candles in a ring around the spot you will stand:", x, vy, C_BODY);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "  4 cardinal   — N  S  E  W  — each 2 blocks from centre", x, vy, C_BODY);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "  4 diagonal   — NE NW SE SW — each 2 blocks from centre", x, vy, C_BODY);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "Ground type does not matter. All 8 must be lit.", x, vy, C_MUTED);
        vy += LINE_H + 4;

        vy = hdr(g, x, vy, w, "Perform the ritual", C_GOLD, vt, vb);
        if (visible(vy, vt, vb))
            line(g, "1.  Stand in the centre block at night.", x, vy, C_BODY);
        vy += LINE_H;
        // Inline clickable word. part1 is measured so the word starts exactly after it, the region
        // covers only the word, and the trailing text follows at off + nameW.
        if (visible(vy, vt, vb)) {
            String part1 = "2.  Type  ";
            String part2 = "pact";
            int off = this.f_96547_.m_92895_(part1);
            int nameW = this.f_96547_.m_92895_(part2);
            g.m_280056_(this.f_96547_, part1, x, vy, C_BODY, false);
            // Only "pact" itself is registered, so clicking "Type" or the rest of the sentence
            // sends nothing.
            int col = registerClickable(x + off, vy, nameW, "pact", C_RITUAL);
            g.m_280056_(this.f_96547_, part2, x + off, vy, col, false);
            g.m_280056_(this.f_96547_, "  in chat. Candles should flicker.",
                x + off + nameW, vy, C_BODY, false);
        }
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "3.  Eat a Golden Apple (regular, not enchanted).", x, vy, C_BODY);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "Lightning strikes N S E W. Candles extinguish. You become witch level 1.", x, vy, C_BODY);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "Your innate magic cap is rolled randomly (20–2000).", x, vy, C_MUTED);
        // An 8-pixel gap sets the ascension section apart from the becoming-a-witch steps.
        vy += LINE_H + 8;

        // ── Witch level ascension via Nether Stars ────────────────────────
        vy = hdr(g, x, vy, w, "WITCH LEVEL ASCENSION ✦ Nether Stars", C_STAR, vt, vb);
        if (visible(vy, vt, vb))
            line(g, "Raise your witch level beyond 1 using the 8-candle circle and Nether Stars.", x, vy, C_BODY);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "Each level gained also increases your magic cap by +3,000.", x, vy, C_BODY);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "Maximum witch level through this ritual is 10.", x, vy, C_MUTED);
        vy += LINE_H + 4;

        vy = hdr(g, x, vy, w, "How to ascend", C_GOLD, vt, vb);
        if (visible(vy, vt, vb))
            line(g, "1.  Stand in the centre of the 8-candle circle.", x, vy, C_BODY);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "2.  Have the required Nether Stars anywhere in your inventory.", x, vy, C_BODY);
        vy += LINE_H;
        if (visible(vy, vt, vb)) {
            String part1 = "3.  Type  ";
            String part2 = "i call upon a star";
            int off = this.f_96547_.m_92895_(part1);
            int nameW = this.f_96547_.m_92895_(part2);
            g.m_280056_(this.f_96547_, part1, x, vy, C_BODY, false);
            int col = registerClickable(x + off, vy, nameW, "i call upon a star", C_STAR);
            g.m_280056_(this.f_96547_, part2, x + off, vy, col, false);
            g.m_280056_(this.f_96547_, "  in chat.",
                x + off + nameW, vy, C_BODY, false);
        }
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "Stars are consumed. Level increases by 1. Candles extinguish.", x, vy, C_MUTED);
        vy += LINE_H + 4;

        vy = hdr(g, x, vy, w, "Star costs per level-up", C_STAR_DIM, vt, vb);
        // Two columns interleave the ten level-ups: the left list holds odd starting levels and
        // the right list even ones.
        String[] leftCol  = { "Lv 1 → 2  :   1 star", "Lv 3 → 4  :  10 stars", "Lv 5 → 6  :  20 stars",
                               "Lv 7 → 8  :  30 stars", "Lv 9 → 10 :  40 stars" };
        // The last right cell is empty and skipped when drawn. Both arrays are indexed together,
        // so they must keep the same length.
        String[] rightCol = { "Lv 2 → 3  :   5 stars", "Lv 4 → 5  :  15 stars", "Lv 6 → 7  :  25 stars",
                               "Lv 8 → 9  :  35 stars", "" };
        // One text line per pair of costs; the right column starts at half the column width.
        for (int i = 0; i < leftCol.length; i++) {
            if (visible(vy, vt, vb)) {
                g.m_280056_(this.f_96547_, leftCol[i], x, vy, C_BODY, false);
                if (!rightCol[i].isEmpty())
                    g.m_280056_(this.f_96547_, rightCol[i], x + w / 2, vy, C_BODY, false);
            }
            vy += LINE_H;
        }
        // Note for the next ascension
        {
            // Reads the current level and siphoner flag from the menu to choose a personal note
            // under the cost table.
            GrimoireMenu m = this.f_97732_;
            int wl = m.witchLevel;
            // canAsc needs a current level below 10 and either siphoner status or a level of at
            // least 1. The branch below also requires level 1 or more, so a level-0 siphoner sees
            // neither note.
            boolean canAsc = (m.isSiphoner || wl >= 1) && wl < 10;
            if (canAsc && wl >= 1) {
                // wl is the CURRENT level. Next ascension: Lv wl → wl+1.
                int[] costs = {0, 1, 5, 10, 15, 20, 25, 30, 35, 40};
                // costs[wl] is the price of going from wl to wl + 1, matching the table above:
                // level 1 costs 1 star, level 4 costs 15, level 9 costs 40. wl is below 10 in this
                // branch, so the index is always in range.
                int nextCost = wl < costs.length ? costs[wl] : 40;
                vy += 2;
                if (visible(vy, vt, vb))
                    line(g, "Your next ascension (Lv " + wl + " → " + (wl + 1) + ") costs "
                        + nextCost + " Nether Star" + (nextCost == 1 ? "" : "s") + ".", x, vy, C_STAR);
                vy += LINE_H;
            } else if (wl >= 10) {
                vy += 2;
                if (visible(vy, vt, vb))
                    line(g, "You have reached the pinnacle. No star can elevate you further.", x, vy, C_STAR_DIM);
                vy += LINE_H;
            }
        }
        vy += 6;

        // ── Cauldron rituals ──────────────────────────────────────────────
        vy = hdr(g, x, vy, w, "CAULDRON RITUALS", C_RITUAL, vt, vb);
        // Cauldron instructions are plain text; only the item rows below are gated.
        if (visible(vy, vt, vb))
            line(g, "Place a lit candle on each of the 4 blocks directly next to the cauldron.", x, vy, C_BODY);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "Right-click the cauldron while holding the item.", x, vy, C_MUTED);
        vy += LINE_H + 4;

        // rrow gates with learned("Rituals", item lowercased), so "Blaze Rod" is tried as
        // "ritual:blaze rod", then "blaze_rod", then "misc_blaze_rod". Names with no gate node
        // always show.
        vy = rrow(g,x,vy,w,vt,vb,"Blaze Rod",
            "Raises witch level by 1. Requires bloodline knowledge. Maximum level is 5.","max: 5");
        vy = rrow(g,x,vy,w,vt,vb,"Fermented Spider Eye",
            "0.5% chance of Nature's Reject. 20% chance of Doppleganger. Otherwise nothing — the cauldron falls still.","rare");
        vy = rrow(g,x,vy,w,vt,vb,"Spider Eye",
            "Siphoner's Pact. Bloodline knowledge burns away. You will never generate magic naturally but can steal it from others.","irreversible");

        vy += 6;
        vy = hdr(g,x,vy,w,"THE RITE OF ORIGINAL BLOOD", C_ORIGINAL,vt,vb);
        if (visible(vy, vt, vb))
            line(g, "Creates one vial of original_blood — drinking it grants vampire:original_vampire.", x, vy, C_BODY);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "This is the most powerful vampire transformation available.", x, vy, C_ORIGINAL_D);
        vy += LINE_H + 4;

        vy = hdr(g,x,vy,w,"Requirements", C_GOLD,vt,vb);
        // In these one-line statements the vy increment is a separate statement after the if, so
        // it runs whether or not the line was drawn, keeping the layout stable while scrolling.
        if (visible(vy, vt, vb)) line(g, "  Witch level 3 or above.", x, vy, C_BODY); vy += LINE_H;
        if (visible(vy, vt, vb)) line(g, "  15,000 magic — consumed on use.", x, vy, C_BODY); vy += LINE_H;
        if (visible(vy, vt, vb)) line(g, "  A fully charged Ritual Dagger (see below).", x, vy, C_BODY); vy += LINE_H + 4;

        vy = hdr(g,x,vy,w,"The Ritual Dagger", C_GOLD,vt,vb);
        if (visible(vy, vt, vb)) line(g, "The dagger must have three souls bound to it before it can be used.", x, vy, C_BODY); vy += LINE_H;
        if (visible(vy, vt, vb)) line(g, "Right-click a player at 4 hearts or below with the dagger to drain their soul.", x, vy, C_BODY); vy += LINE_H;
        if (visible(vy, vt, vb)) line(g, "The dagger's tooltip shows which souls are bound and which are still missing.", x, vy, C_MUTED); vy += LINE_H;
        if (visible(vy, vt, vb)) line(g, "Soul data is stored on the item — it persists through death, relog and crashes.", x, vy, C_MUTED); vy += LINE_H + 4;

        vy = hdr(g,x,vy,w,"Souls required (any order)", C_ORIGINAL,vt,vb);
        // The condition text starts at a fixed 90-pixel offset so the three soul lines align.
        if (visible(vy, vt, vb)) {
            g.m_280056_(this.f_96547_, "  ✦ Werewolf soul", x, vy, C_LYCAN, false);
            g.m_280056_(this.f_96547_, "— victim must have vampire:lycanthropy", x+90, vy, C_MUTED, false);
        }
        vy += LINE_H;
        if (visible(vy, vt, vb)) {
            g.m_280056_(this.f_96547_, "  ✦ Siphoner soul", x, vy, C_SIPHONER, false);
            g.m_280056_(this.f_96547_, "— victim must have vampire:siphoner", x+90, vy, C_MUTED, false);
        }
        vy += LINE_H;
        if (visible(vy, vt, vb)) {
            g.m_280056_(this.f_96547_, "  ✦ Vampire soul", x, vy, C_SIPHONER, false);
            g.m_280056_(this.f_96547_, "— victim must have vampire:vampire_base", x+90, vy, C_MUTED, false);
        }
        vy += LINE_H + 4;

        vy = hdr(g,x,vy,w,"Performing the rite", C_GOLD,vt,vb);
        if (visible(vy, vt, vb)) line(g, "1.  Collect all three souls on the dagger (check tooltip for progress).", x, vy, C_BODY); vy += LINE_H;
        if (visible(vy, vt, vb)) line(g, "2.  Make sure you have witch level 3+ and at least 15,000 magic.", x, vy, C_BODY); vy += LINE_H;
        if (visible(vy, vt, vb)) line(g, "3.  Place lit candles on the 4 blocks adjacent to a cauldron.", x, vy, C_BODY); vy += LINE_H;
        if (visible(vy, vt, vb)) line(g, "4.  Right-click the cauldron with the charged dagger.", x, vy, C_BODY); vy += LINE_H;
        if (visible(vy, vt, vb)) line(g, "The cauldron consumes the dagger and your magic. Original blood appears in your hand.", x, vy, C_MUTED); vy += LINE_H + 6;

        // ── Candle circle rituals ─────────────────────────────────────────
        vy = hdr(g, x, vy, w, "CANDLE CIRCLE RITUALS", C_RITUAL, vt, vb);
        if (visible(vy, vt, vb))
            line(g, "Same 8-candle ring. Stand in the centre and type the word in chat.", x, vy, C_BODY);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "Candles extinguish after every ritual. No time restriction.", x, vy, C_MUTED);
        vy += LINE_H + 4;

        // An empty note is drawn as zero-width text, leaving the right column blank for these
        // rows.
        vy = rrow(g,x,vy,w,vt,vb,"vitalis",
            "Full HP restore + Regen III + Absorption II + Fire Resistance for 30s.","");
        vy = rrow(g,x,vy,w,vt,vb,"calesco",
            "Fills your magic bar completely to its cap.","");
        vy = rrow(g,x,vy,w,vt,vb,"sensum",
            "Night Vision for 5 minutes. All nearby entities get Glowing — visible through walls.","");
        vy = rrow(g,x,vy,w,vt,vb,"verto",
            "Starts the hybrid transformation. Requires both lycanthropy and Nature's Reject. Irreversible.","irreversible");
        vy = rrow(g,x,vy,w,vt,vb,"purgatio",
            "Removes all negative effects including magic sickness, Wither, Poison, Blindness and Slowness.","");
        vy = rrow(g,x,vy,w,vt,vb,"praesidium",
            "Resistance II + Absorption II + Fire Resistance on you and all nearby players for 30s.","");

        vy += 6;

        // ── TombBlock Incantation ─────────────────────────────────────────
        vy = drawTombIncantationEntry(g, x, vy, w, vt, vb);
        // The tomb entry above is not gated, so it is always listed; this gap follows it
        // unconditionally.
        vy += 6;

        // ── Silentium Ibi Resonat ────────────────────────────────────────
        if (learned("Rituals", "silentium ibi resonat")) {
            // These three entries are gated explicitly and counted as hidden when locked, feeding
            // the hint after the incantation section.
            vy = drawSilentiumEntry(g, x, vy, w, vt, vb);
            vy += 6;
        } else hiddenCount++;

        // ── Luna Eos Capit — lycanthropy curse ──────────────────────────
        if (learned("Rituals", "luna eos capit")) {
            vy = drawLunaEosCapitEntry(g, x, vy, w, vt, vb);
            vy += 6;
        } else hiddenCount++;

        // ── Luna Me Capit — lycanthropy self-curse ──────────────────────
        if (learned("Rituals", "luna me capit")) {
            vy = drawLunaMeCapitEntry(g, x, vy, w, vt, vb);
            vy += 6;
        } else hiddenCount++;

        // ── Incantation-Only spells ───────────────────────────────────────
        vy = drawIncantationOnlySection(g, x, vy, w, vt, vb);
        // The incantation section adds its own locked rows to hiddenCount, so this single hint
        // reports every locked entry on the Rituals tab, including rrow items and the three gated
        // entries above.
        vy = lockedHint(g, x, vy, vt, vb);
        vy += 6;

        // ── Magic bar --------------------
        vy = hdr(g, x, vy, w, "YOUR MAGIC", C_SPELL, vt, vb);
        // The magic explanation is static text; only the personal cap line below depends on the
        // menu.
        if (visible(vy, vt, vb))
            line(g, "Every witch gets a randomly rolled magic cap — between 20 and 2000.", x, vy, C_BODY);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "Extremes are rare. Most witches land somewhere in the middle.", x, vy, C_BODY);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "Each star ascension adds +3,000 on top of your base cap.", x, vy, C_BODY);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "Regen scales with witch level (0.1/tick at lv1 up to 0.7/tick at lv5, higher at lv6+).", x, vy, C_BODY);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "Siphoners generate no magic naturally — they steal it with the ` key.", x, vy, C_BODY);
        vy += LINE_H + 6;
        // The cap line appears only when the menu reports a positive cap. The bands exclude their
        // upper bound: a cap of 900 falls in 700 to 1099 and reads "common", and 1800 or more
        // reads "exceptional".
        if (this.f_97732_.magicBarMax > 0) {
            double cap = this.f_97732_.magicBarMax;
            String capDesc = cap < 150   ? "almost nothing"
                           : cap < 400   ? "below average"
                           : cap < 700   ? "modest"
                           : cap < 1100  ? "common"
                           : cap < 1500  ? "strong"
                           : cap < 1800  ? "gifted"
                           : "exceptional";
            if (visible(vy, vt, vb))
                line(g, "Your cap: " + (int)cap + " (" + capDesc + ")", x, vy, C_BODY);
            vy += LINE_H;
        }
        vy += 6;

        // ── Birth traits ──────────────────────────────────────────────────
        vy = hdr(g, x, vy, w, "BIRTH TRAITS", C_BORDER, vt, vb);
        // Birth-trait descriptions are static text drawn for every player.
        if (visible(vy, vt, vb))
            line(g, "Rolled secretly on first login. Only one fires per player.", x, vy, C_BODY);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "No message on failure — you never know if you rolled.", x, vy, C_MUTED);
        vy += LINE_H + 4;

        // trait() rows are never gated and take no click regions.
        vy = trait(g,x,vy,w,vt,vb, C_REJECT, "Nature's Reject   0.5%",
            "Outside the natural order. Enables the Verto transformation into a hybrid.");
        vy = trait(g,x,vy,w,vt,vb, C_LYCAN, "Lycanthropy   1%",
            "The wolf blood sleeps inside you. The full moon will not let you ignore the call.");
        vy = trait(g,x,vy,w,vt,vb, C_DOPPLE, "Doppleganger   0.67%",
            "Mimic-soul. Magic cap +50 flat on top of your roll. Regenerates at 1.5x speed.");
        vy = trait(g,x,vy,w,vt,vb, C_TWIN, "Twin   0.83%",
            "Dual soul. Magic cap is roll x2 + 25. Regen 1.5x faster. Siphoner twins can hold 1000 past their cap before magic sickness.");

        // Player's active traits
        GrimoireMenu menu = this.f_97732_;
        // The personal list appears only when at least one of these four flags is set.
        boolean hasAny = menu.isNaturesReject || menu.hasLycanthropy
            || menu.isDoppleganger || menu.isTwin;
        if (hasAny) {
            vy += 4;
            if (visible(vy, vt, vb)) { g.m_280509_(x, vy, x+w, vy+1, C_DIVIDER); vy += 3; }
            if (visible(vy, vt, vb)) line(g, "Your traits:", x, vy, C_LEVEL);
            vy += LINE_H;
            if (menu.isNaturesReject && visible(vy,vt,vb)) { line(g,"  Nature's Reject",x,vy,C_REJECT); vy+=LINE_H; }
            if (menu.hasLycanthropy && visible(vy,vt,vb))  { line(g,"  Lycanthropy",x,vy,C_LYCAN);      vy+=LINE_H; }
            if (menu.isDoppleganger && visible(vy,vt,vb))  { line(g,"  Doppleganger",x,vy,C_DOPPLE);     vy+=LINE_H; }
            if (menu.isTwin && visible(vy,vt,vb))          { line(g,"  Twin",x,vy,C_TWIN);               vy+=LINE_H; }
        }

    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    // ── Incantation-only section renderer ────────────────────────────────────
    private int drawIncantationOnlySection(GuiGraphics g, int x, int vy, int w, int vt, int vb) {
        // Section header
        vy = hdr(g, x, vy, w, "INCANTATION-ONLY  ✦  NOT ON THE SPELL WHEEL", C_SIPHONER, vt, vb);

        // Warning banner
        if (visible(vy, vt, vb)) {
            // The shaded banner spans three text lines plus 3 pixels, matching the three warning
            // lines drawn next.
            g.m_280509_(x, vy - 1, x + w, vy + LINE_H * 3 + 3, 0x22000000);
            g.m_280509_(x, vy - 1, x + 2, vy + LINE_H * 3 + 3, C_SIPHONER);
        }
        if (visible(vy, vt, vb))
            line(g, "  These cannot be picked from the spell wheel. You must speak the", x, vy, C_SIPHONER);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "  incantation in chat (click a name below to say it). Without the words,", x, vy, C_SIPHONER);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "  the spell cannot be cast. Silence and Totems still block them.", x, vy, C_SIPHONER);
        vy += LINE_H + 5;

        // ── Spell rows — same layout as tabs (name + right-aligned meta + wrapped desc) ──
        for (Object[] entry : INCANTATION_ONLY) {
            // Rows come from INCANTATION_ONLY as { display name, chat alias, note, colour }.
            // Gating always uses the Rituals tab, so the alias "sensum" is tried first as
            // "ritual:sensum", which keeps it apart from the Utility spell of the same word.
            // Locked rows add to hiddenCount for the hint after this section.
            String name = (String) entry[0];
            String chat = (String) entry[1];
            // Hide gated entries the player hasn't unlocked in the skill tree
            if (!learned("Rituals", chat)) { hiddenCount++; continue; }
            // The note and colour are read only for unlocked rows; the colour entry must be an
            // Integer for the cast to succeed.
            String note = (String) entry[2];
            int col = (Integer) entry[3];
            if (visible(vy, vt, vb)) {
                int nameW = this.f_96547_.m_92895_(name);
                int c = registerClickable(x, vy, nameW, chat, col);
                g.m_280056_(this.f_96547_, name, x, vy, c, false);
                // Every row's right column is the fixed tag "say it" rather than a cost.
                String tag = "say it";
                g.m_280056_(this.f_96547_, tag, x + w - this.f_96547_.m_92895_(tag), vy, C_MUTED, false);
            }
            vy += LINE_H;
            for (String ln : wrap(note, 72)) {
                if (visible(vy, vt, vb))
                    g.m_280056_(this.f_96547_, ln, x + 3, vy, C_BODY, false);
                vy += LINE_H;
            }
            // Each row ends with 1 extra pixel, the same spacing as search results.
            vy++;
        }

        // Closing divider
        vy += 2;
        if (visible(vy, vt, vb))
            g.m_280509_(x, vy, x + w, vy + 1, C_BORDER_DIM);
        vy += 3;

        return vy;
    }


    // ── TombBlock Incantation entry ──────────────────────────────────────────
    private int drawTombIncantationEntry(GuiGraphics g, int x, int vy, int w, int vt, int vb) {
        // Name row with clickable highlight
        if (visible(vy, vt, vb)) {
            // Not gated by learned(). The name row and the inline word in step 2 both register
            // clicks that send "sepulchrum apertum".
            g.m_280509_(x - 2, vy - 1, x + w + 2, vy + LINE_H + 1, 0x33000000);
            g.m_280509_(x - 2, vy - 1, x - 2 + 3, vy + LINE_H + 1, C_TOMB_GLOW);
            String label = "⚰  SEPULCHRUM APERTUM  ⚰";
            int nameW = this.f_96547_.m_92895_(label);
            int col = registerClickable(x + 4, vy, nameW, "sepulchrum apertum", C_TOMB_GLOW);
            g.m_280056_(this.f_96547_, label, x + 4, vy, col, false);
            // The right label is free text measured each frame so it stays right-aligned.
            g.m_280056_(this.f_96547_, "300 magic   8 blocks",
                x + w - this.f_96547_.m_92895_("300 magic   8 blocks"), vy, C_MUTED, false);
        }
        vy += LINE_H + 3;
        if (visible(vy, vt, vb))
            line(g, "Speak the words of opening. Nearby sealed tombs answer your call.", x + 2, vy, C_MUTED2);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "All TombBlocks within 8 blocks unseal — their collision and lock removed.", x + 2, vy, C_BODY);
        vy += LINE_H + 4;

        if (visible(vy, vt, vb))
            line(g, "Requirements:", x, vy, C_MUTED2);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "  Witch lineage (bloodline_knowledge or siphoner advancement)", x, vy, C_BODY);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "  300 magic — drained on cast", x, vy, C_BODY);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "  At least one sealed TombBlock within 8 blocks", x, vy, C_BODY);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "  You must not be silenced", x, vy, C_BODY);
        vy += LINE_H + 4;

        if (visible(vy, vt, vb))
            line(g, "How to cast:", x, vy, C_MUTED2);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "1.  Stand within 8 blocks of a sealed tomb.", x, vy, C_BODY);
        vy += LINE_H;
        // Same inline word pattern as the pact step: only the incantation itself is clickable.
        if (visible(vy, vt, vb)) {
            String part1 = "2.  Type  ";
            String part2 = "sepulchrum apertum";
            int off = this.f_96547_.m_92895_(part1);
            int nameW = this.f_96547_.m_92895_(part2);
            g.m_280056_(this.f_96547_, part1, x, vy, C_BODY, false);
            int col = registerClickable(x + off, vy, nameW, "sepulchrum apertum", C_TOMB_GLOW);
            g.m_280056_(this.f_96547_, part2, x + off, vy, col, false);
            g.m_280056_(this.f_96547_, "  in chat.",
                x + off + nameW, vy, C_BODY, false);
        }
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "3.  All sealed tombs within 8 blocks open. 300 magic is consumed.", x, vy, C_BODY);
        vy += LINE_H + 4;

        if (visible(vy, vt, vb))
            line(g, "No candle circle required. No cooldown. Can be cast anywhere.", x, vy, C_MUTED);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "If no sealed tomb is nearby, the magic is not spent.", x, vy, C_MUTED);
        vy += LINE_H;

        vy += 2;
        if (visible(vy, vt, vb))
            g.m_280509_(x, vy, x + w, vy + 1, C_BORDER_DIM);
        vy += 3;
        return vy;
    }

    // ── Silentium Ibi Resonat entry ──────────────────────────────────────────
    private int drawSilentiumEntry(GuiGraphics g, int x, int vy, int w, int vt, int vb) {
        // Name row
        if (visible(vy, vt, vb)) {
            // Framed like the other rituals. It is only called when learned() allows it, and both
            // the label and the step-2 word send "silentium ibi resonat".
            g.m_280509_(x - 2, vy - 1, x + w + 2, vy + LINE_H + 1, 0x33000000);
            g.m_280509_(x - 2, vy - 1, x - 2 + 3, vy + LINE_H + 1, C_SPELL);
            String label = "✦  SILENTIUM IBI RESONAT  ✦";
            int nameW = this.f_96547_.m_92895_(label);
            int col = registerClickable(x + 4, vy, nameW, "silentium ibi resonat", C_SPELL);
            g.m_280056_(this.f_96547_, label, x + 4, vy, col, false);
            // The requirement summary is drawn in the siphoner colour, unlike the muted cost
            // labels of other entries.
            g.m_280056_(this.f_96547_, "Lv.5+   60% magic   5s channel",
                x + w - this.f_96547_.m_92895_("Lv.5+   60% magic   5s channel"), vy, C_SIPHONER, false);
        }
        vy += LINE_H + 3;
        if (visible(vy, vt, vb))
            line(g, "Where the silence resonates, no light may protect.", x + 2, vy, C_MUTED2);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "Curses every Daylight Ring within 20 blocks — stripping its protection for 3 minutes.", x + 2, vy, C_BODY);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "Heretici (vampire + witch) who cast this will silence their OWN ring alongside their targets.", x + 2, vy, C_SPELL);
        vy += LINE_H + 4;

        // Danger callout
        if (visible(vy, vt, vb)) {
            // The callout box spans three lines plus 3 pixels, matching the three warning lines
            // below it.
            g.m_280509_(x, vy - 1, x + w, vy + LINE_H * 3 + 3, 0x22000000);
            g.m_280509_(x, vy - 1, x + 2, vy + LINE_H * 3 + 3, C_SIPHONER);
        }
        if (visible(vy, vt, vb))
            line(g, "  This ritual is slow. Five full seconds of channelling. Do not move — leave the", x, vy, C_SIPHONER);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "  circle and the ritual collapses. Items and magic are consumed regardless.", x, vy, C_SIPHONER);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "  The cost is not trivial — 60% of your maximum magic, gone.", x, vy, C_SIPHONER);
        vy += LINE_H + 5;

        // Requirements
        if (visible(vy, vt, vb))
            line(g, "Requirements:", x, vy, C_MUTED2);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "  Witch level 5 or above", x, vy, C_BODY);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "  60% of your magic_bar_max — spent up front, before the channel begins", x, vy, C_BODY);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "  4 Ender Pearls  +  2 Wither Skeleton Skulls in your inventory", x, vy, C_BODY);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "  A valid 8-candle circle. You must remain inside it.", x, vy, C_BODY);
        vy += LINE_H + 4;

        // How to cast
        if (visible(vy, vt, vb))
            line(g, "How to cast:", x, vy, C_MUTED2);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "1.  Build the 8-candle circle and stand in the centre.", x, vy, C_BODY);
        vy += LINE_H;
        // The inline-word pattern again: the measured prefix width positions the clickable phrase,
        // and the tail text follows it.
        if (visible(vy, vt, vb)) {
            String part1 = "2.  Type  ";
            String part2 = "silentium ibi resonat";
            int off = this.f_96547_.m_92895_(part1);
            int nameW = this.f_96547_.m_92895_(part2);
            g.m_280056_(this.f_96547_, part1, x, vy, C_BODY, false);
            int col = registerClickable(x + off, vy, nameW, "silentium ibi resonat", C_SPELL);
            g.m_280056_(this.f_96547_, part2, x + off, vy, col, false);
            g.m_280056_(this.f_96547_, "  in chat.",
                x + off + nameW, vy, C_BODY, false);
        }
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "3.  Items and magic are consumed immediately. Do not move.", x, vy, C_BODY);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "4.  Hold your position for 5 seconds. A progress bar will appear.", x, vy, C_BODY);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "5.  Visual lightning fires. All rings in range are cursed for 3 minutes.", x, vy, C_BODY);
        vy += LINE_H + 4;

        if (visible(vy, vt, vb))
            line(g, "A suppressed ring cannot be re-enabled during its curse window.", x, vy, C_MUTED);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "After expiry the curse lifts automatically — no action required.", x, vy, C_MUTED);
        vy += LINE_H;

        vy += 2;
        if (visible(vy, vt, vb))
            g.m_280509_(x, vy, x + w, vy + 1, C_BORDER_DIM);
        vy += 3;
        return vy;
    }

    // ── Luna Eos Capit entry ──────────────────────────────────────────────────
    private int drawLunaEosCapitEntry(GuiGraphics g, int x, int vy, int w, int vt, int vb) {
        // Framed entry sending "luna eos capit" from both its label and its inline step; drawn
        // only when learned() allows it.
        if (visible(vy, vt, vb)) {
            g.m_280509_(x - 2, vy - 1, x + w + 2, vy + LINE_H + 1, 0x33000000);
            g.m_280509_(x - 2, vy - 1, x - 2 + 3, vy + LINE_H + 1, C_LYCAN);
            String label = "🐺  LUNA EOS CAPIT  —  Curse Others";
            int nameW = this.f_96547_.m_92895_(label);
            int col = registerClickable(x + 4, vy, nameW, "luna eos capit", C_LYCAN);
            g.m_280056_(this.f_96547_, label, x + 4, vy, col, false);
            g.m_280056_(this.f_96547_, "15,000 magic",
                x + w - this.f_96547_.m_92895_("15,000 magic"), vy, C_SIPHONER, false);
        }
        vy += LINE_H + 3;
        if (visible(vy, vt, vb))
            line(g, "The moon takes them. They do not choose it.", x + 2, vy, C_MUTED2);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "Curses all nearby players with the werewolf transformation.", x + 2, vy, C_BODY);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "The afflicted will turn on the next full moon — and every one after.", x + 2, vy, C_BODY);
        vy += LINE_H + 4;
        if (visible(vy, vt, vb))
            line(g, "Requirements:", x, vy, C_MUTED2);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "  Full moon — the ritual cannot begin if the moon is not full.", x, vy, C_BODY);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "  A Moon Stone in your inventory.", x, vy, C_BODY);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "  15,000 magic — consumed on cast.", x, vy, C_BODY);
        vy += LINE_H + 4;
        if (visible(vy, vt, vb))
            line(g, "How to cast:", x, vy, C_MUTED2);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "1.  Wait for a full moon night.", x, vy, C_BODY);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "2.  Ensure a Moon Stone is in your inventory.", x, vy, C_BODY);
        vy += LINE_H;
        if (visible(vy, vt, vb)) {
            String part1 = "3.  Type  ";
            String part2 = "luna eos capit";
            int off = this.f_96547_.m_92895_(part1);
            int nameW = this.f_96547_.m_92895_(part2);
            g.m_280056_(this.f_96547_, part1, x, vy, C_BODY, false);
            int col = registerClickable(x + off, vy, nameW, "luna eos capit", C_LYCAN);
            g.m_280056_(this.f_96547_, part2, x + off, vy, col, false);
            g.m_280056_(this.f_96547_, "  in chat.", x + off + nameW, vy, C_BODY, false);
        }
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "4.  15,000 magic is consumed. Nearby players receive lycanthropy.", x, vy, C_BODY);
        vy += LINE_H + 4;
        if (visible(vy, vt, vb))
            line(g, "The curse is permanent. There is no known cure.", x, vy, C_MUTED);
        vy += LINE_H;
        vy += 2;
        if (visible(vy, vt, vb))
            g.m_280509_(x, vy, x + w, vy + 1, C_BORDER_DIM);
        vy += 3;
        return vy;
    }

    // ── Luna Me Capit entry ───────────────────────────────────────────────────
    private int drawLunaMeCapitEntry(GuiGraphics g, int x, int vy, int w, int vt, int vb) {
        // Framed entry sending "luna me capit" from both its label and its inline step; drawn only
        // when learned() allows it.
        if (visible(vy, vt, vb)) {
            g.m_280509_(x - 2, vy - 1, x + w + 2, vy + LINE_H + 1, 0x33000000);
            g.m_280509_(x - 2, vy - 1, x - 2 + 3, vy + LINE_H + 1, C_LYCAN);
            String label = "🐺  LUNA ME CAPIT  —  Curse Yourself";
            int nameW = this.f_96547_.m_92895_(label);
            int col = registerClickable(x + 4, vy, nameW, "luna me capit", C_LYCAN);
            g.m_280056_(this.f_96547_, label, x + 4, vy, col, false);
            g.m_280056_(this.f_96547_, "10,000 magic",
                x + w - this.f_96547_.m_92895_("10,000 magic"), vy, C_SIPHONER, false);
        }
        vy += LINE_H + 3;
        if (visible(vy, vt, vb))
            line(g, "You invite the wolf in. It never leaves.", x + 2, vy, C_MUTED2);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "Curses yourself with lycanthropy. You will transform on the next full moon.", x + 2, vy, C_BODY);
        vy += LINE_H + 4;
        if (visible(vy, vt, vb))
            line(g, "Requirements:", x, vy, C_MUTED2);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "  Full moon — the ritual cannot begin if the moon is not full.", x, vy, C_BODY);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "  A Moon Stone in your inventory.", x, vy, C_BODY);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "  10,000 magic — consumed on cast.", x, vy, C_BODY);
        vy += LINE_H + 4;
        if (visible(vy, vt, vb))
            line(g, "How to cast:", x, vy, C_MUTED2);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "1.  Wait for a full moon night.", x, vy, C_BODY);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "2.  Ensure a Moon Stone is in your inventory.", x, vy, C_BODY);
        vy += LINE_H;
        if (visible(vy, vt, vb)) {
            String part1 = "3.  Type  ";
            String part2 = "luna me capit";
            int off = this.f_96547_.m_92895_(part1);
            int nameW = this.f_96547_.m_92895_(part2);
            g.m_280056_(this.f_96547_, part1, x, vy, C_BODY, false);
            int col = registerClickable(x + off, vy, nameW, "luna me capit", C_LYCAN);
            g.m_280056_(this.f_96547_, part2, x + off, vy, col, false);
            g.m_280056_(this.f_96547_, "  in chat.", x + off + nameW, vy, C_BODY, false);
        }
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "4.  10,000 magic is consumed. You receive lycanthropy.", x, vy, C_BODY);
        vy += LINE_H + 4;
        if (visible(vy, vt, vb)) {
            // The shaded box spans two lines plus 3 pixels, matching the two warning lines below
            // it.
            g.m_280509_(x, vy - 1, x + w, vy + LINE_H * 2 + 3, 0x22000000);
            g.m_280509_(x, vy - 1, x + 2, vy + LINE_H * 2 + 3, C_SIPHONER);
        }
        if (visible(vy, vt, vb))
            line(g, "  This is irreversible. The wolf does not negotiate.", x, vy, C_SIPHONER);
        vy += LINE_H;
        if (visible(vy, vt, vb))
            line(g, "  Combined with Nature's Reject, you become eligible for the Verto ritual.", x, vy, C_SIPHONER);
        vy += LINE_H + 3;
        vy += 2;
        if (visible(vy, vt, vb))
            g.m_280509_(x, vy, x + w, vy + 1, C_BORDER_DIM);
        vy += 3;
        return vy;
    }

    // ── Skill Tree gating ─────────────────────────────────────────────────────
    // Per-draw-call state used by row()/hdr() to hide ungated entries and to
    // count them for the lockedHint(). rowTab is set at the start of each
    // drawXTab() method.
    private String rowTab = "Spells";
    /**
     * Counts entries skipped by learned() since the current tab method began; lockedHint prints
     * it. Search results never change it.
     */
    private int    hiddenCount = 0;
    /**
     * When true, hdr() stores the header instead of drawing it. Only drawUtilityTab turns it on,
     * and that method turns it off before its hand-drawn entries, so it is false outside that
     * stretch.
     */
    private boolean deferHdr = false;
    /**
     * Holds {label, colour} for a deferred header. row() draws and clears it before its first
     * learned row, whatever deferHdr is, while rrow and trait ignore it.
     */
    private Object[] pendingHdr = null;   // {label, col}

    // Grimoire chat-alias -> skill-tree node id, where they differ from the
    // default slug lookup.
    private static final Map<String, String> GATE_ALIAS = Map.ofEntries(
        Map.entry("incendia movere", "ignite_movere"),
        Map.entry("celeritas", "dash"),
        Map.entry("phasmatos glacies", "phasmatos_freeze"),
        Map.entry("phasmatos tribum", "phasmatos_pain"),
        Map.entry("phasmatos incendia", "phasmatos_ignite"),
        Map.entry("phasmatos somnum", "phasmatos_sleep"),
        Map.entry("phasmatos motus", "phasmatos_push"),
        Map.entry("phasmatos pullum", "phasmatos_pull"),
        Map.entry("phasmatos aeris", "phasmatos_shockwave"),
        Map.entry("phasmatos exspiravit", "phasmatos_bind"),
        Map.entry("phasmatos tenebris", "phasmatos_corrupt"),
        Map.entry("phasmatos sanguinem", "phasmatos_drain"),
        Map.entry("phasmatos mortem", "phasmatos_blast"),
        Map.entry("phasmatos transire", "phasmatos_blink"),
        Map.entry("extrahere sagitta", "misc_extrahere_sagitta")
    );

    /** True when the client has unlocked the grimoire entry's gated skill node
     *  (or when the entry isn't gated at all). */
    private static boolean learned(String tab, String alias) {
        // Empty or null aliases count as learned.
        if (alias == null || alias.isEmpty()) return true;
        // Lowercased so table entries and mixed-case ritual item names map to the same candidates.
        String a = alias.toLowerCase();
        List<String> cands = new ArrayList<>();
        // Candidates are tried in this order: for Rituals an alias prefixed with "ritual:", then
        // any GATE_ALIAS mapping, then the alias with spaces turned into underscores, then the
        // same with a misc_ prefix. For example "incendia movere" on Spells yields ignite_movere,
        // incendia_movere, misc_incendia_movere.
        if ("Rituals".equals(tab)) cands.add("ritual:" + a);
        String m = GATE_ALIAS.get(a);
        if (m != null) cands.add(m);
        // Only spaces become underscores; other characters stay, so "sera liberum" becomes
        // "sera_liberum".
        String s = a.replace(' ', '_');
        cands.add(s);
        cands.add("misc_" + s);
        for (String c : cands) {
            // The first candidate for which WitchSkillData.gateNode returns a node decides the
            // answer from the client's unlocked set. Later candidates are not consulted, even if
            // that first node is locked.
            WitchSkillData.Node n = WitchSkillData.gateNode(c);
            if (n != null) return WitchSkillSystem.Client.unlocked.contains(n.id);
        }
        return true; // not a gated entry
    }

    /** Notice printed after a tab to point the player at the skill tree. */
    private int lockedHint(GuiGraphics g, int x, int vy, int vt, int vb) {
        // With nothing hidden, the hint is skipped and vy is returned unchanged. Otherwise it
        // takes LINE_H + 2 pixels, and §8 is a formatting code that makes the text dark grey.
        if (hiddenCount <= 0) return vy;
        if (visible(vy, vt, vb))
            line(g, "§8" + hiddenCount + " more hidden - unlock them in the Skill Tree (press K).", x, vy, C_MUTED2);
        return vy + LINE_H + 2;
    }

    private int hdr(GuiGraphics g, int x, int vy, int w, String label, int col, int vt, int vb) {
        // Deferred headers take no space until row() draws them, which is why hdr() returns vy
        // unchanged in that case.
        if (deferHdr) { pendingHdr = new Object[]{label, col}; return vy; }
        return hdrNow(g, x, vy, w, label, col, vt, vb);
    }
    /**
     * Draws the label with two underline rows in its colour, at alpha 0x66 and 0x22. It returns vy
     * + 13 whether or not the header was visible, so layout does not depend on the scroll
     * position.
     */
    private int hdrNow(GuiGraphics g, int x, int vy, int w, String label, int col, int vt, int vb) {
        if (visible(vy, vt, vb)) {
            g.m_280509_(x, vy + LINE_H - 1, x + w, vy + LINE_H, (col & 0xFFFFFF) | 0x66000000);
            g.m_280509_(x, vy + LINE_H,     x + w, vy + LINE_H + 1,  (col & 0xFFFFFF) | 0x22000000);
            g.m_280056_(this.f_96547_, label, x, vy, col, false);
        }
        return vy + LINE_H + 3;
    }

    /**
     * Locked entries bump hiddenCount and return vy unchanged, taking no space. Otherwise a
     * pending header is drawn first, then the clickable name, the right-aligned cost and the
     * wrapped description.
     */
    private int row(GuiGraphics g, int x, int vy, int w, int vt, int vb,
                    int nameCol, String name, String chatAlias, String desc, String cost) {
        if (!learned(rowTab, chatAlias)) { hiddenCount++; return vy; }
        // Drawing the pending header here, before the first visible row of a section, is what
        // makes headers of fully locked sections vanish on the Utility tab.
        if (pendingHdr != null) {
            vy = hdrNow(g, x, vy, w, (String) pendingHdr[0], (Integer) pendingHdr[1], vt, vb);
            pendingHdr = null;
        }
        // The click region is only registered when the name row is visible, so off-screen rows
        // cannot be clicked.
        if (visible(vy, vt, vb)) {
            int nameW = this.f_96547_.m_92895_(name);
            int col = registerClickable(x, vy, nameW, chatAlias, nameCol);
            g.m_280056_(this.f_96547_, name, x, vy, col, false);
            int cw = this.f_96547_.m_92895_(cost);
            g.m_280056_(this.f_96547_, cost, x + w - cw, vy, C_MUTED, false);
        }
        vy += LINE_H;
        // vy advances by one line for the name, one per wrapped description line, plus 1 pixel. A
        // description that wraps to two lines moves vy by 10 + 20 + 1 = 31.
        for (String ln : wrap(desc, 72)) {
            if (visible(vy, vt, vb))
                g.m_280056_(this.f_96547_, ln, x + 3, vy, C_BODY, false);
            vy += LINE_H;
        }
        return vy + 1;
    }

    /**
     * Ritual item rows: like row(), but the name is not clickable, the colour is fixed and 2
     * pixels of spacing follow. They are gated by the lowercased item name under Rituals.
     */
    private int rrow(GuiGraphics g, int x, int vy, int w, int vt, int vb,
                     String item, String desc, String note) {
        if (!learned("Rituals", item.toLowerCase())) { hiddenCount++; return vy; }
        if (visible(vy, vt, vb)) {
            g.m_280056_(this.f_96547_, item, x, vy, C_RITUAL, false);
            int nw = this.f_96547_.m_92895_(note);
            g.m_280056_(this.f_96547_, note, x + w - nw, vy, C_MUTED, false);
        }
        vy += LINE_H;
        for (String ln : wrap(desc, 72)) {
            if (visible(vy, vt, vb))
                g.m_280056_(this.f_96547_, ln, x + 3, vy, C_BODY, false);
            vy += LINE_H;
        }
        return vy + 2;
    }

    /**
     * Like rrow but never gated, with the name in the given colour.
     */
    private int trait(GuiGraphics g, int x, int vy, int w, int vt, int vb,
                      int col, String name, String desc) {
        if (visible(vy, vt, vb))
            g.m_280056_(this.f_96547_, name, x, vy, col, false);
        vy += LINE_H;
        for (String ln : wrap(desc, 72)) {
            if (visible(vy, vt, vb))
                g.m_280056_(this.f_96547_, ln, x + 3, vy, C_BODY, false);
            vy += LINE_H;
        }
        return vy + 2;
    }

    /**
     * A row counts as visible from one line above the top edge, so a row partly scrolled under the
     * top still draws and is trimmed by the clip. With vt at 124, rows starting at y 114 up to,
     * but not including, vb are drawn.
     */
    private boolean visible(int vy, int vt, int vb) { return vy >= vt - LINE_H && vy < vb; }
    /**
     * Draws unshadowed text at the given position; callers add their own visibility test and vy
     * advance.
     */
    private void line(GuiGraphics g, String t, int x, int y, int col) {
        g.m_280056_(this.f_96547_, t, x, y, col, false);
    }

    /**
     * Splits on newlines, then breaks each paragraph at the last space at or before maxChars,
     * dropping leading spaces from the remainder. With maxChars 5, "abc defgh" gives "abc" and
     * "defgh", while "abcdefgh", which has no space, is cut hard into "abcde" and "fgh".
     */
    private static List<String> wrap(String text, int maxChars) {
        List<String> out = new ArrayList<>();
        for (String para : text.split("\n")) {
            // Empty paragraphs keep a blank line, so an empty text yields a single empty line and
            // still costs one LINE_H in the row helpers.
            if (para.isEmpty()) { out.add(""); continue; }
            String p = para;
            while (p.length() > maxChars) {
                // lastIndexOf searches backwards from index maxChars, so a space exactly at
                // position maxChars still counts as a break point.
                int cut = p.lastIndexOf(' ', maxChars);
                // No space gives -1, and a space at index 0 would give an empty line; both fall
                // back to a hard cut at maxChars.
                if (cut <= 0) cut = maxChars;
                out.add(p.substring(0, cut));
                // Stripping leading spaces makes the next line start at a word rather than at the
                // space that was cut on.
                p = p.substring(cut).stripLeading();
            }
            if (!p.isEmpty()) out.add(p);
        }
        return out;
    }
}
