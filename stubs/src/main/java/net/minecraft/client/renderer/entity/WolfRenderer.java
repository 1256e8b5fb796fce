// Stand-in for Minecraft's WolfRenderer (host, not rebuilt): the wolf renderer with the vanilla wolf texture.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.WolfModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Wolf;

public class WolfRenderer extends MobRenderer<Wolf, WolfModel<Wolf>> {
    private static final ResourceLocation WOLF_LOCATION = new ResourceLocation("textures/entity/wolf/wolf.png");

    public WolfRenderer(EntityRendererProvider.Context context) {
        super(context, new WolfModel<>(), 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(Wolf wolf) {
        return WOLF_LOCATION;
    }
}
