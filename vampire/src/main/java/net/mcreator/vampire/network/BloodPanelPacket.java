/*
 * Sends one player their blood panel state: their own blood, cap, level and vampire flags, plus
 * the feed in progress with the victim's drained amount, pool size, name and drain style. It
 * travels on the shared VampireModVariables channel. On receipt, only the vampire's own blood
 * fields are passed to BloodHudOverlay, the same update BloodHudPacket makes.
 */
package net.mcreator.vampire.network;

import java.util.function.Supplier;

import net.mcreator.vampire.client.BloodHudOverlay;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

// Server to client: the blood panel, the vampire's own blood plus the victim being fed on (its
// drained share of the pool, its name, and whether it is a sneak drain or a bite).
public class BloodPanelPacket {
	public final double blood, maxBlood, vampireLevel, drained, pool;
	public final boolean bloodless, vampire, feeding, sneaky;
	public final String victim;

	public BloodPanelPacket(double blood, double maxBlood, boolean bloodless, double vampireLevel, boolean vampire, boolean feeding, double drained, double pool, String victim,
			boolean sneaky) {
		this.blood = blood;
		this.maxBlood = maxBlood;
		this.bloodless = bloodless;
		this.vampireLevel = vampireLevel;
		this.vampire = vampire;
		this.feeding = feeding;
		this.drained = drained;
		this.pool = pool;
		this.victim = victim;
		this.sneaky = sneaky;
	}

	public static void sendTo(ServerPlayer player, double blood, double maxBlood, boolean bloodless, double vampireLevel, boolean vampire, boolean feeding, double drained,
			double pool, String victim, boolean sneaky) {
		VampireModVariables.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
				new BloodPanelPacket(blood, maxBlood, bloodless, vampireLevel, vampire, feeding, drained, pool, victim, sneaky));
	}

	/**
	 * Field order here is the wire format; decode must read the same ten fields in the same
	 * sequence.
	 */
	static void encode(BloodPanelPacket p, FriendlyByteBuf buf) {
		buf.writeDouble(p.blood);
		buf.writeDouble(p.maxBlood);
		buf.writeBoolean(p.bloodless);
		buf.writeDouble(p.vampireLevel);
		buf.writeBoolean(p.vampire);
		buf.writeBoolean(p.feeding);
		buf.writeDouble(p.drained);
		buf.writeDouble(p.pool);
		// Both ends pass 256 as the length bound for the victim name, so a change to one side must
		// be made on the other.
		buf.m_130072_(p.victim, 256);
		buf.writeBoolean(p.sneaky);
	}

	static BloodPanelPacket decode(FriendlyByteBuf buf) {
		return new BloodPanelPacket(buf.readDouble(), buf.readDouble(), buf.readBoolean(), buf.readDouble(), buf.readBoolean(), buf.readBoolean(), buf.readDouble(),
				buf.readDouble(), buf.m_130136_(256), buf.readBoolean());
	}

	static void handle(BloodPanelPacket p, Supplier<NetworkEvent.Context> ctx) {
		// Runs on the client's main thread; the feeding, drained, pool, victim and sneaky fields
		// reach the client but are not used in this handler.
		ctx.get().enqueueWork(() -> {
			BloodHudOverlay.update(p.blood, p.maxBlood, p.bloodless, p.vampireLevel, p.vampire);
		});
		ctx.get().setPacketHandled(true);
	}
}
