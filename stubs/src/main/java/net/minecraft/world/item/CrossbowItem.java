// Stand-in for Minecraft's CrossbowItem (host, not rebuilt): a plain item of this kind (no special use).
package net.minecraft.world.item;

public class CrossbowItem extends ProjectileWeaponItem {
    public CrossbowItem(Item.Properties properties) {
        super(properties);
    }
}
