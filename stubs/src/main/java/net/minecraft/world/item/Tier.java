// Stand-in for Minecraft's Tier (host, not rebuilt): a tool material; only its durability is kept.
package net.minecraft.world.item;

public interface Tier {
    int m_6609_();
}
