// Stand-in for Minecraft's EditBox (host, not rebuilt): a text field with value, cursor and max length that takes typed chars and keys.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font f_94092_;
    private String f_94093_ = "";
    private int f_94094_ = 32;
    private int f_94101_;
    private Component f_256931_;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.f_94092_ = font;
    }

    public void m_94199_(int maxLength) {
        f_94094_ = maxLength;
        if (f_94093_.length() > maxLength) {
            f_94093_ = f_94093_.substring(0, maxLength);
        }
        f_94101_ = Math.min(f_94101_, f_94093_.length());
    }

    public void m_257771_(Component hint) {
        f_256931_ = hint;
    }

    public void m_94144_(String value) {
        f_94093_ = value.length() > f_94094_ ? value.substring(0, f_94094_) : value;
        f_94101_ = f_94093_.length();
    }

    public String m_94155_() {
        return f_94093_;
    }

    public void m_94120_() {
    }

    private void insert(String text) {
        int room = f_94094_ - f_94093_.length();
        if (room <= 0) {
            return;
        }
        String add = text.length() > room ? text.substring(0, room) : text;
        f_94093_ = f_94093_.substring(0, f_94101_) + add + f_94093_.substring(f_94101_);
        f_94101_ += add.length();
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        if (!m_93696_() || !f_93623_ || !f_93624_ || c < ' ' || c == 127 || c == '\u00a7') {
            return false;
        }
        insert(String.valueOf(c));
        return true;
    }

    /**
     * Handles only backspace, delete, left, right, home and end, one char at a time. Minecraft's
     * box also takes Control select-all, copy, cut and paste, Shift selection and Control word
     * steps.
     */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!m_93696_() || !f_93623_ || !f_93624_) {
            return false;
        }
        switch (keyCode) {
            case 259 -> {
                if (f_94101_ > 0) {
                    f_94093_ = f_94093_.substring(0, f_94101_ - 1) + f_94093_.substring(f_94101_);
                    f_94101_--;
                }
            }
            case 261 -> {
                if (f_94101_ < f_94093_.length()) {
                    f_94093_ = f_94093_.substring(0, f_94101_) + f_94093_.substring(f_94101_ + 1);
                }
            }
            case 262 -> f_94101_ = Math.min(f_94093_.length(), f_94101_ + 1);
            case 263 -> f_94101_ = Math.max(0, f_94101_ - 1);
            case 268 -> f_94101_ = 0;
            case 269 -> f_94101_ = f_94093_.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean m_6375_(double x, double y, int button) {
        boolean inside = m_5953_(x, y);
        m_93692_(inside);
        if (inside && button == 0) {
            int rel = (int) x - m_252754_() - 4;
            f_94101_ = f_94092_.m_92834_(f_94093_, rel).length();
        }
        return inside;
    }

    /**
     * Draws the whole value from its start, with no scrolling, clipping to the width, cursor or
     * border, unlike Minecraft's box.
     */
    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int ty = m_252907_() + (f_93619_ - 8) / 2;
        if (f_94093_.isEmpty() && f_256931_ != null && !m_93696_()) {
            graphics.m_280488_(f_94092_, f_256931_.getString(), m_252754_() + 4, ty, 0x707070);
        } else {
            graphics.m_280488_(f_94092_, f_94093_, m_252754_() + 4, ty, 0xE0E0E0);
        }
    }
}
