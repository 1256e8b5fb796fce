// Stand-in for Minecraft's ShieldItem (host, not rebuilt): a plain item of this kind (no special use).
package net.minecraft.world.item;

public class ShieldItem extends Item {
    public ShieldItem(Item.Properties properties) {
        super(properties);
    }
}
