/*
 * Declares a SlabBlock whose properties set sound type f_56736_ and pass the value pair 2 and 3 to
 * m_60913_.
 */
package net.mcreator.vampire.block;

import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class WhiteOakSlabBlock extends SlabBlock {
	public WhiteOakSlabBlock() {
		super(BlockBehaviour.Properties.m_284310_().m_60918_(SoundType.f_56736_).m_60913_(2f, 3f));
	}
}
