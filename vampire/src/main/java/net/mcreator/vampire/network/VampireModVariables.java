/*
 * Attaches a Provider holding one PlayerVariables to every Player entity, so the values are saved
 * and loaded with that entity. On respawn or return from the End, onClone copies the old entity's
 * values into the new one through an NBT round trip. Login, respawn and dimension change each send
 * a full SyncMessage so the client's copy matches. The static block registers four message types
 * on CHANNEL, which the blood packet classes also use to send.
 */
package net.mcreator.vampire.network;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.AttachCapabilitiesEvent;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

// Every player's variables (blood, magic, levels, transformation state, wheel binds), attached as a
// capability, saved with the player, kept on respawn and copied to that player's client.
@Mod.EventBusSubscriber(modid = "vampire")
public class VampireModVariables {

	/**
	 * Key for reading a player's PlayerVariables through getCapability.
	 */
	public static final Capability<PlayerVariables> PLAYER_VARIABLES_CAPABILITY = CapabilityManager.get(new CapabilityToken<PlayerVariables>() {
	});

	/**
	 * Each side accepts the other only if its version string equals this one, so changing it cuts
	 * off clients with the old value.
	 */
	private static final String PROTOCOL = "1";
	// One server-to-client channel for the variables and the blood HUD packets. Ids follow
	// registration order, so new messages go at the end.
	public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("vampire", "player_variables"),
			() -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);
	static {
		// SyncMessage gets id 0, BloodHudPacket 1, BloodPanelPacket 2 and BloodFeedPulsePacket 3;
		// both ends must register in this order for the ids to line up.
		int id = 0;
		CHANNEL.registerMessage(id++, SyncMessage.class, SyncMessage::encode, SyncMessage::decode, SyncMessage::handle);
		CHANNEL.registerMessage(id++, BloodHudPacket.class, BloodHudPacket::encode, BloodHudPacket::decode, BloodHudPacket::handle);
		CHANNEL.registerMessage(id++, BloodPanelPacket.class, BloodPanelPacket::encode, BloodPanelPacket::decode, BloodPanelPacket::handle);
		CHANNEL.registerMessage(id++, BloodFeedPulsePacket.class, BloodFeedPulsePacket::encode, BloodFeedPulsePacket::decode, BloodFeedPulsePacket::handle);
	}

	@SubscribeEvent
	public static void onAttach(AttachCapabilitiesEvent<Entity> event) {
		// Only players get the capability; other entities have none, so lookups on them come back
		// empty.
		if (event.getObject() instanceof Player)
			event.addCapability(new ResourceLocation("vampire", "player_variables"), new Provider());
	}

	// The new player entity of a respawn or a return from the End takes over every variable.
	@SubscribeEvent
	public static void onClone(PlayerEvent.Clone event) {
		// The dying entity's capabilities are invalidated, so without reviving them first the
		// lookup on the original would return empty and nothing would be copied.
		event.getOriginal().reviveCaps();
		PlayerVariables old = event.getOriginal().getCapability(PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		PlayerVariables now = event.getEntity().getCapability(PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		// Copying through writeNBT and readNBT gives the new entity its own field values instead
		// of sharing the old object.
		if (old != null && now != null)
			now.readNBT(old.writeNBT());
		// Invalidates the original's capabilities again once the copy is done.
		event.getOriginal().invalidateCaps();
	}

	// The client makes a new player on login, respawn and dimension change; each gets a full copy.
	@SubscribeEvent
	public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
		sync(event.getEntity());
	}

	@SubscribeEvent
	public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
		sync(event.getEntity());
	}

	@SubscribeEvent
	public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
		sync(event.getEntity());
	}

	/**
	 * Does nothing if the player has no variables attached; the send itself happens only for
	 * server players.
	 */
	private static void sync(Player player) {
		PlayerVariables vars = player.getCapability(PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		if (vars != null)
			vars.syncPlayerVariables(player);
	}

	public static class PlayerVariables {
		public double blood = 0;
		public double max_blood = 0;
		public double magic_bar = 0;
		public double magic_bar_max = 0;
		public double witch_level = 0;
		public double vampire_level = 0;
		// Game tick the mortal took in vampire blood; -1 when none is in their system.
		public double blood_consumed_time = -1;
		public boolean blood_surge_used = false;
		public boolean in_limbo = false;
		public boolean is_original_vampire = false;
		public String wheel_binds = "";
		// Item ids of the accessory slots, comma-separated (see VampireAccessories).
		public String accessories = "";

		/**
		 * Sends this object only when called with a server-side player; on the client, or with any
		 * other entity, it does nothing.
		 */
		public void syncPlayerVariables(Entity entity) {
			if (entity instanceof ServerPlayer player)
				CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new SyncMessage(this));
		}

		/**
		 * Keys written here must match the keys readNBT reads, since this tag is used for saving,
		 * for cloning and for the client copy.
		 */
		public CompoundTag writeNBT() {
			CompoundTag t = new CompoundTag();
			t.m_128347_("blood", blood);
			t.m_128347_("max_blood", max_blood);
			t.m_128347_("magic_bar", magic_bar);
			t.m_128347_("magic_bar_max", magic_bar_max);
			t.m_128347_("witch_level", witch_level);
			t.m_128347_("vampire_level", vampire_level);
			t.m_128347_("blood_consumed_time", blood_consumed_time);
			t.m_128379_("blood_surge_used", blood_surge_used);
			t.m_128379_("in_limbo", in_limbo);
			t.m_128379_("is_original_vampire", is_original_vampire);
			t.m_128359_("wheel_binds", wheel_binds);
			t.m_128359_("accessories", accessories);
			return t;
		}

		/**
		 * A tag missing a key yields 0, false or an empty string for that field.
		 */
		public void readNBT(CompoundTag t) {
			blood = t.m_128459_("blood");
			max_blood = t.m_128459_("max_blood");
			magic_bar = t.m_128459_("magic_bar");
			magic_bar_max = t.m_128459_("magic_bar_max");
			witch_level = t.m_128459_("witch_level");
			vampire_level = t.m_128459_("vampire_level");
			blood_consumed_time = t.m_128459_("blood_consumed_time");
			blood_surge_used = t.m_128471_("blood_surge_used");
			in_limbo = t.m_128471_("in_limbo");
			is_original_vampire = t.m_128471_("is_original_vampire");
			wheel_binds = t.m_128461_("wheel_binds");
			accessories = t.m_128461_("accessories");
		}
	}

	/**
	 * One provider per player entity, holding a single PlayerVariables and serializing it with the
	 * entity's data.
	 */
	private static class Provider implements ICapabilitySerializable<CompoundTag> {
		private final PlayerVariables vars = new PlayerVariables();
		private final LazyOptional<PlayerVariables> instance = LazyOptional.of(() -> vars);

		@Override
		public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
			// Hands out the instance only when asked for this mod's capability; any other
			// capability gets an empty result.
			return PLAYER_VARIABLES_CAPABILITY.orEmpty(cap, instance);
		}

		@Override
		public CompoundTag serializeNBT() {
			return vars.writeNBT();
		}

		@Override
		public void deserializeNBT(CompoundTag nbt) {
			vars.readNBT(nbt);
		}
	}

	/**
	 * Server-to-client copy of a player's full variables.
	 */
	public static class SyncMessage {
		private final PlayerVariables data;

		public SyncMessage(PlayerVariables data) {
			this.data = data;
		}

		/**
		 * Seven doubles, three booleans, then two strings; decode reads them in this exact order.
		 */
		static void encode(SyncMessage m, FriendlyByteBuf buf) {
			PlayerVariables v = m.data;
			buf.writeDouble(v.blood);
			buf.writeDouble(v.max_blood);
			buf.writeDouble(v.magic_bar);
			buf.writeDouble(v.magic_bar_max);
			buf.writeDouble(v.witch_level);
			buf.writeDouble(v.vampire_level);
			buf.writeDouble(v.blood_consumed_time);
			buf.writeBoolean(v.blood_surge_used);
			buf.writeBoolean(v.in_limbo);
			buf.writeBoolean(v.is_original_vampire);
			buf.m_130070_(v.wheel_binds);
			buf.m_130070_(v.accessories);
		}

		/**
		 * Builds a separate PlayerVariables that is only used to carry the received values.
		 */
		static SyncMessage decode(FriendlyByteBuf buf) {
			PlayerVariables v = new PlayerVariables();
			v.blood = buf.readDouble();
			v.max_blood = buf.readDouble();
			v.magic_bar = buf.readDouble();
			v.magic_bar_max = buf.readDouble();
			v.witch_level = buf.readDouble();
			v.vampire_level = buf.readDouble();
			v.blood_consumed_time = buf.readDouble();
			v.blood_surge_used = buf.readBoolean();
			v.in_limbo = buf.readBoolean();
			v.is_original_vampire = buf.readBoolean();
			v.wheel_binds = buf.m_130277_();
			v.accessories = buf.m_130277_();
			return new SyncMessage(v);
		}

		static void handle(SyncMessage m, Supplier<NetworkEvent.Context> ctx) {
			ctx.get().enqueueWork(() -> {
				// The client's local player; it is null before the client has a player, and then
				// the update is dropped.
				Player player = Minecraft.m_91087_().f_91074_;
				PlayerVariables vars = player == null ? null : player.getCapability(PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
				// Copies every field into the local player's existing capability through an NBT
				// round trip rather than replacing the object.
				if (vars != null)
					vars.readNBT(m.data.writeNBT());
			});
			ctx.get().setPacketHandled(true);
		}
	}
}
