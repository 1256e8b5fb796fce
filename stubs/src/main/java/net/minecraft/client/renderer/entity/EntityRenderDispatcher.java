// Stand-in for Minecraft's EntityRenderDispatcher (host, not rebuilt): the renderers by entity type and the player skins, and the one item-in-hand renderer.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.EntityRenderersEvent;

public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> f_114362_ = new HashMap<>();
    private final Map<String, EntityRenderer<? extends Player>> f_114363_ = new HashMap<>();
    public final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        if (entity instanceof AbstractClientPlayer player) {
            // An unknown model name gives null here, whereas Minecraft falls back to the "default"
            // renderer.
            return (EntityRenderer<? super T>) f_114363_.get(player.m_108564_());
        }
        return (EntityRenderer<? super T>) f_114362_.get(entity.m_6095_());
    }

    // Host side: bakes the vanilla and registered layers, builds every registered renderer and the
    // two player skins, and returns the AddLayers event for the loader to post.
    public EntityRenderersEvent.AddLayers build(Map<ModelLayerLocation, Supplier<LayerDefinition>> layers, Map<EntityType<?>, EntityRendererProvider<?>> providers) {
        Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();
        // All four vanilla player layers share one plain humanoid mesh, whereas in Minecraft the
        // player meshes add sleeve and jacket parts and the armor meshes are grown.
        LayerDefinition humanoid = LayerDefinition.m_171565_(HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0), 64, 64);
        roots.put(ModelLayers.f_171162_, humanoid);
        roots.put(ModelLayers.f_171166_, humanoid);
        roots.put(ModelLayers.f_171164_, humanoid);
        roots.put(ModelLayers.f_171165_, humanoid);
        layers.forEach((id, def) -> roots.put(id, def.get()));
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(this, new EntityModelSet(roots));
        f_114362_.clear();
        providers.forEach((type, provider) -> f_114362_.put(type, provider.m_174009_(context)));
        f_114363_.clear();
        f_114363_.put("default", new PlayerRenderer(context, false));
        f_114363_.put("slim", new PlayerRenderer(context, true));
        return new EntityRenderersEvent.AddLayers(f_114362_, f_114363_, context);
    }
}
