// Stand-in for Minecraft's EnchantmentMenu (host, not rebuilt): the enchanting table's item (0) and lapis (1) slots.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class EnchantmentMenu extends AbstractContainerMenu {
    public EnchantmentMenu(int containerId, Inventory playerInventory) {
        super(null, containerId);
        m_38897_(new Slot());
        m_38897_(new Slot());
    }

    @Override
    public boolean m_6875_(Player player) {
        return player.m_6084_();
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }
}
