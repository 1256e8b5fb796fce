package net.mcreator.vampire.eventhandlers;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

import org.lwjgl.glfw.GLFW;

/**
 * RuneMagic: Spell Wheel keybind.
 *
 * Registers a rebindable key under the "Vampire" controls category and opens
 * the radial spell wheel when pressed. Default key = Comma (,).
 *
 * Uses KeyMapping + RegisterKeyMappingsEvent so players can rebind it in
 * Options > Key Binds. The client subscribers are limited to Dist.CLIENT.
 */
public class SpellWheelKeybind {

	/** The key that opens the wheel. Default: Comma. */
	public static KeyMapping OPEN_WHEEL = new KeyMapping(
			"key.vampire.open_spell_wheel",
			InputConstants.Type.KEYSYM,
			GLFW.GLFW_KEY_COMMA,
			"key.categories.vampire");

	// ---- Common setup (both sides) ----------------------------------------
	@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD)
	public static class ModBusEvents {
		/**
		 * Setup handlers may run off the main thread. enqueueWork defers registration to it.
		 */
		@SubscribeEvent
		public static void commonSetup(FMLCommonSetupEvent event) {
			// Register the wheel's network messages.
			event.enqueueWork(SpellWheelNetwork::register);
		}
	}

	// ---- Register the keybind (client only, Mod event bus) ----------------
	@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
	public static class ClientModBusEvents {
		@SubscribeEvent
		public static void registerKeys(RegisterKeyMappingsEvent event) {
			// The mapping must be registered during this event to appear in the controls screen.
			event.register(OPEN_WHEEL);
		}
	}

	// ---- Listen for the key press (client only, Forge event bus) ----------
	@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
	public static class ClientEvents {
		@SubscribeEvent
		public static void onKey(TickEvent.ClientTickEvent event) {
			// Client ticks fire for both START and END. Filtering to END handles presses once per
			// tick.
			if (event.phase != TickEvent.Phase.END)
				return;

			Minecraft mc = Minecraft.m_91087_();
			// Only respond while actually in a world (not on menus).
			if (mc.f_91074_ == null)
				return;

			// Every true result of m_90859_ is consumed here, even while another screen is open.
			while (OPEN_WHEEL.m_90859_()) {
				// Open the wheel only if no other screen is already open,
				// so we never stack the wheel on top of a GUI.
				if (mc.f_91080_ == null) {
					// A fresh screen instance is created on each opening.
					mc.m_91152_(new SpellWheelScreen());
				}
			}
		}
	}
}
