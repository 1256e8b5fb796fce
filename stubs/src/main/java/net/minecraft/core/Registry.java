// Stand-in for Minecraft's Registry (host, not rebuilt): ids to values and back.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    ResourceLocation m_7981_(T value);

    Optional<ResourceKey<T>> m_7854_(T value);

    boolean m_7804_(ResourceLocation id);
}
