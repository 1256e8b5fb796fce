// Stand-in for Minecraft's GameRenderer (host, not rebuilt): the shader getters, which have no shaders here.
package net.minecraft.client.renderer;

public class GameRenderer {
    public static ShaderInstance m_172811_() {
        return null;
    }

    public static ShaderInstance m_172829_() {
        return null;
    }
}
