/*
 * A BloodBottleItem worth 50 blood that returns Items.f_42399_ as its vessel.
 */
package net.mcreator.vampire.item;

import net.minecraft.world.item.Items;

public class BloodBowlItem extends BloodBottleItem {
	public BloodBowlItem() {
		super(50, Items.f_42399_);
	}
}
