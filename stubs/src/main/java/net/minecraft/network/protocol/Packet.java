// Stand-in for Minecraft's Packet (host, not rebuilt): a message to a client (plain value holder).
package net.minecraft.network.protocol;

public interface Packet<T> {
}
