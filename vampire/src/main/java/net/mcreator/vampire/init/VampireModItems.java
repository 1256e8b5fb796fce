/*
 * Declares the items the mod adds and queues each one in a single Forge deferred register under
 * the "vampire" namespace. Every constant holds a RegistryObject whose supplier runs only when the
 * register fires during item registration, so no Item is built while this class loads. Most block
 * items go through the private block helper, which reuses the block's own registry path as the
 * item id. The tomb and coffin use dedicated display-item classes instead of a plain BlockItem,
 * and the spawn eggs point at entity registry objects. A constant's get() yields an item only
 * after registration has run.
 */
package net.mcreator.vampire.init;

import net.mcreator.vampire.block.display.TombDisplayItem;
import net.mcreator.vampire.block.display.VampireCoffinDisplayItem;
import net.mcreator.vampire.item.AnscestralGrimoireItem;
import net.mcreator.vampire.item.AugistinesyringeItem;
import net.mcreator.vampire.item.BloodBottleItem;
import net.mcreator.vampire.item.BloodBowlItem;
import net.mcreator.vampire.item.BloodSwordItem;
import net.mcreator.vampire.item.CharmOfBleedItem;
import net.mcreator.vampire.item.CharmOfMagicItem;
import net.mcreator.vampire.item.CureItem;
import net.mcreator.vampire.item.CursedAppleItem;
import net.mcreator.vampire.item.DarkGrimoireItem;
import net.mcreator.vampire.item.DaylightRingItem;
import net.mcreator.vampire.item.DopplegangerBloodBowlItem;
import net.mcreator.vampire.item.DopplegangerBloodItem;
import net.mcreator.vampire.item.EarthenStaffItem;
import net.mcreator.vampire.item.GrimoireItem;
import net.mcreator.vampire.item.GuideBookItem;
import net.mcreator.vampire.item.HeartItem;
import net.mcreator.vampire.item.HybridBloodBowlItem;
import net.mcreator.vampire.item.HybridBloodItem;
import net.mcreator.vampire.item.ImmortalSyrumItem;
import net.mcreator.vampire.item.MoonStoneItem;
import net.mcreator.vampire.item.MoonlightRingCreationItem;
import net.mcreator.vampire.item.MoonlightRingItem;
import net.mcreator.vampire.item.MorrocantotemitemItem;
import net.mcreator.vampire.item.NecklaceOfVitalityItem;
import net.mcreator.vampire.item.OriginalBloodItem;
import net.mcreator.vampire.item.RedOakStakeItem;
import net.mcreator.vampire.item.RerollItemItem;
import net.mcreator.vampire.item.RitualDaggerItem;
import net.mcreator.vampire.item.SaltItem;
import net.mcreator.vampire.item.SangunuimKnotItem;
import net.mcreator.vampire.item.StakeItem;
import net.mcreator.vampire.item.TravelerDaggerItem;
import net.mcreator.vampire.item.TwinBloodBottleItem;
import net.mcreator.vampire.item.TwinBloodBowlItem;
import net.mcreator.vampire.item.VampireBloodBottleItem;
import net.mcreator.vampire.item.VampireBloodItem;
import net.mcreator.vampire.item.VervainWaterBottleItem;
import net.mcreator.vampire.item.WandItem;
import net.mcreator.vampire.item.WerewolfVenomBottleItem;
import net.mcreator.vampire.item.WhiteOakStakeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class VampireModItems {
	/**
	 * This must stay the first field. Static fields initialise from top to bottom, and every later
	 * field calls register on it, including the ones made through block(). If it were declared
	 * further down, those calls would meet a null register. It only queues entries; nothing
	 * reaches the game until this register is attached to the mod event bus.
	 */
	public static final DeferredRegister<Item> REGISTRY = DeferredRegister.create(ForgeRegistries.ITEMS, "vampire");
	/**
	 * Each literal id becomes vampire:<id> and must be unique within this register. Registering
	 * the same name twice throws a duplicate-registration error as soon as this class initialises.
	 */
	public static final RegistryObject<Item> GRIMOIRE = REGISTRY.register("grimoire", () -> new GrimoireItem());
	public static final RegistryObject<Item> WAND = REGISTRY.register("wand", () -> new WandItem());
	public static final RegistryObject<Item> VAMPIRE_BLOOD = REGISTRY.register("vampire_blood", () -> new VampireBloodItem());
	public static final RegistryObject<Item> DAYLIGHT_RING = REGISTRY.register("daylight_ring", () -> new DaylightRingItem());
	public static final RegistryObject<Item> DARK_GRIMOIRE = REGISTRY.register("dark_grimoire", () -> new DarkGrimoireItem());
	public static final RegistryObject<Item> ANSCESTRAL_GRIMOIRE = REGISTRY.register("anscestral_grimoire", () -> new AnscestralGrimoireItem());
	public static final RegistryObject<Item> ORIGINAL_BLOOD = REGISTRY.register("original_blood", () -> new OriginalBloodItem());
	public static final RegistryObject<Item> RITUAL_DAGGER = REGISTRY.register("ritual_dagger", () -> new RitualDaggerItem());
	/**
	 * The id comes from the tomb block's registry object, whose id is known before registration,
	 * and the block is wrapped in TombDisplayItem instead of a plain BlockItem. The block.get()
	 * call sits inside the supplier because blocks are only resolvable once they are registered,
	 * which happens before items. Calling it while this class loads would fail.
	 */
	public static final RegistryObject<Item> TOMB = REGISTRY.register(VampireModBlocks.TOMB.getId().m_135815_(), () -> new TombDisplayItem(VampireModBlocks.TOMB.get(), new Item.Properties()));
	/**
	 * From here on, block(...) gives each item the same path as its block. For example, a block
	 * registered as vampire:grave yields an item vampire:grave, so block and item ids stay paired
	 * without repeating the string.
	 */
	public static final RegistryObject<Item> CHALK_BOARD_1 = block(VampireModBlocks.CHALK_BOARD_1);
	public static final RegistryObject<Item> CHAIR_FIX = block(VampireModBlocks.CHAIR_FIX);
	public static final RegistryObject<Item> SALT_CIRCLE = block(VampireModBlocks.SALT_CIRCLE);
	/**
	 * The spawn egg receives the entity's registry object rather than the entity type itself, so
	 * the type is looked up lazily, after entities are registered. The two -1 arguments fill the
	 * egg's two colour parameters.
	 */
	public static final RegistryObject<Item> EYES_SPAWN_EGG = REGISTRY.register("eyes_spawn_egg", () -> new ForgeSpawnEggItem(VampireModEntities.EYES, -1, -1, new Item.Properties()));
	public static final RegistryObject<Item> EARTHEN_STAFF = REGISTRY.register("earthen_staff", () -> new EarthenStaffItem());
	public static final RegistryObject<Item> STAKE = REGISTRY.register("stake", () -> new StakeItem());
	public static final RegistryObject<Item> WHITE_OAK_STAKE = REGISTRY.register("white_oak_stake", () -> new WhiteOakStakeItem());
	public static final RegistryObject<Item> RED_OAK_STAKE = REGISTRY.register("red_oak_stake", () -> new RedOakStakeItem());
	public static final RegistryObject<Item> WHITE_OAK_WOOD = block(VampireModBlocks.WHITE_OAK_WOOD);
	public static final RegistryObject<Item> WHITE_OAK_LOG = block(VampireModBlocks.WHITE_OAK_LOG);
	public static final RegistryObject<Item> WHITE_OAK_PLANKS = block(VampireModBlocks.WHITE_OAK_PLANKS);
	public static final RegistryObject<Item> WHITE_OAK_LEAVES = block(VampireModBlocks.WHITE_OAK_LEAVES);
	public static final RegistryObject<Item> WHITE_OAK_STAIRS = block(VampireModBlocks.WHITE_OAK_STAIRS);
	public static final RegistryObject<Item> WHITE_OAK_SLAB = block(VampireModBlocks.WHITE_OAK_SLAB);
	public static final RegistryObject<Item> WHITE_OAK_FENCE = block(VampireModBlocks.WHITE_OAK_FENCE);
	public static final RegistryObject<Item> WHITE_OAK_FENCE_GATE = block(VampireModBlocks.WHITE_OAK_FENCE_GATE);
	public static final RegistryObject<Item> WHITE_OAK_PRESSURE_PLATE = block(VampireModBlocks.WHITE_OAK_PRESSURE_PLATE);
	public static final RegistryObject<Item> WHITE_OAK_BUTTON = block(VampireModBlocks.WHITE_OAK_BUTTON);
	public static final RegistryObject<Item> RED_OAK_WOOD = block(VampireModBlocks.RED_OAK_WOOD);
	public static final RegistryObject<Item> RED_OAK_LOG = block(VampireModBlocks.RED_OAK_LOG);
	public static final RegistryObject<Item> RED_OAK_PLANKS = block(VampireModBlocks.RED_OAK_PLANKS);
	public static final RegistryObject<Item> RED_OAK_LEAVES = block(VampireModBlocks.RED_OAK_LEAVES);
	public static final RegistryObject<Item> RED_OAK_STAIRS = block(VampireModBlocks.RED_OAK_STAIRS);
	public static final RegistryObject<Item> RED_OAK_SLAB = block(VampireModBlocks.RED_OAK_SLAB);
	public static final RegistryObject<Item> RED_OAK_FENCE = block(VampireModBlocks.RED_OAK_FENCE);
	public static final RegistryObject<Item> RED_OAK_FENCE_GATE = block(VampireModBlocks.RED_OAK_FENCE_GATE);
	public static final RegistryObject<Item> RED_OAK_PRESSURE_PLATE = block(VampireModBlocks.RED_OAK_PRESSURE_PLATE);
	public static final RegistryObject<Item> RED_OAK_BUTTON = block(VampireModBlocks.RED_OAK_BUTTON);
	public static final RegistryObject<Item> PINK_WOOD_WOOD = block(VampireModBlocks.PINK_WOOD_WOOD);
	public static final RegistryObject<Item> PINK_WOOD_LOG = block(VampireModBlocks.PINK_WOOD_LOG);
	public static final RegistryObject<Item> PINK_WOOD_PLANKS = block(VampireModBlocks.PINK_WOOD_PLANKS);
	public static final RegistryObject<Item> PINK_WOOD_LEAVES = block(VampireModBlocks.PINK_WOOD_LEAVES);
	public static final RegistryObject<Item> PINK_WOOD_STAIRS = block(VampireModBlocks.PINK_WOOD_STAIRS);
	public static final RegistryObject<Item> PINK_WOOD_SLAB = block(VampireModBlocks.PINK_WOOD_SLAB);
	public static final RegistryObject<Item> PINK_WOOD_FENCE = block(VampireModBlocks.PINK_WOOD_FENCE);
	public static final RegistryObject<Item> PINK_WOOD_FENCE_GATE = block(VampireModBlocks.PINK_WOOD_FENCE_GATE);
	public static final RegistryObject<Item> PINK_WOOD_PRESSURE_PLATE = block(VampireModBlocks.PINK_WOOD_PRESSURE_PLATE);
	public static final RegistryObject<Item> PINK_WOOD_BUTTON = block(VampireModBlocks.PINK_WOOD_BUTTON);
	/**
	 * The stored id is "doppleganger_blood_bottle" although the class is DopplegangerBloodItem.
	 * Saved items, recipes and models refer to this id, so changing the string breaks existing
	 * references, while renaming the class or field does not.
	 */
	public static final RegistryObject<Item> DOPPLEGANGER_BLOOD_BOTTLE = REGISTRY.register("doppleganger_blood_bottle", () -> new DopplegangerBloodItem());
	public static final RegistryObject<Item> HYBRID_BLOOD = REGISTRY.register("hybrid_blood", () -> new HybridBloodItem());
	public static final RegistryObject<Item> VAMPIRE_BLOOD_BOTTLE = REGISTRY.register("vampire_blood_bottle", () -> new VampireBloodBottleItem());
	public static final RegistryObject<Item> TWIN_BLOOD_BOTTLE = REGISTRY.register("twin_blood_bottle", () -> new TwinBloodBottleItem());
	public static final RegistryObject<Item> DOPPLEGANGER_BLOOD_BOWL = REGISTRY.register("doppleganger_blood_bowl", () -> new DopplegangerBloodBowlItem());
	public static final RegistryObject<Item> HYBRID_BLOOD_BOWL = REGISTRY.register("hybrid_blood_bowl", () -> new HybridBloodBowlItem());
	public static final RegistryObject<Item> TWIN_BLOOD_BOWL = REGISTRY.register("twin_blood_bowl", () -> new TwinBloodBowlItem());
	public static final RegistryObject<Item> BLOOD_BOTTLE = REGISTRY.register("blood_bottle", () -> new BloodBottleItem());
	public static final RegistryObject<Item> BLOOD_BOWL = REGISTRY.register("blood_bowl", () -> new BloodBowlItem());
	public static final RegistryObject<Item> RINGLEFT_SPAWN_EGG = REGISTRY.register("ringleft_spawn_egg", () -> new ForgeSpawnEggItem(VampireModEntities.RINGLEFT, -1, -1, new Item.Properties()));
	public static final RegistryObject<Item> SIPHON_SPAWN_EGG = REGISTRY.register("siphon_spawn_egg", () -> new ForgeSpawnEggItem(VampireModEntities.SIPHON, -1, -1, new Item.Properties()));
	public static final RegistryObject<Item> MOONLIGHT_RING = REGISTRY.register("moonlight_ring", () -> new MoonlightRingItem());
	public static final RegistryObject<Item> MOON_STONE = REGISTRY.register("moon_stone", () -> new MoonStoneItem());
	public static final RegistryObject<Item> GUIDE_BOOK = REGISTRY.register("guide_book", () -> new GuideBookItem());
	public static final RegistryObject<Item> REROLL_ITEM = REGISTRY.register("reroll_item", () -> new RerollItemItem());
	public static final RegistryObject<Item> MOONLIGHT_RING_CREATION = REGISTRY.register("moonlight_ring_creation", () -> new MoonlightRingCreationItem());
	public static final RegistryObject<Item> GRAVE = block(VampireModBlocks.GRAVE);
	public static final RegistryObject<Item> CROSS_BLOCK = block(VampireModBlocks.CROSS_BLOCK);
	public static final RegistryObject<Item> TOMBSTONE = block(VampireModBlocks.TOMBSTONE);
	/**
	 * This is a standalone item, separate from the BlockItem registered on the next line under the
	 * placed block's own id. The two are therefore distinct registry entries with different ids.
	 */
	public static final RegistryObject<Item> MORROCANTOTEMITEM = REGISTRY.register("morrocantotemitem", () -> new MorrocantotemitemItem());
	public static final RegistryObject<Item> MORROCANTOTEMPLACED = block(VampireModBlocks.MORROCANTOTEMPLACED);
	public static final RegistryObject<Item> VERVAIN = block(VampireModBlocks.VERVAIN);
	public static final RegistryObject<Item> DESICATION_ENTITY_SPAWN_EGG = REGISTRY.register("desication_entity_spawn_egg", () -> new ForgeSpawnEggItem(VampireModEntities.DESICATION_ENTITY, -1, -1, new Item.Properties()));
	public static final RegistryObject<Item> VAMPIRE_ENTITY_SPAWN_EGG = REGISTRY.register("vampire_entity_spawn_egg", () -> new ForgeSpawnEggItem(VampireModEntities.VAMPIRE_ENTITY, -1, -1, new Item.Properties()));
	public static final RegistryObject<Item> AUGISTINESYRINGE = REGISTRY.register("augistinesyringe", () -> new AugistinesyringeItem());
	public static final RegistryObject<Item> CURSED_APPLE = REGISTRY.register("cursed_apple", () -> new CursedAppleItem());
	/**
	 * This follows the tomb pattern: the id comes from the coffin block, the block is wrapped in
	 * VampireCoffinDisplayItem, and it is resolved only when the supplier runs.
	 */
	public static final RegistryObject<Item> VAMPIRE_COFFIN = REGISTRY.register(VampireModBlocks.VAMPIRE_COFFIN.getId().m_135815_(), () -> new VampireCoffinDisplayItem(VampireModBlocks.VAMPIRE_COFFIN.get(), new Item.Properties()));
	public static final RegistryObject<Item> RITUAL_CIRCLE = block(VampireModBlocks.RITUAL_CIRCLE);
	public static final RegistryObject<Item> SALT = REGISTRY.register("salt", () -> new SaltItem());
	public static final RegistryObject<Item> SPIRIT_SPAWN_EGG = REGISTRY.register("spirit_spawn_egg", () -> new ForgeSpawnEggItem(VampireModEntities.SPIRIT, -1, -1, new Item.Properties()));
	public static final RegistryObject<Item> HEART = REGISTRY.register("heart", () -> new HeartItem());
	public static final RegistryObject<Item> TRAVELER_DAGGER = REGISTRY.register("traveler_dagger", () -> new TravelerDaggerItem());
	public static final RegistryObject<Item> NECKLACE_OF_VITALITY = REGISTRY.register("necklace_of_vitality", () -> new NecklaceOfVitalityItem());
	public static final RegistryObject<Item> CHARM_OF_BLEED = REGISTRY.register("charm_of_bleed", () -> new CharmOfBleedItem());
	public static final RegistryObject<Item> CHARM_OF_MAGIC = REGISTRY.register("charm_of_magic", () -> new CharmOfMagicItem());
	public static final RegistryObject<Item> QUEST_BOARD = block(VampireModBlocks.QUEST_BOARD);
	public static final RegistryObject<Item> WEREWOLF_VENOM_BOTTLE = REGISTRY.register("werewolf_venom_bottle", () -> new WerewolfVenomBottleItem());
	public static final RegistryObject<Item> VERVAIN_WATER_BOTTLE = REGISTRY.register("vervain_water_bottle", () -> new VervainWaterBottleItem());
	public static final RegistryObject<Item> BLOOD_SWORD = REGISTRY.register("blood_sword", () -> new BloodSwordItem());
	public static final RegistryObject<Item> IMMORTAL_SYRUM = REGISTRY.register("immortal_syrum", () -> new ImmortalSyrumItem());
	public static final RegistryObject<Item> HELL_PORTAL_SPAWN_EGG = REGISTRY.register("hell_portal_spawn_egg", () -> new ForgeSpawnEggItem(VampireModEntities.HELL_PORTAL, -1, -1, new Item.Properties()));
	public static final RegistryObject<Item> CURE = REGISTRY.register("cure", () -> new CureItem());
	/**
	 * Each of these three blocks gets its own plain BlockItem, so all three appear as separate
	 * items with separate ids.
	 */
	public static final RegistryObject<Item> THE_CURE_BOX = block(VampireModBlocks.THE_CURE_BOX);
	public static final RegistryObject<Item> THE_CURE_BOX_CLOSED = block(VampireModBlocks.THE_CURE_BOX_CLOSED);
	public static final RegistryObject<Item> THE_CURE_BOX_OPENED = block(VampireModBlocks.THE_CURE_BOX_OPENED);
	public static final RegistryObject<Item> BLOCK_ENTITY_SPAWN_EGG = REGISTRY.register("block_entity_spawn_egg", () -> new ForgeSpawnEggItem(VampireModEntities.BLOCK_ENTITY, -1, -1, new Item.Properties()));
	public static final RegistryObject<Item> RITUAL_PILLAR_BLOCK = block(VampireModBlocks.RITUAL_PILLAR_BLOCK);
	public static final RegistryObject<Item> WITCH_REMANANTS = block(VampireModBlocks.WITCH_REMANANTS);
	/**
	 * This is the last registration. Field order below REGISTRY only sets the order in which
	 * entries are queued, so new items can be added anywhere after it, as long as their ids stay
	 * unique.
	 */
	public static final RegistryObject<Item> SANGUNUIM_KNOT = REGISTRY.register("sangunuim_knot", () -> new SangunuimKnotItem());

	// Registers a plain BlockItem under the same id as the given block
	private static RegistryObject<Item> block(RegistryObject<Block> block) {
		// The method captures the block's RegistryObject rather than the Block, so block.get()
		// runs inside the supplier once blocks exist. getId() is usable right away, and the path
		// from m_135815_ becomes the item id in this register's namespace. Passing a block whose
		// path is already taken by a literal id in this class would throw a duplicate-registration
		// error.
		return REGISTRY.register(block.getId().m_135815_(), () -> new BlockItem(block.get(), new Item.Properties()));
	}
}
