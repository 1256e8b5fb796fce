// Stand-in for Mojang's NativeImage (host, not rebuilt): an in-memory ABGR pixel array.
package com.mojang.blaze3d.platform;

public class NativeImage {
    private final int width;
    private final int[] pixels;

    public NativeImage(Format format, int width, int height, boolean zero) {
        this.width = width;
        this.pixels = new int[width * height];
    }

    public void m_84988_(int x, int y, int abgr) {
        pixels[y * width + x] = abgr;
    }

    public enum Format {
        RGBA
    }
}
