/*
 * Declares every block in the vampire namespace as a lazily built entry in one Forge
 * DeferredRegister. Each public static field holds a RegistryObject handle. The handle's supplier
 * constructs the block only when Forge fills the block registry, so static code can refer to the
 * handle long before the block exists. Other code reads a block through the field's get(), which
 * resolves only after registration has run. The set covers three ten-piece wood families, plus
 * standalone ritual, grave and furniture blocks.
 */
package net.mcreator.vampire.init;

import net.mcreator.vampire.block.ChairFixBlock;
import net.mcreator.vampire.block.ChalkBoard1Block;
import net.mcreator.vampire.block.CrossBlockBlock;
import net.mcreator.vampire.block.GraveBlock;
import net.mcreator.vampire.block.MorrocantotemplacedBlock;
import net.mcreator.vampire.block.PinkWoodButtonBlock;
import net.mcreator.vampire.block.PinkWoodFenceBlock;
import net.mcreator.vampire.block.PinkWoodFenceGateBlock;
import net.mcreator.vampire.block.PinkWoodLeavesBlock;
import net.mcreator.vampire.block.PinkWoodLogBlock;
import net.mcreator.vampire.block.PinkWoodPlanksBlock;
import net.mcreator.vampire.block.PinkWoodPressurePlateBlock;
import net.mcreator.vampire.block.PinkWoodSlabBlock;
import net.mcreator.vampire.block.PinkWoodStairsBlock;
import net.mcreator.vampire.block.PinkWoodWoodBlock;
import net.mcreator.vampire.block.QuestBoardBlock;
import net.mcreator.vampire.block.RedOakButtonBlock;
import net.mcreator.vampire.block.RedOakFenceBlock;
import net.mcreator.vampire.block.RedOakFenceGateBlock;
import net.mcreator.vampire.block.RedOakLeavesBlock;
import net.mcreator.vampire.block.RedOakLogBlock;
import net.mcreator.vampire.block.RedOakPlanksBlock;
import net.mcreator.vampire.block.RedOakPressurePlateBlock;
import net.mcreator.vampire.block.RedOakSlabBlock;
import net.mcreator.vampire.block.RedOakStairsBlock;
import net.mcreator.vampire.block.RedOakWoodBlock;
import net.mcreator.vampire.block.RitualCircleBlock;
import net.mcreator.vampire.block.RitualPillarBlockBlock;
import net.mcreator.vampire.block.SaltCircleBlock;
import net.mcreator.vampire.block.TheCureBoxBlock;
import net.mcreator.vampire.block.TheCureBoxClosedBlock;
import net.mcreator.vampire.block.TheCureBoxOpenedBlock;
import net.mcreator.vampire.block.TombBlock;
import net.mcreator.vampire.block.TombstoneBlock;
import net.mcreator.vampire.block.VampireCoffinBlock;
import net.mcreator.vampire.block.VervainBlock;
import net.mcreator.vampire.block.WhiteOakButtonBlock;
import net.mcreator.vampire.block.WhiteOakFenceBlock;
import net.mcreator.vampire.block.WhiteOakFenceGateBlock;
import net.mcreator.vampire.block.WhiteOakLeavesBlock;
import net.mcreator.vampire.block.WhiteOakLogBlock;
import net.mcreator.vampire.block.WhiteOakPlanksBlock;
import net.mcreator.vampire.block.WhiteOakPressurePlateBlock;
import net.mcreator.vampire.block.WhiteOakSlabBlock;
import net.mcreator.vampire.block.WhiteOakStairsBlock;
import net.mcreator.vampire.block.WhiteOakWoodBlock;
import net.mcreator.vampire.block.WitchRemanantsBlock;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class VampireModBlocks {
	/**
	 * This must stay the first field. Static initializers run in textual order, and every field
	 * below calls REGISTRY.register, so moving this field lower would leave it null when those
	 * calls run. The namespace string becomes the prefix of each id, so "tomb" is stored as
	 * vampire:tomb. The entries turn into real blocks only after REGISTRY is registered on the mod
	 * event bus.
	 */
	public static final DeferredRegister<Block> REGISTRY = DeferredRegister.create(ForgeRegistries.BLOCKS, "vampire");
	/**
	 * Forge calls each supplier once during block registration, and the instance it returns is the
	 * one shared block for that id. Building another TombBlock elsewhere would give an
	 * unregistered copy. Saved worlds and data files refer to the id string, not the field name.
	 * Renaming the string breaks existing references; renaming the field does not.
	 */
	public static final RegistryObject<Block> TOMB = REGISTRY.register("tomb", () -> new TombBlock());
	public static final RegistryObject<Block> CHALK_BOARD_1 = REGISTRY.register("chalk_board_1", () -> new ChalkBoard1Block());
	public static final RegistryObject<Block> CHAIR_FIX = REGISTRY.register("chair_fix", () -> new ChairFixBlock());
	public static final RegistryObject<Block> SALT_CIRCLE = REGISTRY.register("salt_circle", () -> new SaltCircleBlock());
	/**
	 * White oak is the first of three wood families registered with the same ten suffixes: wood,
	 * log, planks, leaves, stairs, slab, fence, fence_gate, pressure_plate and button. A new
	 * family needs all ten fields with distinct id strings, because a name registered twice in the
	 * same DeferredRegister is rejected.
	 */
	public static final RegistryObject<Block> WHITE_OAK_WOOD = REGISTRY.register("white_oak_wood", () -> new WhiteOakWoodBlock());
	public static final RegistryObject<Block> WHITE_OAK_LOG = REGISTRY.register("white_oak_log", () -> new WhiteOakLogBlock());
	public static final RegistryObject<Block> WHITE_OAK_PLANKS = REGISTRY.register("white_oak_planks", () -> new WhiteOakPlanksBlock());
	public static final RegistryObject<Block> WHITE_OAK_LEAVES = REGISTRY.register("white_oak_leaves", () -> new WhiteOakLeavesBlock());
	public static final RegistryObject<Block> WHITE_OAK_STAIRS = REGISTRY.register("white_oak_stairs", () -> new WhiteOakStairsBlock());
	public static final RegistryObject<Block> WHITE_OAK_SLAB = REGISTRY.register("white_oak_slab", () -> new WhiteOakSlabBlock());
	public static final RegistryObject<Block> WHITE_OAK_FENCE = REGISTRY.register("white_oak_fence", () -> new WhiteOakFenceBlock());
	public static final RegistryObject<Block> WHITE_OAK_FENCE_GATE = REGISTRY.register("white_oak_fence_gate", () -> new WhiteOakFenceGateBlock());
	public static final RegistryObject<Block> WHITE_OAK_PRESSURE_PLATE = REGISTRY.register("white_oak_pressure_plate", () -> new WhiteOakPressurePlateBlock());
	public static final RegistryObject<Block> WHITE_OAK_BUTTON = REGISTRY.register("white_oak_button", () -> new WhiteOakButtonBlock());
	/**
	 * Red oak repeats the white oak pattern. Only the id prefix and the block classes differ, so
	 * vampire:red_oak_log and vampire:white_oak_log are independent entries.
	 */
	public static final RegistryObject<Block> RED_OAK_WOOD = REGISTRY.register("red_oak_wood", () -> new RedOakWoodBlock());
	public static final RegistryObject<Block> RED_OAK_LOG = REGISTRY.register("red_oak_log", () -> new RedOakLogBlock());
	public static final RegistryObject<Block> RED_OAK_PLANKS = REGISTRY.register("red_oak_planks", () -> new RedOakPlanksBlock());
	public static final RegistryObject<Block> RED_OAK_LEAVES = REGISTRY.register("red_oak_leaves", () -> new RedOakLeavesBlock());
	public static final RegistryObject<Block> RED_OAK_STAIRS = REGISTRY.register("red_oak_stairs", () -> new RedOakStairsBlock());
	public static final RegistryObject<Block> RED_OAK_SLAB = REGISTRY.register("red_oak_slab", () -> new RedOakSlabBlock());
	public static final RegistryObject<Block> RED_OAK_FENCE = REGISTRY.register("red_oak_fence", () -> new RedOakFenceBlock());
	public static final RegistryObject<Block> RED_OAK_FENCE_GATE = REGISTRY.register("red_oak_fence_gate", () -> new RedOakFenceGateBlock());
	public static final RegistryObject<Block> RED_OAK_PRESSURE_PLATE = REGISTRY.register("red_oak_pressure_plate", () -> new RedOakPressurePlateBlock());
	public static final RegistryObject<Block> RED_OAK_BUTTON = REGISTRY.register("red_oak_button", () -> new RedOakButtonBlock());
	/**
	 * The pink family keeps the word wood in its prefix, which makes this first id pink_wood_wood.
	 * Ids must match exactly as written here.
	 */
	public static final RegistryObject<Block> PINK_WOOD_WOOD = REGISTRY.register("pink_wood_wood", () -> new PinkWoodWoodBlock());
	public static final RegistryObject<Block> PINK_WOOD_LOG = REGISTRY.register("pink_wood_log", () -> new PinkWoodLogBlock());
	public static final RegistryObject<Block> PINK_WOOD_PLANKS = REGISTRY.register("pink_wood_planks", () -> new PinkWoodPlanksBlock());
	public static final RegistryObject<Block> PINK_WOOD_LEAVES = REGISTRY.register("pink_wood_leaves", () -> new PinkWoodLeavesBlock());
	public static final RegistryObject<Block> PINK_WOOD_STAIRS = REGISTRY.register("pink_wood_stairs", () -> new PinkWoodStairsBlock());
	public static final RegistryObject<Block> PINK_WOOD_SLAB = REGISTRY.register("pink_wood_slab", () -> new PinkWoodSlabBlock());
	public static final RegistryObject<Block> PINK_WOOD_FENCE = REGISTRY.register("pink_wood_fence", () -> new PinkWoodFenceBlock());
	public static final RegistryObject<Block> PINK_WOOD_FENCE_GATE = REGISTRY.register("pink_wood_fence_gate", () -> new PinkWoodFenceGateBlock());
	public static final RegistryObject<Block> PINK_WOOD_PRESSURE_PLATE = REGISTRY.register("pink_wood_pressure_plate", () -> new PinkWoodPressurePlateBlock());
	public static final RegistryObject<Block> PINK_WOOD_BUTTON = REGISTRY.register("pink_wood_button", () -> new PinkWoodButtonBlock());
	public static final RegistryObject<Block> GRAVE = REGISTRY.register("grave", () -> new GraveBlock());
	public static final RegistryObject<Block> CROSS_BLOCK = REGISTRY.register("cross_block", () -> new CrossBlockBlock());
	public static final RegistryObject<Block> TOMBSTONE = REGISTRY.register("tombstone", () -> new TombstoneBlock());
	/**
	 * The id morrocantotemplaced is used verbatim. Ids may contain only lowercase letters, digits
	 * and the characters _ - . /, so any replacement name has to keep to that set.
	 */
	public static final RegistryObject<Block> MORROCANTOTEMPLACED = REGISTRY.register("morrocantotemplaced", () -> new MorrocantotemplacedBlock());
	public static final RegistryObject<Block> VERVAIN = REGISTRY.register("vervain", () -> new VervainBlock());
	public static final RegistryObject<Block> VAMPIRE_COFFIN = REGISTRY.register("vampire_coffin", () -> new VampireCoffinBlock());
	public static final RegistryObject<Block> RITUAL_CIRCLE = REGISTRY.register("ritual_circle", () -> new RitualCircleBlock());
	public static final RegistryObject<Block> QUEST_BOARD = REGISTRY.register("quest_board", () -> new QuestBoardBlock());
	/**
	 * The cure box appears as three separate registry entries. The plain, closed and opened forms
	 * are therefore distinct Block objects with their own ids, not states of one block. Code that
	 * moves between them has to place a different block.
	 */
	public static final RegistryObject<Block> THE_CURE_BOX = REGISTRY.register("the_cure_box", () -> new TheCureBoxBlock());
	public static final RegistryObject<Block> THE_CURE_BOX_CLOSED = REGISTRY.register("the_cure_box_closed", () -> new TheCureBoxClosedBlock());
	public static final RegistryObject<Block> THE_CURE_BOX_OPENED = REGISTRY.register("the_cure_box_opened", () -> new TheCureBoxOpenedBlock());
	public static final RegistryObject<Block> RITUAL_PILLAR_BLOCK = REGISTRY.register("ritual_pillar_block", () -> new RitualPillarBlockBlock());
	/**
	 * This is the last entry. To add a block, add a field here with a new id and a matching Block
	 * subclass; nothing else in this class needs to change for the block to be registered.
	 */
	public static final RegistryObject<Block> WITCH_REMANANTS = REGISTRY.register("witch_remanants", () -> new WitchRemanantsBlock());
}
