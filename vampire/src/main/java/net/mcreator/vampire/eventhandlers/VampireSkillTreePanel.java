/*
 * Draws a vampire-only skill tree panel and turns mouse input into skill actions. render lays out
 * the HUD, branch tabs, a scrolling node canvas and a detail pane, and stores their rectangles in
 * fields; mouseClicked and mouseScrolled hit-test and clamp against those fields, so input depends
 * on the last rendered frame. Each node's state comes from VampireSkillData.state, fed with
 * client-side level, unlocked ids, counters, available points and a live inventory count. Unlocks
 * and respecs are sent to the server as packets. A respec needs two clicks within three seconds.
 */
package net.mcreator.vampire.eventhandlers;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Interactive Vampire Blood-Tree panel.
 */
public final class VampireSkillTreePanel {

	/**
	 * NW×NH is the drawn node box, and CW×CH is the grid pitch. The 14 px left below each node (40
	 * − 26) holds the cost label drawn at y0 + NH + 2.
	 */
	private static final int NW = 46, NH = 26, CW = 56, CH = 40;
	private static final int GOLD = 0xFFD9B35A, TXT = 0xFFE6E6F0, SUB = 0xFF9A9AB0,
			DIM = 0xFF3A3A4A, PANEL = 0xC01A1A26, GOOD = 0xFF6FD16F,
			BAD = 0xFFE05555, WARN = 0xFFE0A030, XPCOL = 0xFFC02040;

	/**
	 * Counts the item in the local player's inventory. It returns 0 when there is no player, the
	 * id gives no location, or the registry lookup gives null or air.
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
	 * Passing this::itemCount lets item requirements be judged against the player's current
	 * inventory on every call.
	 */
	private net.mcreator.vampire.eventhandlers.VampireSkillData.State stateOf(net.mcreator.vampire.eventhandlers.VampireSkillData.Node n) {
		return net.mcreator.vampire.eventhandlers.VampireSkillData.state(n, VampireSkillSystem.Client.level(), VampireSkillSystem.Client.unlocked, VampireSkillSystem.Client.counters, VampireSkillSystem.Client.available(), this::itemCount);
	}

	/**
	 * Scales each RGB channel by f, discards the source alpha and forces full opacity. Example:
	 * GOLD with f = 0.5 gives 217→108, 179→89, 90→45, so 0xFF6C592D.
	 */
	private static int shade(int argb, float f) {
		int r = (int) (((argb >> 16) & 0xFF) * f);
		int g = (int) (((argb >> 8) & 0xFF) * f);
		int b = (int) ((argb & 0xFF) * f);
		return 0xFF000000 | (Math.min(255, r) << 16) | (Math.min(255, g) << 8) | Math.min(255, b);
	}

	private Font font;
	/**
	 * Changed only by a tab click, which also clears scroll and selected.
	 */
	private net.mcreator.vampire.eventhandlers.VampireSkillData.Branch branch = net.mcreator.vampire.eventhandlers.VampireSkillData.Branch.MIGHT;
	/**
	 * Id of the clicked node, or null. It persists across frames, unlike hover, and is the only
	 * node the unlock button acts on.
	 */
	private String selected = null;
	private int scroll = 0, maxScroll = 0;
	/**
	 * Wall-clock deadline in milliseconds. While now is before it, the respec button reads
	 * Confirm? and the next click sends the packet.
	 */
	private long respecArmedUntil = 0;

	// layout computed per frame
	private int cx, cy, cw, ch, ox, oy;
	/**
	 * Detail pane rectangle, which sits to the right of the canvas.
	 */
	private int dx, dy, dw, dh;
	private int tabsY, tabW;
	/**
	 * Panel left edge, kept so mouseClicked can rebuild the tab positions.
	 */
	private int px0;
	private int respX, respY, respW = 52, respH = 12;
	/**
	 * btnW is set to 0 when no node is shown, and mouseClicked treats that as no button.
	 */
	private int btnX, btnY, btnW, btnH = 14;

	/**
	 * Grid to screen. Subtracting scroll moves content upward as the user scrolls down.
	 */
	private int nx(net.mcreator.vampire.eventhandlers.VampireSkillData.Node n) { return ox + n.col * CW; }
	private int ny(net.mcreator.vampire.eventhandlers.VampireSkillData.Node n) { return oy + n.row * CH - scroll; }

	private void outline(GuiGraphics g, int x, int y, int w, int h, int c) {
		g.m_280509_(x, y, x + w, y + 1, c); g.m_280509_(x, y + h - 1, x + w, y + h, c);
		g.m_280509_(x, y, x + 1, y + h, c); g.m_280509_(x + w - 1, y, x + w, y + h, c);
	}
	/**
	 * Lines are 2 px thick, and the far end is inclusive (+1).
	 */
	private void hline(GuiGraphics g, int x1, int x2, int y, int c) { g.m_280509_(Math.min(x1, x2), y, Math.max(x1, x2) + 1, y + 2, c); }
	private void vline(GuiGraphics g, int x, int y1, int y2, int c) { g.m_280509_(x, Math.min(y1, y2), x + 2, Math.max(y1, y2) + 1, c); }

	/**
	 * Half-open test, so a point on the right or bottom edge is outside.
	 */
	private static boolean in(double mx, double my, int x, int y, int w, int h) { return mx >= x && mx < x + w && my >= y && my < y + h; }

	/* ------------------------------------------------------------ render */

	public void render(GuiGraphics g, Font font, int x, int y, int w, int h, int mx, int my) {
		// Saved for renderDetail and line, which draw with the same font.
		this.font = font;
		this.px0 = x;

		// Returns before any layout field is set; mouseClicked returns early for non-vampires too,
		// so stale rectangles are never used.
		if (!VampireSkillSystem.Client.vampire) {
			g.m_280509_(x, y, x + w, y + h, PANEL); outline(g, x, y, w, h, DIM);
			String a = "Only vampires can walk the Blood Tree.";
			String b = "Turn into a vampire to unlock it.";
			g.m_280056_(font, a, x + (w - font.m_92895_(a)) / 2, y + h / 2 - 10, SUB, false);
			g.m_280056_(font, b, x + (w - font.m_92895_(b)) / 2, y + h / 2 + 2, DIM, false);
			return;
		}

		int lvl = VampireSkillSystem.Client.level();

		// HUD
		g.m_280056_(font, "VAMPIRE", x + 2, y + 3, XPCOL, false);
		// The section-sign codes colour the available points green and the rest grey.
		String pts = "Lv. " + lvl + "/25   Points: \u00A7a" + VampireSkillSystem.Client.available() + "\u00A77/" + VampireSkillSystem.Client.total();
		g.m_280056_(font, pts, x + 60, y + 3, TXT, false);
		respX = x + w - respW - 2; respY = y + 1;
		// Computed each frame, so the Confirm? label reverts by itself three seconds after arming.
		boolean armed = System.currentTimeMillis() < respecArmedUntil;
		boolean rh = in(mx, my, respX, respY, respW, respH);
		g.m_280509_(respX, respY, respX + respW, respY + respH, armed ? 0xA0C03030 : (rh ? 0x50FFFFFF : 0x30FFFFFF));
		String rl = armed ? "Confirm?" : "Respec";
		g.m_280056_(font, rl, respX + (respW - font.m_92895_(rl)) / 2, respY + 2, armed ? 0xFFFFFFFF : SUB, false);
		// A server message shows for 4 seconds after msgAt, right-aligned to end 8 px left of the
		// respec button.
		if (System.currentTimeMillis() - VampireSkillSystem.Client.msgAt < 4000 && !VampireSkillSystem.Client.msg.isEmpty()) {
			String m = VampireSkillSystem.Client.msg;
			g.m_280056_(font, m, respX - 8 - font.m_92895_(m), y + 3, WARN, false);
		}

		// XP bar
		long xp = VampireSkillSystem.Client.xp; int base = (int) net.mcreator.vampire.procedures.BloodSystem.xpForLevel(lvl);
		int next = lvl < net.mcreator.vampire.procedures.BloodSystem.MAX_VAMPIRE_LEVEL ? (int) net.mcreator.vampire.procedures.BloodSystem.xpForLevel(lvl + 1) : base;
		// Progress within the current level. Example: base 100, next 200, xp 150 gives 0.5. At max
		// level next equals base, so the bar is full; the clamp covers xp outside the range.
		float frac = next > base ? Math.max(0f, Math.min(1f, (float) (xp - base) / (next - base))) : 1f;
		int barY = y + 14;
		g.m_280509_(x + 2, barY, x + w - 2, barY + 4, 0xFF2A2A38);
		g.m_280509_(x + 2, barY, x + 2 + (int) ((w - 4) * frac), barY + 4, XPCOL);
		String xs = lvl >= net.mcreator.vampire.procedures.BloodSystem.MAX_VAMPIRE_LEVEL ? "MAX LEVEL" : (xp + " / " + next + " XP");
		g.m_280056_(font, xs, x + w - 2 - font.m_92895_(xs), y + 19, SUB, false);

		// branch tabs
		tabsY = y + 29;
		net.mcreator.vampire.eventhandlers.VampireSkillData.Branch[] bs = net.mcreator.vampire.eventhandlers.VampireSkillData.Branch.values();
		// Reserves 9 px for inter-tab gaps, and each tab then steps by tabW + 3.
		tabW = (w - 9) / bs.length;
		for (int i = 0; i < bs.length; i++) {
			net.mcreator.vampire.eventhandlers.VampireSkillData.Branch b = bs[i];
			int tx = x + i * (tabW + 3); boolean sel = b == branch; boolean hov = in(mx, my, tx, tabsY, tabW, 14);
			// The selected tab uses the branch colour's RGB at alpha 0x60, with a solid underline
			// in the full colour.
			g.m_280509_(tx, tabsY, tx + tabW, tabsY + 14, sel ? (0x60000000 | (b.color & 0xFFFFFF)) : hov ? 0x30FFFFFF : 0x18FFFFFF);
			if (sel) g.m_280509_(tx, tabsY + 13, tx + tabW, tabsY + 14, b.color);
			int have = 0, tot = 0;
			// Counts unlocked nodes in every branch, not just the shown one.
			for (net.mcreator.vampire.eventhandlers.VampireSkillData.Node n : net.mcreator.vampire.eventhandlers.VampireSkillData.branchNodes(b)) { tot++; if (VampireSkillSystem.Client.unlocked.contains(n.id)) have++; }
			String t = b.label + " " + have + "/" + tot;
			g.m_280056_(font, t, tx + (tabW - font.m_92895_(t)) / 2, tabsY + 3, sel ? 0xFFFFFFFF : SUB, false);
		}

		// canvas + detail
		cx = x; cy = y + 46; cw = (int) (w * 0.56); ch = h - 46;
		// The canvas takes 56% of the width; the detail pane gets the rest minus a 5 px gap.
		dx = cx + cw + 5; dy = cy; dw = w - cw - 5; dh = ch;
		g.m_280509_(cx, cy, cx + cw, cy + ch, PANEL); outline(g, cx, cy, cw, ch, DIM);

		java.util.List<net.mcreator.vampire.eventhandlers.VampireSkillData.Node> nodes = net.mcreator.vampire.eventhandlers.VampireSkillData.branchNodes(branch);
		int maxRow = 0; for (net.mcreator.vampire.eventhandlers.VampireSkillData.Node n : nodes) maxRow = Math.max(maxRow, n.row);
		// Example: maxRow 4 gives 5·40 + 10 = 210 px; with ch 150, maxScroll is 60. Scroll is
		// re-clamped each frame because branch switches or resizes change these values.
		int content = (maxRow + 1) * CH + 10;
		maxScroll = Math.max(0, content - ch); scroll = Math.max(0, Math.min(scroll, maxScroll));

		// Centres a three-column-wide grid in the canvas, nudged 5 px right.
		int totalW = 3 * CW; ox = cx + (cw - totalW) / 2 + 5; oy = cy + 6;

		// Clips drawing to the canvas interior until the matching call after the node loop, so
		// scrolled nodes and links are cut at the border.
		g.m_280588_(cx + 1, cy + 1, cx + cw - 1, cy + ch - 1);

		// links
		for (net.mcreator.vampire.eventhandlers.VampireSkillData.Node n : nodes) for (String pid : n.prereqs) {
			net.mcreator.vampire.eventhandlers.VampireSkillData.Node p = net.mcreator.vampire.eventhandlers.VampireSkillData.get(pid);
			// Only same-branch prerequisites get a link; others still appear in the detail pane.
			if (p == null || p.branch != branch) continue;
			boolean done = VampireSkillSystem.Client.unlocked.contains(p.id);
			int col = done ? shade(branch.color, 0.9f) : DIM;
			int pcx = nx(p) + NW / 2, ncx = nx(n) + NW / 2;
			// Same-row links run between facing edges. Otherwise an elbow goes down from the
			// parent's bottom centre to the midpoint, across, then down to the child's top centre.
			if (p.row == n.row) { int yy = ny(p) + NH / 2; hline(g, Math.min(nx(p), nx(n)) + NW, Math.max(nx(p), nx(n)), yy, col); }
			else { int pby = ny(p) + NH, nty = ny(n); int mid = (pby + nty) / 2; vline(g, pcx, pby, mid, col); hline(g, pcx, ncx, mid, col); vline(g, ncx, mid, nty, col); }
		}

		// nodes
		net.mcreator.vampire.eventhandlers.VampireSkillData.Node hover = null;
		// One timestamp per frame keeps every available node pulsing in step.
		long pulseT = System.currentTimeMillis();
		for (net.mcreator.vampire.eventhandlers.VampireSkillData.Node n : nodes) {
			int x0 = nx(n), y0 = ny(n);
			// Skips nodes wholly outside the canvas; the extra 12 px keeps a node whose cost label
			// is still visible.
			if (y0 + NH + 12 < cy || y0 > cy + ch) continue;
			net.mcreator.vampire.eventhandlers.VampireSkillData.State st = stateOf(n);
			// Also requires the pointer inside the canvas, so clipped-off node parts ignore hover.
			boolean hov = in(mx, my, x0, y0, NW, NH) && in(mx, my, cx, cy, cw, ch);
			if (hov) hover = n;
			boolean sel = n.id.equals(selected);

			int fill, border, text = TXT;
			switch (st) {
				case UNLOCKED -> { fill = shade(branch.color, 0.55f); border = GOLD; }
				// pulse swings between 0.2 and 1.0 over about 1.38 s (2π·220 ms), so the grey
				// border runs from 51 to 255.
				case AVAILABLE -> { float pulse = 0.6f + 0.4f * (float) Math.sin(pulseT / 220.0); fill = shade(branch.color, 0.4f); int v = (int) (255 * pulse); border = 0xFF000000 | (v << 16) | (v << 8) | v; }
				case POINTS -> { fill = shade(branch.color, 0.18f); border = shade(branch.color, 0.9f); }
				case QUEST -> { fill = 0xFF2A2218; border = WARN; }
				case LEVEL -> { fill = 0xFF1C1C24; border = 0xFF4A4A58; text = SUB; }
				default -> { fill = 0xFF15151B; border = 0xFF2E2E3A; text = 0xFF666680; }
			}
			g.m_280509_(x0, y0, x0 + NW, y0 + NH, fill);
			outline(g, x0, y0, NW, NH, border);
			if (hov || sel) outline(g, x0 - 1, y0 - 1, NW + 2, NH + 2, sel ? 0xFFFFFFFF : 0x80FFFFFF);

			java.util.List<net.minecraft.util.FormattedCharSequence> lines = font.m_92923_(Component.m_237113_(n.name), NW - 4);
			int maxLines = Math.min(2, lines.size());
			// Centres at most two 9 px lines. With two lines, ty = y0 + (26 − 18)/2 + 1 = y0 + 5.
			int ty = y0 + (NH - maxLines * 9) / 2 + 1;
			for (int i = 0; i < maxLines; i++) g.m_280649_(font, lines.get(i), x0 + (NW - font.m_92724_(lines.get(i))) / 2, ty + i * 9, text, false);
			if (st == net.mcreator.vampire.eventhandlers.VampireSkillData.State.UNLOCKED) g.m_280056_(font, "\u2605", x0 + NW - 8, y0 + 1, GOLD, false);
			else if (st == net.mcreator.vampire.eventhandlers.VampireSkillData.State.QUEST) g.m_280056_(font, "!", x0 + NW - 6, y0 + 1, WARN, false);
			else if (st == net.mcreator.vampire.eventhandlers.VampireSkillData.State.LEVEL) g.m_280056_(font, "L" + n.minLevel, x0 + 2, y0 + 1, 0xFF8A8AA0, false);

			// The cost is shown only for locked nodes, green when available points cover it.
			if (st != net.mcreator.vampire.eventhandlers.VampireSkillData.State.UNLOCKED) {
				boolean afford = VampireSkillSystem.Client.available() >= n.cost;
				g.m_280056_(font, n.cost + "p", x0, y0 + NH + 2, afford ? GOOD : 0xFF777790, false);
			}
		}

		g.m_280618_();

		if (maxScroll > 0) {
			// Thumb height is proportional and at least 12. Example: ch 150, content 210 gives
			// 107, and `by` then ranges from cy to cy + 43.
			int bh = Math.max(12, ch * ch / content);
			int by = cy + (int) ((ch - bh) * ((float) scroll / maxScroll));
			g.m_280509_(cx + cw - 3, by, cx + cw - 1, by + bh, branch.color);
		}

		// Called after clipping ends, since the detail pane lies outside the canvas.
		renderDetail(g, mx, my, hover);
	}

	private void renderDetail(GuiGraphics g, int mx, int my, net.mcreator.vampire.eventhandlers.VampireSkillData.Node hover) {
		g.m_280509_(dx, dy, dx + dw, dy + dh, PANEL); outline(g, dx, dy, dw, dh, DIM);
		// Hover takes priority, so the pane previews any node under the pointer while the
		// selection is kept.
		net.mcreator.vampire.eventhandlers.VampireSkillData.Node n = hover != null ? hover : (selected != null ? net.mcreator.vampire.eventhandlers.VampireSkillData.get(selected) : null);
		if (n == null) { g.m_280056_(font, "Select a node.", dx + 6, dy + 6, SUB, false); g.m_280056_(font, "Feed on blood to level.", dx + 6, dy + 17, DIM, false); btnW = 0; return; }
		net.mcreator.vampire.eventhandlers.VampireSkillData.State st = stateOf(n);
		int tw = dw - 10; int y = dy + 5;
		// The clip stops btnH + 6 px above the bottom, so long text cannot overdraw the button.
		g.m_280588_(dx + 1, dy + 1, dx + dw - 1, dy + dh - 1 - (btnH + 6));
		g.m_280056_(font, n.name, dx + 5, y, n.branch.color, false); y += 11;
		g.m_280056_(font, n.branch.label + " \u2022 Lv " + n.minLevel + " \u2022 " + n.cost + " pts", dx + 5, y, SUB, false); y += 11;
		for (net.minecraft.util.FormattedCharSequence l : font.m_92923_(Component.m_237113_(n.desc), tw)) { g.m_280649_(font, l, dx + 5, y, TXT, false); y += 9; }
		y += 3;
		// Each requirement line is green when met. Otherwise it is red, or amber for counters and
		// items still in progress.
		for (String pid : n.prereqs) { net.mcreator.vampire.eventhandlers.VampireSkillData.Node p = net.mcreator.vampire.eventhandlers.VampireSkillData.get(pid); boolean ok = VampireSkillSystem.Client.unlocked.contains(pid); y = line(g, "\u2022 " + (p != null ? p.name : pid), ok ? GOOD : BAD, y, tw); }
		if (VampireSkillSystem.Client.level() < n.minLevel) y = line(g, "\u2022 Vampire level " + n.minLevel, BAD, y, tw);
		// have is capped for display, so overshooting shows e.g. 5/5 rather than 7/5.
		for (net.mcreator.vampire.eventhandlers.VampireSkillData.CounterReq cr : n.counters) { int have = VampireSkillSystem.Client.counters.getOrDefault(cr.counter(), 0); y = line(g, "\u2022 " + net.mcreator.vampire.eventhandlers.VampireSkillData.counterLabel(cr.counter()) + " " + Math.min(have, cr.amount()) + "/" + cr.amount(), have >= cr.amount() ? GOOD : WARN, y, tw); }
		for (net.mcreator.vampire.eventhandlers.VampireSkillData.ItemReq ir : n.items) { int have = itemCount(ir.itemId()); y = line(g, "\u2022 " + ir.count() + "x " + ir.label() + (ir.consume() ? " (consumed)" : " (carry)") + " [" + have + "]", have >= ir.count() ? GOOD : WARN, y, tw); }
		if (!n.grants.isEmpty()) { StringBuilder sb = new StringBuilder("Unlocks: "); for (int i = 0; i < n.grants.size(); i++) { if (i > 0) sb.append(", "); sb.append(VampireAbilitySystem.displayName(n.grants.get(i))); } y += 2; y = line(g, sb.toString(), SUB, y, tw); }
		g.m_280618_();

		// The button is laid out even for non-available states, but only AVAILABLE makes it
		// clickable.
		btnW = dw - 10; btnX = dx + 5; btnY = dy + dh - btnH - 4;
		boolean can = st == net.mcreator.vampire.eventhandlers.VampireSkillData.State.AVAILABLE;
		boolean bh = can && in(mx, my, btnX, btnY, btnW, btnH);
		g.m_280509_(btnX, btnY, btnX + btnW, btnY + btnH, can ? (bh ? 0xFF3C8F4A : 0xFF2C6F3A) : 0xFF26262E);
		String label = switch (st) {
			case UNLOCKED -> "UNLOCKED";
			case AVAILABLE -> "UNLOCK (" + n.cost + " pts)";
			case POINTS -> "Need " + n.cost + " points";
			case QUEST -> "Quest incomplete";
			case LEVEL -> "Need level " + n.minLevel;
			default -> "Prerequisite missing";
		};
		g.m_280056_(font, label, btnX + (btnW - font.m_92895_(label)) / 2, btnY + 3, can ? 0xFFFFFFFF : 0xFF777790, false);
	}

	/**
	 * Wraps s to width, draws each 9 px line at the detail pane's left margin, and returns the y
	 * below the last line.
	 */
	private int line(GuiGraphics g, String s, int color, int y, int width) {
		for (net.minecraft.util.FormattedCharSequence l : font.m_92923_(Component.m_237113_(s), width)) { g.m_280649_(font, l, dx + 5, y, color, false); y += 9; }
		return y;
	}

	/* ------------------------------------------------------------- input */

	public boolean mouseClicked(double mx, double my, int button) {
		// Only the left button (0) is handled.
		if (!VampireSkillSystem.Client.vampire || button != 0) return false;
		if (in(mx, my, respX, respY, respW, respH)) {
			// The first click arms for 3000 ms; a second click inside that window sends the respec
			// and disarms.
			if (System.currentTimeMillis() < respecArmedUntil) { VampireSkillSystem.CHANNEL.sendToServer(new VampireSkillSystem.RespecPacket()); respecArmedUntil = 0; }
			else respecArmedUntil = System.currentTimeMillis() + 3000;
			return true;
		}
		net.mcreator.vampire.eventhandlers.VampireSkillData.Branch[] bs = net.mcreator.vampire.eventhandlers.VampireSkillData.Branch.values();
		// Rebuilds tab positions from the same formula render used. Switching branch clears scroll
		// and selection.
		for (int i = 0; i < bs.length; i++) if (in(mx, my, px0 + i * (tabW + 3), tabsY, tabW, 14)) { branch = bs[i]; scroll = 0; selected = null; return true; }
		// Uses selected rather than hover, and re-checks AVAILABLE at click time before sending
		// the unlock.
		if (btnW > 0 && selected != null && in(mx, my, btnX, btnY, btnW, btnH)) {
			net.mcreator.vampire.eventhandlers.VampireSkillData.Node n = net.mcreator.vampire.eventhandlers.VampireSkillData.get(selected);
			if (n != null && stateOf(n) == net.mcreator.vampire.eventhandlers.VampireSkillData.State.AVAILABLE) VampireSkillSystem.CHANNEL.sendToServer(new VampireSkillSystem.UnlockPacket(n.id));
			return true;
		}
		// Any click inside the canvas is consumed, even on empty space, which leaves the selection
		// unchanged.
		if (in(mx, my, cx, cy, cw, ch)) {
			for (net.mcreator.vampire.eventhandlers.VampireSkillData.Node n : net.mcreator.vampire.eventhandlers.VampireSkillData.branchNodes(branch))
				if (in(mx, my, nx(n), ny(n), NW, NH)) { selected = n.id; return true; }
			return true;
		}
		return false;
	}

	/**
	 * Each scroll unit moves 14 px, and positive delta scrolls up. The clamp uses maxScroll from
	 * the last render, and the event is always consumed.
	 */
	public boolean mouseScrolled(double delta) {
		scroll = (int) Math.max(0, Math.min(maxScroll, scroll - delta * 14));
		return true;
	}
}
