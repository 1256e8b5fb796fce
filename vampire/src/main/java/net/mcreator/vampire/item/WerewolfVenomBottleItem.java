/*
 * A drink with zero food value. Its finish-drinking step applies the effect registered as
 * vampire:werewolf_venom, then hands back the vessel through BloodBottleItem.giveBack, as the
 * blood bottles do.
 */
package net.mcreator.vampire.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

// Drinking the venom gives the drinker the werewolf venom effect.
public class WerewolfVenomBottleItem extends Item {
	private static final ResourceLocation VENOM_ID = new ResourceLocation("vampire", "werewolf_venom");
	/**
	 * 600 ticks at 20 ticks per second is 30 seconds.
	 */
	private static final int VENOM_TICKS = 600;

	public WerewolfVenomBottleItem() {
		super(new Item.Properties().m_41487_(16).m_41489_((new FoodProperties.Builder()).m_38760_(0).m_38758_(0f).m_38765_().m_38767_()));
	}

	@Override
	public UseAnim m_6164_(ItemStack stack) {
		return UseAnim.DRINK;
	}

	@Override
	public ItemStack m_5922_(ItemStack itemstack, Level world, LivingEntity entity) {
		ItemStack retval = super.m_5922_(itemstack, world, entity);
		// Looked up on each drink. When the id is not registered, no effect is applied, but the
		// drink is still used and the vessel still returned.
		MobEffect venom = ForgeRegistries.MOB_EFFECTS.getValue(VENOM_ID);
		if (!world.m_5776_() && venom != null)
			entity.m_7292_(new MobEffectInstance(venom, VENOM_TICKS, 0));
		// Items.f_42590_ is the same vessel the default BloodBottleItem returns.
		return BloodBottleItem.giveBack(retval, entity, Items.f_42590_);
	}
}
