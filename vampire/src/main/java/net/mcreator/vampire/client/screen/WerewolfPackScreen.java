/*
 * Draws a client-side pack panel from the latest state in PackClientHooks.state and turns every
 * choice into an ActionPacket sent by act. build lays the panel out twice with layout: a dry pass
 * that only returns the height, then a real pass that records text Lines and adds the buttons and
 * name box at the centred top. The render method paints the background, the border in the
 * focusShare colour and the recorded lines. onStateChanged rebuilds while carrying the typed name
 * over through pendingName, and the tick method requests fresh state every ten ticks.
 */
package net.mcreator.vampire.client.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.mcreator.vampire.client.PackClientHooks;
import net.mcreator.vampire.eventhandlers.WerewolfPackSystem;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import org.lwjgl.glfw.GLFW;

/**
 * Minecraft-style pack panel: amber (or magenta when sharing) border, themed buttons,
 * real EditBox for the founding name. All state comes from PackClientHooks;
 * every button sends a WerewolfPackSystem action packet — the server validates everything.
 */
@OnlyIn(Dist.CLIENT)
public class WerewolfPackScreen extends Screen {
	/**
	 * W is the panel width in pixels and ROW the usual row step; the y values inside layout are
	 * offsets from top.
	 */
	private static final int W = 330, ROW = 20;
	private static final int AMBER = 0xFFDDAA00, MAGENTA = 0xFFE04AA8, BG = 0xE0141018;
	/**
	 * Caps the nearby-werewolf rows in both the founding and the invite lists; any further entries
	 * are not shown.
	 */
	private static final int MAX_NEARBY_SHOWN = 3;

	/**
	 * A text row recorded by the real layout pass; y already includes top, and x is the centre of
	 * the text when centered is true.
	 */
	private record Line(int x, int y, String text, int color, boolean centered) {}

	private final List<Line> lines = new ArrayList<>();
	private final boolean focusShare;
	private EditBox nameBox;
	/**
	 * Keeps the typed pack name across rebuilds, because build drops nameBox and the real pass
	 * creates a fresh box seeded from this value.
	 */
	private String pendingName = "";
	/**
	 * age counts the ticks the screen has been open and sets the refresh cadence.
	 */
	private int left, top, panelH, age = 0;

	public WerewolfPackScreen(boolean focusShare) {
		super(Component.m_237113_("Werewolf Pack"));
		this.focusShare = focusShare;
	}

	@Override
	protected void m_7856_() {
		build();
	}

	/** Rebuilds the panel with the current state, keeping any pack name typed so far. */
	public void onStateChanged() {
		if (nameBox != null)
			pendingName = nameBox.m_94155_();
		build();
	}

	private void build() {
		// left depends only on the screen width, so it is set before the dry pass; top is still
		// stale then, which is harmless because the dry pass records nothing.
		left = (this.f_96543_ - W) / 2;
		this.m_169413_();
		lines.clear();
		nameBox = null;
		// pass 1 (dry) measures panel height, pass 2 builds at the centered top
		panelH = layout(true);
		// Example: with a screen height of 240 and panelH 200, top is 20; a panel taller than the
		// screen gives a negative value, which is clamped to 4.
		top = Math.max(4, (this.f_96544_ - panelH) / 2);
		this.m_169413_();
		lines.clear();
		nameBox = null;
		layout(false);
	}

	// ---- layout DSL ---------------------------------------------------------

	private void text(boolean dry, int x, int y, String s, int color, boolean centered) {
		// Adding top here lets layout work in relative offsets before top is known.
		if (!dry)
			lines.add(new Line(x, top + y, s, color, centered));
	}

	private Button button(boolean dry, int x, int y, int w, String label, Runnable r) {
		// Returns null on the dry pass, so any caller that keeps the result must check for null.
		if (dry)
			return null;
		return this.m_142416_(Button.m_253074_(Component.m_237113_(label), b -> r.run())
				.m_252987_(x, top + y, w, 16).m_253136_());
	}

	private void act(int type, UUID target, String text) {
		WerewolfPackSystem.NET.sendToServer(new WerewolfPackSystem.ActionPacket(type, target, text));
	}

	/** Draws (dry=false) or measures (dry=true) the whole panel. Returns total height from title top. */
	private int layout(boolean dry) {
		WerewolfPackSystem.StatePacket s = PackClientHooks.state;
		int cx = left + W / 2;
		int y = 8;
		text(dry, cx, y, focusShare ? "\u00A7d\u00A7l\u2726 PACK SHARE \u2726" : "\u00A76\u00A7l\u2726 WEREWOLF PACK \u2726", 0xFFFFFFFF, true);
		y += 16;

		// No state packet has arrived yet, so the panel shows only a loading line and Close.
		if (s == null) {
			text(dry, cx, y, "\u00A77Loading...", -1, true);
			y += ROW - 4;
			button(dry, cx - 35, y, 70, "Close", this::m_7379_);
			return y + 26;
		}

		if (s.inPack) {
			// Stays "?" when no member id matches the alpha id.
			String alphaName = "?";
			for (WerewolfPackSystem.Member m : s.members)
				if (m.id.equals(s.alpha))
					alphaName = m.name;
			text(dry, cx, y, "\u00A7e" + s.packName + " \u00A78\u2022 \u00A77alpha \u00A76" + alphaName, -1, true);
		} else {
			text(dry, cx, y, "\u00A77You are not in a pack.", -1, true);
		}
		y += ROW - 2;

		if (!s.inPack) {
			// invitation banner
			if (!s.inviteFrom.isEmpty()) {
				text(dry, left + 12, y + 4, "\u00A7e" + s.inviteFrom + " \u00A77invites you to \u00A7e" + s.invitePack, -1, false);
				button(dry, left + W - 128, y, 58, "Accept", () -> act(WerewolfPackSystem.A_ACCEPT, null, ""));
				button(dry, left + W - 66, y, 54, "Decline", () -> act(WerewolfPackSystem.A_DECLINE, null, ""));
				y += ROW + 4;
			}
			// found a pack
			text(dry, left + 12, y, "\u00A76Found a pack", -1, false);
			y += 12;
			if (!dry) {
				nameBox = new EditBox(this.f_96547_, left + 12, top + y, 200, 16, Component.m_237113_("Pack name"));
				nameBox.m_94199_(20);
				nameBox.m_257771_(Component.m_237113_("Pack name"));
				nameBox.m_94144_(pendingName);
				m_142416_(nameBox);
			}
			// The lambda reads nameBox when clicked rather than when built, so it sends the
			// current text; an absent box sends an empty name.
			button(dry, left + 220, y, 98, "Found Pack", () -> act(WerewolfPackSystem.A_CREATE, null, nameBox == null ? "" : nameBox.m_94155_()));
			y += ROW + 6;
			// nearby werewolves to invite
			text(dry, left + 12, y, "\u00A76Nearby werewolves", -1, false);
			y += 12;
			int shown = 0;
			for (WerewolfPackSystem.Nearby n : s.nearby) {
				// shown is incremented before the cap check, so with five entries it ends at 4
				// after three rows; it stays 0 only when the list is empty.
				if (shown++ >= MAX_NEARBY_SHOWN)
					break;
				text(dry, left + 12, y, "\u00A7f" + n.name + (n.hybrid ? " \u00A75hybrid" : "")
						+ (n.packName.isEmpty() ? "" : " \u00A78(in " + n.packName + ")"), -1, false);
				y += 12;
			}
			if (shown == 0) {
				text(dry, left + 12, y, "\u00A78Nobody nearby.", -1, false);
				y += 12;
			}
			text(dry, left + 12, y + 2, "\u00A78Found a pack to invite them.", -1, false);
			y += ROW;
			button(dry, cx - 35, y, 70, "Close", this::m_7379_);
			return y + 26;
		}

		// ---- in a pack: member roster ----
		text(dry, left + 12, y, "\u00A76Pack members \u00A78(" + s.members.size() + "/6)", -1, false);
		y += 12;
		for (WerewolfPackSystem.Member m : s.members) {
			boolean isAlpha = m.id.equals(s.alpha);
			text(dry, left + 12, y + 4, (isAlpha ? "\u00A76\u265B " : "\u00A7f   ") + m.name, -1, false);
			String tags = (m.online ? "\u00A7aonline" : "\u00A78offline")
					+ (m.hybrid ? " \u00A75hybrid" : "") + (m.lent ? " \u00A7dlent" : "");
			text(dry, left + 112, y + 4, tags, -1, false);
			// Kick and Share appear only for an alpha viewing another member; Share also needs
			// canLend and an online, non-hybrid member.
			if (s.viewerIsAlpha && !isAlpha) {
				button(dry, left + W - 50, y, 40, "Kick", () -> act(WerewolfPackSystem.A_KICK, m.id, ""));
				if (s.canLend && !m.hybrid && m.online)
					button(dry, left + W - 50 - 74, y, 70, m.lent ? "\u00A7dShare: ON" : "Share: OFF",
							() -> act(WerewolfPackSystem.A_LEND, m.id, ""));
			}
			y += ROW;
		}

		if (s.viewerIsAlpha) {
			text(dry, left + 12, y + 2,
					s.canLend ? "\u00A7dPack Share: lent packmates can Partial Shift within 64 blocks of you."
							: "\u00A78Only a hybrid alpha can share Partial Shift.", -1, false);
			y += ROW - 4;
			// nearby invites
			text(dry, left + 12, y, "\u00A76Invite nearby werewolves", -1, false);
			y += 12;
			int shown = 0;
			for (WerewolfPackSystem.Nearby n : s.nearby) {
				if (shown++ >= MAX_NEARBY_SHOWN)
					break;
				text(dry, left + 12, y + 4, "\u00A7f" + n.name + (n.hybrid ? " \u00A75hybrid" : ""), -1, false);
				// Checks run in order: a werewolf already in a pack, then a full pack, and only
				// otherwise an Invite button.
				if (!n.packName.isEmpty())
					text(dry, left + W - 110, y + 4, "\u00A78in " + n.packName, -1, false);
				else if (s.members.size() >= WerewolfPackSystem.MAX_MEMBERS)
					text(dry, left + W - 110, y + 4, "\u00A78pack full", -1, false);
				else
					button(dry, left + W - 62, y, 52, "Invite", () -> act(WerewolfPackSystem.A_INVITE, n.id, ""));
				y += ROW;
			}
			if (shown == 0) {
				text(dry, left + 12, y + 2, "\u00A78Nobody nearby (32 blocks).", -1, false);
				y += ROW - 4;
			}
		}

		y += 6;
		// footer actions
		if (!s.viewerIsAlpha) {
			// The label shows the remaining lock seconds, for example "Challenge (12s)", while
			// challengeLockSecs is above zero.
			Button c = button(dry, left + 12, y, 130,
					s.challengeLockSecs > 0 ? "Challenge (" + s.challengeLockSecs + "s)" : "Challenge Alpha",
					() -> act(WerewolfPackSystem.A_CHALLENGE, null, ""));
			// On the dry pass c is null; on the real pass the button is inactive until the lock
			// reaches zero.
			if (c != null)
				c.f_93623_ = s.challengeLockSecs <= 0;
			button(dry, left + 150, y, 84, "Leave Pack", () -> act(WerewolfPackSystem.A_LEAVE, null, ""));
			button(dry, left + W - 70, y, 58, "Close", this::m_7379_);
		} else {
			button(dry, left + 12, y, 90, "Leave Pack", () -> act(WerewolfPackSystem.A_LEAVE, null, ""));
			button(dry, left + W - 70, y, 58, "Close", this::m_7379_);
		}
		return y + 26;
	}

	@Override
	public void m_86600_() {
		super.m_86600_();
		// Because age is incremented first, the first refresh goes out on the tenth tick, not on
		// the first.
		if (++age % 10 == 0) // refresh state twice a second while open
			act(WerewolfPackSystem.A_REFRESH, null, "");
	}

	@Override
	public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
		// Enter in the name box founds the pack like the button would
		if ((keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) && nameBox != null && nameBox.m_93696_()) {
			act(WerewolfPackSystem.A_CREATE, null, nameBox.m_94155_());
			return true;
		}
		return super.m_7933_(keyCode, scanCode, modifiers);
	}

	@Override
	public boolean m_7043_() {
		return false;
	}

	@Override
	public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
		m_280273_(g);
		int edge = focusShare ? MAGENTA : AMBER;
		// The fill comes first and the four one-pixel strips then outline it, so the border lies
		// on top of the background.
		g.m_280509_(left, top, left + W, top + panelH, BG);
		g.m_280509_(left, top, left + W, top + 1, edge);
		g.m_280509_(left, top + panelH - 1, left + W, top + panelH, edge);
		g.m_280509_(left, top, left + 1, top + panelH, edge);
		g.m_280509_(left + W - 1, top, left + W, top + panelH, edge);
		// The lines are drawn after the panel so that the text sits over it; the super call comes
		// last.
		for (Line l : lines) {
			if (l.centered())
				g.m_280137_(this.f_96547_, l.text(), l.x(), l.y(), l.color());
			else
				g.m_280056_(this.f_96547_, l.text(), l.x(), l.y(), l.color(), false);
		}
		super.m_88315_(g, mx, my, pt);
	}
}
