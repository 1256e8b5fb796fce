// Stand-in for Minecraft's NeutralMob (host, not rebuilt): persistent anger with a target and a timer.
package net.minecraft.world.entity;

import java.util.UUID;

public interface NeutralMob {
    int m_6784_();

    void m_7870_(int ticks);

    UUID m_6120_();

    void m_6925_(UUID target);

    void m_6703_(LivingEntity attacker);

    void m_6710_(LivingEntity target);

    default boolean m_21660_() {
        return m_6784_() > 0;
    }

    default void m_21662_() {
        m_6703_(null);
        m_6925_(null);
        m_6710_(null);
        m_7870_(0);
    }
}
