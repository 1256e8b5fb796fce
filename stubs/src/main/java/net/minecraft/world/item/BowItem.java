// Stand-in for Minecraft's BowItem (host, not rebuilt): a plain item of this kind (no special use).
package net.minecraft.world.item;

public class BowItem extends ProjectileWeaponItem {
    public BowItem(Item.Properties properties) {
        super(properties);
    }
}
