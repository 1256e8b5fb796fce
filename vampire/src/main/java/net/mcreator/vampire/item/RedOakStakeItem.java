/*
 * A plain sword on the wood tier, with attack modifier 3 and speed modifier -2.4.
 */
package net.mcreator.vampire.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;

public class RedOakStakeItem extends SwordItem {
	public RedOakStakeItem() {
		super(Tiers.WOOD, 3, -2.4f, new Item.Properties());
	}
}
