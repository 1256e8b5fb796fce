/*
 * Keeps werewolf packs in one saved-data record reached through the overworld, with a
 * player-to-pack index rebuilt on load. Invites, duels, protection windows and challenger
 * cooldowns live only in static maps and are cleared when the server stops. Requests arrive as
 * /wpack commands or as action packets on one channel, and both routes call the same do-methods.
 * Those methods check rank, range and capacity, change the pack, flag the data for saving and push
 * a fresh state packet to each online member. Each dominance duel is stored under both
 * participants, advanced once per server tick through countdown, fight and result, fed by tap
 * packets, and ended by closeDuel.
 */
package net.mcreator.vampire.eventhandlers;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.mcreator.vampire.client.PackClientHooks;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The Pack system. Server-authoritative: the single source of truth is one
 * save file on the overworld, so a pack survives logout/relog/restart.
 * Gameplay: up to 6 werewolves form a pack led by an alpha; only a hybrid alpha
 * can lend Partial Shift to members (and take it back); a member within range of
 * the alpha may challenge them to a QTE dominance duel to take over the pack.
 * The menu is also reachable via /wpack ...
 */
@Mod.EventBusSubscriber(modid = "vampire")
public class WerewolfPackSystem {

	// ===== Tuning =====
	public static final int MAX_MEMBERS = 6;
	/** Max distance between alpha and target for an invite; also the nearby-list radius. */
	private static final double INVITE_RANGE = 32.0;
	/** Max distance from the alpha to issue a challenge. */
	private static final double CHALLENGE_RANGE = 48.0;
	/** Max distance from the alpha for a lent member to use Partial Shift. */
	public static final double SHARE_RANGE = 64.0;

	/**
	 * 1200 ticks, which is the 60 seconds quoted in the invite message at 20 ticks per second.
	 */
	private static final int INVITE_TICKS = 20 * 60;
	private static final int COUNTDOWN_TICKS = 60; // 3s
	private static final int FIGHT_TICKS = 600; // 30s QTE
	private static final int RESULT_TICKS = 50; // 2.5s result
	/**
	 * 6000 ticks. finish sets it after every duel whatever the outcome, so a pack cannot be
	 * challenged again for five minutes even if the alpha won.
	 */
	private static final int ALPHA_PROTECT_TICKS = 20 * 60 * 5; // 5m no-challenge after test
	/**
	 * finish sets this per challenger regardless of the result, so a winner and a loser both wait
	 * before challenging again.
	 */
	private static final int CHALLENGER_COOLDOWN = 20 * 60; // 60s to recover between challengers
	/**
	 * Each accepted tap moves the bar 1.6 points toward the tapper's side, or 1.6 × 2.5 = 4.0
	 * during a surge. From the starting 50, a challenger tapping unopposed needs 32 plain taps (50
	 * / 1.6 = 31.25, rounded up) or 13 surge taps to reach 100.
	 */
	private static final float TAP_PUSH = 1.6f;
	private static final float SURGE_MULT = 2.5f;
	/**
	 * handleTap drops a player's tap if it comes less than 2 server ticks after their previous
	 * accepted tap.
	 */
	private static final int TAP_MIN_GAP = 2;
	/**
	 * Number of ticks a surge stays active once tickDuel starts it.
	 */
	private static final int SURGE_LENGTH = 14;

	/** Max chars kept from a custom pack name. */
	private static final int NAME_MAX = 20;

	// ===== Packet actions =====
	public static final int A_CREATE = 0, A_INVITE = 1, A_ACCEPT = 2, A_DECLINE = 3,
			A_LEAVE = 4, A_KICK = 5, A_LEND = 6, A_CHALLENGE = 7, A_REFRESH = 8;

	// =====================================================================
	//  Persistent storage (one file per overworld -> one network for the realm)
	// =====================================================================

	public static final class Pack {
		/**
		 * The key in PackData.packs and the value stored in byPlayer. It is random at creation and
		 * fixed afterward.
		 */
		public final UUID id;
		public UUID alpha;
		public String name;
		public final List<UUID> members = new ArrayList<>(); // alpha stays at index 0
		/**
		 * Members currently lent Partial Shift. It is saved as a per-member flag, pruned per
		 * member in removeMember, and emptied by revokeAllLends when the title moves.
		 */
		public final Set<UUID> lent = new HashSet<>();
		/**
		 * Last known name of each member, so offline members can still be shown. It is written on
		 * found and join and refreshed on login.
		 */
		public final Map<UUID, String> names = new HashMap<>();

		/**
		 * Starts with no members. Callers must add the alpha themselves, as doCreate and load do.
		 */
		Pack(UUID id, UUID alpha, String name) {
			this.id = id;
			this.alpha = alpha;
			this.name = name;
		}
	}

	/**
	 * The single saved record for every pack. Only packs is written to disk. byPlayer is an index
	 * derived in load, and every join or removal must update it together with the member list.
	 */
	private static final class PackData extends SavedData {
		/**
		 * A linked map keeps packs in insertion order, so the save order stays stable across
		 * loads.
		 */
		final Map<UUID, Pack> packs = new LinkedHashMap<>();
		final Map<UUID, UUID> byPlayer = new HashMap<>();

		/**
		 * Rebuilds each pack from the saved "Packs" list: id, alpha and name, then every member
		 * with their name and lent flag. If the saved alpha is not among the members, the first
		 * member takes the title. Members are saved in order, so that member is already at index
		 * 0.
		 */
		static PackData load(CompoundTag tag) {
			PackData d = new PackData();
			ListTag list = tag.m_128437_("Packs", 10);
			for (int i = 0; i < list.size(); i++) {
				CompoundTag t = list.m_128728_(i);
				Pack p = new Pack(t.m_128342_("Id"), t.m_128342_("Alpha"), t.m_128461_("Name"));
				ListTag ms = t.m_128437_("Members", 10);
				for (int j = 0; j < ms.size(); j++) {
					CompoundTag m = ms.m_128728_(j);
					UUID id = m.m_128342_("Id");
					p.members.add(id);
					p.names.put(id, m.m_128461_("Name"));
					if (m.m_128471_("Lent"))
						p.lent.add(id);
				}
				// A pack with no members never reaches packs or byPlayer, so it is not written
				// back on the next save.
				if (p.members.isEmpty())
					continue; // drop dead packs on load
				if (!p.members.contains(p.alpha))
					p.alpha = p.members.get(0); // guard: alpha left membership
				d.packs.put(p.id, p);
				// The index is rebuilt here from the loaded members because it is never saved.
				for (UUID m : p.members)
					d.byPlayer.put(m, p.id);
			}
			return d;
		}

		@Override
		public CompoundTag m_7176_(CompoundTag tag) {
			ListTag list = new ListTag();
			for (Pack p : packs.values()) {
				CompoundTag t = new CompoundTag();
				t.m_128362_("Id", p.id);
				t.m_128362_("Alpha", p.alpha);
				t.m_128359_("Name", p.name);
				ListTag ms = new ListTag();
				for (UUID id : p.members) {
					CompoundTag m = new CompoundTag();
					m.m_128362_("Id", id);
					m.m_128359_("Name", p.names.getOrDefault(id, "?"));
					m.m_128379_("Lent", p.lent.contains(id));
					ms.add(m);
				}
				t.m_128365_("Members", ms);
				list.add(t);
			}
			tag.m_128365_("Packs", list);
			return tag;
		}
	}

	private static PackData data(MinecraftServer s) {
		// Gets the record from the overworld's data storage under one fixed key. It loads the
		// record through PackData.load, or creates an empty PackData if none exists, so every
		// dimension shares one set of packs. Each caller fetches it again rather than caching it.
		return s.m_129783_().m_8895_().m_164861_(PackData::load, PackData::new, "vampire_werewolf_packs");
	}

	/**
	 * Looks up in two steps, player to pack id and then id to pack. Returns null if the player has
	 * no entry or the id no longer maps to a pack.
	 */
	private static Pack packOf(PackData d, UUID player) {
		UUID id = d.byPlayer.get(player);
		return id == null ? null : d.packs.get(id);
	}

	public static Pack getPack(ServerPlayer p) {
		// Returns null when the player has no server or belongs to no pack.
		MinecraftServer s = p.m_20194_();
		return s == null ? null : packOf(data(s), p.m_20148_());
	}

	// =====================================================================
	//  Runtime state
	// =====================================================================

	private static final class Invite {
		/**
		 * Stored in invites under the target's UUID, so a newer invite replaces an older one. The
		 * two names are copied when the invite is sent, for display. packId is looked up again on
		 * accept, which detects a pack that has dissolved in the meantime.
		 */
		final UUID packId;
		final String fromName;
		final String packName;
		/**
		 * An absolute server tick count. The invite stays valid only while the current tick is
		 * below it.
		 */
		final long expires;

		Invite(UUID packId, String fromName, String packName, long expires) {
			this.packId = packId;
			this.fromName = fromName;
			this.packName = packName;
			this.expires = expires;
		}
	}

	/**
	 * One object shared by both participants' entries in duels. ticks counts down the current
	 * phase, bar stays within 0 to 100 because handleTap clamps it, and winner stays -1 until
	 * finish sets it.
	 */
	private static final class Duel {
		final UUID packId;
		final UUID challenger;
		final UUID alpha;
		final String cName;
		final String aName;
		int phase = 0; // 0 countdown, 1 fight, 2 result
		/**
		 * Starts at the countdown length because phase starts at 0.
		 */
		int ticks = COUNTDOWN_TICKS;
		int endTicks = RESULT_TICKS; // time to keep showing the result
		float bar = 50f; // >50 favors challenger
		boolean surge = false;
		int surgeLeft = 0;
		/**
		 * While no surge runs, nextSurge counts ticks until the next one; during a surge,
		 * surgeLeft counts down the active one.
		 */
		int nextSurge = 0;
		/**
		 * Starting at -100 means a player's first tap always clears TAP_MIN_GAP.
		 */
		long lastTapC = -100;
		long lastTapA = -100;
		int lastSideC = -1; // -1 none, 0 left, 1 right
		int lastSideA = -1;
		int winner = -1; // 1 challenger, 0 alpha
		/**
		 * Throttles sendDuel to every second tick during countdown and fight.
		 */
		int sendCooldown = 0;

		Duel(UUID packId, UUID challenger, String cName, UUID alpha, String aName) {
			this.packId = packId;
			this.challenger = challenger;
			this.cName = cName;
			this.alpha = alpha;
			this.aName = aName;
		}
	}

	/**
	 * Maps a target player's UUID to their pending invite. Entries are swept after expiry every 20
	 * ticks and removed on logout, accept and decline.
	 */
	private static final Map<UUID, Invite> invites = new HashMap<>();
	private static final Map<UUID, Long> protectUntil = new HashMap<>(); // pack id -> time it's safe again
	private static final Map<UUID, Long> challengerCooldown = new HashMap<>(); // player -> time they can challenge again
	/**
	 * Each Duel appears here twice. Loops therefore iterate over a deduplicated copy (tickDuels),
	 * and closeDuel removes both keys together.
	 */
	private static final Map<UUID, Duel> duels = new HashMap<>(); // BOTH participants keyed here
	/**
	 * Used only to time surges.
	 */
	private static final RandomSource RNG = RandomSource.m_216327_();
	/**
	 * The channel's acceptance checks on both sides compare against this exact string.
	 */
	private static final String NET_VERSION = "1";

	@SubscribeEvent
	public static void onServerStopped(ServerStoppedEvent event) {
		// These maps are static, so they would outlive a server instance; clearing them keeps
		// invites and duels from leaking into the next server run in the same JVM.
		invites.clear();
		protectUntil.clear();
		challengerCooldown.clear();
		duels.clear();
	}

	// =====================================================================
	//  Public queries
	// =====================================================================

	/**
	 * True when this player holds an active Partial Shift lent by their pack alpha
	 * and is currently within SHARE_RANGE of them, while the alpha is an online
	 * hybrid werewolf in the same dimension.
	 */
	public static boolean hasLentPartialShift(ServerPlayer p) {
		// Runs its checks in order and returns false at the first failure: no server, not in a
		// pack or not lent, alpha offline, player is the alpha, different dimension, or beyond 64
		// blocks (compared as squared distance, 4096). Last, the alpha must be both a werewolf and
		// a native hybrid. The check is evaluated live, so a lend only pauses while the alpha is
		// away or logged off.
		MinecraftServer s = p.m_20194_();
		if (s == null)
			return false;
		PackData d = data(s);
		Pack pk = packOf(d, p.m_20148_());
		if (pk == null || !pk.lent.contains(p.m_20148_()))
			return false;
		ServerPlayer alpha = s.m_6846_().m_11259_(pk.alpha);
		if (alpha == null || alpha == p || alpha.m_9236_() != p.m_9236_())
			return false;
		if (alpha.m_20280_(p) > SHARE_RANGE * SHARE_RANGE)
			return false;
		return net.mcreator.vampire.eventhandlers.WerewolfAbilitySystem.isWerewolfPlayer(alpha)
				&& net.mcreator.vampire.eventhandlers.WerewolfAbilitySystem.isNativeHybrid(alpha);
	}

	/** Open the Pack menu (server validates eligibility/tab). True = menu opened. */
	public static boolean openMenu(ServerPlayer p, boolean share) {
		// share selects the Pack Share tab, which also requires the caller to be a hybrid alpha;
		// the plain menu only needs werewolf status. A failure reports through fail and returns
		// false without sending state.
		if (!WerewolfAbilitySystem.isWerewolfPlayer(p)) {
			fail(p, "Only werewolves can use packs.");
			return false;
		}
		if (share) {
			if (!WerewolfAbilitySystem.isNativeHybrid(p)) {
				fail(p, "Only hybrids can use Pack Share.");
				return false;
			}
			Pack pk = getPack(p);
			if (pk == null) {
				fail(p, "Found a pack first with Pack Creation.");
				return false;
			}
			if (!pk.alpha.equals(p.m_20148_())) {
				fail(p, "Only the alpha can share Partial Shift.");
				return false;
			}
		}
		// open=true tells the client to show the menu. Other callers pass false for a silent
		// refresh.
		sendState(p, true, share);
		return true;
	}

	// =====================================================================
	//  Helpers
	// =====================================================================

	/** The player's in-game name. */
	private static String nameOf(ServerPlayer p) {
		// Taken from the game profile, i.e. the account name.
		return p.m_36316_().getName();
	}

	private static void msg(ServerPlayer p, String s) {
		// Sends a chat message with a coloured "[Pack]" prefix.
		p.m_213846_(Component.m_237113_("\u00a76[Pack] \u00a77" + s));
	}

	private static void fail(ServerPlayer p, String s) {
		// Shows red text with the overlay flag set, so it appears above the hotbar instead of in
		// chat.
		p.m_5661_(Component.m_237113_("\u00a7c" + s), true);
	}

	/**
	 * Only online members receive it; offline ones get nothing later.
	 */
	private static void msgPack(MinecraftServer s, Pack pk, String text) {
		for (UUID id : pk.members) {
			ServerPlayer m = s.m_6846_().m_11259_(id);
			if (m != null)
				msg(m, text);
		}
	}

	/**
	 * Accepts null, so callers can pass a possibly offline duelist straight from the player list.
	 */
	private static void play(ServerPlayer p, SoundEvent ev, float vol, float pitch) {
		if (p == null)
			return;
		p.m_6330_(ev, SoundSource.PLAYERS, vol, pitch);
	}

	/** Strip anything tricky and bound the length. */
	private static String sanitize(String raw) {
		// Null becomes empty. Everything except letters, digits, space, apostrophe, underscore and
		// hyphen is removed. The result is trimmed, cut to 20 characters and trimmed again, so a
		// cut never leaves a trailing space. Example: "  Moon<Howl>!!  " becomes "MoonHowl".
		if (raw == null)
			return "";
		String t = raw.replaceAll("[^A-Za-z0-9 '_\\-]", "").trim();
		if (t.length() > NAME_MAX)
			t = t.substring(0, NAME_MAX).trim();
		return t;
	}

	/** Push the live pack state to every online member (each gets their own view). */
	private static void pushPack(MinecraftServer s, Pack pk) {
		// Each online member gets sendState with open=false, so a menu already shown refreshes but
		// is not forced open.
		for (UUID id : pk.members) {
			ServerPlayer m = s.m_6846_().m_11259_(id);
			if (m != null)
				sendState(m, false, false);
		}
	}

	/**
	 * Withdraw every lent Partial Shift in a pack (and resync each lent member's
	 * flags) after the lent set is wiped. Called whenever the alpha title changes
	 * hands, because the person who lent it may no longer be the alpha to take it back.
	 */
	private static void revokeAllLends(MinecraftServer s, Pack pk) {
		// Copies the set before clearing it so each formerly lent member can be told. Clearing
		// first means resyncFlags already sees them as not lent.
		if (pk.lent.isEmpty())
			return;
		Set<UUID> was = new HashSet<>(pk.lent);
		pk.lent.clear();
		for (UUID id : was) {
			ServerPlayer m = s.m_6846_().m_11259_(id);
			if (m != null) {
				msg(m, "Your lent Partial Shift was withdrawn.");
				net.mcreator.vampire.eventhandlers.WerewolfAbilitySystem.resyncFlags(m);
			}
		}
	}

	/**
	 * Hand the alpha title to {@code newAlpha} (already a member) and reset the lend
	 * set. Shared by the challenger-win path and the auto-promote-on-alpha-leave path
	 * so a departed alpha never leaves pack partners holding Partial Shift.
	 */
	private static void transferAlpha(MinecraftServer s, PackData d, Pack pk, UUID newAlpha) {
		// newAlpha must already be a member. Removing it and inserting at 0 moves it to the front
		// without a duplicate. Lends are revoked before saving and pushing, so every member's view
		// shows the emptied set.
		pk.alpha = newAlpha;
		pk.members.remove(newAlpha);
		pk.members.add(0, newAlpha); // keep alpha at the front
		revokeAllLends(s, pk);
		d.m_77762_();
		pushPack(s, pk);
	}

	/** Hold a duelist in place (heavy Slowness + Resistance) for the contest. */
	private static void lock(ServerPlayer p) {
		if (p == null)
			return;
		// Applies Slowness amplifier 6 and Resistance amplifier 4 for 1000 ticks. That outlasts
		// the 60-tick countdown plus the 600-tick fight; finish and cancelDuel remove both effects
		// earlier.
		p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 20 * 50, 6, false, false, false));
		p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 20 * 50, 4, false, false, false));
	}

	private static void unlock(ServerPlayer p) {
		if (p == null)
			return;
		// Removes both effects outright, whatever their source.
		p.m_21195_(MobEffects.f_19597_);
		p.m_21195_(MobEffects.f_19606_);
	}

	// =====================================================================
	//  Actions (server-authoritative)
	// =====================================================================

	private static void doCreate(ServerPlayer p, String raw) {
		// Checks run in order: server, werewolf, not already in a pack. The founder becomes the
		// alpha and the sole member at index 0. Any pending invite to them is dropped because they
		// could no longer accept it.
		MinecraftServer s = p.m_20194_();
		if (s == null)
			return;
		PackData d = data(s);
		if (!WerewolfAbilitySystem.isWerewolfPlayer(p)) {
			msg(p, "Only werewolves can found a pack.");
			return;
		}
		if (d.byPlayer.containsKey(p.m_20148_())) {
			msg(p, "You're already in a pack. Leave it first.");
			return;
		}
		// No name entered -> default to "<their name>'s Pack".
		String name = sanitize(raw);
		if (name.isEmpty())
			name = nameOf(p) + "'s Pack";
		// Sanitized names are already at most 20 characters, so this cap only affects the default
		// "<name>'s Pack" form.
		if (name.length() > 27)
			name = name.substring(0, 27);
		Pack pk = new Pack(UUID.randomUUID(), p.m_20148_(), name);
		pk.members.add(p.m_20148_());
		pk.names.put(p.m_20148_(), nameOf(p));
		d.packs.put(pk.id, pk);
		d.byPlayer.put(p.m_20148_(), pk.id);
		d.m_77762_();
		invites.remove(p.m_20148_());
		msg(p, "You founded \u00a7e" + name + "\u00a77 and are its \u00a76alpha\u00a77. Invite nearby werewolves from the Pack menu.");
		play(p, SoundEvents.f_12619_, 0.7f, 0.9f);
		sendState(p, false, false);
	}

	private static void doInvite(ServerPlayer alpha, UUID targetId) {
		// Only the alpha can invite, and only while the pack has fewer than 6 members. The target
		// must be online, not the alpha, in the same dimension, within 32 blocks (squared 1024), a
		// werewolf and packless. Capacity is checked again at accept because several invites can
		// be outstanding at once.
		MinecraftServer s = alpha.m_20194_();
		if (s == null || targetId == null)
			return;
		PackData d = data(s);
		Pack pk = packOf(d, alpha.m_20148_());
		if (pk == null || !pk.alpha.equals(alpha.m_20148_())) {
			msg(alpha, "Only the alpha can invite.");
			return;
		}
		if (pk.members.size() >= MAX_MEMBERS) {
			msg(alpha, "Your pack is full (" + MAX_MEMBERS + ").");
			return;
		}
		ServerPlayer t = s.m_6846_().m_11259_(targetId);
		if (t == null || t == alpha || t.m_9236_() != alpha.m_9236_() || t.m_20280_(alpha) > INVITE_RANGE * INVITE_RANGE) {
			msg(alpha, "That werewolf isn't close enough.");
			return;
		}
		if (!WerewolfAbilitySystem.isWerewolfPlayer(t)) {
			msg(alpha, nameOf(t) + " isn't a werewolf.");
			return;
		}
		if (d.byPlayer.containsKey(t.m_20148_())) {
			msg(alpha, nameOf(t) + " is already in a pack.");
			return;
		}
		// Expires at the current tick plus 1200.
		invites.put(t.m_20148_(), new Invite(pk.id, nameOf(alpha), pk.name, s.m_129921_() + INVITE_TICKS));
		msg(alpha, "Invited \u00a7e" + nameOf(t) + "\u00a77.");
		msg(t, "\u00a7e" + nameOf(alpha) + "\u00a77 invited you to join \u00a7e" + pk.name + "\u00a77. Open your Pack menu or use \u00a7f/wpack accept\u00a77 within 60s.");
		play(t, SoundEvents.f_12619_, 0.6f, 1.3f);
		// Both sides get a refresh: the target to see the invite, the alpha to update their view.
		sendState(t, false, false);
		sendState(alpha, false, false);
	}

	private static void doAccept(ServerPlayer p) {
		// Every path past the lookup removes the invite, so an invite is used or rejected only
		// once. An expired invite fails here even if the 20-tick sweep has not run yet. The
		// werewolf check comes last, so a player who is no longer a werewolf still loses the
		// invite.
		MinecraftServer s = p.m_20194_();
		if (s == null)
			return;
		PackData d = data(s);
		Invite inv = invites.get(p.m_20148_());
		if (inv == null || inv.expires <= s.m_129921_()) {
			invites.remove(p.m_20148_());
			msg(p, "You have no pending pack invite.");
			sendState(p, false, false);
			return;
		}
		if (d.byPlayer.containsKey(p.m_20148_())) {
			invites.remove(p.m_20148_());
			msg(p, "You're already in a pack.");
			return;
		}
		Pack pk = d.packs.get(inv.packId);
		invites.remove(p.m_20148_());
		if (pk == null) {
			msg(p, "That pack no longer exists.");
			sendState(p, false, false);
			return;
		}
		if (pk.members.size() >= MAX_MEMBERS) {
			msg(p, "That pack is full.");
			sendState(p, false, false);
			return;
		}
		if (!WerewolfAbilitySystem.isWerewolfPlayer(p)) {
			msg(p, "Only werewolves can join a pack.");
			return;
		}
		// Appending keeps the alpha at index 0.
		pk.members.add(p.m_20148_());
		pk.names.put(p.m_20148_(), nameOf(p));
		d.byPlayer.put(p.m_20148_(), pk.id);
		d.m_77762_();
		msgPack(s, pk, "\u00a7e" + nameOf(p) + "\u00a77 joined \u00a7e" + pk.name + "\u00a77.");
		play(p, SoundEvents.f_12617_, 0.8f, 1.0f);
		pushPack(s, pk);
	}

	private static void doDecline(ServerPlayer p) {
		// remove returns the old entry, so the message appears only when an invite existed. State
		// is resent either way so the menu drops any stale invite.
		Invite inv = invites.remove(p.m_20148_());
		if (inv != null)
			msg(p, "Invite declined.");
		sendState(p, false, false);
	}

	/** Remove a member, promote a new alpha if needed and sync. Shared by leave and kick. */
	private static void removeMember(MinecraftServer s, PackData d, Pack pk, UUID id, String why) {
		// If they were mid-duel, the duel dissolves.
		Duel duel = duels.get(id);
		// Cancelling first clears both duel keys and unlocks both players before membership
		// changes.
		if (duel != null)
			cancelDuel(s, duel);

		// Must be read before the member is removed.
		boolean wasAlpha = pk.alpha.equals(id);
		pk.members.remove(id);
		pk.lent.remove(id);
		d.byPlayer.remove(id);
		ServerPlayer gone = s.m_6846_().m_11259_(id);

		// When the last member goes, the pack and its protection entry are dropped. The final
		// pushPack is then skipped because the pack is no longer in packs.
		if (pk.members.isEmpty()) {
			d.packs.remove(pk.id);
			protectUntil.remove(pk.id);
		} else if (wasAlpha) {
			// Alpha left -> auto-promote the next member and revoke every lent share
			// (the outgoing alpha can't take it back, so the others would be stuck holding it).
			transferAlpha(s, d, pk, pk.members.get(0));
			ServerPlayer na = s.m_6846_().m_11259_(pk.alpha);
			// Uses the cached name first, then the online name, then "?".
			msgPack(s, pk, "\u00a7e" + pk.names.getOrDefault(pk.alpha, na != null ? nameOf(na) : "?")
					+ "\u00a77 is the new \u00a76alpha\u00a77 of \u00a7e" + pk.name + "\u00a77.");
		}
		d.m_77762_();
		if (gone != null) {
			msg(gone, why);
			// If we just stripped their lent Partial Shift, resync their flags now.
			net.mcreator.vampire.eventhandlers.WerewolfAbilitySystem.resyncFlags(gone);
			sendState(gone, false, false);
		}
		if (d.packs.containsKey(pk.id))
			pushPack(s, pk);
	}

	private static void doLeave(ServerPlayer p) {
		MinecraftServer s = p.m_20194_();
		if (s == null)
			return;
		PackData d = data(s);
		Pack pk = packOf(d, p.m_20148_());
		if (pk == null) {
			msg(p, "You're not in a pack.");
			return;
		}
		// removeMember messages the leaver and sends their state. The notice to the rest goes out
		// afterward, when the leaver is no longer in the list. If the pack dissolved, the list is
		// empty and nothing is sent.
		removeMember(s, d, pk, p.m_20148_(), "You left \u00a7e" + pk.name + "\u00a77.");
		msgPack(s, pk, "\u00a7e" + nameOf(p) + "\u00a77 left the pack.");
	}

	private static void doKick(ServerPlayer alpha, UUID targetId) {
		MinecraftServer s = alpha.m_20194_();
		if (s == null || targetId == null)
			return;
		PackData d = data(s);
		Pack pk = packOf(d, alpha.m_20148_());
		if (pk == null || !pk.alpha.equals(alpha.m_20148_())) {
			msg(alpha, "Only the alpha can remove members.");
			return;
		}
		// The alpha cannot kick themselves, and non-members are ignored without a message.
		if (targetId.equals(alpha.m_20148_()) || !pk.members.contains(targetId))
			return;
		String nm = pk.names.getOrDefault(targetId, "?");
		removeMember(s, d, pk, targetId, "You were driven out of \u00a7e" + pk.name + "\u00a77.");
		msgPack(s, pk, "\u00a7e" + nm + "\u00a77 was driven out of the pack.");
	}

	private static void doToggleLend(ServerPlayer alpha, UUID targetId) {
		// Requirements: the caller is the alpha and a native hybrid, and the target is another
		// online member who is not a hybrid.
		MinecraftServer s = alpha.m_20194_();
		if (s == null || targetId == null)
			return;
		PackData d = data(s);
		Pack pk = packOf(d, alpha.m_20148_());
		if (pk == null || !pk.alpha.equals(alpha.m_20148_())) {
			msg(alpha, "Only the alpha can share Partial Shift.");
			return;
		}
		if (!WerewolfAbilitySystem.isNativeHybrid(alpha)) {
			msg(alpha, "Only a hybrid alpha can share Partial Shift.");
			return;
		}
		if (targetId.equals(alpha.m_20148_()) || !pk.members.contains(targetId))
			return;
		ServerPlayer t = s.m_6846_().m_11259_(targetId);
		if (t == null) {
			msg(alpha, "They need to be online.");
			return;
		}
		if (WerewolfAbilitySystem.isNativeHybrid(t)) {
			msg(alpha, nameOf(t) + " is already a hybrid.");
			return;
		}
		boolean now;
		// remove returning true means the member was lent, so this toggles the lend off; otherwise
		// it toggles on.
		if (pk.lent.remove(targetId)) {
			now = false;
		} else {
			pk.lent.add(targetId);
			now = true;
		}
		d.m_77762_();
		if (now) {
			msg(alpha, "You lent Partial Shift to \u00a7e" + nameOf(t) + "\u00a77.");
			msg(t, "\u00a7e" + nameOf(alpha) + "\u00a77 lent you \u00a7dPartial Shift\u00a77! Stay within \u00a7f" + (int) SHARE_RANGE + "\u00a77 blocks of them. Check your hybrid wheel tab.");
			play(t, SoundEvents.f_12619_, 0.8f, 1.5f);
		} else {
			msg(alpha, "You took back Partial Shift from \u00a7e" + nameOf(t) + "\u00a77.");
			msg(t, "\u00a7e" + nameOf(alpha) + "\u00a77 took back your lent Partial Shift.");
		}
		// Re-sync the target's ability flags right away.
		net.mcreator.vampire.eventhandlers.WerewolfAbilitySystem.resyncFlags(t);
		pushPack(s, pk);
	}

	private static void doChallenge(ServerPlayer c) {
		// Checks run in order: in a pack, not the alpha, alpha online, both werewolves, same
		// dimension within 48 blocks, neither already dueling, pack protection expired, challenger
		// cooldown expired.
		MinecraftServer s = c.m_20194_();
		if (s == null)
			return;
		PackData d = data(s);
		long now = s.m_129921_();

		Pack pk = packOf(d, c.m_20148_());
		if (pk == null) {
			msg(c, "You're not in a pack.");
			return;
		}
		if (pk.alpha.equals(c.m_20148_())) {
			msg(c, "You are the alpha.");
			return;
		}
		ServerPlayer a = s.m_6846_().m_11259_(pk.alpha);
		if (a == null) {
			msg(c, "The alpha isn't online.");
			return;
		}
		if (!WerewolfAbilitySystem.isWerewolfPlayer(c) || !WerewolfAbilitySystem.isWerewolfPlayer(a)) {
			msg(c, "Both of you must be werewolves.");
			return;
		}
		if (a.m_9236_() != c.m_9236_() || a.m_20280_(c) > CHALLENGE_RANGE * CHALLENGE_RANGE) {
			msg(c, "You must be within " + (int) CHALLENGE_RANGE + " blocks of the alpha.");
			return;
		}
		if (duels.containsKey(c.m_20148_()) || duels.containsKey(a.m_20148_())) {
			msg(c, "A duel is already underway.");
			return;
		}
		// Remaining ticks are shown in whole seconds, rounded up; 21 ticks left gives (21 + 19) /
		// 20 = 2s.
		long prot = protectUntil.getOrDefault(pk.id, 0L) - now;
		if (prot > 0) {
			msg(c, "The alpha was just tested. Try again in \u00a7f" + ((prot + 19) / 20) + "s\u00a77.");
			return;
		}
		long cd = challengerCooldown.getOrDefault(c.m_20148_(), 0L) - now;
		if (cd > 0) {
			msg(c, "You must recover first. Try again in \u00a7f" + ((cd + 19) / 20) + "s\u00a77.");
			return;
		}

		Duel duel = new Duel(pk.id, c.m_20148_(), nameOf(c), a.m_20148_(), nameOf(a));
		// Both keys point at the same Duel. Both players are locked before the first state is
		// sent.
		duels.put(c.m_20148_(), duel);
		duels.put(a.m_20148_(), duel);
		lock(c);
		lock(a);
		msgPack(s, pk, "\u00a7e" + nameOf(c) + "\u00a77 challenges alpha \u00a7e" + nameOf(a) + "\u00a77 to a \u00a7cdominance duel\u00a77!");
		play(c, SoundEvents.f_12619_, 0.9f, 0.8f);
		play(a, SoundEvents.f_12619_, 0.9f, 0.8f);
		sendDuel(s, duel);
	}

	// =====================================================================
	//  Duel QTE
	// =====================================================================

	/** Route a contest click from a duel participant (alternating sides count). */
	private static void handleTap(ServerPlayer p, boolean right) {
		Duel d = duels.get(p.m_20148_());
		// Only taps during the fight phase count.
		if (d == null || d.phase != 1)
			return;
		MinecraftServer s = p.m_20194_();
		if (s == null)
			return;
		long now = s.m_129921_();
		boolean isC = p.m_20148_().equals(d.challenger);
		long last = isC ? d.lastTapC : d.lastTapA;
		// A rejected tap updates neither the timestamp nor the side, so it does not delay the next
		// valid tap.
		if (now - last < TAP_MIN_GAP)
			return;
		int side = right ? 1 : 0;
		int lastSide = isC ? d.lastSideC : d.lastSideA;
		// A tap on the same side as the previous one is dropped, which forces left and right to
		// alternate. Either side is accepted first because the last side starts at -1.
		if (side == lastSide)
			return; // must alternate
		if (isC) {
			d.lastTapC = now;
			d.lastSideC = side;
		} else {
			d.lastTapA = now;
			d.lastSideA = side;
		}
		// The challenger pushes the bar up and the alpha pushes it down. The result is clamped to
		// 0..100, the two values tickDuel treats as decisive.
		float push = TAP_PUSH * (d.surge ? SURGE_MULT : 1f);
		d.bar = Math.max(0f, Math.min(100f, d.bar + (isC ? push : -push)));
	}

	private static void tickDuels(MinecraftServer s, long now) {
		// Copying into a set removes the duplicate entries of each duel and lets closeDuel remove
		// map entries during the loop.
		for (Duel d : new HashSet<>(duels.values()))
			tickDuel(s, d, now);
	}

	private static void tickDuel(MinecraftServer s, Duel d, long now) {
		ServerPlayer c = s.m_6846_().m_11259_(d.challenger);
		ServerPlayer a = s.m_6846_().m_11259_(d.alpha);

		// Presence is checked only before the result phase. A missing or dead participant loses:
		// both gone cancels, one gone lets the other win. A change of dimension cancels the duel.
		if (d.phase < 2) {
			boolean cGone = c == null || !c.m_6084_();
			boolean aGone = a == null || !a.m_6084_();
			if (cGone && aGone) {
				cancelDuel(s, d);
				return;
			}
			if (cGone) {
				finish(s, d, 0, now);
				return;
			}
			if (aGone) {
				finish(s, d, 1, now);
				return;
			}
			if (c.m_9236_() != a.m_9236_()) {
				cancelDuel(s, d);
				return; // one left the dimension
			}
		}

		switch (d.phase) {
			case 0 -> {
				// When the countdown ends, the fight length is set and the first surge is
				// scheduled 40 ticks plus a random offset later. A state packet then announces the
				// phase change.
				if (--d.ticks <= 0) {
					d.phase = 1;
					d.ticks = FIGHT_TICKS;
					d.nextSurge = 40 + RNG.m_188503_(40);
					sendDuel(s, d);
				}
			}
			case 1 -> {
				d.ticks--;
				if (d.surge) {
					if (--d.surgeLeft <= 0) {
						d.surge = false;
						// After a surge, the next gap is 50 ticks plus a random offset, a longer
						// minimum than the first one.
						d.nextSurge = 50 + RNG.m_188503_(40);
					}
				} else if (--d.nextSurge <= 0) {
					d.surge = true;
					d.surgeLeft = SURGE_LENGTH;
					play(c, SoundEvents.f_12619_, 0.5f, 1.8f);
					play(a, SoundEvents.f_12619_, 0.5f, 1.8f);
				}
				// Reaching 100 wins for the challenger and reaching 0 for the alpha. At timeout
				// the challenger needs strictly above 50, so a bar at exactly 50 keeps the alpha.
				if (d.bar >= 100f) {
					finish(s, d, 1, now);
					return;
				}
				if (d.bar <= 0f) {
					finish(s, d, 0, now);
					return;
				}
				if (d.ticks <= 0) {
					finish(s, d, d.bar > 50f ? 1 : 0, now);
					return;
				}
			}
			default -> {
				// The result stays visible for RESULT_TICKS and then the duel closes.
				if (--d.endTicks <= 0) {
					closeDuel(s, d);
					return;
				}
			}
		}

		// The result phase is not resent every tick because finish already sent it once.
		if (d.phase < 2 && ++d.sendCooldown >= 2) {
			d.sendCooldown = 0;
			sendDuel(s, d);
		}
	}

	private static void finish(MinecraftServer s, Duel d, int winner, long now) {
		// Moves to the result phase, snaps the bar to the winner's end for display, unlocks both
		// players, and records protection and cooldown for either outcome.
		d.phase = 2;
		d.winner = winner;
		d.endTicks = RESULT_TICKS;
		d.surge = false;
		d.bar = winner == 1 ? 100f : 0f;
		ServerPlayer c = s.m_6846_().m_11259_(d.challenger);
		ServerPlayer a = s.m_6846_().m_11259_(d.alpha);
		unlock(c);
		unlock(a);

		PackData data = data(s);
		Pack pk = data.packs.get(d.packId);
		protectUntil.put(d.packId, now + ALPHA_PROTECT_TICKS);
		challengerCooldown.put(d.challenger, now + CHALLENGER_COOLDOWN);

		if (pk != null) {
			String win = winner == 1 ? d.cName : d.aName;
			// The title moves only if the challenger is still a member and the alpha is unchanged
			// since the duel began.
			if (winner == 1 && pk.members.contains(d.challenger) && pk.alpha.equals(d.alpha)) {
				// Challenger takes the pack -> new alpha. Reset the lend set so no one
				// keeps Partial Shift lent by the old leader.
				transferAlpha(s, data, pk, d.challenger);
				msgPack(s, pk, "\u00a7e" + win + "\u00a77 defeated \u00a7e" + d.aName + "\u00a77 and is now the \u00a76ALPHA\u00a77 of \u00a7e" + pk.name + "\u00a77!");
			} else {
				msgPack(s, pk, "\u00a7e" + win + "\u00a77 won the dominance duel and remains the \u00a76ALPHA\u00a77.");
			}
		}
		play(winner == 1 ? c : a, SoundEvents.f_12496_, 1.0f, 1.0f);
		play(winner == 1 ? a : c, SoundEvents.f_12625_, 1.0f, 0.8f);
		// This send carries phase 2 and the winner to both clients.
		sendDuel(s, d);
	}

	private static void closeDuel(MinecraftServer s, Duel d) {
		// Removes both keys, then sends an inactive packet to whichever participant is online.
		duels.remove(d.challenger);
		duels.remove(d.alpha);
		for (UUID id : new UUID[] { d.challenger, d.alpha }) {
			ServerPlayer p = s.m_6846_().m_11259_(id);
			if (p != null)
				NET.send(PacketDistributor.PLAYER.with(() -> p), DuelStatePacket.closed());
		}
	}

	private static void cancelDuel(MinecraftServer s, Duel d) {
		// Unlocks both players. The called-off message goes out only before the result phase.
		for (UUID id : new UUID[] { d.challenger, d.alpha }) {
			ServerPlayer p = s.m_6846_().m_11259_(id);
			unlock(p);
			if (p != null && d.phase < 2)
				msg(p, "The duel was called off.");
		}
		closeDuel(s, d);
	}

	private static void sendDuel(MinecraftServer s, Duel d) {
		// Side 0 is the alpha and side 1 the challenger, so youAreChallenger is true only in the
		// challenger's copy.
		for (int side = 0; side < 2; side++) {
			UUID id = side == 0 ? d.alpha : d.challenger;
			ServerPlayer p = s.m_6846_().m_11259_(id);
			if (p != null)
				NET.send(PacketDistributor.PLAYER.with(() -> p),
						new DuelStatePacket(true, d.phase, d.ticks, d.bar, d.surge, side == 1, d.cName, d.aName, d.winner));
		}
	}

	// =====================================================================
	//  Events
	// =====================================================================

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		// Acts once per tick at END and returns early when there are no invites or duels.
		if (event.phase != TickEvent.Phase.END)
			return;
		if (invites.isEmpty() && duels.isEmpty())
			return;
		MinecraftServer s = ServerLifecycleHooks.getCurrentServer();
		if (s == null)
			return;
		long now = s.m_129921_();
		// Expired invites are swept every 20 ticks. doAccept and sendState also compare expiry, so
		// an invite in that gap is never honoured.
		if (!invites.isEmpty() && now % 20 == 0)
			invites.values().removeIf(i -> i.expires <= now);
		if (!duels.isEmpty())
			tickDuels(s, now);
	}

	@SubscribeEvent
	public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
		// Updates the cached name if the account name changed, then pushes the pack state so
		// members see the current name and online status.
		if (!(event.getEntity() instanceof ServerPlayer p))
			return;
		MinecraftServer s = p.m_20194_();
		if (s == null)
			return;
		PackData d = data(s);
		Pack pk = packOf(d, p.m_20148_());
		if (pk == null)
			return;
		String nm = nameOf(p);
		if (!nm.equals(pk.names.get(p.m_20148_()))) {
			pk.names.put(p.m_20148_(), nm);
			d.m_77762_();
		}
		pushPack(s, pk);
	}

	@SubscribeEvent
	public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer p))
			return;
		MinecraftServer s = p.m_20194_();
		if (s == null)
			return;
		// Logout drops any invite and forfeits a duel still in countdown or fight, giving the win
		// to the opponent. A duel already showing its result closes on its own timer.
		invites.remove(p.m_20148_());
		Duel duel = duels.get(p.m_20148_());
		if (duel != null && duel.phase < 2)
			// The remaining seat wins on forfeit.
			finish(s, duel, p.m_20148_().equals(duel.challenger) ? 0 : 1, s.m_129921_());
		// Unlocks the player even without a duel.
		unlock(p);
		Pack pk = packOf(data(s), p.m_20148_());
		if (pk != null)
			pushPack(s, pk);
	}

	@SubscribeEvent
	public static void onRegisterCommands(RegisterCommandsEvent event) {
		// Each subcommand calls the same do-method the action packets use. Every branch returns 1;
		// outcomes are reported to the player as messages.
		event.getDispatcher().register(Commands.m_82127_("wpack")
				.executes(ctx -> {
					openMenu(ctx.getSource().m_81375_(), false);
					return 1;
				})
				.then(Commands.m_82127_("create")
						.executes(ctx -> {
							doCreate(ctx.getSource().m_81375_(), "");
							return 1;
						})
						.then(Commands.m_82129_("name", StringArgumentType.greedyString())
								.executes(ctx -> {
									doCreate(ctx.getSource().m_81375_(), StringArgumentType.getString(ctx, "name"));
									return 1;
								})))
				.then(Commands.m_82127_("invite")
						.then(Commands.m_82129_("player", EntityArgument.m_91466_())
								.executes(ctx -> {
									doInvite(ctx.getSource().m_81375_(), EntityArgument.m_91474_(ctx, "player").m_20148_());
									return 1;
								})))
				.then(Commands.m_82127_("accept").executes(ctx -> {
					doAccept(ctx.getSource().m_81375_());
					return 1;
				}))
				.then(Commands.m_82127_("decline").executes(ctx -> {
					doDecline(ctx.getSource().m_81375_());
					return 1;
				}))
				.then(Commands.m_82127_("leave").executes(ctx -> {
					doLeave(ctx.getSource().m_81375_());
					return 1;
				}))
				.then(Commands.m_82127_("challenge").executes(ctx -> {
					doChallenge(ctx.getSource().m_81375_());
					return 1;
				}))
				.then(Commands.m_82127_("status").executes(ctx -> {
					ServerPlayer p = ctx.getSource().m_81375_();
					Pack pk = getPack(p);
					if (pk == null) {
						msg(p, "You're not in a pack.");
						return 1;
					}
					// Lists each member, marking the alpha and flagging lent members.
					msg(p, "\u00a7e" + pk.name + "\u00a77 (" + pk.members.size() + "/" + MAX_MEMBERS + ")");
					for (UUID id : pk.members)
						msg(p, (id.equals(pk.alpha) ? "\u00a76\u265b " : "\u00a7f  ") + pk.names.getOrDefault(id, "?")
								+ (pk.lent.contains(id) ? " \u00a7d(lent Partial Shift)" : ""));
					return 1;
				})));
	}

	// =====================================================================
	//  Networking (one channel: client actions/taps, server state/duel pushes)
	// =====================================================================

	public static final SimpleChannel NET = createChannel();

	private static SimpleChannel createChannel() {
		// Peers are accepted only with the same NET_VERSION. Message ids 0 to 3 follow the
		// registration order, which must be identical on client and server.
		SimpleChannel ch = NetworkRegistry.newSimpleChannel(
				new ResourceLocation("vampire", "werewolf_pack"),
				() -> NET_VERSION, NET_VERSION::equals, NET_VERSION::equals);
		ch.registerMessage(0, ActionPacket.class, ActionPacket::encode, ActionPacket::decode, ActionPacket::handle);
		ch.registerMessage(1, StatePacket.class, StatePacket::encode, StatePacket::decode, StatePacket::handle);
		ch.registerMessage(2, DuelStatePacket.class, DuelStatePacket::encode, DuelStatePacket::decode, DuelStatePacket::handle);
		ch.registerMessage(3, DuelTapPacket.class, DuelTapPacket::encode, DuelTapPacket::decode, DuelTapPacket::handle);
		return ch;
	}

	/**
	 * One member row in StatePacket. online and hybrid are computed when the packet is built.
	 */
	public static class Member {
		public final UUID id;
		public final String name;
		public final boolean online;
		public final boolean hybrid;
		public final boolean lent;

		Member(UUID id, String name, boolean online, boolean hybrid, boolean lent) {
			this.id = id;
			this.name = name;
			this.online = online;
			this.hybrid = hybrid;
			this.lent = lent;
		}
	}

	/**
	 * A werewolf within INVITE_RANGE offered as an invite candidate in the menu.
	 */
	public static class Nearby {
		public final UUID id;
		public final String name;
		public final boolean hybrid;
		public final String packName; // "" = no pack

		Nearby(UUID id, String name, boolean hybrid, String packName) {
			this.id = id;
			this.name = name;
			this.hybrid = hybrid;
			this.packName = packName;
		}
	}

	/**
	 * The whole menu state for one viewer. It is rebuilt and sent in full on every refresh rather
	 * than as a diff.
	 */
	public static class StatePacket {
		public final boolean open;
		public final boolean focusShare;
		public final boolean inPack;
		public final boolean viewerIsAlpha;
		public final boolean canLend;
		public final String packName;
		public final UUID alpha;
		public final List<Member> members;
		public final List<Nearby> nearby;
		public final String inviteFrom; // "" = none
		public final String invitePack;
		public final int challengeLockSecs; // 0 = can challenge

		public StatePacket(boolean open, boolean focusShare, boolean inPack, boolean viewerIsAlpha,
						   boolean canLend, String packName, UUID alpha, List<Member> members,
						   List<Nearby> nearby, String inviteFrom, String invitePack, int challengeLockSecs) {
			this.open = open;
			this.focusShare = focusShare;
			this.inPack = inPack;
			this.viewerIsAlpha = viewerIsAlpha;
			this.canLend = canLend;
			this.packName = packName;
			this.alpha = alpha;
			this.members = members;
			this.nearby = nearby;
			this.inviteFrom = inviteFrom;
			this.invitePack = invitePack;
			this.challengeLockSecs = challengeLockSecs;
		}

		/**
		 * The field order here is the wire format and must match decode exactly. Strings are
		 * capped at 64 or 32 characters, the alpha UUID is preceded by a presence flag, and each
		 * list by its count.
		 */
		static void encode(StatePacket p, FriendlyByteBuf b) {
			b.writeBoolean(p.open);
			b.writeBoolean(p.focusShare);
			b.writeBoolean(p.inPack);
			b.writeBoolean(p.viewerIsAlpha);
			b.writeBoolean(p.canLend);
			b.m_130072_(p.packName, 64);
			b.writeBoolean(p.alpha != null);
			if (p.alpha != null)
				b.m_130077_(p.alpha);
			b.m_130130_(p.members.size());
			for (Member m : p.members) {
				b.m_130077_(m.id);
				b.m_130072_(m.name, 32);
				b.writeBoolean(m.online);
				b.writeBoolean(m.hybrid);
				b.writeBoolean(m.lent);
			}
			b.m_130130_(p.nearby.size());
			for (Nearby n : p.nearby) {
				b.m_130077_(n.id);
				b.m_130072_(n.name, 32);
				b.writeBoolean(n.hybrid);
				b.m_130072_(n.packName, 64);
			}
			b.m_130072_(p.inviteFrom, 32);
			b.m_130072_(p.invitePack, 64);
			b.m_130130_(p.challengeLockSecs);
		}

		/**
		 * Reads fields in the same order encode wrote them.
		 */
		static StatePacket decode(FriendlyByteBuf b) {
			boolean open = b.readBoolean();
			boolean focus = b.readBoolean();
			boolean inPack = b.readBoolean();
			boolean isAlpha = b.readBoolean();
			boolean canLend = b.readBoolean();
			String packName = b.m_130136_(64);
			UUID alpha = b.readBoolean() ? b.m_130259_() : null;
			int mc = b.m_130242_();
			List<Member> ms = new ArrayList<>();
			for (int i = 0; i < mc; i++)
				ms.add(new Member(b.m_130259_(), b.m_130136_(32), b.readBoolean(), b.readBoolean(), b.readBoolean()));
			int nc = b.m_130242_();
			List<Nearby> ns = new ArrayList<>();
			for (int i = 0; i < nc; i++)
				ns.add(new Nearby(b.m_130259_(), b.m_130136_(32), b.readBoolean(), b.m_130136_(64)));
			String invFrom = b.m_130136_(32);
			String invPack = b.m_130136_(64);
			int lock = b.m_130242_();
			return new StatePacket(open, focus, inPack, isAlpha, canLend, packName, alpha, ms, ns, invFrom, invPack, lock);
		}

		static void handle(StatePacket p, Supplier<NetworkEvent.Context> ctx) {
			// Work is queued onto the main thread and runs only on the client, so the server never
			// touches PackClientHooks.
			ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> PackClientHooks.onState(p)));
			ctx.get().setPacketHandled(true);
		}
	}

	/** Per-viewer live duel state. */
	public static class DuelStatePacket {
		/**
		 * false tells the client to close its duel display.
		 */
		public final boolean active;
		public final int phase; // 0 countdown, 1 fight, 2 result
		public final int ticks;
		public final float bar;
		public final boolean surge;
		public final boolean youAreChallenger;
		public final String challengerName;
		public final String alphaName;
		public final int winner; // only meaningful when phase == 2

		public DuelStatePacket(boolean active, int phase, int ticks, float bar, boolean surge,
							   boolean youAreChallenger, String challengerName, String alphaName, int winner) {
			this.active = active;
			this.phase = phase;
			this.ticks = ticks;
			this.bar = bar;
			this.surge = surge;
			this.youAreChallenger = youAreChallenger;
			this.challengerName = challengerName;
			this.alphaName = alphaName;
			this.winner = winner;
		}

		/**
		 * Builds the packet sent when a duel ends; the other fields are neutral filler.
		 */
		static DuelStatePacket closed() {
			return new DuelStatePacket(false, 2, 0, 50f, false, false, "", "", -1);
		}

		static void encode(DuelStatePacket p, FriendlyByteBuf b) {
			b.writeBoolean(p.active);
			// Phase and winner go out as single bytes; readByte is signed, so a winner of -1
			// survives the round trip.
			b.writeByte(p.phase);
			b.m_130130_(p.ticks);
			b.writeFloat(p.bar);
			b.writeBoolean(p.surge);
			b.writeBoolean(p.youAreChallenger);
			b.m_130072_(p.challengerName, 32);
			b.m_130072_(p.alphaName, 32);
			b.writeByte(p.winner);
		}

		static DuelStatePacket decode(FriendlyByteBuf b) {
			return new DuelStatePacket(b.readBoolean(), b.readByte(), b.m_130242_(), b.readFloat(),
					b.readBoolean(), b.readBoolean(), b.m_130136_(32), b.m_130136_(32), b.readByte());
		}

		static void handle(DuelStatePacket p, Supplier<NetworkEvent.Context> ctx) {
			ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> PackClientHooks.onDuel(p)));
			ctx.get().setPacketHandled(true);
		}
	}

	public static class ActionPacket {
		/**
		 * One of the A_ action constants, written as a single byte.
		 */
		final int type;
		final UUID target;
		final String text;

		public ActionPacket(int type, UUID target, String text) {
			this.type = type;
			this.target = target;
			// Null text becomes empty, so encode always has a string to write.
			this.text = text == null ? "" : text;
		}

		static void encode(ActionPacket p, FriendlyByteBuf b) {
			b.writeByte(p.type);
			b.writeBoolean(p.target != null);
			if (p.target != null)
				b.m_130077_(p.target);
			// Text is capped at 64 characters on the wire; doCreate then sanitizes it further.
			b.m_130072_(p.text, 64);
		}

		static ActionPacket decode(FriendlyByteBuf b) {
			int type = b.readByte();
			UUID target = b.readBoolean() ? b.m_130259_() : null;
			return new ActionPacket(type, target, b.m_130136_(64));
		}

		static void handle(ActionPacket p, Supplier<NetworkEvent.Context> ctx) {
			NetworkEvent.Context c = ctx.get();
			// The sender is read before queuing. It is null when no player sent the packet, and
			// then no action runs.
			ServerPlayer sender = c.getSender();
			c.enqueueWork(() -> {
				if (sender == null)
					return;
				switch (p.type) {
					case A_CREATE -> doCreate(sender, p.text);
					case A_INVITE -> doInvite(sender, p.target);
					case A_ACCEPT -> doAccept(sender);
					case A_DECLINE -> doDecline(sender);
					case A_LEAVE -> doLeave(sender);
					case A_KICK -> doKick(sender, p.target);
					case A_LEND -> doToggleLend(sender, p.target);
					case A_CHALLENGE -> doChallenge(sender);
					// A_REFRESH and any unknown type fall through here and only resend state.
					default -> sendState(sender, false, false);
				}
			});
			c.setPacketHandled(true);
		}
	}

	public static class DuelTapPacket {
		/**
		 * Which side the click was on; handleTap requires it to alternate.
		 */
		final boolean right;

		public DuelTapPacket(boolean right) {
			this.right = right;
		}

		static void encode(DuelTapPacket p, FriendlyByteBuf b) {
			b.writeBoolean(p.right);
		}

		static DuelTapPacket decode(FriendlyByteBuf b) {
			return new DuelTapPacket(b.readBoolean());
		}

		static void handle(DuelTapPacket p, Supplier<NetworkEvent.Context> ctx) {
			NetworkEvent.Context c = ctx.get();
			ServerPlayer sender = c.getSender();
			c.enqueueWork(() -> {
				// handleTap itself ignores taps when no fight is running.
				if (sender != null)
					handleTap(sender, p.right);
			});
			c.setPacketHandled(true);
		}
	}

	/** Build & push the state to one online player (their own view of the shared pack). */
	private static void sendState(ServerPlayer p, boolean open, boolean focusShare) {
		// Builds this viewer's state: member rows, up to 8 nearby werewolves, any live invite,
		// alpha and lend flags, and the challenge lock.
		MinecraftServer s = p.m_20194_();
		if (s == null)
			return;
		PackData d = data(s);
		long now = s.m_129921_();
		Pack pk = packOf(d, p.m_20148_());

		List<Member> ms = new ArrayList<>();
		if (pk != null) {
			for (UUID id : pk.members) {
				ServerPlayer m = s.m_6846_().m_11259_(id);
				// Online members show their current name; offline members use the cached one.
				String nm = m != null ? nameOf(m) : pk.names.getOrDefault(id, "?");
				boolean hy = m != null && WerewolfAbilitySystem.isNativeHybrid(m);
				ms.add(new Member(id, nm, m != null, hy, pk.lent.contains(id)));
			}
		}

		List<Nearby> ns = new ArrayList<>();
		// Candidates are other non-spectator werewolves in the viewer's level within 32 blocks.
		// Each is shown with the name of any pack they are in.
		for (ServerPlayer o : p.m_284548_().m_8795_(x -> x != p && !x.m_5833_()
				&& x.m_20280_(p) <= INVITE_RANGE * INVITE_RANGE && WerewolfAbilitySystem.isWerewolfPlayer(x))) {
			// Stops at 8 entries.
			if (ns.size() >= 8)
				break;
			Pack op = packOf(d, o.m_20148_());
			ns.add(new Nearby(o.m_20148_(), nameOf(o), WerewolfAbilitySystem.isNativeHybrid(o),
					op == null ? "" : op.name));
		}

		Invite inv = invites.get(p.m_20148_());
		// An invite that expired between sweeps is hidden from the menu.
		boolean invValid = inv != null && inv.expires > now;

		boolean isAlpha = pk != null && pk.alpha.equals(p.m_20148_());
		boolean canLend = isAlpha && WerewolfAbilitySystem.isNativeHybrid(p);

		// For a non-alpha member, the lock is the larger of the pack's protection and their own
		// cooldown, rounded up to seconds. Example: 300 ticks of protection and 1000 ticks of
		// cooldown give (1000 + 19) / 20 = 50s. The alpha always sees 0.
		int lock = 0;
		if (pk != null && !isAlpha) {
			long a = protectUntil.getOrDefault(pk.id, 0L) - now;
			long c = challengerCooldown.getOrDefault(p.m_20148_(), 0L) - now;
			long m = Math.max(a, c);
			if (m > 0)
				lock = (int) ((m + 19) / 20);
		}

		StatePacket sp = new StatePacket(open, focusShare, pk != null, isAlpha, canLend,
				pk == null ? "" : pk.name, pk == null ? null : pk.alpha, ms, ns,
				invValid ? inv.fromName : "", invValid ? inv.packName : "", lock);
		NET.send(PacketDistributor.PLAYER.with(() -> p), sp);
	}
}
