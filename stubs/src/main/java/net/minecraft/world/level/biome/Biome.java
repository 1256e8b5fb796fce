// Stand-in for Minecraft's Biome (host, not rebuilt): a biome (no climate or features).
package net.minecraft.world.level.biome;

public class Biome {
}
