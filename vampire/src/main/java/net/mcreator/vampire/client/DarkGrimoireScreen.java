/*
 * Draws a fixed 480 by 300 panel of dark-magic reference text with five tabs, a magic and
 * corruption header read from the DarkGrimoireMenu, and a search bar that, while it holds any
 * text, replaces the tab body with matches from the DARK_SPELLS and BLOOD_RITUAL_SPELLS tables.
 * The input handlers change only four fields, activeTab, scrollOffset, searchQuery and
 * searchFocused, and m_88315_ reads them on every draw to choose which method fills the clipped
 * body. Each body method lays text out top to bottom by passing a running y value, vy, through the
 * helpers hdr, row, tier and line, and v skips drawing for lines outside the clip band while vy
 * still advances. Ritual and blood entries are gated on every draw by learned(), which checks
 * skill-tree gate nodes. The shared fields suppress, hiddenCount, rowRituals and blockStart carry
 * that gating state between helpers, and hidden entries are counted for a closing hint.
 */
package net.mcreator.vampire.client;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.vampire.eventhandlers.DarkGrimoireMenu;
import net.mcreator.vampire.eventhandlers.WitchSkillData;
import net.mcreator.vampire.eventhandlers.WitchSkillSystem;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import org.lwjgl.glfw.GLFW;

// =============================================================
//  DarkGrimoireScreen
//
//  Search bar at the top of all tabs filters entries while typing.
//  Click the search bar to focus, type to filter, Backspace deletes,
//  Escape unfocuses. Results show across all categories while a query is set.
// =============================================================
public class DarkGrimoireScreen extends AbstractContainerScreen<DarkGrimoireMenu> {

    // ── Layout ────────────────────────────────────────────────────────────────
    private static final int W          = 480;
    /**
     * W and H fix the panel size in pixels, and every offset below is relative to the panel's
     * top-left corner. The tab bar takes rows 0 to 19 and the header starts at 20. The search bar
     * sits at 20 + 28 + 2 = 50 and ends at 64, which leaves row 65 for the divider above CONTENT_Y
     * = 66.
     */
    private static final int H          = 300;
    private static final int TAB_H      = 20;
    private static final int PAD        = 8;
    private static final int HEADER_H   = 28;
    private static final int SEARCH_H   = 14;   // search bar row
    /**
     * Must stay below the search bar's bottom edge (50 + SEARCH_H = 64). The divider is drawn on
     * row CONTENT_Y - 1, and the scrolling body is clipped from CONTENT_Y down.
     */
    private static final int CONTENT_Y  = 66;
    /**
     * Vertical step for every text line. It is also the slack v() allows above the clip top, so a
     * line that starts up to 10 pixels above it is still drawn.
     */
    private static final int LINE_H     = 10;

    // ── Colors ────────────────────────────────────────────────────────────────
    private static final int C_BG        = 0xFF080005;
    /**
     * All colours are ARGB ints. hdr and the tab number labels rely on the top byte being alpha
     * when they mask it.
     */
    private static final int C_PANEL     = 0xFF0D0008;
    private static final int C_BORDER    = 0xFF8B0000;
    private static final int C_BORDER_DIM= 0xFF4A0000;
    private static final int C_DIVIDER   = 0x44FF2222;
    private static final int C_TAB_ON    = 0xFF1A0008;
    private static final int C_TAB_OFF   = 0xFF0A0004;
    private static final int C_BODY      = 0xFFCCBBBB;
    private static final int C_MUTED     = 0xFF886677;
    private static final int C_MUTED2    = 0xFF554455;
    private static final int C_DARK      = 0xFFCC2222;
    private static final int C_DARK_DIM  = 0xFF882222;
    private static final int C_CORRUPT   = 0xFFFF6600;
    private static final int C_CORRUPT_DIM=0xFFAA4400;
    private static final int C_WARN      = 0xFFFFDD00;
    private static final int C_RITUAL    = 0xFFFF6090;
    private static final int C_RITUAL_DIM= 0xFFAA3355;
    private static final int C_INFO      = 0xFF22BBCC;
    private static final int C_BLOOD     = 0xFF991133;
    private static final int C_BLOOD_BRT = 0xFFDD2244;
    private static final int C_BAR_FILL  = 0xFF9C27B0;
    private static final int C_BAR_BACK  = 0xFF260040;
    private static final int C_CORRUPT_BAR_FILL = 0xFFCC2200;
    // Search bar
    private static final int C_SEARCH_BG    = 0xFF100004;
    private static final int C_SEARCH_BDR   = 0xFF660000;
    private static final int C_SEARCH_ACT   = 0xFF8B0000;
    private static final int C_SEARCH_TXT   = 0xFFDDBBBB;
    private static final int C_SEARCH_PH    = 0xFF553344;
    private static final int C_SEARCH_HL    = 0xFFCC2222;

    /**
     * The tab order is the index shared by activeTab, the onCol and offCol arrays in m_7286_, the
     * number keys 1 to 5 and the switch in m_88315_, so adding or reordering a tab touches all
     * four. Each tab is W / TABS.length = 96 pixels wide.
     */
    private static final String[] TABS = {
        "☠ Spells",
        "⚠ Corruption",
        "🕯 Candle",
        "🩸 Blood",
        "📖 Guide",
    };

    /**
     * Index into TABS. It stays in 0 to 4 because it is only set from the tab hit test or from key
     * codes offset by GLFW_KEY_1 or GLFW_KEY_KP_1.
     */
    private int activeTab    = 0;
    /**
     * Number of pixels the body is shifted upward. It is never negative, and it resets to 0
     * whenever the tab or the query changes, so new content starts at the top.
     */
    private int scrollOffset = 0;

    // Search
    private String  searchQuery     = "";
    /**
     * True from a press on the search bar until the next press elsewhere or Escape. While true,
     * characters go into searchQuery and Backspace and Escape are consumed. searchQuery never
     * exceeds 40 characters, because m_5534_ stops adding at that length.
     */
    private boolean searchFocused   = false;

    /**
     * Passes the menu through and sets f_97726_ and f_97727_ to the panel size, W by H.
     */
    public DarkGrimoireScreen(DarkGrimoireMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = W;
        this.f_97727_ = H;
    }

    /**
     * Centres the panel by setting f_97735_ and f_97736_ to half the space left over in f_96543_
     * and f_96544_. With f_96543_ = 854, f_97735_ = (854 - 480) / 2 = 187. Every draw and hit test
     * is offset from these two fields.
     */
    @Override
    protected void m_7856_() {
        f_97735_ = (f_96543_ - W) / 2;
        f_97736_ = (f_96544_ - H) / 2;
    }

    /**
     * Hit-tests a press at (mx, my) in this order: search bar, then tab row, then the base class.
     * Any press outside the bar clears searchFocused before the tab test, so choosing a tab also
     * ends typing.
     */
    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Search bar click
        int sBarX = f_97735_ + PAD;
        // Same rectangle as in drawSearchBar: 8 pixels in, at y + 50, 464 pixels wide and SEARCH_H
        // tall. Both places must change together.
        int sBarY = f_97736_ + TAB_H + HEADER_H + 2;
        int sBarW = W - PAD * 2;
        if (mx >= sBarX && mx < sBarX + sBarW
                && my >= sBarY && my < sBarY + SEARCH_H) {
            // When there is a query, the strip from the ✕'s left edge to the bar's right end
            // clears it. The press then falls through to set focus, so typing can resume right
            // after clearing.
            if (!searchQuery.isEmpty() && mx >= sBarX + sBarW - f_96547_.m_92895_("✕") - 3) {
                searchQuery = "";
                scrollOffset = 0;
            }
            searchFocused = true;
            return true;
        }
        searchFocused = false;

        // Tab bar
        int tabW = W / TABS.length;
        // Tab i spans 96 pixels starting at offset i * 96, so a press 200 pixels in lands in tab
        // 2, because 200 / 96 rounds down to 2. Reselecting the active tab keeps the scroll
        // position.
        for (int i = 0; i < TABS.length; i++) {
            int tx = f_97735_ + i * tabW;
            if (mx >= tx && mx < tx + tabW
                    && my >= f_97736_ && my < f_97736_ + TAB_H) {
                if (activeTab != i) { activeTab = i; scrollOffset = 0; }
                return true;
            }
        }
        // Presses outside both the search bar and the tab row go to the base class.
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // Each unit of delta moves the body by 12 pixels, and positive delta scrolls toward the
        // top. Only the lower bound of 0 is enforced: an offset of 5 with delta 1 becomes 0, not
        // -7. The event is always reported as consumed.
        scrollOffset = Math.max(0, scrollOffset - (int)(delta * 12.0));
        return true;
    }

    /**
     * Checks tab keys first, then search editing while the bar has focus, and otherwise passes the
     * key to the base class.
     */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Tab switching
        if (keyCode >= GLFW.GLFW_KEY_1 && keyCode <= GLFW.GLFW_KEY_5) {
            // The number-row keys 1 to 5 give tab index 0 to 4. This check runs before the search
            // branch, so it also applies while the search bar has focus.
            int newTab = keyCode - GLFW.GLFW_KEY_1;
            if (activeTab != newTab) { activeTab = newTab; scrollOffset = 0; }
            return true;
        }
        // Keypad 1 to 5 map to the same tab indices.
        if (keyCode >= GLFW.GLFW_KEY_KP_1 && keyCode <= GLFW.GLFW_KEY_KP_5) {
            int newTab = keyCode - GLFW.GLFW_KEY_KP_1;
            if (activeTab != newTab) { activeTab = newTab; scrollOffset = 0; }
            return true;
        }

        // Search input
        if (searchFocused) {
            // Backspace removes one char and resets scrolling so the shortened result list starts
            // at the top. On an empty query it still returns true.
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
                if (!searchQuery.isEmpty()) {
                    searchQuery = searchQuery.substring(0, searchQuery.length() - 1);
                    scrollOffset = 0;
                }
                return true;
            }
            // While the bar has focus, Escape only unfocuses it and returns true, so the base class
            // never sees it and the screen stays open.
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                searchFocused = false;
                return true;
            }
            // Any other key pressed while the bar has focus returns false here, and the base class
            // is not called for it.
            return false; // Char input handled by m_5534_
        }

        // Only reached when the bar has no focus, so Escape is left to the base class in that
        // case.
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Characters below 32 are dropped, and the query stops growing at 40 characters. While the bar
     * has focus the event is consumed even when the character is dropped, so nothing typed there
     * reaches the base class.
     */
    @Override
    public boolean m_5534_(char c, int modifiers) {
        if (searchFocused) {
            if (c >= 32 && searchQuery.length() < 40) {
                searchQuery += c;
                scrollOffset = 0;
            }
            return true;
        }
        return super.m_5534_(c, modifiers);
    }

    /**
     * Draws the static frame: background fill, a one-pixel border, the tab row and the content
     * panel. The header and search bar go last, because the content panel fill would cover
     * anything drawn before it inside the frame.
     */
    @Override
    protected void m_7286_(GuiGraphics g, float pt, int mx, int my) {
        int ox = f_97735_, oy = f_97736_;

        // Background
        g.m_280509_(ox, oy, ox + W, oy + H, C_BG);
        // One-pixel border lines along each edge, drawn inside the W by H area.
        g.m_280509_(ox,         oy,         ox + W, oy + 1,     C_BORDER);
        g.m_280509_(ox,         oy + H - 1, ox + W, oy + H,     C_BORDER);
        g.m_280509_(ox,         oy,         ox + 1, oy + H,     C_BORDER);
        g.m_280509_(ox + W - 1, oy,         ox + W, oy + H,     C_BORDER);

        // Tabs
        g.m_280509_(ox, oy, ox + W, oy + TAB_H, C_PANEL);
        g.m_280509_(ox, oy + TAB_H, ox + W, oy + TAB_H + 1, C_BORDER);
        // onCol colours the selected tab's label and underline, and offCol colours the other
        // labels. Both arrays need one entry per entry in TABS.
        int tabW = W / TABS.length;
        int[] onCol  = {C_DARK, C_CORRUPT, C_RITUAL, C_BLOOD_BRT, C_INFO};
        int[] offCol = {C_DARK_DIM, C_CORRUPT_DIM, C_RITUAL_DIM, C_BLOOD, C_MUTED};
        for (int i = 0; i < TABS.length; i++) {
            int tx = ox + i * tabW;
            g.m_280509_(tx, oy, tx + tabW, oy + TAB_H,
                   i == activeTab ? C_TAB_ON : C_TAB_OFF);
            // A dim divider goes before every tab except the first, inset 2 pixels at top and
            // bottom.
            if (i > 0) g.m_280509_(tx, oy + 2, tx + 1, oy + TAB_H - 2, C_BORDER_DIM);
            if (i == activeTab)
                g.m_280509_(tx + 1, oy + TAB_H - 2, tx + tabW - 1, oy + TAB_H, onCol[i]);
            int col = i == activeTab ? onCol[i] : offCol[i];
            int tw  = f_96547_.m_92895_(TABS[i]);
            // The label is centred in its 96-pixel slot. A label 40 pixels wide starts at tx + 28.
            g.m_280056_(f_96547_, TABS[i], tx + (tabW - tw) / 2, oy + 6, col, false);
            // The small corner number shows key i + 1. For the selected tab, & 0x88FFFFFF keeps
            // the RGB and lowers alpha to 0x88, so C_DARK 0xFFCC2222 becomes 0x88CC2222.
            String num = String.valueOf(i + 1);
            g.m_280056_(f_96547_, num, tx + 3, oy + 2,
                         i == activeTab ? onCol[i] & 0x88FFFFFF : C_BORDER_DIM, false);
        }

        // Content panel
        g.m_280509_(ox + 1, oy + TAB_H + 1, ox + W - 1, oy + H - 1, C_PANEL);

        // Header and search bar are drawn after the content panel fill so they sit on top of it.
        drawHeader(g, ox, oy);
        drawSearchBar(g, ox, oy, mx, my);
    }

    // ── Search bar ────────────────────────────────────────────────────────────

    private void drawSearchBar(GuiGraphics g, int ox, int oy, int mx, int my) {
        int sBarX = ox + PAD;
        int sBarY = oy + TAB_H + HEADER_H + 2;
        int sBarW = W - PAD * 2;

        // hovered only changes the border colour, and focus takes priority over hover.
        boolean hovered = mx >= sBarX && mx < sBarX + sBarW
                       && my >= sBarY && my < sBarY + SEARCH_H;

        // The border is a rectangle one pixel larger on each side, drawn first and then covered by
        // the bar background.
        int bdrCol = searchFocused ? C_SEARCH_ACT : (hovered ? C_SEARCH_BDR : C_BORDER_DIM);
        g.m_280509_(sBarX - 1, sBarY - 1, sBarX + sBarW + 1, sBarY + SEARCH_H + 1, bdrCol);
        g.m_280509_(sBarX,     sBarY,      sBarX + sBarW,     sBarY + SEARCH_H,     C_SEARCH_BG);

        // Search icon
        g.m_280056_(f_96547_, "☠", sBarX + 2, sBarY + 2,
                     searchFocused ? C_SEARCH_HL : C_SEARCH_PH, false);

        // Query text or placeholder
        int textX = sBarX + 13;
        // The placeholder shows only when the query is empty and the bar has no focus. A focused
        // empty bar shows just the cursor.
        if (searchQuery.isEmpty() && !searchFocused) {
            g.m_280056_(f_96547_, "Search spells and rituals... (click to type)",
                         textX, sBarY + 2, C_SEARCH_PH, false);
        } else {
            // Blinking cursor
            boolean showCursor = searchFocused
                    && (System.currentTimeMillis() / 500) % 2 == 0;
            // The cursor alternates every 500 ms: currentTimeMillis() / 500 is even for one
            // half-second and odd for the next. It is always appended after the last character,
            // and editing happens only at the end of the query.
            String display = searchQuery + (showCursor ? "│" : "");
            g.m_280056_(f_96547_, display, textX, sBarY + 2, C_SEARCH_TXT, false);
        }

        // X marker and underline while there is text
        if (!searchQuery.isEmpty()) {
            // The ✕ is right-aligned 3 pixels inside the bar. Clicking it empties the query (see
            // m_6375_).
            String clear = "✕";
            int cx = sBarX + sBarW - f_96547_.m_92895_(clear) - 3;
            g.m_280056_(f_96547_, clear, cx, sBarY + 2, C_WARN, false);
            // This highlight line is drawn over the bar's bottom border row while a query is set.
            g.m_280509_(sBarX - 1, sBarY + SEARCH_H, sBarX + sBarW + 1,
                   sBarY + SEARCH_H + 1, C_SEARCH_HL);
        }

        // Separator below search bar
        g.m_280509_(ox + 1, oy + CONTENT_Y - 1, ox + W - 1, oy + CONTENT_Y, C_DIVIDER);
    }

    // ── Header ────────────────────────────────────────────────────────────────

    private void drawHeader(GuiGraphics g, int ox, int oy) {
        // Reads magicBar, magicBarMax, corruption, magicType and isSiphoner from the menu on every
        // draw. Nothing is cached here.
        DarkGrimoireMenu m = this.f_97732_;
        int barY = oy + TAB_H + 4;
        int barX = ox + PAD;
        // The two bars are each 230 pixels wide with a 4-pixel gap, so together they span 230 + 4
        // + 230 = 464 pixels, exactly the width between the two 8-pixel paddings.
        int barW = 230;
        int barH = 6;

        g.m_280509_(barX, barY, barX + barW, barY + barH, C_BAR_BACK);
        // Guarded against a zero maximum and capped at 1 so the fill never runs past the bar. With
        // magicBar 1500 and magicBarMax 6000, the ratio is 0.25 and the fill is (int)(230 * 0.25)
        // = 57 pixels.
        double ratio = m.magicBarMax > 0 ? Math.min(1.0, m.magicBar / m.magicBarMax) : 0;
        int fill = (int)(barW * ratio);
        // A fill of 0 or less draws nothing, so an empty bar shows only its background.
        if (fill > 0) g.m_280509_(barX, barY, barX + fill, barY + barH, C_BAR_FILL);
        g.m_280056_(f_96547_,
            "Magic: " + (int)m.magicBar + "/" + (int)m.magicBarMax,
            barX + 2, barY + 1, C_DARK_DIM, false);

        // Corruption bar
        int cbX = barX + barW + 4;
        int cbW = barW;
        g.m_280509_(cbX, barY, cbX + cbW, barY + barH, 0xFF1A0000);
        // Corruption is scaled against a fixed 12. Corruption 6 gives 0.5 and a 115-pixel fill,
        // and 12 or more fills the whole bar.
        double cratio = Math.min(1.0, m.corruption / 12.0);
        int cfill = (int)(cbW * cratio);
        // The fill colour and the label use the same thresholds: 10 and up, 7 to 9, and below 7.
        int corruptCol = m.corruption >= 10 ? 0xFFFF0000
                       : m.corruption >= 7  ? 0xFFFF6600
                       : C_CORRUPT_BAR_FILL;
        if (cfill > 0) g.m_280509_(cbX, barY, cbX + cfill, barY + barH, corruptCol);
        // A § followed by a character is a Minecraft formatting code. It recolours the text after
        // it, overriding the colour passed to the draw call.
        String corruptLabel = m.corruption >= 10
                            ? "§4CRITICAL " + m.corruption + "/12"
                            : m.corruption >= 7
                            ? "Heavy " + m.corruption + "/12"
                            : "Corruption: " + m.corruption + "/12";
        g.m_280056_(f_96547_, corruptLabel, cbX + 2, barY + 1, C_CORRUPT, false);

        // magicType 1 and 2 each have their own label. Any other value, including 0, shows the
        // traditional label.
        String cycleStr = m.magicType == 1 ? "§d[Ancestral Cycle]"
                        : m.magicType == 2 ? "§4[DARK CYCLE ACTIVE]"
                        : "§7[Traditional Cycle]";
        // The second header row starts 10 pixels below the bar top: 6 pixels of bar height plus a
        // 4-pixel gap.
        int row2Y = barY + barH + 4;
        g.m_280056_(f_96547_, cycleStr, barX, row2Y,
                     m.magicType == 2 ? C_DARK : C_MUTED, false);
        // The Siphoner label lines up with the corruption bar's left edge.
        if (m.isSiphoner)
            g.m_280056_(f_96547_, "Siphoner", barX + barW + 4, row2Y, C_DARK, false);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        // Draw order: m_280273_, then the frame from m_7286_, then the scrolling body inside the
        // region opened by m_280588_ and ended by m_280618_.
        m_280273_(g);
        m_7286_(g, pt, mx, my);

        int clipTop    = f_97736_ + CONTENT_Y;
        int clipBot    = f_97736_ + H - 2;
        int ox         = f_97735_ + PAD;
        // The body starts 4 pixels under CONTENT_Y and moves up by scrollOffset. With scrollOffset
        // 30, the first line sits at clipTop - 26 and v() skips it, so lines leave the top as the
        // offset grows.
        int oy         = clipTop + 4 - scrollOffset;
        // 480 - 16 = 464 pixels, the width that right-aligned cost columns measure against.
        int w          = W - PAD * 2;

        // Horizontally the region excludes the one-pixel border. Vertically it runs from CONTENT_Y
        // down to 2 pixels above the panel's bottom.
        g.m_280588_(f_97735_ + 1, clipTop, f_97735_ + W - 1, clipBot);
        // Any non-empty query shows search results instead of the selected tab. activeTab is left
        // unchanged, so that tab comes back when the query is cleared.
        if (!searchQuery.isEmpty()) {
            drawSearchResults(g, ox, oy, w, clipTop, clipBot);
        } else {
            // An activeTab value outside 0 to 4 matches no case and leaves the body empty.
            switch (activeTab) {
                case 0 -> drawSpellsTab(g, ox, oy, w, clipTop, clipBot);
                case 1 -> drawCorruptionTab(g, ox, oy, w, clipTop, clipBot);
                case 2 -> drawRitualTab(g, ox, oy, w, clipTop, clipBot);
                case 3 -> drawBloodRitualsTab(g, ox, oy, w, clipTop, clipBot);
                case 4 -> drawGuideTab(g, ox, oy, w, clipTop, clipBot);
            }
        }
        g.m_280618_();
    }

    /**
     * Empty body: this override draws nothing.
     */
    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {}

    // ── Search results ────────────────────────────────────────────────────────
    // Shows dark spells and learned blood rituals matching the query

    // Entry data for search: category, name, description, cost, colour
    private static final Object[][] DARK_SPELLS = {
        {"Spells", "travus cor / travus", "Necrotic force tears at a target's heart. 18+ magic damage + Wither II.", "55✦  +3 corrupt  15s cd", 0xFFCC2222},
        {"Spells", "obscura anima / obscura", "Darkens a target's soul — Weakness III, Slowness II, Blindness, Confusion 30s.", "40✦  +2 corrupt  20s cd", 0xFFCC2222},
        {"Spells", "nekos daemons / nekos", "Demon bond — grants Strength IV + Speed III but halves damage resistance.", "40✦  +2 corrupt  30s cd", 0xFFCC2222},
        {"Spells", "infernum", "Soul fire erupts in a ring — ignores Fire Resistance. AoE + burn.", "30✦  +2 corrupt  12s cd", 0xFFCC2222},
        {"Spells", "tenebris laqueus / tenebris", "Inescapable dark chain. Slowness 127 + jump suppression for 25s.", "30✦  +2 corrupt  18s cd", 0xFFCC2222},
        {"Spells", "sanguis consumo / consumo", "Drains blood magic from a target — 12+ damage, 50% returned as healing.", "30✦  +2 corrupt  10s cd", 0xFFCC2222},
        {"Spells", "mors lenta / mors", "Cursed Wither that strengthens with your corruption level. Cannot be removed.", "30✦  +2 corrupt  15s cd", 0xFFCC2222},
        {"Spells", "damnatio", "Marks target with damnation — deals dark burst damage immediately.", "30✦  +2 corrupt  20s cd", 0xFFCC2222},
        {"Spells", "excaeco omnes / excaeco", "Mass darkness — Blindness + Confusion + Darkness to ALL in 16 blocks.", "40✦  +2 corrupt  25s cd", 0xFFCC2222},
        {"Spells", "umbra servus / umbra", "Shadow slave — buffs a nearby mob (Strength II, Speed, Resistance) to fight for you.", "40✦  +3 corrupt  35s cd", 0xFFCC2222},
        {"Spells", "cor tenebris / cor", "Heart of darkness. Devastating AoE dark nova — 22+ damage in 14 blocks.", "70✦  +5 corrupt  45s cd", 0xFFFF6600},
        {"Spells", "absolvo", "Burns ALL corruption outward as a shockwave — clears sickness but collapses you.", "40✦  clears corrupt  60s cd", 0xFFFFDD00},
    };

    /**
     * Uses the same five columns as DARK_SPELLS: category, name, description, cost text, and an
     * ARGB colour stored as an Integer and unboxed by the (int) cast in drawSearchResults. The
     * name column is also passed to learned(), so it must match the gate node's ritual words. The
     * dark spell texts also appear separately as literal arguments in drawSpellsTab, and the two
     * copies are not linked.
     */
    private static final Object[][] BLOOD_RITUAL_SPELLS = {
        {"Blood", "sanguis voca", "Teleport yourself to the player whose blood you hold. Cross-dimension. Consumes the blood item.", "2,000✦  blood item", 0xFFDD2244},
        {"Blood", "veni ad me", "Pull the blood owner to your location. Disorients them on arrival. Requires witch advancement.", "5,000✦  blood item", 0xFFDD2244},
        {"Blood", "cor sistit", "Heart-stopping curse. Kills mortals instantly. Deals 30 true HP + Wither II + regen suppressed 10s vs vampires.", "10,000✦  blood item + Wither Skull", 0xFFCC2222},
        {"Blood", "memoria loci", "Bind your current circle as a recall anchor. Type 'recall loci' anywhere (1,000✦, no circle) to return.", "3,000✦  blood bowl offhand", 0xFFDD2244},
        {"Blood", "umbra me tegit", "Shadow cloak: Invisibility I + Speed II + Night Vision for 2 min. Night or underground (Y<60) only.", "4,000✦  1 Fermented Spider Eye", 0xFFDD2244},
        {"Blood", "fatum scripsi", "Blood curse: drains 150 magic/2s from target for 3 min. You siphon 30 magic back per tick. Adds Hunger II + Slowness + Fatigue.", "8,000✦  blood item + 1 Rotten Flesh", 0xFFCC2222},
    };

    /**
     * Rebuilds the result list on every draw. Dark spells match on name, description or category,
     * and blood rituals also need learned(name). Matching is a case-insensitive substring test:
     * "spells" matches every dark spell through its category, and "blood" matches each learned
     * blood ritual plus sanguis consumo through its description.
     */
    private void drawSearchResults(GuiGraphics g, int x, int vy, int w, int vt, int vb) {
        String q = searchQuery.toLowerCase();
        java.util.List<Object[]> results = new ArrayList<>();

        for (Object[] entry : DARK_SPELLS) {
            if (((String) entry[1]).toLowerCase().contains(q)
             || ((String) entry[2]).toLowerCase().contains(q)
             || ((String) entry[0]).toLowerCase().contains(q)) {
                results.add(entry);
            }
        }
        for (Object[] entry : BLOOD_RITUAL_SPELLS) {
            if (learned((String) entry[1])
                    && (((String) entry[1]).toLowerCase().contains(q)
                     || ((String) entry[2]).toLowerCase().contains(q)
                     || ((String) entry[0]).toLowerCase().contains(q))) {
                results.add(entry);
            }
        }

        // The summary line reads "1 result" for one match, "N results" for more, or a no-match
        // message that quotes the raw query.
        if (v(vy, vt, vb)) {
            line(g, results.isEmpty()
                 ? "No entries found for \"" + searchQuery + "\""
                 : results.size() + " result" + (results.size() == 1 ? "" : "s")
                   + " matching \"" + searchQuery + "\"",
                 x, vy, C_MUTED);
        }
        // The summary takes LINE_H + 2 even when v() skips drawing it, so it scrolls like any
        // other line.
        vy += LINE_H + 2;

        // Each result takes a name line, its wrapped description and a 1-pixel gap, the same
        // layout row() uses. Blood entries add a [Blood Ritual] badge after the name, and the cost
        // is right-aligned.
        for (Object[] entry : results) {
            String name = (String) entry[1];
            String desc = (String) entry[2];
            String cost = (String) entry[3];
            int    col  = (int)    entry[4];
            // Blood entries are recognised by their category column, not by the table they came
            // from.
            boolean isBlood = "Blood".equals(entry[0]);

            if (v(vy, vt, vb)) {
                g.m_280056_(f_96547_, name, x, vy, col, false);
                if (isBlood) {
                    String badge = "[Blood Ritual]";
                    // The badge starts 4 pixels after the measured width of the name.
                    g.m_280056_(f_96547_, badge, x + f_96547_.m_92895_(name) + 4, vy,
                                 C_BLOOD, false);
                }
                g.m_280056_(f_96547_, cost, x + w - f_96547_.m_92895_(cost), vy, C_MUTED, false);
            }
            vy += LINE_H;
            // Descriptions wrap at 72 characters and are indented 3 pixels, as in row().
            for (String ln : wrap(desc, 72)) {
                if (v(vy, vt, vb)) g.m_280056_(f_96547_, ln, x + 3, vy, C_BODY, false);
                vy += LINE_H;
            }
            vy += 1;
        }
    }

    // ── Spells tab ────────────────────────────────────────────────────────────

    private void drawSpellsTab(GuiGraphics g, int x, int vy, int w, int vt, int vb) {
        // No row here is gated: row() checks learned() only while rowRituals is true, and
        // drawRitualTab clears that flag before it returns.
        vy = hdr(g,x,vy,w,"DARK MAGIC SPELLS",C_DARK,vt,vb);
        if (v(vy,vt,vb)) line(g,"Requires: cycle dark. Each spell costs magic AND adds corruption.",x,vy,C_MUTED);
        // LINE_H + 3 leaves a 3-pixel gap before the first row.
        vy+=LINE_H+3;
        vy=row(g,x,vy,w,vt,vb,C_DARK,"travus cor / travus","Necrotic force tears at a target's heart. 18+ magic damage + Wither II.","55✦  +3 corrupt  15s cd");
        vy=row(g,x,vy,w,vt,vb,C_DARK,"obscura anima / obscura","Darkens a target's soul — Weakness III, Slowness II, Blindness, Confusion for 30s.","40✦  +2 corrupt  20s cd");
        vy=row(g,x,vy,w,vt,vb,C_DARK,"nekos daemons / nekos","Demon bond — grants Strength IV + Speed III but halves damage resistance.","40✦  +2 corrupt  30s cd");
        vy=row(g,x,vy,w,vt,vb,C_DARK,"infernum","Soul fire erupts in a ring — ignores Fire Resistance. AoE + burn.","30✦  +2 corrupt  12s cd");
        vy=row(g,x,vy,w,vt,vb,C_DARK,"tenebris laqueus / tenebris","Inescapable dark chain. Slowness 127 + jump suppression for 25s.","30✦  +2 corrupt  18s cd");
        vy=row(g,x,vy,w,vt,vb,C_DARK,"sanguis consumo / consumo","Drains blood magic from a target — 12+ damage, 50% returned as healing.","30✦  +2 corrupt  10s cd");
        vy=row(g,x,vy,w,vt,vb,C_DARK,"mors lenta / mors","Cursed Wither that strengthens with your corruption level. Cannot be removed.","30✦  +2 corrupt  15s cd");
        vy=row(g,x,vy,w,vt,vb,C_DARK,"damnatio","Marks target with damnation — deals dark burst damage immediately.","30✦  +2 corrupt  20s cd");
        vy=row(g,x,vy,w,vt,vb,C_DARK,"excaeco omnes / excaeco","Mass darkness — Blindness + Confusion + Darkness to ALL in 16 blocks.","40✦  +2 corrupt  25s cd");
        vy=row(g,x,vy,w,vt,vb,C_DARK,"umbra servus / umbra","Shadow slave — buffs a nearby mob (Strength II, Speed, Resistance) to fight for you.","40✦  +3 corrupt  35s cd");
        vy=row(g,x,vy,w,vt,vb,C_CORRUPT,"cor tenebris / cor","Heart of darkness. Devastating AoE dark nova — 22+ damage in 14 blocks.","70✦  +5 corrupt  45s cd");
        vy=row(g,x,vy,w,vt,vb,C_WARN,"absolvo","Burns ALL corruption outward as a shockwave — clears sickness but collapses you.","40✦  clears corrupt  60s cd");
    }

    // ── Corruption tab ────────────────────────────────────────────────────────

    private void drawCorruptionTab(GuiGraphics g, int x, int vy, int w, int vt, int vb) {
        vy = hdr(g,x,vy,w,"CORRUPTION SYSTEM",C_CORRUPT,vt,vb);
        if (v(vy,vt,vb)) line(g,"Every dark spell adds corruption. It decays very slowly on its own.",x,vy,C_BODY);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"Passive health drain also ticks while Dark cycle is active.",x,vy,C_MUTED);
        vy+=LINE_H+4;
        vy=hdr(g,x,vy,w,"CORRUPTION TIERS",C_CORRUPT,vt,vb);
        vy=tier(g,x,vy,w,vt,vb,C_MUTED,"0-2  Minor","Dark wisps leak off you. No mechanical penalty beyond passive health drain.");
        vy=tier(g,x,vy,w,vt,vb,C_CORRUPT_DIM,"3-5  Moderate","Weakness I added. Wisps intensify. Health drain continues.");
        vy=tier(g,x,vy,w,vt,vb,C_CORRUPT,"6-8  Heavy","Weakness I + Confusion. Damage from magic every second. Warning message appears.");
        vy=tier(g,x,vy,w,vt,vb,C_DARK,"9+   Critical","Wither added on top. Magic deals 1 HP/sec. You WILL die if you do not cleanse.");
        vy+=4;
        vy=hdr(g,x,vy,w,"CLEANSING METHODS",C_WARN,vt,vb);
        // Every entry shows here because rowRituals is false. The last column is free text,
        // right-aligned like a cost.
        vy=row(g,x,vy,w,vt,vb,C_WARN,"absolvo","Releases all corruption as a shockwave. Powerful release but leaves you weakened briefly.","cast in chat");
        vy=row(g,x,vy,w,vt,vb,C_INFO,"Siphon self (Siphoner only)","Look straight DOWN while on dark cycle. Corruption slowly siphons out — 1 per second.","look down");
        vy=row(g,x,vy,w,vt,vb,C_MUTED,"Natural decay","Corruption reduces by 1 every 5 minutes passively. Not fast enough to keep up.","slow");
        vy+=4;
        vy=hdr(g,x,vy,w,"SPIRIT ANGER",C_RITUAL,vt,vb);
        if (v(vy,vt,vb)) line(g,"Every dark spell angers the spirits:",x,vy,C_BODY);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  • Ancestral magic locked for 60 seconds after any dark cast.",x,vy,C_MUTED);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  • 40% chance 1-2 spirits abandon you permanently.",x,vy,C_MUTED);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  • If all spirits leave, Ancestral is unavailable until re-channeled.",x,vy,C_DARK);
        vy+=LINE_H;
        vy+=6;
        // The status uses the live corruption value with its own bands: 0, 1 to 2, 3 to 5, 6 to 8,
        // and 9 or more. These differ from the header bar's thresholds of 7 and 10.
        DarkGrimoireMenu m = this.f_97732_;
        if (v(vy,vt,vb)) {
            String status = m.corruption == 0 ? "None — you are clean."
                    : m.corruption <= 2 ? "Minor (" + m.corruption + "/12)"
                    : m.corruption <= 5 ? "Moderate (" + m.corruption + "/12)"
                    : m.corruption <= 8 ? "Heavy (" + m.corruption + "/12) — cast absolvo!"
                    : "CRITICAL (" + m.corruption + "/12) — cast absolvo NOW!";
            // The colour follows the same bands as the status text above.
            int statusCol = m.corruption == 0 ? 0xFF44FF88
                          : m.corruption <= 2 ? C_MUTED
                          : m.corruption <= 5 ? C_CORRUPT_DIM
                          : m.corruption <= 8 ? C_CORRUPT
                          : C_DARK;
            line(g,"Your corruption: " + status, x, vy, statusCol);
        }
    }

    // ── Candle circle tab ─────────────────────────────────────────────────────

    // rowRituals: set true inside drawRitualTab so row() can gate on the node
    private boolean rowRituals = false;

    /**
     * Turns on row gating and resets suppress and hiddenCount. Both are fields and would otherwise
     * keep values from the previous draw. Locked rows and blocks are counted into hiddenCount and
     * reported by lockedHint at the end.
     */
    private void drawRitualTab(GuiGraphics g, int x, int vy, int w, int vt, int vb) {
        rowRituals = true;
        suppress = false; hiddenCount = 0;

        vy=hdr(g,x,vy,w,"SWITCHING TO DARK MAGIC",C_DARK,vt,vb);
        if (v(vy,vt,vb)) line(g,"You must first be a witch (bloodline_knowledge or siphoner).",x,vy,C_BODY);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"Type in chat:  cycle dark",x,vy,C_DARK);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"You switch immediately. Ancestral is locked for 60s.",x,vy,C_MUTED);
        vy+=LINE_H+6;

        vy=hdr(g,x,vy,w,"SWITCHING CYCLES",C_INFO,vt,vb);
        if (v(vy,vt,vb)) line(g,"cycle traditional  — basic magic, no penalties.",x,vy,C_BODY);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"cycle ancestral    — spirit-powered (requires spirits).",x,vy,C_BODY);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"cycle dark         — powerful but drains health + corrupts.",x,vy,C_BODY);
        vy+=LINE_H+6;

        vy=hdr(g,x,vy,w,"CANDLE CIRCLE SETUP",C_RITUAL,vt,vb);
        if (v(vy,vt,vb)) line(g,"8 lit candles in a ring — 4 cardinal + 4 diagonal, all 2 blocks out.",x,vy,C_BODY);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"Stand in the centre. Required for all candle rituals.",x,vy,C_MUTED);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"   C  C  C",x+8,vy,C_MUTED2);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"   C  P  C    C = lit candle   P = you",x+8,vy,C_MUTED);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"   C  C  C",x+8,vy,C_MUTED2);
        vy+=LINE_H+6;

        vy=hdr(g,x,vy,w,"CANDLE CHAT RITUALS (no cycle required)",C_RITUAL,vt,vb);
        if (v(vy,vt,vb)) line(g,"These require the candle circle but NOT the dark cycle:",x,vy,C_BODY);
        vy+=LINE_H;
        // With rowRituals set, each of these rows calls learned(name). A row whose "ritual:" gate
        // node exists and is still locked is skipped, takes no space and adds 1 to hiddenCount.
        vy=row(g,x,vy,w,vt,vb,C_RITUAL,"vitalis","Full heal + Regen III + Absorption II + Fire Resistance (30s).","circle");
        vy=row(g,x,vy,w,vt,vb,C_RITUAL,"calesco","Restore your magic bar to maximum.","circle");
        vy=row(g,x,vy,w,vt,vb,C_RITUAL,"sensum","Night Vision (5 min) + Glowing on all nearby entities (24 block radius).","circle");
        vy=row(g,x,vy,w,vt,vb,C_RITUAL,"purgatio","Purge all negative effects including magic sickness.","circle");
        vy=row(g,x,vy,w,vt,vb,C_RITUAL,"praesidium","Resistance II + Absorption II + Fire Resistance to you and nearby players (16 blocks, 30s).","circle");
        vy=row(g,x,vy,w,vt,vb,C_RITUAL,"verto","Hybrid transformation — requires lycanthropy + natures_reject. Grants sunwho. Drink Dopple blood within 1 min.","circle");
        vy+=4;
        // blkSil saves the block's start so a locked block can be rolled back. Its header and
        // lines still advance vy, but v() draws nothing while suppress is set. Afterwards vy
        // returns to blkSil, so the following sections close the gap.
        int blkSil = vy;
        // A locked block counts once, however many lines it has.
        suppress = !learned("silentium ibi resonat"); if (suppress) hiddenCount++;
        vy=hdr(g,x,vy,w,"SILENTIUM IBI RESONAT",C_RITUAL,vt,vb);
        if (v(vy,vt,vb)) line(g,"Suppresses ALL daylight rings within 20 blocks for 3 minutes.",x,vy,C_BODY);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"If you are a Heretic (vampire + witch) your own ring is also suppressed.",x,vy,C_MUTED);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  Requires: Witch level 5+, 60% magic bar, circle.",x,vy,C_MUTED);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  Costs: 4 Ender Pearls + 2 Wither Skeleton Skulls.",x,vy,C_MUTED);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  5-second channel delay — leaving the circle cancels it.",x,vy,C_WARN);
        vy+=LINE_H+4;
        // Rolling back and clearing suppress here is required, because v() checks suppress first
        // and would hide every later line.
        if (suppress) { vy=blkSil; suppress=false; }

        // Moon curse rituals (one block, hidden only if neither is learned)
        int blkMoon = vy;
        // The moon block hides only when neither ritual is learned. If just one is learned, the
        // block shows and row() hides the other row. row() counts each hidden row, so the block
        // itself adds nothing to the hint.
        suppress = (!learned("luna me capit") && !learned("luna eos capit"));
        vy=hdr(g,x,vy,w,"MOON CURSE RITUALS",C_DARK,vt,vb);
        if (v(vy,vt,vb)) line(g,"Both require: night + full moon, candle circle.",x,vy,C_BODY);
        vy+=LINE_H;
        vy=row(g,x,vy,w,vt,vb,C_DARK,"luna me capit","Self-curse with lycanthropy. Requires: 1 Moon Stone + 1 Bone.","10,000✦");
        vy=row(g,x,vy,w,vt,vb,C_DARK,"luna eos capit","Spread lycanthropy to ALL players within 12 blocks without it. Requires: 1 Moon Stone + 1 Bone.","15,000✦");
        // Example: if neither moon ritual is learned, both rows add to hiddenCount, raising it by
        // 2, and vy returns to blkMoon.
        if (suppress) { vy=blkMoon; suppress=false; }
        vy+=4;

        // The sections from here to the end are not gated and always show.
        vy=hdr(g,x,vy,w,"BLOODLINE RITUAL",C_RITUAL,vt,vb);
        if (v(vy,vt,vb)) line(g,"Becoming a witch: stand in the circle at night, type 'pact', eat a Golden Apple.",x,vy,C_BODY);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"Lightning strikes N/S/E/W. You become a witch at level 1.",x,vy,C_MUTED);
        vy+=LINE_H+4;

        vy=hdr(g,x,vy,w,"WITCH LEVEL ASCENSION",C_INFO,vt,vb);
        if (v(vy,vt,vb)) line(g,"Stand in circle, type: i call upon a star.  Max level: 10.",x,vy,C_BODY);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"Each level adds +3,000 magic bar max.",x,vy,C_MUTED);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"Costs: 1 / 5 / 10 / 15 / 20 / 25 / 30 / 35 / 40 Nether Stars per level.",x,vy,C_MUTED);
        vy+=LINE_H+4;

        vy=hdr(g,x,vy,w,"OPENING THIS GRIMOIRE",C_INFO,vt,vb);
        if (v(vy,vt,vb)) line(g,"Right-click the Dark Grimoire item (vampire:dark_grimoire).",x,vy,C_BODY);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"No ritual required — the grimoire holds the knowledge.",x,vy,C_MUTED);
        vy+=LINE_H+6;

        vy=hdr(g,x,vy,w,"DARK CYCLE HEALTH DRAIN",C_DARK,vt,vb);
        if (v(vy,vt,vb)) line(g,"While Dark cycle is active: 0.5 HP drained every 3 seconds.",x,vy,C_BODY);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"Switch to Traditional or Ancestral to stop the drain.",x,vy,C_MUTED);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"This is on top of corruption effects — do not ignore it.",x,vy,C_DARK);
        vy+=LINE_H;
        // Cleared before lockedHint and before returning, so row() on the Spells and Corruption
        // tabs draws every row.
        rowRituals = false;
        // The hint goes 4 pixels below the last line, and its returned y is not used.
        lockedHint(g,x,vy+4,vt,vb);
    }

    // ── Blood rituals tab ─────────────────────────────────────────────────────

    private void drawBloodRitualsTab(GuiGraphics g, int x, int vy, int w, int vt, int vb) {
        // Each entry is gated on its own ritual words.
        vy=hdr(g,x,vy,w,"BLOOD RITUALS",C_BLOOD_BRT,vt,vb);
        if (v(vy,vt,vb)) line(g,"These rituals use blood and the candle circle. They do NOT require the dark cycle.",x,vy,C_BODY);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"They are available to any witch regardless of active magic cycle.",x,vy,C_MUTED);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"All blood rituals require a blood bowl or bottle with BloodData in your offhand.",x,vy,C_BLOOD);
        vy+=LINE_H+4;

        // Both counters are fields shared with drawRitualTab, so they are cleared before the first
        // block.
        suppress=false; hiddenCount=0;
        // openBlock records the start y and sets suppress when the ritual is not learned. The
        // matching closeBlock then returns that start y, so a locked block draws nothing and takes
        // no space. Every open is paired with a close, since a block left open would keep suppress
        // set for all later lines.
        openBlock(vy, learned("sanguis voca"));
        vy=hdr(g,x,vy,w,"SANGUIS VOCA",C_BLOOD_BRT,vt,vb);
        if (v(vy,vt,vb)) line(g,"Teleport yourself to the player whose blood you hold in your offhand.",x,vy,C_BODY);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"Cross-dimension aware. Consumes the blood item on cast.",x,vy,C_BODY);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  Cost: 2,000 magic",x,vy,C_MUTED);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  Needs: blood bowl/bottle with BloodData in offhand",x,vy,C_MUTED);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  Cannot target yourself.",x,vy,C_MUTED);
        vy+=LINE_H+3;
        vy=closeBlock(vy);

        openBlock(vy, learned("veni ad me"));
        vy=hdr(g,x,vy,w,"VENI AD ME",C_BLOOD_BRT,vt,vb);
        if (v(vy,vt,vb)) line(g,"Pull the blood owner to your current location. Cross-dimension.",x,vy,C_BODY);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"Disorients the pulled player on arrival (Confusion + Slowness).",x,vy,C_BODY);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  Cost: 5,000 magic",x,vy,C_MUTED);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  Needs: blood item in offhand. Consumes it.",x,vy,C_MUTED);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  Requires: witch advancement (bloodline_knowledge or siphoner).",x,vy,C_WARN);
        vy+=LINE_H+3;
        vy=closeBlock(vy);

        openBlock(vy,   learned("cor sistit"));
        vy=hdr(g,x,vy,w,"COR SISTIT",C_DARK,vt,vb);
        if (v(vy,vt,vb)) line(g,"Heart-stopping curse using the target's blood.",x,vy,C_BODY);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  vs Mortals: instant kill (1000 magic damage).",x,vy,C_DARK);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  vs Vampires: 30 HP true damage + Wither II + Weakness III.",x,vy,C_DARK);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"             Vampire regen suppressed for 10 seconds.",x,vy,C_DARK);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"Announces the death to nearby players.",x,vy,C_MUTED);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  Cost: 10,000 magic",x,vy,C_MUTED);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  Needs: blood item in offhand + 1 Wither Skeleton Skull.",x,vy,C_MUTED);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  Cannot target yourself.",x,vy,C_MUTED);
        vy+=LINE_H+3;
        vy=closeBlock(vy);

        openBlock(vy, learned("memoria loci"));
        vy=hdr(g,x,vy,w,"MEMORIA LOCI",C_BLOOD_BRT,vt,vb);
        if (v(vy,vt,vb)) line(g,"Bind your current circle location as a recall anchor.",x,vy,C_BODY);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"Anchor persists across server restarts (saved to NBT).",x,vy,C_BODY);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"Type 'recall loci' anywhere — no circle needed — to teleport back.",x,vy,C_BODY);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  Recall cost: 1,000 magic. Can be used in any dimension.",x,vy,C_MUTED);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  Bind cost: 3,000 magic",x,vy,C_MUTED);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  Needs: any vampire-namespace blood bowl in offhand. Consumed.",x,vy,C_MUTED);
        vy+=LINE_H+3;
        vy=closeBlock(vy);

        openBlock(vy, learned("umbra me tegit"));
        vy=hdr(g,x,vy,w,"UMBRA ME TEGIT",C_BLOOD_BRT,vt,vb);
        if (v(vy,vt,vb)) line(g,"Shadow cloak for 2 minutes (2400 ticks).",x,vy,C_BODY);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"Grants: Invisibility I + Speed II + Night Vision I.",x,vy,C_BODY);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"Removes Glowing effect. Stamps shadow_cloak expiry in NBT.",x,vy,C_BODY);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  Cost: 4,000 magic",x,vy,C_MUTED);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  Needs: 1 Fermented Spider Eye (consumed).",x,vy,C_MUTED);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  Condition: must be night OR underground (Y < 60).",x,vy,C_WARN);
        vy+=LINE_H+3;
        vy=closeBlock(vy);

        openBlock(vy, learned("fatum scripsi"));
        vy=hdr(g,x,vy,w,"FATUM SCRIPSI",C_DARK,vt,vb);
        if (v(vy,vt,vb)) line(g,"Blood curse that drains the target's magic bar for 3 minutes.",x,vy,C_BODY);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"Drains 150 magic per 2 seconds from target.",x,vy,C_DARK);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"Caster siphons 30 magic back per drain tick.",x,vy,C_BODY);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"Inflicts on target: Hunger II + Slowness I + Mining Fatigue I (3 min).",x,vy,C_BODY);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"Only one Fatum curse may be active per target at a time.",x,vy,C_MUTED);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  Cost: 8,000 magic",x,vy,C_MUTED);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  Needs: blood item in offhand + 1 Rotten Flesh. Both consumed.",x,vy,C_MUTED);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  Cannot target yourself.",x,vy,C_MUTED);
        vy+=LINE_H+3;
        vy=closeBlock(vy);

        // recall loci has its own gate, separate from memoria loci, so its block can show or hide
        // on its own.
        openBlock(vy, learned("recall loci"));
        vy=hdr(g,x,vy,w,"RECALL LOCI  (no circle required)",C_INFO,vt,vb);
        if (v(vy,vt,vb)) line(g,"Type 'recall loci' in chat from anywhere to return to your bound anchor.",x,vy,C_BODY);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"No candle circle needed. Works cross-dimension.",x,vy,C_BODY);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  Cost: 1,000 magic",x,vy,C_MUTED);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  Anchor must first be set with Memoria Loci.",x,vy,C_MUTED);
        vy+=LINE_H;
        vy=closeBlock(vy);

        // Example: with all seven blocks locked, the body is only the intro lines and the hint
        // reads "7 more hidden".
        lockedHint(g,x,vy+4,vt,vb);
    }

    // ── Guide tab ─────────────────────────────────────────────────────────────

    private void drawGuideTab(GuiGraphics g, int x, int vy, int w, int vt, int vb) {
        // Static text only: no learned() checks and no reads from the menu.
        vy=hdr(g,x,vy,w,"DARK MAGIC GUIDE",C_INFO,vt,vb);
        if (v(vy,vt,vb)) line(g,"Dark magic is the most powerful magic type in the three-cycle system.",x,vy,C_BODY);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"It is also the most dangerous to use. Every spell has a cost.",x,vy,C_MUTED);
        vy+=LINE_H+4;
        vy=hdr(g,x,vy,w,"POWER SCALING",C_CORRUPT,vt,vb);
        if (v(vy,vt,vb)) line(g,"Unlike Ancestral, dark magic does not require spirits.",x,vy,C_BODY);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"Instead your corruption level adds bonus damage and range.",x,vy,C_BODY);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"Higher corruption = stronger spells but closer to death.",x,vy,C_MUTED);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"Mors Lenta's Wither tier scales directly with corruption.",x,vy,C_MUTED);
        vy+=LINE_H+4;
        vy=hdr(g,x,vy,w,"BLOOD RITUAL NOTE",C_BLOOD_BRT,vt,vb);
        if (v(vy,vt,vb)) line(g,"Blood rituals (see tab 4) do NOT require the dark cycle.",x,vy,C_BODY);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"They are candle circle rituals powered by magic — not corruption.",x,vy,C_BODY);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"You can use them on any cycle including Traditional.",x,vy,C_MUTED);
        vy+=LINE_H+4;
        vy=hdr(g,x,vy,w,"SIPHONER SYNERGY",C_INFO,vt,vb);
        if (v(vy,vt,vb)) line(g,"Siphoners have a unique advantage with dark magic:",x,vy,C_BODY);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  • Look straight DOWN to siphon dark energy out of yourself.",x,vy,C_BODY);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  • Removes 1 corruption per second — faster than natural decay.",x,vy,C_BODY);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"  • Allows sustained dark casting that non-siphoners cannot achieve.",x,vy,C_MUTED);
        vy+=LINE_H+4;
        vy=hdr(g,x,vy,w,"SPELL STRATEGY",C_DARK,vt,vb);
        if (v(vy,vt,vb)) line(g,"Cor Tenebris (+5 corrupt) should be your last resort, not opener.",x,vy,C_BODY);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"Keep a mental track of corruption — cast Absolvo before level 9.",x,vy,C_BODY);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"Nekos Daemons gives massive combat power but removes resistance.",x,vy,C_BODY);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"Tenebris Laqueus is your safest opener — lock first, then attack.",x,vy,C_MUTED);
        vy+=LINE_H+4;
        vy=hdr(g,x,vy,w,"CYCLE INTERACTION",C_RITUAL,vt,vb);
        if (v(vy,vt,vb)) line(g,"Casting any dark spell locks Ancestral for 60 seconds.",x,vy,C_BODY);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"Spirits may abandon you — up to 2 per dark spell cast.",x,vy,C_BODY);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"Traditional spells still work while on dark cycle.",x,vy,C_MUTED);
        vy+=LINE_H;
        if (v(vy,vt,vb)) line(g,"You cannot use Ancestral spells while Dark cycle is active.",x,vy,C_MUTED);
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    // An entry counts as learned when its "ritual:<words>" gate node is
    // unlocked in the skill tree, or when no such gate node exists.
    private static boolean learned(String ritualWords) {
        // The words are lower-cased before the key is built, so "Sanguis Voca" and "sanguis voca"
        // look up the same node, "ritual:sanguis voca". This lookup runs on every draw for every
        // gated entry.
        WitchSkillData.Node n = WitchSkillData.gateNode("ritual:" + ritualWords.toLowerCase());
        return n == null || WitchSkillSystem.Client.unlocked.contains(n.id);
    }

    /**
     * Start y of the block opened by openBlock. Because this is a single field, only one block can
     * be open at a time.
     */
    private int blockStart = 0;

    /**
     * A locked block adds 1 to hiddenCount, however many lines it has.
     */
    private void openBlock(int vy, boolean ok) {
        blockStart = vy;
        suppress   = !ok;
        if (suppress) hiddenCount++;
    }

    /**
     * For a suppressed block, returns the saved start, dropping the block's height, and clears
     * suppress. A shown block keeps the advanced y.
     */
    private int closeBlock(int vy) {
        if (suppress) { suppress = false; return blockStart; }
        return vy;
    }

    /**
     * When nothing was hidden, draws nothing and returns vy unchanged. Otherwise it draws one
     * line, whose §8 formatting code sets its colour, and returns a y 12 pixels lower.
     */
    private int lockedHint(GuiGraphics g, int x, int vy, int vt, int vb) {
        if (hiddenCount <= 0) return vy;
        if (v(vy, vt, vb))
            line(g, "§8" + hiddenCount + " more hidden - unlock them in the Skill Tree (press K).",
                 x, vy, C_MUTED2);
        return vy + LINE_H + 2;
    }

    /**
     * Draws the label plus a one-pixel underline along the bottom of its line, in the label colour
     * with alpha cut to 0x33: C_RITUAL 0xFFFF6090 gives 0x33FF6090. Returns vy + 12 whether or not
     * anything was drawn, so the layout stays the same while scrolled or suppressed.
     */
    private int hdr(GuiGraphics g,int x,int vy,int w,String label,int col,int vt,int vb) {
        if (v(vy,vt,vb)) { g.m_280509_(x,vy+LINE_H-1,x+w,vy+LINE_H, col&0x33FFFFFF); g.m_280056_(f_96547_,label,x,vy,col,false); }
        return vy+LINE_H+2;
    }

    /**
     * Layout: the name on the left and the cost on the right of one line, then the description
     * wrapped at 72 characters and indented 3 pixels, then a 1-pixel gap. A one-line description
     * takes 10 + 10 + 1 = 21 pixels.
     */
    private int row(GuiGraphics g,int x,int vy,int w,int vt,int vb,int nameCol,String name,String desc,String cost) {
        // On the rituals tab, rows whose ritual gate is still locked are
        // skipped and counted for the locked hint.
        if (rowRituals && !learned(name)) { hiddenCount++; return vy; }
        if (v(vy,vt,vb)) {
            g.m_280056_(f_96547_,name,x,vy,nameCol,false);
            int cw = f_96547_.m_92895_(cost);
            g.m_280056_(f_96547_,cost,x+w-cw,vy,C_MUTED,false);
        }
        vy+=LINE_H;
        for (String ln : wrap(desc,72)) {
            if (v(vy,vt,vb)) g.m_280056_(f_96547_,ln,x+3,vy,C_BODY,false);
            vy+=LINE_H;
        }
        return vy+1;
    }

    /**
     * Same layout as row() but without the cost column or gating, and with a 2-pixel gap after the
     * entry.
     */
    private int tier(GuiGraphics g,int x,int vy,int w,int vt,int vb,int col,String name,String desc) {
        if (v(vy,vt,vb)) g.m_280056_(f_96547_,name,x,vy,col,false);
        vy+=LINE_H;
        for (String ln : wrap(desc,72)) {
            if (v(vy,vt,vb)) g.m_280056_(f_96547_,ln,x+3,vy,C_BODY,false);
            vy+=LINE_H;
        }
        return vy+2;
    }

    /**
     * While true, v() reports nothing visible, so helpers advance vy but draw nothing. It is set
     * by openBlock and by the two blocks in drawRitualTab, and cleared by closeBlock or by those
     * blocks themselves.
     */
    private boolean suppress = false;
    /**
     * Reset at the start of drawRitualTab and before the first blood block, and read only by
     * lockedHint.
     */
    private int hiddenCount  = 0;   // # of entries hidden this draw

    /**
     * Visible test for a line starting at vy. It is false while suppress is set, and otherwise
     * true from LINE_H above vt up to but not including vb. With vt = 100 and vb = 290, a line at
     * 91 is drawn (partly clipped), while lines at 89 and at 290 are skipped.
     */
    private boolean v(int vy, int vt, int vb) {
        return !suppress && vy >= vt - LINE_H && vy < vb;
    }
    private void line(GuiGraphics g,String t,int x,int y,int col) {
        g.m_280056_(f_96547_,t,x,y,col,false);
    }

    /**
     * Splits on newlines first. An empty paragraph becomes one empty line, so an empty text gives
     * a single empty line. Longer paragraphs break at the last space at or before index maxChars,
     * and leading spaces are stripped from the remainder.
     */
    private static List<String> wrap(String text, int maxChars) {
        List<String> out = new ArrayList<>();
        for (String para : text.split("\n")) {
            if (para.isEmpty()) { out.add(""); continue; }
            String p = para;
            while (p.length() > maxChars) {
                // Example with maxChars 72: a space at index 65 gives a 65-character line, and the
                // rest starts after the space. With no space, lastIndexOf returns -1; with only a
                // leading space it returns 0. In both cases the line is cut at exactly 72
                // characters.
                int cut = p.lastIndexOf(' ', maxChars);
                if (cut <= 0) cut = maxChars;
                out.add(p.substring(0, cut));
                p = p.substring(cut).stripLeading();
            }
            // After the loop the remainder is at most maxChars long, and it is kept only if it is
            // not empty.
            if (!p.isEmpty()) out.add(p);
        }
        return out;
    }
}
