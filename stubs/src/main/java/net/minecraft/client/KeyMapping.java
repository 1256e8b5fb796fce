// Stand-in for Minecraft's KeyMapping (host, not rebuilt): a named key with its code, category and the presses the host gives it.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private final String name;
    private final int key;
    private final String category;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this.name = name;
        this.key = key;
        this.category = category;
    }

    public KeyMapping(String name, int key, String category) {
        this(name, InputConstants.Type.KEYSYM, key, category);
    }

    public boolean m_90857_() {
        return isDown;
    }

    public boolean m_90859_() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public String m_90860_() {
        return name;
    }

    public int keyCode() {
        return key;
    }

    public void m_7249_(boolean down) {
        isDown = down;
    }

    /**
     * Takes the mapping itself and adds one press, while Minecraft's click takes a key and finds
     * the mapping bound to it.
     */
    public static void click(KeyMapping k) {
        k.clickCount++;
    }
}
