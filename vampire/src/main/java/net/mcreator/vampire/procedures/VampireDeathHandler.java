package net.mcreator.vampire.procedures;

import net.mcreator.vampire.eventhandlers.VampireAbilitySystem;
import net.mcreator.vampire.network.VampireModVariables;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// A mortal who dies with vampire blood in their system (or with the original blood's advancement)
// does not die: they wake in limbo, the transition, until feeding completes it (BloodSystem).
@Mod.EventBusSubscriber(modid = "vampire")
public class VampireDeathHandler {

	// Vampire blood stays in the system for one day.
	private static final long BLOOD_ACTIVE_TICKS = 24000;
	// The transition's sickness; completing it clears exactly these.
	private static final MobEffect[] LIMBO_EFFECTS = { MobEffects.f_19613_, MobEffects.f_19597_, MobEffects.f_19610_, MobEffects.f_19604_, MobEffects.f_19599_ };

	public static boolean isBloodActive(ServerPlayer player, VampireModVariables.PlayerVariables vars) {
		return vars.blood_consumed_time >= 0 && player.m_284548_().m_46467_() - vars.blood_consumed_time < BLOOD_ACTIVE_TICKS;
	}

	@SubscribeEvent
	public static void onDeath(LivingDeathEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player) || BloodSystem.isVampire(player))
			return;
		VampireModVariables.PlayerVariables vars = player.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		if (vars == null)
			return;
		if (vars.in_limbo) {
			// Dying again mid-transition ends it: they die a mortal.
			vars.in_limbo = false;
			vars.is_original_vampire = false;
			vars.syncPlayerVariables(player);
			return;
		}
		boolean original = VampireAbilitySystem.isOriginalSide(player);
		if (!original && !isBloodActive(player, vars))
			return;
		event.setCanceled(true);
		player.m_21153_(1.0F);
		vars.in_limbo = true;
		vars.is_original_vampire = original;
		vars.blood_consumed_time = -1;
		vars.syncPlayerVariables(player);
		player.m_213846_(Component.m_237113_("\u00A74\u00A7lYou wake with a gasp. \u00A78You should be dead. \u00A74The hunger is already there \u2014 feed to complete the transition."));
	}

	// Runs each tick in place of the blood tick while the player is in limbo.
	public static void tickLimbo(ServerPlayer player) {
		long now = player.m_284548_().m_46467_();
		if (now % 20 != 0)
			return;
		for (MobEffect effect : LIMBO_EFFECTS)
			player.m_7292_(new MobEffectInstance(effect, 40, 0, false, false, false));
		if (now % 60 == 0)
			player.m_5661_(Component.m_237113_("\u00A74\uD83E\uDE78 You are in transition. \u00A78Feed to complete it."), true);
	}
}
