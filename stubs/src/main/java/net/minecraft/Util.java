// Stand-in for Minecraft's Util (host, not rebuilt): the clock.
package net.minecraft;

public class Util {
    public static long m_137550_() {
        return System.nanoTime() / 1_000_000L;
    }
}
