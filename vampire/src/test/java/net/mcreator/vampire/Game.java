/*
 * Shared helpers for the test classes: one Host started on first use and reused by every test,
 * quick access to a player's mod variables, and ways to read and click the text a screen draws.
 */
package net.mcreator.vampire;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.mcreator.vampire.eventhandlers.SpellWheelKeybind;
import net.mcreator.vampire.network.VampireModVariables;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import org.lwjgl.glfw.GLFW;
import standin.Host;

final class Game {
	private static Host host;

	/**
	 * Synchronized so that concurrent callers start only one Host. It is never stopped here, so
	 * world and player state carry over from test to test.
	 */
	static synchronized Host host() throws Exception {
		if (host == null) {
			host = Host.start();
		}
		return host;
	}

	static VampireModVariables.PlayerVariables vars(ServerPlayer p) {
		// Returns null when the player has no variables capability attached.
		return p.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
	}

	static List<String> text(List<Component> lines) {
		return lines.stream().map(Component::getString).toList();
	}

	static List<String> drawn(Screen s) {
		GuiGraphics g = new GuiGraphics();
		s.m_88315_(g, 0, 0, 0f);
		return g.drawn.stream().map(GuiGraphics.DrawnText::text).toList();
	}

	// The comma key opens the wheel, turned to the tab with this title.
	static Screen wheel(Host host, String title) {
		host.press(SpellWheelKeybind.OPEN_WHEEL);
		host.tick(1);
		Screen wheel = host.client.f_91080_;
		// Presses the right arrow at most 12 times. If no tab shows the title by then, the assert
		// below fails and names it.
		for (int i = 0; i < 12 && !drawn(wheel).contains(title); i++)
			wheel.m_7933_(GLFW.GLFW_KEY_RIGHT, 0, 0);
		assertTrue(drawn(wheel).contains(title), title);
		return wheel;
	}

	// Clicks the first string drawn that starts with the label, as a player clicks what they read.
	static void click(Screen s, String label) {
		GuiGraphics g = new GuiGraphics();
		s.m_88315_(g, 0, 0, 0f);
		GuiGraphics.DrawnText d = g.drawn.stream().filter(t -> t.text().startsWith(label)).findFirst().orElseThrow();
		// Clicks one unit right of and below the point where the text was drawn, so the click
		// lands inside the label.
		s.m_6375_(d.x() + 1, d.y() + 1, 0);
	}
}
