/*
 * Has no use behaviour of its own; only properties with rarity UNCOMMON are set.
 */
package net.mcreator.vampire.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public class NecklaceOfVitalityItem extends Item {
	public NecklaceOfVitalityItem() {
		super(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON));
	}
}
