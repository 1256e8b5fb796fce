// Stand-in for Mojang's InputConstants (host, not rebuilt): key kinds and key lookups.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public enum Type {
        KEYSYM, SCANCODE, MOUSE
    }
}
