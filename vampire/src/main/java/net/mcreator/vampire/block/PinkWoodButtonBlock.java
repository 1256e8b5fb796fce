package net.mcreator.vampire.block;

import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;

/**
 * ButtonBlock whose pressing and releasing come from the vanilla class; the constructor passes
 * BlockSetType.f_271198_, 30 and true alongside properties with m_60910_ and m_60978_(0.5f).
 */
public class PinkWoodButtonBlock extends ButtonBlock {
	public PinkWoodButtonBlock() {
		super(BlockBehaviour.Properties.m_284310_().m_60918_(SoundType.f_56736_).m_60910_().m_60978_(0.5f), BlockSetType.f_271198_, 30, true);
	}
}
