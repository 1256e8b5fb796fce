// Stand-in for Minecraft's ModelManager (host, not rebuilt): baked block and item models; none are held.
package net.minecraft.client.resources.model;

public class ModelManager {
}
