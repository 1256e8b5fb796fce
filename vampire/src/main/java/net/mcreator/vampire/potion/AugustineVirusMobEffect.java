/*
 * A harmful status effect with only category and color set; nothing is overridden.
 */
package net.mcreator.vampire.potion;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class AugustineVirusMobEffect extends MobEffect {
	public AugustineVirusMobEffect() {
		super(MobEffectCategory.HARMFUL, -6750208);
	}
}
