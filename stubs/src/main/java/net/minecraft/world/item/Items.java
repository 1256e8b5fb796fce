// Stand-in for Minecraft's Items (host, not rebuilt): vanilla items, each created once and registered in ForgeRegistries.ITEMS.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

public class Items {
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    public static final Item f_41830_ = register("sand", new BlockItem(Blocks.f_49992_, new Item.Properties()));
    public static final Item f_41866_ = register("dead_bush", new BlockItem(Blocks.f_50036_, new Item.Properties()));
    public static final Item f_151041_ = register("lightning_rod", new BlockItem(Blocks.f_152587_, new Item.Properties()));
    public static final Item f_42679_ = register("wither_skeleton_skull",
            new BlockItem(Blocks.f_50312_, new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    public static final Item f_42399_ = register("bowl", new Item(new Item.Properties()));
    public static final Item f_42416_ = register("iron_ingot", new Item(new Item.Properties()));
    /**
     * Foods here carry no effects and no meat flag: in Minecraft the golden apple also gives
     * regeneration and absorption, rotten flesh may cause hunger, the spider eye poisons, and
     * rotten flesh and cooked beef or porkchop count as meat.
     */
    public static final Item f_42436_ = register("golden_apple", new Item(new Item.Properties().m_41497_(Rarity.RARE)
            .m_41489_(new FoodProperties.Builder().m_38760_(4).m_38758_(1.2F).m_38765_().m_38767_())));
    public static final Item f_42500_ = register("bone", new Item(new Item.Properties()));
    public static final Item f_42534_ = register("lapis_lazuli", new Item(new Item.Properties()));
    public static final Item f_42545_ = register("ender_eye", new Item(new Item.Properties()));
    public static final Item f_42583_ = register("rotten_flesh", new Item(new Item.Properties()
            .m_41489_(new FoodProperties.Builder().m_38760_(4).m_38758_(0.1F).m_38767_())));
    public static final Item f_42584_ = register("ender_pearl", new Item(new Item.Properties().m_41487_(16)));
    public static final Item f_42585_ = register("blaze_rod", new Item(new Item.Properties()));
    public static final Item f_42586_ = register("ghast_tear", new Item(new Item.Properties()));
    public static final Item f_42590_ = register("glass_bottle", new Item(new Item.Properties()));
    public static final Item f_42591_ = register("spider_eye", new Item(new Item.Properties()
            .m_41489_(new FoodProperties.Builder().m_38760_(2).m_38758_(0.8F).m_38767_())));
    public static final Item f_42592_ = register("fermented_spider_eye", new Item(new Item.Properties()));
    public static final Item f_42593_ = register("blaze_powder", new Item(new Item.Properties()));
    public static final Item f_42616_ = register("emerald", new Item(new Item.Properties()));
    public static final Item f_42690_ = register("enchanted_book",
            new Item(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));
    public static final Item f_42692_ = register("quartz", new Item(new Item.Properties()));
    public static final Item f_42714_ = register("phantom_membrane", new Item(new Item.Properties()));
    public static final Item f_42716_ = register("heart_of_the_sea", new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    public static final Item AIR = f_41852_;
    public static final Item EMERALD = f_42616_;

    static {
        register("stone", new BlockItem(Blocks.f_50069_, new Item.Properties()));
        register("blackstone", new BlockItem(Blocks.f_50730_, new Item.Properties()));
        register("stick", new Item(new Item.Properties()));
        register("diamond", new Item(new Item.Properties()));
        // Netherite ingot and scrap are not fire resistant here, unlike Minecraft's, which survive
        // fire and lava as dropped items.
        register("netherite_ingot", new Item(new Item.Properties()));
        register("netherite_scrap", new Item(new Item.Properties()));
        register("nether_star", new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));
        register("arrow", new Item(new Item.Properties()));
        register("bucket", new Item(new Item.Properties().m_41487_(16)));
        // Water and lava buckets are plain items here, so they place no fluid and leave no empty
        // bucket as a crafting remainder, unlike Minecraft's bucket items.
        register("water_bucket", new Item(new Item.Properties().m_41487_(1)));
        register("lava_bucket", new Item(new Item.Properties().m_41487_(1)));
        register("bread", new Item(new Item.Properties()
                .m_41489_(new FoodProperties.Builder().m_38760_(5).m_38758_(0.6F).m_38767_())));
        register("cooked_beef", new Item(new Item.Properties()
                .m_41489_(new FoodProperties.Builder().m_38760_(8).m_38758_(0.8F).m_38767_())));
        register("cooked_porkchop", new Item(new Item.Properties()
                .m_41489_(new FoodProperties.Builder().m_38760_(8).m_38758_(0.8F).m_38767_())));
        register("potion", new PotionItem(new Item.Properties().m_41487_(1)));
        register("iron_sword", new SwordItem(Tiers.IRON, 3, -2.4F, new Item.Properties()));
        register("iron_shovel", new ShovelItem(Tiers.IRON, 1.5F, -3.0F, new Item.Properties()));
        register("iron_pickaxe", new PickaxeItem(Tiers.IRON, 1, -2.8F, new Item.Properties()));
        register("iron_axe", new AxeItem(Tiers.IRON, 6.0F, -3.1F, new Item.Properties()));
        register("iron_hoe", new HoeItem(Tiers.IRON, -2, -1.0F, new Item.Properties()));
        register("diamond_sword", new SwordItem(Tiers.DIAMOND, 3, -2.4F, new Item.Properties()));
        register("bow", new BowItem(new Item.Properties().m_41503_(384)));
        register("crossbow", new CrossbowItem(new Item.Properties().m_41503_(465)));
        register("fishing_rod", new FishingRodItem(new Item.Properties().m_41503_(64)));
        register("flint_and_steel", new FlintAndSteelItem(new Item.Properties().m_41503_(64)));
        register("shears", new ShearsItem(new Item.Properties().m_41503_(238)));
        register("shield", new ShieldItem(new Item.Properties().m_41503_(336)));
        register("trident", new TridentItem(new Item.Properties().m_41503_(250)));
        // Every other vanilla block that the host defines gets its plain block item.
        for (Block block : ForgeRegistries.BLOCKS.getValues()) {
            ResourceLocation key = ForgeRegistries.BLOCKS.getKey(block);
            // Minecraft gives no item to some blocks, such as water or fire; here any minecraft
            // block still without an item gets a plain block item.
            if (key.m_135827_().equals("minecraft") && !ForgeRegistries.ITEMS.containsKey(key))
                ForgeRegistries.ITEMS.register(key, new BlockItem(block, new Item.Properties()));
        }
    }

    private static Item register(String name, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", name), item);
        return item;
    }
}
