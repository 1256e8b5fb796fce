// Stand-in for Minecraft's SoundType (host, not rebuilt): a block material's sounds (only the break sound is asked for).
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    public static final SoundType f_56736_ = new SoundType("wood");
    public static final SoundType f_56739_ = new SoundType("gravel");
    public static final SoundType f_56740_ = new SoundType("grass");
    public static final SoundType f_56742_ = new SoundType("stone");
    public static final SoundType f_56746_ = new SoundType("sand");
    private final SoundEvent breakSound;

    private SoundType(String material) {
        breakSound = SoundEvent.m_262824_(new ResourceLocation("minecraft", "block." + material + ".break"));
    }

    public SoundEvent m_56775_() {
        return breakSound;
    }
}
