// Stand-in for Minecraft's ClientLevel (host, not rebuilt): the client's copy of a level.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    public void m_104630_(int id, Entity entity) {
        entity.m_20234_(id);
        m_7967_(entity);
    }
}
