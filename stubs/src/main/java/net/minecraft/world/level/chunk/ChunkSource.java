// Stand-in for Minecraft's ChunkSource (host, not rebuilt): every chunk of a stand-in level counts as loaded.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

public class ChunkSource {
    public LevelChunk m_7131_(int x, int z) {
        return new LevelChunk(new ChunkPos(x, z));
    }
}
