/*
 * onDrink replaces the bowl's blood gain and does not call super, so drinking adds no blood. The
 * inherited drink path still returns the vessel.
 */
package net.mcreator.vampire.item;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

// The blood made by the rite of original blood. Drinking it grants vampire:original_vampire.
public class OriginalBloodItem extends BloodBowlItem {
	private static final ResourceLocation ORIGINAL_VAMPIRE = new ResourceLocation("vampire", "original_vampire");

	@Override
	protected void onDrink(ServerPlayer player) {
		Advancement adv = player.f_8924_.m_129889_().m_136041_(ORIGINAL_VAMPIRE);
		// When the advancement is not loaded, nothing is awarded, but the drink is still used up.
		if (adv == null)
			return;
		// Awards each criterion listed by the player's progress on the advancement.
		for (String criterion : player.m_8960_().m_135996_(adv).m_8219_())
			player.m_8960_().m_135988_(adv, criterion);
	}
}
