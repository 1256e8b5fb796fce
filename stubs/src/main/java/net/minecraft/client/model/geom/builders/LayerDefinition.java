// Stand-in for Minecraft's LayerDefinition (host, not rebuilt): a mesh with its texture size.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.ModelPart;

public class LayerDefinition {
    private final MeshDefinition f_171560_;

    private LayerDefinition(MeshDefinition mesh) {
        this.f_171560_ = mesh;
    }

    public static LayerDefinition m_171565_(MeshDefinition mesh, int texWidth, int texHeight) {
        return new LayerDefinition(mesh);
    }

    public ModelPart m_171564_() {
        return f_171560_.m_171576_().m_171583_();
    }
}
