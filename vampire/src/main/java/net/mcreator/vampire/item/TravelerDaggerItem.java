/*
 * A plain sword on the iron tier, with attack modifier 2 and speed modifier -1.8.
 */
package net.mcreator.vampire.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;

public class TravelerDaggerItem extends SwordItem {
	public TravelerDaggerItem() {
		super(Tiers.IRON, 2, -1.8f, new Item.Properties());
	}
}
