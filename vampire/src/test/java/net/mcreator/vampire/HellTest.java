/*
 * Checks the Hell dimension. The /hell command refuses survival players and takes a creative
 * player in and back out. A psychic ruler of hell can summon a gate that carries him in when he
 * stands on it and then is removed.
 */
package net.mcreator.vampire;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mcreator.vampire.client.renderer.HellPortalRenderer;
import net.mcreator.vampire.entity.HellPortalEntity;
import net.mcreator.vampire.eventhandlers.HellDimension;
import net.mcreator.vampire.procedures.NaturesRejectSystem;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;
import standin.Host;

class HellTest {
	@Test
	void hellCommandTakesACreativePlayerToHellAndBack() throws Exception {
		Host host = Game.host();
		host.player.m_143403_(GameType.SURVIVAL);
		// In survival the command only replies with the refusal, read here as the first line it
		// returns.
		assertEquals("§cThe /hell command only works in creative mode.", host.command("/hell").get(0).getString());
		host.player.m_143403_(GameType.CREATIVE);
		host.command("/hell");
		assertEquals(HellDimension.HELL, host.player.m_9236_().m_46472_());
		host.command("/hell leave");
		assertEquals(Level.f_46428_, host.player.m_9236_().m_46472_());
		host.player.m_143403_(GameType.SURVIVAL);
	}

	@Test
	void aRulersHellGateTakesHimIntoHellWhenHeStepsIn() throws Exception {
		Host host = Game.host();
		ServerPlayer p = host.player;
		NaturesRejectSystem.grantAdv(p, "vampire:psychic");
		NaturesRejectSystem.grantAdv(p, "vampire:ruler_of_hell");
		host.command("/pability hell_gate");
		HellPortalEntity gate = null;
		// Keeps the last HellPortalEntity found among the level's entities. If none was spawned,
		// gate stays null and the next line fails.
		for (Entity e : p.m_284548_().m_8583_())
			if (e instanceof HellPortalEntity portal)
				gate = portal;
		assertInstanceOf(HellPortalRenderer.class, host.client.m_91290_().m_114382_(gate));
		p.m_6034_(gate.m_20185_(), gate.m_20186_(), gate.m_20189_());
		// Ten ticks standing at the gate's position must move the player into Hell, after which
		// gate.m_213877_() must be true.
		host.tick(10);
		assertEquals(HellDimension.HELL, p.m_9236_().m_46472_());
		assertTrue(gate.m_213877_());
		// Brings the player back so later tests start outside Hell.
		HellDimension.leave(p);
	}
}
