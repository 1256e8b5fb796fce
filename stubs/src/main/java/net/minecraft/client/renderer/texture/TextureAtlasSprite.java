// Stand-in for Minecraft's TextureAtlasSprite (host, not rebuilt): one image in an atlas; none are loaded.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
}
