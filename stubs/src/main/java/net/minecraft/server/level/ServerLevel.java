// Stand-in for Minecraft's ServerLevel (host, not rebuilt): a server-side level with its tick, saved data and players.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final StructureManager structureManager = new StructureManager();
    private final ServerChunkCache chunkCache = new ServerChunkCache();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public void tick() {
        gameTime++;
        if (m_46469_().m_46207_(GameRules.f_46140_))
            dayTime++;
        for (Entity e : List.copyOf(entities))
            if (live(e))
                e.m_8119_();
        entities.removeIf(e -> !live(e));
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    @Override
    public ServerLevel m_6018_() {
        return this;
    }

    @Override
    public GameRules m_46469_() {
        ServerLevel overworld = server.m_129783_();
        return overworld == this || overworld == null ? super.m_46469_() : overworld.m_46469_();
    }

    @Override
    public ServerChunkCache m_7726_() {
        return chunkCache;
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    public StructureManager m_215010_() {
        return structureManager;
    }

    /**
     * Always 0 here. The game returns the world seed.
     */
    public long m_7328_() {
        return 0L;
    }

    /**
     * A fixed spawn point. The game returns the spawn stored in the level data.
     */
    public BlockPos m_220360_() {
        return new BlockPos(0, 64, 0);
    }

    public void m_8615_(long time) {
        dayTime = time;
    }

    /**
     * The clear and rain durations are ignored. The game stores them in the level data, and its
     * rain and thunder levels change gradually rather than switching at once.
     */
    public void m_8606_(int clearTime, int rainTime, boolean raining, boolean thundering) {
        this.raining = raining;
        this.thundering = thundering;
    }

    public void m_143261_(ServerPlayer player, Entity.RemovalReason reason) {
        entities.remove(player);
    }

    public Entity m_8791_(UUID id) {
        for (Entity e : entities)
            if (live(e) && e.m_20148_().equals(id))
                return e;
        return null;
    }

    public Entity getEntity(UUID id) {
        return m_8791_(id);
    }

    public Iterable<Entity> m_8583_() {
        List<Entity> all = new ArrayList<>();
        for (Entity e : entities)
            if (live(e))
                all.add(e);
        return all;
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        return m_8795_(p -> true);
    }

    public List<ServerPlayer> m_8795_(Predicate<? super ServerPlayer> filter) {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : entities)
            if (live(e) && e instanceof ServerPlayer p && filter.test(p))
                players.add(p);
        return players;
    }

    /**
     * No packet is sent to any player's connection, so their `sent` lists stay empty. Only the
     * local single-player client sees the particles, and the count still includes every nearby
     * player.
     */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        int seen = 0;
        Minecraft mc = Minecraft.m_91087_();
        for (ServerPlayer p : m_6907_())
            if (p.m_20275_(x, y, z) < 32 * 32) {
                seen++;
                if (mc.f_91074_ != null && mc.f_91073_ != null && p.m_20148_().equals(mc.f_91074_.m_20148_()))
                    showOnClient(mc.f_91073_, particle, x, y, z, count, dx, dy, dz, speed);
            }
        return seen;
    }

    // The particle packet reaches the single-player client, which spawns as ClientPacketListener does.
    private void showOnClient(ClientLevel level, ParticleOptions particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        if (count == 0) {
            level.m_7106_(particle, x, y, z, speed * dx, speed * dy, speed * dz);
            return;
        }
        for (int i = 0; i < count; i++)
            level.m_7106_(particle, x + f_46441_.m_188583_() * dx, y + f_46441_.m_188583_() * dy, z + f_46441_.m_188583_() * dz,
                    f_46441_.m_188583_() * speed, f_46441_.m_188583_() * speed, f_46441_.m_188583_() * speed);
    }
}
