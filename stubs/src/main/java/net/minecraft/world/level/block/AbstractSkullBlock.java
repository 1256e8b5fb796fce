// Stand-in for Minecraft's AbstractSkullBlock (host, not rebuilt): base of heads and skulls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public abstract class AbstractSkullBlock extends Block {
    protected AbstractSkullBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
