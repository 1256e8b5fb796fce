package net.mcreator.vampire.entity;

import java.util.UUID;

import net.mcreator.vampire.eventhandlers.HellDimension;
import net.mcreator.vampire.eventhandlers.RulerOfHellPassiveSystem;
import net.mcreator.vampire.init.VampireModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

/**
 * Hell Portal: the Ruler of Hell's personal, short-lived gate. It stands upright in front of the
 * caster; only its owner can step through it into or out of Hell, other players are pushed back.
 *
 * The gate closes when its life runs out, when the owner is gone or no longer a Ruler of Hell,
 * and after one crossing.
 */
public class HellPortalEntity extends Monster {
	public static final float WIDTH = 2.0F;
	public static final float HEIGHT = 3.0F;

	/**
	 * Lifetimes are in ticks: 600 ticks at 20 per second is 30 s, and 900 is 45 s.
	 */
	public static final int LIFE_NORMAL = 600; // 30s
	public static final int LIFE_FOCUSED = 900; // 45s
	// the gate neither lets the owner through nor repels others until it has been open this long
	private static final int OPENING_TICKS = 10;

	private UUID owner;
	/**
	 * Used only when the gate is created other than through open, which always sets life.
	 */
	private int life = LIFE_NORMAL;

	public HellPortalEntity(PlayMessages.SpawnEntity packet, Level world) {
		this(VampireModEntities.HELL_PORTAL.get(), world);
	}

	public HellPortalEntity(EntityType<HellPortalEntity> type, Level world) {
		super(type, world);
		f_21364_ = 0;
		m_21557_(true);
		m_20242_(true);
		m_21530_();
		f_19794_ = true; // walk straight through it
		m_6210_();
	}

	@Override
	public EntityDimensions m_6972_(Pose pose) {
		return EntityDimensions.m_20398_(1.6F, HEIGHT);
	}

	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		return NetworkHooks.getEntitySpawningPacket(this);
	}

	/**
	 * Opens a gate in front of the player, closing any earlier gate of theirs.
	 * Returns false if there is no room to stand it in front or it could not be spawned.
	 */
	public static boolean open(ServerPlayer p, int life) {
		ServerLevel level = p.m_284548_();
		// the gate always stands upright, facing due N/S/E/W: snap the caster's yaw to the nearest 90°
		// and stand the gate up to 2.5 blocks ahead, closer if that spot is blocked.
		float yaw = Math.round(p.m_146908_() / 90F) * 90F;
		Vec3 dir = Vec3.m_82498_(0F, yaw);
		Vec3 spot = null;
		// Distances are tried farthest first. The feet block and the two above it must all have
		// empty collision shapes, giving a 3-block-tall gap to match HEIGHT.
		for (double d : new double[]{2.5, 2, 1.5}) {
			double x = p.m_20185_() + dir.f_82479_ * d, z = p.m_20189_() + dir.f_82481_ * d;
			BlockPos feet = BlockPos.m_274561_(x, p.m_20186_(), z);
			if (level.m_8055_(feet).m_60812_(level, feet).m_83281_()
					&& level.m_8055_(feet.m_7494_()).m_60812_(level, feet.m_7494_()).m_83281_()
					&& level.m_8055_(feet.m_6630_(2)).m_60812_(level, feet.m_6630_(2)).m_83281_()) {
				spot = new Vec3(x, p.m_20186_(), z);
				break;
			}
		}
		if (spot == null) {
			p.m_5661_(Component.m_237113_("\u00A7cThere is no room to open a gate here."), true);
			return false;
		}
		// only one portal at a time — drop any earlier gate of this player before opening a new one
		for (ServerLevel l : p.f_8924_.m_129785_())
			for (Entity e : l.m_8583_())
				if (e instanceof HellPortalEntity old && p.m_20148_().equals(old.owner))
					old.m_146870_();
		HellPortalEntity portal = new HellPortalEntity(VampireModEntities.HELL_PORTAL.get(), level);
		portal.owner = p.m_20148_();
		portal.life = life;
		portal.m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_, yaw, 0F);
		portal.m_5616_(yaw); portal.m_5618_(yaw);
		// Returns false when the level does not accept the new entity; no sound is played then.
		if (!level.m_7967_(portal))
			return false;
		level.m_5594_(null, portal.m_20183_(), SoundEvents.f_12288_, SoundSource.PLAYERS, 0.8F, 0.5F);
		return true;
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		// The client side only draws particles, and every gate decision is made on the server.
		if (m_9236_().f_46443_) {
			clientParticles();
			return;
		}
		if (!(m_9236_() instanceof ServerLevel sl))
			return;
		// A gate without an owner closes on its first server tick.
		if (owner == null || f_19797_ > life) { // expired
			closeWithPoof(sl);
			return;
		}
		ServerPlayer ownerP = sl.m_7654_().m_6846_().m_11259_(owner);
		// The owner must be online, in this same level, and still a Ruler of Hell. These checks
		// come before any passing or repelling.
		if (ownerP == null || ownerP.m_9236_() != m_9236_() || !RulerOfHellPassiveSystem.isRuler(ownerP)) {
			closeWithPoof(sl);
			return; // owner gone/lost their crown
		}
		if (f_19797_ < OPENING_TICKS)
			return;
		// players touching the gate: only the owner may pass; everyone else is shoved back out of it.
		for (ServerPlayer p : sl.m_45976_(ServerPlayer.class, m_20191_().m_82377_(0.15, 0, 0.15))) {
			if (p.m_5833_())
				continue;
			if (p == ownerP) {
				// The gate is removed on traversal, so the loop stops and other players in the
				// list are not repelled this tick.
				if (traverse(sl, ownerP))
					return; // gate consumed
			} else {
				repel(p);
			}
		}
	}

	/** Steps the owner through the gate into/out of Hell; the gate is consumed on the crossing. */
	private boolean traverse(ServerLevel sl, ServerPlayer ruler) {
		boolean inHell = HellDimension.isInHell(ruler);
		sl.m_8767_(ParticleTypes.f_123745_, ruler.m_20185_(), ruler.m_20186_() + 1, ruler.m_20189_(), 30, 0.4, 0.8, 0.4, 0.05);
		// The direction depends on where the ruler stands now: inside Hell the gate leads out,
		// anywhere else it leads in.
		boolean ok = inHell ? HellDimension.leave(ruler) : HellDimension.enter(ruler);
		// A refused crossing still consumes the gate, and returns true so the tick loop stops.
		if (!ok) {
			ruler.m_5661_(Component.m_237113_("\u00A7cThe gate refuses you."), true);
			m_146870_();
			return true;
		}
		// The ruler's level after the move, so these effects play at the arrival point.
		if (ruler.m_9236_() instanceof ServerLevel to) {
			to.m_8767_(ParticleTypes.f_123744_, ruler.m_20185_(), ruler.m_20186_() + 1, ruler.m_20189_(), 40, 0.5, 0.8, 0.5, 0.08);
			to.m_8767_(ParticleTypes.f_123745_, ruler.m_20185_(), ruler.m_20186_() + 1, ruler.m_20189_(), 20, 0.4, 0.7, 0.4, 0.05);
			to.m_5594_(null, ruler.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 1F, 0.5F);
		}
		m_146870_(); // one crossing per gate
		return true;
	}

	/** Blocks a non-owner from passing: push them back out of the portal. */
	private void repel(ServerPlayer p) {
		Vec3 away = new Vec3(p.m_20185_() - m_20185_(), 0, p.m_20189_() - m_20189_());
		// A player almost exactly at the gate's centre (squared distance under 1e-4) has no usable
		// direction, so they are pushed along +X instead.
		away = away.m_82556_() < 1.0E-4 ? new Vec3(1, 0, 0) : away.m_82541_();
		Vec3 dm = p.m_20184_();
		// 0.7 horizontally outward, with any upward motion kept but lifted to at least 0.1.
		p.m_20334_(away.f_82479_ * 0.7, Math.max(dm.f_82480_, 0.1), away.f_82481_ * 0.7);
		p.f_19864_ = true;
		// The refusal message is shown at most once every 10 ticks.
		if (f_19797_ % 10 == 0)
			p.m_5661_(Component.m_237113_("\u00A74The gate will not let you through."), true);
	}

	private void closeWithPoof(ServerLevel sl) {
		sl.m_8767_(ParticleTypes.f_123755_, m_20185_(), m_20186_() + 1.5, m_20189_(), 15, 0.4, 0.8, 0.4, 0.02);
		sl.m_5594_(null, m_20183_(), SoundEvents.f_11937_, SoundSource.PLAYERS, 0.8F, 0.6F);
		m_146870_();
	}

	/** Rising hell particles across the plane. */
	private void clientParticles() {
		// Spawns a particle on about half of the ticks.
		if (f_19796_.m_188503_(2) != 0)
			return;
		double yawRad = Math.toRadians(m_146908_());
		double tx = Math.cos(yawRad), tz = Math.sin(yawRad);
		// Offsets range from -0.9 to 0.9 along the axis sideways to the gate's facing, spreading
		// particles across its 1.8-block width.
		double off = (f_19796_.m_188500_() - 0.5) * 2 * 0.9;
		double y = m_20186_() + f_19796_.m_188500_() * HEIGHT;
		m_9236_().m_7106_(f_19796_.m_188503_(3) == 0 ? ParticleTypes.f_123744_ : ParticleTypes.f_123745_,
				m_20185_() + tx * off, y, m_20189_() + tz * off, 0, 0.03, 0);
	}

	@Override
	protected void m_8099_() {
		// no AI goals at all
	}

	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		// only damage carrying this tag can hurt it
		return source.m_269533_(DamageTypeTags.f_268738_) && super.m_6469_(source, amount);
	}

	@Override
	public boolean m_6087_() {
		return false;
	}

	public boolean m_6094_() {
		return false;
	}

	public boolean m_5829_() {
		return false;
	}

	public boolean m_6097_() {
		return false;
	}

	public boolean m_6063_() {
		return false;
	}

	@Override
	protected void m_7324_(Entity entity) {
	}

	@Override
	protected void m_6138_() {
	}

	@Override
	public boolean m_5825_() {
		return true;
	}

	@Override
	public boolean m_6128_() {
		return true;
	}

	@Override
	protected boolean m_8028_() {
		return false;
	}

	@Override
	public boolean m_6785_(double distance) {
		return false;
	}

	@Override
	protected boolean m_6125_() {
		return false;
	}

	@Override
	public boolean m_142391_() {
		return false;
	}

	@Override
	public MobType m_6336_() {
		return MobType.f_21640_;
	}

	public static void init() {
	}

	public static AttributeSupplier.Builder createAttributes() {
		AttributeSupplier.Builder builder = Mob.m_21552_();
		builder = builder.m_22268_(Attributes.f_22279_, 0.0);
		builder = builder.m_22268_(Attributes.f_22276_, 10);
		builder = builder.m_22268_(Attributes.f_22284_, 0.0);
		builder = builder.m_22268_(Attributes.f_22281_, 0.0);
		builder = builder.m_22268_(Attributes.f_22277_, 1);
		return builder;
	}
}
