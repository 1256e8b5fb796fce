// Stand-in for Minecraft's FlintAndSteelItem (host, not rebuilt): a plain item of this kind (no special use).
package net.minecraft.world.item;

public class FlintAndSteelItem extends Item {
    public FlintAndSteelItem(Item.Properties properties) {
        super(properties);
    }
}
