// Stand-in for Minecraft's TridentItem (host, not rebuilt): a plain item of this kind (no special use).
package net.minecraft.world.item;

public class TridentItem extends Item {
    public TridentItem(Item.Properties properties) {
        super(properties);
    }
}
