/*
 * Runs cauldron rites when a player right-clicks one of four accepted block types with a
 * recognised item in the main hand. onRightClickBlock filters the click, cancels the normal
 * interaction, checks that a ritual circle block with lit candles sits beside the clicked block,
 * and hands off to tryRitual. tryRitual picks one branch per held item; each branch checks its
 * requirements before changing anything, then drains magic, consumes items, grants advancements or
 * a crafted item, plays effects and finally unlights the candles. Witch level and magic bar live
 * in the VampireModVariables player capability, and magic drains are also passed to
 * CandleRitualSystem.
 */
package net.mcreator.vampire.procedures;

import net.mcreator.vampire.block.RitualCircleBlock;
import net.mcreator.vampire.eventhandlers.RitualAnimation;
import net.mcreator.vampire.item.RitualDaggerItem;
import net.mcreator.vampire.network.VampireModVariables;
import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "vampire")
public class CauldronRitualSystem {

	/**
	 * Used by handleDaggerRitual; the chat text there spells "20,000" separately, so changing this
	 * value does not update the message.
	 */
	private static final double ORIGINAL_BLOOD_MAGIC_COST = 20_000.0;
	/**
	 * handleDaggerRitual rejects any witch level below this; the first ritual item raises the
	 * level by one per rite, so a player starting at 0 needs three rites.
	 */
	private static final int ORIGINAL_BLOOD_WITCH_LEVEL = 3;
	/**
	 * Serves as the empty container for both the dagger rite and the immortal rite, which each
	 * require one in the inventory and take one on success.
	 */
	private static final Item ORIGINAL_BLOOD_BOWL = Items.f_42399_;

	/**
	 * Shared by the daylight and moonlight ring rites; both messages hardcode "2,000", so they
	 * must change with it.
	 */
	private static final double RING_MAGIC_COST = 2_000.0;
	/**
	 * The immortal rite's message hardcodes "25,000" rather than reading this constant.
	 */
	private static final double IMMORTAL_MAGIC_COST = 25_000.0;
	private static final int IMMORTAL_WITCH_LEVEL = 5;

	/**
	 * Modded items are matched by registry id because this class holds no direct reference to
	 * their Item objects; the vanilla ingredients are compared as Items instead.
	 */
	private static final ResourceLocation RITUAL_DAGGER_ITEM = new ResourceLocation("vampire", "ritual_dagger");
	private static final ResourceLocation ORIGINAL_BLOOD_ITEM = new ResourceLocation("vampire", "original_blood");
	private static final ResourceLocation DAYLIGHT_RING_ITEM = new ResourceLocation("vampire", "daylight_ring");
	private static final ResourceLocation MOONLIGHT_RING_ITEM = new ResourceLocation("vampire", "moonlight_ring");
	private static final ResourceLocation MOON_STONE_ITEM = new ResourceLocation("vampire", "moon_stone");
	private static final ResourceLocation DOPPLEGANGER_BLOOD_BOTTLE_ITEM = new ResourceLocation("vampire", "doppleganger_blood_bottle");
	private static final ResourceLocation IMMORTAL_SYRUM_ITEM = new ResourceLocation("vampire", "immortal_syrum");

	@SubscribeEvent
	public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
		if (event.getLevel().m_5776_()) return;
		if (event.getHand() != InteractionHand.MAIN_HAND) return;
		if (!(event.getEntity() instanceof ServerPlayer player)) return;
		ServerLevel level = (ServerLevel) event.getLevel();
		BlockPos pos = event.getPos();

		// Only clicks on one of the four block types tested on the next line go further; any other
		// block is left to normal handling.
		BlockState clicked = level.m_8055_(pos);
		if (!(clicked.m_60713_(Blocks.f_50256_) || clicked.m_60713_(Blocks.f_152476_) || clicked.m_60713_(Blocks.f_152477_) || clicked.m_60713_(Blocks.f_152478_))) return;

		// An empty hand or an item isRitualItem does not accept returns before cancelling, so
		// ordinary cauldron use with other items still works.
		ItemStack held = player.m_21205_();
		if (held.m_41619_()) return;
		if (!isRitualItem(held)) return;

		// Cancelling happens before the structure check, so even a failed attempt on a cold
		// cauldron suppresses the block's normal right-click behaviour.
		event.setCanceled(true);
		event.setCancellationResult(InteractionResult.SUCCESS);

		// Every rite needs the circle, so the check is done once here rather than in each branch;
		// the animation below plays only for valid structures.
		if (!isStructureValid(level, pos)) {
			player.m_213846_(Component.m_237113_("\u00a78The cauldron is cold. \u00a77Place it beside a ritual circle block, with a lit candle on each of the circle's other 3 sides. \u2727"));
			return;
		}

		// Rite is being attempted — play ritual animation for all rites
		RitualAnimation.play(player);

		tryRitual(player, level, pos, held);
	}

	/**
	 * The four horizontal neighbours; used both to find a circle centre next to the cauldron and
	 * to find the candle spots around that centre.
	 */
	private static final BlockPos[] ARM_OFFSETS = {new BlockPos(0, 0, 1), new BlockPos(0, 0, -1), new BlockPos(1, 0, 0), new BlockPos(-1, 0, 0)};

	// Returns true if the ritual structure is valid (used as a precondition check)
	private static boolean isStructureValid(ServerLevel level, BlockPos cauldron) {
		return findRitualCircleCentre(level, cauldron) != null;
	}

	// Returns the ritual circle centre BlockPos, or null if the structure isn't valid
	private static BlockPos findRitualCircleCentre(ServerLevel level, BlockPos cauldron) {
		// Each neighbour of the cauldron is tried as the centre in array order, and the first one
		// with a complete set of candles wins, so with two valid circles the +Z side is preferred.
		for (BlockPos off : ARM_OFFSETS) {
			BlockPos centre = cauldron.m_121955_(off);
			if (!isRitualCircleBlock(level.m_8055_(centre)))
				continue;
			boolean allCandlesLit = true;
			// One arm, chosen by comparison with the current offset passed through m_142393_(-1),
			// is exempt; the remaining three arms around the centre must all hold lit candles.
			for (BlockPos candleOff : ARM_OFFSETS) {
				if (candleOff.equals(off.m_142393_(-1)))
					continue;
				if (!isLitCandle(level.m_8055_(centre.m_121955_(candleOff)))) {
					allCandlesLit = false;
					break;
				}
			}
			// A ritual circle block with even one unlit or missing candle is not accepted, and the
			// loop moves on to the next neighbour.
			if (allCandlesLit)
				return centre;
		}
		// Null means no neighbour qualified; callers treat this as "structure invalid" and skip
		// centre-based effects.
		return null;
	}

	private static boolean isRitualCircleBlock(BlockState state) {
		// Subclasses of RitualCircleBlock also count, since this is an instanceof test.
		return state.m_60734_() instanceof RitualCircleBlock;
	}

	private static boolean isLitCandle(BlockState s) {
		if (!(s.m_60734_() instanceof CandleBlock))
			return false;
		// The property is checked for presence before being read, so a candle state without it
		// counts as unlit rather than throwing.
		return s.m_61138_(CandleBlock.f_152791_) && s.m_61143_(CandleBlock.f_152791_);
	}

	/**
	 * Decides which held items make the event get cancelled; each item here must have a matching
	 * branch in tryRitual, or the player only gets the unrecognised message.
	 */
	private static boolean isRitualItem(ItemStack s) {
		ResourceLocation id = ForgeRegistries.ITEMS.getKey(s.m_41720_());
		return s.m_150930_(Items.f_42585_) || s.m_150930_(Items.f_42592_) || s.m_150930_(Items.f_42591_) || s.m_150930_(Items.f_42534_) || id != null && id.equals(RITUAL_DAGGER_ITEM) || id != null && id.equals(MOON_STONE_ITEM) || id != null && id.equals(DOPPLEGANGER_BLOOD_BOTTLE_ITEM);
	}

	/**
	 * Branches are tested in order and each ends in return, so at most one rite runs per click;
	 * vanilla items are matched first, then modded items by the registry id fetched here.
	 */
	private static void tryRitual(ServerPlayer player, ServerLevel level, BlockPos pos, ItemStack held) {
		ResourceLocation heldId = ForgeRegistries.ITEMS.getKey(held.m_41720_());

		// Ascension branch: requires the bloodline_knowledge advancement and raises witch level by
		// one, stopping at 5; e.g. level 2 becomes 3 and the message prints 3.
		if (held.m_150930_(Items.f_42585_)) {
			if (!hasAdv(player, "vampire:bloodline_knowledge")) {
				player.m_213846_(Component.m_237113_("\u00a78The cauldron does not recognise you. \u00a77You must first become a witch. \u2727"));
				return;
			}
			int cur = getWitchLevel(player);
			// A level of 5 or more refuses the rite without consuming the item, so the cap holds
			// even if the stored level was set higher elsewhere.
			if (cur >= 5) {
				player.m_213846_(Component.m_237113_("\u00a78Your power is already at its peak. The cauldron has nothing more to offer. \u2727"));
				return;
			}
			// ritualFx runs before extinguish because it locates the circle through
			// findRitualCircleCentre, which needs the candles still lit.
			ritualFx(level, pos);
			setWitchLevel(player, cur + 1);
			extinguish(level, pos);
			consume(player, held);
			player.m_213846_(Component.m_237113_("\u00a76\u2726 Ascension \u2726"));
			player.m_213846_(Component.m_237113_("\u00a77Your magic deepens \u2014 \u00a76witch level is now \u00a7e" + (cur + 1) + "\u00a77. \u2727"));
			return;
		}

		// Rejection branch: the item is always consumed once this point is passed, except when
		// natures_reject is already held, which returns early.
		if (held.m_150930_(Items.f_42592_)) {
			if (hasAdv(player, "vampire:natures_reject")) {
				player.m_213846_(Component.m_237113_("\u00a78Nature already rejected you. \u2727"));
				return;
			}
			Vec3 c = Vec3.m_82512_(pos);
			level.m_8767_(ParticleTypes.f_123789_, c.f_82479_, c.f_82480_ + 1.0, c.f_82481_, 20, 0.5, 0.3, 0.5, 0.06);
			level.m_5594_(null, pos, SoundEvents.f_11772_, SoundSource.BLOCKS, 1.0f, 1.0f);
			// One roll picks the outcome: below 0.005 grants natures_reject, from 0.005 up to
			// 0.205 grants doppleganger if not already held, and anything else fails; e.g. 0.1
			// with doppleganger already earned falls to the failure branch.
			float roll = player.m_217043_().m_188501_();
			if (roll < 0.005f) {
				ritualFx(level, pos);
				grantAdv(player, "vampire:natures_reject");
				extinguish(level, pos);
				consume(player, held);
				player.m_213846_(Component.m_237113_("\u00a72\u2726 Rejected \u2726"));
				player.m_213846_(Component.m_237113_("\u00a78Nature herself turns from you \u2014 \u00a72you are an aberration."));
				player.m_213846_(Component.m_237113_("\u00a77No single nature can contain you. The path to tribrid is open."));
			} else if (roll < 0.205f && !hasAdv(player, "vampire:doppleganger")) {
				ritualFx(level, pos);
				grantAdv(player, "vampire:doppleganger");
				extinguish(level, pos);
				consume(player, held);
				player.m_213846_(Component.m_237113_("\u00a7b\u2726 Something Borrowed \u2726"));
				player.m_213846_(Component.m_237113_("\u00a77The cauldron does not reject you \u2014 \u00a7bit mirrors you. A Doppleganger's soul awakens."));
				player.m_213846_(Component.m_237113_("\u00a78Your magic capacity is greater and restores faster."));
			} else {
				// A failed roll still unlights the candles and takes the item, so each attempt
				// costs one item and a relight.
				failFx(level, pos);
				extinguish(level, pos);
				consume(player, held);
				player.m_213846_(Component.m_237113_("\u00a78The cauldron churns... \u00a77and falls still. \u2727"));
			}
			return;
		}

		// Siphoner branch: wipes witch progress by revoking bloodline_knowledge when present and
		// setting witch level to 0 in either case, then grants siphoner.
		if (held.m_150930_(Items.f_42591_)) {
			if (hasAdv(player, "vampire:siphoner")) {
				player.m_213846_(Component.m_237113_("\u00a78The siphoner's gift is already yours. \u2727"));
				return;
			}
			// Recorded before revoking so the closing messages can tell apart a player who lost a
			// bloodline from one who had none.
			boolean hadBloodline = hasAdv(player, "vampire:bloodline_knowledge");
			if (hadBloodline)
				revokeAdv(player, "vampire:bloodline_knowledge");
			setWitchLevel(player, 0);
			ritualFx(level, pos);
			grantAdv(player, "vampire:siphoner");
			extinguish(level, pos);
			consume(player, held);
			player.m_213846_(Component.m_237113_("\u00a74\u2726 The Siphoner's Pact \u2726"));
			if (hadBloodline) {
				player.m_213846_(Component.m_237113_("\u00a77Your bloodline knowledge \u00a74burns away\u00a77 as the pact is sealed. \u2727"));
				player.m_213846_(Component.m_237113_("\u00a78You will never generate magic naturally \u2014 \u00a74but no one can stop you taking it."));
			} else {
				player.m_213846_(Component.m_237113_("\u00a77You have no lineage to burn \u2014 \u00a74the pact takes root in the void. \u2727"));
			}
			player.m_213846_(Component.m_237113_("\u00a78Hold \u00a7c`\u00a78 to siphon magic. Type \u00a77disperse\u00a78 to expel excess."));
			return;
		}

		// The remaining four rites live in their own methods, which do their own requirement
		// checks and consumption.
		if (held.m_150930_(Items.f_42534_)) {
			handleDaylightRingRitual(player, level, pos, held);
			return;
		}

		if (heldId != null && heldId.equals(MOON_STONE_ITEM)) {
			handleMoonlightRingRitual(player, level, pos, held);
			return;
		}

		if (heldId != null && heldId.equals(RITUAL_DAGGER_ITEM)) {
			handleDaggerRitual(player, level, pos, held);
			return;
		}

		// Doppleganger blood bottle: Immortal Syrum
		if (heldId != null && heldId.equals(DOPPLEGANGER_BLOOD_BOTTLE_ITEM)) {
			handleImmortalRitual(player, level, pos, held);
			return;
		}

		// Reached only if isRitualItem accepts an item that none of the branches above handles.
		player.m_213846_(Component.m_237113_("\u00a78The cauldron hums... \u00a77but does not recognise what you offer. \u2727"));
	}

	/**
	 * Every check runs before any cost is taken, so a missing ingredient or unregistered result
	 * leaves magic and inventory untouched.
	 */
	private static void handleDaylightRingRitual(ServerPlayer player, ServerLevel level, BlockPos pos, ItemStack held) {
		double magicBar = getMagicBar(player);
		if (magicBar < RING_MAGIC_COST) {
			player.m_213846_(Component.m_237113_("\u00a78The cauldron is hungry for more."));
			player.m_213846_(Component.m_237113_("\u00a77You need \u00a762,000 magic \u00a77to forge this ring. \u00a78(you have " + (int) magicBar + ") \u2727"));
			return;
		}

		// The two extra ingredients are checked separately but share one message that lists
		// everything needed.
		if (!playerHasItem(player, Items.f_42416_, 1)) {
			player.m_213846_(Component.m_237113_("\u00a78The binding is incomplete."));
			player.m_213846_(Component.m_237113_("\u00a77The ritual requires \u00a76lapis lazuli \u00a77(held), \u00a76iron ingot\u00a77, and \u00a76blaze powder\u00a77. \u2727"));
			return;
		}
		if (!playerHasItem(player, Items.f_42593_, 1)) {
			player.m_213846_(Component.m_237113_("\u00a78The binding is incomplete."));
			player.m_213846_(Component.m_237113_("\u00a77The ritual requires \u00a76lapis lazuli \u00a77(held), \u00a76iron ingot\u00a77, and \u00a76blaze powder\u00a77. \u2727"));
			return;
		}

		// The result item is looked up by id at use time; a missing entry or the registry's
		// default item aborts with an error before payment.
		Item daylightRingItem = ForgeRegistries.ITEMS.getValue(DAYLIGHT_RING_ITEM);
		if (daylightRingItem == null || daylightRingItem == Items.f_41852_) {
			player.m_213846_(Component.m_237113_("\u00a7c[VampireMod] ERROR: Could not find item vampire:daylight_ring. Make sure the item is registered."));
			return;
		}

		// Pays magic, the held item and one of each extra ingredient; in the mode where m_7500_ is
		// true, consume and consumeFromInventory take nothing, while the magic is still drained.
		drainMagicBar(player, RING_MAGIC_COST);
		consume(player, held);
		consumeFromInventory(player, Items.f_42416_, 1);
		consumeFromInventory(player, Items.f_42593_, 1);

		// The second call runs only when m_36356_ returns false for the new stack.
		ItemStack result = new ItemStack(daylightRingItem, 1);
		if (!player.m_36356_(result)) {
			player.m_36176_(result, false);
		}

		daylightRingFx(level, pos);
		extinguish(level, pos);
		player.m_213846_(Component.m_237113_("\u00a7e\u2726 Bound by Light \u2726"));
		player.m_213846_(Component.m_237113_("\u00a77Sun and fire, iron and will \u2014 \u00a7ethe daylight ring is forged."));
		player.m_213846_(Component.m_237113_("\u00a78Wear it, and the sun shall not claim you. \u2727"));
	}

	/**
	 * Pure effects centred on the cauldron block; it does not look up the circle, so it works
	 * whatever order it is called in.
	 */
	private static void daylightRingFx(ServerLevel level, BlockPos pos) {
		Vec3 c = Vec3.m_82512_(pos);
		level.m_8767_(ParticleTypes.f_123809_, c.f_82479_, c.f_82480_ + 1.5, c.f_82481_, 60, 1.2, 0.5, 1.2, 0.12);
		level.m_8767_(ParticleTypes.f_123744_, c.f_82479_, c.f_82480_ + 1.0, c.f_82481_, 40, 0.6, 0.4, 0.6, 0.06);
		level.m_8767_(ParticleTypes.f_123745_, c.f_82479_, c.f_82480_ + 0.5, c.f_82481_, 20, 0.4, 0.3, 0.4, 0.04);
		level.m_8767_(ParticleTypes.f_123810_, c.f_82479_, c.f_82480_ + 2.0, c.f_82481_, 30, 0.5, 0.5, 0.5, 0.05);
		level.m_5594_(null, pos, SoundEvents.f_11887_, SoundSource.BLOCKS, 1.5f, 1.2f);
		level.m_5594_(null, pos, SoundEvents.f_11874_, SoundSource.BLOCKS, 1.0f, 0.8f);
	}

	/**
	 * Same flow as the daylight ring, with a different second ingredient and result item; the held
	 * item must have the moon_stone id.
	 */
	private static void handleMoonlightRingRitual(ServerPlayer player, ServerLevel level, BlockPos pos, ItemStack held) {
		double magicBar = getMagicBar(player);
		if (magicBar < RING_MAGIC_COST) {
			player.m_213846_(Component.m_237113_("\u00a78The cauldron is hungry for more."));
			player.m_213846_(Component.m_237113_("\u00a77You need \u00a762,000 magic \u00a77to forge this ring. \u00a78(you have " + (int) magicBar + ") \u2727"));
			return;
		}

		if (!playerHasItem(player, Items.f_42416_, 1)) {
			player.m_213846_(Component.m_237113_("\u00a78The binding is incomplete."));
			player.m_213846_(Component.m_237113_("\u00a77The ritual requires \u00a7bmoon stone \u00a77(held), \u00a7biron ingot\u00a77, and \u00a7bquartz\u00a77. \u2727"));
			return;
		}
		if (!playerHasItem(player, Items.f_42692_, 1)) {
			player.m_213846_(Component.m_237113_("\u00a78The binding is incomplete."));
			player.m_213846_(Component.m_237113_("\u00a77The ritual requires \u00a7bmoon stone \u00a77(held), \u00a7biron ingot\u00a77, and \u00a7bquartz\u00a77. \u2727"));
			return;
		}

		Item moonlightRingItem = ForgeRegistries.ITEMS.getValue(MOONLIGHT_RING_ITEM);
		if (moonlightRingItem == null || moonlightRingItem == Items.f_41852_) {
			player.m_213846_(Component.m_237113_("\u00a7c[VampireMod] ERROR: Could not find item vampire:moonlight_ring. Make sure the item is registered."));
			return;
		}

		drainMagicBar(player, RING_MAGIC_COST);
		consume(player, held);
		consumeFromInventory(player, Items.f_42416_, 1);
		consumeFromInventory(player, Items.f_42692_, 1);

		ItemStack result = new ItemStack(moonlightRingItem, 1);
		if (!player.m_36356_(result)) {
			player.m_36176_(result, false);
		}

		moonlightRingFx(level, pos);
		extinguish(level, pos);
		player.m_213846_(Component.m_237113_("\u00a7b\u2726 Touched by the Moon \u2726"));
		player.m_213846_(Component.m_237113_("\u00a77Stone of the moon, iron and quartz \u2014 \u00a7bthe moonlight ring stirs with cold power."));
		player.m_213846_(Component.m_237113_("\u00a78Wear it, and the moon's blessing shall follow you. \u2727"));
	}

	/**
	 * Effects only; the last sound event is a holder resolved with get() at play time, unlike the
	 * others.
	 */
	private static void moonlightRingFx(ServerLevel level, BlockPos pos) {
		Vec3 c = Vec3.m_82512_(pos);
		level.m_8767_(ParticleTypes.f_123810_, c.f_82479_, c.f_82480_ + 2.0, c.f_82481_, 50, 0.8, 0.6, 0.8, 0.05);
		level.m_8767_(ParticleTypes.f_123771_, c.f_82479_, c.f_82480_ + 1.0, c.f_82481_, 30, 0.6, 0.4, 0.6, 0.04);
		level.m_8767_(ParticleTypes.f_123746_, c.f_82479_, c.f_82480_ + 1.5, c.f_82481_, 20, 0.5, 0.5, 0.5, 0.03);
		level.m_8767_(ParticleTypes.f_123789_, c.f_82479_, c.f_82480_ + 0.5, c.f_82481_, 25, 0.4, 0.3, 0.4, 0.05);
		level.m_5594_(null, pos, SoundEvents.f_11887_, SoundSource.BLOCKS, 1.5f, 0.5f);
		level.m_5594_(null, pos, SoundEvents.f_11689_.get(), SoundSource.BLOCKS, 0.6f, 1.4f);
	}

	/**
	 * Checks run cheapest and most basic first: witch level, magic, dagger contents, the white oak
	 * stake, the container item and the result registration; all must pass before anything is
	 * taken.
	 */
	private static void handleDaggerRitual(ServerPlayer player, ServerLevel level, BlockPos pos, ItemStack dagger) {
		int witchLevel = getWitchLevel(player);
		if (witchLevel < ORIGINAL_BLOOD_WITCH_LEVEL) {
			player.m_213846_(Component.m_237113_("\u00a78Your craft is not strong enough."));
			player.m_213846_(Component.m_237113_("\u00a77This ritual demands \u00a76witch level " + ORIGINAL_BLOOD_WITCH_LEVEL + " \u00a77or higher. \u00a78(you are level " + witchLevel + ") \u2727"));
			return;
		}

		double magicBar = getMagicBar(player);
		if (magicBar < ORIGINAL_BLOOD_MAGIC_COST) {
			player.m_213846_(Component.m_237113_("\u00a78The cauldron hungers for more."));
			player.m_213846_(Component.m_237113_("\u00a77You need \u00a7620,000 magic \u00a77to sustain this rite. \u00a78(you have " + (int) magicBar + ") \u2727"));
			return;
		}

		// Readiness is decided by RitualDaggerItem from the dagger stack itself, so the same
		// dagger item can be at different stages.
		if (!RitualDaggerItem.hasAllSouls(dagger)) {
			player.m_213846_(Component.m_237113_("\u00a78The dagger is not ready. \u00a77It must hold the blood of a \u00a7dlevel 10 witch \u00a77and the soul of a \u00a7awerewolf\u00a77."));
			player.m_213846_(Component.m_237113_("\u00a78Check the dagger's tooltip to see which essence is still missing. \u2727"));
			return;
		}

		if (!RitualDaggerItem.hasWhiteOakStake(player)) {
			player.m_213846_(Component.m_237113_("\u00a78The immortality has nothing to bind to."));
			player.m_213846_(Component.m_237113_("\u00a77You need a \u00a7fWhite Oak Stake \u00a77\u2014 the essence of the white oak seals the rite. \u2727"));
			return;
		}

		if (!playerHasItem(player, ORIGINAL_BLOOD_BOWL, 1)) {
			player.m_213846_(Component.m_237113_("\u00a78There is nothing to hold the blood."));
			player.m_213846_(Component.m_237113_("\u00a77You need a \u00a7fbowl \u00a77in your inventory to catch the result. \u2727"));
			return;
		}

		Item originalBloodItem = ForgeRegistries.ITEMS.getValue(ORIGINAL_BLOOD_ITEM);
		if (originalBloodItem == null || originalBloodItem == Items.f_41852_) {
			player.m_213846_(Component.m_237113_("\u00a7c[VampireMod] ERROR: Could not find item vampire:original_blood. Make sure the item is registered."));
			return;
		}

		// Order of payment: magic, the dagger, the stake (skipped when m_7500_ is true, matching
		// how consume behaves), then one ORIGINAL_BLOOD_BOWL.
		drainMagicBar(player, ORIGINAL_BLOOD_MAGIC_COST);
		consume(player, dagger);
		if (!player.m_7500_())
			RitualDaggerItem.consumeWhiteOakStake(player);
		consumeFromInventory(player, ORIGINAL_BLOOD_BOWL, 1);

		ItemStack result = new ItemStack(originalBloodItem, 1);
		if (!player.m_36356_(result))
			player.m_36176_(result, false);

		// Both effect methods run before extinguish, since ritualFx needs the lit candles to place
		// its candle particles.
		ritualFx(level, pos);
		originalBloodFx(level, pos);
		extinguish(level, pos);
		player.m_213846_(Component.m_237113_("\u00a74\u00a7l\u2726 IT IS DONE \u2726"));
		player.m_213846_(Component.m_237113_("\u00a77Witch blood. Wolf soul. The white oak's essence. \u00a74The original blood is yours."));
		player.m_213846_(Component.m_237113_("\u00a78Drink it. Become what was always meant to be. \u2727"));
	}

	/**
	 * Effects only, layered over ritualFx for this rite; nothing here reads or changes state.
	 */
	private static void originalBloodFx(ServerLevel level, BlockPos pos) {
		Vec3 c = Vec3.m_82512_(pos);
		level.m_8767_(ParticleTypes.f_123755_, c.f_82479_, c.f_82480_ + 1.0, c.f_82481_, 30, 0.8, 0.6, 0.8, 0.02);
		level.m_8767_(ParticleTypes.f_123745_, c.f_82479_, c.f_82480_ + 0.5, c.f_82481_, 50, 0.6, 0.5, 0.6, 0.06);
		level.m_8767_(ParticleTypes.f_123746_, c.f_82479_, c.f_82480_ + 1.5, c.f_82481_, 30, 0.5, 0.8, 0.5, 0.04);
		level.m_8767_(ParticleTypes.f_123799_, c.f_82479_, c.f_82480_ + 2.0, c.f_82481_, 40, 0.4, 0.4, 0.4, 0.05);
		level.m_8767_(ParticleTypes.f_123783_, c.f_82479_, c.f_82480_ + 2.5, c.f_82481_, 60, 1.2, 0.3, 1.2, 0.03);
		level.m_8767_(ParticleTypes.f_123789_, c.f_82479_, c.f_82480_ + 1.0, c.f_82481_, 60, 0.8, 0.6, 0.8, 0.08);
		level.m_5594_(null, pos, SoundEvents.f_12563_, SoundSource.BLOCKS, 0.6f, 0.4f);
		level.m_5594_(null, pos, SoundEvents.f_11887_, SoundSource.BLOCKS, 1.5f, 0.3f);
		level.m_5594_(null, pos, SoundEvents.f_11862_, SoundSource.BLOCKS, 1.2f, 0.3f);
	}

	// ── Immortal Syrum Ritual ─────────────────────────────────────────────────
	private static void handleImmortalRitual(ServerPlayer player, ServerLevel level, BlockPos pos, ItemStack held) {
		// Checked first so a player who already has the immortal advancement pays nothing, even if
		// they meet every other requirement.
		if (hasAdv(player, "vampire:immortal")) {
			player.m_213846_(Component.m_237113_("\u00a78You already walk beyond death. The cauldron has nothing more to give. \u2727"));
			return;
		}

		int witchLevel = getWitchLevel(player);
		if (witchLevel < IMMORTAL_WITCH_LEVEL) {
			player.m_213846_(Component.m_237113_("\u00a78Your craft cannot bear this weight."));
			player.m_213846_(Component.m_237113_("\u00a77Immortality demands \u00a76witch level " + IMMORTAL_WITCH_LEVEL + "\u00a77. \u00a78(you are level " + witchLevel + ") \u2727"));
			return;
		}

		double magicBar = getMagicBar(player);
		if (magicBar < IMMORTAL_MAGIC_COST) {
			player.m_213846_(Component.m_237113_("\u00a78Eternity is a hungry thing."));
			player.m_213846_(Component.m_237113_("\u00a77You need \u00a7625,000 magic \u00a77to defy death. \u00a78(you have " + (int) magicBar + ") \u2727"));
			return;
		}

		if (!playerHasItem(player, Items.f_42716_, 1)) {
			player.m_213846_(Component.m_237113_("\u00a78Nothing here is deep enough to hold forever."));
			player.m_213846_(Component.m_237113_("\u00a77You need a \u00a73Heart of the Sea \u00a77in your inventory. \u2727"));
			return;
		}

		// The original blood item must be resolved before the inventory check, because it is
		// checked and later consumed as an Item rather than by id.
		Item originalBloodItem = ForgeRegistries.ITEMS.getValue(ORIGINAL_BLOOD_ITEM);
		if (originalBloodItem == null || originalBloodItem == Items.f_41852_) {
			player.m_213846_(Component.m_237113_("\u00a7c[VampireMod] ERROR: Could not find item vampire:original_blood. Make sure the item is registered."));
			return;
		}
		if (!playerHasItem(player, originalBloodItem, 1)) {
			player.m_213846_(Component.m_237113_("\u00a78Immortality has no source to be drawn from."));
			player.m_213846_(Component.m_237113_("\u00a77You need \u00a74Original Blood \u00a77in your inventory to anchor the rite. \u2727"));
			return;
		}

		// The container check comes after the original blood check, so a player missing both hears
		// about the original blood first.
		if (!playerHasItem(player, ORIGINAL_BLOOD_BOWL, 1)) {
			player.m_213846_(Component.m_237113_("\u00a78There is nothing to hold the syrum."));
			player.m_213846_(Component.m_237113_("\u00a77You need a \u00a7fbowl \u00a77in your inventory to catch the result. \u2727"));
			return;
		}

		Item immortalSyrumItem = ForgeRegistries.ITEMS.getValue(IMMORTAL_SYRUM_ITEM);
		if (immortalSyrumItem == null || immortalSyrumItem == Items.f_41852_) {
			player.m_213846_(Component.m_237113_("\u00a7c[VampireMod] ERROR: Could not find item vampire:immortal_syrum. Make sure the item is registered."));
			return;
		}

		// Takes the held bottle plus one each of the three inventory ingredients;
		// consumeFromInventory takes the first matching slots it finds.
		drainMagicBar(player, IMMORTAL_MAGIC_COST);
		consume(player, held); // Doppleganger Blood Bottle
		consumeFromInventory(player, Items.f_42716_, 1); // Heart of the Sea
		consumeFromInventory(player, originalBloodItem, 1); // Original Blood
		consumeFromInventory(player, ORIGINAL_BLOOD_BOWL, 1); // Bowl

		ItemStack result = new ItemStack(immortalSyrumItem, 1);
		if (!player.m_36356_(result))
			player.m_36176_(result, false);

		ritualFx(level, pos);
		immortalFx(level, pos);
		extinguish(level, pos);
		player.m_213846_(Component.m_237113_("\u00a75\u00a7l\u2726 ETERNAL \u2726"));
		player.m_213846_(Component.m_237113_("\u00a77Mirrored blood. The deep sea's heart. The original's essence. \u00a75The immortal syrum is yours."));
		player.m_213846_(Component.m_237113_("\u00a78Drink it, and death will no longer have a claim on you. \u2727"));
	}

	/**
	 * Extra effects for the immortal rite, played after ritualFx; no state is read or changed.
	 */
	private static void immortalFx(ServerLevel level, BlockPos pos) {
		Vec3 c = Vec3.m_82512_(pos);
		level.m_8767_(ParticleTypes.f_123767_, c.f_82479_, c.f_82480_ + 1.5, c.f_82481_, 80, 0.8, 1.0, 0.8, 0.4);
		level.m_8767_(ParticleTypes.f_123810_, c.f_82479_, c.f_82480_ + 2.0, c.f_82481_, 50, 0.6, 0.8, 0.6, 0.08);
		level.m_8767_(ParticleTypes.f_123745_, c.f_82479_, c.f_82480_ + 0.5, c.f_82481_, 40, 0.5, 0.4, 0.5, 0.05);
		level.m_8767_(ParticleTypes.f_123799_, c.f_82479_, c.f_82480_ + 1.0, c.f_82481_, 50, 0.6, 0.5, 0.6, 0.05);
		level.m_8767_(ParticleTypes.f_123789_, c.f_82479_, c.f_82480_ + 1.0, c.f_82481_, 60, 0.8, 0.6, 0.8, 0.08);
		level.m_5594_(null, pos, SoundEvents.f_12513_, SoundSource.BLOCKS, 1.2f, 0.6f);
		level.m_5594_(null, pos, SoundEvents.f_11887_, SoundSource.BLOCKS, 1.5f, 0.3f);
		level.m_5594_(null, pos, SoundEvents.f_12563_, SoundSource.BLOCKS, 0.5f, 0.5f);
	}

	/**
	 * Shared success effects at the cauldron, plus a small burst at each of the four arm positions
	 * around the circle centre.
	 */
	private static void ritualFx(ServerLevel level, BlockPos pos) {
		Vec3 c = Vec3.m_82512_(pos);
		level.m_8767_(ParticleTypes.f_123809_, c.f_82479_, c.f_82480_ + 1.5, c.f_82481_, 80, 1.5, 0.5, 1.5, 0.15);
		level.m_8767_(ParticleTypes.f_123771_, c.f_82479_, c.f_82480_ + 0.5, c.f_82481_, 40, 0.8, 0.5, 0.8, 0.06);
		level.m_8767_(ParticleTypes.f_123799_, c.f_82479_, c.f_82480_ + 1.0, c.f_82481_, 30, 0.6, 0.4, 0.6, 0.05);
		level.m_8767_(ParticleTypes.f_123745_, c.f_82479_, c.f_82480_ + 2.0, c.f_82481_, 20, 0.3, 0.5, 0.3, 0.04);
		// Re-finds the centre rather than taking it as a parameter; if candles were already unlit
		// the lookup fails and only the cauldron effects play.
		BlockPos ritualCentre = findRitualCircleCentre(level, pos);
		if (ritualCentre != null) {
			for (BlockPos off : ARM_OFFSETS) {
				BlockPos cp = ritualCentre.m_121955_(off);
				level.m_8767_(ParticleTypes.f_123744_, cp.m_123341_() + 0.5, cp.m_123342_() + 0.5, cp.m_123343_() + 0.5, 8, 0.1, 0.2, 0.1, 0.02);
			}
		}
		level.m_5594_(null, pos, SoundEvents.f_11887_, SoundSource.BLOCKS, 1.5f, 0.6f);
		level.m_5594_(null, pos, SoundEvents.f_11862_, SoundSource.BLOCKS, 1.2f, 0.5f);
	}

	/**
	 * Used only by the failed roll in the rejection branch.
	 */
	private static void failFx(ServerLevel level, BlockPos pos) {
		Vec3 c = Vec3.m_82512_(pos);
		level.m_8767_(ParticleTypes.f_123762_, c.f_82479_, c.f_82480_ + 1.0, c.f_82481_, 40, 0.8, 0.5, 0.8, 0.04);
		level.m_5594_(null, pos, SoundEvents.f_11937_, SoundSource.BLOCKS, 1.0f, 0.8f);
	}

	/**
	 * Unlights the candles that made the structure valid, so the same circle must be relit before
	 * the next rite; it does nothing if no valid centre is found.
	 */
	private static void extinguish(ServerLevel level, BlockPos cauldron) {
		BlockPos centre = findRitualCircleCentre(level, cauldron);
		if (centre == null)
			return;
		// The cauldron is always expected to be directly adjacent to the centre block.
		// That direct offset matches one of the ARM_OFFSETS, so that direction is
		// skipped while the candles on the other sides are put out.
		BlockPos towardCauldron = new BlockPos(cauldron.m_123341_() - centre.m_123341_(), 0, cauldron.m_123343_() - centre.m_123343_());
		for (BlockPos off : ARM_OFFSETS) {
			if (off.equals(towardCauldron))
				continue; // this position is where the cauldron sits — skip it
			BlockPos cp = centre.m_121955_(off);
			BlockState cs = level.m_8055_(cp);
			// Only lit candles are rewritten; other blocks on an arm are left untouched, and flag
			// 3 is passed to m_7731_ with the new state.
			if (isLitCandle(cs))
				level.m_7731_(cp, cs.m_61124_(CandleBlock.f_152791_, false), 3);
		}
	}

	/**
	 * Shrinks the given stack in place by one; the caller passes the held stack itself, so the
	 * player's hand changes directly.
	 */
	private static void consume(ServerPlayer player, ItemStack stack) {
		if (!player.m_7500_())
			stack.m_41774_(1);
	}

	/**
	 * Compares the inventory's m_18947_ total for the item against count, so the amount may be
	 * spread across several slots.
	 */
	private static boolean playerHasItem(ServerPlayer player, Item item, int count) {
		return player.m_150109_().m_18947_(item) >= count;
	}

	/**
	 * Takes up to count items from matching slots in slot order; if fewer exist it quietly takes
	 * what it finds, so callers check playerHasItem first.
	 */
	private static void consumeFromInventory(ServerPlayer player, Item item, int count) {
		if (player.m_7500_())
			return;
		int remaining = count;
		Inventory inv = player.m_150109_();
		for (int i = 0; i < inv.m_6643_() && remaining > 0; i++) {
			ItemStack slot = inv.m_8020_(i);
			if (slot.m_150930_(item)) {
				// For example, count 1 against a slot holding 3 takes 1 and leaves 2, and
				// remaining drops to 0, which ends the loop.
				int take = Math.min(remaining, slot.m_41613_());
				slot.m_41774_(take);
				remaining -= take;
			}
		}
	}

	/**
	 * A missing advancement id is reported as not earned rather than failing, which lets gated
	 * rites simply refuse.
	 */
	private static boolean hasAdv(ServerPlayer player, String id) {
		Advancement adv = player.f_8924_.m_129889_().m_136041_(new ResourceLocation(id));
		if (adv == null)
			return false;
		return player.m_8960_().m_135996_(adv).m_8193_();
	}

	private static void grantAdv(ServerPlayer player, String id) {
		Advancement adv = player.f_8924_.m_129889_().m_136041_(new ResourceLocation(id));
		if (adv == null)
			return;
		// Awards each criterion in the list from m_8219_ one by one, which is how the advancement
		// becomes earned; an unknown id does nothing.
		player.m_8960_().m_135996_(adv).m_8219_().forEach(c -> player.m_8960_().m_135988_(adv, c));
	}

	private static void revokeAdv(ServerPlayer player, String id) {
		Advancement adv = player.f_8924_.m_129889_().m_136041_(new ResourceLocation(id));
		if (adv == null)
			return;
		// Mirrors grantAdv, revoking each criterion returned by m_8220_.
		player.m_8960_().m_135996_(adv).m_8220_().forEach(c -> player.m_8960_().m_135998_(adv, c));
	}

	private static int getWitchLevel(ServerPlayer player) {
		VampireModVariables.PlayerVariables v = player.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		// A player without the capability reads as level 0, and the stored value is narrowed to
		// int, so any fractional part is dropped.
		return v == null ? 0 : (int) v.witch_level;
	}

	private static void setWitchLevel(ServerPlayer player, int lvl) {
		VampireModVariables.PlayerVariables v = player.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		if (v == null)
			return;
		v.witch_level = lvl;
		// Syncing after the write sends the new level to the player; without a capability nothing
		// is stored.
		v.syncPlayerVariables(player);
	}

	private static double getMagicBar(ServerPlayer player) {
		VampireModVariables.PlayerVariables v = player.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		// A missing capability reads as an empty bar, so every magic check fails for such a
		// player.
		return v == null ? 0.0 : v.magic_bar;
	}

	private static void drainMagicBar(ServerPlayer player, double amount) {
		VampireModVariables.PlayerVariables v = player.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		if (v == null)
			return;
		// Clamped at zero; e.g. a bar of 2,500 drained by 2,000 leaves 500, while the callers'
		// earlier checks already ensure the bar covers the cost.
		v.magic_bar = Math.max(0.0, v.magic_bar - amount);
		v.syncPlayerVariables(player);
		// The full requested amount is passed on, even though the bar itself never goes below
		// zero.
		CandleRitualSystem.shareMagicCost(player, amount);
	}
}
