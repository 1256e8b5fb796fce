/*
 * The effect is looked up by id on every use. When nothing is registered under
 * vampire:augustine_virus, the interaction passes and nothing is consumed, injected or reported.
 */
package net.mcreator.vampire.item;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

// A syringe of the Augustine virus: right-click a creature to inject it. Used up on injection.
public class AugistinesyringeItem extends Item {
	private static final ResourceLocation VIRUS_ID = new ResourceLocation("vampire", "augustine_virus");
	private static final int VIRUS_TICKS = 24000; // one day

	public AugistinesyringeItem() {
		super(new Item.Properties().m_41487_(16));
	}

	@Override
	public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
		MobEffect virus = ForgeRegistries.MOB_EFFECTS.getValue(VIRUS_ID);
		if (virus == null)
			return InteractionResult.PASS;
		if (!player.m_9236_().m_5776_()) {
			// Amplifier 0 for VIRUS_TICKS: 24000 ticks at 20 ticks per second is 1200 seconds, or
			// 20 real minutes.
			target.m_7292_(new MobEffectInstance(virus, VIRUS_TICKS, 0));
			// The f_35937_ check decides whether one syringe is used up; the message below is sent
			// either way.
			if (!player.m_150110_().f_35937_)
				stack.m_41774_(1);
			player.m_5661_(Component.m_237113_("\u00a74You inject " + target.m_5446_().getString() + " with the Augustine virus."), true);
		}
		// Built from the same side check as the branch above, so each side returns its own
		// outcome.
		return InteractionResult.m_19078_(player.m_9236_().m_5776_());
	}
}
