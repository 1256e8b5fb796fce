// Stand-in for Minecraft's FormattedCharSequence (host, not rebuilt): a line of text ready to draw; text() reads it (host side).
package net.minecraft.util;

public interface FormattedCharSequence {
    String text();
}
