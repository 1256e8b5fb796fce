// Stand-in for Mojang's GlStateManager (host, not rebuilt): only the blend factor names.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    public enum SourceFactor {
        SRC_ALPHA
    }

    public enum DestFactor {
        ONE
    }
}
