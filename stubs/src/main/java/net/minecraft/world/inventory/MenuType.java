// Stand-in for Minecraft's MenuType (host, not rebuilt): the kind of a menu (a registry entry only).
package net.minecraft.world.inventory;

public class MenuType<T extends AbstractContainerMenu> {
}
