/*
 * A plain sword on the diamond tier, with attack modifier 3 and speed modifier -2.4.
 */
package net.mcreator.vampire.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;

public class BloodSwordItem extends SwordItem {
	public BloodSwordItem() {
		super(Tiers.DIAMOND, 3, -2.4f, new Item.Properties());
	}
}
