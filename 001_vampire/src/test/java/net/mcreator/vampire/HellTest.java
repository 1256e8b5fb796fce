package net.mcreator.vampire;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.mcreator.vampire.eventhandlers.HellDimension;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;
import standin.Host;

class HellTest {
	@Test
	void hellCommandTakesACreativePlayerToHellAndBack() throws Exception {
		Host host = Game.host();
		host.player.m_143403_(GameType.SURVIVAL);
		assertEquals("§cThe /hell command only works in creative mode.", host.command("/hell").get(0).getString());
		host.player.m_143403_(GameType.CREATIVE);
		host.command("/hell");
		assertEquals(HellDimension.HELL, host.player.m_9236_().m_46472_());
		host.command("/hell leave");
		assertEquals(Level.f_46428_, host.player.m_9236_().m_46472_());
		host.player.m_143403_(GameType.SURVIVAL);
	}
}
