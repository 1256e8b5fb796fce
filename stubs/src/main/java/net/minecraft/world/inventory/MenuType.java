// Stand-in for Minecraft's MenuType (host, not rebuilt): the kind of a menu (a registry entry) with the factory that builds it.
package net.minecraft.world.inventory;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.network.IContainerFactory;

public class MenuType<T extends AbstractContainerMenu> implements IForgeMenuType<T> {
    private final MenuSupplier<T> constructor;

    public MenuType(MenuSupplier<T> constructor) {
        this.constructor = constructor;
    }

    @Override
    public T create(int windowId, Inventory playerInv, FriendlyByteBuf extraData) {
        if (constructor instanceof IContainerFactory<T> factory) return factory.create(windowId, playerInv, extraData);
        return constructor.m_39994_(windowId, playerInv);
    }

    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T m_39994_(int windowId, Inventory playerInv);
    }
}
