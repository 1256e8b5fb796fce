// Stand-in for Minecraft's ItemInHandRenderer (host, not rebuilt): draws held items; here nothing.
package net.minecraft.client.renderer;

public class ItemInHandRenderer {
}
