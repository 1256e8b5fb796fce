package net.mcreator.vampire.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.mcreator.vampire.entity.HellPortalEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Opening hell portal: an upright quad of the 8-frame portal texture, turned to
 * the entity's yaw, animating while it opens. Scales up over the first ~10 ticks
 * so you can clearly see it appear, with a subtle flicker as it stabilizes.
 */
public class HellPortalRenderer extends EntityRenderer<HellPortalEntity> {
	private static final ResourceLocation TEXTURE = new ResourceLocation("vampire", "textures/entity/hell_portal.png");
	private static final int FRAMES = 8;
	private static final int TICKS_PER_FRAME = 2;

	public HellPortalRenderer(EntityRendererProvider.Context ctx) {
		super(ctx);
		this.f_114477_ = 0f;
	}

	@Override
	public ResourceLocation m_5478_(HellPortalEntity entity) {
		return TEXTURE;
	}

	@Override
	public void m_7392_(HellPortalEntity e, float yaw, float partial, PoseStack ps, MultiBufferSource buffers, int light) {
		// Adding partial makes scale, shimmer and frame change smoothly between ticks.
		float t = e.f_19797_ + partial;
		// opens over the first 10 ticks, then steady
		float open = Mth.m_14036_(t / 10.0f, 0.0f, 1.0f);
		// small, calm scale variance (+-3%) so the size is stable while it shimmers
		float pulse = 1.0f + 0.03f * Mth.m_14031_(t * 0.2f);
		// steady, mostly-opaque alpha with only a faint whitish shimmer
		int alpha = (int) (255 * open * (0.88f + 0.12f * Mth.m_14031_(t * 0.3f)));
		// A new frame every 2 ticks, wrapping after 8. At t = 5.4, (int) 2.7 % 8 = 2, so v spans
		// 0.25 to 0.375.
		int frame = (int) (t / TICKS_PER_FRAME) % FRAMES;
		float v0 = frame / (float) FRAMES;
		float v1 = (frame + 1) / (float) FRAMES;

		// Pushed here and popped before super, so its drawing uses the unmodified pose.
		ps.m_85836_();
		// turn to the entity's yaw
		ps.m_252781_(Axis.f_252436_.m_252977_(-e.m_146908_()));
		// lift so the bottom sits on the floor
		ps.m_85837_(0.0, 1.5, 0.0);
		// grow outward uniformly (x and y expand from center), no side-to-side wobble
		ps.m_85841_(open * pulse, open * pulse, 1.0f);

		float hw = 1.0f; // half-width
		// Equal to the 1.5 lift, so at scale 1 the bottom edge meets the origin. While opening,
		// the quad scales about its centre, so the bottom sits higher.
		float hh = 1.5f; // half-height
		Matrix4f pose = ps.m_85850_().m_252922_();
		Matrix3f normal = ps.m_85850_().m_252943_();
		VertexConsumer vc = buffers.m_6299_(RenderType.m_234338_(TEXTURE));
		// front face
		vtx(vc, pose, normal, -hw, -hh, 0, 0, v1, alpha, 1);
		vtx(vc, pose, normal, hw, -hh, 0, 1, v1, alpha, 1);
		vtx(vc, pose, normal, hw, hh, 0, 1, v0, alpha, 1);
		vtx(vc, pose, normal, -hw, hh, 0, 0, v0, alpha, 1);
		// back face (reversed winding) so it is visible from behind
		vtx(vc, pose, normal, -hw, hh, 0, 0, v0, alpha, -1);
		vtx(vc, pose, normal, hw, hh, 0, 1, v0, alpha, -1);
		vtx(vc, pose, normal, hw, -hh, 0, 1, v1, alpha, -1);
		vtx(vc, pose, normal, -hw, -hh, 0, 0, v1, alpha, -1);
		ps.m_85849_();
		super.m_7392_(e, yaw, partial, ps, buffers, light);
	}

	private static void vtx(VertexConsumer vc, Matrix4f pose, Matrix3f normal, float x, float y, float z, float u, float v, int alpha, int nz) {
		// The alpha formula already stays within 0..255, since its peak is 255 * 1 * 1.0. The
		// clamp guards against later changes to it.
		vc.m_252986_(pose, x, y, z).m_6122_(255, 255, 255, Mth.m_14045_(alpha, 0, 255)).m_7421_(u, v)
				.m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(normal, 0, 0, nz).m_5752_();
	}
}
