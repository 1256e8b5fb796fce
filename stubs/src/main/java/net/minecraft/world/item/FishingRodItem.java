// Stand-in for Minecraft's FishingRodItem (host, not rebuilt): a plain item of this kind (no special use).
package net.minecraft.world.item;

public class FishingRodItem extends Item {
    public FishingRodItem(Item.Properties properties) {
        super(properties);
    }
}
