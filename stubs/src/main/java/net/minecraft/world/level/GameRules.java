// Stand-in for Minecraft's GameRules (host, not rebuilt): named rules with real values, made on first read.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;


public class GameRules {
    private static final Map<GameRules.Key<?>, GameRules.Type<?>> TYPES = new ConcurrentHashMap<>();
    public static final GameRules.Key<GameRules.BooleanValue> f_46136_ = m_46189_("doTileDrops", GameRules.Category.DROPS, GameRules.BooleanValue.m_46250_(true));
    public static final GameRules.Key<GameRules.BooleanValue> f_46140_ = m_46189_("doDaylightCycle", GameRules.Category.UPDATES, GameRules.BooleanValue.m_46250_(true));
    private final Map<GameRules.Key<?>, GameRules.Value<?>> rules = new HashMap<>();

    /**
     * The category is ignored, and registering a name twice just adds another key here, where
     * Minecraft throws on a duplicate registration.
     */
    public static <T extends GameRules.Value<T>> GameRules.Key<T> m_46189_(String name, GameRules.Category category, GameRules.Type<T> type) {
        GameRules.Key<T> key = new GameRules.Key<>(name);
        TYPES.put(key, type);
        return key;
    }

    @SuppressWarnings("unchecked")
    public <T extends GameRules.Value<T>> T m_46170_(GameRules.Key<T> key) {
        // A rule is made from its registered default on first read; Minecraft builds every rule
        // when GameRules is constructed.
        return (T) rules.computeIfAbsent(key, k -> TYPES.get(k).factory.get());
    }

    public boolean m_46207_(GameRules.Key<GameRules.BooleanValue> key) {
        return m_46170_(key).m_46223_();
    }

    /**
     * Keys have no equals or hashCode here, so two keys with the same name are different keys;
     * Minecraft's Key compares by id.
     */
    public static final class Key<T extends GameRules.Value<T>> {
        private final String id;

        Key(String id) {
            this.id = id;
        }

        @Override
        public String toString() {
            return id;
        }
    }

    public static class Type<T extends GameRules.Value<T>> {
        private final Supplier<T> factory;

        Type(Supplier<T> factory) {
            this.factory = factory;
        }
    }

    public abstract static class Value<T extends GameRules.Value<T>> {
    }

    /**
     * There is no setter here, so a value keeps its default.
     */
    public static class BooleanValue extends GameRules.Value<GameRules.BooleanValue> {
        private boolean value;

        private BooleanValue(boolean value) {
            this.value = value;
        }

        public static GameRules.Type<GameRules.BooleanValue> m_46250_(boolean defaultValue) {
            return new GameRules.Type<>(() -> new GameRules.BooleanValue(defaultValue));
        }

        public boolean m_46223_() {
            return value;
        }
    }

    public enum Category {
        PLAYER, MOBS, SPAWNING, DROPS, UPDATES, CHAT, MISC
    }
}
