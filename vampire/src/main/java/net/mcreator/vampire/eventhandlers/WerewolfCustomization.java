package net.mcreator.vampire.eventhandlers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

// Werewolf form customisation. A werewolf can pick the fur variant, body size,
// eye colour, eye size, eye offset, height offset and skin of their wolf form.
//
//   • The choices are a small fixed int vector, stored under one NBT key:
//        [0]=fur variant  [1]=body size   [2]=eye colour
//        [3]=eye size     [4]=eye offset  [5]=height offset  [6]=skin
//   • Fur variant + eye colour are also written into the wolf variant string tag.
//   • Held client-side in a per-entity map so EVERY player's wolf form is customised.
//   • Server authoritative: clamps all indices + offsets, gates the save behind
//     RaceInfo wolf status, and syncs the vector to self on login / respawn and
//     to viewers on start-tracking.
@Mod.EventBusSubscriber(modid = "vampire")
public class WerewolfCustomization {

	// Value tables; each stored index selects an entry from these.
	public static final String[] VARIANTS = {"Grey", "Brown", "Black", "Silver"};
	public static final int[] FUR_RGB = {0x8A8A8A, 0x7A4A2A, 0x1E1E22, 0xC8D0DA};

	public static final String[] SIZES = {"Small", "Normal", "Large", "Huge"};
	public static final float[] SIZE_SCALE = {0.85f, 1.00f, 1.15f, 1.30f};

	public static final String[] EYE_COLORS = {"Red", "Amber", "Yellow", "Green", "Blue", "White"};
	public static final int[] EYE_RGB = {0xE02020, 0xFFB000, 0xF2E030, 0x30D060, 0x3090F0, 0xF0F0F0};

	public static final String[] EYE_SIZES = {"Small", "Medium", "Large"};

	// Skin overlay choices.
	public static final String[] SKINS = {"Normal", "Scarred", "Mangy", "Frostbitten"};

	/**
	 * These positions are the layout of the stored NBT array. Reordering them changes the meaning
	 * of saved data.
	 */
	public static final int F_VARIANT = 0, F_SIZE = 1, F_EYE_COLOR = 2, F_EYE_SIZE = 3, F_EYE_OFFSET = 4, F_HEIGHT = 5, F_SKIN = 6;
	public static final int FIELDS = 7;
	public static final int OFFSET_MIN = -5, OFFSET_MAX = 5;
	/**
	 * Must hold FIELDS entries, each already inside its clamp range.
	 */
	public static final int[] DEFAULTS = {0, 1, 0, 1, 0, 0, 0};

	private static final String NBT_CUSTOM = "vampire:wolfCustom";
	private static final String NBT_VARIANT = "vampire:wolfVariant";

	// ===== Sanitising =====
	public static int[] sanitize(int[] in) {
		int[] v = DEFAULTS.clone();
		if (in == null) return v;
		// Missing trailing fields keep their DEFAULTS value and extra fields are ignored. For
		// example, {9, -3} becomes {3, 0, 0, 1, 0, 0, 0}.
		for (int i = 0; i < FIELDS && i < in.length; i++) v[i] = in[i];
		// Index fields are clamped against the name tables. The matching value tables (FUR_RGB,
		// SIZE_SCALE, EYE_RGB) must be at least as long.
		v[F_VARIANT] = clamp(v[F_VARIANT], 0, VARIANTS.length - 1);
		v[F_SIZE] = clamp(v[F_SIZE], 0, SIZES.length - 1);
		v[F_EYE_COLOR] = clamp(v[F_EYE_COLOR], 0, EYE_COLORS.length - 1);
		v[F_EYE_SIZE] = clamp(v[F_EYE_SIZE], 0, EYE_SIZES.length - 1);
		v[F_EYE_OFFSET] = clamp(v[F_EYE_OFFSET], OFFSET_MIN, OFFSET_MAX);
		v[F_HEIGHT] = clamp(v[F_HEIGHT], OFFSET_MIN, OFFSET_MAX);
		v[F_SKIN] = clamp(v[F_SKIN], 0, SKINS.length - 1);
		return v;
	}

	private static int clamp(int x, int lo, int hi) {
		return Math.max(lo, Math.min(hi, x));
	}

	// ===== NBT load / apply =====
	public static int[] load(ServerPlayer p) {
		CompoundTag d = p.getPersistentData();
		if (d.m_128441_(NBT_CUSTOM)) return sanitize(d.m_128465_(NBT_CUSTOM));
		// No stored vector yet -> derive fur variant and eye colour from the
		// existing variant string (e.g. "greywolfred").
		int[] v = DEFAULTS.clone();
		String s = d.m_128461_(NBT_VARIANT).toLowerCase();
		// No break, so the last matching name wins.
		for (int i = 0; i < VARIANTS.length; i++) if (s.contains(VARIANTS[i].toLowerCase())) v[F_VARIANT] = i;
		int w = s.indexOf("wolf");
		if (w >= 0) {
			// Only an exact match of the text after "wolf" sets the eye colour. For example,
			// "greywolfred" gives variant 0 and eye colour 0.
			String eye = s.substring(w + 4);
			for (int i = 0; i < EYE_COLORS.length; i++) if (eye.equals(EYE_COLORS[i].toLowerCase())) v[F_EYE_COLOR] = i;
		}
		return v;
	}

	// Persist the vector, rewrite the variant string from fur variant + eye
	// colour, and sync to the player and everyone tracking them.
	public static void apply(ServerPlayer p, int[] raw) {
		int[] v = sanitize(raw);
		CompoundTag d = p.getPersistentData();
		d.m_128385_(NBT_CUSTOM, v);
		// Writes the same "<variant>wolf<eye>" form that load parses, so a stored string
		// round-trips.
		d.m_128359_(NBT_VARIANT, VARIANTS[v[F_VARIANT]].toLowerCase() + "wolf" + EYE_COLORS[v[F_EYE_COLOR]].toLowerCase());
		CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> p), new SyncPacket(p.m_19879_(), v));
	}

	// ===== Sync =====
	private static void syncSelf(ServerPlayer p) {
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new SyncPacket(p.m_19879_(), load(p)));
	}

	@SubscribeEvent
	public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
		if (e.getEntity() instanceof ServerPlayer sp) syncSelf(sp);
	}

	@SubscribeEvent
	public static void onRespawn(PlayerEvent.PlayerRespawnEvent e) {
		if (e.getEntity() instanceof ServerPlayer sp) syncSelf(sp);
	}

	@SubscribeEvent
	public static void onClone(PlayerEvent.Clone e) {
		CompoundTag old = e.getOriginal().getPersistentData();
		CompoundTag now = e.getEntity().getPersistentData();
		// Copies both keys to the new player object so the choices carry over. onRespawn then
		// re-syncs them.
		if (old.m_128441_(NBT_CUSTOM)) now.m_128385_(NBT_CUSTOM, old.m_128465_(NBT_CUSTOM));
		if (old.m_128441_(NBT_VARIANT)) now.m_128359_(NBT_VARIANT, old.m_128461_(NBT_VARIANT));
	}

	// Send another player's stored vector to the tracking viewer.
	@SubscribeEvent
	public static void onStartTracking(PlayerEvent.StartTracking e) {
		if (e.getTarget() instanceof ServerPlayer target && e.getEntity() instanceof ServerPlayer viewer) {
			// Only the viewer receives the target's vector, since the viewer is the one starting
			// to track.
			CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer), new SyncPacket(target.m_19879_(), load(target)));
		}
	}

	// ===== Client =====
	public static class Client {
		private static final Map<Integer, int[]> DATA = new ConcurrentHashMap<>();

		public static int[] get(int entityId) {
			int[] v = DATA.get(entityId);
			// Returns a copy so callers cannot change the stored vector. Unknown entities get
			// DEFAULTS.
			return v == null ? DEFAULTS.clone() : v.clone();
		}

		static void set(int id, int[] v) { DATA.put(id, v); }

		public static float sizeScale(int entityId) { return SIZE_SCALE[get(entityId)[F_SIZE]]; }
		/**
		 * Offsets are in tenths: 5 becomes 0.5f and -5 becomes -0.5f.
		 */
		public static float eyeOffset(int entityId) { return get(entityId)[F_EYE_OFFSET] / 10.0f; }
		public static float heightOffset(int entityId) { return get(entityId)[F_HEIGHT] / 10.0f; }
		public static int furRgb(int entityId) { return FUR_RGB[get(entityId)[F_VARIANT]]; }
		public static int eyeRgb(int entityId) { return EYE_RGB[get(entityId)[F_EYE_COLOR]]; }
	}

	// ===== Network =====
	private static final String NET_VERSION = "1";

	public static final SimpleChannel CHANNEL = createChannel();

	private static SimpleChannel createChannel() {
		SimpleChannel ch = NetworkRegistry.newSimpleChannel(
			new ResourceLocation("vampire", "wolf_custom"),
			() -> NET_VERSION, NET_VERSION::equals, NET_VERSION::equals);
		// Message ids must stay the same on client and server.
		ch.registerMessage(0, RequestPacket.class, RequestPacket::encode, RequestPacket::decode, RequestPacket::handle);
		ch.registerMessage(1, SavePacket.class, SavePacket::encode, SavePacket::decode, SavePacket::handle);
		ch.registerMessage(2, SyncPacket.class, SyncPacket::encode, SyncPacket::decode, SyncPacket::handle);
		return ch;
	}

	// Client -> server: ask for the player's own stored vector.
	public static class RequestPacket {
		static void encode(RequestPacket p, FriendlyByteBuf b) {
		}

		static RequestPacket decode(FriendlyByteBuf b) {
			return new RequestPacket();
		}

		static void handle(RequestPacket p, Supplier<NetworkEvent.Context> ctx) {
			NetworkEvent.Context c = ctx.get();
			ServerPlayer sender = c.getSender();
			c.enqueueWork(() -> {
				if (sender != null) syncSelf(sender);
			});
			c.setPacketHandled(true);
		}
	}

	// Client -> server: save a new vector. Server gates on wolf status + clamps.
	public static class SavePacket {
		final int[] v;

		public SavePacket(int[] v) {
			this.v = v;
		}

		static void encode(SavePacket p, FriendlyByteBuf b) {
			b.writeByte(p.v.length);
			// The +16 shift must match the -16 in both decoders. Clamped offsets of -5..5 go out
			// as 11..21.
			for (int x : p.v) b.m_130130_(x + 16); // shifted so small negative offsets stay positive
		}

		static SavePacket decode(FriendlyByteBuf b) {
			// The count is capped at 16 so a packet cannot make the server allocate a large array.
			// Short or long vectors are fixed later by sanitize.
			int n = Math.min(b.readByte(), 16);
			int[] v = new int[n];
			for (int i = 0; i < n; i++) v[i] = b.m_130242_() - 16;
			return new SavePacket(v);
		}

		static void handle(SavePacket p, Supplier<NetworkEvent.Context> ctx) {
			NetworkEvent.Context c = ctx.get();
			ServerPlayer sender = c.getSender();
			c.enqueueWork(() -> {
				if (sender == null) return;
				// The gate runs on the server thread, so a non-wolf never changes stored data.
				if (!RaceInfoSystem.classify(sender).wolf) {
					sender.m_5661_(Component.m_237113_("§cOnly werewolves can customise a wolf form."), true);
					return;
				}
				apply(sender, p.v);
				RaceInfoSystem.send(sender, false);
				sender.m_5661_(Component.m_237113_("§6Wolf appearance saved."), true);
			});
			c.setPacketHandled(true);
		}
	}

	// Server -> client: a player's customisation vector.
	public static class SyncPacket {
		final int entityId;
		final int[] v;

		public SyncPacket(int entityId, int[] v) {
			this.entityId = entityId;
			this.v = v;
		}

		static void encode(SyncPacket p, FriendlyByteBuf b) {
			b.m_130130_(p.entityId);
			b.writeByte(p.v.length);
			for (int x : p.v) b.m_130130_(x + 16);
		}

		static SyncPacket decode(FriendlyByteBuf b) {
			int id = b.m_130242_();
			int n = Math.min(b.readByte(), 16);
			int[] v = new int[n];
			for (int i = 0; i < n; i++) v[i] = b.m_130242_() - 16;
			return new SyncPacket(id, v);
		}

		static void handle(SyncPacket p, Supplier<NetworkEvent.Context> ctx) {
			// The client sanitizes again so the table lookups in Client stay in range whatever the
			// packet held.
			ctx.get().enqueueWork(() -> Client.set(p.entityId, sanitize(p.v)));
			ctx.get().setPacketHandled(true);
		}
	}
}
