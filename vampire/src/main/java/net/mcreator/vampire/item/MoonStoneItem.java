/*
 * Has no behaviour of its own; only properties with rarity UNCOMMON are set.
 */
package net.mcreator.vampire.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public class MoonStoneItem extends Item {
	public MoonStoneItem() {
		super(new Item.Properties().m_41487_(64).m_41497_(Rarity.UNCOMMON));
	}
}
