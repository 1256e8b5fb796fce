// Stand-in for Mojang's VertexFormat (host, not rebuilt): a named vertex layout and the draw modes.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode {
        QUADS, TRIANGLE_STRIP, TRIANGLE_FAN, DEBUG_LINE_STRIP
    }
}
