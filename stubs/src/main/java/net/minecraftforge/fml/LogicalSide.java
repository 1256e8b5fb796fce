// Stand-in for Forge's LogicalSide (host, not rebuilt): which side a tick or handler runs on.
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT, SERVER
}
