// Stand-in for Minecraft's Entity (host, not rebuilt): position, rotation, motion, fire, tags, data, name, riding and removal kept as state; no physics.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.CapabilityProvider;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class Entity extends CapabilityProvider<Entity> {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.f_82478_;
    private BlockPos blockPosition = BlockPos.f_121853_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    private EntityDimensions dimensions;
    private float eyeHeight;
    private AABB bb;
    private boolean onGround;
    private int remainingFireTicks;
    private int airSupply = 300;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    private Component customName;
    private boolean customNameVisible;
    private boolean silent;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean invisible;
    private boolean glowing;
    private boolean sprinting;
    private boolean shiftKeyDown;
    private float maxUpStep = 0.6F;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private RemovalReason removalReason;
    public final List<ItemStack> dropped = new ArrayList<>(); // host side: stacks dropped or thrown (no item entities here)

    public double f_19854_;
    public double f_19855_;
    public double f_19856_;
    public float yRotO;
    public float f_19860_;
    public boolean f_19862_;
    public boolean f_19863_;
    public boolean f_19864_;
    public boolean f_19812_;
    public boolean f_19794_;
    public float f_19789_;
    public int f_19797_;
    public int tickCount;
    public int f_19802_;
    protected final RandomSource f_19796_ = RandomSource.m_216327_();

    public Entity(EntityType<?> type, Level level) {
        super(Entity.class);
        this.type = type;
        this.level = level;
        this.dimensions = m_6972_(Pose.STANDING);
        this.eyeHeight = m_6380_(Pose.STANDING, dimensions);
        m_6034_(0.0, 0.0, 0.0);
    }

    public int m_19879_() {
        return id;
    }

    public void m_20234_(int id) {
        this.id = id;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public UUID getUUID() {
        return m_20148_();
    }

    public String m_20149_() {
        return uuid.toString();
    }

    public void m_20084_(UUID uuid) {
        this.uuid = uuid;
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public EntityType<?> getType() {
        return m_6095_();
    }

    public Level m_9236_() {
        return level;
    }

    public Level level() {
        return m_9236_();
    }

    public void m_284535_(Level level) {
        this.level = level;
    }

    public MinecraftServer m_20194_() {
        return level instanceof ServerLevel sl ? sl.m_7654_() : null;
    }

    public RandomSource m_217043_() {
        return f_19796_;
    }

    public DamageSources m_269291_() {
        return level.m_269111_();
    }

    /**
     * Gives no spawn packet in this stub; Minecraft's entity returns one that adds it on clients.
     */
    public Packet<ClientGamePacketListener> m_5654_() {
        return null;
    }

    // ---- ticking ----

    public void m_8119_() {
        m_6075_();
    }

    /**
     * Keeps only the previous-position copy, the vehicle check, the tick count and fire;
     * Minecraft's base tick also handles water, lava, portals and falling out of the world.
     */
    public void m_6075_() {
        f_19854_ = position.f_82479_;
        f_19855_ = position.f_82480_;
        f_19856_ = position.f_82481_;
        yRotO = yRot;
        f_19860_ = xRot;
        if (vehicle != null && vehicle.m_213877_())
            m_8127_();
        tickCount = ++f_19797_;
        if (remainingFireTicks > 0 && !level.f_46443_) {
            if (m_5825_()) {
                remainingFireTicks = Math.max(0, remainingFireTicks - 4);
            } else {
                if (remainingFireTicks % 20 == 0)
                    m_6469_(m_269291_().m_269387_(), 1.0F);
                remainingFireTicks--;
            }
        }
    }

    // ---- position, rotation, motion ----

    public double m_20185_() {
        return position.f_82479_;
    }

    public double getX() {
        return m_20185_();
    }

    public double m_20186_() {
        return position.f_82480_;
    }

    public double m_20189_() {
        return position.f_82481_;
    }

    public double getZ() {
        return m_20189_();
    }

    public Vec3 m_20182_() {
        return position;
    }

    public BlockPos m_20183_() {
        return blockPosition;
    }

    public BlockPos blockPosition() {
        return m_20183_();
    }

    public int m_146904_() {
        return blockPosition.m_123342_();
    }

    public ChunkPos m_146902_() {
        return new ChunkPos(blockPosition);
    }

    public double m_20188_() {
        return position.f_82480_ + eyeHeight;
    }

    public Vec3 m_146892_() {
        return new Vec3(position.f_82479_, m_20188_(), position.f_82481_);
    }

    public void m_6034_(double x, double y, double z) {
        position = new Vec3(x, y, z);
        blockPosition = BlockPos.m_274561_(x, y, z);
        bb = dimensions.m_20393_(x, y, z);
        // Passengers are moved at once on every position change here; in Minecraft setting a
        // position does not move riders, which follow their vehicle during their own ride tick.
        for (Entity passenger : passengers)
            passenger.m_6034_(x, y + m_6048_() + passenger.m_6049_(), z);
    }

    public void m_20219_(Vec3 pos) {
        m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_146922_(yRot);
        m_146926_(xRot);
        m_6034_(x, y, z);
        f_19854_ = x;
        f_19855_ = y;
        f_19856_ = z;
        yRotO = yRot;
        f_19860_ = xRot;
    }

    public void m_6021_(double x, double y, double z) {
        m_7678_(x, y, z, yRot, xRot);
    }

    /**
     * Adds the delta with no collision, stepping, fall distance or ground check, unlike
     * Minecraft's move, so onGround is only ever set by loading a saved tag.
     */
    public void m_6478_(MoverType type, Vec3 delta) {
        m_6034_(position.f_82479_ + delta.f_82479_, position.f_82480_ + delta.f_82480_, position.f_82481_ + delta.f_82481_);
    }

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public void m_146922_(float yRot) {
        if (Float.isFinite(yRot))
            this.yRot = yRot;
    }

    public void setYRot(float yRot) {
        m_146922_(yRot);
    }

    public void m_146926_(float xRot) {
        if (Float.isFinite(xRot))
            this.xRot = xRot;
    }

    public void m_5616_(float yHeadRot) {
    }

    public void setYHeadRot(float yHeadRot) {
        m_5616_(yHeadRot);
    }

    public void m_5618_(float yBodyRot) {
    }

    public Direction m_6350_() {
        return Direction.m_122407_((int) Math.floor(yRot / 90.0 + 0.5) & 3);
    }

    public Vec3 m_20154_() {
        return Vec3.m_82498_(xRot, yRot);
    }

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20256_(Vec3 motion) {
        deltaMovement = motion;
    }

    public void m_20334_(double x, double y, double z) {
        deltaMovement = new Vec3(x, y, z);
    }

    public void m_5997_(double x, double y, double z) {
        deltaMovement = deltaMovement.m_82520_(x, y, z);
        f_19812_ = true;
    }

    public boolean m_20096_() {
        return onGround;
    }

    public void m_183634_() {
        f_19789_ = 0.0F;
    }

    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    public void m_274367_(float maxUpStep) {
        this.maxUpStep = maxUpStep;
    }

    // ---- size and distance ----

    public EntityDimensions m_6972_(Pose pose) {
        return type.m_20680_();
    }

    protected float m_6380_(Pose pose, EntityDimensions dimensions) {
        return dimensions.f_20378_ * 0.85F;
    }

    /**
     * Always uses the standing pose here, since this stub keeps no pose; Minecraft refreshes from
     * the current pose and posts a Forge size event.
     */
    public void m_6210_() {
        dimensions = m_6972_(Pose.STANDING);
        eyeHeight = m_6380_(Pose.STANDING, dimensions);
        bb = dimensions.m_20393_(position.f_82479_, position.f_82480_, position.f_82481_);
    }

    public AABB m_20191_() {
        return bb;
    }

    public AABB getBoundingBox() {
        return m_20191_();
    }

    public float m_20205_() {
        return dimensions.f_20377_;
    }

    public float m_20206_() {
        return dimensions.f_20378_;
    }

    public float m_6143_() {
        return 0.0F;
    }

    public float m_20270_(Entity other) {
        return (float) Math.sqrt(m_20280_(other));
    }

    public double m_20275_(double x, double y, double z) {
        double dx = position.f_82479_ - x;
        double dy = position.f_82480_ - y;
        double dz = position.f_82481_ - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double m_20280_(Entity other) {
        return m_20275_(other.m_20185_(), other.m_20186_(), other.m_20189_());
    }

    public double distanceToSqr(Entity other) {
        return m_20280_(other);
    }

    // ---- fire and air ----

    public void m_20254_(int seconds) {
        // No fire-protection reduction for living entities here, unlike Minecraft; the longer of
        // the current and new burn time wins.
        remainingFireTicks = Math.max(remainingFireTicks, seconds * 20);
    }

    public void m_20095_() {
        remainingFireTicks = 0;
    }

    public boolean m_6060_() {
        return !m_5825_() && remainingFireTicks > 0;
    }

    /**
     * Always false in this stub, so nothing is fire immune; Minecraft returns its entity type's
     * fire-immunity flag.
     */
    public boolean m_5825_() {
        return false;
    }

    public int m_20146_() {
        return airSupply;
    }

    public void m_20301_(int air) {
        airSupply = air;
    }

    public int m_6062_() {
        return 300;
    }

    // ---- flags ----

    public void m_20225_(boolean silent) {
        this.silent = silent;
    }

    public boolean m_20068_() {
        return noGravity;
    }

    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public void m_20331_(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean m_20145_() {
        return invisible;
    }

    public void m_6842_(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean m_142038_() {
        return glowing;
    }

    public void m_146915_(boolean glowing) {
        this.glowing = glowing;
    }

    public boolean m_20142_() {
        return sprinting;
    }

    public void m_6858_(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean m_6144_() {
        return shiftKeyDown;
    }

    public boolean isShiftKeyDown() {
        return m_6144_();
    }

    public void m_20260_(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean m_6047_() {
        return shiftKeyDown;
    }

    public boolean m_5833_() {
        return false;
    }

    public boolean m_6087_() {
        return false;
    }

    public boolean m_142391_() {
        return true;
    }

    // ---- name ----

    public Component m_7755_() {
        return customName != null ? customName : type.m_20676_();
    }

    public Component m_5446_() {
        return m_7755_();
    }

    public Component m_7770_() {
        return customName;
    }

    public boolean m_8077_() {
        return customName != null;
    }

    public void m_6593_(Component name) {
        customName = name;
    }

    public void m_20340_(boolean visible) {
        customNameVisible = visible;
    }

    public void m_213846_(Component message) {
    }

    public void sendSystemMessage(Component message) {
        m_213846_(message);
    }

    // ---- tags and data ----

    public Set<String> m_19880_() {
        return tags;
    }

    public Set<String> getTags() {
        return m_19880_();
    }

    public boolean m_20049_(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    public void m_19983_(ItemStack stack) {
        if (!stack.m_41619_())
            dropped.add(stack);
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null)
            persistentData = new CompoundTag();
        return persistentData;
    }

    public boolean m_20223_(CompoundTag tag) {
        if (removalReason != null)
            return false;
        tag.m_128359_("id", ForgeRegistries.ENTITY_TYPES.getKey(type).toString());
        m_20240_(tag);
        return true;
    }

    /**
     * Writes a layout of its own, with separate position, motion and rotation fields and a
     * plain-text custom name; Minecraft stores position, motion and rotation as lists and the name
     * as JSON, so their tags don't load into each other.
     */
    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128347_("PosX", position.f_82479_);
        tag.m_128347_("PosY", position.f_82480_);
        tag.m_128347_("PosZ", position.f_82481_);
        tag.m_128347_("MotionX", deltaMovement.f_82479_);
        tag.m_128347_("MotionY", deltaMovement.f_82480_);
        tag.m_128347_("MotionZ", deltaMovement.f_82481_);
        tag.m_128350_("Yaw", yRot);
        tag.m_128350_("Pitch", xRot);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128405_("Fire", remainingFireTicks);
        tag.m_128405_("Air", airSupply);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128362_("UUID", uuid);
        if (customName != null)
            tag.m_128359_("CustomName", customName.getString());
        tag.m_128379_("CustomNameVisible", customNameVisible);
        tag.m_128379_("Silent", silent);
        tag.m_128379_("NoGravity", noGravity);
        tag.m_128379_("Glowing", glowing);
        ListTag list = new ListTag();
        for (String t : tags)
            list.add(StringTag.m_129297_(t));
        tag.m_128365_("Tags", list);
        if (persistentData != null)
            tag.m_128365_("ForgeData", persistentData.m_6426_());
        m_7380_(tag);
        return tag;
    }

    public void m_20258_(CompoundTag tag) {
        if (tag.m_128441_("PosX"))
            m_6034_(tag.m_128459_("PosX"), tag.m_128459_("PosY"), tag.m_128459_("PosZ"));
        if (tag.m_128441_("MotionX"))
            m_20334_(tag.m_128459_("MotionX"), tag.m_128459_("MotionY"), tag.m_128459_("MotionZ"));
        if (tag.m_128441_("Yaw")) {
            m_146922_((float) tag.m_128459_("Yaw"));
            m_146926_((float) tag.m_128459_("Pitch"));
        }
        f_19789_ = (float) tag.m_128459_("FallDistance");
        remainingFireTicks = tag.m_128451_("Fire");
        if (tag.m_128441_("Air"))
            airSupply = tag.m_128451_("Air");
        onGround = tag.m_128471_("OnGround");
        invulnerable = tag.m_128471_("Invulnerable");
        if (tag.m_128403_("UUID"))
            uuid = tag.m_128342_("UUID");
        customName = tag.m_128441_("CustomName") ? Component.m_237113_(tag.m_128461_("CustomName")) : null;
        customNameVisible = tag.m_128471_("CustomNameVisible");
        silent = tag.m_128471_("Silent");
        noGravity = tag.m_128471_("NoGravity");
        glowing = tag.m_128471_("Glowing");
        tags.clear();
        ListTag list = tag.m_128437_("Tags", 8);
        for (int i = 0; i < list.size(); i++)
            tags.add(list.m_128778_(i));
        if (tag.m_128441_("ForgeData"))
            persistentData = tag.m_128469_("ForgeData").m_6426_();
        m_7378_(tag);
    }

    protected void m_7380_(CompoundTag tag) {
    }

    protected void m_7378_(CompoundTag tag) {
    }

    // ---- riding ----

    public Entity m_20202_() {
        return vehicle;
    }

    public List<Entity> m_20197_() {
        return passengers;
    }

    public boolean m_20160_() {
        return !passengers.isEmpty();
    }

    public double m_6048_() {
        return dimensions.f_20378_ * 0.75;
    }

    public double m_6049_() {
        return 0.0;
    }

    /**
     * The force flag is ignored and no canRide or passenger-capacity check runs; in Minecraft a
     * mount without force fails when either check refuses.
     */
    public boolean m_7998_(Entity vehicle, boolean force) {
        if (vehicle == this.vehicle || vehicle == this)
            return false;
        for (Entity e = vehicle; e.vehicle != null; e = e.vehicle)
            if (e.vehicle == this)
                return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityMountEvent(this, vehicle, level, true)))
            return false;
        if (this.vehicle != null)
            m_8127_();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public void m_8127_() {
        if (vehicle == null)
            return;
        Entity old = vehicle;
        if (MinecraftForge.EVENT_BUS.post(new EntityMountEvent(this, old, level, false)))
            return;
        vehicle = null;
        old.passengers.remove(this);
    }

    // ---- damage and removal ----

    public boolean m_6673_(DamageSource source) {
        // Lacks Minecraft's other two cases: a creative player's damage to an invulnerable entity,
        // and fire damage against a fire-immune one.
        return m_213877_() || invulnerable && !source.m_269533_(DamageTypeTags.f_268738_);
    }

    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source))
            return false;
        f_19864_ = true;
        return false;
    }

    public boolean m_6084_() {
        return !m_213877_();
    }

    public boolean isAlive() {
        return m_6084_();
    }

    public void m_6074_() {
        m_142687_(RemovalReason.KILLED);
    }

    public void m_146870_() {
        m_142687_(RemovalReason.DISCARDED);
    }

    public void m_142687_(RemovalReason reason) {
        boolean leaving = removalReason == null;
        if (leaving)
            removalReason = reason;
        if (removalReason.m_146965_())
            m_8127_();
        for (Entity passenger : new ArrayList<>(passengers))
            passenger.m_8127_();
        invalidateCaps();
        if (leaving)
            onRemovedFromWorld();
    }

    // Forge's hook for an entity that leaves its level.
    public void onRemovedFromWorld() {
    }

    public boolean m_213877_() {
        return removalReason != null;
    }

    public void m_146912_() {
        removalReason = null;
    }

    /**
     * Omits the level and the two-decimal rounding that Minecraft's text has.
     */
    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + m_7755_().getString() + "'/" + id + ", x=" + position.f_82479_
                + ", y=" + position.f_82480_ + ", z=" + position.f_82481_ + "]";
    }

    public enum RemovalReason {
        KILLED(true),
        DISCARDED(true),
        CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) {
            this.destroy = destroy;
        }

        public boolean m_146965_() {
            return destroy;
        }
    }
}
