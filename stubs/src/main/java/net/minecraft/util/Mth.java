// Stand-in for Minecraft's Mth (host, not rebuilt): the math helpers the mod calls, computed for real.
package net.minecraft.util;

public class Mth {
    public static float m_14031_(float f) {
        return (float) Math.sin(f);
    }

    public static int m_14107_(double d) {
        return (int) Math.floor(d);
    }

    public static int m_14045_(int v, int min, int max) {
        return Math.min(Math.max(v, min), max);
    }

    public static float m_14036_(float v, float min, float max) {
        return v < min ? min : Math.min(v, max);
    }

    public static double m_14008_(double v, double min, double max) {
        return v < min ? min : Math.min(v, max);
    }

    public static double m_14139_(double t, double a, double b) {
        return a + t * (b - a);
    }
}
