package net.mcreator.vampire.procedures;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

// A vampire left bloodless too long desiccates (BloodSystem counts the time): the body all but
// stops until blood comes back.
public class DesiccationSystem {

	private static final MobEffect[] DESICCATION_EFFECTS = { MobEffects.f_19597_, MobEffects.f_19599_, MobEffects.f_19613_ };

	public static void setDesiccated(ServerPlayer player, boolean desiccated) {
		player.getPersistentData().m_128379_(BloodSystem.NBT_DESICCATED, desiccated);
		for (MobEffect effect : DESICCATION_EFFECTS) {
			if (desiccated)
				// -1 lasts until feeding lifts it.
				player.m_7292_(new MobEffectInstance(effect, -1, 3, false, false, true));
			else
				player.m_21195_(effect);
		}
		player.m_213846_(Component.m_237113_(desiccated
				? "\u00A78Your veins run dry and your skin turns to grey stone. \u00A74You are desiccating \u2014 only blood will wake you."
				: "\u00A74Blood floods your veins again. \u00A78The desiccation fades."));
	}
}
