// Stand-in for Minecraft's DamageTypeTags (host, not rebuilt): the damage-type tags the mod checks.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/**
 * Defines three tags; Minecraft's interface defines many more.
 */
public interface DamageTypeTags {
    TagKey<DamageType> f_268738_ = create("bypasses_invulnerability");
    TagKey<DamageType> f_268630_ = create("bypasses_resistance");
    TagKey<DamageType> f_268745_ = create("is_fire");
    TagKey<DamageType> BYPASSES_INVULNERABILITY = f_268738_;

    private static TagKey<DamageType> create(String name) {
        return TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("minecraft", name));
    }
}
