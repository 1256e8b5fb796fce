// Stand-in for Minecraft's GuiGraphics (host, not rebuilt): draws nothing, keeps every string drawn with its position and colour.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    public record DrawnText(String text, int x, int y, int color) {
    }

    public final List<DrawnText> drawn = new ArrayList<>();
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    public PoseStack m_280168_() {
        return pose;
    }

    public MultiBufferSource.BufferSource m_280091_() {
        return bufferSource;
    }

    public void m_280262_() {
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) {
            return 0;
        }
        drawn.add(new DrawnText(text, x, y, color));
        return x + font.m_92895_(text);
    }

    public int m_280488_(Font font, String text, int x, int y, int color) {
        return m_280056_(font, text, x, y, color, true);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }

    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, Font.text(text), x, y, color, shadow);
    }

    public int m_280648_(Font font, FormattedCharSequence text, int x, int y, int color) {
        return m_280649_(font, text, x, y, color, true);
    }

    public void m_280137_(Font font, String text, int x, int y, int color) {
        m_280488_(font, text, x - font.m_92895_(text) / 2, y, color);
    }

    /**
     * Records one line of text offset by 12 px from the point. Minecraft draws a boxed tooltip,
     * possibly over several lines, and moves it to fit the screen.
     */
    public void m_280557_(Font font, Component text, int x, int y) {
        m_280488_(font, text.getString(), x + 12, y - 12, 0xFFFFFF);
    }

    /**
     * Shows only the stack's hover name, not the full item tooltip lines Minecraft builds.
     */
    public void m_280153_(Font font, ItemStack stack, int x, int y) {
        m_280557_(font, stack.m_41786_(), x, y);
    }

    /**
     * Only the count text is recorded, and only when it is not 1. Minecraft also draws the
     * durability bar and the cooldown overlay.
     */
    public void m_280370_(Font font, ItemStack stack, int x, int y) {
        if (!stack.m_41619_() && stack.m_41613_() != 1) {
            String count = String.valueOf(stack.m_41613_());
            m_280488_(font, count, x + 17 - font.m_92895_(count), y + 9, 0xFFFFFF);
        }
    }

    public void m_280480_(ItemStack stack, int x, int y) {
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
    }

    public void m_280024_(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
    }

    public void m_280588_(int x1, int y1, int x2, int y2) {
    }

    public void m_280618_() {
    }

    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight, int texWidth, int texHeight) {
    }
}
