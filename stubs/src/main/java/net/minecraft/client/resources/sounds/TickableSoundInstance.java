// Stand-in for Minecraft's TickableSoundInstance (host, not rebuilt): a sound updated every tick until stopped.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    boolean m_7801_();

    void m_7788_();
}
