// Stand-in for Minecraft's Blocks (host, not rebuilt): the vanilla blocks the mod names, registered once.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.ForgeRegistries;

public class Blocks {
    public static final Block f_50016_ = register("air", new AirBlock(props().m_60910_()));
    /**
     * Stone and blackstone get only strength here. Minecraft also requires the right tool for
     * drops and sets map colour and sound.
     */
    public static final Block f_50069_ = register("stone", new Block(props().m_60913_(1.5f, 6)));
    public static final Block f_50730_ = register("blackstone", new Block(props().m_60913_(1.5f, 6)));
    public static final Block f_49992_ = register("sand", new Block(props().m_60978_(0.5f).m_60918_(SoundType.f_56746_)));
    public static final Block f_50036_ = register("dead_bush", new BushBlock(props().m_60910_().m_60966_().m_60918_(SoundType.f_56740_)));
    public static final Block f_152587_ = register("lightning_rod", new Block(props().m_60913_(3, 6).m_60955_()));
    /**
     * This stub uses an anonymous skull with no behaviour, where Minecraft uses WitherSkullBlock,
     * which can build the wither.
     */
    public static final Block f_50312_ = register("wither_skeleton_skull", new AbstractSkullBlock(props().m_60978_(1)) {
    });
    public static final Block f_50705_ = register("oak_planks", new Block(props().m_60913_(2, 3)));
    public static final Block f_50411_ = register("smooth_stone_slab", new SlabBlock(props().m_60913_(2, 6)));
    /**
     * Fire gets no light level here; Minecraft's fire emits light 15.
     */
    public static final Block f_50083_ = register("fire", new FireBlock(props()));
    public static final Block f_152482_ = register("candle", new CandleBlock(props().m_60978_(0.1f).m_60955_()));
    public static final Block f_50256_ = register("cauldron", new Block(props().m_60978_(2).m_60955_()));
    public static final Block f_152476_ = register("water_cauldron", new Block(props().m_60978_(2).m_60955_()));
    public static final Block f_152477_ = register("lava_cauldron", new Block(props().m_60978_(2).m_60955_()));
    public static final Block f_152478_ = register("powder_snow_cauldron", new Block(props().m_60978_(2).m_60955_()));
    public static final Block f_50085_ = register("spawner", new Block(props().m_60978_(5)));
    public static final Block f_50077_ = register("tnt", new Block(props().m_60966_()));
    public static final Block f_50260_ = register("dragon_egg", new Block(props().m_60913_(3, 9)));
    public static final Block f_50273_ = register("command_block", unbreakable());
    public static final Block f_50569_ = register("barrier", unbreakable());
    public static final Block f_220863_ = register("reinforced_deepslate", new Block(props().m_60913_(55, 1200)));
    public static final Block f_50722_ = register("end_gateway", unbreakable());
    public static final Block f_152491_ = register("light", unbreakable());
    public static final Block f_50729_ = register("jigsaw", unbreakable());
    public static final Block f_50724_ = register("structure_block", unbreakable());
    public static final Block f_50265_ = register("end_portal_frame", unbreakable());
    public static final Block f_50258_ = register("end_portal", unbreakable());
    public static final Block f_50056_ = register("chain_command_block", unbreakable());
    public static final Block f_50057_ = register("repeating_command_block", unbreakable());

    private static BlockBehaviour.Properties props() {
        return BlockBehaviour.Properties.m_284310_();
    }

    private static Block unbreakable() {
        return new Block(props().m_60913_(-1, 3600000));
    }

    private static Block register(String name, Block block) {
        ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", name), block);
        return block;
    }
}
