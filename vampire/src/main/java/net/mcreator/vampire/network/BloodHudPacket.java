/*
 * Carries a player's blood state from server to client and hands it to BloodHudOverlay. sendTo
 * targets one player on the shared channel, encode and decode move five fields, and handle applies
 * them on the client.
 */
package net.mcreator.vampire.network;

import java.util.function.Supplier;

import net.mcreator.vampire.client.BloodHudOverlay;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

// Server to client: the blood readout that BloodHudOverlay (and RpgHud's blood bar) draws.
public class BloodHudPacket {
	private final double blood, maxBlood, vampireLevel;
	private final boolean bloodless, vampire;

	public BloodHudPacket(double blood, double maxBlood, boolean bloodless, double vampireLevel, boolean vampire) {
		this.blood = blood;
		this.maxBlood = maxBlood;
		this.bloodless = bloodless;
		this.vampireLevel = vampireLevel;
		this.vampire = vampire;
	}

	public static void sendTo(ServerPlayer player, double blood, double maxBlood, boolean bloodless, double vampireLevel, boolean vampire) {
		VampireModVariables.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new BloodHudPacket(blood, maxBlood, bloodless, vampireLevel, vampire));
	}

	/**
	 * The write order (double, double, boolean, double, boolean) must match decode's read order
	 * exactly, or every later field is read from the wrong bytes.
	 */
	static void encode(BloodHudPacket p, FriendlyByteBuf buf) {
		buf.writeDouble(p.blood);
		buf.writeDouble(p.maxBlood);
		buf.writeBoolean(p.bloodless);
		buf.writeDouble(p.vampireLevel);
		buf.writeBoolean(p.vampire);
	}

	static BloodHudPacket decode(FriendlyByteBuf buf) {
		return new BloodHudPacket(buf.readDouble(), buf.readDouble(), buf.readBoolean(), buf.readDouble(), buf.readBoolean());
	}

	static void handle(BloodHudPacket p, Supplier<NetworkEvent.Context> ctx) {
		// enqueueWork runs the overlay update on the client's main thread rather than the network
		// thread that delivered the packet.
		ctx.get().enqueueWork(() -> BloodHudOverlay.update(p.blood, p.maxBlood, p.bloodless, p.vampireLevel, p.vampire));
		ctx.get().setPacketHandled(true);
	}
}
