// Stand-in for Minecraft's ServerLevelAccessor (host, not rebuilt): access that leads to a server level.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel m_6018_();
}
