/*
 * Draws a client-side skill tree panel with branch tabs, a scrollable node graph and a detail
 * pane, and turns left clicks and wheel input into selection, scrolling and requests to the
 * server. All player data (witch flag, level, unlocked ids, counters, points, status message) is
 * read from WitchSkillSystem.Client on every frame, and node state comes from
 * WitchSkillData.state. Each render pass recomputes the layout fields (canvas, detail pane, tabs,
 * respec and unlock buttons) that mouseClicked and mouseScrolled later hit-test against, so clicks
 * only line up after at least one render at the current size. Unlock and respec requests leave
 * through WitchSkillSystem.CHANNEL as UnlockPacket and RespecPacket.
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
 * Client UI for the witch Skill Tree: a row of branch tabs, the scrollable
 * node DAG, and a detail pane (desc / req / grants / unlock button).
 * Network out via WitchSkillSystem.*.
 */
public final class WitchSkillTreePanel {

    // Layout metrics.
    private static final int NW = 46, NH = 26;          // node box
    /**
     * Cell pitch minus the node box leaves a 10px horizontal and 14px vertical gap, which holds
     * the edge lines and the cost label drawn 2px under each node.
     */
    private static final int CW = 56, CH = 40;          // cell pitch
    // Palette.
    private static final int GOLD = 0xFFD9B35A, TXT = 0xFFE6E6F0, SUB = 0xFF9A9AB0, DIM = 0xFF3A3A4A;
    /**
     * PANEL has alpha 0xC0 so the background shows through; the other colours are fully opaque.
     */
    private static final int PANEL = 0xC01A1A26, GOOD = 0xFF6FD16F, BAD = 0xFFE05555, WARN = 0xFFE0A030;

    /**
     * Cached by render so renderDetail and line can draw text without taking a Font argument.
     */
    private Font font;
    private WitchSkillData.Branch branch = WitchSkillData.Branch.SPELLS;
    /**
     * Id of the clicked node, or null; cleared whenever the branch tab changes.
     */
    private String selected = null;
    /**
     * Pixel offset of the tree canvas; render clamps it to 0..maxScroll, and maxScroll is
     * recomputed each frame from the current branch's row count.
     */
    private int scroll = 0, maxScroll = 0;
    /**
     * Wall-clock millis until which a second Respec click confirms; 0 means disarmed.
     */
    private long respecArmedUntil = 0L; // two-click confirm window

    // computed each frame for hit-testing
    private int cx, cy, cw, ch;          // tree canvas
    private int ox, oy;                  // origin of column 0, row 0 (scrolled)
    private int dx, dy, dw, dh;          // detail pane
    private int tabsY, tabW, px0;        // tab strip
    /**
     * respW and respH stay fixed, while respX and respY are set in render.
     */
    private int respX, respY, respW = 52, respH = 12;
    /**
     * btnW is set to 0 when no node is shown, which disables the unlock hit test in mouseClicked.
     */
    private int btnX, btnY, btnW, btnH = 14;

    /**
     * Counts how many of the item with this registry id the f_91074_ inventory holds; returns 0
     * when f_91074_ is null, the id does not parse, or the lookup gives nothing or Items.f_41852_.
     */
    private int itemCount(String id) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return 0;
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        Item it = rl == null ? null : ForgeRegistries.ITEMS.getValue(rl);
        if (it == null || it == Items.f_41852_) return 0;
        return mc.f_91074_.m_150109_().m_18947_(it);
    }

    /**
     * Passing this::itemCount lets the item requirements in WitchSkillData.state be checked
     * against the local inventory.
     */
    private WitchSkillData.State stateOf(WitchSkillData.Node n) {
        return WitchSkillData.state(n, WitchSkillSystem.Client.level,
                WitchSkillSystem.Client.unlocked, WitchSkillSystem.Client.counters,
                WitchSkillSystem.Client.available(), this::itemCount);
    }

    /**
     * Scales each RGB channel by f and forces full alpha, capping at 255 for f above 1; e.g.
     * 0xFF804020 at 0.5 gives 0xFF402010.
     */
    private static int shade(int argb, float f) {
        int r = (int) (((argb >> 16) & 0xFF) * f), g = (int) (((argb >> 8) & 0xFF) * f), b = (int) ((argb & 0xFF) * f);
        return 0xFF000000 | (Math.min(255, r) << 16) | (Math.min(255, g) << 8) | Math.min(255, b);
    }

    // ---- node grid -> screen ----
    private int nx(WitchSkillData.Node n) { return ox + n.col * CW; }
    /**
     * Only the y position subtracts scroll because the tree scrolls vertically only.
     */
    private int ny(WitchSkillData.Node n) { return oy + n.row * CH - scroll; }

    /** 1px box outline (poor-man's border). */
    private void outline(GuiGraphics g, int x, int y, int w, int h, int c) {
        g.m_280509_(x, y, x + w, y + 1, c);
        g.m_280509_(x, y + h - 1, x + w, y + h, c);
        g.m_280509_(x, y, x + 1, y + h, c);
        g.m_280509_(x + w - 1, y, x + w, y + h, c);
    }
    /**
     * Both helpers draw 2px-thick lines, accept endpoints in either order, and include the far
     * endpoint through the +1.
     */
    private void hline(GuiGraphics g, int x1, int x2, int y, int c) { g.m_280509_(Math.min(x1, x2), y, Math.max(x1, x2) + 1, y + 2, c); }
    private void vline(GuiGraphics g, int x, int y1, int y2, int c) { g.m_280509_(x, Math.min(y1, y2), x + 2, Math.max(y1, y2) + 1, c); }

    /**
     * Half-open test: the right and bottom edges are outside the box.
     */
    private static boolean in(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    // ---- render ----
    public void render(GuiGraphics g, Font f, int x, int y, int w, int h, int mx, int my) {
        this.font = f;
        this.px0 = x;

        // Non-witches get only a message; the early return leaves every hit-test field unset, and
        // mouseClicked bails out for them as well.
        if (!WitchSkillSystem.Client.witch) {
            g.m_280509_(x, y, x + w, y + h, PANEL);
            outline(g, x, y, w, h, DIM);
            String m1 = "Only witches can walk the Skill Tree.";
            String m2 = "Gain witch lineage (Pact ritual) to unlock it.";
            g.m_280056_(f, m1, x + (w - f.m_92895_(m1)) / 2, y + h / 2 - 10, SUB, false);
            g.m_280056_(f, m2, x + (w - f.m_92895_(m2)) / 2, y + h / 2 + 2, DIM, false);
            return;
        }

        int lvl = WitchSkillSystem.Client.level;

        // ---- header: points + respec + status ----
        g.m_280056_(f, "SKILL TREE", x + 2, y + 3, GOLD, false);
        // The § codes switch colour inside one string, so the available count and the total can
        // differ in colour from the prefix.
        String pts = "Lv. " + lvl + "/25   Points: §a" + WitchSkillSystem.Client.available() + "§7/" + WitchSkillSystem.Client.total();
        g.m_280056_(f, pts, x + 70, y + 3, TXT, false);

        // respec button (two-click confirm)
        respX = x + w - respW - 2; respY = y + 1;
        // Armed state is checked against the clock every frame, so the button reverts to Respec by
        // itself once the 3 second window from mouseClicked passes.
        boolean armed = System.currentTimeMillis() < respecArmedUntil;
        boolean rh = in(mx, my, respX, respY, respW, respH);
        g.m_280509_(respX, respY, respX + respW, respY + respH, armed ? 0xA0C03030 : rh ? 0x50FFFFFF : 0x30FFFFFF);
        String rl = armed ? "Confirm?" : "Respec";
        g.m_280056_(f, rl, respX + (respW - f.m_92895_(rl)) / 2, respY + 2, armed ? 0xFFFFFFFF : SUB, false);

        // The status message shows for 4 seconds after msgAt, right-aligned 8px left of the respec
        // button.
        if (System.currentTimeMillis() - WitchSkillSystem.Client.msgAt < 4000 && !WitchSkillSystem.Client.msg.isEmpty()) {
            String m = WitchSkillSystem.Client.msg; int mw = f.m_92895_(m);
            g.m_280056_(f, m, respX - 8 - mw, y + 3, WARN, false);
        }

        // ---- branch tabs ----
        tabsY = y + 15;
        WitchSkillData.Branch[] bs = WitchSkillData.Branch.values();
        // Each tab is followed by a 3px gap; e.g. w=300 with three branches gives tabW=97 and tabs
        // at x, x+100 and x+200.
        tabW = (w - 9) / bs.length;
        for (int i = 0; i < bs.length; i++) {
            WitchSkillData.Branch b = bs[i];
            int tx = x + i * (tabW + 3);
            boolean sel = b == branch, hov = in(mx, my, tx, tabsY, tabW, 14);
            // The selected tab uses the branch colour at alpha 0x60 plus a full-colour underline
            // on its bottom pixel row.
            g.m_280509_(tx, tabsY, tx + tabW, tabsY + 14, sel ? (0x60000000 | (b.color & 0xFFFFFF)) : hov ? 0x30FFFFFF : 0x18FFFFFF);
            if (sel) g.m_280509_(tx, tabsY + 13, tx + tabW, tabsY + 14, b.color);
            int have = 0, tot = 0;
            // The have/tot label counts this branch's nodes that appear in the client's unlocked
            // set.
            for (WitchSkillData.Node n : WitchSkillData.branchNodes(b)) { tot++; if (WitchSkillSystem.Client.unlocked.contains(n.id)) have++; }
            String t = b.label + " " + have + "/" + tot;
            g.m_280056_(f, t, tx + (tabW - f.m_92895_(t)) / 2, tabsY + 3, sel ? 0xFFFFFFFF : SUB, false);
        }

        // ---- panes ----
        int panesY = y + 32;
        // The tree canvas takes 56% of the width and the detail pane gets the rest after a 5px
        // gap; e.g. w=300 gives cw=168, dx=x+173 and dw=127.
        cx = x; cy = panesY; cw = (int) (w * 0.56); ch = h - 32;
        dx = cx + cw + 5; dy = panesY; dw = w - cw - 5; dh = ch;

        g.m_280509_(cx, cy, cx + cw, cy + ch, PANEL);
        outline(g, cx, cy, cw, ch, DIM);

        List<WitchSkillData.Node> nodes = WitchSkillData.branchNodes(branch);
        int maxRow = 0;
        for (WitchSkillData.Node n : nodes) maxRow = Math.max(maxRow, n.row);
        // Content height covers every row plus 10px padding; e.g. maxRow 6 gives 290, and with
        // ch=200 maxScroll becomes 90.
        int content = (maxRow + 1) * CH + 10;
        maxScroll = Math.max(0, content - ch);
        // Re-clamping here keeps scroll valid after a branch switch or a resize shrinks the
        // content.
        scroll = Math.max(0, Math.min(scroll, maxScroll));
        // With cw=168 the centering term is 0, so column 0 starts 5px inside the canvas.
        ox = cx + (cw - 3 * CW) / 2 + 5;   // center 3 columns (168px) in the canvas
        oy = cy + 6;

        // scissor to canvas
        g.m_280588_(cx + 1, cy + 1, cx + cw - 1, cy + ch - 1);

        // edges (drawn under nodes)
        for (WitchSkillData.Node n : nodes) {
            // Prerequisites that are unknown or belong to another branch get no edge here; they
            // still appear in the detail pane's requirement list.
            for (String pid : n.prereqs) {
                WitchSkillData.Node p = WitchSkillData.get(pid);
                if (p == null || p.branch != branch) continue;
                boolean done = WitchSkillSystem.Client.unlocked.contains(p.id);
                int col = done ? shade(branch.color, 0.9f) : 0xFF3A3A4A;
                int pcx = nx(p) + NW / 2, ncx = nx(n) + NW / 2;
                // Same-row links run between the facing sides of the two boxes; otherwise an elbow
                // goes down from the parent's bottom centre to the midpoint, across, and down to
                // the child's top.
                if (p.row == n.row) {
                    int yy = ny(p) + NH / 2;
                    hline(g, Math.min(nx(p), nx(n)) + NW, Math.max(nx(p), nx(n)), yy, col);
                } else {
                    int pby = ny(p) + NH, nty = ny(n);
                    int mid = (pby + nty) / 2;
                    vline(g, pcx, pby, mid, col);
                    hline(g, pcx, ncx, mid, col);
                    vline(g, ncx, mid, nty, col);
                }
            }
        }

        // nodes
        WitchSkillData.Node hover = null;
        long pulseT = System.currentTimeMillis();
        for (WitchSkillData.Node n : nodes) {
            int x0 = nx(n), y0 = ny(n);
            // The extra 12px keeps a node whose cost label still reaches the canvas from being
            // culled.
            if (y0 + NH + 12 < cy || y0 > cy + ch) continue; // cull off-canvas
            WitchSkillData.State st = stateOf(n);
            // Hover also needs the cursor inside the canvas so that nodes hidden outside the clip
            // cannot be hovered.
            boolean hov = in(mx, my, x0, y0, NW, NH) && in(mx, my, cx, cy, cw, ch);
            if (hov) hover = n;
            boolean sel = n.id.equals(selected);

            int fill, border, text;
            switch (st) {
                case UNLOCKED: fill = shade(branch.color, 0.55f); border = GOLD; text = TXT; break;
                case AVAILABLE: {
                    // The sine gives pulse between 0.2 and 1.0 over about 1.38 seconds, so the
                    // grey border value v swings between 51 and 255.
                    float pulse = 0.6f + 0.4f * (float) Math.sin(pulseT / 220.0);
                    fill = shade(branch.color, 0.4f); int v = (int) (255 * pulse); border = 0xFF000000 | (v << 16) | (v << 8) | v; text = TXT; break; }
                case POINTS: fill = shade(branch.color, 0.18f); border = shade(branch.color, 0.9f); text = TXT; break;
                case QUEST: fill = 0xFF2A2218; border = WARN; text = TXT; break;
                case LEVEL: fill = 0xFF1C1C24; border = 0xFF4A4A58; text = SUB; break;
                default: fill = 0xFF15151B; border = 0xFF2E2E3A; text = 0xFF666680; break;
            }
            g.m_280509_(x0, y0, x0 + NW, y0 + NH, fill);
            outline(g, x0, y0, NW, NH, border);
            if (hov || sel) outline(g, x0 - 1, y0 - 1, NW + 2, NH + 2, sel ? 0xFFFFFFFF : 0x80FFFFFF);

            // name, wrapped to 1-2 lines, centered
            List<FormattedCharSequence> lines = f.m_92923_(Component.m_237113_(n.name), NW - 4);
            // At most two name lines of 9px are drawn, centred vertically; two lines give ty = y0
            // + (26-18)/2 + 1 = y0+5.
            int count = Math.min(2, lines.size());
            int ty = y0 + (NH - count * 9) / 2 + 1;
            for (int i = 0; i < count; i++) {
                g.m_280649_(f, lines.get(i), x0 + (NW - f.m_92724_(lines.get(i))) / 2, ty + i * 9, text, false);
            }

            // status mark top-right
            if (st == WitchSkillData.State.UNLOCKED) g.m_280056_(f, "★", x0 + NW - 8, y0 + 1, GOLD, false);
            else if (st == WitchSkillData.State.QUEST) g.m_280056_(f, "!", x0 + NW - 6, y0 + 1, WARN, false);
            else if (st == WitchSkillData.State.LEVEL) g.m_280056_(f, "L" + n.minLevel, x0 + 2, y0 + 1, 0xFF8A8AA0, false);

            // cost under the node
            if (st != WitchSkillData.State.UNLOCKED) {
                // The cost label turns GOOD once available points cover the cost, whatever other
                // requirements still block the node.
                boolean afford = WitchSkillSystem.Client.available() >= n.cost;
                g.m_280056_(f, n.cost + "p", x0, y0 + NH + 2, afford ? GOOD : 0xFF777790, false);
            }
        }
        g.m_280618_();

        // scrollbar
        if (maxScroll > 0) {
            // The thumb height is proportional to the visible share with a 12px minimum; ch=200
            // and content=290 give 137, and scroll 45 of 90 puts it 31px down.
            int bh = Math.max(12, ch * ch / content);
            int by = cy + (int) ((ch - bh) * ((float) scroll / maxScroll));
            g.m_280509_(cx + cw - 3, by, cx + cw - 1, by + bh, branch.color);
        }

        // Passing the hovered node lets the detail pane preview it in preference to the selection.
        renderDetail(g, mx, my, hover);
    }

    // ---- detail pane ----
    private void renderDetail(GuiGraphics g, int mx, int my, WitchSkillData.Node hover) {
        g.m_280509_(dx, dy, dx + dw, dy + dh, PANEL); outline(g, dx, dy, dw, dh, DIM);
        WitchSkillData.Node n = hover != null ? hover : (selected != null ? WitchSkillData.get(selected) : null);
        if (n == null) {
            g.m_280056_(font, "Select a node.", dx + 6, dy + 6, SUB, false);
            g.m_280056_(font, "Scroll to move down.", dx + 6, dy + 17, DIM, false);
            // No node means no button, so btnW=0 keeps mouseClicked from firing an unlock.
            btnW = 0; return;
        }
        WitchSkillData.State st = stateOf(n);
        int tw = dw - 10; int y = dy + 5;

        // The clip stops btnH+6 pixels above the pane bottom so long text cannot draw over the
        // pinned unlock button.
        g.m_280588_(dx + 1, dy + 1, dx + dw - 1, dy + dh - 1 - (btnH + 6));

        g.m_280056_(font, n.name, dx + 5, y, n.branch.color, false); y += 11;
        g.m_280056_(font, n.branch.label + " • Lv " + n.minLevel + " • " + n.cost + " pts", dx + 5, y, SUB, false); y += 11;

        for (FormattedCharSequence l : font.m_92923_(Component.m_237113_(n.desc), tw)) { g.m_280649_(font, l, dx + 5, y, TXT, false); y += 9; }
        y += 3;

        // requirements
        for (String pid : n.prereqs) {
            WitchSkillData.Node p = WitchSkillData.get(pid);
            boolean ok = WitchSkillSystem.Client.unlocked.contains(pid);
            y = line(g, (ok ? "• " : "• ") + (p != null ? p.name : pid), ok ? GOOD : BAD, y, tw);
        }
        // The level requirement is listed only while unmet.
        if (WitchSkillSystem.Client.level < n.minLevel) y = line(g, "• Witch level " + n.minLevel, BAD, y, tw);
        for (WitchSkillData.CounterReq cr : n.counters) {
            int have = WitchSkillSystem.Client.counters.getOrDefault(cr.counter(), 0);
            // The shown progress is capped at the required amount, while the colour compares the
            // uncapped value.
            y = line(g, "• " + WitchSkillData.counterLabel(cr.counter()) + " " + Math.min(have, cr.amount()) + "/" + cr.amount(),
                    have >= cr.amount() ? GOOD : WARN, y, tw);
        }
        for (WitchSkillData.ItemReq ir : n.items) {
            int have = itemCount(ir.itemId());
            y = line(g, "• " + ir.count() + "x " + ir.label() + (ir.consume() ? " (consumed)" : " (carry)") + " [" + have + "]",
                    have >= ir.count() ? GOOD : WARN, y, tw);
        }
        if (!n.grants.isEmpty()) {
            StringBuilder sb = new StringBuilder("Unlocks: ");
            for (int i = 0; i < n.grants.size(); i++) {
                String k = n.grants.get(i);
                if (i > 0) sb.append(", ");
                // Grant keys containing a colon show only the text after the first colon; other
                // keys are resolved as spell names with §l and §r stripped.
                sb.append(k.contains(":") ? k.substring(k.indexOf(':') + 1)
                        : SpellChatSystem.spellDisplayName(k).replace("§l", "").replace("§r", ""));
            }
            y += 2;
            y = line(g, sb.toString(), SUB, y, tw);
        }

        g.m_280618_();

        // unlock button, pinned to bottom of pane
        btnW = dw - 10; btnX = dx + 5; btnY = dy + dh - btnH - 4;
        // Only AVAILABLE nodes get the enabled button colours and hover highlight.
        boolean can = st == WitchSkillData.State.AVAILABLE;
        boolean bh = can && in(mx, my, btnX, btnY, btnW, btnH);
        g.m_280509_(btnX, btnY, btnX + btnW, btnY + btnH, can ? (bh ? 0xFF3C8F4A : 0xFF2C6F3A) : 0xFF26262E);
        String btnText = switch (st) {
            case UNLOCKED -> "UNLOCKED";
            case AVAILABLE -> "UNLOCK (" + n.cost + " pts)";
            case POINTS -> "Need " + n.cost + " points";
            case QUEST -> "Quest incomplete";
            case LEVEL -> "Need level " + n.minLevel;
            default -> "Prerequisite missing";
        };
        g.m_280056_(font, btnText, btnX + (btnW - font.m_92895_(btnText)) / 2, btnY + 3, can ? 0xFFFFFFFF : 0xFF777790, false);
    }

    /**
     * Wraps the text to width, draws each 9px line at the pane's left margin, and returns the y
     * just below the last line.
     */
    private int line(GuiGraphics g, String s, int color, int y, int width) {
        for (FormattedCharSequence l : font.m_92923_(Component.m_237113_(s), width)) { g.m_280649_(font, l, dx + 5, y, color, false); y += 9; }
        return y;
    }

    // ---- input ----
    /** Returns true if the click was consumed by the panel. */
    public boolean mouseClicked(double mx, double my, int button) {
        // Only button 0 is handled; everything else falls through to the caller.
        if (!WitchSkillSystem.Client.witch || button != 0) return false;
        // respec
        if (in(mx, my, respX, respY, respW, respH)) {
            // The first click arms a 3 second window, and a second click inside it sends the
            // respec and disarms.
            if (System.currentTimeMillis() < respecArmedUntil) {
                WitchSkillSystem.CHANNEL.sendToServer(new WitchSkillSystem.RespecPacket());
                respecArmedUntil = 0L;
            } else {
                respecArmedUntil = System.currentTimeMillis() + 3000L;
            }
            return true;
        }
        // tabs
        WitchSkillData.Branch[] bs = WitchSkillData.Branch.values();
        for (int i = 0; i < bs.length; i++) {
            // Tab positions reuse px0 and tabW from the last render; switching resets scroll and
            // the selection.
            if (in(mx, my, px0 + i * (tabW + 3), tabsY, tabW, 14)) { branch = bs[i]; scroll = 0; selected = null; return true; }
        }
        // unlock button
        if (btnW > 0 && selected != null && in(mx, my, btnX, btnY, btnW, btnH)) {
            WitchSkillData.Node n = WitchSkillData.get(selected);
            if (n != null && stateOf(n) == WitchSkillData.State.AVAILABLE)
                WitchSkillSystem.CHANNEL.sendToServer(new WitchSkillSystem.UnlockPacket(n.id));
            return true;
        }
        // node select
        if (in(mx, my, cx, cy, cw, ch)) {
            for (WitchSkillData.Node n : WitchSkillData.branchNodes(branch)) {
                // Hit-testing uses the same nx/ny mapping as render, so it follows the current
                // scroll offset.
                if (in(mx, my, nx(n), ny(n), NW, NH)) { selected = n.id; return true; }
            }
            return true; // consumed by canvas even on empty space
        }
        return false;
    }

    public boolean mouseScrolled(double delta) {
        // Each wheel unit moves 14px and positive delta scrolls up; e.g. scroll 30 with delta 1
        // becomes 16. The event is always reported as consumed.
        scroll = (int) Math.max(0, Math.min(maxScroll, scroll - delta * 14));
        return true;
    }
}
