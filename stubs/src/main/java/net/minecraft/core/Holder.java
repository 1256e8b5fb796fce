// Stand-in for Minecraft's Holder (host, not rebuilt): a value with its registry key (Forge makes it a Supplier).
package net.minecraft.core;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> extends Supplier<T> {
    T m_203334_();

    boolean m_203565_(ResourceKey<T> key);

    @Override
    default T get() {
        return m_203334_();
    }

    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public T m_203334_() {
            return value;
        }

        @Override
        public boolean m_203565_(ResourceKey<T> other) {
            return key == other;
        }
    }
}
