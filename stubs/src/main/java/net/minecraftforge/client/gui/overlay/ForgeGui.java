// Stand-in for Forge's ForgeGui (host, not rebuilt): the HUD; render draws the vanilla then the registered overlays with their events.
package net.minecraftforge.client.gui.overlay;

import com.mojang.blaze3d.platform.Window;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * Vanilla overlays here draw nothing and only raise their Pre and Post events, then mod overlays
 * follow; in Forge the vanilla entries draw the real HUD elements.
 */
public class ForgeGui {
    private final Minecraft minecraft;
    private final Map<ResourceLocation, IGuiOverlay> overlays;

    public ForgeGui(Minecraft minecraft, Map<ResourceLocation, IGuiOverlay> overlays) {
        this.minecraft = minecraft;
        this.overlays = overlays;
    }

    public void render(GuiGraphics graphics, float partialTick) {
        Window window = minecraft.m_91268_();
        for (VanillaGuiOverlay v : VanillaGuiOverlay.values()) {
            renderOverlay(v.type(), window, graphics, partialTick);
        }
        overlays.forEach((id, overlay) -> renderOverlay(new NamedGuiOverlay(id, overlay), window, graphics, partialTick));
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(window, graphics, partialTick));
    }

    private void renderOverlay(NamedGuiOverlay overlay, Window window, GuiGraphics graphics, float partialTick) {
        if (MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(window, graphics, partialTick, overlay))) {
            return;
        }
        overlay.overlay().render(this, graphics, partialTick, window.m_85445_(), window.m_85446_());
        MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(window, graphics, partialTick, overlay));
    }
}
