// Stand-in for Minecraft's EntityRendererProvider (host, not rebuilt): a factory of an entity renderer from the shared context.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> m_174009_(Context context);

    class Context {
        private final EntityRenderDispatcher f_174010_;
        private final EntityModelSet f_174014_;
        /**
         * A fresh ModelManager per context, whereas Minecraft hands the context the client's model
         * manager.
         */
        private final ModelManager modelManager = new ModelManager();

        public Context(EntityRenderDispatcher dispatcher, EntityModelSet models) {
            this.f_174010_ = dispatcher;
            this.f_174014_ = models;
        }

        public EntityRenderDispatcher m_174022_() {
            return f_174010_;
        }

        public EntityModelSet m_174027_() {
            return f_174014_;
        }

        public ModelPart m_174023_(ModelLayerLocation layer) {
            return f_174014_.m_171103_(layer);
        }

        public ModelManager m_266367_() {
            return modelManager;
        }

        public ItemInHandRenderer m_234598_() {
            return f_174010_.itemInHandRenderer;
        }
    }
}
