/*
 * A harmful status effect with only category and color set; nothing is overridden.
 */
package net.mcreator.vampire.potion;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class MagicSicknessMobEffect extends MobEffect {
	public MagicSicknessMobEffect() {
		super(MobEffectCategory.HARMFUL, -10092442);
	}
}
