// Stand-in for Minecraft's MenuConstructor (host, not rebuilt): builds the server side of a menu for a player.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public interface MenuConstructor {
    AbstractContainerMenu m_7208_(int containerId, Inventory playerInv, Player player);
}
