/*
 * A harmful status effect with only category and color set; nothing is overridden.
 */
package net.mcreator.vampire.potion;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class WerewolfVenomMobEffect extends MobEffect {
	public WerewolfVenomMobEffect() {
		super(MobEffectCategory.HARMFUL, -10079488);
	}
}
