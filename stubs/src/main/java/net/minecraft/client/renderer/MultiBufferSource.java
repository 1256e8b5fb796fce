// Stand-in for Minecraft's MultiBufferSource (host, not rebuilt): hands out vertex consumers that draw nothing but keep where each vertex lands, with its render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    class BufferSource implements MultiBufferSource {
        public record Vertex(RenderType type, Vector3f pos) {
        }

        public final List<Vertex> drawn = new ArrayList<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return new VertexConsumer() {
                @Override
                public VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
                    drawn.add(new Vertex(type, pose.transformPosition(x, y, z, new Vector3f())));
                    return this;
                }
            };
        }
    }
}
