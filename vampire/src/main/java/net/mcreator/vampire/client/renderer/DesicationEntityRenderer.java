/*
 * Draws DesicationEntityEntity with a HumanoidModel baked from ModelLayers.f_171162_, passing 0.5
 * as the renderer's third constructor value. It adds a HumanoidArmorLayer built from two more
 * models, baked from f_171164_ and f_171165_, together with context.m_266367_().
 */
package net.mcreator.vampire.client.renderer;

import net.mcreator.vampire.entity.DesicationEntityEntity;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;

public class DesicationEntityRenderer extends HumanoidMobRenderer<DesicationEntityEntity, HumanoidModel<DesicationEntityEntity>> {
	public DesicationEntityRenderer(EntityRendererProvider.Context context) {
		super(context, new HumanoidModel(context.m_174023_(ModelLayers.f_171162_)), (float) 0.5);
		this.m_115326_(new HumanoidArmorLayer(this, new HumanoidModel(context.m_174023_(ModelLayers.f_171164_)), new HumanoidModel(context.m_174023_(ModelLayers.f_171165_)), context.m_266367_()));
	}

	@Override
	public ResourceLocation m_5478_(DesicationEntityEntity entity) {
		// The entity argument is not read, so every instance gets this one texture; a new
		// ResourceLocation is created on each call.
		return new ResourceLocation("vampire:textures/entities/desication_entity.png");
	}
}
