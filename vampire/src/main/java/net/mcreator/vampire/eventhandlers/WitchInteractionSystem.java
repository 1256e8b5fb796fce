/*
 * Makes witches ignore players who hold certain mod advancements or a lycanthropy flag, and lets
 * those players sneak-click a witch to open a shop and quest board. A sneak-click freezes the
 * witch and calls sendState, which builds a WitchState snapshot and sends it to the client in a
 * WitchStatePacket. The client answers with WitchActionPacket messages, which handleAction routes
 * to buy, accept, turn-in or abandon; each handler resends state. The stock is reseeded from the
 * witch UUID and the 216000-tick epoch, so it is rebuilt on every call rather than stored. Sold
 * bits live on the witch, quest data lives on the player, and two static maps hold frozen witches
 * and last-shown epochs. Kill events advance the counters of active quests.
 */
package net.mcreator.vampire.eventhandlers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;
import java.util.function.Supplier;

import net.mcreator.vampire.client.WitchScreen;
import net.minecraft.advancements.Advancement;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.ServerAdvancementManager;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Witches treat players who know their craft (siphoner, bloodline knowledge,
 * or a vampire/werewolf trait) as kin: they won't target them, and
 * sneak-interacting opens their trading screen.
 */
@Mod.EventBusSubscriber
public class WitchInteractionSystem {
	private static final String CHANNEL_ID = "vampire:witch_iv1";
	private static final String PROTOCOL = "2";
	/**
	 * The two version predicates accept only the string "2", so a peer that reports any other
	 * protocol version is refused on this channel.
	 */
	public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation(CHANNEL_ID), () -> PROTOCOL,
			version -> PROTOCOL.equals(version), version -> PROTOCOL.equals(version));

	static {
		// Discriminators 0 and 1 must be registered in this order on both sides. The state packet
		// is handled on the client and the action packet is handled on the sender's server side.
		CHANNEL.registerMessage(0, WitchStatePacket.class, WitchStatePacket::encode, WitchStatePacket::decode, WitchStatePacket::handle);
		CHANNEL.registerMessage(1, WitchActionPacket.class, WitchActionPacket::encode, WitchActionPacket::decode, WitchActionPacket::handle);
	}

	/**
	 * The shop and board divide game time by this to get the epoch. For example, game time 500000
	 * falls in epoch 2, because 500000 / 216000 = 2.
	 */
	private static final long SHOP_REFRESH_TICKS = 216000L; // 9 in-game days
	/**
	 * This is compared against rng.nextInt(100), so draws 0 to 14 stock the dagger.
	 */
	private static final int DAGGER_CHANCE = 15; // % per epoch to stock the dagger
	public static final int MAX_ACTIVE_QUESTS = 3;
	private static final int ROTATING_ON_BOARD = 3;

	/**
	 * These are keys in the witch's persistent data: the cached display name, the epoch the sold
	 * mask belongs to, and an int bitmask of sold stock indices.
	 */
	private static final String NBT_WITCH_NAME = "vamps2tvd_witch_name";
	private static final String NBT_SHOP_EPOCH = "vamps2tvd_shop_epoch";
	private static final String NBT_SHOP_SOLD = "vamps2tvd_shop_sold";

	/**
	 * The player's quest compound sits at PlayerPersisted/vamps2tvd_witch inside the player's
	 * persistent data; qd creates both levels on demand.
	 */
	private static final String PERSISTED_TAG = "PlayerPersisted";
	private static final String PLAYER_DATA_TAG = "vamps2tvd_witch";

	// Shop item ids
	private static final String ID_WAND = "vampire:wand";
	private static final String ID_GRIMOIRE = "vampire:anscestral_grimoire";
	private static final String ID_TWIN_BLOOD = "vampire:twin_blood_bottle";
	private static final String ID_MOON_STONE = "vampire:moon_stone";
	private static final String ID_DAYLIGHT = "vampire:daylight_ring";
	private static final String ID_MOONLIGHT = "vampire:moonlight_ring";
	private static final String ID_DAGGER = "vampire:traveler_dagger";

	// Quest statuses
	public static final int ST_AVAILABLE = 0;
	/**
	 * Statuses are stored under "st_<quest id>", and an absent key reads as 0, so every quest
	 * starts AVAILABLE. READY is stored for a one-time quest after turn-in, and sendState also
	 * sends it for an active quest whose objectives are all met.
	 */
	public static final int ST_ACTIVE = 1;
	public static final int ST_READY = 2;

	// ========== DATA ==========

	public record ShopEntry(String key, String itemId, int count, int price, String unlock) {
	}

	/**
	 * With three entries present, the pick of three shows all of them, in shuffled order. A null
	 * unlock means the entry is never gated.
	 */
	private static final List<ShopEntry> VAMP_POOL = List.of(new ShopEntry("wand", ID_WAND, 1, 14, null),
			new ShopEntry("twin_blood", ID_TWIN_BLOOD, 1, 10, null), new ShopEntry("moon_stone", ID_MOON_STONE, 1, 18, null));
	/**
	 * The count field is the stack size handed over and the price is in emeralds. Three of these
	 * twelve are drawn per epoch.
	 */
	private static final List<ShopEntry> WITCHY_POOL = List.of(new ShopEntry("spider_eye", "minecraft:spider_eye", 4, 2, null),
			new ShopEntry("ferm_eye", "minecraft:fermented_spider_eye", 2, 4, null),
			new ShopEntry("glowstone", "minecraft:glowstone_dust", 8, 6, null),
			new ShopEntry("redstone", "minecraft:redstone", 16, 5, null),
			new ShopEntry("nether_wart", "minecraft:nether_wart", 6, 5, null),
			new ShopEntry("blaze_powder", "minecraft:blaze_powder", 3, 8, null),
			new ShopEntry("glass_bottle", "minecraft:glass_bottle", 6, 3, null),
			new ShopEntry("ender_pearl", "minecraft:ender_pearl", 1, 9, null),
			new ShopEntry("xp_bottle", "minecraft:experience_bottle", 4, 8, null),
			new ShopEntry("ghast_tear", "minecraft:ghast_tear", 1, 12, null),
			new ShopEntry("phantom", "minecraft:phantom_membrane", 2, 7, null),
			new ShopEntry("rabbit_foot", "minecraft:rabbit_foot", 1, 6, null));

	/**
	 * The unlock string names the "un_<unlock>" counter, which must be positive to buy. Each trial
	 * quest's unlockKey uses the same string, so renaming one side breaks the link.
	 */
	private static final ShopEntry GRIMOIRE = new ShopEntry("ancestral_grimoire", ID_GRIMOIRE, 1, 32, "ancestral_grimoire");
	private static final ShopEntry DAGGER = new ShopEntry("traveler_dagger", ID_DAGGER, 1, 48, "traveler_dagger");
	private static final ShopEntry DAYLIGHT_RING = new ShopEntry("daylight_ring", ID_DAYLIGHT, 1, 28, "daylight_ring");
	private static final ShopEntry MOONLIGHT_RING = new ShopEntry("moonlight_ring", ID_MOONLIGHT, 1, 28, "moonlight_ring");

	/**
	 * These are registry ids compared with the killed entity's type key in onKill. Drowned appears
	 * here and in drowned_duty, so one drowned kill can advance both quests.
	 */
	private static final String[] ZOMBIES = { "minecraft:zombie", "minecraft:husk", "minecraft:zombie_villager", "minecraft:drowned" };
	private static final String[] SKELETONS = { "minecraft:skeleton", "minecraft:stray" };
	private static final String[] SPIDERS = { "minecraft:spider", "minecraft:cave_spider" };

	public record Objective(String label, int count, String[] types) {
	}

	/**
	 * A non-null unlockKey marks a trial and a null one marks a rotating errand; buildBoard splits
	 * quests on this. oneTime makes turn-in store READY, so the quest never returns.
	 */
	public record Quest(String id, String title, String desc, Objective[] objectives, int rewardEmeralds, String unlockKey, boolean oneTime) {
	}

	/**
	 * Ring entries never read or set the witch's sold mask, so each can be bought again whenever
	 * the player holds another trial win.
	 */
	private static boolean perPlayer(ShopEntry e) {
		return e.key().equals("daylight_ring") || e.key().equals("moonlight_ring");
	}

	private static Objective obj(String label, int count, String... types) {
		return new Objective(label, count, types);
	}

	// Trials unlock a purchase; errands pay emeralds
	public static final Quest[] QUESTS = {
			// ---- Trials: earn the right to buy ----
			new Quest("grimoire_trial", "The Grimoire Trial", "Witches guard the ancestral grimoire jealously. Cull the night's creatures and the right to buy it is yours. This trial can only be completed ONCE.", new Objective[] {
					obj("Zombies", 20, ZOMBIES), obj("Creepers", 2, "minecraft:creeper"), obj("Spider", 1, SPIDERS) }, 0, "ancestral_grimoire",
					true),
			new Quest("traveler_trial", "The Traveler's Trial", "A rare blade for a rare road. Prove you can hunt what walks between worlds, then buy the dagger while it is in stock.", new Objective[] {
					obj("Endermen", 6, "minecraft:enderman"), obj("Skeletons", 15, SKELETONS) }, 0, "traveler_dagger", false),
			new Quest("daylight_trial", "The Daylight Trial", "The sun is a vampire's oldest enemy. Cull the creatures of the dark and I will sell you the means to walk in it.", new Objective[] {
					obj("Zombies", 25, ZOMBIES), obj("Skeletons", 15, SKELETONS), obj("Endermen", 3, "minecraft:enderman") }, 0, "daylight_ring",
					false),
			new Quest("moonlight_trial", "The Moonlight Trial", "The moon holds the wolf's leash. Hunt what stalks the night and I will sell you a way to hold it.", new Objective[] {
					obj("Phantoms", 5, "minecraft:phantom"), obj("Spiders", 15, SPIDERS), obj("Creepers", 5, "minecraft:creeper") }, 0, "moonlight_ring",
					false),
			// ---- Rotating errands (re-acceptable) ----
			new Quest("pest_control", "Pest Control", "Spiders keep getting into the herb beds. Thin them out.", new Objective[] {
					obj("Spiders", 15, SPIDERS) }, 6, null, false),
			new Quest("bone_collector", "Bone Collector", "A witch always needs bones. Bring the skeletons to ruin.", new Objective[] {
					obj("Skeletons", 20, SKELETONS) }, 5, null, false),
			new Quest("night_watch", "Night Watch", "The dead are restless around the village. Put them down.", new Objective[] {
					obj("Zombies", 25, ZOMBIES) }, 6, null, false),
			new Quest("boom_sweep", "Boom Sweeper", "Something keeps blowing holes in the garden.", new Objective[] {
					obj("Creepers", 6, "minecraft:creeper") }, 5, null, false),
			new Quest("slime_season", "Slime Season", "Slime for the cauldron. Fresh, if you please.", new Objective[] {
					obj("Slimes", 8, "minecraft:slime") }, 6, null, false),
			new Quest("drowned_duty", "Drowned Duty", "The river runs thick with the drowned. Clear them out.", new Objective[] {
					obj("Drowned", 10, "minecraft:drowned") }, 6, null, false),
			new Quest("pillager_purge", "Pillager Purge", "Raiders have been eyeing the village. Discourage them.", new Objective[] {
					obj("Pillagers", 8, "minecraft:pillager") }, 8, null, false),
			new Quest("void_gazers", "Void Gazers", "Their eyes see things. Their pearls are worth more than their company.", new Objective[] {
					obj("Endermen", 5, "minecraft:enderman") }, 7, null, false) };

	/**
	 * Unknown ids give null, and every action handler checks for that before using the quest.
	 */
	private static Quest questById(String id) {
		for (Quest q : QUESTS)
			if (q.id().equals(id))
				return q;
		return null;
	}

	// ========== LINEAGE ==========

	private static boolean hasAdv(ServerPlayer p, String id) {
		ServerAdvancementManager adv = p.server.getAdvancements();
		PlayerAdvancements pm = p.getAdvancements();
		// An advancement id the server doesn't know resolves to null and reads as not held.
		Advancement advancement = adv.getAdvancement(new ResourceLocation(id));
		return advancement != null && pm.getOrStartProgress(advancement).isDone();
	}

	public static boolean isVampire(ServerPlayer p) {
		return hasAdv(p, "vampire:vampire_base");
	}

	public static boolean isWerewolf(ServerPlayer p) {
		if (hasAdv(p, "vampire:lycanthropy") || hasAdv(p, "vampire:hybrid"))
			return true;
		// Besides the two advancements, a boolean in the "PlayerVariables" compound also counts;
		// an absent compound or key reads as false.
		return p.getPersistentData().getCompound("PlayerVariables").getBoolean("trait_lycanthropy");
	}

	/**
	 * Witches who know their craft read you as kin rather than prey.
	 */
	public static boolean isWitchFriendly(ServerPlayer p) {
		return hasAdv(p, "vampire:siphoner") || hasAdv(p, "vampire:bloodline_knowledge") || isVampire(p) || isWerewolf(p);
	}

	/**
	 * Bit 1 means vampire and bit 2 means werewolf, so a player who is both reads 3. The mask
	 * decides which ring entries and ring trials appear, and it is sent to the client.
	 */
	private static int ringMask(ServerPlayer p) {
		return (isVampire(p) ? 1 : 0) | (isWerewolf(p) ? 2 : 0);
	}

	// 0=siphoner, 1=bloodline knowledge, 2=both, 3=vampire, 4=other, 5=hybrid
	private static int kinOf(ServerPlayer p) {
		boolean s = hasAdv(p, "vampire:siphoner");
		boolean b = hasAdv(p, "vampire:bloodline_knowledge");
		// Siphoner and bloodline knowledge take precedence: a vampire with bloodline knowledge
		// gets 1, not 3. A friendly werewolf who is not a vampire falls through to 4.
		if (!s && !b) {
			boolean v = isVampire(p), w = isWerewolf(p);
			return v && w ? 5 : v ? 3 : 4;
		}
		return s && b ? 2 : b ? 1 : 0;
	}

	// ========== TARGETING ==========

	@SubscribeEvent
	public static void onWitchTarget(LivingChangeTargetEvent event) {
		// Cancelling the change stops the witch from taking a friendly player as its new target;
		// other entities and non-friendly players are untouched.
		if (event.getEntity() instanceof Witch w) {
			if (event.getNewTarget() instanceof ServerPlayer p) {
				if (!isWitchFriendly(p))
					return;
				// A player who hurt this witch within the last 600 ticks may still be targeted.
				if (w.getLastHurtByMob() == p && w.tickCount - w.getLastHurtByMobTimestamp() < 600)
					return;
				event.setCanceled(true);
			}
		}
	}

	// ========== SHARED ==========

	public static String getWitchName(Witch w) {
		CompoundTag d = w.getPersistentData();
		if (d.contains(NBT_WITCH_NAME))
			return d.getString(NBT_WITCH_NAME);
		// Because the seed comes only from the UUID, the same witch yields the same name even
		// before the tag is cached. With 24 first names and 14 epithets there are 336
		// combinations.
		long seed = w.getUUID().getLeastSignificantBits() ^ w.getUUID().getMostSignificantBits();
		Random r = new Random(seed);
		String name = W_FIRST[r.nextInt(W_FIRST.length)] + " " + W_EPITHET[r.nextInt(W_EPITHET.length)];
		d.putString(NBT_WITCH_NAME, name);
		return name;
	}

	/**
	 * Each level is created if absent, so callers can read and write the returned compound
	 * straight away and the writes land in the player's persistent data.
	 */
	private static CompoundTag qd(ServerPlayer p) {
		CompoundTag root = p.getPersistentData();
		if (!root.contains(PERSISTED_TAG))
			root.put(PERSISTED_TAG, new CompoundTag());
		CompoundTag persisted = root.getCompound(PERSISTED_TAG);
		if (!persisted.contains(PLAYER_DATA_TAG))
			persisted.put(PLAYER_DATA_TAG, new CompoundTag());
		return persisted.getCompound(PLAYER_DATA_TAG);
	}

	/**
	 * Keys are built from the quest id; for example, objective 0 of pest_control is stored under
	 * "pr_pest_control_0". Absent counters read as 0.
	 */
	private static int st(CompoundTag d, Quest q) {
		return d.getInt("st_" + q.id());
	}

	private static int pr(CompoundTag d, Quest q, int i) {
		return d.getInt("pr_" + q.id() + "_" + i);
	}

	/**
	 * A quest is complete only when every objective counter has reached its count.
	 */
	private static boolean complete(CompoundTag d, Quest q) {
		for (int i = 0; i < q.objectives().length; i++)
			if (pr(d, q, i) < q.objectives()[i].count())
				return false;
		return true;
	}

	/**
	 * Removing the counters means the next acceptance starts every objective from 0.
	 */
	private static void clearProgress(CompoundTag d, Quest q) {
		for (int i = 0; i < q.objectives().length; i++)
			d.remove("pr_" + q.id() + "_" + i);
	}

	/**
	 * Only quests stored as ACTIVE count toward the MAX_ACTIVE_QUESTS cap.
	 */
	private static int activeCount(CompoundTag d) {
		int c = 0;
		for (Quest q : QUESTS)
			if (st(d, q) == ST_ACTIVE)
				c++;
		return c;
	}

	// ========== QUEST PROGRESS ==========

	@SubscribeEvent
	public static void onKill(LivingDeathEvent event) {
		// Kills whose source entity is not a server player are ignored.
		if (!(event.getSource().getEntity() instanceof ServerPlayer p))
			return;
		ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(event.getEntity().getType());
		if (key == null)
			return;
		String type = key.toString();
		CompoundTag d = qd(p);

		for (Quest q : QUESTS) {
			if (st(d, q) != ST_ACTIVE)
				continue;
			// The completion state is taken before this kill, so the completion message and sound
			// fire once, on the kill that crosses the last threshold.
			boolean wasComplete = complete(d, q);
			for (int i = 0; i < q.objectives().length; i++) {
				Objective o = q.objectives()[i];
				// One kill can count toward several objectives and several active quests. For
				// example, a drowned kill advances both night_watch and drowned_duty when both are
				// active.
				if (Arrays.asList(o.types()).contains(type)) {
					int cur = pr(d, q, i);
					// Progress stops at the objective's count, so later kills neither raise it nor
					// repeat the action-bar message.
					if (cur < o.count()) {
						cur++;
						d.putInt("pr_" + q.id() + "_" + i, cur);
						p.displayClientMessage(Component
								.literal("§5" + q.title() + " §8— §f" + o.label() + " §e" + cur + "/" + o.count()), true);
					}
				}
			}
			if (!wasComplete && complete(d, q)) {
				p.displayClientMessage(Component.literal("§d✦ Quest complete: §f" + q.title() + " §d— return to a witch to turn it in."),
						false);
				p.level().playSound(null, p.blockPosition(), SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 0.8f, 0.7f);
			}
		}
	}

	// ========== SHOP GENERATION ==========

	private static boolean itemExists(String id) {
		// An unregistered id comes back as null or as air, and both count as missing.
		Item i = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
		return i != null && i != Items.AIR;
	}

	/**
	 * Filtering happens before picking, so a missing mod item never takes a slot and the remaining
	 * entries fill it instead.
	 */
	private static List<ShopEntry> existing(List<ShopEntry> pool) {
		List<ShopEntry> out = new ArrayList<>();
		for (ShopEntry e : pool)
			if (itemExists(e.itemId()))
				out.add(e);
		return out;
	}

	/**
	 * The pool is copied before shuffling, so the static lists are left as they are. Fewer than n
	 * entries returns them all.
	 */
	private static List<ShopEntry> pickN(List<ShopEntry> pool, int n, Random rng) {
		List<ShopEntry> copy = new ArrayList<>(pool);
		Collections.shuffle(copy, rng);
		return copy.subList(0, Math.min(n, copy.size()));
	}

	/**
	 * The same witch and epoch always give the same seed, which lets the stock be rebuilt
	 * identically on every call within an epoch.
	 */
	private static long epochSeed(Witch w, long epoch) {
		return w.getUUID().getMostSignificantBits() ^ (w.getUUID().getLeastSignificantBits() * 31L) ^ (epoch * 0x9E3779B97F4A7C15L);
	}

	/**
	 * The order is the grimoire (index 0 when it exists), three mod items, three vanilla items,
	 * then the dagger. The order of RNG draws matters: changing it reshuffles every witch's
	 * current stock and misaligns the sold bits already stored for this epoch.
	 */
	private static List<ShopEntry> buildStock(Witch w, long gameTime) {
		long epoch = gameTime / SHOP_REFRESH_TICKS;
		Random rng = new Random(epochSeed(w, epoch));
		List<ShopEntry> out = new ArrayList<>();
		if (itemExists(GRIMOIRE.itemId()))
			out.add(GRIMOIRE); // always stocked — one per player, quest-gated
		out.addAll(pickN(existing(VAMP_POOL), 3, rng));
		out.addAll(pickN(existing(WITCHY_POOL), 3, rng));
		if (rng.nextInt(100) < DAGGER_CHANCE && itemExists(DAGGER.itemId()))
			out.add(DAGGER);
		return out;
	}

	// The epoch stock plus this player's personal rings (kin-gated, unlimited)
	private static List<ShopEntry> buildPlayerStock(Witch w, ServerPlayer p, long now) {
		// Rings are appended after the shared stock, so epoch-stock indices, and the sold bits
		// tied to them, are identical for every player. Ring indices can differ per player, but
		// rings never touch the sold bits.
		List<ShopEntry> out = new ArrayList<>(buildStock(w, now));
		int rings = ringMask(p);
		if ((rings & 1) != 0 && itemExists(ID_DAYLIGHT))
			out.add(DAYLIGHT_RING);
		if ((rings & 2) != 0 && itemExists(ID_MOONLIGHT))
			out.add(MOONLIGHT_RING);
		return out;
	}

	/**
	 * A stored epoch that differs from the requested one zeroes the mask, so sold bits never carry
	 * into a new epoch. For example, stored epoch 3 read in epoch 4 resets to 0. Even a read
	 * writes to the witch.
	 */
	private static int getSoldMask(Witch w, long epoch) {
		CompoundTag d = w.getPersistentData();
		if (!d.contains(NBT_SHOP_EPOCH) || d.getLong(NBT_SHOP_EPOCH) != epoch) {
			d.putLong(NBT_SHOP_EPOCH, epoch);
			d.putInt(NBT_SHOP_SOLD, 0);
		}
		return d.getInt(NBT_SHOP_SOLD);
	}

	/**
	 * A LinkedHashSet keeps insertion order and drops duplicates. The board lists trials first,
	 * then three errands, then any other active quests, and each quest appears once.
	 */
	private static List<Quest> buildBoard(Witch w, ServerPlayer p, List<ShopEntry> stock, long now) {
		CompoundTag d = qd(p);
		long epoch = now / SHOP_REFRESH_TICKS;
		LinkedHashSet<String> ids = new LinkedHashSet<>();

		boolean grimoireListed = stock.stream().anyMatch(e -> e.key().equals("ancestral_grimoire"));
		// After a one-time turn-in the grimoire trial is stored READY and disappears from the
		// board for good.
		if (grimoireListed && st(d, questById("grimoire_trial")) != ST_READY)
			ids.add("grimoire_trial");
		// The traveler trial is offered only in epochs where this witch rolled the dagger. If it
		// is already active, it stays listed through the in-flight loop below.
		if (stock.stream().anyMatch(e -> e.key().equals("traveler_dagger")))
			ids.add("traveler_trial");

		// Kin-gated ring trials
		int rings = ringMask(p);
		// A ring trial is hidden while an unspent win is banked, and it comes back once the ring
		// purchase decrements the counter to 0.
		if ((rings & 1) != 0 && itemExists(ID_DAYLIGHT) && d.getInt("un_daylight_ring") <= 0)
			ids.add("daylight_trial");
		if ((rings & 2) != 0 && itemExists(ID_MOONLIGHT) && d.getInt("un_moonlight_ring") <= 0)
			ids.add("moonlight_trial");

		// Rotating errands — each witch's picks refresh every shop epoch
		List<Quest> rotating = new ArrayList<>();
		for (Quest q : QUESTS)
			if (q.unlockKey() == null)
				rotating.add(q);
		// XOR with a fixed constant gives the errand shuffle a seed separate from the shop's,
		// still fixed per witch and epoch. Three of the eight errands are shown.
		Collections.shuffle(rotating, new Random(epochSeed(w, epoch) ^ 0xC0FFEEL));
		for (int i = 0; i < Math.min(ROTATING_ON_BOARD, rotating.size()); i++)
			ids.add(rotating.get(i).id());

		// Anything in flight stays on the board
		for (Quest q : QUESTS)
			if (st(d, q) == ST_ACTIVE)
				ids.add(q.id());

		// Ids without a matching quest are skipped.
		List<Quest> out = new ArrayList<>();
		for (String id : ids) {
			Quest q = questById(id);
			if (q != null)
				out.add(q);
		}
		return out;
	}

	// ========== STATE ==========

	public record ShopRow(String key, String itemId, int count, int price, boolean gated, boolean unlocked, boolean soldOut) {
	}

	public record ObjRow(String label, int progress, int count) {
	}

	public record QuestRow(String id, String title, String desc, int status, int reward, List<ObjRow> objs) {
	}

	/**
	 * The component order here is the order the packet codec writes and reads.
	 */
	public record WitchState(String witchUuid, String witchName, int kin, int rings, int refreshSecs, String event, List<ShopRow> shop,
			List<QuestRow> quests) {
	}

	// Epoch of the last shop state sent to each player
	private static final Map<UUID, Long> shownEpoch = new HashMap<>();

	/**
	 * The snapshot is rebuilt from scratch on every call, and every action handler ends by calling
	 * this with an event tag so the client screen refreshes.
	 */
	private static void sendState(ServerPlayer p, Witch w, String event) {
		long now = p.serverLevel().getGameTime();
		long epoch = now / SHOP_REFRESH_TICKS;
		List<ShopEntry> stock = buildPlayerStock(w, p, now);
		int sold = getSoldMask(w, epoch);
		CompoundTag d = qd(p);

		List<ShopRow> shop = new ArrayList<>();
		for (int i = 0; i < stock.size(); i++) {
			ShopEntry e = stock.get(i);
			boolean gated = e.unlock() != null;
			// A gated entry counts as unlocked only while its "un_" counter is positive.
			boolean unlocked = !gated || d.getInt("un_" + e.unlock()) > 0;
			// The grimoire's sold-out state is per player, from the bought flag. Rings are never
			// sold out. Other entries read bit i of the witch mask; for example, mask 0b101 marks
			// indices 0 and 2.
			boolean soldOut = e.key().equals("ancestral_grimoire") ? d.getBoolean("bought_ancestral_grimoire")
					: (perPlayer(e) ? false : (sold & (1 << i)) != 0);
			shop.add(new ShopRow(e.key(), e.itemId(), e.count(), e.price(), gated, unlocked, soldOut));
		}

		List<QuestRow> quests = new ArrayList<>();
		for (Quest q : buildBoard(w, p, stock, now)) {
			// A stored ACTIVE status is sent as READY once complete. Any other stored status is
			// sent as AVAILABLE.
			int status = st(d, q) == ST_ACTIVE ? (complete(d, q) ? ST_READY : ST_ACTIVE) : ST_AVAILABLE;
			List<ObjRow> objs = new ArrayList<>();
			for (int i = 0; i < q.objectives().length; i++) {
				Objective o = q.objectives()[i];
				// Displayed progress is clamped to the target count.
				objs.add(new ObjRow(o.label(), Math.min(pr(d, q, i), o.count()), o.count()));
			}
			quests.add(new QuestRow(q.id(), q.title(), q.desc(), status, q.rewardEmeralds(), objs));
		}

		// This gives the seconds until the next epoch at 20 ticks a second. For example, at now =
		// 300000 (epoch 1) it is (432000 − 300000) / 20 = 6600.
		int refreshSecs = (int) (((epoch + 1L) * SHOP_REFRESH_TICKS - now) / 20L);
		WitchState state = new WitchState(w.getUUID().toString(), getWitchName(w), kinOf(p), ringMask(p), refreshSecs, event, shop, quests);
		// Recording the epoch lets doBuy reject an index chosen on a screen built in an earlier
		// epoch.
		shownEpoch.put(p.getUUID(), epoch);
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new WitchStatePacket(state));
	}

	// ========== OPEN ==========

	@SubscribeEvent
	public static void onInteract(PlayerInteractEvent.EntityInteract event) {
		// The interact event fires once per hand, so filtering to the main hand stops the screen
		// opening twice.
		if (event.getHand() != InteractionHand.MAIN_HAND)
			return;
		if (!(event.getEntity() instanceof ServerPlayer p))
			return;
		if (!(event.getTarget() instanceof Witch w))
			return;
		if (!p.isShiftKeyDown())
			return;

		if (!isWitchFriendly(p)) {
			p.displayClientMessage(Component.literal("§8The witch eyes you coldly and says nothing."), true);
			return;
		}
		// Cancelling keeps the vanilla interaction from also running. The target is cleared before
		// freezing so the witch doesn't keep attacking the customer.
		event.setCanceled(true);
		w.setTarget(null);
		freeze(w, p);
		p.level().playSound(null, w.blockPosition(), SoundEvents.VILLAGER_YES, SoundSource.NEUTRAL, 0.8f, 1.0f);
		sendState(p, w, "OPEN");
	}

	// ========== FREEZE ==========
	// Witches stand rooted while the wares are out: pathing stopped, no targeting,
	// facing the customer.

	private static final Map<UUID, UUID> frozenWitches = new HashMap<>();

	/**
	 * The map holds one customer per witch; a second player opening the same witch replaces the
	 * first player's entry.
	 */
	private static void freeze(Witch w, ServerPlayer p) {
		frozenWitches.put(w.getUUID(), p.getUUID());
		w.getNavigation().stop();
		face(w, p);
	}

	/**
	 * Yaw comes from atan2(−dx, dz): a player straight along +z gives 0°, and one along +x gives
	 * −90°.
	 */
	private static void face(Witch w, ServerPlayer p) {
		double dx = p.getX() - w.getX();
		double dz = p.getZ() - w.getZ();
		float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
		w.setYRot(yaw);
		w.setYHeadRot(yaw);
		// Setting the previous-tick yaw too keeps the turn from being interpolated from the old
		// angle.
		w.yRotO = yaw;
	}

	/**
	 * This runs only in the START phase, and it returns at once when nothing is frozen, so no
	 * entity lookups happen on idle ticks.
	 */
	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		if (event.phase != TickEvent.Phase.START || frozenWitches.isEmpty())
			return;
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		if (server == null)
			return;
		// Iterating over a copy lets entries be removed inside the loop without a
		// ConcurrentModificationException.
		for (Map.Entry<UUID, UUID> entry : new HashMap<>(frozenWitches).entrySet()) {
			ServerPlayer p = server.getPlayerList().getPlayer(entry.getValue());
			Witch found = null;
			for (ServerLevel lvl : server.getAllLevels()) {
				Entity e = lvl.getEntity(entry.getKey());
				if (e instanceof Witch w) {
					found = w;
					break;
				}
			}
			// 400 is 20 blocks squared. The entry is dropped when the player has left, the witch
			// is in no loaded level, or the two are more than 20 blocks apart.
			if (p == null || found == null || p.distanceToSqr(found) > 400.0) {
				frozenWitches.remove(entry.getKey());
				continue;
			}
			// These are reapplied every tick because the witch's AI would otherwise resume pathing
			// and targeting.
			found.getNavigation().stop();
			found.setTarget(null);
			face(found, p);
		}
	}

	// ========== ACTIONS ==========

	private static Optional<Witch> findWitch(ServerPlayer p, String uuid) {
		// Only witches in the player's own level, within the bounding box grown 16 blocks each
		// way, can match. A malformed uuid string just matches nothing.
		return p.serverLevel()
				.getEntities(EntityType.WITCH, p.getBoundingBox().inflate(16.0),
						w -> w.getUUID().toString().equals(uuid))
				.stream().findFirst();
	}

	/**
	 * Friendliness is rechecked for every action, because actions arrive as client packets rather
	 * than from the interaction that opened the screen.
	 */
	public static void handleAction(ServerPlayer p, String action, String witchUuid) {
		if (!isWitchFriendly(p))
			return;
		// CLOSE is handled before the witch lookup, so the witch is unfrozen even when it is out
		// of range. An unparsable UUID is ignored.
		if (action.equals("CLOSE")) {
			try {
				frozenWitches.remove(UUID.fromString(witchUuid));
			} catch (IllegalArgumentException ignored) {
			}
			return;
		}

		Optional<Witch> opt = findWitch(p, witchUuid);
		if (opt.isEmpty())
			return;
		Witch w = opt.get();
		w.setTarget(null);

		// Actions are "CMD" or "CMD:arg". For example, "BUY:3" gives cmd "BUY" and arg "3".
		// Unknown commands fall through the switch and do nothing.
		int colon = action.indexOf(':');
		String cmd = colon > 0 ? action.substring(0, colon) : action;
		String arg = colon > 0 ? action.substring(colon + 1) : "";

		switch (cmd) {
			case "BUY" -> doBuy(p, w, arg);
			case "ACCEPT" -> doAccept(p, w, arg);
			case "TURNIN" -> doTurnIn(p, w, arg);
			case "ABANDON" -> doAbandon(p, w, arg);
		}
	}

	private static void doBuy(ServerPlayer p, Witch w, String arg) {
		int idx;
		try {
			// A non-numeric index returns without resending state.
			idx = Integer.parseInt(arg);
		} catch (NumberFormatException e) {
			return;
		}
		long now = p.serverLevel().getGameTime();
		long epoch = now / SHOP_REFRESH_TICKS;
		// The index refers to stock rebuilt on the server for this epoch and this player's rings.
		// An index sent from a screen showing an older epoch is rejected and the screen refreshed.
		Long shown = shownEpoch.get(p.getUUID());
		// A player who has never been sent state since the server started has no entry, and the
		// epoch check is skipped.
		if (shown != null && shown != epoch) {
			sendState(p, w, "REJECT");
			return;
		}
		List<ShopEntry> stock = buildPlayerStock(w, p, now);
		if (idx < 0 || idx >= stock.size()) {
			sendState(p, w, "REJECT");
			return;
		}
		ShopEntry e = stock.get(idx);
		CompoundTag d = qd(p);

		boolean isGrimoire = e.key().equals("ancestral_grimoire");
		int soldMask = getSoldMask(w, epoch);
		// This is the same sold-out rule sendState shows, applied to the server-side rebuild of
		// the stock.
		boolean soldOut = isGrimoire ? d.getBoolean("bought_ancestral_grimoire") : (perPlayer(e) ? false : (soldMask & (1 << idx)) != 0);
		if (soldOut) {
			sendState(p, w, "SOLD");
			return;
		}
		if (e.unlock() != null && d.getInt("un_" + e.unlock()) <= 0) {
			sendState(p, w, "LOCKED");
			return;
		}
		// Only the main inventory is counted, matching what removeEmeralds can take.
		if (countEmeralds(p) < e.price()) {
			sendState(p, w, "POOR");
			return;
		}
		Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(e.itemId()));
		if (item == null || item == Items.AIR) {
			sendState(p, w, "REJECT");
			return;
		}
		// The balance was checked above, so removal always takes the full price before the item is
		// given.
		removeEmeralds(p, e.price());
		giveOrDrop(p, new ItemStack(item, e.count()));
		if (e.unlock() != null)
			d.putInt("un_" + e.unlock(), d.getInt("un_" + e.unlock()) - 1); // consume the trial win
		if (isGrimoire)
			d.putBoolean("bought_ancestral_grimoire", true);
		else if (!perPlayer(e))
			w.getPersistentData().putInt(NBT_SHOP_SOLD, soldMask | (1 << idx));
		p.level().playSound(null, p.blockPosition(), SoundEvents.VILLAGER_CELEBRATE, SoundSource.NEUTRAL, 0.8f, 1.0f);
		p.displayClientMessage(Component.literal("§dYou bought §f" + new ItemStack(item, e.count()).getHoverName().getString()
				+ " §dfor §a" + e.price() + " emeralds§d."), false);
		sendState(p, w, "BOUGHT");
	}

	private static void doAccept(ServerPlayer p, Witch w, String id) {
		Quest q = questById(id);
		if (q == null)
			return;
		long now = p.serverLevel().getGameTime();
		// The board is rebuilt on the server, so only quests this witch currently offers can be
		// accepted. Plain stock is enough here because the board reads only the grimoire and
		// dagger entries from it.
		List<Quest> board = buildBoard(w, p, buildStock(w, now), now);
		if (board.stream().noneMatch(b -> b.id().equals(id))) {
			sendState(p, w, "REJECT");
			return;
		}
		CompoundTag d = qd(p);
		// This rejects an already active quest and a finished one-time trial stored as READY.
		if (st(d, q) != ST_AVAILABLE) {
			sendState(p, w, "REJECT");
			return;
		}
		if (activeCount(d) >= MAX_ACTIVE_QUESTS) {
			p.displayClientMessage(Component.literal("§cYou already carry " + MAX_ACTIVE_QUESTS + " quests."), true);
			sendState(p, w, "FULL");
			return;
		}
		// A banked, unspent win blocks running the same trial again until it is used.
		if (q.unlockKey() != null && d.getInt("un_" + q.unlockKey()) > 0) {
			p.displayClientMessage(Component.literal("§eYou've already earned this — go and buy it."), true);
			sendState(p, w, "ALREADY");
			return;
		}
		// Clearing progress drops any leftover counters so the quest starts from zero.
		clearProgress(d, q);
		d.putInt("st_" + q.id(), ST_ACTIVE);
		p.displayClientMessage(Component.literal("§5Quest accepted: §f" + q.title()), false);
		sendState(p, w, "ACCEPTED");
	}

	private static void doTurnIn(ServerPlayer p, Witch w, String id) {
		Quest q = questById(id);
		if (q == null)
			return;
		CompoundTag d = qd(p);
		// Turn-in requires an ACTIVE status and every objective met.
		if (st(d, q) != ST_ACTIVE || !complete(d, q)) {
			sendState(p, w, "REJECT");
			return;
		}
		if (q.rewardEmeralds() > 0)
			giveOrDrop(p, new ItemStack(Items.EMERALD, q.rewardEmeralds()));
		if (q.unlockKey() != null)
			d.putInt("un_" + q.unlockKey(), d.getInt("un_" + q.unlockKey()) + 1);
		clearProgress(d, q);
		// Trials that are not one-time also return to AVAILABLE and can be run again for another
		// win.
		d.putInt("st_" + q.id(), q.oneTime() ? ST_READY : ST_AVAILABLE); // rotating errands can be taken again

		p.level().playSound(null, p.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.7f, 1.2f);
		StringBuilder msg = new StringBuilder("§d✦ Quest turned in: §f" + q.title());
		if (q.rewardEmeralds() > 0)
			msg.append(" §a+").append(q.rewardEmeralds()).append(" emeralds");
		if (q.unlockKey() != null)
			msg.append(" §6— purchase unlocked!");
		p.displayClientMessage(Component.literal(msg.toString()), false);
		sendState(p, w, "TURNED");
	}

	/**
	 * Abandoning ignores quests that are not active, and it wipes progress with no reward.
	 */
	private static void doAbandon(ServerPlayer p, Witch w, String id) {
		Quest q = questById(id);
		if (q == null)
			return;
		CompoundTag d = qd(p);
		if (st(d, q) != ST_ACTIVE)
			return;
		clearProgress(d, q);
		d.putInt("st_" + q.id(), ST_AVAILABLE);
		p.displayClientMessage(Component.literal("§8You abandoned: " + q.title()), true);
		sendState(p, w, "ABANDONED");
	}

	/**
	 * Only the main inventory list is counted; offhand and armor slots are not.
	 */
	private static int countEmeralds(ServerPlayer p) {
		int c = 0;
		for (ItemStack s : p.getInventory().items)
			if (s.is(Items.EMERALD))
				c += s.getCount();
		return c;
	}

	/**
	 * Stacks are drained in inventory order until the amount is paid. For example, stacks of 5 and
	 * 64 paying 14 leave 0 and 55.
	 */
	private static void removeEmeralds(ServerPlayer p, int amount) {
		for (ItemStack s : p.getInventory().items) {
			if (amount <= 0)
				break;
			if (!s.is(Items.EMERALD))
				continue;
			int take = Math.min(amount, s.getCount());
			s.shrink(take);
			amount -= take;
		}
	}

	/**
	 * Inventory add may insert only part of the stack and shrink it; whatever remains is dropped
	 * at the player.
	 */
	private static void giveOrDrop(ServerPlayer p, ItemStack stack) {
		if (!p.getInventory().add(stack) && !stack.isEmpty())
			p.drop(stack, false);
	}

	// ========== PACKETS ==========

	public static class WitchStatePacket {
		public final WitchState s;

		public WitchStatePacket(WitchState s) {
			this.s = s;
		}

		/**
		 * The write order must mirror decode field for field, and each list is prefixed with its
		 * size.
		 */
		public static void encode(WitchStatePacket m, FriendlyByteBuf b) {
			WitchState s = m.s;
			b.writeUtf(s.witchUuid());
			b.writeUtf(s.witchName());
			b.writeInt(s.kin());
			b.writeInt(s.rings());
			b.writeInt(s.refreshSecs());
			b.writeUtf(s.event());
			b.writeInt(s.shop().size());
			for (ShopRow r : s.shop()) {
				b.writeUtf(r.key());
				b.writeUtf(r.itemId());
				b.writeInt(r.count());
				b.writeInt(r.price());
				b.writeBoolean(r.gated());
				b.writeBoolean(r.unlocked());
				b.writeBoolean(r.soldOut());
			}
			b.writeInt(s.quests().size());
			for (QuestRow q : s.quests()) {
				b.writeUtf(q.id());
				b.writeUtf(q.title());
				b.writeUtf(q.desc());
				b.writeInt(q.status());
				b.writeInt(q.reward());
				b.writeInt(q.objs().size());
				for (ObjRow o : q.objs()) {
					b.writeUtf(o.label());
					b.writeInt(o.progress());
					b.writeInt(o.count());
				}
			}
		}

		/**
		 * Java evaluates arguments left to right, so the inline reads inside the constructors
		 * consume fields in encode order.
		 */
		public static WitchStatePacket decode(FriendlyByteBuf b) {
			String uuid = b.readUtf();
			String name = b.readUtf();
			int kin = b.readInt();
			int rings = b.readInt();
			int secs = b.readInt();
			String event = b.readUtf();
			int ns = b.readInt();
			List<ShopRow> shop = new ArrayList<>();
			for (int i = 0; i < ns; i++)
				shop.add(new ShopRow(b.readUtf(), b.readUtf(), b.readInt(), b.readInt(), b.readBoolean(), b.readBoolean(), b.readBoolean()));
			int nq = b.readInt();
			List<QuestRow> quests = new ArrayList<>();
			for (int i = 0; i < nq; i++) {
				String id = b.readUtf(), title = b.readUtf(), desc = b.readUtf();
				int status = b.readInt(), reward = b.readInt(), no = b.readInt();
				List<ObjRow> objs = new ArrayList<>();
				for (int j = 0; j < no; j++)
					objs.add(new ObjRow(b.readUtf(), b.readInt(), b.readInt()));
				quests.add(new QuestRow(id, title, desc, status, reward, objs));
			}
			return new WitchStatePacket(new WitchState(uuid, name, kin, rings, secs, event, shop, quests));
		}

		/**
		 * The screen update runs on the main thread through enqueueWork, and the packet is marked
		 * handled right away.
		 */
		public static void handle(WitchStatePacket m, Supplier<NetworkEvent.Context> ctx) {
			ctx.get().enqueueWork(() -> {
				// Only resolve the client class on a client dist: the nested
				// Supplier keeps the client-only WitchScreen from loading on a
				// dedicated server.
				DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> WitchScreen.receive(m.s));
			});
			ctx.get().setPacketHandled(true);
		}
	}

	public static class WitchActionPacket {
		public final String action;
		public final String witchUuid;

		public WitchActionPacket(String action, String witchUuid) {
			this.action = action;
			this.witchUuid = witchUuid;
		}

		/**
		 * The action string uses the "CMD:arg" form parsed by handleAction, for example "BUY:2".
		 */
		public static void encode(WitchActionPacket m, FriendlyByteBuf b) {
			b.writeUtf(m.action);
			b.writeUtf(m.witchUuid);
		}

		public static WitchActionPacket decode(FriendlyByteBuf b) {
			return new WitchActionPacket(b.readUtf(), b.readUtf());
		}

		/**
		 * The sender is present for packets a server receives; when it is null the action is
		 * skipped.
		 */
		public static void handle(WitchActionPacket m, Supplier<NetworkEvent.Context> ctx) {
			ctx.get().enqueueWork(() -> {
				ServerPlayer s = ctx.get().getSender();
				if (s != null)
					handleAction(s, m.action, m.witchUuid);
			});
			ctx.get().setPacketHandled(true);
		}
	}

	// ========== NAME POOLS ==========

	private static final String[] W_FIRST = { "Morwenna", "Hazel", "Baba", "Agatha", "Ysolde", "Griselda", "Mabyn", "Hesper", "Nettle", "Ondine",
			"Sabra", "Thistle", "Elspeth", "Wilhelmina", "Circe", "Marrow", "Isolt", "Bryony", "Ravenna", "Tamsin", "Zerelda", "Odalys", "Maeve",
			"Belladonna" };
	/**
	 * Indexes into both pools come from getWitchName's UUID-seeded Random, so editing or
	 * reordering either array renames any witch without a cached name.
	 */
	private static final String[] W_EPITHET = { "the Hedge-Witch", "of the Bog", "the Cauldron-Keeper", "of the Hollow", "the Ashen",
			"Nightshade", "the Moss-Mother", "of the Crooked Tree", "the Herbwife", "Ravenmoor", "of the Old Well", "Blackthorn", "the Bottle-Seller",
			"of the Grey Mist" };
}
