// Stand-in for Minecraft's KeyboardHandler (host, not rebuilt): the clipboard, plus the keys the host holds down.
package net.minecraft.client;

import java.util.HashSet;
import java.util.Set;

public class KeyboardHandler {
    public final Set<Integer> down = new HashSet<>();
    private String clipboard = "";

    public String m_90876_() {
        return clipboard;
    }

    public void m_90911_(String text) {
        clipboard = text;
    }
}
