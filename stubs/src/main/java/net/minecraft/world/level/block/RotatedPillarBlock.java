// Stand-in for Minecraft's RotatedPillarBlock (host, not rebuilt): a log-like block (no extra behaviour here).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class RotatedPillarBlock extends Block {
    public RotatedPillarBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
