/*
 * Declares a BushBlock with sound type f_56740_ and the property calls m_60966_ and m_60910_,
 * passing no value pair.
 */
package net.mcreator.vampire.block;

import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class VervainBlock extends BushBlock {
	public VervainBlock() {
		super(BlockBehaviour.Properties.m_284310_().m_60918_(SoundType.f_56740_).m_60966_().m_60910_());
	}
}
