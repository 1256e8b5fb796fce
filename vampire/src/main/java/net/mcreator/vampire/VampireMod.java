/*
 * Mod entry point: its constructor gives each of the six deferred registers to the mod event bus,
 * so their blocks, items, entities, effects, particles and menus are registered when that bus
 * fires.
 */
package net.mcreator.vampire;

import net.mcreator.vampire.init.VampireModBlocks;
import net.mcreator.vampire.init.VampireModEntities;
import net.mcreator.vampire.init.VampireModItems;
import net.mcreator.vampire.init.VampireModMenus;
import net.mcreator.vampire.init.VampireModMobEffects;
import net.mcreator.vampire.init.VampireModParticleTypes;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod("vampire")
public class VampireMod {
	public VampireMod() {
		// The mod's own event bus, not the game bus; the registers listen only here.
		IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
		VampireModBlocks.REGISTRY.register(bus);
		VampireModItems.REGISTRY.register(bus);
		VampireModEntities.REGISTRY.register(bus);
		VampireModMobEffects.REGISTRY.register(bus);
		VampireModParticleTypes.REGISTRY.register(bus);
		VampireModMenus.REGISTRY.register(bus);
	}
}
