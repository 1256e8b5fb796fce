// Stand-in for Mojang's BufferUploader (host, not rebuilt): drawing a buffer does nothing.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
    }
}
