// Stand-in for Minecraft's MobSpawnType (host, not rebuilt): why a mob was spawned.
package net.minecraft.world.entity;

public enum MobSpawnType {
    NATURAL, SPAWNER, MOB_SUMMONED
}
