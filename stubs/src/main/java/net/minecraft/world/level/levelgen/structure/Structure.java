// Stand-in for Minecraft's Structure (host, not rebuilt): a kind of structure (no generation).
package net.minecraft.world.level.levelgen.structure;

public abstract class Structure {
}
