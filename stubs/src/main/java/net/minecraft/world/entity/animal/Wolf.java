// Stand-in for Minecraft's Wolf (host, not rebuilt): a tamable animal with persistent anger.
package net.minecraft.world.entity.animal;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

public class Wolf extends TamableAnimal implements NeutralMob {
    private int remainingPersistentAngerTime;
    private UUID persistentAngerTarget;

    public Wolf(EntityType<? extends Wolf> type, Level level) {
        super(type, level);
    }

    @Override
    public int m_6784_() {
        return remainingPersistentAngerTime;
    }

    @Override
    public void m_7870_(int ticks) {
        this.remainingPersistentAngerTime = ticks;
    }

    @Override
    public UUID m_6120_() {
        return persistentAngerTarget;
    }

    @Override
    public void m_6925_(UUID target) {
        this.persistentAngerTarget = target;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("AngerTime", remainingPersistentAngerTime);
        if (persistentAngerTarget != null)
            tag.m_128362_("AngryAt", persistentAngerTarget);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Minecraft also saves the collar colour and, on a server, sets a loaded angry-at entity
        // as the last attacker.
        remainingPersistentAngerTime = tag.m_128451_("AngerTime");
        persistentAngerTarget = tag.m_128403_("AngryAt") ? tag.m_128342_("AngryAt") : null;
    }
}
