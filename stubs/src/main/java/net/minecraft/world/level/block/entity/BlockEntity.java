// Stand-in for Minecraft's BlockEntity (host, not rebuilt): data attached to a block (the stand-in keeps none).
package net.minecraft.world.level.block.entity;

public abstract class BlockEntity {
}
