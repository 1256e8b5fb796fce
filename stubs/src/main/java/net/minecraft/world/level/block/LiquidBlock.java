// Stand-in for Minecraft's LiquidBlock (host, not rebuilt): a fluid block (no collision).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class LiquidBlock extends Block {
    public LiquidBlock(BlockBehaviour.Properties properties) {
        super(properties.m_60910_());
    }
}
