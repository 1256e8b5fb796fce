// Stand-in for Minecraft's EnchantmentMenu (host, not rebuilt): the enchanting table's item (0) and lapis (1) slots.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class EnchantmentMenu extends AbstractContainerMenu {
    public EnchantmentMenu(int containerId, Inventory playerInventory) {
        super(null, containerId);
        m_38897_(new Slot());
        m_38897_(new Slot());
    }
}
