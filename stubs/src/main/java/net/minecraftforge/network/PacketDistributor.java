// Stand-in for Forge's PacketDistributor (host, not rebuilt): picks the server players a message goes to.
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Here a target only lists the chosen players, worked out again at each players() call; Forge's
 * PacketTarget instead carries a packet-sending function and a direction, not a player list.
 */
public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(p -> List.of(p));
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(v -> players(p -> true));
    // Tracking is approximated as "in the same level".
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF =
            new PacketDistributor<>(e -> players(p -> p == e || p.m_9236_() == e.m_9236_()));
    public static final PacketDistributor<TargetPoint> NEAR = new PacketDistributor<>(tp -> players(p -> {
        double dx = tp.x - p.m_20185_();
        double dy = tp.y - p.m_20186_();
        double dz = tp.z - p.m_20189_();
        return p.m_9236_().m_46472_() == tp.dim && dx * dx + dy * dy + dz * dz < tp.r2 * tp.r2;
    }));

    private final Function<T, List<ServerPlayer>> targets;

    private PacketDistributor(Function<T, List<ServerPlayer>> targets) {
        this.targets = targets;
    }

    private static List<ServerPlayer> players(Predicate<ServerPlayer> filter) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? List.of() : server.m_6846_().m_11314_().stream().filter(filter).toList();
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(() -> targets.apply(input.get()));
    }

    public PacketTarget noArg() {
        return new PacketTarget(() -> targets.apply(null));
    }

    public static class TargetPoint {
        public final double x;
        public final double y;
        public final double z;
        public final double r2;
        public final ResourceKey<Level> dim;

        public TargetPoint(double x, double y, double z, double r2, ResourceKey<Level> dim) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.r2 = r2;
            this.dim = dim;
        }
    }

    public static class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;

        PacketTarget(Supplier<List<ServerPlayer>> players) {
            this.players = players;
        }

        public List<ServerPlayer> players() {
            return players.get();
        }
    }
}
