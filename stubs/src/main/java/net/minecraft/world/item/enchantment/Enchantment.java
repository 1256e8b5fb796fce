// Stand-in for Minecraft's Enchantment (host, not rebuilt): its category, maximum level and compatibility.
package net.minecraft.world.item.enchantment;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class Enchantment {
    public final EnchantmentCategory f_44672_;

    /**
     * Only the category is taken here; Minecraft's constructor also takes a rarity and the
     * equipment slots.
     */
    protected Enchantment(EnchantmentCategory category) {
        this.f_44672_ = category;
    }

    public int m_6586_() {
        return 1;
    }

    public boolean m_6081_(ItemStack stack) {
        return f_44672_.m_7454_(stack.m_41720_());
    }

    public final boolean m_44695_(Enchantment other) {
        return m_5975_(other) && other.m_5975_(this);
    }

    protected boolean m_5975_(Enchantment other) {
        return this != other;
    }

    public String m_44704_() {
        ResourceLocation key = ForgeRegistries.ENCHANTMENTS.getKey(this);
        return "enchantment." + key.m_135827_() + "." + key.m_135815_();
    }
}
