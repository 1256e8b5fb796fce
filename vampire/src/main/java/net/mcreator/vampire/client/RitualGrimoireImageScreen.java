/*
 * Draws a 256 by 256 image centred on the screen, with the screen title just above it and the base
 * screen's widgets on top, and shows the parent screen again when closed.
 */
package net.mcreator.vampire.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

// The ritual page of the grimoire drawn as one picture; closing it returns to the grimoire that opened it.
public class RitualGrimoireImageScreen extends Screen {
	private static final ResourceLocation IMAGE = new ResourceLocation("vampire", "textures/screens/ritual_grimoire.png");
	private static final int W = 256, H = 256;
	private final Screen parent;

	public RitualGrimoireImageScreen(Screen parent) {
		super(Component.m_237113_("Ritual Grimoire"));
		this.parent = parent;
	}

	@Override
	public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
		this.m_280273_(g);
		// Centres the image. On a 480 by 320 screen, x = (480 - 256) / 2 = 112 and y = (320 - 256)
		// / 2 = 32.
		int x = (this.f_96543_ - W) / 2, y = (this.f_96544_ - H) / 2;
		g.m_280411_(IMAGE, x, y, W, H, 0, 0, W, H, W, H);
		// The title sits 12 pixels above the image's top edge.
		g.m_280614_(this.f_96547_, this.f_96539_, x, y - 12, 0xFFE8D09A, false);
		// Called last, so the base screen's widgets are drawn over the image.
		super.m_88315_(g, mx, my, pt);
	}

	@Override
	public void m_7379_() {
		this.f_96541_.m_91152_(parent);
	}
}
