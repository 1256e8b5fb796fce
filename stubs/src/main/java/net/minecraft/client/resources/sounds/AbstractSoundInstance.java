// Stand-in for Minecraft's AbstractSoundInstance (host, not rebuilt): a sound event with its source, volume, pitch and looping.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * Holds no x, y or z position, unlike Minecraft, whose sound instances keep coordinates.
 */
public abstract class AbstractSoundInstance implements SoundInstance {
    protected final SoundEvent event;
    protected final SoundSource f_119571_;
    protected float f_119573_ = 1.0f;
    protected float f_119574_ = 1.0f;
    protected boolean f_119578_;
    protected int f_119579_;
    protected SoundInstance.Attenuation f_119580_ = SoundInstance.Attenuation.LINEAR;
    protected boolean f_119582_;
    protected RandomSource f_235068_;

    protected AbstractSoundInstance(SoundEvent event, SoundSource source, RandomSource random) {
        this.event = event;
        this.f_119571_ = source;
        this.f_235068_ = random;
    }
}
