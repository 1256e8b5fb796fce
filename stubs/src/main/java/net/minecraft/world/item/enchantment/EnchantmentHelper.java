// Stand-in for Minecraft's EnchantmentHelper (host, not rebuilt): reads and writes a stack's enchantment list.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public class EnchantmentHelper {
    // An enchanted book keeps its enchantments under StoredEnchantments, any other stack under Enchantments.
    private static String listKey(ItemStack stack) {
        return stack.m_150930_(Items.f_42690_) ? "StoredEnchantments" : "Enchantments";
    }

    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) {
        Map<Enchantment, Integer> result = new LinkedHashMap<>();
        CompoundTag tag = stack.m_41783_();
        if (tag == null)
            return result;
        ListTag list = tag.m_128437_(listKey(stack), 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            ResourceLocation id = ResourceLocation.m_135820_(entry.m_128461_("id"));
            Enchantment e = id == null ? null : ForgeRegistries.ENCHANTMENTS.getValue(id);
            // Levels are taken as stored here, while Minecraft clamps each to 0 to 255.
            if (e != null)
                result.put(e, entry.m_128451_("lvl"));
        }
        return result;
    }

    public static void m_44865_(Map<Enchantment, Integer> enchantments, ItemStack stack) {
        ListTag list = new ListTag();
        for (Map.Entry<Enchantment, Integer> en : enchantments.entrySet()) {
            // Entries of level zero or below are dropped here, while Minecraft writes them;
            // Minecraft also stores each level as a short rather than an int.
            if (en.getKey() == null || en.getValue() <= 0)
                continue;
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("id", ForgeRegistries.ENCHANTMENTS.getKey(en.getKey()).toString());
            entry.m_128405_("lvl", en.getValue());
            list.add(entry);
        }
        if (list.size() > 0)
            stack.m_41784_().m_128365_(listKey(stack), list);
        else if (stack.m_41783_() != null)
            stack.m_41783_().m_128473_(listKey(stack));
    }
}
