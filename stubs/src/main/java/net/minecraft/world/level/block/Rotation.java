// Stand-in for Minecraft's Rotation (host, not rebuilt): quarter turns about the vertical axis.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90;

    public Direction m_55954_(Direction d) {
        return d.m_122430_() != 0 ? d : Direction.m_122407_(d.m_122416_() + ordinal());
    }
}
