// Stand-in for Minecraft's Font (host, not rebuilt): measures text at 6 px a char (style codes take none), lines 9 px high.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public final int f_92710_ = 9;

    record Line(String text) implements FormattedCharSequence {
    }

    static String text(FormattedCharSequence seq) {
        return seq instanceof Line l ? l.text() : String.valueOf(seq);
    }

    /**
     * Every char counts as 6 px, and a section sign skips itself and the char after it.
     * Minecraft's font uses each glyph's own width, so narrow glyphs measure less.
     */
    public int m_92895_(String text) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7') {
                i++;
            } else {
                w += 6;
            }
        }
        return w;
    }

    public int m_92724_(FormattedCharSequence seq) {
        return m_92895_(text(seq));
    }

    public String m_92834_(String text, int maxWidth) {
        int end = 0;
        while (end < text.length() && m_92895_(text.substring(0, end + 1)) <= maxWidth) {
            end++;
        }
        return text.substring(0, end);
    }

    /**
     * Wrapped lines come back as plain text without style, unlike Minecraft's, which keep the
     * style of each part.
     */
    public List<FormattedCharSequence> m_92923_(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String para : text.getString().split("\n", -1)) {
            String line = "";
            for (String word : para.split(" ")) {
                String next = line.isEmpty() ? word : line + " " + word;
                if (m_92895_(next) <= maxWidth || line.isEmpty() && m_92895_(word) <= maxWidth) {
                    line = next;
                    continue;
                }
                if (!line.isEmpty()) {
                    lines.add(new Line(line));
                }
                line = word;
                while (m_92895_(line) > maxWidth && line.length() > 1) {
                    String head = m_92834_(line, maxWidth);
                    if (head.isEmpty()) {
                        head = line.substring(0, 1);
                    }
                    lines.add(new Line(head));
                    line = line.substring(head.length());
                }
            }
            lines.add(new Line(line));
        }
        return lines;
    }
}
