// Stand-in for Minecraft's PartDefinition (host, not rebuilt): a part's cubes, pose and named children; bakes to a ModelPart.
package net.minecraft.client.model.geom.builders;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

public class PartDefinition {
    private final PartPose f_171577_;
    private final Map<String, PartDefinition> f_171579_ = new LinkedHashMap<>();

    PartDefinition(PartPose pose) {
        this.f_171577_ = pose;
    }

    /**
     * cubes is ignored here, whereas Minecraft keeps the cubes and bakes them into the part.
     */
    public PartDefinition m_171599_(String name, CubeListBuilder cubes, PartPose pose) {
        PartDefinition child = new PartDefinition(pose);
        f_171579_.put(name, child);
        return child;
    }

    public ModelPart m_171583_() {
        Map<String, ModelPart> children = new HashMap<>();
        f_171579_.forEach((name, def) -> children.put(name, def.m_171583_()));
        ModelPart part = new ModelPart(children);
        part.m_171322_(f_171577_);
        return part;
    }
}
