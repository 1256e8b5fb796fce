// Stand-in for Minecraft's Enemy (host, not rebuilt).
package net.minecraft.world.entity.monster;

public interface Enemy {
}
