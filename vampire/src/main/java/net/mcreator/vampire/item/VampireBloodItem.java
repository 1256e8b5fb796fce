package net.mcreator.vampire.item;

import net.mcreator.vampire.eventhandlers.VampireAbilitySystem;
import net.mcreator.vampire.network.VampireModVariables;
import net.mcreator.vampire.procedures.VampireDeathHandler;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

// Vampire blood feeds a vampire like any blood. A mortal is healed instead, and the blood starts
// the one-day window in which dying turns them, as a vampire's blood gift does.
public class VampireBloodItem extends BloodBottleItem {
	@Override
	protected void onDrink(ServerPlayer player) {
		if (VampireAbilitySystem.isVampireSide(player)) {
			super.onDrink(player);
			return;
		}
		player.m_5634_(8.0F);
		VampireModVariables.PlayerVariables vars = player.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		// Blood already active or limbo keeps the running window.
		if (vars != null && !vars.in_limbo && !VampireDeathHandler.isBloodActive(player, vars)) {
			vars.blood_consumed_time = player.m_284548_().m_46467_();
			vars.blood_surge_used = false;
			vars.syncPlayerVariables(player);
			player.m_213846_(Component.m_237113_("\u00a74A supernatural force coils through your veins. \u00a78If you die within a day, you will be transformed."));
		}
	}
}
