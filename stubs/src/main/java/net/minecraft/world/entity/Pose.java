// Stand-in for Minecraft's Pose (host, not rebuilt): the entity poses the stand-in uses.
package net.minecraft.world.entity;

public enum Pose {
    STANDING
}
