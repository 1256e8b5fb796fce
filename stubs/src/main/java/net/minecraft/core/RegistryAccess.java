// Stand-in for Minecraft's RegistryAccess (host, not rebuilt): the game's data registries (empty until filled).
package net.minecraft.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {
    RegistryAccess BUILTIN = new RegistryAccess() {
        private final Map<ResourceKey<?>, Registry<?>> registries = new ConcurrentHashMap<>();

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
            // Creates an empty registry for an unknown key, where Minecraft's registryOrThrow
            // throws.
            return (Registry<E>) registries.computeIfAbsent(key, k -> new MappedRegistry((ResourceKey) k));
        }
    };

    <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key);
}
