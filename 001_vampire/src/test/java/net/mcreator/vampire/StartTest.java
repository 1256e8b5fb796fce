package net.mcreator.vampire;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mcreator.vampire.potion.ShockedMobEffect;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class StartTest {
	@Test
	void loadingRegistersTheModsEffectsAndParticles() throws Exception {
		Game.host();
		assertInstanceOf(ShockedMobEffect.class, ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("vampire", "shocked")));
		assertTrue(ForgeRegistries.PARTICLE_TYPES.containsKey(new ResourceLocation("vampire", "telekenesis_sphere")));
		assertTrue(ForgeRegistries.BLOCKS.containsKey(new ResourceLocation("vampire", "white_oak_log")));
	}

	@Test
	void anUnknownCommandSaysSo() throws Exception {
		String reply = Game.host().command("/nosuchcommand").get(0).getString();
		assertTrue(reply.startsWith("Unknown or incomplete command"), reply);
	}
}
