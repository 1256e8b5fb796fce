// Stand-in for Minecraft's ShaderInstance (host, not rebuilt): a shader handle; none is loaded.
package net.minecraft.client.renderer;

public class ShaderInstance {
}
