package net.mcreator.vampire.network;
import net.minecraftforge.common.capabilities.Capability;
public class VampireModVariables {
	public static final Capability<PlayerVariables> PLAYER_VARIABLES_CAPABILITY = null;
	public static class PlayerVariables {
		public void syncPlayerVariables(net.minecraft.world.entity.Entity e) {}
	}
}
