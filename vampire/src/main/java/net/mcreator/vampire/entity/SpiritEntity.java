package net.mcreator.vampire.entity;

import net.mcreator.vampire.init.VampireModEntities;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

// An ancestral spirit. spawnActingSelf raises one at a witch as the body that acts out her ritual:
// it stands for the given ticks, then runs the ritual's effect and leaves.
public class SpiritEntity extends Monster {
	private int actingTicks;
	private Runnable onDone;

	public SpiritEntity(PlayMessages.SpawnEntity packet, Level world) {
		this(VampireModEntities.SPIRIT.get(), world);
	}

	public SpiritEntity(EntityType<SpiritEntity> type, Level world) {
		super(type, world);
		f_21364_ = 0;
		m_21557_(false);
	}

	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		return NetworkHooks.getEntitySpawningPacket(this);
	}

	public static void spawnActingSelf(ServerLevel level, ServerPlayer player, int ticks, Runnable onDone) {
		SpiritEntity spirit = new SpiritEntity(VampireModEntities.SPIRIT.get(), level);
		spirit.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), 0F);
		spirit.m_21557_(true);
		spirit.m_20331_(true);
		spirit.actingTicks = ticks;
		spirit.onDone = onDone;
		spirit.getPersistentData().m_128379_("ActingSelf", true);
		// A spirit the level refuses cannot act, so the effect resolves at once.
		if (!level.m_7967_(spirit))
			spirit.finishActing();
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		if (!m_9236_().m_5776_() && onDone != null && --actingTicks <= 0)
			finishActing();
		// An acting body reloaded without its ritual has nothing left to act out.
		else if (!m_9236_().m_5776_() && onDone == null && getPersistentData().m_128471_("ActingSelf"))
			m_146870_();
	}

	@Override
	public void onRemovedFromWorld() {
		super.onRemovedFromWorld();
		// A spirit that leaves the level before its time resolves the effect at once.
		if (onDone != null)
			runDone();
	}

	private void finishActing() {
		runDone();
		m_146870_();
	}

	// The effect runs once: the callback is cleared before it runs.
	private void runDone() {
		Runnable done = onDone;
		onDone = null;
		done.run();
	}

	public static void init() {
	}

	public static AttributeSupplier.Builder createAttributes() {
		AttributeSupplier.Builder builder = Mob.m_21552_();
		builder = builder.m_22268_(Attributes.f_22279_, 0.3);
		builder = builder.m_22268_(Attributes.f_22276_, 20);
		builder = builder.m_22268_(Attributes.f_22284_, 0);
		builder = builder.m_22268_(Attributes.f_22281_, 3);
		builder = builder.m_22268_(Attributes.f_22277_, 16);
		return builder;
	}
}
