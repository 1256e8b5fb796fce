/*
 * Client-only mod-bus listener that binds the telekinesis sphere particle type to a sprite-set
 * provider; the type must already be registered in VampireModParticleTypes.
 */
package net.mcreator.vampire.init;

import net.mcreator.vampire.client.particle.TelekenesisSphereParticle;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class VampireModParticles {
	@SubscribeEvent
	public static void registerParticles(RegisterParticleProvidersEvent event) {
		event.registerSpriteSet(VampireModParticleTypes.TELEKENESIS_SPHERE.get(), TelekenesisSphereParticle::provider);
	}
}
