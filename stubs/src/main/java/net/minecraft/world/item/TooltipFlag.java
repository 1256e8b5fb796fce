// Stand-in for Minecraft's TooltipFlag (host, not rebuilt): whether a tooltip is the advanced one.
package net.minecraft.world.item;

public interface TooltipFlag {
    boolean m_7050_();
}
