// Stand-in for Minecraft's ServerChunkCache (host, not rebuilt): a server level's chunk source (all loaded).
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkSource;

public class ServerChunkCache extends ChunkSource {
}
