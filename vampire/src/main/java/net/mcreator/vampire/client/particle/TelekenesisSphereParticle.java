package net.mcreator.vampire.client.particle;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Telekenesis orb particle that cycles through its sprite set's frames over
 * time and is drawn with additive blending.
 */
@OnlyIn(Dist.CLIENT)
public class TelekenesisSphereParticle extends TextureSheetParticle {

	private static final int FRAMES = 7;
	private static final int TICKS_PER_FRAME = 2;

	// The sprite's visible disc only fills ~80% of the quad; scale so the
	// visible size matches the requested radius.
	private static final float SPHERE_FILL = 0.8f;

	private static final float DEFAULT_RADIUS = 0.9f; // visible sphere radius in blocks
	private static final boolean ADDITIVE = true;
	private final SpriteSet spriteSet;

	public static TelekenesisSphereParticleProvider provider(SpriteSet spriteSet) {
		return new TelekenesisSphereParticleProvider(spriteSet);
	}

	public static class TelekenesisSphereParticleProvider implements ParticleProvider<SimpleParticleType> {

		private final SpriteSet spriteSet;

		public TelekenesisSphereParticleProvider(SpriteSet spriteSet) {
			this.spriteSet = spriteSet;
		}

		@Override
		public Particle m_6966_(SimpleParticleType typeIn, ClientLevel worldIn, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
			// xSpeed is passed on as the radius; ySpeed and zSpeed are ignored.
			return new TelekenesisSphereParticle(worldIn, x, y, z, xSpeed, this.spriteSet);
		}
	}

	protected TelekenesisSphereParticle(ClientLevel world, double x, double y, double z, double radius, SpriteSet spriteSet) {
		super(world, x, y, z);
		this.spriteSet = spriteSet;

		// (xSpeed) = desired RADIUS in blocks; values at or below 0.05 fall back to the default.
		// quad half-size = visible radius, compensated for the sprite's fill.
		float r = radius > 0.05 ? (float) radius : DEFAULT_RADIUS;
		// With the default radius, 0.9 / 0.8 = 1.125 is stored, so the quad grows to make the
		// visible disc 0.9 blocks.
		this.f_107663_ = r / SPHERE_FILL;
		this.m_107250_(0.2f, 0.2f);  // square bounding box

		this.f_107225_ = 1;
		this.f_107226_ = 0.0f;
		this.f_107219_ = false;
		this.f_172258_ = 1.0f;           // no friction

		this.f_107215_ = 0.0D;
		this.f_107216_ = 0.0D;
		this.f_107217_ = 0.0D;

		this.f_107230_ = 1.0f;           // fully opaque

		// Pick a frame now so the particle has a sprite before its first tick.
		this.m_108337_(frameSprite());
	}

	private TextureAtlasSprite frameSprite() {
		// The frame comes from f_107208_.m_46467_() rather than per-particle state, so every orb
		// shows the same frame at once. A value of 15 gives (15 / 2) % 7 = 0.
		int frame = (int) ((this.f_107208_.m_46467_() / TICKS_PER_FRAME) % FRAMES);
		return this.spriteSet.m_5819_(frame, FRAMES - 1);
	}

	public float m_5902_(float partialTicks) {
		return this.f_107663_;
	}

	public int m_6355_(float partialTick) {
		// Fixed value, so brightness never depends on where the orb sits.
		return 15728880;
	}

	@Override
	public ParticleRenderType m_7556_() {
		// ADDITIVE_SHEET is declared below, but it is a static field set at class load, so it is
		// assigned before any instance exists.
		return ADDITIVE_SHEET;
	}

	@Override
	public void m_5989_() {
		super.m_5989_();
		// The frame is re-picked after the super call, unless f_107220_ is set.
		if (!this.f_107220_)
			this.m_108337_(frameSprite());
	}

	// Texture-sheet buffer (sprite frames) with SRC_ALPHA + ONE (additive
	// glow) and depth writes turned off.
	private static final ParticleRenderType ADDITIVE_SHEET = new ParticleRenderType() {
		public void m_6505_(BufferBuilder builder, TextureManager textures) {
			// Depth writes stay off for the whole batch so overlapping orbs add together instead
			// of hiding each other.
			RenderSystem.depthMask(false);
			RenderSystem.setShader(GameRenderer::m_172829_);
			RenderSystem.setShaderTexture(0, TextureAtlas.f_118260_);
			RenderSystem.enableBlend();
			RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
			builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85813_);
		}

		public void m_6294_(Tesselator tesselator) {
			// The batch must be drawn before the state is restored, or it would render with
			// default blending.
			tesselator.m_85914_();
			// Both blend and depth mask must be reset here, or later geometry inherits additive
			// blending and no depth writes.
			RenderSystem.defaultBlendFunc();
			RenderSystem.depthMask(true);
		}

		public String toString() {
			return "VAMPIRE_TK_ADDITIVE";
		}
	};
}
