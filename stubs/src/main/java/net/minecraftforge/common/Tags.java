// Stand-in for Forge's Tags (host, not rebuilt): the forge: tag keys the mod checks.
package net.minecraftforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;

/**
 * Forge's Tags holds many more groups and keys; only these three exist here.
 */
public class Tags {
    public static class Blocks {
        public static final TagKey<Block> ORES = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("forge", "ores"));
        public static final TagKey<Block> STORAGE_BLOCKS = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("forge", "storage_blocks"));
    }

    public static class EntityTypes {
        public static final TagKey<EntityType<?>> BOSSES = TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("forge", "bosses"));
    }
}
