// Stand-in for Mojang's Lighting (host, not rebuilt): lighting setup calls do nothing.
package com.mojang.blaze3d.platform;

public class Lighting {
    public static void m_166384_() {
    }

    public static void m_84931_() {
    }
}
