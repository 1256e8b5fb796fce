// Stand-in for Minecraft's HumanoidModel (host, not rebuilt): head, body, arms and legs, posed by real swing math.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart f_102808_;
    public final ModelPart f_102809_;
    public final ModelPart f_102810_;
    public final ModelPart f_102811_;
    public final ModelPart f_102812_;
    public final ModelPart f_102813_;
    public final ModelPart f_102814_;
    public boolean f_102817_;
    public float f_102818_;

    public HumanoidModel(ModelPart root) {
        this.f_102808_ = root.m_171324_("head");
        this.f_102809_ = root.m_171324_("hat");
        this.f_102810_ = root.m_171324_("body");
        this.f_102811_ = root.m_171324_("right_arm");
        this.f_102812_ = root.m_171324_("left_arm");
        this.f_102813_ = root.m_171324_("right_leg");
        this.f_102814_ = root.m_171324_("left_leg");
    }

    /**
     * grow is ignored and every part gets the same empty cube list, whereas Minecraft gives each
     * part its boxes sized by grow.
     */
    public static MeshDefinition m_170681_(CubeDeformation grow, float yOffset) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        CubeListBuilder cubes = CubeListBuilder.m_171558_();
        root.m_171599_("head", cubes, PartPose.m_171419_(0, yOffset, 0));
        root.m_171599_("hat", cubes, PartPose.m_171419_(0, yOffset, 0));
        root.m_171599_("body", cubes, PartPose.m_171419_(0, yOffset, 0));
        root.m_171599_("right_arm", cubes, PartPose.m_171419_(-5, 2 + yOffset, 0));
        root.m_171599_("left_arm", cubes, PartPose.m_171419_(5, 2 + yOffset, 0));
        root.m_171599_("right_leg", cubes, PartPose.m_171419_(-1.9f, 12 + yOffset, 0));
        root.m_171599_("left_leg", cubes, PartPose.m_171419_(1.9f, 12 + yOffset, 0));
        return mesh;
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // ageInTicks is unused, so the arms never idle-bob as they do in Minecraft, and the
        // riding, attack swing and swimming poses are skipped.
        float rad = (float) Math.PI / 180f;
        f_102808_.f_104204_ = netHeadYaw * rad;
        f_102808_.f_104203_ = headPitch * rad;
        f_102809_.m_104315_(f_102808_);
        f_102811_.f_104203_ = (float) Math.cos(limbSwing * 0.6662f + Math.PI) * limbSwingAmount;
        f_102812_.f_104203_ = (float) Math.cos(limbSwing * 0.6662f) * limbSwingAmount;
        f_102811_.f_104205_ = 0;
        f_102812_.f_104205_ = 0;
        f_102813_.f_104203_ = (float) Math.cos(limbSwing * 0.6662f) * 1.4f * limbSwingAmount;
        f_102814_.f_104203_ = (float) Math.cos(limbSwing * 0.6662f + Math.PI) * 1.4f * limbSwingAmount;
        f_102810_.f_104203_ = f_102817_ ? 0.5f : 0;
    }
}
