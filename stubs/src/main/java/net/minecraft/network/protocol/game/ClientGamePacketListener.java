// Stand-in for Minecraft's ClientGamePacketListener (host, not rebuilt): the client side of play packets (marker).
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
