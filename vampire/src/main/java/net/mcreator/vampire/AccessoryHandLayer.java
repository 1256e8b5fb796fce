/*
 * Draws accessory items from VampireAccessories slots 2 and 3 in a client player's left and right
 * hands, as an extra ItemInHandLayer. The render override calls draw once per arm. Draw returns
 * early when the accessory stack's m_41619_ is true, or when the hand holding that arm's equipment
 * has a stack whose m_41619_ is false.
 */
package net.mcreator.vampire;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class AccessoryHandLayer extends ItemInHandLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

   /**
    * While true, an accessory is not drawn over a stack already held in that hand.
    */
   private static final boolean HIDE_WHEN_HAND_BUSY = true;

   public AccessoryHandLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent, ItemInHandRenderer itemInHandRenderer) {
      super(parent, itemInHandRenderer);
   }

   @Override
   public void m_6494_(PoseStack pose, MultiBufferSource buffer, int light, AbstractClientPlayer player, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
      // Each arm is handled separately, so one hand can show its accessory while the other is
      // skipped.
      this.draw(pose, buffer, light, player, 2, HumanoidArm.LEFT);
      this.draw(pose, buffer, light, player, 3, HumanoidArm.RIGHT);
   }

   // Renders the accessory from the given slot in the hand of the given arm.
   private void draw(PoseStack pose, MultiBufferSource buffer, int light, AbstractClientPlayer player, int slot, HumanoidArm arm) {
      ItemStack accessory = VampireAccessories.getItem(player, slot);
      if (accessory.m_41619_()) {
         return;
      }
      // With m_5737_ giving RIGHT, the LEFT arm checks OFFHAND and the RIGHT arm checks MAINHAND.
      EquipmentSlot targetHand = player.m_5737_() == arm ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
      if (HIDE_WHEN_HAND_BUSY && !player.m_6844_(targetHand).m_41619_()) {
         return;
      }
      // The context follows the arm passed in, so slot 2 always uses the left-hand context.
      ItemDisplayContext ctx = arm == HumanoidArm.LEFT
            ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND
            : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
      // The early returns come before this pair, so m_85836_ and m_85849_ stay matched around each
      // inherited m_117184_ call.
      pose.m_85836_();
      m_117184_(player, accessory, ctx, arm, pose, buffer, light);
      pose.m_85849_();
   }
}
