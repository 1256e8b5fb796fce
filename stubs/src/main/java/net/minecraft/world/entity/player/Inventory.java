// Stand-in for Minecraft's Inventory (host, not rebuilt): 36 main slots, 4 armour, 1 offhand and the selected hotbar slot.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> f_35974_ = new ArrayList<>(Collections.nCopies(36, ItemStack.f_41583_));
    public final List<ItemStack> f_35975_ = new ArrayList<>(Collections.nCopies(4, ItemStack.f_41583_));
    public final List<ItemStack> f_35976_ = new ArrayList<>(Collections.nCopies(1, ItemStack.f_41583_));
    public final List<ItemStack> items = f_35974_;
    public int f_35977_;
    public Inventory(Player player) {
    }

    public int m_6643_() {
        return f_35974_.size() + f_35975_.size() + f_35976_.size();
    }

    public int getContainerSize() {
        return m_6643_();
    }

    private List<ItemStack> list(int slot) {
        return slot < 36 ? f_35974_ : slot < 40 ? f_35975_ : f_35976_;
    }

    private static int index(int slot) {
        return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40;
    }

    public ItemStack m_8020_(int slot) {
        return slot < 0 || slot >= m_6643_() ? ItemStack.f_41583_ : list(slot).get(index(slot));
    }

    public ItemStack getItem(int slot) {
        return m_8020_(slot);
    }

    /**
     * A slot of 41 or more throws here, because it indexes past the one-element offhand list;
     * Minecraft's setItem ignores such a slot.
     */
    public void m_6836_(int slot, ItemStack stack) {
        list(slot).set(index(slot), stack);
    }

    public ItemStack m_36056_() {
        return f_35977_ >= 0 && f_35977_ < 9 ? f_35974_.get(f_35977_) : ItemStack.f_41583_;
    }

    public int m_18947_(Item item) {
        int count = 0;
        for (int i = 0; i < m_6643_(); i++)
            if (m_8020_(i).m_150930_(item))
                count += m_8020_(i).m_41613_();
        return count;
    }

    public int countItem(Item item) {
        return m_18947_(item);
    }

    public boolean add(ItemStack stack) {
        return m_36054_(stack);
    }

    /**
     * Unlike Minecraft's add, a stack merges only when the whole of it fits into one untagged
     * stack of its item, and otherwise goes whole into the first empty main slot; nothing is split
     * over several slots.
     */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_())
            return false;
        int max = stack.m_41720_().m_41459_();
        for (int i = 0; i < f_35974_.size(); i++) {
            ItemStack s = f_35974_.get(i);
            if (!s.m_41619_() && s.m_41720_() == stack.m_41720_() && !s.m_41782_() && !stack.m_41782_()
                    && s.m_41613_() + stack.m_41613_() <= max) {
                f_35974_.set(i, new ItemStack(s.m_41720_(), s.m_41613_() + stack.m_41613_()));
                stack.m_41774_(stack.m_41613_());
                return true;
            }
        }
        for (int i = 0; i < f_35974_.size(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                f_35974_.set(i, stack.m_41777_());
                stack.m_41774_(stack.m_41613_());
                return true;
            }
        }
        return false;
    }
}
