/*
 * Carries each player's wolf-form variant and size between client and server over one network
 * channel. NetSetup builds CHANNEL at common setup and registers both packets, so every send here
 * depends on that setup having run first. A client sends WolfSettingPacket, and the server checks
 * that the sender classifies as a wolf race. It then writes both strings into the sender's
 * persistent data and pushes a WolfSyncPacket to the sender and to everyone tracking them. Login,
 * respawn, dimension change and start of tracking resend the stored pair, and a clone copies the
 * keys onto the new player entity. On the client, ClientWolfStore writes the pair into the
 * matching player's data, and WolfVariantRenderer picks a texture from a wolf's "wv:" name.
 */
package net.mcreator.vampire.procedures;

import java.util.UUID;
import java.util.function.Supplier;

import net.mcreator.vampire.eventhandlers.RaceInfoSystem;
import net.minecraft.ResourceLocationException;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.WolfRenderer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

// The wolf form's look: fur variant (the texture name, e.g. "brownwolfgreen") and size. The server
// keeps them in the player's persistent data and syncs them into the same keys of that player on
// every client, where WerewolfCustomizationScreen reads them back.
@Mod.EventBusSubscriber(modid = "vampire")
public class WerewolfSystem {

	private static final String NBT_VARIANT = "vampire:wolfVariant";
	private static final String NBT_SIZE = "vampire:wolfSize";
	/**
	 * Both accept checks compare the other side's version to this string with equals, so a peer
	 * reporting any other value is refused on this channel.
	 */
	private static final String VERSION = "1";
	/**
	 * Stays null until NetSetup.onCommonSetup runs, so the event handlers below can only send once
	 * common setup has happened.
	 */
	public static SimpleChannel CHANNEL;

	@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD)
	public static class NetSetup {
		@SubscribeEvent
		public static void onCommonSetup(FMLCommonSetupEvent event) {
			CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("vampire", "werewolf_system"), () -> VERSION, VERSION::equals, VERSION::equals);
			// Ids 0 and 1 tag the two packets on the wire, so client and server must register them
			// with the same ids.
			CHANNEL.registerMessage(0, WolfSettingPacket.class, WolfSettingPacket::encode, WolfSettingPacket::decode, WolfSettingPacket::handle);
			CHANNEL.registerMessage(1, WolfSyncPacket.class, WolfSyncPacket::encode, WolfSyncPacket::decode, WolfSyncPacket::handle);
		}
	}

	/**
	 * Builds one sync message from the two keys in this player's persistent data, tagged with the
	 * player's id so the receiving client can tell whose form it describes.
	 */
	private static WolfSyncPacket syncOf(ServerPlayer p) {
		CompoundTag d = p.getPersistentData();
		return new WolfSyncPacket(p.m_20148_(), d.m_128461_(NBT_VARIANT), d.m_128461_(NBT_SIZE));
	}

	@SubscribeEvent
	public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
		// Goes only to the player themself; other players get this player's choice when they start
		// tracking them.
		if (e.getEntity() instanceof ServerPlayer sp)
			CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), syncOf(sp));
	}

	@SubscribeEvent
	public static void onRespawn(PlayerEvent.PlayerRespawnEvent e) {
		// The respawned player is a new entity, so the pair is sent again; onClone has already
		// copied the keys across on the server before this runs.
		if (e.getEntity() instanceof ServerPlayer sp)
			CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), syncOf(sp));
	}

	@SubscribeEvent
	public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent e) {
		if (e.getEntity() instanceof ServerPlayer sp)
			CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), syncOf(sp));
	}

	@SubscribeEvent
	public static void onStartTracking(PlayerEvent.StartTracking e) {
		// The target is the player coming into view and the viewer is the one now seeing them, so
		// only the viewer receives the target's choice.
		if (e.getTarget() instanceof ServerPlayer target && e.getEntity() instanceof ServerPlayer viewer)
			CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer), syncOf(target));
	}

	@SubscribeEvent
	public static void onClone(PlayerEvent.Clone e) {
		// Forge does not carry persistent data to the cloned player, so each key is copied by
		// hand, and only when the old entity holds it.
		CompoundTag old = e.getOriginal().getPersistentData();
		if (old.m_128441_(NBT_SIZE))
			e.getEntity().getPersistentData().m_128359_(NBT_SIZE, old.m_128461_(NBT_SIZE));
		if (old.m_128441_(NBT_VARIANT))
			e.getEntity().getPersistentData().m_128359_(NBT_VARIANT, old.m_128461_(NBT_VARIANT));
	}

	// Client -> server: the wolf-form choices from WerewolfCustomizationScreen. Only werewolves may save.
	public static class WolfSettingPacket {
		final String variant, size;

		public WolfSettingPacket(String variant, String size) {
			this.variant = variant;
			this.size = size;
		}

		static void encode(WolfSettingPacket p, FriendlyByteBuf b) {
			// The variant is capped at 64 characters and the size at 16; decode and WolfSyncPacket
			// use the same caps, so the two must change together.
			b.m_130072_(p.variant, 64);
			b.m_130072_(p.size, 16);
		}

		static WolfSettingPacket decode(FriendlyByteBuf b) {
			return new WolfSettingPacket(b.m_130136_(64), b.m_130136_(16));
		}

		static void handle(WolfSettingPacket p, Supplier<NetworkEvent.Context> ctx) {
			// The sender is read before the work is queued. It is null when the packet came from
			// no player, and the queued step then stores nothing.
			ServerPlayer sender = ctx.get().getSender();
			ctx.get().enqueueWork(() -> {
				if (sender == null)
					return;
				// A sender who is not a wolf race gets a red status message, and neither key is
				// written.
				if (!RaceInfoSystem.classify(sender).wolf) {
					sender.m_5661_(Component.m_237113_("\u00a7cOnly werewolves can customise a wolf form."), true);
					return;
				}
				CompoundTag d = sender.getPersistentData();
				// Values are stored as received, with no check against known variants.
				// WolfVariantRenderer keeps the default texture when a name cannot form a resource
				// path.
				d.m_128359_(NBT_VARIANT, p.variant);
				d.m_128359_(NBT_SIZE, p.size);
				// TRACKING_ENTITY_AND_SELF reaches the sender and every player tracking them, so
				// all clients that can see this player update at once.
				CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> sender), syncOf(sender));
				// Runs after both keys are written, so what it sends is built after the new choice
				// is in place.
				RaceInfoSystem.send(sender, false);
				sender.m_5661_(Component.m_237113_("\u00a76Wolf appearance saved."), true);
			});
			// Marked handled straight away, while the queued work still runs later on the main
			// thread.
			ctx.get().setPacketHandled(true);
		}
	}

	// Server -> client: one player's wolf variant and size.
	public static class WolfSyncPacket {
		final UUID player;
		final String variant, size;

		WolfSyncPacket(UUID player, String variant, String size) {
			this.player = player;
			this.variant = variant;
			this.size = size;
		}

		static void encode(WolfSyncPacket p, FriendlyByteBuf b) {
			// The write order is id, then variant, then size, and decode must read in the same
			// order.
			b.m_130077_(p.player);
			b.m_130072_(p.variant, 64);
			b.m_130072_(p.size, 16);
		}

		static WolfSyncPacket decode(FriendlyByteBuf b) {
			return new WolfSyncPacket(b.m_130259_(), b.m_130136_(64), b.m_130136_(16));
		}

		static void handle(WolfSyncPacket p, Supplier<NetworkEvent.Context> ctx) {
			// The store step is queued onto the client's main thread. A player who is not loaded
			// there is skipped, and the StartTracking sync covers them once they come into view.
			ctx.get().enqueueWork(() -> ClientWolfStore.set(p.player, p.variant, p.size));
			ctx.get().setPacketHandled(true);
		}
	}

	// Client side: the synced choices and the renderer that draws a wolf in its variant.
	@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
	public static class ClientWolfStore {
		/**
		 * Taken from the AddLayers event. The renderer is built lazily from it, so it must be set
		 * before the first getOrCreateRenderer call.
		 */
		private static EntityRendererProvider.Context context;
		private static WolfVariantRenderer renderer;

		static void set(UUID id, String variant, String size) {
			Minecraft mc = Minecraft.m_91087_();
			// Uses the player held in f_91074_ when its id matches, or else looks the id up
			// through f_91073_ when that is set. With no match p stays null and the values are
			// dropped.
			Player p = mc.f_91074_ != null && mc.f_91074_.m_20148_().equals(id) ? mc.f_91074_ : mc.f_91073_ == null ? null : mc.f_91073_.m_46003_(id);
			if (p == null)
				return;
			p.getPersistentData().m_128359_(NBT_VARIANT, variant);
			p.getPersistentData().m_128359_(NBT_SIZE, size);
		}

		@SubscribeEvent
		public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
			context = event.getContext();
			// The old renderer is discarded so the next getOrCreateRenderer builds a new one from
			// the new context.
			renderer = null;
		}

		public static WolfVariantRenderer getOrCreateRenderer() {
			// Built once on first use and then shared by every caller until the next AddLayers
			// event resets it.
			if (renderer == null)
				renderer = new WolfVariantRenderer(context);
			return renderer;
		}
	}

	// A wolf named "wv:<variant>" wears vampire:textures/entities/<variant>.png.
	public static class WolfVariantRenderer extends WolfRenderer {
		public WolfVariantRenderer(EntityRendererProvider.Context context) {
			super(context);
		}

		@Override
		public ResourceLocation m_5478_(Wolf wolf) {
			// Only a custom name starting with "wv:" picks the texture. For example,
			// "wv:brownwolfgreen" strips three characters and gives
			// vampire:textures/entities/brownwolfgreen.png.
			Component name = wolf.m_7770_();
			if (name != null && name.getString().startsWith("wv:")) {
				try {
					return new ResourceLocation("vampire", "textures/entities/" + name.getString().substring(3) + ".png");
				} catch (ResourceLocationException ex) {
					return super.m_5478_(wolf);
				}
			}
			return super.m_5478_(wolf);
		}
	}
}
