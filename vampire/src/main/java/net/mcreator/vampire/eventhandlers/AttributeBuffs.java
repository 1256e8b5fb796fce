/*
 * Keeps timed buffs per player UUID and per key in a static map, timed by the server counter from
 * m_129921_. begin starts a buff spanning now to now plus ticks, ending any buff under the same
 * key, and callers then attach modifiers, resistance or a heal pulse to it. Each player tick drops
 * expired buffs by removing their modifiers and applies due heals. onHurt scales incoming damage
 * by the strongest resistance.
 */
package net.mcreator.vampire.eventhandlers;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// Timed ability buffs made of attribute modifiers, damage resistance and a heal pulse instead of
// potion effects, so they show no icon or particles. Levels count as the vanilla effects do. A
// buff ends on its tick; beginning the same key again replaces it.
@Mod.EventBusSubscriber(modid = "vampire")
public class AttributeBuffs {

	/**
	 * start and end are absolute counter values. modifiers records the id added per attribute, so
	 * end can remove exactly those. A resist or regenInterval left at zero disables that part.
	 */
	public static class Buff {
		private final long start, end;
		private final Map<Attribute, UUID> modifiers = new HashMap<>();
		private float resist, regenAmount;
		private int regenInterval;

		private Buff(long start, long end) {
			this.start = start;
			this.end = end;
		}
	}

	private static final Map<UUID, Map<String, Buff>> ACTIVE = new HashMap<>();

	public static Buff begin(ServerPlayer p, String key, int ticks) {
		Map<String, Buff> buffs = ACTIVE.computeIfAbsent(p.m_20148_(), k -> new HashMap<>());
		// The old buff's modifiers are stripped before the new one is stored, so a replaced buff
		// leaves nothing behind.
		Buff old = buffs.remove(key);
		if (old != null)
			end(p, old);
		long now = p.m_20194_().m_129921_();
		Buff b = new Buff(now, now + ticks);
		buffs.put(key, b);
		return b;
	}

	// +20% movement speed per level.
	public static void speed(ServerPlayer p, Buff b, String key, int level) {
		modify(p, b, Attributes.f_22279_, key + ":speed", 0.2 * level, AttributeModifier.Operation.MULTIPLY_TOTAL);
	}

	// +3 attack damage per level.
	public static void strength(ServerPlayer p, Buff b, String key, int level) {
		modify(p, b, Attributes.f_22281_, key + ":strength", 3.0 * level, AttributeModifier.Operation.ADDITION);
	}

	// 20% less damage taken per level.
	public static void resist(Buff b, int level) {
		// Capped at 1: level 3 gives 0.6, and level 5 or above gives 1.0, which cancels all
		// damage.
		b.resist = Math.min(1.0F, 0.2F * level);
	}

	public static void regen(ServerPlayer p, Buff b, float amount, int interval) {
		b.regenAmount = amount;
		b.regenInterval = interval;
	}

	// Ticks between heals: 50 at level I, halved with each level above.
	public static int regenInterval(int level) {
		// Level 1: 50>>0 = 50. Level 3: 50>>2 = 12. Level 7: 50>>6 = 0, raised to the floor of 1.
		// Levels of 0 or below count as level 1.
		return Math.max(1, 50 >> Math.max(0, level - 1));
	}

	private static void modify(ServerPlayer p, Buff b, Attribute attribute, String name, double amount, AttributeModifier.Operation op) {
		AttributeInstance inst = p.m_21051_(attribute);
		if (inst == null)
			return;
		// The id is derived from the name, so the same key and stat always give the same UUID.
		// Removing it first makes a reapplied buff replace its modifier instead of stacking it.
		UUID id = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
		inst.m_22120_(id);
		inst.m_22118_(new AttributeModifier(id, name, amount, op));
		b.modifiers.put(attribute, id);
	}

	private static void end(ServerPlayer p, Buff b) {
		b.modifiers.forEach((attribute, id) -> {
			AttributeInstance inst = p.m_21051_(attribute);
			if (inst != null)
				inst.m_22120_(id);
		});
	}

	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer p))
			return;
		Map<String, Buff> buffs = ACTIVE.get(p.m_20148_());
		if (buffs == null)
			return;
		long now = p.m_20194_().m_129921_();
		// removeIf drops expired entries during iteration. A buff that expires this tick gets no
		// heal.
		buffs.values().removeIf(b -> {
			if (now >= b.end) {
				end(p, b);
				return true;
			}
			// Heals whenever elapsed ticks are a multiple of the interval. With interval 12 and a
			// start at tick 100, heals fall on 112, 124 and so on.
			if (b.regenInterval > 0 && (now - b.start) % b.regenInterval == 0)
				p.m_5634_(b.regenAmount);
			return false;
		});
	}

	@SubscribeEvent
	public static void onHurt(LivingHurtEvent event) {
		Map<String, Buff> buffs = ACTIVE.get(event.getEntity().m_20148_());
		if (buffs == null)
			return;
		float resist = 0;
		// Resistances do not add up. Buffs of 0.4 and 0.6 give 0.6, so 10 damage becomes 4.
		for (Buff b : buffs.values())
			resist = Math.max(resist, b.resist);
		if (resist > 0)
			event.setAmount(event.getAmount() * (1.0F - resist));
	}
}
