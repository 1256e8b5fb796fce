// Stand-in for Minecraft's MutableComponent (host, not rebuilt): text (a literal or a translation key), style, siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent m_130940_(ChatFormatting format) {
        style = style.m_131157_(format);
        return this;
    }

    @Override
    public String getString() {
        // A translatable component gives back its key here, not the translated text that
        // Minecraft's getString returns.
        StringBuilder b = new StringBuilder(text);
        for (Component c : siblings) b.append(c.getString());
        return b.toString();
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder(style.toString()).append(text);
        for (Component c : siblings) b.append(style).append(c);
        return b.toString();
    }
}
