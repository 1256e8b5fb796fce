// Stand-in for Minecraft's MobCategory (host, not rebuilt): spawn categories.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER, CREATURE, MISC
}
