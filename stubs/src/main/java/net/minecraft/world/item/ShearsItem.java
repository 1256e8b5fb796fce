// Stand-in for Minecraft's ShearsItem (host, not rebuilt): a plain item of this kind (no special use).
package net.minecraft.world.item;

public class ShearsItem extends Item {
    public ShearsItem(Item.Properties properties) {
        super(properties);
    }
}
