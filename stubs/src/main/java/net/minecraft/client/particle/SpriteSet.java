// Stand-in for Minecraft's SpriteSet (host, not rebuilt): a particle's animation frames.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public interface SpriteSet {
    TextureAtlasSprite m_5819_(int age, int lifetime);
}
