// Stand-in for Minecraft's MoverType (host, not rebuilt): what causes an entity move.
package net.minecraft.world.entity;

public enum MoverType {
    SELF
}
