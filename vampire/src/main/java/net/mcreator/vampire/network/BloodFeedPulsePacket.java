/*
 * Tells the feeding player's client, and every client tracking that player, that a blood pulse
 * happened, identifying the feeder by entity id. The packet carries only that id; on receipt it is
 * marked handled and nothing else is run.
 */
package net.mcreator.vampire.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

// Server to client: a feeding vampire's blood pulse, sent to the feeder and everyone tracking them.
public class BloodFeedPulsePacket {
	private final int entityId;

	public BloodFeedPulsePacket(int entityId) {
		this.entityId = entityId;
	}

	/**
	 * Builds the packet from the player's own entity id and sends it once through the shared
	 * channel to the player and all trackers.
	 */
	public static void sendToTrackersAndSelf(ServerPlayer player) {
		VampireModVariables.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), new BloodFeedPulsePacket(player.m_19879_()));
	}

	static void encode(BloodFeedPulsePacket p, FriendlyByteBuf buf) {
		buf.m_130130_(p.entityId);
	}

	static BloodFeedPulsePacket decode(FriendlyByteBuf buf) {
		return new BloodFeedPulsePacket(buf.m_130242_());
	}

	static void handle(BloodFeedPulsePacket p, Supplier<NetworkEvent.Context> ctx) {
		ctx.get().setPacketHandled(true);
	}
}
