/*
 * Draws the werewolf skill-tree screen and handles its clicks and scrolling. render lays out a
 * header with points, an XP bar and a two-click respec button, then branch tabs, a scrollable node
 * graph and a detail pane. It stores every computed rectangle in fields, so mouseClicked and
 * mouseScrolled hit-test against the geometry of the last frame drawn. Player progress is read
 * from the WerewolfSkillSystem.Client snapshot on each frame and never stored here. Actions are
 * sent to the server as respec and unlock packets.
 */
package net.mcreator.vampire.eventhandlers;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Render/input panel for the werewolf Moon Tree. Layout + colour only — all data
 * lives in {@link WerewolfSkillData}.
 */
public final class WerewolfSkillTreePanel {

    /**
     * NW and NH are the size of a node box; CW and CH are the grid pitch per column and row, so
     * boxes leave gaps for connectors and the cost label.
     */
    private static final int NW = 46, NH = 26, CW = 56, CH = 40;
    private static final int GOLD = 0xFFD9B35A, TXT = 0xFFE6E6F0, SUB = 0xFF9A9AB0,
            DIM = 0xFF3A3A4A, PANEL = 0xC01A1A26, GOOD = 0xFF6FD16F, BAD = 0xFFE05555,
            WARN = 0xFFE0A030, XPCOL = 0xFFFF8A3C;

    /**
     * Cached on every render so renderDetail and line can measure and wrap text without a
     * parameter.
     */
    private Font font;
    private WerewolfSkillData.Branch branch = WerewolfSkillData.Branch.CLAWS;
    /**
     * Id of the clicked node, or null; it is cleared when the branch tab changes.
     */
    private String selected = null;
    private int scroll = 0;
    private int maxScroll = 0;
    /**
     * Wall-clock deadline in milliseconds; while now is before it, the respec button shows a
     * confirm prompt and the next click sends the respec.
     */
    private long respecArmedUntil = 0L;

    // layout (computed in render)
    private int cx, cy, cw, ch, ox, oy, dx, dy, dw, dh, tabsY, tabW, px0;
    private int respX, respY, respW = 52, respH = 12, btnX, btnY, btnW, btnH = 14;

    /** Local player's inventory count for an item id — for the items requirement. */
    private int itemCount(String id) {
        // Returns 0 when there is no local player, the id does not parse, or the id maps to no
        // item or to Items.f_41852_; otherwise it returns the inventory's count of that item.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return 0;
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        Item it = rl == null ? null : ForgeRegistries.ITEMS.getValue(rl);
        if (it == null || it == Items.f_41852_) return 0;
        return mc.f_91074_.m_150109_().m_18947_(it);
    }

    /**
     * Derives a node's state from the client's level, unlocked set, counters and free points, and
     * passes itemCount as the callback for item requirements.
     */
    private WerewolfSkillData.State stateOf(WerewolfSkillData.Node n) {
        return WerewolfSkillData.state(n, WerewolfSkillSystem.Client.level(), WerewolfSkillSystem.Client.unlocked,
                WerewolfSkillSystem.Client.counters, WerewolfSkillSystem.Client.available(), this::itemCount);
    }

    /**
     * Scales each RGB channel by f, clamps it to 255 and forces full alpha; for example, a channel
     * of 200 with f 0.55 becomes 110.
     */
    private static int shade(int argb, float f) {
        int r = (int) (((argb >> 16) & 0xFF) * f), g = (int) (((argb >> 8) & 0xFF) * f), b = (int) ((argb & 0xFF) * f);
        return 0xFF000000 | (Math.min(255, r) << 16) | (Math.min(255, g) << 8) | Math.min(255, b);
    }

    private int nx(WerewolfSkillData.Node n) { return ox + n.col * CW; }
    /**
     * Subtracts the scroll offset so that rows move up as the graph scrolls; columns never scroll.
     */
    private int ny(WerewolfSkillData.Node n) { return oy + n.row * CH - scroll; }

    /**
     * Draws a one-pixel border as four thin fills, along the top, bottom, left and right edges.
     */
    private void outline(GuiGraphics g, int x, int y, int w, int h, int c) {
        g.m_280509_(x, y, x + w, y + 1, c); g.m_280509_(x, y + h - 1, x + w, y + h, c);
        g.m_280509_(x, y, x + 1, y + h, c); g.m_280509_(x + w - 1, y, x + w, y + h, c);
    }
    /**
     * Both helpers draw two-pixel-thick lines and accept their endpoints in either order.
     */
    private void hline(GuiGraphics g, int x1, int x2, int y, int c) { g.m_280509_(Math.min(x1, x2), y, Math.max(x1, x2) + 1, y + 2, c); }
    private void vline(GuiGraphics g, int x, int y1, int y2, int c) { g.m_280509_(x, Math.min(y1, y2), x + 2, Math.max(y1, y2) + 1, c); }
    /**
     * The lower edge is inclusive and the upper edge exclusive, so a zero width or height never
     * matches.
     */
    private static boolean in(double mx, double my, int x, int y, int w, int h) { return mx >= x && mx < x + w && my >= y && my < y + h; }

    /**
     * Fills the layout fields that mouseClicked reads, so a click acts on what was last drawn.
     */
    public void render(GuiGraphics g, Font font, int x, int y, int w, int h, int mx, int my) {
        this.font = font; this.px0 = x;
        // Non-werewolves get only a centred notice, and the layout fields keep their earlier
        // values.
        if (!WerewolfSkillSystem.Client.werewolf) {
            g.m_280509_(x, y, x + w, y + h, PANEL); outline(g, x, y, w, h, DIM);
            String l1 = "Only werewolves can walk the Moon Tree.";
            String l2 = "Gain lycanthropy to unlock it.";
            g.m_280056_(font, l1, x + (w - font.m_92895_(l1)) / 2, y + h / 2 - 10, SUB, false);
            g.m_280056_(font, l2, x + (w - font.m_92895_(l2)) / 2, y + h / 2 + 2, DIM, false);
            return;
        }
        int lvl = WerewolfSkillSystem.Client.level();

        // ── Header row: level + points, progress bar, respec ──
        g.m_280056_(font, "WEREWOLF", x + 2, y + 3, XPCOL, false);
        // The § codes switch the colour of the available-points number and then of the total.
        String pts = "Lv. " + lvl + "/25   Points: \u00a7a" + WerewolfSkillSystem.Client.available()
                + "\u00a77/" + WerewolfSkillSystem.Client.total();
        g.m_280056_(font, pts, x + 60, y + 3, TXT, false);
        // Right-aligns the respec button two pixels in from the panel edge.
        respX = x + w - respW - 2; respY = y + 1;
        boolean armed = System.currentTimeMillis() < respecArmedUntil;
        boolean rh = in(mx, my, respX, respY, respW, respH);
        g.m_280509_(respX, respY, respX + respW, respY + respH, armed ? 0xA0C03030 : (rh ? 0x50FFFFFF : 0x30FFFFFF));
        String rl = armed ? "Confirm?" : "Respec";
        g.m_280056_(font, rl, respX + (respW - font.m_92895_(rl)) / 2, respY + 2, armed ? 0xFFFFFFFF : SUB, false);
        // A status message stays visible for 4 seconds after msgAt, right-aligned to just left of
        // the respec button.
        if (System.currentTimeMillis() - WerewolfSkillSystem.Client.msgAt < 4000 && !WerewolfSkillSystem.Client.msg.isEmpty()) {
            String m = WerewolfSkillSystem.Client.msg;
            g.m_280056_(font, m, respX - 8 - font.m_92895_(m), y + 3, WARN, false);
        }

        // XP bar
        long xp = WerewolfSkillSystem.Client.xp;
        int base = WerewolfSkillData.xpForLevel(lvl);
        // At max level next equals base, which makes frac 1, so the bar shows full.
        int next = lvl < WerewolfSkillData.MAX_LEVEL ? WerewolfSkillData.xpForLevel(lvl + 1) : base;
        // Progress within the current level; for example, with base 100, next 250 and xp 175 the
        // result is 0.5, clamped to 0..1.
        float frac = next > base ? Math.max(0f, Math.min(1f, (float) (xp - base) / (next - base))) : 1f;
        int barY = y + 14;
        g.m_280509_(x + 2, barY, x + w - 2, barY + 4, 0xFF2A2A38);
        g.m_280509_(x + 2, barY, x + 2 + (int) ((w - 4) * frac), barY + 4, XPCOL);
        String xs = lvl >= WerewolfSkillData.MAX_LEVEL ? "MAX LEVEL" : xp + " / " + next + " XP";
        g.m_280056_(font, xs, x + w - 2 - font.m_92895_(xs), y + 19, SUB, false);

        // ── Branch tabs ──
        tabsY = y + 29;
        WerewolfSkillData.Branch[] bs = WerewolfSkillData.Branch.values();
        // Splits the width among the tabs with 3-pixel gaps; with three branches and w 309, each
        // tab is 100 wide, at x, x+103 and x+206.
        tabW = (w - 9) / bs.length;
        for (int i = 0; i < bs.length; i++) {
            WerewolfSkillData.Branch b = bs[i];
            int tx = x + i * (tabW + 3);
            boolean sel = b == branch, hov = in(mx, my, tx, tabsY, tabW, 14);
            // The selected tab keeps the branch's RGB with a fixed translucent alpha.
            g.m_280509_(tx, tabsY, tx + tabW, tabsY + 14, sel ? (0x60000000 | (b.color & 0xFFFFFF)) : (hov ? 0x30FFFFFF : 0x18FFFFFF));
            if (sel) g.m_280509_(tx, tabsY + 13, tx + tabW, tabsY + 14, b.color);
            int have = 0, tot = 0;
            // The label shows the count of unlocked nodes in the branch over its total node count.
            for (WerewolfSkillData.Node n : WerewolfSkillData.branchNodes(b)) { tot++; if (WerewolfSkillSystem.Client.unlocked.contains(n.id)) have++; }
            String t = b.label + " " + have + "/" + tot;
            g.m_280056_(font, t, tx + (tabW - font.m_92895_(t)) / 2, tabsY + 3, sel ? 0xFFFFFFFF : SUB, false);
        }

        // ── Constellation + detail ──
        cx = x; cy = y + 46;
        // The graph takes 56% of the width, and the detail pane takes the rest after a 5-pixel
        // gap.
        cw = (int) (w * 0.56); ch = h - 46;
        dx = cx + cw + 5; dy = cy; dw = w - cw - 5; dh = ch;

        g.m_280509_(cx, cy, cx + cw, cy + ch, PANEL);
        outline(g, cx, cy, cw, ch, DIM);

        List<WerewolfSkillData.Node> nodes = WerewolfSkillData.branchNodes(branch);
        int maxRow = 0;
        for (WerewolfSkillData.Node n : nodes) maxRow = Math.max(maxRow, n.row);
        // The content height comes from the deepest row; with maxRow 5 that is 6*40+10 = 250, so a
        // 200-pixel panel gives maxScroll 50.
        int content = (maxRow + 1) * CH + 10;
        maxScroll = Math.max(0, content - ch);
        // Re-clamps the scroll because the branch or the panel height may have changed since the
        // last scroll.
        scroll = Math.max(0, Math.min(scroll, maxScroll));
        // Centres a fixed 168-pixel-wide grid horizontally inside the panel.
        ox = cx + (cw - 168) / 2 + 5;
        oy = cy + 6;

        // Clips the connectors and nodes to the panel interior until the matching call after the
        // node loop.
        g.m_280588_(cx + 1, cy + 1, cx + cw - 1, cy + ch - 1);

        // connectors
        for (WerewolfSkillData.Node n : nodes) {
            for (String pid : n.prereqs) {
                WerewolfSkillData.Node p = WerewolfSkillData.get(pid);
                // Prerequisites in other branches get no connector here; they show up only in the
                // detail pane.
                if (p == null || p.branch != branch) continue;
                boolean done = WerewolfSkillSystem.Client.unlocked.contains(p.id);
                int col = done ? shade(branch.color, 0.9f) : DIM;
                int pcx = nx(p) + NW / 2, ncx = nx(n) + NW / 2;
                // Nodes on the same row are joined by a straight horizontal line between their
                // facing edges; otherwise an elbow runs from the parent's bottom centre down to
                // the midpoint, across, and down to the child's top.
                if (p.row == n.row) {
                    int yy = ny(p) + NH / 2;
                    hline(g, Math.min(nx(p), nx(n)) + NW, Math.max(nx(p), nx(n)), yy, col);
                } else {
                    int pby = ny(p) + NH, nty = ny(n), mid = (pby + nty) / 2;
                    vline(g, pcx, pby, mid, col); hline(g, pcx, ncx, mid, col); vline(g, ncx, mid, nty, col);
                }
            }
        }

        // nodes
        WerewolfSkillData.Node hover = null;
        long t = System.currentTimeMillis();
        for (WerewolfSkillData.Node n : nodes) {
            int x0 = nx(n), y0 = ny(n);
            // Skips nodes wholly outside the panel; the extra 12 pixels keep the cost label under
            // a node visible.
            if (y0 + NH + 12 < cy || y0 > cy + ch) continue;
            WerewolfSkillData.State st = stateOf(n);
            // Also requires the cursor inside the panel, so a node clipped off the edge can't be
            // hovered.
            boolean hov = in(mx, my, x0, y0, NW, NH) && in(mx, my, cx, cy, cw, ch); // avoid leaking past panel
            if (hov) hover = n;
            boolean sel = n.id.equals(selected);
            int fill, border, text = TXT;
            switch (st) {
                case UNLOCKED -> { fill = shade(branch.color, 0.55f); border = GOLD; }
                case AVAILABLE -> {
                    // Oscillates between 0.2 and 1.0 with a period of about 1.4 seconds, giving
                    // the available border a pulse from dark to white.
                    float pulse = 0.6f + 0.4f * (float) Math.sin(t / 220.0);
                    fill = shade(branch.color, 0.4f);
                    int v = (int) (255 * pulse); border = 0xFF000000 | v << 16 | v << 8 | v;
                }
                case POINTS -> { fill = shade(branch.color, 0.18f); border = shade(branch.color, 0.9f); }
                case QUEST -> { fill = 0xFF2A2218; border = WARN; }
                case LEVEL -> { fill = 0xFF1C1C24; border = 0xFF4A4A58; text = SUB; }
                default -> { fill = 0xFF15151B; border = 0xFF2E2E3A; text = 0xFF666680; }
            }
            g.m_280509_(x0, y0, x0 + NW, y0 + NH, fill);
            outline(g, x0, y0, NW, NH, border);
            if (hov || sel) outline(g, x0 - 1, y0 - 1, NW + 2, NH + 2, sel ? 0xFFFFFFFF : 0x80FFFFFF);
            List<FormattedCharSequence> lines = font.m_92923_(Component.m_237113_(n.name), NW - 4);
            int count = Math.min(2, lines.size());
            // Vertically centres up to two 9-pixel lines; for two lines that is y0 + (26-18)/2 + 1
            // = y0 + 5.
            int ty = y0 + (NH - count * 9) / 2 + 1;
            for (int i = 0; i < count; i++)
                g.m_280649_(font, lines.get(i), x0 + (NW - font.m_92724_(lines.get(i))) / 2, ty + i * 9, text, false);
            if (st == WerewolfSkillData.State.UNLOCKED) g.m_280056_(font, "\u2605", x0 + NW - 8, y0 + 1, GOLD, false);
            else if (st == WerewolfSkillData.State.QUEST) g.m_280056_(font, "!", x0 + NW - 6, y0 + 1, WARN, false);
            else if (st == WerewolfSkillData.State.LEVEL) g.m_280056_(font, "L" + n.minLevel, x0 + 2, y0 + 1, 0xFF8A8AA0, false);
            // The cost stays visible until the node is unlocked, green when the free points cover
            // it.
            if (st != WerewolfSkillData.State.UNLOCKED) {
                boolean afford = WerewolfSkillSystem.Client.available() >= n.cost;
                g.m_280056_(font, n.cost + "p", x0, y0 + NH + 2, afford ? GOOD : 0xFF777790, false);
            }
        }
        g.m_280618_();

        if (maxScroll > 0) {
            // The thumb is sized by the visible fraction, with a minimum of 12; for the example
            // above that is 200*200/250 = 160, moving over the remaining 40 pixels as scroll goes
            // from 0 to 50.
            int bh = Math.max(12, ch * ch / content);
            int by = cy + (int) ((ch - bh) * ((float) scroll / maxScroll));
            g.m_280509_(cx + cw - 3, by, cx + cw - 1, by + bh, branch.color);
        }

        renderDetail(g, mx, my, hover);
    }

    private void renderDetail(GuiGraphics g, int mx, int my, WerewolfSkillData.Node hover) {
        g.m_280509_(dx, dy, dx + dw, dy + dh, PANEL); outline(g, dx, dy, dw, dh, DIM);
        // The hovered node takes precedence over the selected one, so the pane previews under the
        // cursor.
        WerewolfSkillData.Node n = hover != null ? hover : (selected != null ? WerewolfSkillData.get(selected) : null);
        if (n == null) {
            g.m_280056_(font, "Select a node.", dx + 6, dy + 6, SUB, false);
            g.m_280056_(font, "Hunt in wolf form to level.", dx + 6, dy + 17, DIM, false);
            // A btnW of 0 tells mouseClicked that no unlock button is drawn.
            btnW = 0; return;
        }
        WerewolfSkillData.State st = stateOf(n);
        int tw = dw - 10, y = dy + 5;
        // The clip stops above the button strip, so long text can't draw over the button.
        g.m_280588_(dx + 1, dy + 1, dx + dw - 1, dy + dh - 1 - (btnH + 6));
        g.m_280056_(font, n.name, dx + 5, y, n.branch.color, false); y += 11;
        g.m_280056_(font, n.branch.label + " \u2022 Lv " + n.minLevel + " \u2022 " + n.cost + " pts", dx + 5, y, SUB, false); y += 11;
        for (FormattedCharSequence l : font.m_92923_(Component.m_237113_(n.desc), tw)) { g.m_280649_(font, l, dx + 5, y, TXT, false); y += 9; }
        y += 3;
        for (String pid : n.prereqs) {
            WerewolfSkillData.Node p = WerewolfSkillData.get(pid);
            boolean ok = WerewolfSkillSystem.Client.unlocked.contains(pid);
            // Falls back to the raw id when a prerequisite has no registered node.
            y = line(g, "\u2022 " + (p != null ? p.name : pid), ok ? GOOD : BAD, y, tw);
        }
        if (WerewolfSkillSystem.Client.level() < n.minLevel)
            y = line(g, "\u2022 Werewolf level " + n.minLevel, BAD, y, tw);
        for (WerewolfSkillData.CounterReq cr : n.counters) {
            int have = WerewolfSkillSystem.Client.counters.getOrDefault(cr.counter(), 0);
            // Clamps the shown progress to the required amount, so over-collection reads as, for
            // example, 5/5 rather than 7/5.
            y = line(g, "\u2022 " + WerewolfSkillData.counterLabel(cr.counter()) + " " + Math.min(have, cr.amount()) + "/" + cr.amount(),
                    have >= cr.amount() ? GOOD : WARN, y, tw);
        }
        for (WerewolfSkillData.ItemReq ir : n.items) {
            int have = itemCount(ir.itemId());
            y = line(g, "\u2022 " + ir.count() + "x " + ir.label() + (ir.consume() ? " (consumed)" : " (carry)")
                    + " [" + have + "]", have >= ir.count() ? GOOD : WARN, y, tw);
        }
        if (!n.grants.isEmpty()) {
            StringBuilder sb = new StringBuilder("Unlocks: ");
            for (int i = 0; i < n.grants.size(); i++) { if (i > 0) sb.append(", "); sb.append(WerewolfAbilitySystem.displayName(n.grants.get(i))); }
            y += 2; y = line(g, sb.toString(), SUB, y, tw);
        }
        g.m_280618_();

        btnW = dw - 10; btnX = dx + 5; btnY = dy + dh - btnH - 4;
        // Only the AVAILABLE state gets the highlighted, hoverable button.
        boolean can = st == WerewolfSkillData.State.AVAILABLE, bh = can && in(mx, my, btnX, btnY, btnW, btnH);
        g.m_280509_(btnX, btnY, btnX + btnW, btnY + btnH, can ? (bh ? 0xFF3C8F4A : 0xFF2C6F3A) : 0xFF26262E);
        String s = switch (st) {
            case UNLOCKED -> "UNLOCKED"; case AVAILABLE -> "UNLOCK (" + n.cost + " pts)";
            case POINTS -> "Need " + n.cost + " points"; case QUEST -> "Quest incomplete";
            case LEVEL -> "Need level " + n.minLevel; default -> "Prerequisite missing";
        };
        g.m_280056_(font, s, btnX + (btnW - font.m_92895_(s)) / 2, btnY + 3, can ? 0xFFFFFFFF : 0xFF777790, false);
    }

    /**
     * Wraps s to the given width at the pane's left margin and returns the y below the last line,
     * 9 pixels per wrapped line.
     */
    private int line(GuiGraphics g, String s, int color, int y, int width) {
        for (FormattedCharSequence l : font.m_92923_(Component.m_237113_(s), width)) { g.m_280649_(font, l, dx + 5, y, color, false); y += 9; }
        return y;
    }

    /** Click: returns true if consumed. */
    public boolean mouseClicked(double mx, double my, int button) {
        // Only left clicks are handled, and only for werewolves.
        if (!WerewolfSkillSystem.Client.werewolf || button != 0) return false;
        if (in(mx, my, respX, respY, respW, respH)) {
            // The second click inside the 3-second window sends the respec and disarms; any other
            // click on the button arms it.
            if (System.currentTimeMillis() < respecArmedUntil) {
                WerewolfSkillSystem.CHANNEL.sendToServer(new WerewolfSkillSystem.RespecPacket());
                respecArmedUntil = 0L;
            } else respecArmedUntil = System.currentTimeMillis() + 3000L;
            return true;
        }
        WerewolfSkillData.Branch[] bs = WerewolfSkillData.Branch.values();
        for (int i = 0; i < bs.length; i++) {
            // Switching branch resets the scroll and the selection, because they refer to the old
            // branch's nodes.
            if (in(mx, my, px0 + i * (tabW + 3), tabsY, tabW, 14)) { branch = bs[i]; scroll = 0; selected = null; return true; }
        }
        // The button acts on the selected node, not the hovered one; while the cursor is over the
        // button no node is hovered, so the pane shows the selection.
        if (btnW > 0 && selected != null && in(mx, my, btnX, btnY, btnW, btnH)) {
            WerewolfSkillData.Node n = WerewolfSkillData.get(selected);
            // Rechecks the state at click time, so a stale button sends nothing when the node is
            // no longer available.
            if (n != null && stateOf(n) == WerewolfSkillData.State.AVAILABLE)
                WerewolfSkillSystem.CHANNEL.sendToServer(new WerewolfSkillSystem.UnlockPacket(n.id));
            return true;
        }
        if (in(mx, my, cx, cy, cw, ch)) {
            for (WerewolfSkillData.Node n : WerewolfSkillData.branchNodes(branch)) {
                if (in(mx, my, nx(n), ny(n), NW, NH)) { selected = n.id; return true; }
            }
            // Clicks on empty panel space are consumed but leave the selection unchanged.
            return true;
        }
        return false;
    }

    public boolean mouseScrolled(double delta) {
        // A positive delta lowers the offset, scrolling up, at 14 pixels per notch, clamped to
        // 0..maxScroll; the event is consumed wherever the cursor is.
        scroll = (int) Math.max(0, Math.min(maxScroll, scroll - delta * 14));
        return true;
    }
}
