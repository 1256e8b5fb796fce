package net.mcreator.vampire;

import net.mcreator.vampire.init.VampireModBlocks;
import net.mcreator.vampire.init.VampireModMobEffects;
import net.mcreator.vampire.init.VampireModParticleTypes;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod("vampire")
public class VampireMod {
	public VampireMod() {
		IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
		VampireModBlocks.REGISTRY.register(bus);
		VampireModMobEffects.REGISTRY.register(bus);
		VampireModParticleTypes.REGISTRY.register(bus);
	}
}
