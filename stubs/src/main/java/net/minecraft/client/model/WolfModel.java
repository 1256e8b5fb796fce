// Stand-in for Minecraft's WolfModel (host, not rebuilt): the wolf's model; it keeps no parts and draws nothing.
package net.minecraft.client.model;

import net.minecraft.world.entity.animal.Wolf;

public class WolfModel<T extends Wolf> extends EntityModel<T> {
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
    }
}
