// Stand-in for Minecraft's TieredItem (host, not rebuilt): an item whose durability comes from its tier.
package net.minecraft.world.item;

public class TieredItem extends Item {
    public TieredItem(Tier tier, Item.Properties properties) {
        super(properties.m_41499_(tier.m_6609_()));
    }
}
