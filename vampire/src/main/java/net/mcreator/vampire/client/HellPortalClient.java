/*
 * Registers HellPortalRenderer as the renderer for the HELL_PORTAL entity type when renderer
 * registration fires on the mod event bus, on the client only.
 */
package net.mcreator.vampire.client;

import net.mcreator.vampire.client.renderer.HellPortalRenderer;
import net.mcreator.vampire.init.VampireModEntities;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD, value = {Dist.CLIENT})
public class HellPortalClient {
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(VampireModEntities.HELL_PORTAL.get(), HellPortalRenderer::new);
    }
}
