// Stand-in for Minecraft's EnchantmentCategory (host, not rebuilt): which items an enchantment fits (no armor items here).
package net.minecraft.world.item.enchantment;

import java.util.function.Predicate;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;

public enum EnchantmentCategory {
    /**
     * The armor and wearable categories fit no item here; in Minecraft they fit armor and
     * equipable items.
     */
    ARMOR(i -> false),
    ARMOR_FEET(i -> false),
    ARMOR_LEGS(i -> false),
    ARMOR_CHEST(i -> false),
    ARMOR_HEAD(i -> false),
    WEAPON(i -> i instanceof SwordItem),
    DIGGER(i -> i instanceof DiggerItem),
    FISHING_ROD(i -> i instanceof FishingRodItem),
    TRIDENT(i -> i instanceof TridentItem),
    BREAKABLE(Item::m_41465_),
    BOW(i -> i instanceof BowItem),
    WEARABLE(i -> false),
    CROSSBOW(i -> i instanceof CrossbowItem),
    VANISHABLE(Item::m_41465_);

    private final Predicate<Item> fits;

    EnchantmentCategory(Predicate<Item> fits) {
        this.fits = fits;
    }

    public boolean m_7454_(Item item) {
        return fits.test(item);
    }
}
