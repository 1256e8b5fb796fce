// Stand-in for Minecraft's Interaction entity (host, not rebuilt): an invisible box sized by its "width"/"height" tags.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public class Interaction extends Entity {
    private float width = 1.0F;
    private float height = 1.0F;

    public Interaction(EntityType<?> type, Level level) {
        super(type, level);
        m_6210_();
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return EntityDimensions.m_20398_(width, height);
    }

    /**
     * Saves only width and height; the game's entity also saves response and interaction data.
     */
    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("width", width);
        tag.m_128350_("height", height);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("width"))
            width = (float) tag.m_128459_("width");
        if (tag.m_128441_("height"))
            height = (float) tag.m_128459_("height");
        m_6210_();
    }
}
