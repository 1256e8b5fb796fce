package net.mcreator.vampire;

import java.util.List;
import net.mcreator.vampire.network.VampireModVariables;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import standin.Host;

final class Game {
	private static Host host;

	static synchronized Host host() throws Exception {
		if (host == null) {
			host = Host.start();
		}
		return host;
	}

	static VampireModVariables.PlayerVariables vars(ServerPlayer p) {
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

	// Clicks the first string drawn that starts with the label, as a player clicks what they read.
	static void click(Screen s, String label) {
		GuiGraphics g = new GuiGraphics();
		s.m_88315_(g, 0, 0, 0f);
		GuiGraphics.DrawnText d = g.drawn.stream().filter(t -> t.text().startsWith(label)).findFirst().orElseThrow();
		s.m_6375_(d.x() + 1, d.y() + 1, 0);
	}
}
