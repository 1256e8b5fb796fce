// Stand-in for Minecraft's HurtByTargetGoal (host, not rebuilt): usable when something living last hurt the mob.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class HurtByTargetGoal extends TargetGoal {
    private final Class<?>[] toIgnoreDamage;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        super(mob, true, false);
        this.toIgnoreDamage = toIgnoreDamage;
    }

    @Override
    public boolean m_8036_() {
        // Minecraft also requires a new hurt timestamp and checks that the attacker may be
        // targeted.
        LivingEntity attacker = f_26135_.m_21188_();
        if (attacker == null || !attacker.m_6084_())
            return false;
        for (Class<?> ignored : toIgnoreDamage)
            if (ignored.isInstance(attacker))
                return false;
        return true;
    }
}
