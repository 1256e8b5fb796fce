/*
 * Holds the client's copy of every player's eye settings and vampire/wolf state in two maps keyed
 * by UUID, filled only by the SyncPacket and StatePacket handlers on the channel that Net builds
 * at common setup. The server side feeds those maps at set moments: a login broadcasts the
 * player's own data, start-tracking sends the target's data to the new viewer alone, and an
 * advancement with "vampire" as its m_135827_() value rebroadcasts the state. A clone carries the
 * eye NBT keys over to the new player. RequestPacket goes the other way, carrying a client's
 * choices to VampireEyeServer, which applies and broadcasts them. EyeLayer reads both maps every
 * frame and draws only once both hold an entry for the player.
 */
package net.mcreator.vampire;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.event.entity.player.AdvancementEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

// The vampire-eye overlay: every player's eye settings and vampire/wolf state as VampireEyeServer
// syncs them to clients (keyed by UUID), the channel that carries them, the server moments that send
// them, and the player layer that draws the eyes.
@Mod.EventBusSubscriber(modid = "vampire")
public class VampireEyeRenderer {

	/**
	 * The same array object VampireEyeServer holds, not a copy, so both classes always see one
	 * list of sizes.
	 */
	public static final String[] EYE_SIZES = VampireEyeServer.EYE_SIZES;

	/**
	 * Immutable snapshot: every field is final, so each sync replaces the whole object rather than
	 * editing it.
	 */
	public static class EyeSettings {
		public final int eyeSizeIndex, pixelOffset, modelHeightOffset;
		public final String skinTypeOverride, hybridEyeStyle;

		EyeSettings(int eyeSizeIndex, int pixelOffset, int modelHeightOffset, String skinTypeOverride, String hybridEyeStyle) {
			this.eyeSizeIndex = eyeSizeIndex;
			this.pixelOffset = pixelOffset;
			this.modelHeightOffset = modelHeightOffset;
			this.skinTypeOverride = skinTypeOverride;
			this.hybridEyeStyle = hybridEyeStyle;
		}
	}

	/**
	 * A state with both flags false makes EyeLayer draw nothing, the same as having no entry at
	 * all.
	 */
	public record EyeState(boolean vampire, boolean wolf) {
	}

	/**
	 * Concurrent maps, because packet work and rendering touch them; a player is drawn only while
	 * both maps hold an entry for their UUID.
	 */
	public static final Map<UUID, EyeSettings> syncedEyeSettings = new ConcurrentHashMap<>();
	public static final Map<UUID, EyeState> syncedEyeState = new ConcurrentHashMap<>();

	/**
	 * Replaces any earlier entry for the UUID wholesale, so fields left out of a packet cannot
	 * survive from an older sync.
	 */
	public static void applySyncedSettings(UUID player, int eyeSizeIndex, int pixelOffset, int modelHeightOffset, String skinTypeOverride, String hybridEyeStyle) {
		syncedEyeSettings.put(player, new EyeSettings(eyeSizeIndex, pixelOffset, modelHeightOffset, skinTypeOverride, hybridEyeStyle));
	}

	// Joining sends the player's own settings and state to them and their trackers.
	@SubscribeEvent
	public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
		// The pattern check lets only ServerPlayer instances through, so nothing is sent from a
		// client-side player object.
		if (e.getEntity() instanceof ServerPlayer sp) {
			// The order of these two sends does not matter to the renderer, which waits until both
			// maps are filled.
			VampireEyeServer.broadcastSettings(sp);
			VampireEyeServer.broadcastEyeState(sp);
		}
	}

	@SubscribeEvent
	public static void onStartTracking(PlayerEvent.StartTracking e) {
		// The target is the player coming into view; only the viewer receives the data, so other
		// clients get no duplicate copy.
		if (e.getTarget() instanceof ServerPlayer target && e.getEntity() instanceof ServerPlayer viewer) {
			VampireEyeServer.sendSettingsTo(target, viewer);
			VampireEyeServer.sendEyeStateTo(target, viewer);
		}
	}

	// Becoming a vampire or a wolf shows at once.
	@SubscribeEvent
	public static void onAdvancement(AdvancementEvent.AdvancementEarnEvent e) {
		// "vampire".equals(...) is false rather than throwing when the value on the right is null;
		// any other value leaves the state unsent.
		if (e.getEntity() instanceof ServerPlayer sp && "vampire".equals(e.getAdvancement().m_138327_().m_135827_()))
			VampireEyeServer.broadcastEyeState(sp);
	}

	@SubscribeEvent
	public static void onClone(PlayerEvent.Clone e) {
		// Copies the eye keys from the old player's persistent data onto the new player's, so the
		// chosen look carries through the clone.
		CompoundTag old = e.getOriginal().getPersistentData(), now = e.getEntity().getPersistentData();
		// The three string-valued keys; a key missing on the old player stays unset on the new
		// one, with no default written.
		for (String k : new String[]{VampireEyeServer.NBT_EYE_SIZE, VampireEyeServer.NBT_SKIN_TYPE_OVERRIDE, VampireEyeServer.NBT_HYBRID_EYE_STYLE})
			if (old.m_128441_(k)) now.m_128359_(k, old.m_128461_(k));
		// The two int-valued keys, copied with the int getter and setter so their type stays the
		// same.
		for (String k : new String[]{VampireEyeServer.NBT_EYE_PIXEL_OFFSET, VampireEyeServer.NBT_EYE_MODEL_OFFSET})
			if (old.m_128441_(k)) now.m_128405_(k, old.m_128451_(k));
	}

	// The eyes of a player synced as a vampire or a wolf: a face-sized quad of the eye texture in front of
	// the head, moved down by the eye and model offsets (in pixels; negative is up) and scaled by the eye size.
	public static class EyeLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
		private static final ResourceLocation TEXTURE = new ResourceLocation("vampire", "textures/entity/vampire_eyes.png");
		/**
		 * Indexed by eyeSizeIndex, which must lie in 0..3; index 1 gives scale 1.0, a quad as wide
		 * as the face.
		 */
		private static final float[] SIZE_SCALE = {0.75F, 1.0F, 1.25F, 1.5F};

		public EyeLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
			super(parent);
		}

		@Override
		public void m_6494_(PoseStack ps, MultiBufferSource buf, int light, AbstractClientPlayer p, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
			EyeState state = syncedEyeState.get(p.m_20148_());
			EyeSettings s = syncedEyeSettings.get(p.m_20148_());
			// Returns before the pose push, so an early exit leaves nothing to pop.
			if (state == null || s == null || !state.vampire() && !state.wolf())
				return;
			// Every transform below is wrapped by this push and the pop at the end, so none of it
			// leaks into later layers.
			ps.m_85836_();
			// m_117386_().f_102808_ applies its transform to ps first, so the offsets below are
			// measured in that part's space and follow it as it moves.
			m_117386_().f_102808_.m_104299_(ps);
			// The face spans x -4..4 and y -8..0 pixels on the head, its front at z -4.
			ps.m_252880_(0, (-4 + s.pixelOffset + s.modelHeightOffset) / 16F, -4.01F / 16F);
			// Half the quad's width in blocks: index 1 gives 4 * 1.0 / 16 = 0.25, so the quad
			// spans 8 pixels; index 0 gives 0.1875, or 6 pixels.
			float half = 4 * SIZE_SCALE[s.eyeSizeIndex] / 16F;
			// Scales x and y only; z stays 1 because the quad is flat.
			ps.m_85841_(half, half, 1);
			Matrix4f pose = ps.m_85850_().m_252922_();
			Matrix3f normal = ps.m_85850_().m_252943_();
			VertexConsumer vc = buf.m_6299_(RenderType.m_234338_(TEXTURE));
			// The corners go round the ±1 square with u following x and v following y, so the
			// whole texture covers the quad once the scale above is applied.
			vertex(vc, pose, normal, -1, 1, 0, 1);
			vertex(vc, pose, normal, 1, 1, 1, 1);
			vertex(vc, pose, normal, 1, -1, 1, 0);
			vertex(vc, pose, normal, -1, -1, 0, 0);
			ps.m_85849_();
		}

		// Full-bright, so the eyes glow in the dark.
		private static void vertex(VertexConsumer vc, Matrix4f pose, Matrix3f normal, float x, float y, float u, float v) {
			// The normal points along -z, the side the face looks out from.
			vc.m_252986_(pose, x, y, 0).m_6122_(255, 255, 255, 255).m_7421_(u, v).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(normal, 0, 0, -1).m_5752_();
		}
	}

	/**
	 * Registered on the MOD bus and on the client only, since the layer classes exist only for
	 * rendering.
	 */
	@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
	public static class ClientEvents {
		@SubscribeEvent
		public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
			// Every PlayerRenderer among the skins gets its own EyeLayer, so each player model
			// variant draws the eyes.
			for (String skin : event.getSkins()) {
				if (event.getSkin(skin) instanceof PlayerRenderer pr)
					pr.m_115326_(new EyeLayer(pr));
			}
		}
	}

	/**
	 * Has no Dist limit, so the channel is built on both sides, as both must know the same
	 * messages.
	 */
	@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD)
	public static class Net {
		private static final String VERSION = "1";
		/**
		 * Null until onCommonSetup runs; any send before then has no channel to use.
		 */
		public static SimpleChannel CHANNEL;

		@SubscribeEvent
		public static void onCommonSetup(FMLCommonSetupEvent event) {
			// Both acceptance checks compare with VERSION, so a peer whose version string differs
			// from "1" is refused.
			CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("vampire", "vampire_eyes"), () -> VERSION, VERSION::equals, VERSION::equals);
			// Discriminators 0, 1 and 2 must match on both ends; changing the order or the numbers
			// breaks the link between differing builds.
			CHANNEL.registerMessage(0, RequestPacket.class, RequestPacket::encode, RequestPacket::decode, RequestPacket::handle);
			CHANNEL.registerMessage(1, SyncPacket.class, SyncPacket::encode, SyncPacket::decode, SyncPacket::handle);
			CHANNEL.registerMessage(2, StatePacket.class, StatePacket::encode, StatePacket::decode, StatePacket::handle);
		}

		// Client -> server: save the sender's eye settings.
		public static class RequestPacket {
			final String eyeSize, skinTypeOverride, hybridEyeStyle;
			final int pixelOffset, modelHeightOffset;

			public RequestPacket(String eyeSize, int pixelOffset, int modelHeightOffset, String skinTypeOverride, String hybridEyeStyle) {
				this.eyeSize = eyeSize;
				this.pixelOffset = pixelOffset;
				this.modelHeightOffset = modelHeightOffset;
				this.skinTypeOverride = skinTypeOverride;
				this.hybridEyeStyle = hybridEyeStyle;
			}

			/**
			 * Each string is written with a limit of 16, and decode must read the same fields in
			 * the same order with the same limit.
			 */
			static void encode(RequestPacket p, FriendlyByteBuf b) {
				b.m_130072_(p.eyeSize, 16);
				b.writeInt(p.pixelOffset);
				b.writeInt(p.modelHeightOffset);
				b.m_130072_(p.skinTypeOverride, 16);
				b.m_130072_(p.hybridEyeStyle, 16);
			}

			static RequestPacket decode(FriendlyByteBuf b) {
				// Java evaluates arguments left to right, so the reads follow the write order:
				// eyeSize, the two ints, then the two strings.
				return new RequestPacket(b.m_130136_(16), b.readInt(), b.readInt(), b.m_130136_(16), b.m_130136_(16));
			}

			static void handle(RequestPacket p, Supplier<NetworkEvent.Context> ctx) {
				// The sender is read before the work is queued; it is null when the packet did not
				// come from a client, and the queued work then does nothing.
				ServerPlayer sender = ctx.get().getSender();
				// enqueueWork moves the apply onto the main thread, so the player's data is not
				// changed from the network thread.
				ctx.get().enqueueWork(() -> {
					if (sender != null)
						VampireEyeServer.applyAndBroadcast(sender, p.eyeSize, p.pixelOffset, p.modelHeightOffset, p.skinTypeOverride, p.hybridEyeStyle);
				});
				// Marks the packet handled straight away, even though the queued work may run
				// later.
				ctx.get().setPacketHandled(true);
			}
		}

		// Server -> client: one player's eye settings.
		public static class SyncPacket {
			final UUID player;
			final int eyeSizeIndex, pixelOffset, modelHeightOffset;
			final String skinTypeOverride, hybridEyeStyle;

			public SyncPacket(UUID player, int eyeSizeIndex, int pixelOffset, int modelHeightOffset, String skinTypeOverride, String hybridEyeStyle) {
				this.player = player;
				this.eyeSizeIndex = eyeSizeIndex;
				this.pixelOffset = pixelOffset;
				this.modelHeightOffset = modelHeightOffset;
				this.skinTypeOverride = skinTypeOverride;
				this.hybridEyeStyle = hybridEyeStyle;
			}

			static void encode(SyncPacket p, FriendlyByteBuf b) {
				b.m_130077_(p.player);
				b.writeInt(p.eyeSizeIndex);
				b.writeInt(p.pixelOffset);
				b.writeInt(p.modelHeightOffset);
				b.m_130072_(p.skinTypeOverride, 16);
				b.m_130072_(p.hybridEyeStyle, 16);
			}

			static SyncPacket decode(FriendlyByteBuf b) {
				// Arguments are read left to right, matching encode: the UUID, three ints, then
				// two strings.
				return new SyncPacket(b.m_130259_(), b.readInt(), b.readInt(), b.readInt(), b.m_130136_(16), b.m_130136_(16));
			}

			static void handle(SyncPacket p, Supplier<NetworkEvent.Context> ctx) {
				// Runs on the client main thread and replaces the player's settings through
				// applySyncedSettings.
				ctx.get().enqueueWork(() -> applySyncedSettings(p.player, p.eyeSizeIndex, p.pixelOffset, p.modelHeightOffset, p.skinTypeOverride, p.hybridEyeStyle));
				ctx.get().setPacketHandled(true);
			}
		}

		// Server -> client: whether a player is a vampire and/or a wolf.
		public static class StatePacket {
			final UUID player;
			final boolean vampire, wolf;

			public StatePacket(UUID player, boolean vampire, boolean wolf) {
				this.player = player;
				this.vampire = vampire;
				this.wolf = wolf;
			}

			static void encode(StatePacket p, FriendlyByteBuf b) {
				b.m_130077_(p.player);
				b.writeBoolean(p.vampire);
				b.writeBoolean(p.wolf);
			}

			static StatePacket decode(FriendlyByteBuf b) {
				return new StatePacket(b.m_130259_(), b.readBoolean(), b.readBoolean());
			}

			static void handle(StatePacket p, Supplier<NetworkEvent.Context> ctx) {
				// Replaces the player's whole state; a packet with both flags false hides the eyes
				// on the next frame.
				ctx.get().enqueueWork(() -> syncedEyeState.put(p.player, new EyeState(p.vampire, p.wolf)));
				ctx.get().setPacketHandled(true);
			}
		}
	}
}
