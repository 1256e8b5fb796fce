/*
 * Drives the psychic gift through a shared game host: commands, ticks and wheel key presses go in,
 * and results come back as command replies, messages the player received, HUD text and advancement
 * checks. Every test sets the "vampire:psychic" advancement first, since the commands and rules
 * checked here hinge on it.
 */
package net.mcreator.vampire;

import static net.mcreator.vampire.Game.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.client.gui.screens.Screen;
import net.mcreator.vampire.procedures.NaturesRejectSystem;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Spider;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.Host;

class PsychicTest {
	/**
	 * Spawns a spider in the player's level, offset 3 on the first coordinate from the player;
	 * Mind Sense later counts it as the one hostile mind.
	 */
	private static Spider spiderNear(ServerPlayer p) {
		Spider s = EntityType.f_20479_.m_20615_(p.m_9236_());
		s.m_6034_(p.m_20185_() + 3, p.m_20186_(), p.m_20189_());
		p.m_9236_().m_7967_(s);
		return s;
	}

	@Test
	void energyIsSetRegeneratesAndShowsOnTheHud() throws Exception {
		Host host = Game.host();
		NaturesRejectSystem.grantAdv(host.player, "vampire:psychic");
		host.tick(40);
		assertEquals("§3Psychic energy set to §f30", host.command("/penergy set 30").get(0).getString());
		// Twenty ticks raise the energy from 30 to 32, so regeneration is 2 per 20 ticks; the HUD
		// must then draw "32" and "/100" as separate strings.
		host.tick(20);
		assertEquals("§3Psychic energy: §f32/100", host.command("/penergy").get(0).getString());
		List<String> hud = host.hud();
		assertTrue(hud.contains("32") && hud.contains("/100"), hud.toString());
	}

	@Test
	void killsRaiseThePsychicLevelAndTheWheelCastsAnAbility() throws Exception {
		Host host = Game.host();
		ServerPlayer p = host.player;
		NaturesRejectSystem.grantAdv(p, "vampire:psychic");
		// With 99 kills recorded, the single kill below must announce psychic level 2; only
		// messages received after index from are searched.
		host.command("/pability setkills 99");
		int from = p.received.size();
		Spider prey = spiderNear(p);
		prey.m_6469_(p.m_269291_().m_269333_(p), 1000f);
		assertTrue(text(p.received.subList(from, p.received.size())).contains("§3§l✦ PSYCHIC LEVEL 2 ✦"));
		assertEquals("§3§lPsychic level 2/10", host.command("/pability level").get(0).getString());

		host.command("/penergy set 100");
		Spider sensed = spiderNear(p);
		host.client.m_91152_(null);
		Screen wheel = Game.wheel(host, "PSYCHIC ABILITIES");
		from = p.received.size();
		// Key 2 takes energy from 100 to 85, a cost of 15, and its first reply counts exactly the
		// one spider spawned for it.
		wheel.m_7933_(GLFW.GLFW_KEY_2, 0, 0); // Mind Sense
		assertEquals("§3You feel §f1 §3mind nearby: §f0 §3players, §c1 §3hostile, §a0 §3other.", p.received.get(from).getString());
		assertEquals("§3Psychic energy: §f85/100", host.command("/penergy").get(0).getString());
		sensed.m_146870_();
	}

	@Test
	void castingIsRefusedWithoutTheGiftTheLevelOrTheEnergy() throws Exception {
		Host host = Game.host();
		// Refusals are checked in order: no gift, then level 1 with zero kills against the level-2
		// Psychic Pain, then 5 energy against the 45 Psychic Blast needs.
		NaturesRejectSystem.revokeAdv(host.player, "vampire:psychic");
		assertEquals("§cOnly psychics can use these abilities.", host.command("/pability mind_read").get(0).getString());
		NaturesRejectSystem.grantAdv(host.player, "vampire:psychic");
		host.command("/pability setkills 0");
		assertEquals("§cPsychic Pain needs psychic level 2 (you are level 1).", host.command("/pability pain").get(0).getString());
		host.command("/penergy set 5");
		assertEquals("§cNot enough psychic energy for Psychic Blast §7(need §f45§7, have §f5§7)", host.command("/pability mind_blast").get(0).getString());
	}

	@Test
	void aPsychicLosesWitchKnowledgeAndLosesTheGiftToVampirism() throws Exception {
		Host host = Game.host();
		ServerPlayer p = host.player;
		NaturesRejectSystem.grantAdv(p, "vampire:psychic");
		NaturesRejectSystem.grantAdv(p, "vampire:bloodline_knowledge");
		// from is not reset, so the second message check scans everything received over both
		// ticks.
		int from = p.received.size();
		// One tick is enough for witch knowledge to be stripped from a psychic while the gift
		// stays; granting vampire_base then removes the gift itself within one tick.
		host.tick(1);
		assertFalse(NaturesRejectSystem.hasAdv(p, "vampire:bloodline_knowledge"));
		assertTrue(NaturesRejectSystem.hasAdv(p, "vampire:psychic"));
		assertTrue(text(p.received.subList(from, p.received.size())).contains("§cYou cannot possess the powers of a witch as a psychic."));
		NaturesRejectSystem.grantAdv(p, "vampire:vampire_base");
		host.tick(1);
		assertFalse(NaturesRejectSystem.hasAdv(p, "vampire:psychic"));
		assertTrue(text(p.received.subList(from, p.received.size())).contains("§5The magic of immortality strips away your psychic powers."));
		NaturesRejectSystem.revokeAdv(p, "vampire:vampire_base");
	}
}
