/*
 * Draws a fixed 480x300 in-game reference panel for ancestral magic, and turns mouse, wheel and
 * key input into tab changes, scrolling, a search filter and chat messages. Each frame, m_88315_
 * records the mouse position, clears clickRegions and paints the frame, tab strip, magic/spirit
 * header and search box through m_7286_. It then draws either the search results or the active tab
 * inside a clipped area. The drawing helpers call registerClickable as they lay out text, so
 * m_6375_ tests a click against the regions from the last drawn frame. The layout helpers take and
 * return a running y coordinate, so each row sits below the previous one whether it was drawn or
 * skipped.
 */
package net.mcreator.vampire.client;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.vampire.eventhandlers.AncestralGrimoireMenu;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import org.lwjgl.glfw.GLFW;

/**
 * The menu supplies the live values that drawHeader and drawSpiritsTab read through f_97732_ at
 * draw time: magicBar, magicBarMax, spiritCount, magicType and isAncestralLocked.
 */
public class AncestralGrimoireScreen extends AbstractContainerScreen<AncestralGrimoireMenu> {

    // ── Dimensions ───────────────────────────────────────────────────────────
    private static final int W = 480, H = 300;
    /**
     * PAD is the left and right inset shared by the search box, the header bars and the content
     * column, so the content width is W - 2*PAD = 464.
     */
    private static final int TAB_H = 20, PAD = 8;
    private static final int HEADER_H = 28;  // magic bar + spirit bar row
    private static final int SEARCH_H = 14;
    /**
     * CONTENT_Y = 20 + 28 + 14 + 4 = 66 px below the panel top. The search box starts at +50 and
     * is 14 high, so it ends at +64, and the divider sits at +65. Changing any of the three
     * heights moves all of these positions together.
     */
    private static final int CONTENT_Y = TAB_H + HEADER_H + SEARCH_H + 4;
    /**
     * Row height for every text line, for click-region heights and for the visibility test in v().
     */
    private static final int LINE_H = 10;

    // ── Palette ──────────────────────────────────────────────────────────────
    private static final int C_BG       = 0xFF030010;   // page
    /**
     * Colours are ARGB ints whose top byte is alpha. Entries starting 0xFF are opaque, while
     * C_DIVIDER's 0x44 draws a faint line over the panel.
     */
    private static final int C_PANEL    = 0xFF060018;   // card
    private static final int C_BORDER   = 0xFF5500AA;   // border
    private static final int C_BORDER_DIM = 0xFF2A0055;
    private static final int C_DIVIDER  = 0x44AA55FF;

    // Tabs active/inactive
    private static final int C_TAB_ON   = 0xFF0E0030;
    private static final int C_TAB_OFF  = 0xFF060018;

    // Text
    private static final int C_BODY     = 0xFFCCBBEE;
    private static final int C_MUTED    = 0xFF7766AA;
    private static final int C_MUTED2   = 0xFF443366;   // dimmer
    private static final int C_SPIRIT   = 0xFFCC88FF;
    private static final int C_SPIRIT_DIM = 0xFF886699;
    private static final int C_SOUL     = 0xFF66BBFF;
    private static final int C_SOUL_DIM = 0xFF334488;
    private static final int C_RITUAL   = 0xFFFF88CC;
    private static final int C_RITUAL_DIM = 0xFFAA4477;
    private static final int C_WARN     = 0xFFFFDD00;
    private static final int C_GOOD     = 0xFF44FF88;

    // Magic bar
    private static final int C_BAR_FILL = 0xFF9C27B0;
    private static final int C_BAR_BACK = 0xFF260040;
    private static final int C_SPIRIT_BAR = 0xFF5500AA;
    private static final int C_SPIRIT_FILL = 0xFFAA55FF;
    private static final int C_LOCKED   = 0xFFCC2222;

    // Search bar
    private static final int C_SEARCH_BG   = 0xFF060014;
    private static final int C_SEARCH_BDR  = 0xFF3A0077;
    private static final int C_SEARCH_ACT  = 0xFF5500AA;
    private static final int C_SEARCH_TXT  = 0xFFCCBBEE;
    private static final int C_SEARCH_PH   = 0xFF443366;
    private static final int C_SEARCH_HL   = 0xFFCC88FF;

    /**
     * The ritual colours that follow tint the matching ANCESTRAL_SPELLS rows and the accent bars
     * drawn by ritualRow. C_GOLD colours the sub-headings on the Rituals tab.
     */
    private static final int C_BLESS    = 0xFFFFAADD;
    private static final int C_RECALL   = 0xFF66DDFF;
    private static final int C_WARD     = 0xFF88FFAA;
    private static final int C_WRATH    = 0xFFFF5555;
    private static final int C_REMAINS  = 0xFFBBA0FF;
    private static final int C_GOLD     = 0xFFE6B84A;
    private static final int C_NOTE     = 0xFF8E7BBF;
    /**
     * The order of TABS fixes what each index means for activeTab, the switch in m_88315_, the
     * onCol/offCol arrays and the number keys 1-4. Tab width is W / TABS.length, which is 120 px
     * for four tabs.
     */
    private static final String[] TABS = {
        "✦ Spells", "👻 Spirits", "🕯 Rituals", "📖 Guide"
    };

    /**
     * Index into TABS. It changes on a tab click or on keys 1-4, and each real change resets
     * scrollOffset so the new tab starts at its top.
     */
    private int activeTab = 0;
    /**
     * Pixels by which the content is shifted up. The wheel handler keeps it at 0 or above, and tab
     * changes and query edits reset it to 0.
     */
    private int scrollOffset = 0;
    /**
     * While this is non-empty, m_88315_ draws drawSearchResults in place of the active tab.
     * m_5534_ caps it at 40 characters.
     */
    private String searchQuery = "";    // active search text
    /**
     * Set by a click inside the search box and cleared by a click anywhere else or by ESC. While
     * set, printable characters go into searchQuery.
     */
    private boolean searchFocused = false; // is the search box active

    // ── Hover registry — cleared and rebuilt every render frame ──────────────
    // When the player hovers a registered region it renders highlighted.
    private static class ClickRegion {
        /**
         * Pixel rectangle in screen coordinates plus the text sent when it is clicked. Every test
         * in this class treats the bounds as half-open: x <= mouse < x + w.
         */
        final int x, y, w, h;
        final String chatText;
        ClickRegion(int x, int y, int w, int h, String chatText) {
            this.x=x; this.y=y; this.w=w; this.h=h; this.chatText=chatText;
        }
    }
    /**
     * Filled during content drawing. The underline and tooltip passes of the same frame read it,
     * and so does m_6375_ until the next frame clears it.
     */
    private final List<ClickRegion> clickRegions = new ArrayList<>();
    /**
     * Copied from the render arguments at the top of m_88315_, because registerClickable is called
     * deep inside the tab helpers without mouse parameters.
     */
    private int mouseX = 0, mouseY = 0;

    /**
     * Stores the panel size W by H in f_97726_ and f_97727_ before any layout happens.
     */
    public AncestralGrimoireScreen(AncestralGrimoireMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = W; this.f_97727_ = H;
    }

    /**
     * Sets the panel origin halfway across the leftover space. For example, f_96543_ = 854 and
     * f_96544_ = 480 give f_97735_ = (854 - 480) / 2 = 187 and f_97736_ = (480 - 300) / 2 = 90.
     * Every draw and hit test in the class is relative to these two fields.
     */
    @Override protected void m_7856_() {
        this.f_97735_ = (this.f_96543_ - W) / 2;
        this.f_97736_ = (this.f_96544_ - H) / 2;
    }

    /**
     * Registers a clickable region in the content area and returns the colour
     * to use this frame (gold if the mouse is over it, baseCol otherwise).
     */
    private int registerClickable(int x, int y, int nameWidth, String chatText, int baseCol) {
        // Only rows lying wholly between the content top and 3 px above the panel bottom get a
        // region. Text scrolled up under the tab strip or search box is therefore never clickable.
        int clipTop = f_97736_ + CONTENT_Y;
        int clipBot = f_97736_ + H - 3;
        // With f_97736_ = 90 the limits are 156 and 387, so y may run from 156 to 377, since y +
        // 10 must not pass 387.
        if (y < clipTop || y + LINE_H > clipBot) return baseCol;

        // Register the region, padded 1px for easier clicking
        clickRegions.add(new ClickRegion(x - 1, y - 1, nameWidth + 2, LINE_H + 2, chatText));

        // Check hover
        boolean hovered = mouseX >= x - 1 && mouseX < x + nameWidth + 1
                       && mouseY >= y - 1 && mouseY < y + LINE_H + 1;
        // The hover test uses the same padded bounds as the stored region, so the gold colour and
        // a later click both refer to the same rectangle.
        if (hovered) {
            return 0xFFFFD700; // gold on hover
        }
        return baseCol;
    }

    /**
     * Closes the screen and sends chatText to the in-game chat as if the
     * player typed it.
     */
    private static void sendToChat(String text) {
        Minecraft mc = Minecraft.m_91087_();
        // When mc.f_91074_ is null nothing is closed or sent, yet m_6375_ still reports the click
        // as handled.
        if (mc.f_91074_ == null) return;
        // Close the screen first so focus returns to the game
        mc.f_91074_.m_6915_();
        mc.f_91074_.f_108617_.m_246175_(text);
    }

    /**
     * Handles a press at (mx, my) in this order: click regions (left button only), then the search
     * box, then the tab strip, and only then super.m_6375_. Where regions overlap, the first one
     * registered wins.
     */
    @Override
    public boolean m_6375_(double mx, double my, int button) {
        if (button == 0) {
            // registerClickable only accepts rows at or below CONTENT_Y, so even with its 1 px
            // padding a region starts at least 1 px under the search box and never overlaps it or
            // the tabs tested below.
            for (ClickRegion cr : clickRegions) {
                if (mx >= cr.x && mx < cr.x + cr.w && my >= cr.y && my < cr.y + cr.h) {
                    sendToChat(cr.chatText);
                    return true; // close the screen
                }
            }
        }
        // ── Search bar click ────────────────────────────────────────────────
        int sBarX = f_97735_ + PAD, sBarY = f_97736_ + TAB_H + HEADER_H + 2;
        // Same geometry as drawSearchBar: f_97735_ + 8 across, f_97736_ + 50 down, 464 wide and 14
        // high. Change both places together or clicks and drawing will disagree.
        int sBarW = W - PAD * 2;
        if (mx >= sBarX && mx < sBarX + sBarW && my >= sBarY && my < sBarY + SEARCH_H) {
            // clearX matches where drawSearchBar draws the ✕. When a query exists, any click from
            // there to the box's right edge empties it, and the click still focuses the box.
            int clearX = sBarX + sBarW - f_96547_.m_92895_("✕") - 3;
            if (!searchQuery.isEmpty() && mx >= clearX) {
                searchQuery = "";
                scrollOffset = 0;
            }
            searchFocused = true;
            return true;
        } else {
            // A click outside the box drops focus before the tabs or super see it, so clicking a
            // tab also ends typing.
            searchFocused = false;
        }
        // ── Tab click ────────────────────────────────────────────────────────
        int tabW = W / TABS.length;
        for (int i = 0; i < TABS.length; i++) {
            int tx = f_97735_ + i * tabW;
            if (mx >= tx && mx < tx + tabW && my >= f_97736_ && my < f_97736_ + TAB_H) {
                // Clicking the tab that is already active keeps the current scroll position.
                if (activeTab != i) { activeTab = i; scrollOffset = 0; }
                return true;
            }
        }
        // Reached by any click that hit no region, no search box and no tab, including right
        // clicks on content.
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // Each wheel unit is worth 12 px and is subtracted from the offset. With delta 1, an
        // offset of 30 becomes 18, and an offset of 5 becomes max(0, -7) = 0. Only the lower bound
        // is enforced here, and v() skips rows pushed out of view. Every wheel event is reported
        // handled.
        scrollOffset = Math.max(0, scrollOffset - (int)(delta * 12));
        return true;
    }

    /**
     * The number keys are checked before the search box, so keys 1-4 switch tabs even while
     * searchFocused is set.
     */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // ── Tab switching via number keys (1-4) ──────────────────────────────
        if (keyCode >= GLFW.GLFW_KEY_1 && keyCode <= GLFW.GLFW_KEY_4) {
            // Key 1 maps to tab 0, through key 4 mapping to tab 3.
            int newTab = keyCode - GLFW.GLFW_KEY_1;
            // The subtraction relies on GLFW numbering keys 1-4 consecutively. The same holds for
            // the numpad block handled next.
            if (activeTab != newTab) { activeTab = newTab; scrollOffset = 0; }
            return true;
        }
        // Also support numpad 1-4
        if (keyCode >= GLFW.GLFW_KEY_KP_1 && keyCode <= GLFW.GLFW_KEY_KP_4) {
            // The numpad keys 1-4 map to the same tabs 0-3.
            int newTab = keyCode - GLFW.GLFW_KEY_KP_1;
            if (activeTab != newTab) { activeTab = newTab; scrollOffset = 0; }
            return true;
        }
        // ── Search bar keyboard input ────────────────────────────────────────
        if (searchFocused) {
            // Backspace on an empty query is consumed and does nothing.
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
                // Drops the last character and resets scrollOffset, because the result list
                // changes.
                if (!searchQuery.isEmpty()) {
                    searchQuery = searchQuery.substring(0, searchQuery.length() - 1);
                    scrollOffset = 0;
                }
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) { // ESC clears search focus
                searchFocused = false;
                return true;
            }
            // While focused, every other key is reported unhandled and never reaches
            // super.m_7933_. ESC above only drops focus, so a second ESC, with focus gone, is
            // passed to super.
            return false;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        if (searchFocused) {
            // Characters below 32 are control characters and are ignored, and input stops at 40
            // characters. While focused, every character is consumed, even an ignored one, so none
            // reaches super.m_5534_.
            if (c >= 32 && searchQuery.length() < 40) {
                searchQuery += c;
                scrollOffset = 0;
            }
            return true;
        }
        return super.m_5534_(c, modifiers);
    }

    /**
     * Paints the fixed chrome behind the scrollable content: background, 1 px border, tab strip,
     * content panel, header and search box. It registers no click regions. m_88315_ calls it right
     * after clearing them.
     */
    @Override
    protected void m_7286_(GuiGraphics g, float pt, int mx, int my) {
        int ox = f_97735_, oy = f_97736_;

        // Background
        g.m_280509_(ox, oy, ox+W, oy+H, C_BG);
        // Border
        g.m_280509_(ox,         oy,         ox+W,   oy+1,   C_BORDER);
        // The four fills are the top, bottom, left and right edges, each 1 px thick, laid over the
        // background drawn first.
        g.m_280509_(ox,         oy+H-1,     ox+W,   oy+H,   C_BORDER);
        g.m_280509_(ox,         oy,         ox+1,   oy+H,   C_BORDER);
        g.m_280509_(ox+W-1,     oy,         ox+W,   oy+H,   C_BORDER);

        // ── Tab bar ───────────────────────────────────────────────────────────
        g.m_280509_(ox, oy, ox+W, oy+TAB_H, C_PANEL);
        // A 1 px line under the tabs. The content panel starts at TAB_H + 1 so that this line
        // stays visible.
        g.m_280509_(ox, oy+TAB_H, ox+W, oy+TAB_H+1, C_BORDER);

        int tabW = W / TABS.length;
        // Tab accent colours — active and inactive per tab
        int[] onCol  = { C_SPIRIT, C_SOUL, C_RITUAL, C_GOOD };
        // Both arrays are indexed by tab number and must hold at least TABS.length entries.
        int[] offCol = { C_SPIRIT_DIM, C_SOUL_DIM, C_RITUAL_DIM, C_MUTED };

        for (int i = 0; i < TABS.length; i++) {
            int tx = ox + i * tabW;
            boolean on = (i == activeTab);
            g.m_280509_(tx, oy, tx+tabW, oy+TAB_H, on ? C_TAB_ON : C_TAB_OFF);
            // Vertical separator at the left edge of every tab after the first, inset 2 px at top
            // and bottom.
            if (i > 0) g.m_280509_(tx, oy+2, tx+1, oy+TAB_H-2, C_BORDER_DIM);
            // Bottom accent on active tab
            if (on)
                g.m_280509_(tx+1, oy+TAB_H-2, tx+tabW-1, oy+TAB_H, onCol[i]);
            int col = on ? onCol[i] : offCol[i];
            int tw = f_96547_.m_92895_(TABS[i]);
            // The label is centred at tx + (120 - textWidth) / 2, so a label 50 px wide starts 35
            // px into its tab.
            g.m_280056_(f_96547_, TABS[i], tx + (tabW - tw)/2, oy+6, col, false);
            // Keyboard hint in top-left corner of each tab
            String num = String.valueOf(i + 1);
            // The corner digit matches the 1-4 key. On the active tab its colour is the accent
            // with alpha masked to 0x88, so 0xFFCC88FF becomes 0x88CC88FF.
            g.m_280056_(f_96547_, num, tx + 3, oy + 2,
                on ? (onCol[i] & 0x88FFFFFF) : C_BORDER_DIM, false);
        }

        // ── Content area bg ───────────────────────────────────────────────────
        int cTop = oy + TAB_H + 1, cBot = oy + H - 1;
        // Fills from just under the tab line to 1 px above the bottom, inside the side borders, so
        // the border stays visible around it.
        g.m_280509_(ox+1, cTop, ox+W-1, cBot, C_PANEL);

        // ── Magic bar + Spirit bar header ─────────────────────────────────────
        drawHeader(g, ox, oy);

        // ── Search bar ────────────────────────────────────────────────────────
        drawSearchBar(g, ox, oy, mx, my);
    }

    /** Search box below the header, with a divider above the content area. */
    private void drawSearchBar(GuiGraphics g, int ox, int oy, int mx, int my) {
        // These coordinates must stay equal to those in m_6375_, which repeats the same arithmetic
        // for hit testing.
        int sBarX   = ox + PAD;
        int sBarY   = oy + TAB_H + HEADER_H + 2;
        int sBarW   = W - PAD * 2;
        // Hover here uses the mx/my passed in, not the mouseX/mouseY fields.
        boolean hovered = mx >= sBarX && mx < sBarX+sBarW && my >= sBarY && my < sBarY+SEARCH_H;

        // Box
        int bdrCol = searchFocused ? C_SEARCH_ACT : hovered ? C_SEARCH_BDR : C_BORDER_DIM;
        // The border is a filled rectangle 1 px larger on every side, with the box background
        // drawn over it. Focus takes priority over hover when choosing its colour.
        g.m_280509_(sBarX-1, sBarY-1, sBarX+sBarW+1, sBarY+SEARCH_H+1, bdrCol);
        g.m_280509_(sBarX, sBarY, sBarX+sBarW, sBarY+SEARCH_H, C_SEARCH_BG);

        // "✦" icon at left
        g.m_280056_(f_96547_, "✦", sBarX+2, sBarY+2,
            searchFocused ? C_SEARCH_HL : C_SEARCH_PH, false);

        // Text or placeholder
        int textX = sBarX + 13;
        // The placeholder shows only when the box is empty and unfocused. A focused, empty box
        // shows just the blinking cursor.
        if (searchQuery.isEmpty() && !searchFocused) {
            g.m_280056_(f_96547_, "Search spells & rituals... (click to type)", textX, sBarY+2, C_SEARCH_PH, false);
        } else {
            // Blinking cursor
            boolean showCursor = searchFocused && (System.currentTimeMillis() / 500) % 2 == 0;
            // The system time divided by 500 and taken mod 2 shows the cursor for 500 ms, then
            // hides it for 500 ms.
            g.m_280056_(f_96547_, searchQuery + (showCursor ? "│" : ""), textX, sBarY+2, C_SEARCH_TXT, false);
        }

        // Clear button (✕) when query is non-empty
        if (!searchQuery.isEmpty()) {
            String clear = "✕";
            // Right-aligned 3 px inside the box. A click on it empties the query (see m_6375_).
            int cx = sBarX + sBarW - f_96547_.m_92895_(clear) - 3;
            g.m_280056_(f_96547_, clear, cx, sBarY+2, C_WARN, false);
            // Bottom underline while a query is present
            g.m_280509_(sBarX-1, sBarY+SEARCH_H, sBarX+sBarW+1, sBarY+SEARCH_H+1, C_SEARCH_HL);
        }

        // Divider
        g.m_280509_(ox+1, oy+CONTENT_Y-1, ox+W-1, oy+CONTENT_Y, C_DIVIDER);
    }

    /**
     * Draws two 230 px bars side by side, 4 px apart: magic on the left, spirits on the right. A
     * cycle label goes on a second row below them. The right bar ends at barX + 464, the same
     * right edge as the search box.
     */
    private void drawHeader(GuiGraphics g, int ox, int oy) {
        AncestralGrimoireMenu m = f_97732_;
        int barY = oy + TAB_H + 4;
        int barX = ox + PAD;
        int barW = 230;
        int barH = 6;

        // Magic bar
        g.m_280509_(barX, barY, barX+barW, barY+barH, C_BAR_BACK);
        // The max > 0 test avoids dividing by zero. The min keeps the fill within the bar when
        // magicBar exceeds magicBarMax.
        double ratio = m.magicBarMax > 0 ? Math.min(1.0, m.magicBar / m.magicBarMax) : 0;
        // The product is truncated, so a very small ratio gives a fill of 0 and no fill rectangle
        // is drawn.
        int fill = (int)(barW * ratio);
        if (fill > 0) g.m_280509_(barX, barY, barX+fill, barY+barH, C_BAR_FILL);
        g.m_280056_(f_96547_, "Magic: " + (int)m.magicBar + "/" + (int)m.magicBarMax,
            barX+2, barY+1, C_SPIRIT_DIM, false);

        // Spirit bar (mirrors magic bar style next to it)
        int sbX = barX + barW + 4;
        int sbW = barW;
        g.m_280509_(sbX, barY, sbX+sbW, barY+barH, C_SPIRIT_BAR);
        // Spirits are scaled against a fixed 10: 5 spirits give 0.5 and a fill of (int)(230 * 0.5)
        // = 115 px.
        double sratio = m.spiritCount / 10.0;
        int sfill = (int)(sbW * sratio);
        // The colour bands are: 8 or more C_WARN, 5-7 C_SPIRIT_FILL, 1-4 C_SPIRIT_DIM, and
        // anything lower C_LOCKED. With 0 spirits sfill is also 0, so only the label shows.
        int spiritCol = m.spiritCount >= 8 ? C_WARN : m.spiritCount >= 5 ? C_SPIRIT_FILL : m.spiritCount >= 1 ? C_SPIRIT_DIM : C_LOCKED;
        if (sfill > 0) g.m_280509_(sbX, barY, sbX+sfill, barY+barH, spiritCol);
        String spiritStr = m.spiritCount == 0 ? "No spirits — channel first" : m.spiritCount + "/10 spirits";
        g.m_280056_(f_96547_, spiritStr, sbX+2, barY+1,
            m.spiritCount == 0 ? C_LOCKED : C_SPIRIT, false);

        // Cycle label
        int row2Y = barY + barH + 4;
        // magicType 1 and 2 each get their own label, and every other value falls back to the
        // traditional label. The label text carries § codes, while the colour argument is chosen
        // separately: isAncestralLocked picks C_LOCKED or C_MUTED for any type other than 1.
        String cycleStr = m.magicType == 1 ? "§d[ANCESTRAL CYCLE ACTIVE]" :
                          m.magicType == 2 ? "§4[Dark Cycle — Ancestral Locked]" :
                          "§7[Traditional Cycle]";
        g.m_280056_(f_96547_, cycleStr, barX, row2Y,
            m.magicType == 1 ? C_SPIRIT : m.isAncestralLocked ? C_LOCKED : C_MUTED, false);

        // The lock notice is aligned under the spirit bar (sbX), on the same second row as the
        // cycle label.
        if (m.isAncestralLocked) {
            g.m_280056_(f_96547_, "LOCKED — dark magic angered the spirits", sbX, row2Y, C_LOCKED, false);
        }
    }

    /**
     * Per-frame entry point, and the order of its steps matters. mouseX/mouseY must be stored and
     * clickRegions cleared before any helper calls registerClickable. The underline and tooltip
     * passes must run after all content has registered its regions.
     */
    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        mouseX = mx;
        mouseY = my;
        this.m_280273_(g);

        // Rebuild click regions fresh every frame before rendering content
        clickRegions.clear();

        m_7286_(g, pt, mx, my);

        // ── Scrollable content ────────────────────────────────────────────────
        int vt = f_97736_ + CONTENT_Y;
        // vb lies 2 px above the panel bottom. It is both the scissor bottom and the lower limit
        // for v(). Rows start 4 px under vt, moved up by scrollOffset.
        int vb = f_97736_ + H - 2;
        // With f_97736_ = 90, vt = 156 and vb = 388. At scrollOffset 24 the first row lands at 156
        // + 4 - 24 = 136, which v() skips because 136 < 146.
        int x  = f_97735_ + PAD, y = vt + 4 - scrollOffset, w = W - PAD*2;
        g.m_280588_(f_97735_+1, vt, f_97735_+W-1, vb); // enable scissor

        if (!searchQuery.isEmpty()) {
            // Dynamic search results replace the active tab while a query exists
            drawSearchResults(g, x, y, w, vt, vb);
        } else {
            // An activeTab value outside 0-3 draws no content.
            switch (activeTab) {
                case 0: drawSpellsTab(g, x, y, w, vt, vb); break;
                case 1: drawSpiritsTab(g, x, y, w, vt, vb); break;
                case 2: drawRitualTab(g, x, y, w, vt, vb); break;
                case 3: drawGuideTab(g, x, y, w, vt, vb); break;
            }
        }

        // Draw underline for any hovered clickable now we know all regions
        for (ClickRegion cr : clickRegions) {
            // Underlines are drawn inside the scissor, on the last pixel row of each hovered
            // region, in translucent gold.
            if (mx >= cr.x && mx < cr.x + cr.w && my >= cr.y && my < cr.y + cr.h) {
                g.m_280509_(cr.x, cr.y + cr.h - 1, cr.x + cr.w, cr.y + cr.h, 0xAAFFD700);
            }
        }

        g.m_280618_(); // disable scissor

        // Tooltip overlay — drawn after scissor so it isn't clipped
        for (ClickRegion cr : clickRegions) {
            // Only the first hovered region gets the hint. It is written along the panel bottom at
            // f_97736_ + 288, over whatever content is there, and is not clipped.
            if (mx >= cr.x && mx < cr.x + cr.w && my >= cr.y && my < cr.y + cr.h) {
                g.m_280056_(f_96547_, "\u00a77Click to say: \u00a7e" + cr.chatText,
                    f_97735_ + 6, f_97736_ + H - LINE_H - 2, C_WARN, false);
                break;
            }
        }
    }

    @Override protected void m_280003_(GuiGraphics g, int mx, int my) {} // suppress vanilla

    // ── Search data table (category, words, desc, cost, colour[, click-text]) ─
    private static final Object[][] ANCESTRAL_SPELLS = {
        // category, words, desc, cost, colour (ARGB)
        {"Spells","aperi ostium / aperi","Spirit rift — tears open a hole and yanks target to you. Range scales with spirits.", "1 spirit  8s",    C_SPIRIT},
        {"Spells","kol ma nikon / kol","Psychic scream — Blindness, Confusion, Slowness V to all nearby.",     "2 spirits  20s",   C_SPIRIT},
        {"Spells","verto / verto spirit","Spirit form — Resistance IV + Absorption II + Speed II. Duration scales with spirits.", "2 spirits  30s",   C_SPIRIT},
        {"Spells","phasmatos morsus / morsus","Spirit teeth tear at target's life force. Damage + steal 40% as healing.","1 spirit  6s",    C_SPIRIT},
        {"Spells","intra / spirit sight","Ancestors reveal all — Glowing on nearby entities, strips Invisibility.", "1 spirit  15s",   C_SPIRIT},
        {"Spells","motus animae / motus","Soul push — all channeled spirits erupt outward. Force and radius scale with spirits.","2 spirits  12s",   C_SPIRIT},
        {"Spells","phasmatos lethe / lethe","Memory drain — spirits scramble target's awareness. Confusion, Blindness, Weakness.","1 spirit  10s",  C_SPIRIT},
        {"Spells","sanguinem emil / sanguinem","Blood calling — draws blood magic from target. Heals caster + restores magic bar.", "2 spirits  15s",   C_SPIRIT},
        {"Spells","omnio vinculum / omnio","Ancestral chains bind ALL nearby entities simultaneously. Slowness 10 to all.", "3 spirits  25s",   C_SPIRIT},
        {"Spells","phasmatos ora / ora","Spirit wail — terror erupts, scattering entities in random directions.", "2 spirits  20s",   C_SPIRIT},
        {"Spells","reverto","Spirit recall — echoes your last spell's energy for a free recast.", "1 spirit  40s",   C_SOUL},
        {"Spells","nox aeterna / nox","Eternal night — the ancestors bring complete magical darkness to all in 16 blocks.", "4 spirits  60s",   C_WARN},

        // Spirits tab
        {"Spirits","channel spirits","Stand in the 8-candle circle and type this. 1-3 spirits arrive. 5min cooldown.", "ritual",  C_SOUL},

        // Rituals — category, words, desc, stats, colour, click-text
        {"Rituals","ancestra benedic","Blessing — Regeneration II, Resistance and Strength for every player near the circle.", "Lv.1  2 spirits  2000 magic  60s",   C_BLESS,  "ancestra benedic"},
        {"Rituals","reditus animae","Recall — the spirits carry you to your respawn point (bed / anchor, or world spawn).", "Lv.2  1 spirit  1500 magic  120s",  C_RECALL, "reditus animae"},
        {"Rituals","vigil animarum","Ward — Absorption III + Resistance II for allies, hostile mobs hurled back and Glowing.", "Lv.3  3 spirits  4000 magic  90s",   C_WARD,   "vigil animarum"},
        {"Rituals","reliquiae maiorum","Consecrate witch remains for a PERMANENT max magic boost. Strong remains give far more. Overuse makes the ancestors reclaim 20%.", "Lv.4  3 spirits  3000 magic  60s",   C_REMAINS,"reliquiae maiorum"},
        {"Rituals","ira maiorum","Wrath — the ancestors strike everything near the circle except you. Heavy magic damage + Blindness.", "Lv.5  4 spirits  8000 magic  120s",  C_WRATH,  "ira maiorum"},
    };

    // ── Search Results ────────────────────────────────────────────────────────
    private void drawSearchResults(GuiGraphics g, int x, int vy, int w, int vt, int vb) {
        // Matches the query case-insensitively as a substring of each ANCESTRAL_SPELLS entry's
        // words (index 1), description (index 2) and category (index 0), keeping table order. For
        // example, "spirit" matches the Spirits-category channelling row as well as every row
        // whose text mentions spirits. The tab renderers hold their own copies of these texts, so
        // search and tabs agree only if both are edited.
        String q = searchQuery.toLowerCase();
        List<Object[]> results = new ArrayList<>();
        for (Object[] entry : ANCESTRAL_SPELLS) {
            if (entry[1].toString().toLowerCase().contains(q) ||
                entry[2].toString().toLowerCase().contains(q) ||
                entry[0].toString().toLowerCase().contains(q)) {
                results.add(entry);
            }
        }

        // The count line is drawn even for zero matches. A count of 1 reads "result", and any
        // other count adds "s". The line always takes LINE_H + 2 px, whether drawn or not.
        if (v(vy, vt, vb)) line(g, results.isEmpty() ?
            "No spells found for \"" + searchQuery + "\"" :
            results.size() + " result" + (results.size()==1?"":"s") + " matching \"" + searchQuery + "\"",
            x, vy, C_MUTED);
        vy += LINE_H + 2;

        for (Object[] entry : results) {
            String name    = (String) entry[1];
            String desc    = (String) entry[2];
            String cost    = (String) entry[3];
            int    col     = (int)    entry[4];
            // Name and cost share one row, with the cost right-aligned to x + w. vy advances for
            // this row and for each wrapped line whether visible or not, which keeps later rows in
            // place while scrolling.
            if (v(vy, vt, vb)) {
                int nameCol = col;
                // Only six-element entries, the rituals, become clickable, sending their sixth
                // element. Five-element rows are drawn in their plain colour, and their index 4
                // must hold an Integer for the cast above.
                if (entry.length > 5) {
                    nameCol = registerClickable(x, vy,
                        f_96547_.m_92895_(name), (String) entry[5], col);
                }
                g.m_280056_(f_96547_, name, x, vy, nameCol, false);
                g.m_280056_(f_96547_, cost, x + w - f_96547_.m_92895_(cost), vy, C_MUTED, false);
            }
            vy += LINE_H;
            // Descriptions wrap at 72 characters, counted in chars rather than pixels, and are
            // indented 3 px.
            for (String ln : wrap(desc, 72)) {
                if (v(vy, vt, vb)) g.m_280056_(f_96547_, ln, x + 3, vy, C_BODY, false);
                vy += LINE_H;
            }
            vy += 1;
        }
    }

    // ── Tab renderers ─────────────────────────────────────────────────────────

    private void drawSpellsTab(GuiGraphics g, int x, int vy, int w, int vt, int vb) {
        // Every tab helper threads vy through hdr, row and the v() gate. Rows outside the view are
        // skipped but still advance vy by their full height, so each row's position depends on
        // scrollOffset only through the starting y.
        vy = hdr(g,x,vy,w,"ANCESTRAL SPELLS", C_SPIRIT,vt,vb);
        if (v(vy,vt,vb)) line(g,"Requires: cycle ancestral + spirits. Power scales with spirit count.",x,vy,C_MUTED);
        // LINE_H + 3 leaves a 3 px gap below the requirements line, before the first spell row.
        vy += LINE_H+3;
        vy = row(g,x,vy,w,vt,vb,C_SPIRIT, "aperi ostium / aperi","Spirit rift — tears open a hole and yanks target to you. Range scales with spirits.","1 spirit  8s");
        vy = row(g,x,vy,w,vt,vb,C_SPIRIT, "kol ma nikon / kol","Psychic scream through the ancestors — Blindness, Confusion, Slowness V to all nearby.","2 spirits  20s");
        vy = row(g,x,vy,w,vt,vb,C_SPIRIT, "verto / verto spirit","Spirit form — Resistance IV + Absorption II + Speed II. Duration scales with spirits.","2 spirits  30s");
        vy = row(g,x,vy,w,vt,vb,C_SPIRIT, "phasmatos morsus / morsus","Spirit teeth tear at target's life force. Damage + steal 40% as healing.","1 spirit  6s");
        vy = row(g,x,vy,w,vt,vb,C_SPIRIT, "intra / spirit sight","Ancestors reveal all — Glowing on nearby entities, strips Invisibility from players.","1 spirit  15s");
        vy = row(g,x,vy,w,vt,vb,C_SPIRIT, "motus animae / motus","Soul push — all channeled spirits erupt outward. Force and radius scale with spirits.","2 spirits  12s");
        vy = row(g,x,vy,w,vt,vb,C_SPIRIT, "phasmatos lethe / lethe","Memory drain — spirits scramble target's awareness. Confusion, Blindness, Weakness.","1 spirit  10s");
        vy = row(g,x,vy,w,vt,vb,C_SPIRIT, "sanguinem emil / sanguinem","Blood calling — draws blood magic from target. Heals caster + restores magic bar.","2 spirits  15s");
        vy = row(g,x,vy,w,vt,vb,C_SPIRIT, "omnio vinculum / omnio","Ancestral chains bind ALL nearby entities simultaneously. Slowness 10 to all.","3 spirits  25s");
        vy = row(g,x,vy,w,vt,vb,C_SPIRIT, "phasmatos ora / ora","Spirit wail — terror erupts, scattering entities in random directions.","2 spirits  20s");
        vy = row(g,x,vy,w,vt,vb,C_SOUL,   "reverto","Spirit recall — echoes your last spell's energy for a free recast.","1 spirit  40s");
        vy = row(g,x,vy,w,vt,vb,C_WARN,   "nox aeterna / nox","Eternal night — the ancestors bring complete magical darkness to all in 16 blocks.","4 spirits  60s");
    }

    private void drawSpiritsTab(GuiGraphics g, int x, int vy, int w, int vt, int vb) {
        vy = hdr(g,x,vy,w,"THE SPIRIT SYSTEM", C_SOUL,vt,vb);
        // In these one-liners vy is advanced after the if, not inside it, so hidden lines still
        // take up their height.
        if (v(vy,vt,vb)) line(g,"Spirits are channeled ancestors who lend their power to your spells.",x,vy,C_BODY); vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"More spirits = stronger spells. 10 spirits = 2.5x base power.",x,vy,C_MUTED); vy+=LINE_H+4;

        vy = hdr(g,x,vy,w,"CHANNELING SPIRITS", C_SPIRIT,vt,vb);
        if (v(vy,vt,vb)) line(g,"1. Build the 8-candle circle (same as the bloodline ritual circle).",x,vy,C_BODY); vy+=LINE_H;
        // sayLine returns nothing, so the caller advances vy itself. The words "channel spirits"
        // become a region that sends that text when clicked.
        sayLine(g,x,vy,vt,vb,"2. Stand in the centre and type:  ","channel spirits","",C_SPIRIT); vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"3. Roll 1-3 spirits arrive. Candles extinguish.",x,vy,C_BODY); vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"5 minute cooldown between channeling attempts.",x,vy,C_MUTED); vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"Maximum of 10 spirits at once.",x,vy,C_MUTED); vy+=LINE_H+4;

        vy = hdr(g,x,vy,w,"SPIRIT POWER SCALING", C_SPIRIT,vt,vb);
        if (v(vy,vt,vb)) line(g,"1 spirit  = 1.0x  (base power, base range)",x,vy,C_BODY); vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"5 spirits = 1.75x (noticeable boost)",x,vy,C_BODY); vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"10 spirits = 2.5x (maximum — devastating spells)",x,vy,C_WARN); vy+=LINE_H+4;

        vy = hdr(g,x,vy,w,"SPIRIT ANGER", C_RITUAL,vt,vb);
        if (v(vy,vt,vb)) line(g,"Spirits are loyal but they WILL leave if you use dark magic:",x,vy,C_BODY); vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  • Any dark spell has a 40% chance to anger a spirit.",x,vy,C_MUTED); vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  • An angered spirit permanently leaves — you must re-channel.",x,vy,C_MUTED); vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  • Up to 2 spirits can leave from one dark cast.",x,vy,C_MUTED); vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  • Ancestral magic is also locked for 60s after dark casting.",x,vy,C_LOCKED); vy+=LINE_H+4;

        vy = hdr(g,x,vy,w,"RUNNING OUT OF SPIRITS", C_WARN,vt,vb);
        if (v(vy,vt,vb)) line(g,"If spirits reach 0 while casting Ancestral magic:",x,vy,C_BODY); vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  • Cycle auto-switches to Traditional.",x,vy,C_BODY); vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  • You can still cast Traditional spells normally.",x,vy,C_BODY); vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  • Ancestral spells are unavailable until you channel again.",x,vy,C_MUTED); vy+=LINE_H+4;

        // Current status
        AncestralGrimoireMenu m = f_97732_;
        vy += 2;
        if (v(vy,vt,vb)) {
            // Power is 1 + (n - 1) * 1.5 / 9, which rises linearly from 1.00 at 1 spirit to 2.50
            // at 10: for n = 10, 1 + 9 * 0.1667 = 2.50. With 0 spirits a message is shown in place
            // of the formula.
            String spiritDisplay = m.spiritCount == 0 ? "No spirits — channel to restore Ancestral magic." :
                "You have " + m.spiritCount + "/10 spirits. Power: " +
                String.format("%.2f", 1.0 + (m.spiritCount - 1) * (1.5/9.0)) + "x";
            // Zero spirits uses C_LOCKED, 8 or more uses C_WARN, and anything else uses C_SPIRIT.
            int sdCol = m.spiritCount == 0 ? C_LOCKED : m.spiritCount >= 8 ? C_WARN : C_SPIRIT;
            line(g, spiritDisplay, x, vy, sdCol);
            vy += LINE_H;
        }
        // Drawn only when locked and visible. vy is not advanced after it because nothing follows.
        if (m.isAncestralLocked && v(vy,vt,vb)) {
            line(g,"Ancestral is currently LOCKED — dark magic angered the spirits.",x,vy,C_LOCKED);
        }
    }

    /**
     * The longest tab. In order it covers switching cycles, channelling, the ritual overview, the
     * setup diagram, the requirements, candle power, the five ritualRow entries, witch remains and
     * a boxed warning. Clickable titles and inline words pass their text to sendToChat.
     */
    private void drawRitualTab(GuiGraphics g, int x, int vy, int w, int vt, int vb) {
        vy = hdr(g,x,vy,w,"SWITCHING TO ANCESTRAL MAGIC", C_SPIRIT,vt,vb);
        if (v(vy,vt,vb)) line(g,"You must have at least 1 spirit channeled.",x,vy,C_BODY); vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"Ancestral cannot be used if locked (60s after any dark magic cast).",x,vy,C_MUTED); vy+=LINE_H;
        sayLine(g,x,vy,vt,vb,"Type in chat:  ","cycle ancestral","",C_SPIRIT); vy+=LINE_H+6;

        vy = hdr(g,x,vy,w,"CHANNELING RITUAL", C_SOUL,vt,vb);
        if (v(vy,vt,vb)) line(g,"Build the 8-candle circle (see the base Grimoire's Ritual tab).",x,vy,C_BODY); vy+=LINE_H;
        sayLine(g,x,vy,vt,vb,"Stand in the centre and type:  ","channel spirits","",C_SPIRIT); vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"1-3 spirits arrive. Cooldown: 5 minutes.",x,vy,C_MUTED); vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"No time restriction — can be done day or night.",x,vy,C_BODY); vy+=LINE_H+8;

        vy = hdr(g,x,vy,w,"ANCESTRAL RITUALS", C_RITUAL,vt,vb);
        if (v(vy,vt,vb)) line(g,"Powerful rituals performed inside the Ancestral ritual setup. Spend spirits + magic.",x,vy,C_BODY); vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"Click a ritual name to say its words (the grimoire closes). Stand on the circle first.",x,vy,C_MUTED); vy+=LINE_H+4;

        // ── The setup ────────────────────────────────────────────────────
        vy = hdr(g,x,vy,w,"The setup", C_GOLD,vt,vb);
        // drawSetupDiagram returns the y just below the diagram, 50 px further down, even when it
        // skips drawing.
        vy = drawSetupDiagram(g,x,vy,vt,vb);
        if (v(vy,vt,vb)) line(g,"  A ritual circle in the centre, a ritual pillar 2 blocks out on both axes",x,vy,C_BODY); vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  (the four corners of a 5x5), and a candle on top of every pillar.",x,vy,C_BODY); vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  All four candles must be LIT. Stand on the circle and say the words.",x,vy,C_BODY); vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  The setup is symmetrical — no rotation. All four candles go out afterwards.",x,vy,C_MUTED); vy+=LINE_H+5;

        // ── Requirements ─────────────────────────────────────────────────
        vy = hdr(g,x,vy,w,"Requirements (checked in this order)", C_GOLD,vt,vb);
        if (v(vy,vt,vb)) line(g,"  1. Witch lineage      2. Ancestral cycle      3. Not a heretic",x,vy,C_BODY); vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  4. A valid setup with all four candles lit",x,vy,C_BODY); vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  5. Witch level      6. Cooldown ready      7. Spirits      8. Magic",x,vy,C_BODY); vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  Heretics (vampire + witch) are shut out — the spirits do not answer the undead.",x,vy,C_LOCKED); vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  A refused ritual costs nothing. Each ritual has its own cooldown.",x,vy,C_MUTED); vy+=LINE_H+5;

        // ── Candle power ─────────────────────────────────────────────────
        vy = hdr(g,x,vy,w,"Candle power", C_GOLD,vt,vb);
        if (v(vy,vt,vb)) line(g,"  Every lit candle strengthens the ritual (up to 4 candles per pillar):",x,vy,C_BODY); vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  power = spirit multiplier  x  (1 + 0.04 x (candles - 4))",x,vy,C_SPIRIT); vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  3 candles per pillar = 12 candles = x1.32.  Power also widens range + duration.",x,vy,C_MUTED); vy+=LINE_H+8;

        // ── The rituals ──────────────────────────────────────────────────
        vy = hdr(g,x,vy,w,"THE RITUALS", C_RITUAL,vt,vb);

        // Each ritualRow takes a title, the words it sends when clicked, a stats line and a
        // description. It uses two lines plus the wrapped lines plus a 3 px gap.
        vy = ritualRow(g,x,vy,w,vt,vb, C_BLESS, "Ancestra Benedic",
            "ancestra benedic",
            "Lv.1   2 spirits   2000 magic   60s",
            "Bless every player within 16 blocks of the circle: Regeneration II, Resistance and Strength for a minute (longer with power). Others are told the ancestors bless them.");

        vy = ritualRow(g,x,vy,w,vt,vb, C_RECALL, "Reditus Animae",
            "reditus animae",
            "Lv.2   1 spirit   1500 magic   120s",
            "The spirits carry you to your respawn point — bed or respawn anchor, or the world spawn if you have none. Works across dimensions.");

        vy = ritualRow(g,x,vy,w,vt,vb, C_WARD, "Vigil Animarum",
            "vigil animarum",
            "Lv.3   3 spirits   4000 magic   90s",
            "Ward every player within 14 blocks with Absorption III and Resistance II for 2 minutes. Hostile mobs in range are hurled outward and made to Glow.");

        vy = ritualRow(g,x,vy,w,vt,vb, C_REMAINS, "Reliquiae Maiorum",
            "reliquiae maiorum",
            "Lv.4   3 spirits   3000 magic   60s",
            "Consume a witch's remains for a PERMANENT boost to your max magic. See the remains section below.");

        vy = ritualRow(g,x,vy,w,vt,vb, C_WRATH, "Ira Maiorum",
            "ira maiorum",
            "Lv.5   4 spirits   8000 magic   120s",
            "The ancestors lash out at EVERYTHING within 10 blocks except you — mobs, animals and other players. " +
            "Heavy magic damage + Blindness. Stand clear of allies.");

        // ── Witch remains ────────────────────────────────────────────────
        vy += 6;
        vy = hdr(g,x,vy,w,"WITCH REMAINS  \u2726  Reliquiae Maiorum", C_REMAINS,vt,vb);
        if (v(vy,vt,vb)) line(g,"The remains of a departed witch hold the magic they never spent.",x,vy,C_NOTE); vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"Consecrate them and the ancestors let you drink it.",x,vy,C_BODY); vy+=LINE_H+4;

        vy = hdr(g,x,vy,w,"Finding remains", C_GOLD,vt,vb);
        if (v(vy,vt,vb)) line(g,"  A rare find in dark, forgotten places underground — never guaranteed:",x,vy,C_BODY); vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  the Deep Dark, Ancient Cities and Strongholds.",x,vy,C_REMAINS); vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  Break a block to collect it. Some remains belong to a STRONG witch.",x,vy,C_BODY); vy+=LINE_H+4;

        vy = hdr(g,x,vy,w,"Performing it", C_GOLD,vt,vb);
        if (v(vy,vt,vb)) line(g,"1.  Build the ancestral setup and light all four candles.",x,vy,C_BODY); vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"2.  Place the remains inside the pillar square — on the circle layer or one",x,vy,C_BODY); vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"    block above it. Not on the centre block, and not on a pillar column.",x,vy,C_BODY); vy+=LINE_H;
        sayLine(g,x,vy,vt,vb,"3.  Stand on the circle and say  ","reliquiae maiorum","",C_REMAINS); vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"4.  The remains crumble and your maximum magic rises — permanently.",x,vy,C_BODY); vy+=LINE_H+4;

        vy = hdr(g,x,vy,w,"How much magic?", C_GOLD,vt,vb);
        if (v(vy,vt,vb)) line(g,"  Weak remains     +300 max magic",x,vy,C_BODY); vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  Strong remains   +1500 max magic",x,vy,C_WARN); vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  Multiplied by ritual power (capped at x2). Strong remains are roughly 1 in 5.",x,vy,C_MUTED); vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  Remains you place yourself are always weak.",x,vy,C_MUTED); vy+=LINE_H+4;

        // ── The warning ──────────────────────────────────────────────────
        if (v(vy,vt,vb)) {
            // The backdrop and red edge span the next four lines plus 3 px (LINE_H*4 + 3 = 43).
            // They are drawn only if the first of those lines passes v(), and the scissor trims
            // any part outside the view.
            g.m_280509_(x, vy-1, x+w, vy+LINE_H*4+3, 0x22000000);
            g.m_280509_(x, vy-1, x+2, vy+LINE_H*4+3, C_LOCKED);
        }
        if (v(vy,vt,vb)) line(g,"  THE ANCESTORS WATCH",x,vy,C_LOCKED); vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  You may repeat this as often as you can find remains — but the ancestors",x,vy,C_WARN); vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  notice greed. A 3rd use within 3 days earns a warning; the 4th makes them",x,vy,C_WARN); vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  take 20% of your max magic back, returned to the earth.",x,vy,C_WARN); vy+=LINE_H+6;
    }

    /**
     * Top-down diagram of the ritual setup, drawn in pixels. 5x5 square,
     * candles at the corners, circle in the centre.
     */
    private int drawSetupDiagram(GuiGraphics g, int x, int vy, int vt, int vb) {
        // Lays out a 5x5 grid of 9 px cells. The four corner cells (cx and cz each 0 or 4) are
        // pillars with a yellow notch, the centre (2,2) is the circle, and the other 20 cells are
        // the placement area. Each cell is inset 1 px on every side, leaving a 7 px square with
        // dark gaps between cells.
        final int cell = 9;           // pixels per grid cell
        final int n    = 5;
        final int size = n * cell;    // 45px grid
        // When the grid is wholly outside the view, it returns the same value as the drawing path
        // (vy + 45 + 5), so the layout below stays unchanged.
        if (vy + size < vt || vy >= vb) return vy + size + LINE_H/2;

        int dx = x + 4;               // grid left edge
        // Outer frame
        g.m_280509_(dx - 1, vy - 1, dx + size + 1, vy + size + 1, C_BORDER);
        g.m_280509_(dx, vy, dx + size, vy + size, C_BG);

        for (int cx = 0; cx < n; cx++) {
            for (int cz = 0; cz < n; cz++) {
                int px = dx + cx * cell;
                int pz = vy + cz * cell;
                boolean corner = (cx == 0 || cx == n-1) && (cz == 0 || cz == n-1);
                boolean centre = (cx == 2 && cz == 2);
                int col = corner ? 0xFF7733CC : centre ? C_RITUAL : 0xFF14103A;
                g.m_280509_(px + 1, pz + 1, px + cell - 1, pz + cell - 1, col);
                if (corner) // little flame notch = lit candle
                    g.m_280509_(px + 3, pz + 1, px + cell - 3, pz + 3, 0xFFFFDD00);
            }
        }
        // Legend
        int lx = dx + size + 10;
        // The legend sits 10 px right of the grid. Its swatches reuse the three cell colours and
        // step down 12 px at a time, starting 2 px below the grid top.
        g.m_280509_(lx, vy + 2, lx + 6, vy + 8, 0xFF7733CC);
        g.m_280056_(f_96547_, "Ritual pillar + lit candle", lx + 10, vy + 1, C_BODY, false);
        g.m_280509_(lx, vy + 14, lx + 6, vy + 20, C_RITUAL);
        g.m_280056_(f_96547_, "Ritual circle — stand here", lx + 10, vy + 13, C_BODY, false);
        g.m_280509_(lx, vy + 26, lx + 6, vy + 32, 0xFF14103A);
        g.m_280056_(f_96547_, "Where witch remains may be placed", lx + 10, vy + 25, C_BODY, false);

        return vy + size + LINE_H/2;
    }

    private void drawGuideTab(GuiGraphics g, int x, int vy, int w, int vt, int vb) {
        vy = hdr(g,x,vy,w,"ANCESTRAL MAGIC GUIDE", C_GOOD,vt,vb);
        if (v(vy,vt,vb)) line(g,"Ancestral magic channels the power of your forebears.",x,vy,C_BODY); vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"It is the only magic type that improves with investment — more",x,vy,C_BODY); vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"channeling sessions means more powerful spells.",x,vy,C_BODY); vy+=LINE_H+4;

        vy = hdr(g,x,vy,w,"KEY SPELLS TO LEARN FIRST", C_SPIRIT,vt,vb);
        if (v(vy,vt,vb)) line(g,"aperi ostium — instant repositioning, only costs 1 spirit.",x,vy,C_BODY); vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"verto — spirit armour is your best defensive tool.",x,vy,C_BODY); vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"phasmatos morsus — sustained single-target damage + lifesteal.",x,vy,C_BODY); vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"reverto — recast your last spell for only 1 spirit. Always useful.",x,vy,C_BODY); vy+=LINE_H+4;

        vy = hdr(g,x,vy,w,"SPIRIT MANAGEMENT", C_SOUL,vt,vb);
        if (v(vy,vt,vb)) line(g,"You have at most 10 spirits. Spend them carefully.",x,vy,C_BODY); vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"Nox Aeterna costs 4 — use it only in critical moments.",x,vy,C_BODY); vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"Reverto costs only 1 spirit but recasts any spell including 3-cost ones.",x,vy,C_BODY); vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"Keep a channel ritual ready — candles are cheap.",x,vy,C_MUTED); vy+=LINE_H+4;

        vy = hdr(g,x,vy,w,"GROWING STRONGER", C_RITUAL,vt,vb);
        if (v(vy,vt,vb)) line(g,"Seek out witch remains in the Deep Dark, Ancient Cities and Strongholds.",x,vy,C_BODY); vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"Reliquiae Maiorum turns them into permanent max magic — see the Rituals tab.",x,vy,C_BODY); vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"Don't gorge: the ancestors take 20% back from the greedy.",x,vy,C_MUTED); vy+=LINE_H+4;

        vy = hdr(g,x,vy,w,"PROTECTING YOUR SPIRITS", C_WARN,vt,vb);
        if (v(vy,vt,vb)) line(g,"Never cast dark magic while on Ancestral if you value your spirits.",x,vy,C_BODY); vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"40% chance per dark cast to lose 1-2 spirits permanently.",x,vy,C_BODY); vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"Rebuilding from 0 spirits takes 2+ channeling sessions.",x,vy,C_MUTED); vy+=LINE_H+4;

        vy = hdr(g,x,vy,w,"COMBINING WITH TRADITIONAL", C_GOOD,vt,vb);
        if (v(vy,vt,vb)) line(g,"You can switch cycles mid-combat with chat commands.",x,vy,C_BODY); vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"Bind traditional spells to a Grimoire or Wand for quick access.",x,vy,C_BODY); vy+=LINE_H;
        // The final line does not advance vy, because nothing is drawn after it.
        if (v(vy,vt,vb)) line(g,"Use Ancestral for burst and Traditional for sustained control.",x,vy,C_MUTED);
    }

    // ── Helpers ───────────────────────────────────────────────────────────────
    private int hdr(GuiGraphics g, int x, int vy, int w, String label, int col, int vt, int vb) {
        // Draws the label with a faint underline in the same colour, alpha masked to 0x33, on the
        // last pixel row of the line. It always returns vy + 12, whether drawn or not.
        if (v(vy,vt,vb)) {
            g.m_280509_(x, vy+LINE_H-1, x+w, vy+LINE_H, col & 0x33FFFFFF);
            g.m_280056_(f_96547_, label, x, vy, col, false);
        }
        return vy + LINE_H + 2;
    }

    /**
     * Draws the name on the left, the cost right-aligned at x + w, and the description wrapped at
     * 72 chars and indented 3 px. It returns the y after the last line plus 1 px. A 100-char
     * description with a space at index 70 wraps into two lines, so the row takes 30 + 1 = 31 px.
     */
    private int row(GuiGraphics g, int x, int vy, int w, int vt, int vb, int nameCol,
                    String name, String desc, String cost) {
        if (v(vy,vt,vb)) {
            g.m_280056_(f_96547_, name, x, vy, nameCol, false);
            int cw = f_96547_.m_92895_(cost);
            g.m_280056_(f_96547_, cost, x + w - cw, vy, C_MUTED, false);
        }
        vy += LINE_H;
        for (String ln : wrap(desc, 72)) {
            if (v(vy,vt,vb)) g.m_280056_(f_96547_, ln, x+3, vy, C_BODY, false);
            vy += LINE_H;
        }
        return vy + 1;
    }

    /**
     * Ritual row: clickable title, "say:" hint, stats, wrapped description.
     * Also draws a coloured left-accent bar to distinguish each ritual.
     */
    private int ritualRow(GuiGraphics g, int x, int vy, int w, int vt, int vb,
                          int col, String title, String words, String stats, String desc) {
        // The accent bar runs from x - 2 to x, 2 px wide, reaching 1 px above and below the row.
        // The title is clickable with words as its chat text, and "say: words" is right-aligned on
        // the same row.
        if (v(vy,vt,vb)) {
            // Coloured left accent bar
            g.m_280509_(x - 2, vy - 1, x - 2 + 2, vy + LINE_H + 1, col);
            int c = registerClickable(x + 3, vy, f_96547_.m_92895_(title), words, col);
            g.m_280056_(f_96547_, title, x + 3, vy, c, false);
            String say = "say: " + words;
            g.m_280056_(f_96547_, say, x + w - f_96547_.m_92895_(say), vy, C_MUTED, false);
        }
        vy += LINE_H;
        // Stats go on their own row, which advances vy whether shown or not.
        if (v(vy,vt,vb)) g.m_280056_(f_96547_, stats, x + 3, vy, C_SPIRIT_DIM, false);
        vy += LINE_H;
        for (String ln : wrap(desc, 72)) {
            if (v(vy,vt,vb)) g.m_280056_(f_96547_, ln, x + 3, vy, C_BODY, false);
            vy += LINE_H;
        }
        // Adds a 3 px gap, so consecutive rituals sit slightly further apart than spell rows,
        // which add 1 px.
        return vy + 3;
    }

    /**
     * A hint line with one inline clickable word embedded mid-string.
     * Draws  pre  in normal body colour,  words  underlined + hover,  post  back to normal.
     */
    private void sayLine(GuiGraphics g, int x, int vy, int vt, int vb,
                         String pre, String words, String post, int col) {
        // The whole line is skipped when out of view, and the caller still advances vy.
        if (!v(vy,vt,vb)) return;
        int off = f_96547_.m_92895_(pre);
        int nameW = f_96547_.m_92895_(words);
        g.m_280056_(f_96547_, pre, x, vy, C_BODY, false);
        // The words are placed right after pre, using pre's measured width. The region uses the
        // words' own width, so only the inline words react to hover and click.
        int c = registerClickable(x + off, vy, nameW, words, col);
        g.m_280056_(f_96547_, words, x + off, vy, c, false);
        if (!post.isEmpty())
            g.m_280056_(f_96547_, post, x + off + nameW, vy, C_BODY, false);
    }

    /**
     * A row counts as visible from one LINE_H above vt, where it is partly shown and trimmed by
     * the scissor, up to but not including vb. For example, vt = 156 accepts vy from 146, while
     * 145 is skipped.
     */
    private boolean v(int vy, int vt, int vb) { return vy >= vt-LINE_H && vy < vb; }

    private void line(GuiGraphics g, String t, int x, int y, int col) {
        g.m_280056_(f_96547_, t, x, y, col, false);
    }

    /**
     * Splits on newlines, then breaks each paragraph at the last space at or before index
     * maxChars. If there is no such space, or only one at index 0, it cuts hard at maxChars.
     * Leading spaces of the remainder are stripped. For example, 80 chars with a space at index 70
     * give a 70-char line, then substring(70) holds 10 chars starting with that space, which
     * stripping cuts to 9.
     */
    private static List<String> wrap(String text, int maxChars) {
        List<String> out = new ArrayList<>();
        for (String para : text.split("\n")) {
            // A blank paragraph adds an empty line, so intentional spacing survives.
            if (para.isEmpty()) { out.add(""); continue; }
            String p = para;
            while (p.length() > maxChars) {
                int cut = p.lastIndexOf(' ', maxChars);
                if (cut <= 0) cut = maxChars;
                out.add(p.substring(0, cut));
                p = p.substring(cut).stripLeading();
            }
            // The remainder is added only if it is non-empty, so a paragraph left empty after
            // stripping adds no line.
            if (!p.isEmpty()) out.add(p);
        }
        return out;
    }
}
