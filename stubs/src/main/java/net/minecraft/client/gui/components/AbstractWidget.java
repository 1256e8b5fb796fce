// Stand-in for Minecraft's AbstractWidget (host, not rebuilt): a widget with bounds, message, active/visible and focus.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener {
    protected int f_93618_;
    protected int f_93619_;
    private int f_93620_;
    private int f_93621_;
    private Component f_93614_;
    public boolean f_93623_ = true;
    public boolean f_93624_ = true;
    private boolean f_93616_;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.f_93620_ = x;
        this.f_93621_ = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.f_93614_ = message;
    }

    public int m_252754_() {
        return f_93620_;
    }

    public int m_252907_() {
        return f_93621_;
    }

    public Component m_6035_() {
        return f_93614_;
    }

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (f_93624_) {
            m_87963_(graphics, mouseX, mouseY, partialTick);
        }
    }

    protected abstract void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    public void m_5716_(double x, double y) {
    }

    /**
     * A left click inside the bounds runs the click hook without the button sound that Minecraft's
     * widget plays.
     */
    @Override
    public boolean m_6375_(double x, double y, int button) {
        if (button == 0 && m_5953_(x, y)) {
            m_5716_(x, y);
            return true;
        }
        return false;
    }

    @Override
    public boolean m_5953_(double x, double y) {
        return f_93623_ && f_93624_ && x >= f_93620_ && y >= f_93621_ && x < f_93620_ + f_93618_ && y < f_93621_ + f_93619_;
    }

    @Override
    public void m_93692_(boolean focused) {
        f_93616_ = focused;
    }

    @Override
    public boolean m_93696_() {
        return f_93616_;
    }
}
