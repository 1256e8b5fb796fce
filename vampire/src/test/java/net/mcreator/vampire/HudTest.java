/*
 * Checks the mod's HUD and its settings tab on the shared Host. The first test switches the player
 * between psychic and vampire and checks that the HUD shows each race's readouts. The second
 * clicks through the settings tab, reads the saved properties file and checks the redrawn HUD.
 * RpgHudSettings is reset at the start and end so saved choices do not leak between tests.
 */
package net.mcreator.vampire;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.List;
import java.util.Properties;
import net.mcreator.vampire.client.RpgHudSettings;
import net.mcreator.vampire.eventhandlers.PsychicEnergySystem;
import net.mcreator.vampire.eventhandlers.RaceScreen;
import net.mcreator.vampire.eventhandlers.VampireSkillSystem;
import net.mcreator.vampire.network.VampireModVariables;
import net.mcreator.vampire.procedures.NaturesRejectSystem;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import org.junit.jupiter.api.Test;
import standin.Host;

class HudTest {
	/**
	 * Closes any open screen, removes each listed race advancement, grants only the one asked for,
	 * and waits 40 ticks so the HUD shows the new race. It returns the same shared Host.
	 */
	private static Host as(String advancement) throws Exception {
		Host host = Game.host();
		host.client.m_91152_(null);
		for (String t : new String[]{"vampire_base", "original_vampire", "psychic", "immortal", "bloodline_knowledge"})
			NaturesRejectSystem.revokeAdv(host.player, "vampire:" + t);
		NaturesRejectSystem.grantAdv(host.player, "vampire:" + advancement);
		host.tick(40);
		return host;
	}

	@Test
	void theHudDrawsTheReadoutsOfThePlayersRace() throws Exception {
		RpgHudSettings.reset();
		Host host = as("psychic");
		host.player.m_21153_(20f);
		// A 6-damage hit from 20 gives the 14/20 health readout, and the value 15 set next gives
		// the 15/20 hunger readout.
		host.player.m_6469_(host.player.m_269291_().m_269264_(), 6f);
		host.player.m_36324_().m_38705_(15);
		host.tick(1);
		List<String> hud = host.hud();
		assertTrue(hud.contains(Integer.toString((int) PsychicEnergySystem.get(host.player))), "psychic energy: " + hud);
		assertTrue(hud.contains("Player") && hud.contains("14/20"), hud.toString());
		assertTrue(hud.contains("15/20"), "hunger: " + hud);
		host.player.m_21153_(20f);
		host.player.m_36324_().m_38705_(20);
		// Switches the same player to vampire, so the blood and level readouts come from the same
		// host.
		as("vampire_base");
		hud = host.hud();
		VampireModVariables.PlayerVariables vars = host.player.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		assertTrue(hud.contains((int) vars.blood + "/" + (int) vars.max_blood), "blood: " + hud);
		assertTrue(hud.contains(Integer.toString(VampireSkillSystem.level(host.player))) && hud.contains("+" + VampireSkillSystem.availablePoints(host.player)), "level pill: " + hud);
	}

	@Test
	void theSettingsTabChangesAndSavesTheHud() throws Exception {
		RpgHudSettings.reset();
		Host host = as("vampire_base");
		host.press(RaceScreen.OPEN_KEY);
		host.tick(1);
		Screen screen = host.client.f_91080_;
		// Clicks at x 63 + 6 * 58 = 411, y 46 to open the settings tab. The render that follows
		// lays it out before the Sleek button at (330, 100) is clicked.
		screen.m_6375_(63 + 6 * 58, 46, 0);
		screen.m_88315_(new GuiGraphics(), 0, 0, 0f);
		assertTrue(screen.m_6375_(330, 100, 0), "Sleek");
		// Scrolls by -20 at (100, 150), which brings the Player Name toggle to y 185 for the next
		// click.
		screen.m_6050_(100, 150, -20);
		screen.m_88315_(new GuiGraphics(), 0, 0, 0f);
		assertTrue(screen.m_6375_(100, 185, 0), "Player Name");
		Properties saved = new Properties();
		// Settings are saved to vampire_hud.properties in the client's game directory. After the
		// two clicks, style must be 1 and showName false.
		try (Reader r = new FileReader(new File(host.client.f_91069_, "vampire_hud.properties"))) {
			saved.load(r);
		}
		assertEquals("1", saved.getProperty("style"));
		assertEquals("false", saved.getProperty("showName"));
		host.client.m_91152_(null);
		// Adds 5 minus f_36078_ so that the value ends at exactly 5, which the sleek style shows
		// as the LV 5 badge.
		host.player.m_6749_(5 - host.player.f_36078_);
		host.tick(1);
		List<String> hud = host.hud();
		assertTrue(hud.contains("LV 5"), "sleek level badge: " + hud);
		assertFalse(hud.contains("Player"), hud.toString());
		RpgHudSettings.reset();
	}
}
