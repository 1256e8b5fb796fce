// Stand-in for Minecraft's Resource (host, not rebuilt): one asset that was found.
package net.minecraft.server.packs.resources;

public class Resource {
}
