package net.mcreator.vampire.eventhandlers;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

// The casting animation of a ritual, played on the caster for them and everyone tracking them.
public class RitualAnimation {
	private static final String RITUAL_ANIMATION = "animation.ritual.new";

	public static void play(ServerPlayer player) {
		if (player == null || SpellWheelNetwork.CHANNEL == null) return;
		SpellWheelNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
				new SpellWheelNetwork.PlayAnimationPacket(player.m_19879_(), RITUAL_ANIMATION));
	}
}
