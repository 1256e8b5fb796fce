/*
 * Declares the three grimoire menu types in a deferred register under the vampire namespace. The
 * entries exist only once REGISTRY is registered on the mod event bus, and get() on them fails
 * before that. IForgeMenuType.create builds each client menu from the extra data buffer the server
 * sends when it opens the menu.
 */
package net.mcreator.vampire.init;

import net.mcreator.vampire.eventhandlers.AncestralGrimoireMenu;
import net.mcreator.vampire.eventhandlers.DarkGrimoireMenu;
import net.mcreator.vampire.eventhandlers.GrimoireMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class VampireModMenus {
	public static final DeferredRegister<MenuType<?>> REGISTRY = DeferredRegister.create(ForgeRegistries.MENU_TYPES, "vampire");
	public static final RegistryObject<MenuType<GrimoireMenu>> GRIMOIRE = REGISTRY.register("grimoire", () -> IForgeMenuType.create(GrimoireMenu::new));
	public static final RegistryObject<MenuType<DarkGrimoireMenu>> DARK_GRIMOIRE = REGISTRY.register("dark_grimoire", () -> IForgeMenuType.create(DarkGrimoireMenu::new));
	public static final RegistryObject<MenuType<AncestralGrimoireMenu>> ANCESTRAL_GRIMOIRE = REGISTRY.register("ancestral_grimoire", () -> IForgeMenuType.create(AncestralGrimoireMenu::new));
}
