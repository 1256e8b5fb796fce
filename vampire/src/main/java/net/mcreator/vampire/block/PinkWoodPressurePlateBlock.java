package net.mcreator.vampire.block;

import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;

/**
 * PressurePlateBlock with Sensitivity.EVERYTHING, so any entity standing on it counts, not just
 * mobs; properties use m_60910_ and m_60978_(0.5f), with BlockSetType.f_271198_.
 */
public class PinkWoodPressurePlateBlock extends PressurePlateBlock {
	public PinkWoodPressurePlateBlock() {
		super(PressurePlateBlock.Sensitivity.EVERYTHING, BlockBehaviour.Properties.m_284310_().m_60918_(SoundType.f_56736_).m_60910_().m_60978_(0.5f), BlockSetType.f_271198_);
	}
}
