// Stand-in for Minecraft's Warden (host, not rebuilt): a monster whose anger at an entity can be cleared.
package net.minecraft.world.entity.monster.warden;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class Warden extends Monster {
    public Warden(EntityType<? extends Warden> type, Level level) {
        super(type, level);
    }

    public void m_219428_(Entity entity) {
        if (m_5448_() == entity)
            m_6710_(null);
    }
}
