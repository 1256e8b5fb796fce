// Stand-in for Minecraft's Options (host, not rebuilt): the client settings the mod reads.
package net.minecraft.client;

public class Options {
    public boolean f_92062_;
    public boolean f_92063_;
}
