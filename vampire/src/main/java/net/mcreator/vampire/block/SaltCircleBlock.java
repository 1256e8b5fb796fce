/*
 * Declares a plain block with sound type f_56746_ and the property calls m_60966_, m_60910_ and
 * m_60955_, passing no value pair.
 */
package net.mcreator.vampire.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class SaltCircleBlock extends Block {
	public SaltCircleBlock() {
		super(BlockBehaviour.Properties.m_284310_().m_60918_(SoundType.f_56746_).m_60966_().m_60910_().m_60955_());
	}
}
