// Stand-in for Forge's Dist (host, not rebuilt): the physical side; the host is always CLIENT (single-player).
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
