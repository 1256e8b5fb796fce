// Stand-in for Forge's VanillaGuiOverlay (host, not rebuilt): the vanilla HUD overlays the mod names, each one named object.
package net.minecraftforge.client.gui.overlay;

import java.util.Locale;
import net.minecraft.resources.ResourceLocation;

public enum VanillaGuiOverlay {
    VIGNETTE, HOTBAR, PLAYER_HEALTH, ARMOR_LEVEL, FOOD_LEVEL, AIR_LEVEL, EXPERIENCE_BAR;

    private final NamedGuiOverlay type = new NamedGuiOverlay(new ResourceLocation("minecraft", name().toLowerCase(Locale.ROOT)), (gui, g, pt, w, h) -> { });

    public NamedGuiOverlay type() {
        return type;
    }
}
