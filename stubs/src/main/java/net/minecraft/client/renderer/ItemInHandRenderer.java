// Stand-in for Minecraft's ItemInHandRenderer (host, not rebuilt): draws nothing but keeps every item it is asked to draw, with its holder, context and hand.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemInHandRenderer {
    public record DrawnItem(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand) {
    }

    public final List<DrawnItem> drawn = new ArrayList<>();

    public void m_269530_(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose, MultiBufferSource buffers, int light) {
        if (!stack.m_41619_())
            drawn.add(new DrawnItem(entity, stack, context, leftHand));
    }
}
