// Stand-in for Minecraft's Difficulty (host, not rebuilt): the game difficulties.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL, EASY, NORMAL, HARD
}
