/*
 * A beneficial status effect with only category and color set; nothing is overridden.
 */
package net.mcreator.vampire.potion;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class CompulsionProtectionMobEffect extends MobEffect {
	public CompulsionProtectionMobEffect() {
		super(MobEffectCategory.BENEFICIAL, -16724890);
	}
}
