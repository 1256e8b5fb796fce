// Stand-in for Minecraft's LevelAccessor (host, not rebuilt): read/write access to a level.
package net.minecraft.world.level;

import net.minecraft.world.Difficulty;

public interface LevelAccessor extends LevelReader {
    Difficulty m_46791_();

    boolean m_5776_();
}
