// Stand-in for Minecraft's Level (host, not rebuilt): one dimension's blocks, entities, time, weather and rules.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_nether"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_end"));
    public static final ResourceKey<Level> OVERWORLD = f_46428_;
    private static final Holder<Biome> PLAINS = new Holder.Reference<>(Biomes.f_48202_, new Biome());
    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final ResourceKey<Level> dimension;
    private final Map<Long, BlockState> blocks = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final GameRules gameRules = new GameRules();
    private final ChunkSource chunkSource = new ChunkSource();
    private final DamageSources damageSources = new DamageSources();
    protected long gameTime;
    protected long dayTime;
    protected boolean raining;
    protected boolean thundering;
    private Difficulty difficulty = Difficulty.NORMAL;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.f_46443_ = isClientSide;
    }

    @Override
    public boolean m_5776_() {
        return f_46443_;
    }

    public boolean isClientSide() {
        return m_5776_();
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public ResourceKey<Level> dimension() {
        return m_46472_();
    }

    public MinecraftServer m_7654_() {
        return null;
    }

    public RegistryAccess m_9598_() {
        return RegistryAccess.BUILTIN;
    }

    public DamageSources m_269111_() {
        return damageSources;
    }

    public GameRules m_46469_() {
        return gameRules;
    }

    @Override
    public Difficulty m_46791_() {
        return difficulty;
    }

    /**
     * Chunk inhabited time is fixed at 0 and moon brightness at 0.25; Minecraft reads both from
     * the chunk and the moon phase.
     */
    public DifficultyInstance m_6436_(BlockPos pos) {
        return new DifficultyInstance(difficulty, dayTime, 0, 0.25f);
    }

    // time and weather

    public long m_46467_() {
        return gameTime;
    }

    public long getGameTime() {
        return m_46467_();
    }

    public long m_46468_() {
        return dayTime;
    }

    public long getDayTime() {
        return m_46468_();
    }

    private boolean hasFixedTime() {
        return dimension == f_46429_ || dimension == f_46430_;
    }

    /**
     * Day is judged from day time alone: before 13000 or from 23000 in each 24000-tick day, so
     * dayTime 37000 gives 13000 and night. Minecraft uses sky darkening instead, so rain does not
     * shorten the day here.
     */
    public boolean m_46461_() {
        long t = Math.floorMod(dayTime, 24000L);
        return !hasFixedTime() && (t < 13000 || t >= 23000);
    }

    public int m_46941_() {
        return (int) Math.floorMod(dayTime / 24000L, 8L);
    }

    public boolean m_46471_() {
        return raining;
    }

    public boolean m_46470_() {
        return raining && thundering;
    }

    public boolean m_46758_(BlockPos pos) {
        return m_46471_() && m_45527_(pos);
    }

    // blocks

    public int m_141937_() {
        return dimension == f_46428_ ? -64 : 0;
    }

    public int m_151558_() {
        return dimension == f_46428_ ? 320 : 256;
    }

    private boolean outsideHeight(BlockPos pos) {
        return pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_();
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(pos.m_121878_());
        return state != null ? state : Blocks.f_50016_.m_49966_();
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        // No block entities are ever stored or returned in this stub.
        return null;
    }

    /**
     * The flags argument is ignored, so no neighbour updates, block callbacks or client sync
     * happen.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (outsideHeight(pos) || m_8055_(pos) == state)
            return false;
        if (state.m_60795_())
            blocks.remove(pos.m_121878_());
        else
            blocks.put(pos.m_121878_(), state);
        return true;
    }

    public boolean m_46597_(BlockPos pos, BlockState state) {
        return m_7731_(pos, state, 3);
    }

    public boolean m_7471_(BlockPos pos, boolean isMoving) {
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    /**
     * The drop flag is ignored and nothing drops, unlike Minecraft, which drops loot and plays the
     * break effect when asked.
     */
    public boolean m_46961_(BlockPos pos, boolean drop) {
        return !m_8055_(pos).m_60795_() && m_7471_(pos, false);
    }

    public boolean m_46859_(BlockPos pos) {
        return m_8055_(pos).m_60795_();
    }

    /**
     * Every chunk counts as loaded here, so only the height range matters.
     */
    public boolean m_46749_(BlockPos pos) {
        return !outsideHeight(pos);
    }

    public boolean m_7232_(int chunkX, int chunkZ) {
        return true;
    }

    public ChunkSource m_7726_() {
        return chunkSource;
    }

    /**
     * The heightmap type is ignored and any stored block counts, so a block at y=70 gives 71. An
     * empty column gives the minimum build height.
     */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        for (int y = m_151558_() - 1; y >= m_141937_(); y--)
            if (blocks.containsKey(new BlockPos(x, y, z).m_121878_()))
                return y + 1;
        return m_141937_();
    }

    public boolean m_45527_(BlockPos pos) {
        return dimension != f_46429_ && m_6924_(Heightmap.Types.WORLD_SURFACE, pos.m_123341_(), pos.m_123343_()) <= pos.m_123342_();
    }

    /**
     * Light does not spread. Sky light is 15 where the sky is visible and 0 elsewhere, and block
     * light is always 0.
     */
    public int m_45517_(LightLayer layer, BlockPos pos) {
        return layer == LightLayer.SKY && m_45527_(pos) ? 15 : 0;
    }

    public Holder<Biome> m_204166_(BlockPos pos) {
        // Every position is plains here.
        return PLAINS;
    }

    public boolean m_7966_(Player player, BlockPos pos) {
        return true;
    }

    // entities

    protected boolean live(Entity e) {
        return e.m_9236_() == this && !e.m_213877_();
    }

    public boolean m_7967_(Entity entity) {
        for (Entity e : entities)
            if (live(e) && (e == entity || e.m_20148_().equals(entity.m_20148_())))
                return false;
        entity.m_284535_(this);
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)))
            return false;
        entities.remove(entity);
        entities.add(entity);
        return true;
    }

    public Entity m_6815_(int id) {
        for (Entity e : entities)
            if (live(e) && e.m_19879_() == id)
                return e;
        return null;
    }

    public List<? extends Player> m_6907_() {
        List<Player> players = new ArrayList<>();
        for (Entity e : entities)
            if (live(e) && e instanceof Player p)
                players.add(p);
        return players;
    }

    public Player m_46003_(UUID id) {
        for (Player p : m_6907_())
            if (p.m_20148_().equals(id))
                return p;
        return null;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> clazz, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities)
            if (live(e) && clazz.isInstance(e) && e.m_20191_().m_82381_(box) && filter.test(clazz.cast(e)))
                found.add(clazz.cast(e));
        return found;
    }

    public <T extends Entity> List<T> m_142425_(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : m_6249_(null, box, e -> true)) {
            T t = test.m_141992_(e);
            if (t != null && filter.test(t))
                found.add(t);
        }
        return found;
    }

    public <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter) {
        return m_142425_(test, box, filter);
    }

    public <T extends Entity> List<T> m_45976_(Class<T> clazz, AABB box) {
        return m_6443_(clazz, box, e -> true);
    }

    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        return m_6443_(Entity.class, box, e -> e != except && filter.test(e));
    }

    public List<Entity> m_45933_(Entity except, AABB box) {
        return m_6249_(except, box, e -> true);
    }

    // sounds and particles: nothing is played or drawn

    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_5594_(player, pos, sound, source, volume, pitch);
    }

    public void m_6263_(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean delayed) {
    }

    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }
}
