package net.mcreator.vampire.eventhandlers;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.mcreator.vampire.client.SiphonerKeybind;
import net.mcreator.vampire.network.VampireModVariables;
import net.mcreator.vampire.procedures.NaturesRejectSystem;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// Siphoners have no magic of their own and take it while their keys are held (SiphonerKeybind).
// The siphon key draws it from what they look at within 8 blocks: a witch's magic, an undead, or a
// mob's effects. The self-siphon key lets a heretic (siphoner and vampire) draw on their own
// vampirism, which never runs dry. Every held state is broadcast so clients can show it.
@Mod.EventBusSubscriber(modid = "vampire")
public class SiphonerSystem {

	private static final double RANGE = 8, PER_PULSE = 10;
	private static final Set<UUID> SIPHONING = new HashSet<>(), SELF_SIPHONING = new HashSet<>();

	public static void setSiphonHeld(ServerPlayer p, boolean held) {
		set(SIPHONING, p.m_20148_(), held && isSiphoner(p), false);
	}

	public static void setSelfSiphonHeld(ServerPlayer p, boolean held) {
		set(SELF_SIPHONING, p.m_20148_(), held && isSiphoner(p) && VampireAbilitySystem.isVampireSide(p), true);
	}

	// Broadcasts only a change, since the client repeats "held" every tick.
	private static void set(Set<UUID> set, UUID id, boolean held, boolean self) {
		if (held ? !set.add(id) : !set.remove(id))
			return;
		if (self)
			SiphonerKeybind.broadcastSelfSiphonState(id, held);
		else
			SiphonerKeybind.broadcastSiphonState(id, held);
	}

	private static boolean isSiphoner(ServerPlayer p) {
		return NaturesRejectSystem.hasAdv(p, "vampire:siphoner");
	}

	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent e) {
		if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p) || p.f_19797_ % 10 != 0)
			return;
		UUID id = p.m_20148_();
		if (!SIPHONING.contains(id) && !SELF_SIPHONING.contains(id))
			return;
		VampireModVariables.PlayerVariables v = vars(p);
		if (v == null || v.magic_bar >= v.magic_bar_max)
			return;
		double got = (SELF_SIPHONING.contains(id) ? PER_PULSE : 0) + (SIPHONING.contains(id) ? drain(p) : 0);
		if (got > 0) {
			v.magic_bar = Math.min(v.magic_bar_max, v.magic_bar + got);
			v.syncPlayerVariables(p);
		}
	}

	@SubscribeEvent
	public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
		UUID id = e.getEntity().m_20148_();
		set(SIPHONING, id, false, false);
		set(SELF_SIPHONING, id, false, true);
	}

	// What the gaze meets gives up to one pulse of magic: a witch loses it from her bar, an undead
	// gives it freely, a mob with effects loses them all.
	private static double drain(ServerPlayer p) {
		Vec3 eye = p.m_146892_(), look = p.m_20154_();
		EntityHitResult hit = ProjectileUtil.m_37304_(p.m_9236_(), p, eye, eye.m_82549_(look.m_82490_(RANGE)),
				p.m_20191_().m_82369_(look.m_82490_(RANGE)).m_82400_(1.0), en -> en instanceof LivingEntity && en != p && !en.m_5833_());
		if (hit == null)
			return 0;
		LivingEntity t = (LivingEntity) hit.m_82443_();
		double got = 0;
		if (t instanceof ServerPlayer w && SpellChatSystem.isWitch(w)) {
			VampireModVariables.PlayerVariables v = vars(w);
			if (v != null && v.magic_bar > 0) {
				got = Math.min(PER_PULSE, v.magic_bar);
				v.magic_bar -= got;
				v.syncPlayerVariables(w);
			}
		} else if (t.m_6336_() == MobType.f_21641_ || t.m_21219_()) {
			got = PER_PULSE;
		}
		if (got > 0)
			p.m_284548_().m_8767_(ParticleTypes.f_123809_, t.m_20185_(), t.m_20186_() + 1, t.m_20189_(), 8, 0.3, 0.5, 0.3, 0.5);
		return got;
	}

	private static VampireModVariables.PlayerVariables vars(ServerPlayer p) {
		return p.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
	}
}
