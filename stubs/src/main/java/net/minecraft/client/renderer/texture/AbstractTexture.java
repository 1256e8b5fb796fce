// Stand-in for Minecraft's AbstractTexture (host, not rebuilt): a texture's filter settings.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture {
    protected boolean f_117950_;
    protected boolean f_117951_;

    public void m_117960_(boolean blur, boolean mipmap) {
        this.f_117950_ = blur;
        this.f_117951_ = mipmap;
    }
}
