/*
 * Binds each of the eight entity types declared in VampireModEntities to a renderer factory, on
 * the client side only.
 */
package net.mcreator.vampire.init;

import net.mcreator.vampire.client.renderer.BlockEntityRenderer;
import net.mcreator.vampire.client.renderer.DesicationEntityRenderer;
import net.mcreator.vampire.client.renderer.EyesRenderer;
import net.mcreator.vampire.client.renderer.HellPortalRenderer;
import net.mcreator.vampire.client.renderer.RingleftRenderer;
import net.mcreator.vampire.client.renderer.SiphonRenderer;
import net.mcreator.vampire.client.renderer.SpiritRenderer;
import net.mcreator.vampire.client.renderer.VampireEntityRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * value = Dist.CLIENT keeps the class from being subscribed on a dedicated server, where the
 * client renderer classes it references cannot be used.
 */
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class VampireModEntityRenderers {
	@SubscribeEvent
	public static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
		// Each constructor reference is a factory that Forge calls later with a render context.
		// get() works here because renderers are registered after the entity registry is filled. A
		// type with no line here has no renderer on the client.
		event.registerEntityRenderer(VampireModEntities.EYES.get(), EyesRenderer::new);
		event.registerEntityRenderer(VampireModEntities.RINGLEFT.get(), RingleftRenderer::new);
		event.registerEntityRenderer(VampireModEntities.SIPHON.get(), SiphonRenderer::new);
		event.registerEntityRenderer(VampireModEntities.DESICATION_ENTITY.get(), DesicationEntityRenderer::new);
		event.registerEntityRenderer(VampireModEntities.VAMPIRE_ENTITY.get(), VampireEntityRenderer::new);
		event.registerEntityRenderer(VampireModEntities.SPIRIT.get(), SpiritRenderer::new);
		event.registerEntityRenderer(VampireModEntities.HELL_PORTAL.get(), HellPortalRenderer::new);
		event.registerEntityRenderer(VampireModEntities.BLOCK_ENTITY.get(), BlockEntityRenderer::new);
	}
}
