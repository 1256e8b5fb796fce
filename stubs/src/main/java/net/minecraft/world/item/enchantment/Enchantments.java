// Stand-in for Minecraft's Enchantments (host, not rebuilt): the vanilla enchantments, registered in ForgeRegistries.ENCHANTMENTS.
package net.minecraft.world.item.enchantment;

import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShearsItem;
import net.minecraftforge.registries.ForgeRegistries;

import static net.minecraft.world.item.enchantment.EnchantmentCategory.*;

public class Enchantments {
    public static final Enchantment f_44986_ = register("unbreaking", 3, BREAKABLE);

    static {
        register("protection", 4, ARMOR, "fire_protection", "blast_protection", "projectile_protection");
        register("fire_protection", 4, ARMOR, "blast_protection", "projectile_protection");
        register("feather_falling", 4, ARMOR_FEET);
        register("blast_protection", 4, ARMOR, "projectile_protection");
        register("projectile_protection", 4, ARMOR);
        register("respiration", 3, ARMOR_HEAD);
        register("aqua_affinity", 1, ARMOR_HEAD);
        register("thorns", 3, ARMOR_CHEST);
        register("depth_strider", 3, ARMOR_FEET, "frost_walker");
        register("frost_walker", 2, ARMOR_FEET);
        register("binding_curse", 1, WEARABLE);
        register("soul_speed", 3, ARMOR_FEET);
        register("swift_sneak", 3, ARMOR_LEGS);
        register("sharpness", 5, WEAPON, "smite", "bane_of_arthropods");
        register("smite", 5, WEAPON, "bane_of_arthropods");
        register("bane_of_arthropods", 5, WEAPON);
        register("knockback", 2, WEAPON);
        register("fire_aspect", 2, WEAPON);
        register("looting", 3, WEAPON);
        register("sweeping", 3, WEAPON);
        register("efficiency", 5, DIGGER);
        register("silk_touch", 1, DIGGER, "fortune", "looting", "luck_of_the_sea");
        register("fortune", 3, DIGGER);
        register("power", 5, BOW);
        register("punch", 2, BOW);
        register("flame", 1, BOW);
        register("infinity", 1, BOW, "mending");
        register("luck_of_the_sea", 3, FISHING_ROD);
        register("lure", 3, FISHING_ROD);
        register("loyalty", 3, TRIDENT);
        register("impaling", 5, TRIDENT);
        register("riptide", 3, TRIDENT, "loyalty", "channeling");
        register("channeling", 1, TRIDENT);
        register("multishot", 1, CROSSBOW, "piercing");
        register("quick_charge", 3, CROSSBOW);
        register("piercing", 4, CROSSBOW);
        register("mending", 1, BREAKABLE);
        register("vanishing_curse", 1, VANISHABLE);
    }

    /**
     * Each enchantment here has only a name, maximum level, category and exclusions; Minecraft's
     * also have a rarity, enchanting costs and treasure and curse flags, so binding and vanishing
     * curses are not marked as curses here.
     */
    private static Enchantment register(String name, int maxLevel, EnchantmentCategory category, String... excludes) {
        Enchantment e = new Vanilla(name, maxLevel, category, Set.of(excludes));
        ForgeRegistries.ENCHANTMENTS.register(new ResourceLocation("minecraft", name), e);
        return e;
    }

    // Damage enchantments also fit axes and efficiency fits shears, as in Minecraft.
    private static final class Vanilla extends Enchantment {
        private final String name;
        private final int maxLevel;
        private final Set<String> excludes;

        Vanilla(String name, int maxLevel, EnchantmentCategory category, Set<String> excludes) {
            super(category);
            this.name = name;
            this.maxLevel = maxLevel;
            this.excludes = excludes;
        }

        @Override
        public int m_6586_() {
            return maxLevel;
        }

        @Override
        public boolean m_6081_(ItemStack stack) {
            Item item = stack.m_41720_();
            return super.m_6081_(stack)
                    || Set.of("sharpness", "smite", "bane_of_arthropods").contains(name) && item instanceof AxeItem
                    || name.equals("efficiency") && item instanceof ShearsItem;
        }

        @Override
        protected boolean m_5975_(Enchantment other) {
            return super.m_5975_(other) && !(other instanceof Vanilla v && excludes.contains(v.name));
        }
    }
}
