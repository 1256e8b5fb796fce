/*
 * Client-only mod-bus listener that links each grimoire menu type to the screen class that draws
 * it, so an opened menu shows the matching screen.
 */
package net.mcreator.vampire.init;

import net.mcreator.vampire.client.AncestralGrimoireScreen;
import net.mcreator.vampire.client.DarkGrimoireScreen;
import net.mcreator.vampire.client.GrimoireScreen;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class VampireModScreens {
	@SubscribeEvent
	public static void clientLoad(FMLClientSetupEvent event) {
		// enqueueWork runs the MenuScreens calls on the main thread instead of the parallel setup
		// thread.
		event.enqueueWork(() -> {
			MenuScreens.m_96206_(VampireModMenus.GRIMOIRE.get(), GrimoireScreen::new);
			MenuScreens.m_96206_(VampireModMenus.DARK_GRIMOIRE.get(), DarkGrimoireScreen::new);
			MenuScreens.m_96206_(VampireModMenus.ANCESTRAL_GRIMOIRE.get(), AncestralGrimoireScreen::new);
		});
	}
}
