/*
 * A non-stacking EPIC food whose finish-eating step calls the cure handler only on the server side
 * and only for a ServerPlayer. The stack from the base class is returned as is, so no container is
 * handed back.
 */
package net.mcreator.vampire.item;

import net.mcreator.vampire.eventhandlers.RulerOfHellPassiveSystem;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;

// The cure: eating it strips vampire lineage and immortality (RulerOfHellPassiveSystem.onCureEaten).
public class CureItem extends Item {
	public CureItem() {
		super(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41489_((new FoodProperties.Builder()).m_38760_(1).m_38758_(0.1f).m_38765_().m_38767_()));
	}

	@Override
	public ItemStack m_5922_(ItemStack itemstack, Level world, LivingEntity entity) {
		// The base eat handling finishes before the cure logic runs.
		ItemStack retval = super.m_5922_(itemstack, world, entity);
		if (!world.m_5776_() && entity instanceof ServerPlayer player)
			RulerOfHellPassiveSystem.onCureEaten(player);
		return retval;
	}
}
