// Stand-in for Minecraft's EntityTypeTest (host, not rebuilt): casts an entity to a type when it is of that type.
package net.minecraft.world.level.entity;

public interface EntityTypeTest<B, T extends B> {
    T m_141992_(B entity);
}
