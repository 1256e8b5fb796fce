// Stand-in for Minecraft's Style (host, not rebuilt): a colour and format flags, as ChatFormatting codes.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;
import net.minecraft.ChatFormatting;

public class Style {
    public static final Style f_131099_ = new Style(null, EnumSet.noneOf(ChatFormatting.class));
    private final ChatFormatting color;
    private final Set<ChatFormatting> formats;

    private Style(ChatFormatting color, Set<ChatFormatting> formats) {
        this.color = color;
        this.formats = formats;
    }

    public Style m_131157_(ChatFormatting format) {
        if (format == ChatFormatting.RESET) return f_131099_;
        if (format.m_126664_()) return new Style(format, formats);
        Set<ChatFormatting> f = EnumSet.noneOf(ChatFormatting.class);
        f.addAll(formats);
        f.add(format);
        return new Style(color, f);
    }

    /**
     * Joins the colour and format codes as ChatFormatting strings, unlike Minecraft, which writes
     * each style field by name.
     */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder(color == null ? "" : color.toString());
        for (ChatFormatting f : formats) b.append(f);
        return b.toString();
    }
}
