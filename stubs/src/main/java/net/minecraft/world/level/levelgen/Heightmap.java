// Stand-in for Minecraft's Heightmap (host, not rebuilt): the height-map kinds (all read the highest non-air block).
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE, MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES
    }
}
