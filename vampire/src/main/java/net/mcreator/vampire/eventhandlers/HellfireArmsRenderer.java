/*
 * Draws an animated flame overlay on the arms of players whom HellfireArmsSystem.ClientHellfire
 * reports as burning, both on the world player model and on the first-person arm. createLayer
 * bakes every frame of every variant as a separate cube part. drawArm picks the current frame from
 * wall-clock time, copies the live arm pose onto that part and renders it at full brightness.
 * ModEvents registers the layer, attaches a HellfireArmsLayer to each player renderer and keeps
 * the baked root for first-person use. ForgeEvents draws the first-person arm and clears the
 * client burning state on logout.
 */
package net.mcreator.vampire.eventhandlers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RenderArmEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

public class HellfireArmsRenderer {

    private static final int FRAMES = 12;
    private static final long FRAME_MS = 70L;

    private static final float[] TINT_INNER = { 1.0F, 1.0F, 1.0F };
    /**
     * The outer shell is drawn darker with a red cast, while the inner shell is left untinted.
     */
    private static final float[] TINT_OUTER = { 0.85F, 0.65F, 0.65F };

    private static final float HAND_HEIGHT = 4.0F;
    private static final float HAND_Y = 6.0F;
    /**
     * Each frame's UV starts 8 pixels down into its 16 pixel tall strip.
     */
    private static final int FRAME_UV_OFFSET = 16 / 2;

    private static final ResourceLocation TEXTURE = new ResourceLocation("vampire", "textures/entity/hellfire_arms.png");

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(new ResourceLocation("vampire", "hellfire_arms"), "main");

    private static ModelPart bakedRoot;

    /**
     * The name encodes skin (s for slim, d otherwise), side (l or r), shell and frame; for
     * example, slim left outer frame 3 is sl1_3. createLayer and drawArm must build names the same
     * way for the lookup to find the part.
     */
    private static String partName(boolean slim, boolean left, int shell, int frame) {
    	return (slim ? "s" : "d") + (left ? "l" : "r") + shell + "_" + frame;
    }

    /**
     * Builds 2 skins × 2 sides × 2 shells × 12 frames = 96 parts. Each is a box 4 tall at y 6, 3
     * wide for slim arms and 4 otherwise, inflated by 0.4 for the inner shell and 0.9 for the
     * outer shell. The texture is 16 wide and 192 tall, and frame f reads from v = f × 16 + 8.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        for (int s = 0; s < 2; s++) {
        	boolean slim = s == 1;
        	for (int l = 0; l < 2; l++) {
        		boolean left = l == 1;
        		float w = slim ? 3 : 4;
        		float x = left ? -1 : slim ? -2.0F : -3;
        		for (int shell = 0; shell < 2; shell++) {
        			CubeDeformation grow = new CubeDeformation(shell == 0 ? 0.4F : 0.9F);
        			for (int f = 0; f < FRAMES; f++) {
        				root.m_171599_(partName(slim, left, shell, f), CubeListBuilder.m_171558_().m_171514_(0, f * 16 + FRAME_UV_OFFSET).m_171488_(x, HAND_Y, -2, w, HAND_HEIGHT, 4, grow), PartPose.f_171404_);
        			}
        		}
        	}
        }
        return LayerDefinition.m_171565_(mesh, 16, FRAMES * 16);
    }

    private static int currentFrame(int salt) {
        // Advances one frame every 70 ms, so a full cycle takes 840 ms; salt shifts the phase so
        // that different players don't flicker in step.
        return (int) ((Util.m_137550_() / FRAME_MS + salt) % FRAMES);
    }

    private static void drawArm(ModelPart root, PoseStack ps, MultiBufferSource buf, ModelPart src, boolean slim, boolean left, int salt, int shells) {
    	VertexConsumer vc = buf.m_6299_(RenderType.m_110458_(TEXTURE));
    	for (int shell = 0; shell < shells; shell++) {
    		// The outer shell runs 5 frames ahead of the inner one, and the left arm runs 3 frames
    		// further ahead. Example: at 1400 ms with salt 7, the base frame is (20 + 7) % 12 = 3,
    		// giving right inner 3, right outer 8, left inner 6 and left outer 11.
    		int frame = (currentFrame(salt) + shell * 5 + (left ? FRAMES / 4 : 0)) % FRAMES;
    		ModelPart part = root.m_171324_(partName(slim, left, shell, frame));
    		// Takes src's pose so that the flame follows the animated arm.
    		part.m_104315_(src);
    		float[] tint = (shell == 0 ? TINT_INNER : TINT_OUTER);
    		// 15728880 = full-bright packed light
    		part.m_104306_(ps, vc, 15728880, OverlayTexture.f_118083_, tint[0], tint[1], tint[2], 1);
    	}
    }

    /**
     * World-view layer: for a burning player it draws both arms with both shells, using the entity
     * id as salt, and it returns early if either of the two player checks at the top holds.
     */
    public static class HellfireArmsLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

		private final ModelPart root;

		public HellfireArmsLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent, ModelPart root) {
			super(parent);
			this.root = root;
		}

		@Override
		public void m_6494_(PoseStack ps, MultiBufferSource buf, int light, AbstractClientPlayer p, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
			if (p.m_20145_() || p.m_5833_())
				return;
			if (!HellfireArmsSystem.ClientHellfire.isBurning(p.m_20148_()))
				return;
			PlayerModel<AbstractClientPlayer> m = m_117386_();
			boolean slim = "slim".equals(p.m_108564_());
			drawArm(root, ps, buf, m.f_102811_, slim, false, p.m_19879_(), 2);
			drawArm(root, ps, buf, m.f_102812_, slim, true, p.m_19879_(), 2);
		}
    }

    @Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ModEvents {

        @SubscribeEvent
        public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
            event.registerLayerDefinition(LAYER, HellfireArmsRenderer::createLayer);
        }

        @SubscribeEvent
        public static void addLayers(EntityRenderersEvent.AddLayers event) {
            EntityModelSet models = event.getEntityModels();
            // Kept for the first-person arm, which has no layer instance to hold a root; until
            // this runs, bakedRoot is null and onRenderArm does nothing.
            bakedRoot = models.m_171103_(LAYER);
            for (String skin : event.getSkins()) {
                if (event.getSkin(skin) instanceof PlayerRenderer pr)
                    pr.m_115326_(new HellfireArmsLayer(pr, models.m_171103_(LAYER)));
            }
        }
    }

    @Mod.EventBusSubscriber(modid = "vampire", value = Dist.CLIENT)
    public static class ForgeEvents {

        @SubscribeEvent
        public static void onRenderArm(RenderArmEvent event) {
        	AbstractClientPlayer p = event.getPlayer();
        	if (bakedRoot == null)
        		return;
        	if (!HellfireArmsSystem.ClientHellfire.isBurning(p.m_20148_()))
        		return;
        	if (!(Minecraft.m_91087_().m_91290_().m_114382_(p) instanceof PlayerRenderer pr))
        		return;
        	PlayerModel<AbstractClientPlayer> m = pr.m_7200_();

        	// The renderer's model is the same one used for drawing players in the world, so these
        	// fields are reset and the model is set up again with zero inputs, giving a fixed arm
        	// pose instead of whatever the last render left behind.
        	m.f_102608_ = 0;
        	m.f_102817_ = false;
        	m.f_102818_ = 0;
        	m.m_6973_(p, 0, 0, 0, 0, 0);
        	boolean left = event.getArm() == HumanoidArm.LEFT;
        	ModelPart arm = left ? m.f_102812_ : m.f_102811_;
        	// f_104203_ is zeroed for this draw only and restored afterwards, so the shared model
        	// is left as it was; only the inner shell is drawn here.
        	float savedX = arm.f_104203_;
        	arm.f_104203_ = 0;
        	drawArm(bakedRoot, event.getPoseStack(), event.getMultiBufferSource(), arm, "slim".equals(p.m_108564_()), left, p.m_19879_(), 1);
        	arm.f_104203_ = savedX;
        }

        @SubscribeEvent
        public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
            // Clearing the burning state stops it from carrying over into the next world or
            // server.
            HellfireArmsSystem.ClientHellfire.clear();
        }
    }
}
