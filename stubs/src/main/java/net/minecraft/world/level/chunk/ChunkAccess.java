// Stand-in for Minecraft's ChunkAccess (host, not rebuilt): a 16x16 column of a level.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

public abstract class ChunkAccess {
    protected final ChunkPos f_187604_;

    protected ChunkAccess(ChunkPos pos) {
        f_187604_ = pos;
    }
}
