// Stand-in for Minecraft's EntityModelSet (host, not rebuilt): bakes model parts from the layer definitions it holds.
package net.minecraft.client.model.geom;

import java.util.Map;
import net.minecraft.client.model.geom.builders.LayerDefinition;

public class EntityModelSet {
    private final Map<ModelLayerLocation, LayerDefinition> f_171101_;

    public EntityModelSet(Map<ModelLayerLocation, LayerDefinition> roots) {
        this.f_171101_ = roots;
    }

    public ModelPart m_171103_(ModelLayerLocation layer) {
        LayerDefinition def = f_171101_.get(layer);
        if (def == null) {
            throw new IllegalArgumentException("No model for layer " + layer);
        }
        return def.m_171564_();
    }
}
