// Stand-in for Minecraft's SpawnGroupData (host, not rebuilt): what finalizeSpawn passes along a spawn group.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
