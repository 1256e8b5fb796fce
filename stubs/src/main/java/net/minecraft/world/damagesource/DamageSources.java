// Stand-in for Minecraft's DamageSources (host, not rebuilt): makes the damage sources of the vanilla types.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Makes each source from a fixed damage-type key, without the registry lookup that Minecraft's
 * version does.
 */
public class DamageSources {
    public DamageSource m_269264_() {
        return new DamageSource(DamageTypes.f_268433_, "generic", null, null);
    }

    public DamageSource m_287172_() {
        return new DamageSource(DamageTypes.f_286979_, "genericKill", null, null);
    }

    public DamageSource m_269387_() {
        return new DamageSource(DamageTypes.f_268468_, "onFire", null, null);
    }

    public DamageSource m_269425_() {
        return new DamageSource(DamageTypes.f_268515_, "magic", null, null);
    }

    public DamageSource m_269104_(Entity source, Entity indirect) {
        return new DamageSource(DamageTypes.f_268530_, "indirectMagic", source, indirect);
    }

    public DamageSource m_269333_(LivingEntity mob) {
        return new DamageSource(DamageTypes.f_268566_, "mob", mob, mob);
    }

    public DamageSource m_269075_(Player player) {
        return new DamageSource(DamageTypes.f_268464_, "player", player, player);
    }
}
