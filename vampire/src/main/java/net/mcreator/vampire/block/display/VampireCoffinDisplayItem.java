/*
 * Wraps a given block as a BlockItem, handing the block and the item properties to the parent
 * unchanged.
 */
package net.mcreator.vampire.block.display;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class VampireCoffinDisplayItem extends BlockItem {
	public VampireCoffinDisplayItem(Block block, Item.Properties settings) {
		super(block, settings);
	}
}
