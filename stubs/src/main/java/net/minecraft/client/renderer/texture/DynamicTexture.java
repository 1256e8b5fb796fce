// Stand-in for Minecraft's DynamicTexture (host, not rebuilt): a texture over an in-memory image; uploading does nothing.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private final NativeImage f_117977_;

    public DynamicTexture(NativeImage image) {
        this.f_117977_ = image;
    }

    public NativeImage m_117991_() {
        return f_117977_;
    }

    public void m_117985_() {
    }
}
