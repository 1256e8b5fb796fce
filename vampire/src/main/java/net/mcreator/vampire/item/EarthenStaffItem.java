/*
 * Has no use behaviour of its own; only properties with rarity COMMON are set.
 */
package net.mcreator.vampire.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public class EarthenStaffItem extends Item {
	public EarthenStaffItem() {
		super(new Item.Properties().m_41487_(1).m_41497_(Rarity.COMMON));
	}
}
