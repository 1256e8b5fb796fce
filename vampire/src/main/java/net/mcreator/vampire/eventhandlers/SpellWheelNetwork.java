/*
 * Sets up the spellwheel SimpleChannel and its three messages: two sent by the client to cast or
 * bind a wheel slot, and one carrying an entity id and animation key to the client. register must
 * run before CHANNEL is used, since the field stays null until then. Message ids follow
 * registration order, so reordering the calls changes the ids on the wire. Server handlers do
 * their work on the main thread through enqueueWork, check category and slot ranges, then read or
 * rewrite the player's wheel_binds string.
 */
package net.mcreator.vampire.eventhandlers;

import java.util.function.Supplier;

import net.mcreator.vampire.network.VampireModVariables;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class SpellWheelNetwork {

	/**
	 * Both sides accept a peer only when its version string equals this one exactly.
	 */
	private static final String PROTOCOL = "1";
	public static SimpleChannel CHANNEL;

	public static void register() {
		CHANNEL = NetworkRegistry.newSimpleChannel(
			new ResourceLocation("vampire", "spellwheel"),
			() -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals
		);
		// Ids run 0, 1, 2 in the order of the calls below.
		int id = 0;
		CHANNEL.registerMessage(id++, CastSlotPacket.class, CastSlotPacket::encode, CastSlotPacket::decode, CastSlotPacket::handle);
		CHANNEL.registerMessage(id++, BindSlotPacket.class, BindSlotPacket::encode, BindSlotPacket::decode, BindSlotPacket::handle);
		CHANNEL.registerMessage(id++, PlayAnimationPacket.class, PlayAnimationPacket::encode, PlayAnimationPacket::decode, PlayAnimationPacket::handle);
	}

	// ── Client → Server: cast this player's bound spell for slot ─────────────
	public static class CastSlotPacket {
		public final int category;
		public final int slot;

		public CastSlotPacket(int category, int slot) { this.category = category; this.slot = slot; }

		/**
		 * Decode must read fields in the order encode writes them: category, then slot.
		 */
		public static void encode(CastSlotPacket p, FriendlyByteBuf buf) {
			buf.m_130130_(p.category);
			buf.m_130130_(p.slot);
		}

		public static CastSlotPacket decode(FriendlyByteBuf buf) {
			// Java evaluates arguments left to right, so the first value read becomes the
			// category.
			return new CastSlotPacket(buf.m_130242_(), buf.m_130242_());
		}

		public static void handle(CastSlotPacket p, Supplier<NetworkEvent.Context> ctxSupplier) {
			NetworkEvent.Context ctx = ctxSupplier.get();
			// The lambda is deferred to the server thread, while the packet is marked handled
			// right away.
			ctx.enqueueWork(() -> {
				ServerPlayer player = ctx.getSender();
				if (player == null) return;
				// Both values come from the client, so an out-of-range category or slot is dropped
				// before values() or the bind string is indexed.
				if (p.category < 0 || p.category >= SpellWheelData.Category.values().length) return;
				if (p.slot < 0 || p.slot >= SpellWheelData.SLOTS_PER_CATEGORY) return;
				VampireModVariables.PlayerVariables vars = player
						.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
				if (vars == null) return;
				SpellWheelData.Category cat = SpellWheelData.Category.values()[p.category];
				String key = SpellWheelData.getSlot(vars.wheel_binds, cat, p.slot);
				if (key == null || key.isEmpty()) return; // unbound slot
				// The lineage check comes after the unbound check, so an empty slot stays silent
				// and only a bound cast by a non-witch gets the message.
				if (!SpellChatSystem.isWitch(player)) {
					player.m_213846_(Component.m_237113_("§4You have no witch lineage. The wheel does not answer. ✧"));
					return;
				}
				SpellChatSystem.dispatchSpell(player, key);
			});
			ctx.setPacketHandled(true);
		}
	}

	// ── Client → Server: bind/clear a wheel slot ─────────────────────────────
	public static class BindSlotPacket {
		public final int category;
		public final int slot;
		public final String spellKey; // "" clears the slot

		public BindSlotPacket(int category, int slot, String spellKey) {
			// A null key is stored as "", which the handler reads as a clear.
			this.category = category; this.slot = slot; this.spellKey = spellKey == null ? "" : spellKey;
		}

		public static void encode(BindSlotPacket p, FriendlyByteBuf buf) {
			buf.m_130130_(p.category);
			buf.m_130130_(p.slot);
			// Both sides use the same 64-character limit.
			buf.m_130072_(p.spellKey, 64);
		}

		public static BindSlotPacket decode(FriendlyByteBuf buf) {
			return new BindSlotPacket(buf.m_130242_(), buf.m_130242_(), buf.m_130136_(64));
		}

		public static void handle(BindSlotPacket p, Supplier<NetworkEvent.Context> ctxSupplier) {
			NetworkEvent.Context ctx = ctxSupplier.get();
			ctx.enqueueWork(() -> {
				ServerPlayer player = ctx.getSender();
				if (player == null) return;
				if (p.category < 0 || p.category >= SpellWheelData.Category.values().length) return;
				if (p.slot < 0 || p.slot >= SpellWheelData.SLOTS_PER_CATEGORY) return;
				VampireModVariables.PlayerVariables vars = player
						.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
				if (vars == null) return;
				SpellWheelData.Category cat = SpellWheelData.Category.values()[p.category];
				// A non-empty key must be in the chosen category's catalog, or the bind is
				// ignored.
				if (!p.spellKey.isEmpty() && !SpellWheelData.catalog(cat).contains(p.spellKey)) return;
				vars.wheel_binds = SpellWheelData.setSlot(vars.wheel_binds, cat, p.slot, p.spellKey);
				// Syncing after the write lets the client's wheel show the new bind on its next
				// frame.
				vars.syncPlayerVariables(player);
			});
			ctx.setPacketHandled(true);
		}
	}

	// ── Server → Client: play an animation on this entity ────────────────────
	public static class PlayAnimationPacket {
		public final int entityId;
		public final String animationKey;

		public PlayAnimationPacket(int entityId, String animationKey) { this.entityId = entityId; this.animationKey = animationKey; }

		public static void encode(PlayAnimationPacket p, FriendlyByteBuf buf) {
			buf.m_130130_(p.entityId);
			// Both sides use the same 128-character limit.
			buf.m_130072_(p.animationKey, 128);
		}

		public static PlayAnimationPacket decode(FriendlyByteBuf buf) {
			return new PlayAnimationPacket(buf.m_130242_(), buf.m_130136_(128));
		}

		public static void handle(PlayAnimationPacket p, Supplier<NetworkEvent.Context> ctxSupplier) {
			// The keys name player animations of an animation library that this build does not
			// bundle, so the client has nothing to play them with.
			ctxSupplier.get().setPacketHandled(true);
		}
	}
}
